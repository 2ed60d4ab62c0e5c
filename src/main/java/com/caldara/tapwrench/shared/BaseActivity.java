/*
 * Shared setup for the app's activities: it resolves which module config a screen works with, sets
 * the title and up arrow, and saves the config across recreation. onCreate tries saved state, then
 * the intent's ARG_CONFIG extra, then the application's current module, in that order.
 * onSaveInstanceState writes the config back under the same key, so after recreation the saved
 * copy wins. onPostCreate runs after the subclasses' onCreate, so the title and up arrow apply to
 * whatever action bar they installed.
 */
package com.caldara.tapwrench.shared;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.StringUtil;

/**
 * Base of the app's screens: the module config comes from saved state or the intent's config
 * extra, else it is the application's current module. The title is the "ScreenTitle" extra or
 * the module's title.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ModuleConfig mModuleConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mModuleConfig = savedInstanceState.getParcelable(Helpers.ARG_CONFIG);
        }
        if (mModuleConfig == null && getIntent() != null) {
            mModuleConfig = getIntent().getParcelableExtra(Helpers.ARG_CONFIG);
        }
        if (mModuleConfig == null) {
            mModuleConfig = TapWrenchApplication.getInstance().getCurrentModule();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String title = getIntent().getStringExtra("ScreenTitle");
        // The title falls back to the module title only when the intent gave none. If both are
        // empty, the activity keeps its default title.
        if (StringUtil.isNullOrEmpty(title) && mModuleConfig != null) {
            title = mModuleConfig.getTitle();
        }
        if (!StringUtil.isNullOrEmpty(title)) {
            setTitle(title);
        }
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is shown only when the launching intent asked for it. Selecting it acts as
        // back through onOptionsItemSelected.
        if (actionBar != null && getIntent().getBooleanExtra(Helpers.ARG_SHOW_UP, false)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(Helpers.ARG_CONFIG, mModuleConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
