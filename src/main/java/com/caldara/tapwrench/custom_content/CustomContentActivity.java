/*
 * Adds one WebFragment to the container on first creation, made by Helpers.newInstance from the
 * current module config, with the module's Content value stored in its arguments under the HTML
 * option key; back presses are offered to that fragment first.
 */
package com.caldara.tapwrench.custom_content;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.page.WebFragment;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.OnBackPressedListener;

/**
 * The CUSTOMCONTENT module's screen: the module's HTML "Content" in a WebFragment, or its URL when
 * it has no content.
 */
public class CustomContentActivity extends BaseActivityWithInteraction {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_content);

        // Skipped on recreation, when the fragment manager restores the fragment itself; adding it
        // again would stack a second one in the container.
        if (savedInstanceState == null && mModuleConfig != null) {
            Fragment fragment = Helpers.newInstance(WebFragment.class.getName(), mModuleConfig);
            fragment.getArguments().putString(WebFragment.OPTIONS.HTML.toString(), Helpers.getString(mModuleConfig.config.get("Content")));
            getSupportFragmentManager().beginTransaction().add(R.id.customContentContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.customContentContainer);
        // The activity's default back handling runs only when the fragment does not consume the
        // press.
        if (fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
