package com.caldara.tapwrench;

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

    /** Opens a module chosen in a drawer. */
    public interface ModuleOpener {
        void open(ModuleConfig config);
    }

    /**
     * Lists the configured modules in a drawer's list; a tap closes the drawer and hands the module
     * to the opener.
     */
    public static void listModules(final DrawerLayout drawer, ListView list, final ModuleOpener opener) {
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
                opener.open(modules.get(position));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_navigation);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        listModules(mDrawerLayout, (ListView) findViewById(R.id.drawer_list), new ModuleOpener() {
            @Override
            public void open(ModuleConfig config) {
                openModule(config);
            }
        });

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
     * A module shown by a fragment replaces the one shown here; any other opens its own screen.
     */
    private void openModule(ModuleConfig config) {
        TapWrenchApplication.getInstance().setCurrentModule(config);
        if (config.getFragmentClassName() != null) {
            showModule(config);
        } else {
            startActivity(Helpers.startingIntentWithConfig(config, this));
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
