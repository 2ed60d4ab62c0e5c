/*
 * Shows one blog post full screen. The list screen builds the launch intent through
 * startingIntentWithExtras, and onCreate reads the post from the extras, takes the blog URL and
 * display flags from the module config, sets up the collapsing toolbar and then fills the screen
 * through loadPostDetails. The body goes either into a WebView, wrapped in an HTML asset template
 * with site stylesheets and fonts, or into a TextView as rendered HTML with clickable links. Links
 * tapped inside the WebView pass through shouldOverrideUrlLoading, which hands phone, mail, PDF
 * and, when configured, all other links to outside apps.
 */
package com.caldara.tapwrench.blogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.BlogConfig;
import com.caldara.tapwrench.shared.BaseActivityWithDotsMenu;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TextAssetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class BlogItemActivity extends BaseActivityWithDotsMenu {

    /**
     * Base blog URL from the config, used only to build the shared link for the post.
     */
    private String mBlogUrl;

    protected WebView mWebView;
    protected Toolbar mToolbar;
    protected CollapsingToolbarLayout mCollapsingToolbar;
    protected ImageView mHeaderImageView;

    /**
     * Raw template text read from the asset on each WebView load; it must hold five format
     * placeholders filled in the order fonts, site URL, master CSS, app CSS, post body.
     */
    protected String mTemplate;
    private BlogItem mBlogItem;
    private Boolean showDate;
    private Boolean loadContentInWebView;

    /**
     * The config goes in through Helpers, and the post and screen name go in as extras. For a post
     * titled "News" the screen name is "Blog Item - News".
     */
    public static Intent startingIntentWithExtras(BlogConfig config, BlogItem blogPost, Context context) {
        String screenName = String.format(Locale.US, "Blog Item - %s", blogPost.getTitle());
        Intent intent = Helpers.startingIntentWithConfig(config,
                BlogItemActivity.class,
                context);

        // This key must match the one read in onCreate and written in onSaveInstanceState, or the
        // post is lost.
        intent.putExtra("arg.BlogPostDetails.SelectedBlogPost", blogPost);
        intent.putExtra("ScreenName", screenName);

        return intent;
    }

    @Override
    protected String getShareMessage() {
        // Until onCreate has read the post, there is nothing to share, so the message is null.
        if (mBlogItem == null) {
            return null;
        }

        String url = mBlogItem.getUrlForPost(mBlogUrl);
        return String.format("You've gotta check this blog post, '%s' at %s", mBlogItem.getTitle(), url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_item);

        Bundle extras = getExtrasBundle(savedInstanceState);
        // A config that is already a BlogConfig is reused; any other module config is wrapped from
        // its raw config so the blog getters can be called.
        BlogConfig config = (mModuleConfig instanceof BlogConfig)
                ? (BlogConfig) mModuleConfig
                : new BlogConfig(mModuleConfig.config);

        // Without extras there is no post to show, so the screen closes right away.
        if (extras != null) {
            mBlogItem = extras.getParcelable("arg.BlogPostDetails.SelectedBlogPost");
            mBlogUrl = config.getUrl();
            showDate = config.isShowDate();
            loadContentInWebView = config.isLoadContentInWebView();

            // Status bar margin for shrinking app bar
            mToolbar = findViewById(R.id.postToolbar);
            CollapsingToolbarLayout.LayoutParams params =
                    (CollapsingToolbarLayout.LayoutParams) mToolbar.getLayoutParams();
            // The toolbar gets a top margin equal to the status bar height, so the collapsed bar
            // sits below the status bar and not under it.
            int margin = Helpers.getStatusBarHeight(this);
            params.setMargins(0, margin, 0, 0);
            mToolbar.setLayoutParams(params);

            // Configure toolbar
            mToolbar.setNavigationIcon(R.drawable.ic_close_white);
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            mCollapsingToolbar = findViewById(R.id.postCollapsingToolbar);
            mHeaderImageView = findViewById(R.id.bannerImageView);
            mWebView = findViewById(R.id.postBodyWebView);

            // The WebView's settings and clients are only set when the config asks for WebView
            // content; loadPostDetails then picks which body view is shown.
            if (loadContentInWebView) {
                setupWebView();
            }

            setupHiddenPanel();
            // Runs last because it needs the views found above and the flags read from the config.
            loadPostDetails();
        } else {
            finishAfterTransition();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the extras key so that a recreated activity can find the post again in
        // onCreate.
        outState.putParcelable("arg.BlogPostDetails.SelectedBlogPost", mBlogItem);
        super.onSaveInstanceState(outState);
    }

    private void setupWebView() {
        WebSettings settings = mWebView.getSettings();
        // Scripts and window opening are turned on so that embedded post content can run in the
        // page.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        // Routes link taps to shouldOverrideUrlLoading below.
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    @SuppressWarnings("ConstantConditions")
    private void loadPostDetails() {
        // Only reached from onCreate after the extras have been read. With no image, the banner
        // and its overlay are hidden, the bar gets the app color and the app bar starts collapsed.
        if (mBlogItem.hasImage()) {
            // Header Image
            //noinspection ConstantConditions
            TapWrenchApplication.getInstance()
                    .getPicasso()
                    .load(mBlogItem.getImageURL())
                    .fit()
                    .centerCrop()
                    .into(mHeaderImageView);
        } else {
            mHeaderImageView.setVisibility(View.GONE);
            findViewById(R.id.bannerOverlayImageView).setVisibility(View.GONE);
            mCollapsingToolbar.setBackgroundColor(AppConfig.getBarColor());
            ((AppBarLayout) findViewById(R.id.postAppBarLayout)).setExpanded(false); // no hero section, so don't expand app bar
        }

        // Post Title
        mCollapsingToolbar.setTitle(mBlogItem.getTitle());

        // Post Date
        TextView dateTextView = findViewById(R.id.postDateTextView);
        if (showDate) {
            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setText(mBlogItem.getDisplayDate());
        } else {
            dateTextView.setVisibility(View.GONE);
        }

        // PostBody
        TextView bodyTextView = findViewById(R.id.postBodyTextView);
        // YouTube embeds become a link labeled "Open YouTube Video"; only the TextView path uses
        // this string, while the WebView gets the raw text.
        String formattedString = StringUtil.replaceYouTubeEmbeds(mBlogItem.getText(), "Open YouTube Video");

        // An empty or null body leaves the text view INVISIBLE, so it keeps its space, and the
        // WebView visibility stays as the layout set it.
        if (!StringUtil.isNullOrEmpty(mBlogItem.getText())) {
            if (loadContentInWebView) {
                mWebView.setVisibility(View.VISIBLE);
                bodyTextView.setVisibility(View.GONE);
                loadBlogPostInWebView(mBlogItem.getText());
            } else {
                mWebView.setVisibility(View.GONE);
                bodyTextView.setVisibility(View.VISIBLE);
                bodyTextView.setLinkTextColor(ContextCompat.getColor(this, R.color.colorLinkPrimary));
                bodyTextView.setText(StringUtil.fromHtml(formattedString));
                bodyTextView.setClickable(true);
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            bodyTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the shared element return transition, not a plain finish.
        finishAfterTransition();
    }

    private void loadBlogPostInWebView(String postText) {

        String siteURL = AppConfig.getSiteURL();
        Long siteID = AppConfig.getSiteID();
        // The stamp changes every second, so the stylesheet URLs differ on each load and a cached
        // copy is not reused.
        String cacheStamp = new SimpleDateFormat("ddMMyyyyhhmmss", Locale.US).format(new Date());
        // With site ID 42, the path is siteURL + "/sitefiles/42/css/app.css?v=" + stamp;
        // master.css uses the "SiteFiles" folder spelling.
        String appCssPath = String.format(Locale.US, "%s/sitefiles/%d/css/app.css?v=%s", siteURL, siteID, cacheStamp);
        String masterCssPath = String.format(Locale.US, "%s/SiteFiles/%d/css/master.css?v=%s", siteURL, siteID, cacheStamp);

        String fonts = "";
        // Font rules are added only when both the body font and the title font are set; otherwise
        // the template's first placeholder gets an empty string.
        if (!StringUtil.isNullOrEmpty(AppConfig.getBodyFontName()) && !StringUtil.isNullOrEmpty(AppConfig.getTitleFontName())) {
            fonts = String.format(
                    Locale.US,
                    "* {font-size: 16px !important; font-family: %s !important;} h1,h2,h3,h4,h5,h6,b,strong{ font-family: %s; }",
                    AppConfig.getBodyFontName(), AppConfig.getTitleFontName()
            );
        }

        mTemplate = TextAssetUtil.getAssetContent("BlogItemTemplate.html", getAssets());

        // Post text is passed as an argument, so a '%' in it is not read as a format code; a
        // literal '%' in the template itself would have to be written as "%%".
        String htmlDocument = String.format(mTemplate, fonts, siteURL, masterCssPath, appCssPath, postText);
        // Turns root-relative "/assets/" attribute values into absolute URLs on the static host,
        // because the base URL points at the app's own asset folder.
        htmlDocument = htmlDocument.replace("=\"/assets/", "=\"https://www.static-host.example/assets/");
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlDocument, "text/html", "UTF-8", "null");
    }

    private boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = request.getUrl().toString();
        // Matches "pdf" anywhere in the lowercased URL, so ".../Report.PDF" and a query such as
        // "?q=pdfs" both count.
        boolean isPdf = url.toLowerCase(Locale.US).contains("pdf");
        boolean openLinksInExternal = mModuleConfig.isOpenLinksInSafari();

        // Phone and mail schemes are checked first, so they are never handed to the generic view
        // intent.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            return true;
        }
        if (url.startsWith("mailto:")) {
            // "mailto:X" gives the recipient "X"; anything after it, such as a query string, stays
            // in the recipient.
            String recipient = url.replaceFirst("mailto:", "");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            startActivity(intent);
            return true;
        }

        if(openLinksInExternal || isPdf) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            return true;
        }

        // Returning false lets the WebView load the link itself.
        return false;
    }

    @Override
    protected int getMenuPanelId() {
        return R.id.hiddenActionsPanel;
    }

    @Override
    protected int getShareButtonId() {
        return R.id.sharePostButton;
    }

    @Override
    protected boolean hasShareButton() {
        return true;
    }

    /**
     * Sends each link tap to the activity's routing method.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return BlogItemActivity.this.shouldOverrideUrlLoading(mWebView, request);
        }

    }

}
