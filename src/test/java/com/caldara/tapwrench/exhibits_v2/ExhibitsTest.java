/*
 * Robolectric tests of the exhibits screens: the collections grid, the items grid, the sliding
 * cards, exhibit code entry, the item screen and two parsing helpers. setUp starts the CMS, loads
 * module config 216150 and registers media info for two audio asset URLs so ShadowMediaPlayer can
 * prepare them. Robolectric does not start the activities a screen asks for. So the tests take
 * each started intent with nextStarted and launch the next screen from it themselves. Loads from
 * the CMS happen after setup returns, so most checks poll with AppTest.waitUntil before asserting.
 */
package com.caldara.tapwrench.exhibits_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.activities.EventDetailsActivity;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.exhibits_v1.ExhibitItemActivity;
import com.caldara.tapwrench.exhibits_v1.ExhibitsQuickAccessActivity;
import com.caldara.tapwrench.exhibits_v1.ExhibitsSlidingMediaItemsActivity;
import com.caldara.tapwrench.guides.GuideMapViewActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CollectionRecyclerViewHolder;
import com.example.jean.jcplayer.view.JcPlayerView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExhibitsTest {
	/**
	 * Module config loaded fresh in setUp; most tests navigate from it.
	 */
	private ModuleConfig exhibits;

	@Before
	public void setUp() {
		AppTest.startCms();
		exhibits = AppConfig.getModuleConfigForID(216150);
		for (String key : new String[] {"nativity.mp3", "rose-window.mp3"}) {
			// ShadowMediaPlayer refuses a data source that has no registered media info, so each
			// audio URL gets a 1000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.getAssetsBaseURL() + "/" + key), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are ready when
		// it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent nextStarted(Activity activity, Class<?> type) {
		// The next screen may be started only after an asynchronous load, so this polls with peek,
		// which leaves the intent queued, then takes it with getNextStartedActivity. Each intent
		// is therefore consumed once.
		AppTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ExhibitsCollectionsActivity grid(ModuleConfig module) {
		// startingIntentWithConfig builds the intent that carries the module config into the grid
		// screen.
		return start(ExhibitsCollectionsActivity.class,
				com.caldara.tapwrench.shared.Helpers.startingIntentWithConfig(module, ExhibitsCollectionsActivity.class, RuntimeEnvironment.getApplication()));
	}

	/** The laid out grid cell at that position, once the grid has its adapter. */
	private static CollectionRecyclerViewHolder cell(Activity activity, int position) {
		RecyclerView recycler = activity.findViewById(R.id.recyclerView);
		AppTest.waitUntil(() -> recycler.getAdapter() != null);
		// Without a measure and layout pass the RecyclerView creates no holders and
		// findViewHolderForAdapterPosition gives null. A fixed 1080 by 4000 area is tall enough
		// for the cells these tests read.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 1080, 4000);
		return (CollectionRecyclerViewHolder) recycler.findViewHolderForAdapterPosition(position);
	}

	/** The collections grid of the module, sorted by name, and the items screen of the tapped one. */
	private ExhibitsCollectionItemsActivity openCollection(ModuleConfig module, int position) {
		ExhibitsCollectionsActivity grid = grid(module);
		cell(grid, position).itemView.performClick();
		// The clicked cell only queues an intent, so the items screen is built from it here.
		return start(ExhibitsCollectionItemsActivity.class, nextStarted(grid, ExhibitsCollectionItemsActivity.class));
	}

	@Test
	public void collectionsGridListsActiveCollectionsByName() {
		ExhibitsCollectionsActivity grid = grid(exhibits);
		String[] names = {"Bells and Organ", "Church History", "Stained Glass"};
		for (int i = 0; i < names.length; i++) {
			// The expected names are in alphabetical order, matching the grid's sort by name.
			assertEquals(names[i], cell(grid, i).collectionTitleTextView.getText().toString());
		}
		assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertTrue(grid.imageForItemAtPosition(0).endsWith("/assets/bells-organ.jpg"));

		// a cell that showed a picture and is bound again to a collection without one shows none
		CollectionRecyclerViewHolder first = cell(grid, 0);
		AppTest.waitUntil(() -> {
			// Advancing the main looper lets Picasso's delayed batch deliver the image; the loop
			// stops once the first cell has a drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso's batch delay
			return first.collectionSquareImageView.getDrawable() != null;
		});
		// The collection at index 1 loses its image key, then the cell that showed collection 0's
		// picture is rebound to position 1. A null drawable shows the old picture is cleared, not
		// left behind.
		grid.mCollectionsList.get(1).setImageFileKey(null);
		((RecyclerView) grid.findViewById(R.id.recyclerView)).getAdapter().onBindViewHolder(first, 1);
		assertNull(first.collectionSquareImageView.getDrawable());
	}

	@Test
	public void singleCollectionOpensItsItemsAndNoneShowsToast() {
		// Module 216151 has one collection, so the grid starts that collection's items screen by
		// itself and finishes.
		ExhibitsCollectionsActivity single = grid(AppConfig.getModuleConfigForID(216151));
		Intent items = nextStarted(single, ExhibitsCollectionItemsActivity.class);
		assertEquals("Garden Walk", ((ExhibitItemCollection) items.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString())).getName());
		assertTrue(single.isFinishing());

		// A copy of the module config with PagePartID 9999, for which the grid is expected to show
		// the no-collections toast.
		Map<String, Object> map = new HashMap<>(exhibits.config);
		map.put("PagePartID", 9999);
		grid(new ExhibitsModuleConfig(map));
		AppTest.waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.error_no_exhibits_collections).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectionModuleOpensItsOwnCollection() {
		ModuleConfig module = AppConfig.getModuleConfigForID(216153);
		// module.getActivity() gives the screen this module opens, here the items screen, which
		// loads the module's own collection.
		ExhibitsCollectionItemsActivity items = start(ExhibitsCollectionItemsActivity.class,
				com.caldara.tapwrench.shared.Helpers.startingIntentWithConfig(module, module.getActivity(), RuntimeEnvironment.getApplication()));
		AppTest.waitUntil(() -> ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter() != null);
		// Stained Glass, in the CMS's display order
		assertEquals("Rose Window", items.nameForItemAtPosition(0));
	}

	@Test
	public void itemsGridShowsItemsAndCollectionDetails() {
		// Position 2 of the name-sorted grid is Stained Glass.
		ExhibitsCollectionItemsActivity items = openCollection(exhibits, 2);
		AppTest.waitUntil(() -> ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter() != null);
		// the module sorts by name; the CMS order is by display order
		assertEquals("Lamb Window", items.nameForItemAtPosition(0));
		assertEquals("Rose Window", items.nameForItemAtPosition(2));
		assertTrue(items.imageForItemAtPosition(0).endsWith("/lamb-window.jpg"));
		// the collection has an upcoming event, shown on the info button
		AppTest.waitUntil(() -> {
			// The menu is rebuilt on every poll because its info icon only changes once the
			// collection's events have loaded; item ID 1 is that info button.
			RoboMenu menu = new RoboMenu(items);
			items.onCreateOptionsMenu(menu);
			MenuItem info = menu.findItem(1);
			return info != null && shadowOf(info.getIcon()).getCreatedFromResId() == R.drawable.ic_info_with_upcoming_events;
		});
		shadowOf(items).clickMenuItem(1);
		Intent details = nextStarted(items, ExhibitCardsActivity.class);
		// The info button opens the cards screen with a single card that stands for the collection
		// itself.
		ExhibitItem card = ((ExhibitItemCollection) details.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString())).getItems().get(0);
		assertEquals("Stained Glass", card.getName());
		assertEquals(2, card.getLocationItemType());

		// a collection without items but with a description opens its details by itself
		ExhibitsCollectionItemsActivity history = openCollection(exhibits, 1);
		Intent historyCard = nextStarted(history, ExhibitCardsActivity.class);
		assertEquals("Church History", ((ExhibitItemCollection) historyCard.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString())).getItems().get(0).getName());
	}

	/**
	 * Only fragments whose views exist are searched, and the title view of each picks the card. A
	 * name not shown fails the test with an AssertionError.
	 */
	private ExhibitsSlidingCardFragment visibleCard(ExhibitCardsActivity cards, String name) {
		for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
			View view = f.getView();
			if (view != null && name.equals(((TextView) view.findViewById(R.id.exhibitItemTitleTextView)).getText().toString())) return (ExhibitsSlidingCardFragment) f;
		}
		throw new AssertionError("no card " + name);
	}

	@Test
	public void cardsShowItemWithShareAudioAndUpcomingEvents() {
		ExhibitsCollectionItemsActivity items = openCollection(exhibits, 2);
		AppTest.waitUntil(() -> ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter() != null);
		// Index 2 of the name-sorted items is Rose Window.
		items.onSelectItemPressed(2);
		ExhibitCardsActivity cards = start(ExhibitCardsActivity.class, nextStarted(items, ExhibitCardsActivity.class));
		View card = visibleCard(cards, "Rose Window").getView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.mapButton).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.videoButton).getVisibility());

		card.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser, whose EXTRA_INTENT holds the send intent with the
		// text.
		Intent share = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I'm checking out the Rose Window at Hope Church", share.getStringExtra(Intent.EXTRA_TEXT));
		card.findViewById(R.id.mapButton).performClick();
		assertEquals(GuideMapViewActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
		card.findViewById(R.id.videoButton).performClick();
		assertEquals(AppConfig.getAssetsBaseURL() + "/rose-window.mp4", shadowOf(cards).getNextStartedActivity().getData().toString());
		((ViewPager) card.findViewById(R.id.media_pager)).getChildAt(0).performClick();
		assertEquals(ExhibitsSlidingMediaItemsActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

		// audio: one slot per card, Lamb Window has none, so previous from Nativity Panel replays it
		card.findViewById(R.id.audioButton).performClick();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.audioControlsWrapper).getVisibility());
		JcPlayerView player = cards.findViewById(R.id.audio_player);
		player.findViewById(R.id.btnPlay).performClick();
		AppTest.waitUntil(player::isPlaying);
		assertEquals("Rose Window", player.getCurrentAudio().getTitle());
		player.findViewById(R.id.btnPrev).performClick();
		AppTest.waitUntil(() -> "Nativity Panel".equals(player.getCurrentAudio().getTitle()) && player.isPlaying());
		player.findViewById(R.id.btnPrev).performClick();
		AppTest.waitUntil(player::isPlaying);
		// After the second previous the player stays on Nativity Panel, whose playlist position is
		// 1.
		assertEquals(1, player.getCurrentAudio().getPosition());

		// the talk is within the module's 14 days, the potluck is past
		Button upcoming = card.findViewById(R.id.upcomingEventsButton);
		// The upcoming events section appears only after the events load, so the button text is
		// read after this wait.
		AppTest.waitUntil(() -> card.findViewById(R.id.upcomingEventsWrapper).getVisibility() == View.VISIBLE);
		assertEquals("1 upcoming event", upcoming.getText().toString());
		upcoming.performClick();
		UpcomingEventsActivity events = start(UpcomingEventsActivity.class, nextStarted(cards, UpcomingEventsActivity.class));
		ListView list = events.findViewById(R.id.upcomingEventsListView);
		AppTest.waitUntil(() -> list.getAdapter().getCount() == 1);
		// A null view and ID 0 are enough to fire the list's item click listener for row 0.
		list.performItemClick(null, 0, 0);
		Intent details = nextStarted(events, EventDetailsActivity.class);
		assertEquals("cal-window-talk", details.getStringExtra("arg.SelectedEventId.EventDetails"));
	}

	@Test
	public void cardsKeepTheShownCardWhenTurned() {
		ExhibitsCollectionItemsActivity items = openCollection(exhibits, 2);
		AppTest.waitUntil(() -> ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter() != null);
		items.onSelectItemPressed(2);
		// The controller is kept so the activity can be recreated with its saved state.
		ActivityController<ExhibitCardsActivity> cards = Robolectric.buildActivity(ExhibitCardsActivity.class, nextStarted(items, ExhibitCardsActivity.class)).setup();
		((ViewPager) cards.get().findViewById(R.id.pager)).setCurrentItem(1);
		// recreate destroys the activity and builds a new one from the saved state, which must
		// restore the pager to page 1.
		cards.recreate();
		assertEquals(1, ((ViewPager) cards.get().findViewById(R.id.pager)).getCurrentItem());

		// a card with neither arguments nor saved state closes the screen
		cards.get().getSupportFragmentManager().beginTransaction().add(new ExhibitsSlidingCardFragment(), null).commitNow();
		assertTrue(cards.get().isFinishing());
	}

	@Test
	public void exhibitCodeOpensItemByIdOrCodeAndRejectsUnknown() {
		ExhibitsCollectionItemsActivity items = openCollection(exhibits, 2);
		AppTest.waitUntil(() -> ((RecyclerView) items.findViewById(R.id.recyclerView)).getAdapter() != null);
		// Each pair is a typed code and the item name it must open.
		String[][] cases = {{"101", "Rose Window"}, {"3013", "Lamb Window"}};
		for (String[] c : cases) {
			// Menu item 11 opens the exhibit code entry screen.
			shadowOf(items).clickMenuItem(11);
			Intent request = nextStarted(items, ExhibitsQuickAccessActivity.class);
			ExhibitsQuickAccessActivity entry = start(ExhibitsQuickAccessActivity.class, request);
			assertEquals("Enter the exhibit code", ((TextView) entry.findViewById(R.id.quickAccessMessageTextView)).getText().toString());
			((EditText) entry.findViewById(R.id.quickAccessCodeEditText)).setText(c[0]);
			entry.findViewById(R.id.quickAccessGoButton).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
			// The entry screen's result is handed back to the items screen by hand, as the system
			// would on return.
			shadowOf(items).receiveResult(request, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
			Intent card = nextStarted(items, ExhibitCardsActivity.class);
			assertEquals(c[1], ((ExhibitItemCollection) card.getParcelableExtra(Parcels.EXHIBIT_ITEM_COLLECTION.toString())).getItems().get(0).getName());
			// Reports the card screen closed without a result before the next code is tried.
			shadowOf(items).receiveResult(card, Activity.RESULT_CANCELED, null);
		}
		shadowOf(items).clickMenuItem(11);
		// Skips the entry screen and returns an unknown code straight under its extra key, which
		// must end in a toast.
		shadowOf(items).receiveResult(nextStarted(items, ExhibitsQuickAccessActivity.class), Activity.RESULT_OK, new Intent().putExtra("arg.Exhibits.QuickAccessCode", "999"));
		assertEquals("No exhibit was found for the code 999.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemActivityShowsItemOpensItsVideoAndMapAndPlaysAndStopsItsAudio() {
		AtomicReference<BooleanMessageResponseObject> response = new AtomicReference<>();
		// Fetches one item's details from the service directly, with the callback storing the
		// response for the poll below.
		ExhibitsCollectionsServices.getItemDetails(3011, 5101, response::set, TapWrenchApplication.getInstance().getRequestQueue());
		AppTest.waitUntil(() -> response.get() != null);
		// The item under test is the first item of the first collection in the response.
		ExhibitItem item = ((CollectionsResponseObject) response.get()).getCollections().get(0).getItems().get(0);

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on is recorded, so players.get(n) is the n-th player
		// the screen created.
		ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer shadow) -> players.add(shadow));
		// The item screen is started without going through the module, so the current module is
		// set first.
		TapWrenchApplication.getInstance().setCurrentModule(exhibits);
		ActivityController<ExhibitItemActivity> controller = Robolectric.buildActivity(ExhibitItemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExhibitItemActivity.class).putExtra(Parcels.EXHIBIT_ITEM.toString(), item)).setup();
		ExhibitItemActivity activity = controller.get();
		assertEquals("Rose Window", ((TextView) activity.findViewById(R.id.exhibit_item_title)).getText().toString());
		activity.findViewById(R.id.video_button).performClick();
		assertEquals(AppConfig.getAssetsBaseURL() + "/rose-window.mp4", shadowOf(activity).getNextStartedActivity().getData().toString());
		activity.findViewById(R.id.exhibit_item_toolbar_button_map).performClick();
		assertEquals(GuideMapViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.audio_button).performClick();
		AppTest.waitUntil(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		DataSource audio = DataSource.toDataSource(AppConfig.getAssetsBaseURL() + "/rose-window.mp3");
		assertEquals(audio, players.get(0).getDataSource());

		// a tap while the stream prepares stops it, and so does leaving the page; back on it, a tap plays
		View button = activity.findViewById(R.id.audio_button);
		button.performClick();
		button.performClick();
		button.performClick();
		// After these three taps the second player created has reached END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		button.performClick();
		// The fourth tap creates player 2; pausing the screen must end it and leave the loading
		// dialog closed.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.resume();
		button.performClick();
		// After resume a tap creates player 3, which must reach STARTED.
		AppTest.waitUntil(() -> players.get(3).getState() == ShadowMediaPlayer.State.STARTED);

		// a source that cannot be set is not prepared and leaves no loading dialog
		button.performClick();
		// The next setDataSource on this URL throws, so player 4 never gets a source to prepare.
		ShadowMediaPlayer.addException(audio, new IOException("unreachable"));
		button.performClick();
		assertEquals(ShadowMediaPlayer.State.IDLE, players.get(4).getState());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void itemMediaWithoutDatesKeepsItsFileAndParcels() throws Exception {
		// Lenient JSON with unquoted keys, media type 2, an empty remote URL and no date fields.
		ExhibitItem item = new ExhibitItem(new JSONObject("{ID: 1, Name: Bell, Media: [{ExhibitItemMediaId: 2, IsActive: true, MediaType: 2, Name: Peal, FileKey: 'peal.mp3', FileRemoteURL: ''}]}"));
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Reading must start from the beginning of the parcel, or CREATOR would read past the
		// written data.
		parcel.setDataPosition(0);
		ExhibitMedia media = ExhibitItem.CREATOR.createFromParcel(parcel).getMedia().get(0);
		assertEquals(ExhibitMedia.MediaType.AUDIO, media.getMediaType());
		assertEquals("peal.mp3", media.getFileKey());
		// A missing date stays null through the parcel round trip.
		assertNull(media.getDateCreated());
	}

	@Test
	public void addressJoinsItsPartsUnlessFullAddressIsGiven() throws Exception {
		// The street, city, state and postal code are joined as "street, city, state postal".
		assertEquals("12 Chapel Lane, Springfield, IL 62701", Helpers.getAddressFromData(
				new JSONObject("{\"Address\":\"12 Chapel Lane\",\"City\":\"Springfield\",\"State\":\"IL\",\"PostalCode\":\"62701\"}")));
		// Missing parts are left out together with their separators.
		assertEquals("Springfield, IL", Helpers.getAddressFromData(new JSONObject("{\"City\":\"Springfield\",\"State\":\"IL\"}")));
		// FullAddress, when given, is used as it stands and the other parts are ignored.
		assertEquals("One Place", Helpers.getAddressFromData(new JSONObject("{\"City\":\"X\",\"FullAddress\":\"One Place\"}")));
	}
}
