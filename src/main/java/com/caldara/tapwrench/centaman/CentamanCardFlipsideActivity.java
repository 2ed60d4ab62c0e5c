/*
 * Hosts the Centaman card flipside fragment, handing it a CentamanConfig built from the module
 * config. startingIntentWithExtras builds the intent that opens this screen, and both back and
 * home finish the activity rather than popping fragments.
 */
package com.caldara.tapwrench.centaman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.models.CentamanMembership;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;

/**
 * Simple wrapper for CardFlipsideFragment.
 */
public class CentamanCardFlipsideActivity extends BaseActivityWithInteraction {
    public CentamanMembership membership;

    // Handy utility for accessing this screen and knowing what parameters need to be passed in.
    public static Intent startingIntentWithExtras(CentamanConfig config, Context context)
    {
        Intent i = Helpers.startingIntentWithConfig(config, CentamanCardFlipsideActivity.class, true, context);
        i.putExtra("ScreenName", "Details");
        i.putExtra("ScreenTitle", "Details");
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.centaman_flipside_activity);

        // Instantiate the correct flavor of membership config.
        CentamanConfig config;
        // A config of another type is wrapped by passing its raw config into a new CentamanConfig,
        // so the fragment always receives the Centaman flavor.
        if (mModuleConfig instanceof CentamanConfig)
            config = (CentamanConfig) mModuleConfig;
        else
            config = new CentamanConfig(mModuleConfig.config);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so after recreation the restored fragment is swapped for a
        // fresh one instead of a second being stacked on it.
        transaction.replace(R.id.cardFlipsideContainer, CentamanCardFlipsideFragment.newInstance(config));
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The activity sees the item before its fragments, so returning true here keeps the
        // fragment's own home handling, which pops the back stack, from running.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
