/*
 * Shared base for grid and list screens that scroll a RecyclerView under an image header. onCreate
 * inflates the subclass's layout and installs its toolbar as the action bar with an up arrow. It
 * then looks up the views, gives the RecyclerView the subclass's layout manager, and prepares the
 * image base URL and the shared request queue. Subclasses fill the header from a drawable name or
 * a URL; when neither yields an image, the header collapses with its images hidden.
 * startRefreshing and stopRefreshing toggle the pull-to-refresh spinner.
 */
package com.caldara.tapwrench.shared;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;
import com.caldara.tapwrench.util.TWResourcesHelper;
import com.google.android.material.appbar.AppBarLayout;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Grid and list screens under a collapsing header. The layout from getLayoutResource() holds an
 * AppBarLayout "appbar" with a CollapsingToolbarLayout "collapsingToolbar" (holding the ImageViews
 * "headerImageView" and "overlayImageView" and the Toolbar "toolbar"), and a SwipeRefreshLayout
 * "swipeRefreshLayout" around the RecyclerView "recyclerView".
 */
public abstract class BaseActivityWithCollapsingToolbar extends BaseActivityWithInteraction {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected CollapsingToolbarLayout mCollapsingToolbar;
    protected AppBarLayout mAppbarLayout;
    protected ImageView mHeaderImageView;
    protected ImageView mOverlayImageView;
    protected String mTitle;
    /**
     * Prefix of image URLs: a file key appended to it gives the image.
     */
    protected String mThumbnailBaseUrl;
    protected RequestQueue mRequestQueue;

    protected abstract int getLayoutResource();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    public abstract int getCellLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before any findViewById below, because every id is looked up in the
        // subclass's layout.
        setContentView(getLayoutResource());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is always on here, unlike BaseActivity, which waits for an intent
            // extra. Selecting it goes back through BaseActivity.onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mAppbarLayout = findViewById(R.id.appbar);
        mCollapsingToolbar = findViewById(R.id.collapsingToolbar);
        // This is the color the toolbar shows once the header has scrolled away.
        mCollapsingToolbar.setContentScrimColor(AppConfig.getBarColor());
        mHeaderImageView = findViewById(R.id.headerImageView);
        mOverlayImageView = findViewById(R.id.overlayImageView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());

        // The title is taken straight from the intent, with no fallback to the module title in
        // this class.
        mTitle = getIntent().getStringExtra("ScreenTitle");
        // The trailing slash is added once here, so a file key appended directly forms a path
        // under the assets base URL.
        mThumbnailBaseUrl = AppConfig.getAssetsBaseURL() + "/";
        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
    }

    protected void startRefreshing() {
        // The null check lets these helpers be called before onCreate has looked up the view.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    protected void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the drawable of that name in the header, or collapses the header when there is none.
     */
    protected void updateBannerImageWithDrawable(ImageView imageView, String drawableName) {
        // A drawable id of zero is taken to mean no drawable of that name.
        int drawableId = new TWResourcesHelper(getResources(), getPackageName()).getDrawableId(drawableName);
        if (drawableId == 0) {
            hideBanner();
            return;
        }
        // The image goes into the passed view, but the overlay and the expansion belong to this
        // screen's header.
        imageView.setImageResource(drawableId);
        imageView.setVisibility(View.VISIBLE);
        mOverlayImageView.setVisibility(View.VISIBLE);
        mAppbarLayout.setExpanded(true);
    }

    /**
     * Loads the header image from the URL, collapsing the header when there is none or it fails.
     */
    protected void updateBannerImageFromURL(String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            hideBanner();
            return;
        }
        mHeaderImageView.setVisibility(View.VISIBLE);
        mOverlayImageView.setVisibility(View.VISIBLE);
        // fit and centerCrop scale the image to the header's measured size. The header expands
        // only after the image has loaded, and an error collapses it and hides both images.
        TapWrenchApplication.getInstance().getPicasso().load(url).fit().centerCrop()
                .into(mHeaderImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mAppbarLayout.setExpanded(true);
                    }

                    @Override
                    public void onError() {
                        hideBanner();
                    }
                });
    }

    private void hideBanner() {
        // INVISIBLE rather than GONE keeps the views' space in the layout while the app bar
        // collapses.
        mHeaderImageView.setVisibility(View.INVISIBLE);
        mOverlayImageView.setVisibility(View.INVISIBLE);
        mAppbarLayout.setExpanded(false);
    }
}
