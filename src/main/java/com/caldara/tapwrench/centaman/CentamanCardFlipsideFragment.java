package com.caldara.tapwrench.centaman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.CentamanConfig;

/**
 * Our flipside fragment shows information about the venue.
 * It also offers the ability to delete the membership card.
 */
public class CentamanCardFlipsideFragment extends CentamanFragment implements DialogInterface.OnClickListener {
    static final int FLIP_CLOSED_ACTIVITY = 1;
    /**
     * Menu item ID checked in onOptionsItemSelected; it must not clash with other item IDs in the
     * same menu.
     */
    private final int TRASH_BUTTON_ID = 1;

    /**
     * This is what will be called whenever an external user creates a new instance for this fragment.
     *
     * @param config The config that's instantiated by the host activity
     * @return A new instance of this fragment.
     */
    public static CentamanCardFlipsideFragment newInstance(CentamanConfig config) {
        return (CentamanCardFlipsideFragment) Helpers.newInstance(CentamanCardFlipsideFragment.class.getName(), config, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.centaman_flipside, container, false);
     }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // MUST be called for overriding onOptionsItemSelected()
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super must run first: it sets centamanConfig, which updateTextFields reads.
        super.onActivityCreated(savedInstanceState);

        // Populate all textfields & text views
        updateTextFields();
    }



    /**
     * Both buttons report to this fragment's onClick; nothing is deleted until Yes is chosen.
     */
    private void trashButtonTapped()
    {
        // Confirm that they really want to delete their membership!
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete all membership information?");
        builder.setMessage("Removing your membership from this device will require re-verification.");
        builder.setPositiveButton("Yes", this);
        builder.setNegativeButton("No", this);
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // No (BUTTON_NEGATIVE) falls through and the dialog just dismisses.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Return RESULT_OK so the host activity knows the user confirmed the deletion
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears items added by the activity or other fragments, so only the trash item is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        final MenuItem trashMenu = menu.add(Menu.NONE, TRASH_BUTTON_ID, Menu.NONE, "Info");
        trashMenu.setIcon(R.drawable.ic_action_delete);
        trashMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == TRASH_BUTTON_ID) {
            trashButtonTapped();
            return true;
        } else if (id == android.R.id.home && getActivity() != null) {
            // Up pops the activity's fragment back stack instead of finishing the activity.
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public Boolean canGoBack() {
        // Overrides the base false, so CentamanActivity lets Back behave normally.
        return true;
    }


    /**
     * Each field is optional in the layout, and missing views are skipped. Returns early if the
     * view hasn't been created.
     */
    private void updateTextFields() {
        View view = getView();
        if (view == null)
            return;

        TextView name = view.findViewById(R.id.venueName);
        if (name != null)
            name.setText(this.centamanConfig.getName());

        TextView phone = view.findViewById(R.id.venuePhone);
        if (phone != null)
            phone.setText(this.centamanConfig.getPhone());

        TextView email = view.findViewById(R.id.venueEmail);
        if (email != null)
            email.setText(this.centamanConfig.getEmail());

        TextView web = view.findViewById(R.id.venueWeb);
        if (web != null)
            web.setText(this.centamanConfig.getUrl());
    }

}
