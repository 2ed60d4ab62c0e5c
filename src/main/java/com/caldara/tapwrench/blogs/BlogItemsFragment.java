/*
 * Lists the blog posts of one config page part and opens one post on tap. Views are found in
 * onCreateView, config, date flag, banner and request queue are set in onActivityCreated, and each
 * onStart fetches the list again through BlogServices. The fragment feeds BlogsAdapter through
 * IPostListListener by index into blogItems, and the adapter calls back into onSelectItemPressed.
 * Pending requests are cancelled by tag when the fragment detaches.
 */
package com.caldara.tapwrench.blogs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.BlogConfig;
import com.caldara.tapwrench.shared.TWBaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlogItemsFragment extends TWBaseFragment implements IPostListListener {

    /**
     * Request code for the detail screen; onActivityResult matches it to allow the next tap.
     */
    private final int mDetailsRequestCode = 132;
    /**
     * Each instance of this fragment keeps its own list.
     */
    private List<BlogItem> blogItems = new ArrayList<>();

    private RelativeLayout mNoItemsWrapper;
    private ImageView bannerImageView;

    /**
     * True from the start of a fetch until its response, so a swipe does not start a second load.
     */
    private boolean mIsLoading;
    /**
     * Blocks more taps from opening further detail screens until the open one returns a result.
     */
    private boolean mIsOpeningItem;

    protected RequestQueue mRequestQueue;

    public BlogConfig config;
    protected BlogsAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private Boolean showDate;

    public BlogItemsFragment() {
        // required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(BlogServices.REQUEST_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blog_items, container, false);

        bannerImageView = view.findViewById(R.id.blog_banner);
        mNoItemsWrapper = view.findViewById(R.id.noItemsWrapper);
        mRecyclerView = view.findViewById(R.id.blogsRecyclerView);
        if(mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            mAdapter = new BlogsAdapter(this);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            // With no list view in the layout, there is nothing to show, so the host activity is
            // closed.
            mActionsHandler.finishMyActivity();
        }

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Avoid reloading if there is a load going on
                    if (!mIsLoading) {
                        loadBlogPosts();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        config = (mModuleConfig instanceof BlogConfig)
                ? (BlogConfig) mModuleConfig
                : new BlogConfig(mModuleConfig.config);


        showDate = config.isShowDate();
        // The banner needs the config, so it is set here and not in onCreateView.
        updateBannerImage(config, bannerImageView);

        mIsLoading = false;
        mIsOpeningItem = false;
        mRequestQueue = TapWrenchApplication.getInstance().getRequestQueue();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches on every start, so coming back to the screen also reloads the list.
        loadBlogPosts();
    }

    private void loadBlogPosts() {
        // Define loading callback
        Response.Listener postsResponseListener = new Response.Listener<BlogsResponseObject>() {
            @Override
            public void onResponse(BlogsResponseObject response) {
                mIsLoading = false;
                if (response.getSuccess()) {
                    // Replaces the list with the response list; a failed fetch leaves the list
                    // cleared below, so the empty state shows.
                    blogItems = response.getItems();
                } else {
                    String errorMessage = response.getMessage();
                    mActionsHandler.handleFailedFetch(errorMessage);
                }

                // Both outcomes stop the spinner and redraw, which also updates the empty-state
                // view.
                mSwipeRefreshLayout.setRefreshing(false);
                refreshBlogPostsList();
            }
        };

        // The list is emptied and redrawn before the request, so old rows are not shown while
        // loading.
        blogItems.clear();
        mAdapter.notifyDataSetChanged();

        // Invoke service request
        mIsLoading = true;
        mSwipeRefreshLayout.setRefreshing(true);
        // The page part ID is narrowed to int for the service call.
        BlogServices.getBlogPosts(config.getPagePartID().intValue(), postsResponseListener, mRequestQueue);
    }

    private void refreshBlogPostsList() {
        mAdapter.notifyDataSetChanged();

        // Zero items shows the no-items wrapper; one or more hides it.
        int noItemsVisibility = (blogItems.size() == 0) ? View.VISIBLE : View.GONE;
        mNoItemsWrapper.setVisibility(noItemsVisibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == mDetailsRequestCode) {
            mIsOpeningItem = false;
        }
    }

    @Override
    public int itemCount() {
        // A null list counts as zero rows.
        return blogItems != null ? blogItems.size() : 0;
    }

    @Override
    public boolean isShowDate() {
        return showDate;
    }

    @Override
    public boolean hasImageForItemAtPosition(int position) {
        // Positions index straight into the current list, so they are only valid for the list the
        // adapter last redrew.
        BlogItem blogItem = blogItems.get(position);
        return blogItem.hasImage();
    }

    @Override
    public String imageForItemAtPosition(int position) {
        BlogItem blogItem = blogItems.get(position);
        return blogItem.getImageURL();
    }

    @Override
    public String titleForItemAtPosition(int position) {
        BlogItem blogItem = blogItems.get(position);
        return blogItem.getTitle();
    }

    @Override
    public String descriptionForItemAtPosition(int position) {
        BlogItem blogItem = blogItems.get(position);
        return blogItem.getText();
    }

    @Override
    public Date dateForItemAtPosition(int position) {
        BlogItem blogItem = blogItems.get(position);
        return blogItem.getDatePublished();
    }

    @Override
    public void onSelectItemPressed(int position) {
        if (!mIsOpeningItem) {
            mIsOpeningItem = true;

            BlogItem item = blogItems.get(position);

            // The detail intent carries this fragment's config, so the detail screen reads the
            // same display settings.
            Intent in = BlogItemActivity.startingIntentWithExtras(config, item, getActivity());

            // Started for a result so that onActivityResult runs on return and clears
            // mIsOpeningItem.
            startActivityForResult(in, mDetailsRequestCode, ActivityOptions
                    .makeSceneTransitionAnimation(getActivity()).toBundle());
        }
    }
}
