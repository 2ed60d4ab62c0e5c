/*
 * Covers the configuration layer with Robolectric. It checks how AppConfig reads the bundled
 * configuration together with the CMS address property, and how each module kind maps to a config
 * subclass and a screen. It also checks how module configs survive parcelling, how the Helpers and
 * StringUtil parsers treat odd input, and how a screen chooses its config. AppConfig holds static
 * state, so the first test restores the property and reloads before it finishes.
 */
package com.caldara.tapwrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.caldara.tapwrench.calendars.CalendarActivity;
import com.caldara.tapwrench.centaman.CentamanActivity;
import com.caldara.tapwrench.configs.BlogConfig;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.events.EventsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionsActivity;
import com.caldara.tapwrench.guides.GuideMapViewActivity;
import com.caldara.tapwrench.guides.GuidesActivity;
import com.caldara.tapwrench.media_archive.MediaEpisodesActivity;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;
import com.caldara.tapwrench.photobooth.PhotoBoothFramesActivity;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Builds the smallest module map these tests need. PagePartID is given the same value as the
     * ID.
     */
    private static Map<String, Object> module(String kind, int id, String title) {
        Map<String, Object> map = new HashMap<>();
        map.put("Kind", kind);
        map.put("ID", id);
        map.put("Title", title);
        map.put("PagePartID", id);
        return map;
    }

    @Test
    public void configurationIsReadWithTheCmsSettingAndLooksModulesUp() {
        Application app = RuntimeEnvironment.getApplication();
        String previous = System.getProperty(AppConfig.CMS_URL_PROPERTY);
        // A fixed address lets the derived URLs below be compared as exact strings. AppConfig.load
        // reads it from this system property.
        System.setProperty(AppConfig.CMS_URL_PROPERTY, "http://127.0.0.1:9");
        try {
            AppConfig.load(app);
            assertEquals("http://127.0.0.1:9/api/v3", AppConfig.getAPIv3());
            // The asset name is appended after /assets/ with its query string kept unchanged.
            assertEquals("http://127.0.0.1:9/assets/k.png?w=10", StringUtil.assetURLWithSuffix("k.png?w=10"));

            // 216073 is a PAGE module in the bundled configuration. Its URL is rebuilt from the
            // CMS base plus /bulletins.
            ModuleConfig bulletins = AppConfig.getModuleConfigForID(216073);
            assertTrue(bulletins instanceof PageConfig);
            assertEquals("Bulletins", bulletins.getTitle());
            assertEquals("http://127.0.0.1:9/bulletins", bulletins.getUrl());
            assertSame(DrawerNavigationActivity.class, bulletins.getActivity());
            assertEquals("com.caldara.tapwrench.page.WebFragment", bulletins.getFragmentClassName());
            assertEquals(bulletins, AppConfig.getFirstModuleConfigFor("PAGE", 216073));
            // Lookups for an ID that is not configured return null rather than throwing.
            assertNull(AppConfig.getFirstModuleConfigFor("PAGE", 5));
            assertNull(AppConfig.getModuleConfigForID(5));

            // the giving page is outside the CMS and keeps its address
            ModuleConfig give = AppConfig.getAllModuleConfigFor("LINK").get(0);
            assertEquals("Give", give.getTitle());
            assertEquals("http://www.church.example/app-give", give.getUrl());
            assertEquals("com.caldara.hopechurch.HopeHomeFragment",
                    AppConfig.getAllModuleConfigFor("HOME").get(0).getFragmentClassName());
        } finally {
            // AppConfig is static and outlives this test, so the property is put back and the
            // configuration reloaded for the tests that follow.
            if (previous == null) System.clearProperty(AppConfig.CMS_URL_PROPERTY);
            else System.setProperty(AppConfig.CMS_URL_PROPERTY, previous);
            AppConfig.load(app);
        }

        // the blog and event template takes exactly its five values
        String template = TextAssetUtil.getAssetContent("BlogItemTemplate.html", app.getAssets());
        // The template is filled with five %s values. Each marker must then appear in the page,
        // which fails if the template places fewer than five of them.
        String page = String.format(template, "FONTS", "SITE", "MASTER", "APPCSS", "BODY");
        for (String part : new String[]{"FONTS", "SITE", "MASTER", "APPCSS", "BODY"}) {
            assertTrue(part, page.contains(part));
        }
    }

    @Test
    public void eachKindGetsItsConfigClassAndScreen() {
        // Each row holds a kind, its expected config class and its expected screen. EVENTS shares
        // CalendarConfig with CALENDAR but opens a different screen, so the screen follows the
        // kind rather than the class. BLOG and PHOTOGALLERY open DrawerNavigationActivity, which
        // shows a fragment.
        Object[][] kinds = {
                {"CALENDAR", CalendarConfig.class, CalendarActivity.class},
                {"EVENTS", CalendarConfig.class, EventsActivity.class},
                {"CENTAMAN", CentamanConfig.class, CentamanActivity.class},
                {"EXHIBITS", ExhibitsModuleConfig.class, ExhibitsCollectionsActivity.class},
                {"EXHIBITS_COLLECTION_V2", ExhibitsModuleConfig.class, ExhibitsCollectionItemsActivity.class},
                {"GUIDES", GuidesConfig.class, GuidesActivity.class},
                {"MEDIA_ARCHIVE_V2", MediaArchiveModuleConfig.class, MediaEpisodesActivity.class},
                {"PHOTOBOOTH", PhotoBoothConfig.class, PhotoBoothFramesActivity.class},
                {"BLOG", BlogConfig.class, DrawerNavigationActivity.class},
                {"PHOTOGALLERY", ModuleConfig.class, DrawerNavigationActivity.class},
        };
        for (Object[] kind : kinds) {
            ModuleConfig config = AppConfig.createModuleConfig(module((String) kind[0], 1, "T"));
            // The kind is the failure message, so a failing row names itself.
            assertSame((String) kind[0], kind[1], config.getClass());
            assertSame((String) kind[0], kind[2], config.getActivity());
        }
        // A module with its own activity has no fragment class, while BLOG names the fragment the
        // drawer screen loads.
        assertNull(AppConfig.createModuleConfig(module("CALENDAR", 1, "T")).getFragmentClassName());
        assertEquals("com.caldara.tapwrench.blogs.BlogItemsFragment",
                AppConfig.createModuleConfig(module("BLOG", 1, "T")).getFragmentClassName());
    }

    @Test
    public void parcellingKeepsTheSubclassAndItsSettingsButNotTheSharedMap() {
        Map<String, Object> calendarMap = module("CALENDAR", 30, "Calendar");
        // The day count is given as a string, and the test reads it back as the int 14.
        calendarMap.put("NumDaysRetrieval", "14");
        calendarMap.put("CollectionId", 9);
        // what EventDetailsActivity does for a location's details
        ExhibitsModuleConfig details = new ExhibitsModuleConfig(calendarMap);
        details.setKind("EXHIBITS_V2");
        details.setTitle("Chapel");
        details.setPagePartID(77);
        assertEquals("CALENDAR", calendarMap.get("Kind"));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(details, 0);
        parcel.writeParcelable(new CalendarConfig(calendarMap), 0);
        // Both objects are written into one parcel. Rewinding to 0 reads them back in the order
        // they were written.
        parcel.setDataPosition(0);
        // Uses ModuleConfig's class loader so the parcel can recreate the subclass that was
        // written.
        ModuleConfig copy = parcel.readParcelable(ModuleConfig.class.getClassLoader());
        ModuleConfig calendarCopy = parcel.readParcelable(ModuleConfig.class.getClassLoader());
        parcel.recycle();

        assertTrue(copy instanceof ExhibitsModuleConfig);
        assertEquals(details, copy);
        assertEquals("EXHIBITS_V2", copy.getKind());
        assertEquals("Chapel", copy.getTitle());
        assertEquals(77, copy.getPagePartID().intValue());
        // The collection ID comes from the map's CollectionId. EXHIBITS_V2, set through setKind,
        // selects ExhibitsCollectionsActivity.
        assertEquals(9, ((ExhibitsModuleConfig) copy).getCollectionID());
        assertSame(ExhibitsCollectionsActivity.class, copy.getActivity());
        // The copy's map still says CALENDAR, so getKind reads the value set through setKind, not
        // the map.
        assertEquals("CALENDAR", copy.config.get("Kind"));
        assertEquals(14, ((CalendarConfig) calendarCopy).getNumDaysRetrieval());
        // The two copies came from one map, yet they are not equal.
        assertFalse(copy.equals(calendarCopy));
    }

    @Test
    public void helpersReadValuesLenientlyAndDatesByTheirFormat() throws Exception {
        // parseInt trims spaces. When the text is not a number or is null, it falls back to the
        // given default, or 0 when none is given.
        assertEquals(12, Helpers.parseInt(" 12 "));
        assertEquals(7, Helpers.parseInt("seven", 7));
        assertEquals(0, Helpers.parseInt(null));
        assertEquals(5L, Helpers.parseLong(5));
        assertEquals(0L, Helpers.parseLong("x"));
        assertEquals(2.5, Helpers.parseDouble("2.5"), 0);
        // getBoolean accepts "1" and "True". "no" is false even when the default is true. Null
        // returns the default.
        assertTrue(Helpers.getBoolean("1"));
        assertTrue(Helpers.getBoolean("True"));
        assertFalse(Helpers.getBoolean("no", true));
        assertTrue(Helpers.getBoolean(null, true));
        assertEquals("5", Helpers.getString(5));
        assertEquals("d", Helpers.getString(null, "d"));
        // The literal text "null" becomes an empty string.
        assertEquals("", Helpers.sanitizeNotNull("null"));

        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The universal format reads a trailing Z as UTC and drops the fraction. "16:30:00.123Z"
        // equals 16:30:00 UTC exactly, because Date equality compares milliseconds.
        assertEquals(utc.parse("2024-05-01 16:30:00"),
                Helpers.convertStringToDate("2024-05-01T16:30:00.123Z", Helpers.DateFormatType.DATE_TIME_UNIVERSAL));
        java.text.SimpleDateFormat local = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        // The site format carries no zone, so it is read in the JVM's default zone, the same zone
        // the local parser uses.
        assertEquals(local.parse("2024-05-01 18:30:00"),
                Helpers.convertStringToDate("2024-05-01T18:30:00", Helpers.DateFormatType.DATE_TIME_SITEWRENCH));
        // Text that matches neither format, and the literal "null", both give null instead of
        // throwing.
        assertNull(Helpers.convertStringToDate("May 1", Helpers.DateFormatType.DATE_TIME_SITEWRENCH));
        assertNull(Helpers.convertStringToDate("null", Helpers.DateFormatType.DATE_TIME_UNIVERSAL));

        Bundle saved = new Bundle();
        Bundle arguments = new Bundle();
        // Saved state is preferred, and the fragment arguments are used only when there is no
        // saved state.
        assertSame(saved, Helpers.getExtrasBundle(saved, arguments));
        assertSame(arguments, Helpers.getExtrasBundle(null, arguments));

        // The embed iframe becomes a watch link: the video ID keeps its underscore, the rel=0
        // query is dropped, and the link text is the second argument.
        String html = "<p>Watch</p><iframe width=\"560\" src=\"https://www.youtube.com/embed/abc_12?rel=0\" frameborder=\"0\"></iframe>";
        assertEquals("<p>Watch</p><a href=\"https://www.youtube.com/watch?v=abc_12\">Open</a>",
                StringUtil.replaceYouTubeEmbeds(html, "Open"));
    }

    @Test
    public void aScreenTakesItsConfigFromTheIntentElseFromTheCurrentModule() {
        Application app = RuntimeEnvironment.getApplication();
        GuidesConfig config = new GuidesConfig(module("GUIDES", 40, "Walking Tour"));
        GeographicMapLocation place = new GeographicMapLocation();
        place.setName("Chapel");
        // A place with no position gives no intent.
        assertNull(Helpers.mapStartingIntentWithConfig(config, place, app));

        place.setPosition(new Position(51.5, -0.12));
        Intent intent = Helpers.mapStartingIntentWithConfig(config, place, app);
        assertNotNull(intent);
        GuideMapViewActivity screen = Robolectric.buildActivity(GuideMapViewActivity.class, intent).setup().get();
        // The title comes from the config carried in the intent.
        assertEquals("Walking Tour", screen.getTitle().toString());

        TapWrenchApplication.getInstance().setCurrentModule(new GuidesConfig(module("GUIDES", 41, "Current Tour")));
        // With the extra removed, the screen falls back to the application's current module.
        intent.removeExtra(Helpers.ARG_CONFIG);
        screen = Robolectric.buildActivity(GuideMapViewActivity.class, intent).setup().get();
        assertEquals("Current Tour", screen.getTitle().toString());
    }
}
