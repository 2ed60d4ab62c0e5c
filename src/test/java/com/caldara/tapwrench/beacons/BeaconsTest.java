/*
 * Tests how beacon campaigns open screens. Each test calls the broadcast receiver directly with a
 * campaign ID and reads the activity started on the application's shadow. URL and module campaigns
 * start their screen at once. Collection and item campaigns start nothing until their request
 * answers, so those tests poll with AppTest.waitUntil. Before each test, the CMS is started and
 * campaign 8 must already be in the Realm cache.
 */
package com.caldara.tapwrench.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.custom_content.CustomContentActivity;
import com.caldara.tapwrench.events.EventsActivity;
import com.caldara.tapwrench.exhibits_v1.ExhibitItemActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionsActivity;
import com.caldara.tapwrench.guides.GuideMapViewActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.cached.CachedBeaconCampaign;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.BeaconMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void cacheTheCampaigns() {
        // Campaign 8 in the cache is the signal that waitUntil polls for before any test
        // broadcasts.
        AppTest.startCms();
        // the application downloads them at start, as the configuration uses beacons
        AppTest.waitUntil(() -> CachedBeaconCampaign.getCampaignForID(8, Realm.getDefaultInstance()) != null);
    }

    /** Broadcasts the campaign as the beacon service does; returns the screen it opens at once. */
    private Intent broadcast(int campaignId) {
        // The receiver is given the application as its context, so the screen it starts is
        // recorded on the application's shadow.
        new BeaconMessageReceiver().onReceive(app, new Intent().putExtra(BeaconMessageReceiver.CAMPAIGN_ID, campaignId));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen that a campaign opens once its request has answered. */
    private Intent broadcastAndWait(int campaignId) {
        // Nothing may start right away, which shows the campaign waits for a request. The loop
        // then polls until the screen appears.
        assertNull(broadcast(campaignId));
        // An array, so the lambda can hand back the intent it read.
        Intent[] opened = new Intent[1];
        AppTest.waitUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aUrlCampaignOpensItsPageTitledWithTheMessage() {
        Intent intent = broadcast(1);
        // A URL campaign opens the drawer page at once. The page's config takes the campaign's
        // URL, with the message as its title.
        assertEquals(DrawerNavigationActivity.class.getName(), screen(intent));
        ModuleConfig page = intent.getParcelableExtra(Helpers.ARG_CONFIG);
        assertEquals("https://www.hopechurch.example/welcome", page.getUrl());
        assertEquals("Welcome to Hope Church", page.getTitle());
    }

    @Test
    public void moduleCampaignsOpenTheirModules() {
        assertEquals(EventsActivity.class.getName(), screen(broadcast(2)));
        // Each module campaign sets the current module before it starts that module's screen.
        assertEquals(216121, TapWrenchApplication.getInstance().getCurrentModule().getId());
        assertEquals(CustomContentActivity.class.getName(), screen(broadcast(3)));
        assertEquals(ModuleConfig.CUSTOMCONTENT, TapWrenchApplication.getInstance().getCurrentModule().getKind());
        assertEquals(ExhibitsCollectionsActivity.class.getName(), screen(broadcast(4)));
        assertEquals(216152, TapWrenchApplication.getInstance().getCurrentModule().getId());
    }

    @Test
    public void aCollectionCampaignOpensItsItemsOrItsMapWhenEmpty() {
        // Collection 5 has items, so its items screen opens with the collection parcelled in the
        // extras. Collection 6 is empty and opens the map instead.
        Intent items = broadcastAndWait(5);
        assertEquals(ExhibitsCollectionItemsActivity.class.getName(), screen(items));
        ExhibitItemCollection collection = items.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString());
        assertEquals("Narthex", collection.getName());
        assertEquals(2, collection.getItems().size());

        assertEquals(GuideMapViewActivity.class.getName(), screen(broadcastAndWait(6)));
    }

    @Test
    public void anItemCampaignOpensThatItem() {
        Intent intent = broadcastAndWait(7);
        assertEquals(ExhibitItemActivity.class.getName(), screen(intent));
        ExhibitItem item = intent.getParcelableExtra(Parcels.EXHIBIT_ITEM.toString());
        assertEquals("Baptismal Font", item.getName());
    }

    @Test
    public void unknownOrUnconfiguredCampaignsOpenNothing() {
        // 42 is not cached. 8 is cached but names page part 7999, which no configured module has.
        // 9 belongs to another site.
        assertNull(broadcast(42));
        assertNull("the module of page part 7999 is not configured", broadcast(8));
        assertNull("another site's campaign is not cached", broadcast(9));
    }

    @Test
    public void theCustomContentModuleShowsItsContent() {
        // Built without an intent, the screen reads the current module, here the first configured
        // CUSTOMCONTENT module.
        TapWrenchApplication.getInstance().setCurrentModule(AppConfig.getAllModuleConfigFor(ModuleConfig.CUSTOMCONTENT).get(0));
        CustomContentActivity activity = Robolectric.buildActivity(CustomContentActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.customWebView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>Welcome to Hope Church</h2>"));
        assertEquals("Visitor Information", activity.getTitle().toString());
    }
}
