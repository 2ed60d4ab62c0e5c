/*
 * Shows the member's membership card: the membership ID, a child count for primary members, a Code
 * 128 barcode once the membership is verified (or an unverified image and a Verify button before
 * then), and a list of the membership's members. The host activity, cast to
 * CentamanFragmentListener in onAttach, supplies the membership and config. onActivityCreated then
 * wires the list and fills the views, which relies on onCreateView having set every view field
 * first. Verification and the info flipside run as separate activities whose results come back
 * through onActivityResult. A refresh re-fetches the membership over the shared Volley queue and
 * redraws through the same update methods.
 */
package com.caldara.tapwrench.centaman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.CentamanMember;
import com.caldara.tapwrench.util.CentamanVerificationHandler;

import java.util.Locale;

public class CentamanMembershipCardFragment extends CentamanFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final int FLIPSIDE_BUTTON_ID = 0;
    /**
     * The verification request code shares the value 0 with the Info menu id; they never clash
     * because one reaches onOptionsItemSelected and the other onActivityResult.
     */
    private final int VERIFICATION_ACTIVITY = FLIPSIDE_BUTTON_ID;
    /**
     * A RESULT_OK under this request code clears the membership in onActivityResult.
     */
    private final int FLIPSIDE_ACTIVITY = 1;
    private final int REFRESH_BUTTON_ID = 2;

    private TextView mMembershipIDTextView;
    private TextView mMembershipChildrenNumberTextView;
    private ListView mListView;
    private Button mVerifyButton;
    private ImageView mBarcodeImageView;

    private MembersAdapter adapter;

    public static CentamanMembershipCardFragment newInstance(ModuleConfig config) {
        return (CentamanMembershipCardFragment) Helpers.newInstance(CentamanMembershipCardFragment.class.getName(), config, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails here with a message naming
        // it, rather than later at the first mListener call.
        try {
            mListener = (CentamanFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CentamanFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.centaman_card, container, false);
        // With the splash option the splash drawable fills the whole fragment, and the card
        // rectangle turns transparent so the splash shows through it.
        if (mListener.getConfig().isShowSplashOnMembershipCard()) {
            view.findViewById(R.id.fragCont).setBackgroundResource(R.drawable.splash_drawable);
            view.findViewById(R.id.cardRectangleLayout).setBackgroundResource(android.R.color.transparent);
        }

        mListView = view.findViewById(R.id.list);
        mBannerImageView = view.findViewById(R.id.bannerImageView);
        mMembershipIDTextView = view.findViewById(R.id.membershipID);
        mMembershipChildrenNumberTextView = view.findViewById(R.id.membershipChildrenNumber);
        mVerifyButton = view.findViewById(R.id.verifyButton);
        mBarcodeImageView = view.findViewById(R.id.barcodeView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the Info and Refresh items built in onCreateOptionsMenu reach the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The membership must be read before the adapter is created, because the adapter and all
        // three update methods read membership directly.
        membership = mListener.getMembership();
        adapter = new MembersAdapter(getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        updateTextFields();
        updateNumberOfChildren();
        updateVerificationButton();

        // A stored membership that needsUpdating is refreshed from the server at once; the views
        // above already show the stored data in the meantime.
        if (membership.needsUpdating()) {
            updateMembership();
        }
    }

    private void infoButtonTapped() {
        Intent intent = CentamanCardFlipsideActivity.startingIntentWithExtras(centamanConfig, getActivity());
        startActivityForResult(intent, FLIPSIDE_ACTIVITY);
    }

    /**
     * Always reports that back navigation is allowed.
     */
    public Boolean canGoBack() {
        return true;
    }

    // Menu
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only Info and, when allowed,
        // Refresh remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem flipsideItem = menu.add(Menu.NONE, FLIPSIDE_BUTTON_ID, 0, "Info");
        flipsideItem.setIcon(R.drawable.action_about);
        flipsideItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The Refresh item exists only when the config allows refreshing details; otherwise id 2
        // never reaches onOptionsItemSelected.
        if (centamanConfig.isAllowRefreshDetails()) {
            MenuItem refreshButton = menu.add(Menu.NONE, REFRESH_BUTTON_ID, 0, "Refresh");
            refreshButton.setIcon(R.drawable.ic_action_refresh);
            refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case FLIPSIDE_BUTTON_ID:
                infoButtonTapped();
                return true;

            case REFRESH_BUTTON_ID:
                updateMembership();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTextFields() {
        if (mMembershipIDTextView != null) {
            mMembershipIDTextView.setText(membership.membershipID);
        }
    }

    // Number of children
    private void updateNumberOfChildren() {
        // Shown only for a primary membership with at least one child. For example, a primary with
        // 3 children reads "Number of Children - 3", while a secondary member or a count of 0
        // hides the view. Locale.US keeps the digits ASCII whatever the device locale.
        if (membership.isPrimary && membership.numberOfChildren > 0) {
            mMembershipChildrenNumberTextView.setVisibility(View.VISIBLE);
            String text = String.format(Locale.US,"Number of Children - %d", membership.numberOfChildren);
            mMembershipChildrenNumberTextView.setText(text);
        } else {
            mMembershipChildrenNumberTextView.setVisibility(View.GONE);
        }
    }

    // Verification
    private void updateVerificationButton() {
        // When unverified, the unverified image sits behind the barcode view and the Verify button
        // is shown, and tapping it opens verification through onClick. When verified, the button
        // is hidden and the membership ID is drawn as a barcode.
        if (!membership.isVerified) {
            mBarcodeImageView.setBackgroundResource(R.drawable.unverified);
            mVerifyButton.setVisibility(View.VISIBLE);
            mVerifyButton.setOnClickListener(this);
        }
        else {
            mVerifyButton.setVisibility(View.GONE);
            updateBarCode(membership.membershipID);
        }
    }

    private void updateBarCode(String code) {
        Code128Writer code128Writer = new Code128Writer();

        try {
            // Encodes the code as Code 128 into a 256 by 60 matrix and copies it pixel by pixel,
            // with a set module becoming black and anything else white. If encoding fails the
            // exception is only printed, and the image view keeps whatever it showed before.
            Bitmap barCodeBitMap = Bitmap.createBitmap(256, 60, Bitmap.Config.ARGB_8888);
            BitMatrix bitMatrix = code128Writer.encode(code, BarcodeFormat.CODE_128, 256, 60);

            // Paint barcode pixels
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 60; y++) {
                    int color = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    barCodeBitMap.setPixel(x, y, color);
                }
            }
            mBarcodeImageView.setImageBitmap(barCodeBitMap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    // OnClickListener
    @Override
    public void onClick(View v) {
        // The only view this fragment registers itself on is the Verify button, so any click here
        // opens verification.
        Intent intent = CentamanVerificationActivity.startingIntentWithExtras(centamanConfig, getActivity());
        startActivityForResult(intent, VERIFICATION_ACTIVITY);
    }

    // ActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entered code arrives in the VerificationCode extra; a cancelled result or a missing
        // extra changes nothing.
        if (requestCode == VERIFICATION_ACTIVITY && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("VerificationCode");
            if (code != null) {
                verifyCode(code);
            }
        }
        else if (requestCode == FLIPSIDE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Returning OK from the flipside clears the stored membership and asks the host to
            // show the sign-up form.
            membership.reset(true);
            mListener.needToShowSignUpForm(false);
        }
    }

    private void verifyCode(String code) {
        // Only an exact, case-sensitive match with the stored verification code marks the
        // membership verified. It is saved before the views are redrawn, so the barcode then
        // appears. A mismatch is silently ignored.
        if (code.equals(membership.verificationCode)) {
            membership.isVerified = true;
            membership.save();
            updateVerificationButton();
        }
    }

    // Membership update
    private void updateMembership() {
        RequestQueue queue = TapWrenchApplication.getInstance().getRequestQueue();

        // An indeterminate, cancelable progress dialog stays up until the handler's onCompletion
        // or onFailure dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Updating ...", true, true);
        dialog.show();

        membership.retrieveMembershipWith(mListener.getConfig(), queue, new CentamanVerificationHandler() {

            private void showMessage(String text) {
                // A fragment that has left its activity has nothing to show the message in.
                if (getActivity() == null) {
                    return;
                }

                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 40);
                toast.show();
            }

            private void updateDetails() {
                // The membership is read again from the listener, so the views follow whatever
                // membership object it holds after the retrieval. The adapter reads membership
                // live, so notifying it is enough to reload the member list.
                membership = mListener.getMembership();
                adapter.notifyDataSetChanged();
                updateTextFields();
                updateNumberOfChildren();
                updateVerificationButton();
            }

            public void onCompletion(Boolean success, String message, CentamanVerificationHandler.ResponseType responseType) {
                dialog.dismiss();

                // An activation limit still shows the server's message and redraws with the
                // returned details. Every other response type except MemberNotFound, success
                // included, just redraws.
                if (responseType == CentamanVerificationHandler.ResponseType.ActiviationLimitReached) {
                    showMessage(message);
                    updateDetails();
                }
                else if (responseType == CentamanVerificationHandler.ResponseType.MemberNotFound) {
                    showMessage(message);

                    // An unknown member is cleared locally, and the user, if still on this
                    // screen, is returned to the sign-up form.
                    membership.reset(false);
                    if (isAdded()) {
                        mListener.needToShowSignUpForm(false);
                    }
                }
                else {
                    updateDetails();
                }
            }

            public void onFailure(String error) {
                dialog.dismiss();

                // A null error falls back to a generic message; otherwise the error text is logged
                // and shown as it is.
                String message = "An unknown error has occurred.";

                if (error != null) {
                    Log.d("FAILED", error);
                    message = error;
                }

                showMessage(message);
            }
        });
    }

    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("FAILED", "onitemclick");

        // Member details open only when the config allows them and the membership is verified. The
        // whole member list goes along with the tapped position, which the collection activity
        // uses as its first page.
        if (centamanConfig.isAllowViewDetails() && membership.isVerified) {
            Intent intent = CentamanMembershipCollectionActivity.startingIntentWithExtras(membership.members, position, centamanConfig, getActivity());
            startActivity(intent);
        }
    }

    /**
     * Reads membership.members from the outer field on every call, so reassigning membership and
     * calling notifyDataSetChanged is all a reload needs.
     */
    protected class MembersAdapter extends BaseAdapter {
        private Context mContext;

        public MembersAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return membership.members.size();
        }

        @Override
        public Object getItem(int i) {
            return membership.members.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused only if its root carries the list-item layout id; anything
            // else is replaced by a freshly inflated row.
            if (view == null || view.getId() != R.id.media_list_item_layout) {
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                view = inflater.inflate(R.layout.centaman_members_list_item, null);
            }

            CentamanMember member = (CentamanMember)getItem(i);
            TextView membershipType = view.findViewById(R.id.memberMembershipType);
            TextView membershipExpires = view.findViewById(R.id.memberMembershipExpires);
            TextView membershipName = view.findViewById(R.id.memberName);
            TextView membershipNumber = view.findViewById(R.id.memberMembershipNumber);

            membershipType.setText(member.membershipType);
            membershipExpires.setText(member.getExpiration());
            membershipName.setText(member.getName());
            membershipNumber.setText(member.membershipID);

            final CentamanConfig config = mListener.getConfig();
            LinearLayout layout = view.findViewById(R.id.expirationMessageView);
            // The expiry panel appears only when the config enables it and the member will expire
            // soon, with the text chosen by hasExpired. Its buttons open the config URL in a
            // viewer and the config phone in the dialer. Other rows hide the panel, which matters
            // because rows are recycled.
            if (config.isShowExpirationMessage() && member.willExpireSoon()) {
                layout.setVisibility(View.VISIBLE);

                TextView message =  view.findViewById(R.id.expirationMessageTextView);
                message.setText(getText(member.hasExpired() ? R.string.centaman_membership_has_expired : R.string.centaman_membership_will_expire));

                Button onlineButton = view.findViewById(R.id.renewOnlineButton);
                onlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(config.getUrl()));
                        startActivity(browserIntent);
                    }
                });

                Button renewButton = view.findViewById(R.id.renewByCallButton);
                renewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(config.getPhone()));
                        startActivity(intent);

                    }
                });
            }
            else {
                layout.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
