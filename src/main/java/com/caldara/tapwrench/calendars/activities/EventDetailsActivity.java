/*
 * Shows one calendar event, looked up by its id, and lets the user save it, add it to the device
 * calendar, get directions, open linked exhibit details and share it. The launcher packs the event
 * id, the list row position and a hide-location-buttons flag into the intent; onCreate reads them
 * back, onStart starts an asynchronous Realm query, and its change listener fills the views
 * through loadEventDetails when the data arrives or changes. onStop drops the listener, pending
 * location requests and the loaded event, so the next onStart reloads everything. Each close path
 * in this class returns the row position as result data.
 */
package com.caldara.tapwrench.calendars.activities;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.material.appbar.AppBarLayout;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.AlarmReceiver;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.calendars.NotificationScheduler;
import com.caldara.tapwrench.calendars.models.Event;
import com.caldara.tapwrench.calendars.models.LocationItem;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.exhibits_v2.CollectionsResponseObject;
import com.caldara.tapwrench.exhibits_v2.ExhibitCardsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionsServices;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.shared.BaseActivityWithDotsMenu;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.shared.Constants;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import io.realm.RealmChangeListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Event detail screen whose views are filled only after the asynchronous Realm query completes, so
 * setup in onCreate covers just layout, toolbar and WebView settings.
 */
public class EventDetailsActivity extends BaseActivityWithDotsMenu {
    protected RequestQueue mRequestQueue;
    protected Toolbar mToolbar;
    protected CollapsingToolbarLayout mCollapsingToolbar;
    protected ImageView mHeaderImageView;
    protected WebView mWebView;
    protected Button mOpenLocationDetailsButton;

    /**
     * Live Realm object for the shown event; null before onStart loads it and again after onStop,
     * which is how onStart knows to query again.
     */
    private Event mCurrentEvent;
    private String mEventGuid;
    private String mShareMessage;
    /**
     * Row of the event in the launching list, -1 when the extra is absent; sent back unchanged in
     * every result intent.
     */
    private int mRowPosition = -1;
    /**
     * True when the config shows only today's events or the app hides dates; only the date label
     * is hidden, the time label still shows.
     */
    private boolean mHideDateDetails;
    /**
     * Chooses between rendering the description in mWebView and as HTML text in a TextView; set
     * once in onCreate from the calendar config.
     */
    private boolean loadContentInWebView;
    private boolean mHideEndTime;
    /**
     * When true, location buttons stay hidden and no exhibit details request is made.
     */
    private boolean mHideLocationButton;
    protected String mTemplate;

    // region Static Startup Methods
    public static Intent startingIntentWithExtras(CalendarConfig config, String eventGuid, String eventTitle, int rowPosition, Context context) {
        // Same as the full overload, with location buttons shown.
        return startingIntentWithExtras(config, eventGuid, eventTitle, rowPosition, false, context);
    }

    public static Intent startingIntentWithExtras(CalendarConfig config, String eventGuid, String eventTitle, int rowPosition, boolean hideLocationButtons, Context context) {
        // Screen name carries the title, e.g. "Jazz Night" gives "Event Details - Jazz Night".
        String screenName = String.format(Locale.US, "Event Details - %s", eventTitle);
        Intent intent = Helpers.startingIntentWithConfig(config, EventDetailsActivity.class, context);
        // These extra keys must match the ones read in onCreate and written in
        // onSaveInstanceState, or the screen loses its event id and closes.
        intent.putExtra("arg.SelectedEventId.EventDetails", eventGuid);
        intent.putExtra("arg.SelectedRowPosition.EventDetails", rowPosition);
        intent.putExtra("arg.HideLocationButtons.EventDetails", hideLocationButtons);
        intent.putExtra("ScreenName", screenName);

        return intent;
    }
    // endregion

    @Override
    protected String getShareMessage() {
        // Null until the event has loaded, since loadEventDetails builds it.
        return mShareMessage;
    }

    // region Activity Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        // With no bundle there is no event to show, so the screen closes at once as cancelled.
        Bundle args = getExtrasBundle(savedInstanceState);
        if (args != null) {
            mEventGuid = args.getString("arg.SelectedEventId.EventDetails");
            mRowPosition = args.getInt("arg.SelectedRowPosition.EventDetails", -1);
            mHideLocationButton = args.getBoolean("arg.HideLocationButtons.EventDetails", false);
        } else {
            closeDetailsActivity(RESULT_CANCELED);
            // Returning here keeps the rest of setup from running on a screen that is already
            // finishing.
            return;
        }

        // Determining if details about date and time should be hidden
        CalendarConfig calendarConfig = (CalendarConfig) mModuleConfig;
        // Either flag is enough to hide the date, so the date label stays hidden if either is
        // true.
        mHideDateDetails = calendarConfig.isShowOnlyEventsForToday() || AppConfig.shouldHideDateDetails();
        loadContentInWebView = calendarConfig.isLoadContentInWebView();
        mHideEndTime = AppConfig.shouldHideEndTime();

        mToolbar = findViewById(R.id.eventToolbar);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)mToolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height so its content sits below the status
        // bar.
        layoutParams.setMargins(0, Helpers.getStatusBarHeight(this),0,0);
        mToolbar.setLayoutParams(layoutParams);
        mToolbar.setNavigationIcon(R.drawable.ic_close_white);

        // The toolbar must be the support action bar before getSupportActionBar can return it and
        // the up arrow can be enabled.
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mCollapsingToolbar = findViewById(R.id.eventCollapsingToolbar);
        mHeaderImageView = findViewById(R.id.bannerImageView);
        // Shared request queue; location detail requests added to it are cancelled in onStop by
        // location id.
        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
        mWebView = findViewById(R.id.eventDescriptionWebView);

        if (loadContentInWebView) {
            // WebView settings are applied only when descriptions will be loaded into it.
            setupWebView();
        }

        setupHiddenPanel();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The event is loaded here rather than in onCreate because onStop clears it; returning to
        // the screen reloads it and re-attaches the listener.
        if (mCurrentEvent == null) {
            if (mEventGuid != null) {
                loadCurrentEvent();
            } else {
                // A screen restored without an event id has nothing to query, so it closes as
                // cancelled.
                closeDetailsActivity(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // isValid guards against touching an object whose Realm row is no longer valid before
        // listeners are removed.
        if (mCurrentEvent != null && mCurrentEvent.isValid()) {
            mCurrentEvent.removeAllChangeListeners();

            if (mCurrentEvent.getLocationItem() != null) {
                // Pending exhibit detail requests are cancelled by location id, so a response
                // cannot arrive for a stopped screen.
                mRequestQueue.cancelAll(mCurrentEvent.getLocationItem().getLocationId());
            }
            // Loaded again, with its listener and location request, when the screen starts again.
            mCurrentEvent = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three values read from the extras, so a recreated activity restores the
        // same event and flags.
        outState.putInt("arg.SelectedRowPosition.EventDetails", mRowPosition);
        outState.putString("arg.SelectedEventId.EventDetails", mEventGuid);
        outState.putBoolean("arg.HideLocationButtons.EventDetails", mHideLocationButton);
        super.onSaveInstanceState(outState);
    }
    // endregion

    // region Navigation Methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up and back both close with RESULT_OK; only missing event ids close with
            // RESULT_CANCELED.
            closeDetailsActivity(RESULT_OK);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeDetailsActivity(RESULT_OK);
    }

    /**
     * Sets the result intent with the row position before finishing, so the caller can match the
     * result to its list row.
     */
    private void closeDetailsActivity(int result) {
        Intent data = new Intent();
        data.putExtra("arg.SelectedRowPosition.EventDetails", mRowPosition);
        setResult(result, data);

        // Finishing after the transition lets a shared-element entry animation run in reverse
        // before the screen goes.
        finishAfterTransition();
    }
    // endregion

    // region Data Loading Methods
    private void loadCurrentEvent() {
        // findFirstAsync returns a placeholder object at once; its fields are filled later, which
        // the change listener below reports.
        mCurrentEvent = getRealmInstance().where(Event.class).equalTo("guid", mEventGuid).findFirstAsync();
        mCurrentEvent.addChangeListener(new RealmChangeListener<Event>() {
            @Override
            public void onChange(@ParametersAreNonnullByDefault Event event) {
                // An async result with no matching row stays invalid, so nothing is drawn for a
                // missing event and the screen stays empty.
                if (event.isValid()) {
                    // The view code runs on the UI thread; the listener may fire again on later
                    // changes, which reruns the full view setup.
                    runOnUiThread(new Runnable(){public void run(){loadEventDetails(event);}});
                }
            }
        });
    }

    private void loadEventDetails(final Event event) {
        // E.g. subject "Jazz Night" at "Main Hall" gives "Check out the Jazz Night event at Main
        // Hall on " plus the start date text; the share button reads this through getShareMessage.
        mShareMessage = "Check out the " + event.getSubject() + " event at " + event.getLocation() + " on " + event.getStartDateForDetails();

        // Loading event image
        if (event.hasImage()) {
            // fit and centerCrop size the image to the header view, cropping the overflow instead
            // of stretching it.
            TapWrenchApplication.getInstance().getPicasso().
                load(event.getImageURL()).
                fit().
                centerCrop().
                into(mHeaderImageView);
        } else {
            // Without an image the banner and its overlay are removed, the toolbar takes the bar
            // color, and the app bar is collapsed so no empty header space shows.
            mHeaderImageView.setVisibility(View.GONE);
            findViewById(R.id.bannerOverlayImageView).setVisibility(View.GONE);
            mCollapsingToolbar.setBackgroundColor(AppConfig.getBarColor());
            ((AppBarLayout)findViewById(R.id.eventAppBarLayout)).setExpanded(false);
        }

        // Set the event title
        mCollapsingToolbar.setTitle(event.getSubject());

        // Setting the save to favorite button
        ToggleButton saveBtn = findViewById(R.id.saveEventToggleButton);
        saveBtn.setEnabled(true);
        // The checked state is set before this run's listener is attached, so on the first load
        // restoring the saved state does not write to Realm.
        saveBtn.setChecked(event.isSavedEvent());
        saveBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                // Realm objects can only be changed inside a write transaction; the change also
                // reaches the Realm change listener registered above.
                getRealmInstance().beginTransaction();
                event.setSavedEvent(on);
                getRealmInstance().commitTransaction();
                // An event that is no longer saved gets no reminder.
                if (!on) NotificationScheduler.cancelReminder(EventDetailsActivity.this, AlarmReceiver.class, event);
            }
        });

        // Setting the Add to calendar button
        Button addToCalendarButton = findViewById(R.id.addToCalendarButton);
        // The click reads dates from the event captured here, so later edits seen by the listener
        // reach it only after loadEventDetails runs again.
        addToCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddToCalButtonTapped(event);
            }
        });

        // Setting the date and time labels
        TextView dateLbl = findViewById(R.id.eventDateTextView);
        if (mHideDateDetails) {
            dateLbl.setVisibility(View.GONE);
        } else {
            dateLbl.setVisibility(View.VISIBLE);
            dateLbl.setText(event.getStartDateForDetails());
        }

        TextView timeLbl = findViewById(R.id.eventTimeTextView);
        // getTime takes the hide-end-time flag, so the label may show only the start time.
        timeLbl.setText(event.getTime(mHideEndTime));

        // Setting the location labels
        RelativeLayout locationContentWrapper = findViewById(R.id.eventLocationWrapper);
        // The location name row depends on the event's own location text, separate from the
        // LocationItem checks below.
        if (event.hasLocation()) {
            locationContentWrapper.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.eventLocationNameTextView)).setText(event.getLocation());
        } else {
            locationContentWrapper.setVisibility(View.GONE);
        }

        LocationItem locationItem = event.getLocationItem();

        LinearLayout addressContentWrapper = locationContentWrapper.findViewById(R.id.addressWrapper);
        LinearLayout locationButtonsWrapper = locationContentWrapper.findViewById(R.id.locationButtonsWrapper);

        // Address and buttons come only from a linked LocationItem; without one, both wrappers are
        // hidden.
        if (locationItem != null) {
            TextView addressOneLbl = findViewById(R.id.eventAddressOneTextView);
            TextView cityStateLbl = findViewById(R.id.eventCityStateTextView);

            if (locationItem.hasAddress()) {
                addressOneLbl.setVisibility(View.VISIBLE);
                addressOneLbl.setText(locationItem.getAddress());
            } else {
                addressOneLbl.setVisibility(View.GONE);
            }

            String cityStateString = locationItem.getCityStateString();
            // City and state text is shown only when non-empty, so a blank line is not left in the
            // address block.
            if (!StringUtil.isNullOrEmpty(cityStateString)) {
                cityStateLbl.setVisibility(View.VISIBLE);
                cityStateLbl.setText(cityStateString);
            } else {
                cityStateLbl.setVisibility(View.GONE);
            }

            final Button getDirectionsBtn = locationButtonsWrapper.findViewById(R.id.getDirectionsButton);
            mOpenLocationDetailsButton = locationButtonsWrapper.findViewById(R.id.openLocationDetailsButton);
            // Kept hidden until a details request succeeds; fetchLocationDetailsForItem makes it
            // visible.
            mOpenLocationDetailsButton.setVisibility(View.GONE);

            // Determines if the location button links to a details page or to the map
            if (locationItem.getLocationType() > Constants.LocationElementType.LocatorMapLocation.getValue()) {
                // Hiding the get directions button, and checking if location details button should be loaded
                getDirectionsBtn.setVisibility(View.GONE);

                // With buttons hidden the request is skipped entirely, saving a network call whose
                // result could not be shown.
                if (!mHideLocationButton) {
                    fetchLocationDetailsForItem(locationItem);
                }
            } else {
                // Showing the get directions button
                getDirectionsBtn.setVisibility(View.VISIBLE);
                getDirectionsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDirectionsButtonTapped(event);
                    }
                });
            }
        } else {
            addressContentWrapper.setVisibility(View.GONE);
            locationButtonsWrapper.setVisibility(View.GONE);
        }

        // Applied after the branches above so the flag hides the buttons even when directions were
        // set up.
        if (mHideLocationButton) {
            locationButtonsWrapper.setVisibility(View.GONE);
        }

        TextView descriptionLbl = findViewById(R.id.eventDescriptionTextView);
        // An empty description hides the text label with INVISIBLE, which keeps its space in the
        // layout.
        if (!StringUtil.isNullOrEmpty(event.getDescription())) {
            if (loadContentInWebView) {
                mWebView.setVisibility(View.VISIBLE);
                descriptionLbl.setVisibility(View.GONE);
                loadEventDescriptionInWebView(event.getDescription());
            } else {
                mWebView.setVisibility(View.GONE);
                descriptionLbl.setVisibility(View.VISIBLE);
                descriptionLbl.setLinkTextColor(ContextCompat.getColor(this, R.color.colorLinkPrimary));
                // The description is parsed as HTML, and LinkMovementMethod makes its links
                // tappable in the TextView.
                descriptionLbl.setText(StringUtil.fromHtml(event.getDescription()));
                descriptionLbl.setClickable(true);
                descriptionLbl.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            descriptionLbl.setVisibility(View.INVISIBLE);
        }
    }

    private void setupWebView() {
        // JavaScript and multiple windows are allowed so scripts in the description can run and
        // open windows; link taps go through CustomWebViewClient.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new EventDetailsActivity.CustomWebViewClient());
    }
    // endregion

    // region Add To Calendar Methods
    private void onAddToCalButtonTapped(final Event event) {
        // An insert intent on the Events URI opens a calendar app's new-event screen pre-filled
        // with the extras below.
        Intent calIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);

        // Get Start
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTime(event.getStartDateTime());

        // Get End
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(event.getEndDateTime());

        // Set Values for intent
        calIntent.putExtra(CalendarContract.Events.TITLE, event.getSubject());
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        // Begin and end times are passed as epoch milliseconds, which the Calendar objects compute
        // from the event's Date values.
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());

        try {
            // A chooser lets the user pick the calendar app; if it cannot be started, the plain
            // intent is tried instead.
            startActivity(Intent.createChooser(calIntent, "Add to your calendar"));
        } catch (ActivityNotFoundException ex) {
            startActivity(calIntent);
        }
    }
    // endregion

    // region Directions Methods
    private void onDirectionsButtonTapped(Event event) {
        String streetAddress = event.getLocation();
        // Without coordinates the geo URI uses 0,0 and relies on the query text alone.
        String directions = "geo:0,0?q=";
        LocationItem locationItem = event.getLocationItem();
        if (locationItem != null && locationItem.hasLocationCoordinates()) {
            // %f writes six decimals, e.g. 40.5 and -73.25 give "geo:40.500000,-73.250000?q=".
            directions = String.format(Locale.US, "geo:%f,%f?q=", locationItem.getLatitude(), locationItem.getLongitude());
        }

        // The query is the location text with the subject in parentheses, e.g. "Main Hall(Jazz
        // Night)", URI-encoded so spaces and parentheses stay in the query.
        String fullDirections = directions + Uri.encode(streetAddress + "(" + event.getSubject() + ")");
        Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullDirections));
        // Setting the package sends the intent only to that maps app rather than offering a
        // chooser.
        directionsIntent.setPackage("com.google.android.apps.maps");

        startActivity(directionsIntent);
    }
    // endregion

    // region Location Details Methods
    private void fetchLocationDetailsForItem(final LocationItem locationItem) {
        // Values are copied into finals so the response and click listeners can use them after
        // this method returns.
        final int locationType = locationItem.getLocationType();
        final int locationId = locationItem.getLocationId();
        final int detailsPageId = locationItem.getPagePartId();

        Response.Listener responseListener = new Response.Listener<BooleanMessageResponseObject>() {
            @Override
            public void onResponse(BooleanMessageResponseObject response) {
                // A failed response goes to handleFailedFetch and the details button stays hidden.
                if (!response.getSuccess()) {
                    handleFailedFetch(response.getMessage());
                    return;
                }

                // Successful responses are treated as collection responses; the first collection
                // supplies the data opened on click.
                CollectionsResponseObject collectionsResponse = (CollectionsResponseObject)response;
                final ExhibitItemCollection detailsItemCollection = collectionsResponse.getCollections().get(0);

                mOpenLocationDetailsButton.setVisibility(View.VISIBLE);
                mOpenLocationDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only collection and item types open a screen; any other type leaves the
                        // click doing nothing.
                        if (locationType == Constants.LocationElementType.ExhibitCollection.getValue()) {
                            openCollectionDetails(detailsPageId, detailsItemCollection);
                        } else if (locationType == Constants.LocationElementType.ExhibitItem.getValue()) {
                            openItemDetails(detailsPageId, detailsItemCollection);
                        }
                    }
                });
            }
        };

        // Collection locations fetch the collection; every other type reaching here is fetched as
        // item details.
        if (locationType == Constants.LocationElementType.ExhibitCollection.getValue()) {
            ExhibitsCollectionsServices.getCollection(locationId, detailsPageId, responseListener, mRequestQueue);
        } else {
            ExhibitsCollectionsServices.getItemDetails(locationId, detailsPageId, responseListener, mRequestQueue);
        }
    }

    /**
     * Builds an exhibits config from the current module's base config, titled with the item name
     * and using the details page part id.
     */
    private ExhibitsModuleConfig getLocationDetailsConfig(Integer pagePartId, String itemName) {
        // E.g. item "Fossil Hall" gives screen name "Event Location Details - Fossil Hall".
        String screenName = String.format(Locale.US, "Event Location Details - %s", itemName);
        ExhibitsModuleConfig config = new ExhibitsModuleConfig(mModuleConfig.config);
        config.setKind(ExhibitsModuleConfig.EXHIBITS_V2);
        config.setTitle(itemName);
        config.setScreenName(screenName);
        config.setPagePartID(pagePartId);
        config.setNoOfDays(-1);

        return config;
    }

    private void openCollectionDetails(Integer detailsPageId, ExhibitItemCollection collection) {
        // The collection screen opens with the collection returned by the details request.
        Intent intent = ExhibitsCollectionItemsActivity.startingIntentWithExtras(
                getLocationDetailsConfig(detailsPageId, collection.getName()),
                0,
                collection,
                true,
                this);

        startActivity(intent);
    }

    private void openItemDetails(Integer detailsPageId, ExhibitItemCollection collection) {
        // The item screen is titled with the first item's name in the returned collection.
        Intent intent = ExhibitCardsActivity.startingIntentWithExtras(
                getLocationDetailsConfig(detailsPageId, collection.getItems().get(0).getName()),
                0,
                collection,
                this);

        // Scene transition options let shared elements animate into the card screen.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }
    // endregion

    // region WebView Methods
    private void loadEventDescriptionInWebView(String description) {
        String siteURL = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();
        // The time stamp is added to each stylesheet URL as a version query, so a new stamp each
        // second keeps cached CSS from being reused.
        String cacheStamp = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(new Date());

        String appCssFmt = "%s/sitefiles/%d/css/app.css?v=%s";
        String masterCssFmt = "%s/SiteFiles/%d/css/master.css?v=%s";
        // With site id 12 the path becomes the site URL followed by "/sitefiles/12/css/app.css?v="
        // and the stamp.
        String appCssURLPath = String.format(Locale.US, appCssFmt, siteURL, siteID, cacheStamp);
        String masterCssURLPath = String.format(Locale.US, masterCssFmt, siteURL, siteID, cacheStamp);
        String fontStyle = "";

        // Font rules are added only when both body and title fonts are set; otherwise fontStyle
        // stays empty.
        if (!StringUtil.isNullOrEmpty(AppConfig.getBodyFontName()) && !StringUtil.isNullOrEmpty(AppConfig.getTitleFontName())) {
            fontStyle = String.format(Locale.US,
                    "* {font-size: 16px !important; font-family: %s !important;} h1,h2,h3,h4,h5,h6,b,strong{ font-family: %s; }",
                    AppConfig.getBodyFontName(),
                    AppConfig.getTitleFontName());
        }

        mTemplate = TextAssetUtil.getAssetContent("BlogItemTemplate.html", getAssets());
        // The template's format specifiers are filled in this order: font style, site URL, master
        // CSS, app CSS, then the description.
        String newPageContent = String.format(mTemplate, fontStyle, siteURL, masterCssURLPath, appCssURLPath, description);
        // Root-relative asset paths are made absolute because the base URL is the app's asset
        // folder, where they would not resolve.
        newPageContent = newPageContent.replace("=\"/assets/", "=\"https://www.cdn.example/assets/");

        // The asset-folder base URL lets relative references in the template load from the app's
        // assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", newPageContent, "text/html", "UTF-8", "null");
    }

    /**
     * Routes every link tap in the WebView to the activity's own handler.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return EventDetailsActivity.this.shouldOverrideUrlLoading(mWebView, request);
        }
    }

    /**
     * Returns true when the link was handed to another app, so the WebView does not load it; false
     * lets the WebView load it in place.
     */
    private boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = request.getUrl().toString();
        // Any URL containing "pdf" in any case, e.g. a path ending ".PDF", is opened outside the
        // WebView.
        boolean isPDF = url.toLowerCase(Locale.US).contains("pdf");
        boolean openInNativeApp = mModuleConfig.isOpenLinksInSafari();

        if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in without placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            return true;
        } else if (url.startsWith("mailto:")) {
            // EXTRA_EMAIL expects an array of addresses
            String[] email = {MailTo.parse(url).getTo()};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, email);
            startActivity(intent);
            return true;
        } else if (openInNativeApp || isPDF) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            return true;
        }

        return false;
    }
    // endregion

    // region BaseActivityWithDotsMenu Methods
    @Override
    protected int getMenuPanelId() {
        // Panel and share button ids tell the base dots-menu activity which views in this layout
        // to use.
        return R.id.hiddenActionsPanel;
    }

    @Override
    protected int getShareButtonId() {
        return R.id.shareEventButton;
    }

    @Override
    protected boolean hasShareButton() {
        // Always true, so the base activity uses the share button, whose text comes from
        // getShareMessage.
        return true;
    }
    // endregion
}
