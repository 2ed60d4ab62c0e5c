/*
 * Tests how the messaging service turns push messages into notifications and where tapping them,
 * or launching from them, leads. receive() packs key/value pairs into a RemoteMessage, runs a
 * fresh service on it and returns every notification the manager holds, which builds up across
 * calls within one test. launch() builds the splash screen with message extras as a tap would
 * deliver them, idles its delays and collects the screens it starts.
 */
package com.caldara.tapwrench.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.caldara.hopechurch.HomeActivity;
import com.caldara.hopechurch.HopeHomeFragment;
import com.caldara.hopechurch.SplashScreenActivity;
import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String SERMON_URL = "https://www.hopechurch.example/sermons/easter";
    private static final String ADVENT_URL = "https://www.hopechurch.example/sermons/advent";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the service a message as the device would, and returns the notifications posted. */
    private List<Notification> receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Keys and values alternate; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // With the gcm.n. keys the message carries a notification part; without them it is
        // data-only.
        Robolectric.setupService(TWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Intent tap(Notification notification) {
        // The PendingIntent's saved intent is what a tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void titleAndBodyPostOnTheChannelAndOpenTheDrawerHome() {
        // another module was opened before: the tap still opens home
        TapWrenchApplication.getInstance().setCurrentModule(AppConfig.getModuleConfigForID(216072));
        List<Notification> posted = receive("gcm.n.e", "1", "gcm.n.title", "Sunday", "gcm.n.body", "Service at 10");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The notification's channel must already be registered with the manager.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals(TapWrenchApplication.getInstance().getNotificationChannel(), notification.getChannelId());
        assertEquals("Sunday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Service at 10", notification.extras.getString(Notification.EXTRA_TEXT));
        DrawerNavigationActivity home = Robolectric.buildActivity(DrawerNavigationActivity.class, tap(notification)).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof HopeHomeFragment);
    }

    @Test
    public void eachUrlOpensItsPageTitledWithTheNotificationTitle() {
        // The second notification must open its own URL and title, not the first's; both stay
        // posted, so the second is picked out by title.
        receive("gcm.n.e", "1", "gcm.n.title", "Easter sermon", "gcm.n.body", "Listen again", "url", SERMON_URL);
        Notification second = null;
        for (Notification posted : receive("gcm.n.e", "1", "gcm.n.title", "Advent", "gcm.n.body", "Read", "url", ADVENT_URL)) {
            if ("Advent".equals(posted.extras.getString(Notification.EXTRA_TITLE))) second = posted;
        }

        DrawerNavigationActivity page = Robolectric.buildActivity(DrawerNavigationActivity.class, tap(second)).setup().get();
        assertEquals("Advent", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.customWebView);
        assertEquals(ADVENT_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aDataOnlyMessagePostsNothing() {
        // Data-only messages post nothing.
        assertTrue(receive("url", SERMON_URL, "title", "Easter sermon").isEmpty());
    }

    @Test
    public void launchingFromANotificationOpensHomeThenThePage() {
        List<Intent> screens = launch(SERMON_URL);
        // A URL gives two screens: home, then the page built from the url and title extras.
        assertEquals(2, screens.size());
        assertEquals(HomeActivity.class.getName(), screens.get(0).getComponent().getClassName());
        ModuleConfig config = screens.get(1).getParcelableExtra(Helpers.ARG_CONFIG);
        assertEquals(SERMON_URL, config.getUrl());
        assertEquals("Easter sermon", config.getTitle());

        // With an empty URL only home opens.
        screens = launch("");
        assertEquals(1, screens.size());
        assertEquals(HomeActivity.class.getName(), screens.get(0).getComponent().getClassName());
    }

    private List<Intent> launch(String url) {
        // with a rationale due, the splash asks for the location permission without its reasons dialog
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // The message id extra marks the launch as coming from a message; url and title ride along
        // as data.
        Intent intent = new Intent(app, SplashScreenActivity.class)
                .putExtra("google.message_id", "0:1700000000000000%abc")
                .putExtra("url", url)
                .putExtra("title", "Easter sermon");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Runs three seconds of delayed main-thread work so the splash hands off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the app's screens in the order they were started (the permission prompt has no component)
        List<Intent> screens = new ArrayList<>();
        // getNextStartedActivity returns the latest start first, so inserting at index 0 restores
        // start order.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) screens.add(0, next);
        }
        return screens;
    }
}
