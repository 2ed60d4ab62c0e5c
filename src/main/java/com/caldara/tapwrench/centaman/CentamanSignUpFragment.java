/*
 * Shows a membership lookup form with email, last name and member ID fields. The layout is the
 * default one or one named in the config. On creation and on every resume, the fields are filled
 * from the listener's stored membership. Tapping the button requires each shown field to be
 * non-blank, then copies the values into that membership, saves it and starts a network lookup.
 * The host context must implement CentamanFragmentListener, because every step reads the
 * membership and the config through it. A successful lookup, or a membership already marked
 * present at setup, asks the listener to show the membership card.
 */
package com.caldara.tapwrench.centaman;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.util.CentamanVerificationHandler;
import com.caldara.tapwrench.util.StringUtil;

public class CentamanSignUpFragment extends CentamanFragment {

    private Button mSignUpButton;
    /**
     * The order matters: validation walks these IDs in sequence and stops at the first blank
     * field, so fields after it are not copied into the membership.
     */
    private int[] textFieldIds = new int[] {R.id.editTextEmail, R.id.editTextLastName, R.id.editTextMemberID};

    /**
     * The cast relies on Helpers.newInstance building an instance of the class whose name it is
     * given.
     */
    public static CentamanSignUpFragment newInstance(ModuleConfig config) {
        return (CentamanSignUpFragment) Helpers.newInstance(CentamanSignUpFragment.class.getName(), config, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrowing with the context's text names the host that lacks the interface, and the
            // failure happens at attach time rather than at first use.
            mListener = (CentamanFragmentListener)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CentamanFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.centaman_sign_up;

        // A non-empty layout name from the config replaces the default layout and is looked up by
        // name in the package the config gives.
        if (!StringUtil.isNullOrEmpty(mListener.getConfig().getSignUpNibName())) {
            layoutId = getResources().getIdentifier(mListener.getConfig().getSignUpNibName(),
                    "layout", mListener.getConfig().getAppPackageName());
        }

        View v = inflater.inflate(layoutId, container, false);

        mBannerImageView = v.findViewById(R.id.bannerImageView);
        // Any custom layout must still contain btnLookupMembership, because onActivityCreated sets
        // its click listener without a null check.
        mSignUpButton = v.findViewById(R.id.btnLookupMembership);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookupMembershipButtonTapped();
            }
        });

        // The fields are filled before moreSetup may hand off to the membership card, so the saved
        // values are already in place underneath.
        setup();
        moreSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields show the saved membership's details again, not blanks.
        updateTextFields();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items other parts of the screen added, so this fragment shows no
        // menu entries of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * IDs absent from the current layout are skipped, so a custom layout may omit fields;
     * getView() must be non-null, so call this only while the view exists.
     */
    public void reset() {
        EditText editText;

        for (int fieldId: textFieldIds) {
            editText = this.getView().findViewById(fieldId);

            if (editText != null) {
                editText.setText("");
            }
        }
    }

    // MARK: - Networking

    private void verifyMembership() {
        final CentamanMembership membership = mListener.getMembership();
        // The dialog is indeterminate and cancelable, so the user can dismiss it while the request
        // keeps running.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "Searching ...", true, true);
        dialog.show();
        // The activity is captured now because the callback may arrive after the fragment has
        // detached, when getActivity() would return null; showMessage then skips the toast.
        final Context context = getActivity();

        CentamanVerificationHandler handler =  new CentamanVerificationHandler() {
            private void showMessage(String message) {
                if (context == null) {
                    return;
                }

                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                // Centred on screen and shifted 40 pixels down from the centre.
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 40);
                toast.show();
            }

            @Override
            public void onCompletion(Boolean success, String error, ResponseType responseType) {
                // The dialog is dismissed first on both the completion and failure paths, so it
                // never outlives the request.
                dialog.dismiss();

                if (success) {
                    // A fragment that has left its activity has no screen to swap.
                    if (isAdded()) {
                        mListener.needToShowMembershipCard(false);
                    }
                    // On success the handler's text is replaced, so the toast reads "Membership
                    // Found"; on failure the handler's own error text is shown unchanged.
                    error = "Membership Found";
                }

                showMessage(error);
            }

            @Override
            public void onFailure(String errorString) {
                dialog.dismiss();

                // A null or empty failure text becomes a generic retry message, so the user always
                // sees something.
                if (StringUtil.isNullOrEmpty(errorString)) {
                    errorString = "An unknown error has occurred. Please try again later.";
                }

                Log.d("FAILED", errorString);
                showMessage(errorString);
            }
        };

        // The request goes on the application-wide request queue, and its outcome arrives only
        // through the handler above.
        membership.retrieveMembershipWith(mListener.getConfig(), TapWrenchApplication.getInstance().getRequestQueue(), handler);
    }

    public void lookupMembershipButtonTapped() {
        boolean valid = true;
        EditText editText;
        CentamanMembership membership = mListener.getMembership();
        String text;

        for (int fieldId: textFieldIds) {
            editText = this.getView().findViewById(fieldId);

            if (editText != null) {
                text = editText.getText().toString().trim();
                valid = !StringUtil.isNullOrEmpty(text);

                if (!valid) {
                    break;
                } else {
                    if (fieldId == R.id.editTextEmail) {
                        membership.email = text;
                    } else if (fieldId == R.id.editTextLastName) {
                        membership.lastName = text;
                    } else if (fieldId == R.id.editTextMemberID) {
                        membership.membershipID = text;
                    }
                }
            }
        }

        if (valid) {
            mActionsHandler.hideSoftKeyboard();
            // Saving before the lookup keeps the entered details even if the lookup later fails.
            membership.save();
            verifyMembership();
        } else {
            mActionsHandler.showToastWithMessage("All fields are required.");
        }
    }

    @Override
    public Boolean canGoBack() {
        return true;
    }

    private void setup() {
        updateTextFields();
    }

    /**
     * Also runs on every resume, and each call sets new listeners that replace the earlier ones,
     * so they do not pile up.
     */
    private void updateTextFields() {
        EditText editText;
        CentamanMembership membership = mListener.getMembership();

        for (int fieldId: textFieldIds) {
            editText = this.getView().findViewById(fieldId);

            if (editText != null) {
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done hides the cursor; returning false leaves the event unconsumed, so
                        // the keyboard's default Done handling still runs.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            v.setCursorVisible(false);
                        }
                        return false;
                    }
                });
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText et = (EditText)v;
                        Log.v("FOCUS", hasFocus ? "YES" : "NO");

                        if (hasFocus) {
                            et.setCursorVisible(true);
                        } else {
                            et.setCursorVisible(false);
                        }
                    }
                });

                if (fieldId == R.id.editTextEmail) {
                    // The email is read through getEmail(), while the other two fields are read
                    // directly.
                    editText.setText(membership.getEmail());
                } else if (fieldId == R.id.editTextLastName) {
                    editText.setText(membership.lastName);
                } else if (fieldId == R.id.editTextMemberID) {
                    editText.setText(membership.membershipID);
                }
            }
        }
    }

    private void moreSetup() {
        // A membership already marked present skips the form and goes straight to the card.
        if (mListener.getMembership().isPresent) {
            mListener.needToShowMembershipCard(false);
        }
    }
}
