/*
 * Drives the launch flow and the main navigation under Robolectric. It starts at the splash
 * screen, goes through the location reasons dialog to the permission request and HomeActivity,
 * then uses the home buttons, the drawer list and the web page screen. Started activities are not
 * launched automatically here. Each test reads them from the shadow queue in the order they were
 * started and builds the next screen itself when it needs one. Main-looper time is advanced by
 * hand with idle and settle.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caldara.hopechurch.HomeActivity;
import com.caldara.hopechurch.HopeHomeFragment;
import com.caldara.hopechurch.SplashScreenActivity;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.events.EventsActivity;
import com.caldara.tapwrench.page.WebFragment;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs every main-looper task that falls due within three seconds of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * The same intent the launcher sends when the app icon is tapped.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    private static ModuleConfig configOf(Intent intent) {
        // Null when the intent carries no config extra.
        return intent.getParcelableExtra(Helpers.ARG_CONFIG);
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the given words. get(0) throws when no view matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Runs the drawer's slide to its end (Robolectric draws nothing, so nothing else does). */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time. computeScroll after each step moves
        // the drawer's slide forward.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Launches the app; UsesBeacons is its only permission flag, and no rationale is due yet. */
    private static AlertDialog launchToReasonsDialog(Activity[] splash) {
        // Returned through the array, so the caller gets both the splash activity and the dialog.
        splash[0] = Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup().get();
        idle();
        // The cast fails unless the latest dialog is an appcompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("You need to grant access to Location & GPS Data.", message.getText().toString());
        // Nothing is started while the dialog waits for an answer.
        assertNull(shadowOf(splash[0]).getNextStartedActivity());
        return dialog;
    }

    @Test
    public void launchAsksOnlyForTheFlaggedPermissionThenOpensHome() throws Exception {
        Activity[] splash = new Activity[1];
        launchToReasonsDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Exactly one permission is requested, the fine location permission flagged by
        // UsesBeacons.
        String[] asked = shadowOf(splash[0]).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // the system's permission prompt is the last screen started, above home
        shadowOf(splash[0]).getNextStartedActivity();
        // This second read from the queue is home, because the permission prompt was taken off
        // first.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
        // the splash leaves the back stack once it has handed on, so Back from home does not start it again
        assertTrue((app.getPackageManager().getActivityInfo(splash[0].getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void launchShowsTheReasonAndCancelStillGoesOn() {
        Activity[] splash = new Activity[1];
        // Cancel still starts home, and no permission request is ever made.
        launchToReasonsDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(HomeActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash[0]).getLastRequestedPermission());
    }

    @Test
    public void theExtendedSplashHoldsTwoSecondsBeforeAsking() throws Exception {
        // The settings JSON is private and static, so reflection sets the extended splash flag
        // before the launch.
        java.lang.reflect.Field settings = AppConfig.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((org.json.JSONObject) settings.get(null)).put("ShowExtendedSplashScreen", true);
        Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup();
        // There is no dialog at 1.9 s and there is one by 2.1 s, so the delay lies between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeButtonsOpenGiveBulletinsAndTheDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        click(home, "Give");
        // Give marks 216072 as the current module. The intent it starts opens a page that loads
        // the external giving address.
        Intent give = shadowOf(home).getNextStartedActivity();
        assertEquals(216072, TapWrenchApplication.getInstance().getCurrentModule().getId());
        DrawerNavigationActivity page = Robolectric.buildActivity(DrawerNavigationActivity.class, give).setup().get();
        WebView webView = page.findViewById(R.id.customWebView);
        assertEquals("http://www.church.example/app-give", shadowOf(webView).getLastLoadedUrl());

        click(home, "Bulletins");
        assertEquals(DrawerNavigationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(216073, TapWrenchApplication.getInstance().getCurrentModule().getId());

        // The drawer slides, and Robolectric draws no frames, so settle runs the slide before the
        // open state is checked.
        click(home, "Home");
        DrawerLayout drawer = home.findViewById(R.id.drawerListView);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.drawPhi)));

        // the drawer opens a fragment module in the drawer home, any other as its own screen
        ListView list = home.findViewById(R.id.drawer_list);
        ArrayList<ModuleConfig> modules = AppConfig.getModuleConfigs();
        // The list has one row per configured module, so a module's index in the list is also its
        // row position.
        assertEquals(modules.size(), list.getCount());
        int about = modules.indexOf(AppConfig.getModuleConfigForID(216071));
        // Position and ID are both the index. From HomeActivity even a fragment module opens as a
        // new DrawerNavigationActivity.
        list.performItemClick(null, about, about);
        DrawerNavigationActivity aboutPage = Robolectric.buildActivity(DrawerNavigationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("About Us", aboutPage.getTitle().toString());
        int events = modules.indexOf(AppConfig.getModuleConfigForID(216121));
        list.performItemClick(null, events, events);
        assertEquals(EventsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerHomeShowsHopeHomeAndItsButtonsWork() {
        // Started without an intent, it shows HopeHomeFragment with the action bar hidden.
        DrawerNavigationActivity activity = Robolectric.buildActivity(DrawerNavigationActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof HopeHomeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.homeButton2).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer_list)));

        // Here Give shows a dialog holding the address instead of starting a screen, and that text
        // appears exactly once.
        activity.findViewById(R.id.giveButton2).performClick();
        ArrayList<View> asking = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(asking, "http://www.church.example/app-give", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, asking.size());

        activity.findViewById(R.id.bulletinsButton2).performClick();
        // Bulletins starts a screen with config 216073 in its extras.
        assertEquals(216073, configOf(shadowOf(activity).getNextStartedActivity()).getId());
    }

    @Test
    public void drawerListsTheModulesAndOpensTheChosenOne() {
        DrawerNavigationActivity activity = Robolectric.buildActivity(DrawerNavigationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.drawer_list);
        ArrayList<ModuleConfig> modules = AppConfig.getModuleConfigs();
        assertEquals(modules.size(), list.getCount());

        int about = modules.indexOf(AppConfig.getModuleConfigForID(216071));
        list.performItemClick(null, about, about);
        // The fragment swap is posted, so idling lets it take effect before the content is
        // checked.
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        // In the drawer screen a fragment module replaces the content in place, shows the action
        // bar again and sets the title.
        assertTrue(shown instanceof WebFragment);
        assertTrue("the bar is back", activity.getSupportActionBar().isShowing());
        assertEquals("About Us", activity.getTitle().toString());

        int events = modules.indexOf(AppConfig.getModuleConfigForID(216121));
        list.performItemClick(null, events, events);
        // A module with its own activity still starts that activity.
        assertEquals(EventsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webPageLoadsRefreshesGoesBackAndHandsOnTelAndMailto() {
        ModuleConfig about = AppConfig.getModuleConfigForID(216071);
        DrawerNavigationActivity activity = Robolectric.buildActivity(DrawerNavigationActivity.class,
                Helpers.startingIntentWithConfig(about, app)).setup().get();
        WebView webView = activity.findViewById(R.id.customWebView);
        assertEquals(about.getUrl(), shadowOf(webView).getLastLoadedUrl());

        // Menu item 0 reloads the page.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        shadowOf(webView).setCanGoBack(true);
        // Back steps back in the page history while the view can go back, and finishes the screen
        // only when it cannot.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true shows the app handles the link itself. tel: starts ACTION_DIAL with the
        // same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15555550123"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550123", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:office@hopechurch.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // mailto: starts ACTION_SEND with the address placed in the EXTRA_EMAIL array.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "office@hopechurch.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
