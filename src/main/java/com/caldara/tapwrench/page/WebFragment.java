/*
 * Shows either inline HTML or a configured URL in a WebView, with a refresh action, back
 * navigation through page history and routing of tapped links. onActivityCreated resolves the page
 * config, reads the HTML option, installs a WebViewClient and loads content. The client drives the
 * host's progress dialog and keeps the last finished URL in the view's tag. The loaded flag, set
 * once a page finishes, decides whether later links go to an external app. onActivityCreated and
 * reloadCurrentURL share one rule: non-empty HTML wins over the URL.
 */
package com.caldara.tapwrench.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldara.tapwrench.BuildConfig;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.shared.TWBaseFragment;
import com.caldara.tapwrench.util.OnBackPressedListener;
import com.caldara.tapwrench.util.StringUtil;

public class WebFragment extends TWBaseFragment implements OnBackPressedListener {

    public PageConfig mConfig;
    private String htmlContent;
    private WebView webView;
    /**
     * False until the first page finishes; while it is false, links stay inside the WebView even
     * when the config asks for an external browser.
     */
    private Boolean loaded;
    /**
     * Id the menu gave the refresh item, compared in onOptionsItemSelected.
     */
    private int refreshButtonId;

    public enum OPTIONS {
        HTML,
        URL,
        TITLE,
        FULLSCREEN
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.webview, container, false);
        webView = v.findViewById(R.id.customWebView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // A module config that is already a PageConfig is used as it is; any other is rewrapped
        // from its raw config so the page accessors exist.
        if (mModuleConfig instanceof PageConfig) {
            mConfig = (PageConfig)mModuleConfig;
        }
        else {
            mConfig = new PageConfig(mModuleConfig.config);
        }

        // Helpers supplies the bundle from saved state or arguments; when it returns null,
        // htmlContent stays null and the URL path is taken.
        Bundle extras = Helpers.getExtrasBundle(savedInstanceState, getArguments());
        if (extras != null) {

            htmlContent = extras.getString(OPTIONS.HTML.toString());
        }

        loaded = false;
        setHasOptionsMenu(true);

        WebViewClient webClient = new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                if (mActionsHandler != null) {
                    mActionsHandler.showProgressDialog();
                }
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if(mActionsHandler != null) {
                    mActionsHandler.dismissProgressDialog();
                }
                loaded = true;
                // The tag holds the last finished URL. For example, after page A finishes, A sits
                // in the tag, so a later finish at about:blank sends the view back to page A
                // instead of recording the blank page.
                if ("about:blank".equals(url) && view.getTag() != null){
                    view.loadUrl(view.getTag().toString());
                } else {
                    view.setTag(url);
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if(mActionsHandler != null) {
                    mActionsHandler.dismissProgressDialog();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled by another app; false lets
                // the WebView load it itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // The address part of the URL becomes the recipient; a query part is not
                    // part of it.
                    final String address = MailTo.parse(url).getTo();
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
                    startActivity(emailIntent);
                    return true;
                } else if (loaded && shouldOpenLinksInBrowser()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Check if WebView exists in layout or not.
        if (webView == null) {
            webView = getActivity().findViewById(R.id.customWebView);
        }

        webView.setWebViewClient(webClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Remote debugging of the page follows the build type: on for debug builds only.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Non-empty HTML takes priority; a null or empty string falls through to the URL, and with
        // neither the progress dialog is dismissed and only a log entry is written.
        if (htmlContent == null || htmlContent.length() == 0) {
            if (hasURL()) {
                webView.loadUrl(getUrl());
            }
            else {
                Log.v("ERROR", "No content to load");
                mActionsHandler.dismissProgressDialog();
            }
        }
        else {
            // With a null base URL the WebView uses about:blank as the document's base; the string
            // is read as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved under the same HTML key that onActivityCreated reads back, so a recreated fragment
        // can recover its inline content.
        outState.putString(OPTIONS.HTML.toString(), htmlContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        super.onStop();

        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }
    }

    // Handle Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem item = menu.add("Refresh");
        item.setIcon(R.drawable.ic_action_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // menu.add without an id lets the menu choose one; it is kept so the selection handler can
        // recognise this item.
        refreshButtonId = item.getItemId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == refreshButtonId) {

            refreshWebView();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshWebView() {

        webView.reload();
    }

    @Override
    public boolean onBackPressed() {

        // True means the WebView consumed the back press by going to its previous page; false
        // leaves the press to the host.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Uses the same priority as onActivityCreated, but tests the URL directly rather than through
     * hasURL.
     */
    public void reloadCurrentURL() {

        if (htmlContent == null || htmlContent.length() == 0) {
            if (getUrl() != null && getUrl().length() != 0) {
                webView.loadUrl(getUrl());
            }
            else {
                Log.v("ERROR", "No content to load");
                mActionsHandler.dismissProgressDialog();
            }
        }
        else {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    protected String getUrl() {

        return mConfig.getUrl();
    }

    private Boolean hasURL() {

        return !StringUtil.isNullOrEmpty(mConfig.getUrl());
    }

    private Boolean shouldOpenLinksInBrowser() {

        return mConfig.isOpenLinksInSafari();
    }
}
