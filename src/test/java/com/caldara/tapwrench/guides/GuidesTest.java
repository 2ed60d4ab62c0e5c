/*
 * Robolectric tests drive the guides module from its list screen through the guide screen to the
 * cards and map screens, against the CMS started in setUp. openGuide taps a list row and rebuilds
 * the guide screen from the intent the tap recorded, because shadowed activities record starts
 * instead of launching them. startedTour reads the tour the guide screen passed to the cards
 * screen, and returnFromCards hands the guide screen a result so it redraws its buttons. Visit
 * marks outlive a guide screen, so a later openGuide in the same test sees the marks earlier steps
 * made, and the order of steps matters.
 */
package com.caldara.tapwrench.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.guides.models.GuideLocation;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;
import com.example.jean.jcplayer.view.JcPlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {
    /**
     * The first guides module from the CMS, whose list holds two guides: row 0 with four locations
     * toured in order, and row 1 with three.
     */
    private GuidesConfig config;

    @Before
    public void setUp() {
        AppTest.startCms();
        // get(0) throws if the CMS supplies no guides module, so startCms must run first.
        config = (GuidesConfig) AppConfig.getAllModuleConfigFor(GuidesConfig.GUIDES).get(0);
    }

    /** Opens the module's list, taps the guide at that row and opens it with its locations fetched. */
    private GuideItemActivity openGuide(GuidesConfig guidesConfig, int row) {
        Intent intent = Helpers.startingIntentWithConfig(guidesConfig, guidesConfig.getActivity(), RuntimeEnvironment.getApplication());
        GuidesActivity guides = Robolectric.buildActivity(GuidesActivity.class, intent).setup().get();
        RecyclerView list = guides.findViewById(R.id.recyclerView);
        // Polls until both guides are listed and the wanted row has a laid-out view holder;
        // clicking any earlier would dereference null.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(guides).getNextStartedActivity();
        GuideItemActivity guide = Robolectric.buildActivity(GuideItemActivity.class, started).setup().get();
        RecyclerView locations = guide.findViewById(R.id.recyclerView);
        // The list holds one row more than there are locations (five rows for four in the first
        // test), so a count above one means locations have arrived.
        AppTest.waitUntil(() -> locations.getAdapter().getItemCount() > 1);
        return guide;
    }

    private String text(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private ArrayList<GuideLocation> startedTour(GuideItemActivity guide) {
        // Each call takes the next recorded start for a result, so two calls without a tap in
        // between read two different tours or fail on null.
        Intent cards = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(GuideCardsActivity.class.getName(), cards.getComponent().getClassName());
        return cards.getParcelableArrayListExtra("TourLocations");
    }

    private List<String> names(List<GuideLocation> locations) {
        List<String> names = new ArrayList<>();
        for (GuideLocation location : locations) names.add(location.getName());
        return names;
    }

    private void returnFromCards(GuideItemActivity guide) {
        // A cancelled result with no data is enough to make the guide screen refresh its labels,
        // as every caller then asserts.
        shadowOf(guide).receiveResult(new Intent(guide, GuideCardsActivity.class), Activity.RESULT_CANCELED, null);
    }

    @Test
    public void sequentialGuideToursInOrderAndKeepsItsMarks() {
        GuideItemActivity guide = openGuide(config, 0);
        assertEquals("Heritage Walk", guide.getTitle().toString());
        assertEquals(5, ((RecyclerView) guide.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Start tour", text(guide, R.id.startTourButton));
        assertEquals(View.GONE, visibility(guide, R.id.resumeButtonWrapper));
        // The toolbar weight sum follows the shown button wrappers: 2 here with Resume gone, and 1
        // in the last test once the map wrapper is gone.
        assertEquals(2f, ((LinearLayout) guide.findViewById(R.id.guideItemToolbar)).getWeightSum(), 0f);
        // Before any visit only the first location is highlighted, and the next one is locked
        // until the one before it is visited.
        assertTrue(guide.shouldHighlightItemAtPosition(0));
        assertFalse(guide.isAvailableItemAtPosition(1));

        guide.findViewById(R.id.startTourButton).performClick();
        // Start passes every location in list order.
        assertEquals(List.of("Old Chapel", "Founders' Hall", "Memorial Garden", "Bell Tower"), names(startedTour(guide)));
        returnFromCards(guide);
        // Starting marks the tour's first location visited, so a cancelled return already reads 1
        // of 4 and unlocks row 1 but not row 2.
        assertEquals("Resume: visited 1 of 4", text(guide, R.id.resumeTourButton));
        assertEquals("Restart tour", text(guide, R.id.startTourButton));
        assertTrue(guide.shouldHighlightItemAtPosition(1));
        assertTrue(guide.isAvailableItemAtPosition(1));
        assertFalse(guide.isAvailableItemAtPosition(2));

        // ticking the highlighted row moves the highlight on; unticking it does not move it back
        guide.onCheckedItemChanged(1);
        assertTrue(guide.shouldHighlightItemAtPosition(2));
        assertEquals("Resume: visited 2 of 4", text(guide, R.id.resumeTourButton));
        guide.findViewById(R.id.resumeTourButton).performClick();
        // Resume passes only the unvisited locations, in list order.
        assertEquals(List.of("Memorial Garden", "Bell Tower"), names(startedTour(guide)));

        // a tapped row comes first, then the unvisited rest of the tour after it
        guide.onSelectItemPressed(0);
        // Old Chapel leads although it is visited; Memorial Garden is missing because the Resume
        // tour above began with it and so marked it, which makes the three marks counted below.
        assertEquals(List.of("Old Chapel", "Bell Tower"), names(startedTour(guide)));

        // the marks stay for a new screen, and Start clears them
        GuideItemActivity again = openGuide(config, 0);
        assertEquals("Resume: visited 3 of 4", text(again, R.id.resumeTourButton));
        again.findViewById(R.id.startTourButton).performClick();
        startedTour(again);
        returnFromCards(again);
        // Start clears the marks and then marks its first location again, so the count falls to 1
        // rather than 0.
        assertEquals("Resume: visited 1 of 4", text(again, R.id.resumeTourButton));
    }

    @Test
    public void freeGuideWithVisitsOffersOnlyResume() {
        GuideItemActivity guide = openGuide(config, 1);
        // Row 1's guide highlights nothing and leaves later locations open out of order.
        assertFalse(guide.shouldHighlightItemAtPosition(0));
        assertTrue(guide.isAvailableItemAtPosition(2));
        guide.onCheckedItemChanged(2);
        // Once any location is visited this guide hides Start, leaving Resume and the map button.
        assertEquals(View.GONE, visibility(guide, R.id.startButtonWrapper));
        assertEquals("Resume: visited 1 of 3", text(guide, R.id.resumeTourButton));
        assertEquals(2f, ((LinearLayout) guide.findViewById(R.id.guideItemToolbar)).getWeightSum(), 0f);

        // with every location visited, Resume opens the whole tour again
        guide.onCheckedItemChanged(0);
        guide.onCheckedItemChanged(1);
        guide.findViewById(R.id.resumeTourButton).performClick();
        // With all three visited there is nothing unvisited to resume, so the whole tour of three
        // is passed.
        assertEquals(3, startedTour(guide).size());
    }

    @Test
    public void cardsMarkVisitsPlayAudioAndOpenTheMap() {
        GuideItemActivity guide = openGuide(config, 0);
        guide.findViewById(R.id.startTourButton).performClick();
        // The intent is read directly rather than through startedTour so the cards screen can be
        // built from it.
        Intent cardsIntent = shadowOf(guide).getNextStartedActivityForResult().intent;
        GuideCardsActivity cards = Robolectric.buildActivity(GuideCardsActivity.class, cardsIntent).setup().get();
        ViewPager pager = cards.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // swiping marks the card's location; Memorial Garden has no audio, so Play plays nothing
        JcPlayerView player = cards.findViewById(R.id.audio_player);
        pager.setCurrentItem(2);
        // Paging to a card marks its location visited at once.
        assertTrue(cards.mTourLocations.get(2).isVisited(cards));
        cards.findViewById(R.id.btnPlay).performClick();
        assertEquals(null, player.getCurrentAudio());
        pager.setCurrentItem(3);
        String audioUrl = AppConfig.getAssetsBaseURL() + "/bell-tower.mp3";
        // The shadow player can only prepare a source registered beforehand; here a 60000 ms clip
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
        cards.findViewById(R.id.btnPlay).performClick();
        AppTest.waitUntil(player::isPlaying);
        assertEquals("Bell Tower", player.getCurrentAudio().getTitle());

        View mapButton = new View(cards);
        mapButton.setTag(3);
        // onMapButtonTapped reads the card index from the view's tag, so any view tagged 3 opens
        // the map for Bell Tower.
        cards.onMapButtonTapped(mapButton);
        Intent map = shadowOf(cards).getNextStartedActivity();
        // The geo URI carries six-decimal coordinates, then the address with the location name in
        // parentheses.
        assertEquals("geo:39.800100,-89.642700?q=30 Chapel Lane, Springfield, IL 62701(Bell Tower)", map.getData().toString());

        cards.onCloseButtonTapped();
        assertTrue(cards.isFinishing());
        returnFromCards(guide);
        // Three marks: Old Chapel from Start, Memorial Garden and Bell Tower from paging to their
        // cards.
        assertEquals("Resume: visited 3 of 4", text(guide, R.id.resumeTourButton));
    }

    @Test
    public void guideKeepsItsGuideWhenTurnedAndCardsTheirCardPastTheMapsApp() {
        Intent guideIntent = openGuide(config, 0).getIntent();
        // recreate() destroys and rebuilds the screen as a rotation does, so the guide must come
        // back from its intent and saved state with all five rows.
        GuideItemActivity guide = Robolectric.buildActivity(GuideItemActivity.class, guideIntent).setup().recreate().get();
        RecyclerView locations = guide.findViewById(R.id.recyclerView);
        AppTest.waitUntil(() -> locations.getAdapter().getItemCount() == 5);

        guide.findViewById(R.id.startTourButton).performClick();
        ActivityController<GuideCardsActivity> cards = Robolectric.buildActivity(GuideCardsActivity.class, shadowOf(guide).getNextStartedActivityForResult().intent).setup();
        ((ViewPager) cards.get().findViewById(R.id.pager)).setCurrentItem(2);
        // the maps app comes over the cards, and the user comes back
        cards.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        // The activity is only stopped and restarted, not rebuilt, so the pager must still be on
        // card 2.
        assertEquals(2, ((ViewPager) cards.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void mapListsThePlacesUnlessTheConfigHidesIt() {
        GuideItemActivity guide = openGuide(config, 1);
        guide.findViewById(R.id.viewOnMapButton).performClick();
        Intent mapIntent = shadowOf(guide).getNextStartedActivity();
        GuideMapViewActivity map = Robolectric.buildActivity(GuideMapViewActivity.class, mapIntent).setup().get();
        // The map screen's content is a bare ListView with one row per place, three for this
        // guide.
        ListView places = (ListView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, places.getCount());
        // Clicking position 1 opens the geo URI of the second place.
        places.performItemClick(null, 1, 1);
        assertEquals("geo:39.798200,-89.645500?q=7 Garden Row, Springfield, IL 62701(Prayer Labyrinth)",
                shadowOf(map).getNextStartedActivity().getData().toString());

        // A copy of the config map, so setting HideMapView leaves the shared config unchanged for
        // other steps.
        HashMap<String, Object> hidden = new HashMap<>(config.config);
        hidden.put("HideMapView", true);
        GuideItemActivity noMap = openGuide(new GuidesConfig(hidden), 1);
        assertEquals(View.GONE, visibility(noMap, R.id.mapButtonWrapper));
        assertEquals(1f, ((LinearLayout) noMap.findViewById(R.id.guideItemToolbar)).getWeightSum(), 0f);
    }
}
