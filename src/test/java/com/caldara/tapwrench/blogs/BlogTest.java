/*
 * Robolectric tests for the blog module. Each test opens DrawerNavigationActivity from a blog
 * config and waits for its SwipeRefreshLayout to stop refreshing. It then checks the RecyclerView
 * rows, the no-items state and the BlogItemActivity screen the list starts for result. setUp
 * starts the CMS and keeps its base URL in cms, which builds expected share text and stylesheet
 * links and restores AppConfig after a test points it elsewhere. Per the assertions, the page part
 * ID picks the post set: 5101 serves three posts, 5102 one and 9999 none.
 */
package com.caldara.tapwrench.blogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.BlogConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
    /**
     * Base URL returned by AppTest.startCms. It is used to rebuild expected URLs and to put
     * AppConfig back after the failed-fetch test.
     */
    private String cms;

    @Before
    public void setUp() {
        cms = AppTest.startCms();
    }

    /**
     * Copies the first blog module config into a new HashMap, so the overrides do not write into
     * the entry AppConfig holds. PagePartID chooses which posts the CMS returns, and
     * LoadContentInWebView chooses a WebView or a TextView for the post body.
     */
    private BlogConfig config(Object pagePartId, boolean inWebView) {
        Map<String, Object> map = new HashMap<>(AppConfig.getAllModuleConfigFor(ModuleConfig.BLOG).get(0).config);
        map.put("PagePartID", pagePartId);
        map.put("LoadContentInWebView", inWebView);
        return new BlogConfig(map);
    }

    /**
     * setup() runs create, start and resume, so the list's first fetch is already under way when
     * this returns.
     */
    private DrawerNavigationActivity openList(BlogConfig config) {
        Intent intent = Helpers.startingIntentWithConfig(config, DrawerNavigationActivity.class, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(DrawerNavigationActivity.class, intent).setup().get();
    }

    /**
     * The list counts as loaded once the refresh indicator is off. It is polled after opening and
     * again after each pull.
     */
    private static boolean loaded(Activity list) {
        return !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /**
     * Idles the main looper for 50 ms first so the RecyclerView lays out its rows. Without a
     * layout, findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View row(Activity list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView recycler = list.findViewById(R.id.blogsRecyclerView);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsPostsAndRefreshLoadsThemAgain() throws Exception {
        Activity list = openList(config(5101, false));
        AppTest.waitUntil(() -> loaded(list));
        RecyclerView recycler = list.findViewById(R.id.blogsRecyclerView);
        // Three rows match the three posts served for page part 5101.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.noItemsWrapper).getVisibility());

        View first = row(list, 0);
        assertEquals("Welcome to our new app", text(first, R.id.postTitleTextView));
        assertEquals("We are glad you are here! Read the story of our church & find us on Sunday. See you soon.",
                text(first, R.id.postBodyTextView));
        // The post date is split into a month abbreviation and a zero-padded day, for example
        // "Mar" and "07".
        assertEquals("Mar", text(first, R.id.postMonthTextView));
        assertEquals("07", text(first, R.id.postDayTextView));
        // Only the first post has a banner, so its banner wrapper shows and row 1 hides its own.
        assertEquals(View.VISIBLE, first.findViewById(R.id.itemBannerWrapper).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.itemBannerWrapper).getVisibility());

        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefreshLayout);
        AppTest.pull(refresh);
        // Refreshing must turn on at once on the pull, before the reload finishes.
        assertTrue(refresh.isRefreshing());
        AppTest.waitUntil(() -> loaded(list));
        // The count is still 3, not 6, after the reload, so a refresh replaces the rows rather
        // than appending to them.
        assertEquals(3, recycler.getAdapter().getItemCount());
    }

    @Test
    public void aTapDuringAReloadOpensNothingAndEachBlogKeepsItsOwnPosts() throws Exception {
        Activity list = openList(config(5101, false));
        AppTest.waitUntil(() -> loaded(list));
        // The row view is taken before the pull and clicked while the reload runs. The assertion
        // expects no detail screen from that tap.
        View last = row(list, 2);
        AppTest.pull(list.findViewById(R.id.swipeRefreshLayout));
        last.performClick();
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        AppTest.waitUntil(() -> loaded(list));
        // Once loading ends, the same position opens details again.
        row(list, 2).performClick();
        assertNotNull(shadowOf(list).getNextStartedActivityForResult());

        // A second list on page part 5102 gets one post while the first keeps its three, so the
        // two lists hold separate post sets.
        Activity other = openList(config(5102, false));
        AppTest.waitUntil(() -> loaded(other));
        assertEquals(1, ((RecyclerView) other.findViewById(R.id.blogsRecyclerView)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.blogsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void hiddenDatesEmptyBlogAndFailedFetchShowTheNoItemsMessage() {
        BlogConfig noDates = config(5102, false);
        // ShowDate is set on the copied map and a new BlogConfig is built from it. Row 0 must then
        // hide its whole date layout.
        noDates.config.put("ShowDate", false);
        Activity list = openList(new BlogConfig(noDates.config));
        AppTest.waitUntil(() -> loaded(list));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.timeLayout).getVisibility());

        // Page part 9999 has no posts, so the no-items message shows.
        Activity empty = openList(config(9999, false));
        AppTest.waitUntil(() -> loaded(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noItemsWrapper).getVisibility());

        // Points AppConfig at a local port where the fetch is expected to fail, and reloads it so
        // new screens use that URL. The finally block restores the CMS URL even when an assertion
        // fails.
        System.setProperty(AppConfig.CMS_URL_PROPERTY, "http://127.0.0.1:1");
        AppConfig.load(RuntimeEnvironment.getApplication());
        try {
            Activity failed = openList(config(5101, false));
            AppTest.waitUntil(() -> loaded(failed));
            assertEquals(View.VISIBLE, failed.findViewById(R.id.noItemsWrapper).getVisibility());
            // handleFailedFetch reports the message to Crashlytics
            assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                    .anyMatch(log -> log.throwable.getMessage().startsWith("Unable to load the blog posts")));
        } finally {
            System.setProperty(AppConfig.CMS_URL_PROPERTY, cms);
            AppConfig.load(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void tappedPostOpensItsDetailsAndSharesItsUrl() {
        Activity list = openList(config(5101, false));
        AppTest.waitUntil(() -> loaded(list));
        // Row 1 opens details for result. The returned intent is kept so the detail screen can be
        // built from it and its result fed back later.
        row(list, 1).performClick();
        ShadowActivity shadowList = shadowOf(list);
        Intent request = shadowList.getNextStartedActivityForResult().intent;
        row(list, 0).performClick();
        // A second tap while the first detail screen is still open starts nothing.
        assertTrue("a second post waits for the first to close", shadowList.getNextStartedActivityForResult() == null);

        BlogItemActivity details = Robolectric.buildActivity(BlogItemActivity.class, request).setup().get();
        CollapsingToolbarLayout bar = details.findViewById(R.id.postCollapsingToolbar);
        assertEquals("Youth camp sign-ups are open", bar.getTitle().toString());
        // The detail screen spells out the date in full, unlike the month and day split in the
        // list row.
        assertEquals("February 21, 2026", text(details, R.id.postDateTextView));
        assertEquals(View.GONE, details.findViewById(R.id.bannerImageView).getVisibility());
        // The collapsing toolbar takes the app bar color from AppConfig.
        assertEquals(AppConfig.getBarColor(), ((ColorDrawable) bar.getBackground()).getColor());
        Spanned body = (Spanned) ((TextView) details.findViewById(R.id.postBodyTextView)).getText();
        assertTrue(body.toString().contains("Camp runs from July 6 to July 10."));
        // The HTML body is rendered as a Spanned, and its first link keeps the post's URL as a
        // URLSpan.
        assertEquals("https://cms.hopechurch.example/camp", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());

        // The dots menu item must reveal the hidden actions panel before the share button can be
        // clicked.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_dots_menu));
        assertEquals(View.VISIBLE, details.findViewById(R.id.hiddenActionsPanel).getVisibility());
        details.findViewById(R.id.sharePostButton).performClick();
        // Share starts a chooser, and the actual send intent sits in its EXTRA_INTENT. Its text
        // embeds the post title and cms plus "/news/post/7002".
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You've gotta check this blog post, 'Youth camp sign-ups are open' at " + cms + "/news/post/7002",
                share.getStringExtra(Intent.EXTRA_TEXT));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        // Feeding RESULT_CANCELED back to the list releases the lock from the tap at position 1,
        // so a new tap opens details again.
        shadowList.receiveResult(request, Activity.RESULT_CANCELED, null);
        row(list, 0).performClick();
        assertNotNull(shadowList.getNextStartedActivityForResult());

        // a module config of another kind is read as a blog config
        request.putExtra(Helpers.ARG_CONFIG, new ModuleConfig(config(5101, false).config));
        // The same request now carries a plain ModuleConfig, and the screen still renders the post
        // date.
        BlogItemActivity plain = Robolectric.buildActivity(BlogItemActivity.class, request).setup().get();
        assertEquals("February 21, 2026", text(plain, R.id.postDateTextView));
    }

    /**
     * Overload of text that reads a TextView straight from an activity, used on the detail screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void webViewConfigLoadsThePostIntoTheTemplate() {
        // LoadContentInWebView is true here, so the detail body goes to the WebView.
        Activity list = openList(config(5101, true));
        AppTest.waitUntil(() -> loaded(list));
        row(list, 0).performClick();
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        BlogItemActivity details = Robolectric.buildActivity(BlogItemActivity.class, request).setup().get();

        WebView web = details.findViewById(R.id.postBodyWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.postBodyTextView).getVisibility());
        // Robolectric records the HTML passed to loadDataWithBaseURL. It must hold the post body
        // and a link to the app stylesheet under cms with a version query.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("story of our church"));
        assertTrue(html.contains(cms + "/sitefiles/1042/css/app.css?v="));
    }
}
