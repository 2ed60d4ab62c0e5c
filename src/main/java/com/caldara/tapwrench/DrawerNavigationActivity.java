package com.caldara.tapwrench;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.OnBackPressedListener;

import java.util.ArrayList;

/**
 * The drawer home: its drawer lists the configured modules, and it shows the module it was started
 * for when that module's screen is a fragment, else the HOME module's fragment. Modules with their
 * own activity are started from the drawer.
 */
public class DrawerNavigationActivity extends BaseActivityWithInteraction {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Lists the configured modules in the activity's drawer list; a tap closes the drawer and opens
     * the module.
     */
    public static void listModules(final Activity activity, final DrawerLayout drawer, ListView list) {
        final ArrayList<ModuleConfig> modules = AppConfig.getModuleConfigs();
        ArrayList<String> titles = new ArrayList<>();
        for (ModuleConfig module : modules) {
            titles.add(module.getTitle());
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(GravityCompat.START);
                openModule(activity, modules.get(position));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_navigation);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        listModules(this, mDrawerLayout, findViewById(R.id.drawer_list));

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            showModule(mModuleConfig);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * A module shown by a fragment replaces the one shown here (from another screen, it opens in
     * the drawer home); any other opens its own screen.
     */
    private static void openModule(Activity activity, ModuleConfig config) {
        TapWrenchApplication.getInstance().setCurrentModule(config);
        if (config.getFragmentClassName() != null && activity instanceof DrawerNavigationActivity) {
            ((DrawerNavigationActivity) activity).showModule(config);
        } else {
            activity.startActivity(Helpers.startingIntentWithConfig(config, activity));
        }
    }

    /**
     * Shows the module's fragment, or the HOME module's when the module has none.
     */
    private void showModule(ModuleConfig config) {
        if (config == null || config.getFragmentClassName() == null) {
            ArrayList<ModuleConfig> homes = AppConfig.getAllModuleConfigFor(ModuleConfig.HOME);
            if (homes.isEmpty()) return;
            config = homes.get(0);
        }
        mModuleConfig = config;
        setTitle(config.getTitle());
        Fragment fragment = Helpers.newInstance(config.getFragmentClassName(), config);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        if (fragment instanceof OnBackPressedListener && ((OnBackPressedListener) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
