/*
 * Hosts a single Centaman fragment in the fragment container and switches between the membership
 * card and the sign-up form. On first creation it picks the card when a stored membership is
 * present, otherwise the sign-up form; afterwards the fragments ask through the listener methods
 * to swap screens. Each attached fragment is remembered so the back button can ask it whether
 * going back is allowed, and the container background comes from the module config.
 */
package com.caldara.tapwrench.centaman;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.util.StringUtil;

/**
 * Centaman activity.  Shows either the membership card or the sign up form.
 */
public class CentamanActivity extends BaseActivityWithInteraction implements CentamanFragmentListener {
    public CentamanMembership membership;

    private CentamanFragment currentFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman);
        setup();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every fragment attached to this activity must be a CentamanFragment, or this cast
        // throws.
        currentFragment = (CentamanFragment) fragment; // Remember the current fragment for later.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // region CentamanFragmentListener protocol

    /**
     * Show the membership card.
     */
    @Override
    public void needToShowMembershipCard(Boolean animate) {
        swapFragment(CentamanMembershipCardFragment.newInstance(mModuleConfig));
    }

    // Show the sign up form.
    @Override
    public void needToShowSignUpForm(Boolean animate) {
        swapFragment(CentamanSignUpFragment.newInstance(mModuleConfig));
    }

    // endregion


    @Override
    public CentamanMembership getMembership() {
        // A new membership object is built from this context on each call; nothing is cached here.
        return new CentamanMembership(this);
    }


    @Override
    public CentamanConfig getConfig() {
        // Assumes the module config was created as a CentamanConfig; any other type throws
        // ClassCastException.
        return (CentamanConfig) mModuleConfig;
    }



    // Replace the current fragment with a slide enter/exit animation.
    private void swapFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations cover enter and exit, then the reverse pop enter and pop exit.
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.fragmentContainer, fragment);
        // The transaction is not added to the back stack, so back does not return to the replaced
        // fragment.
        transaction.commit();
    }

    private void setup() {
        // Set up the initial fragment.
        CentamanFragment fragment = (CentamanFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A fragment is only found here when the fragment manager restored one after recreation;
        // adding another would stack two in the container.
        if (fragment == null) {
            if (getMembership().isPresent) {
                fragment = CentamanMembershipCardFragment.newInstance(mModuleConfig);

            } else {
                // Sign up form.
                fragment = CentamanSignUpFragment.newInstance(mModuleConfig);
            }

            fragment.setRetainInstance(true);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        }

        // Setup activity background.
        CentamanConfig config = getConfig();
        if (!StringUtil.isNullOrEmpty(config.getBackgroundColor())) {
            RelativeLayout container = findViewById(R.id.fragmentContainer);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a hex value without the leading #.
            container.setBackgroundColor(Color.parseColor(config.getBackgroundColor()));
        }
    }

    /**
     * Go back only if the current fragment allows it; otherwise finish the activity.
     */
    public void onBackPressed() {
        // Relies on onAttachFragment having already set currentFragment.
        if (currentFragment.canGoBack()) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

}
