/*
 * Each page is a new ImageView into which Picasso loads the photo's URL; the view is also the page
 * key, so isViewFromObject compares identity and destroyItem removes that same view. Banner pages
 * keep their index in the view tag so onClick can pass it on with the media list.
 */
package com.caldara.tapwrench.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.exhibits_v1.ExhibitsSlidingPageFragment;
import com.caldara.tapwrench.models.ExhibitMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * One ImageView page per photo. Full screen pages show the whole photo; banner pages are cropped
 * and a tap asks the activity, when it is an OnFullscreenMediaListener, to show them full screen.
 */
public class ExhibitsMediaAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Held, not copied; getCount reads its size on each call, so changes to the list need
     * notifyDataSetChanged.
     */
    private final List<ExhibitMedia> mMedia;
    private final boolean mIsFullscreen;
    private final Activity mActivity;

    public ExhibitsMediaAdapter(List<ExhibitMedia> media, boolean isFullscreen, Activity activity) {
        this.mMedia = media;
        this.mIsFullscreen = isFullscreen;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mMedia.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_CENTER keeps the whole photo in view; CENTER_CROP fills the banner and trims the
        // edges.
        imageView.setScaleType(mIsFullscreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        TapWrenchApplication.getInstance().getPicasso().load(mMedia.get(position).getImageURL()).into(imageView);
        if (!mIsFullscreen) {
            // The tag holds the page index as an Integer, which onClick unboxes; full screen pages
            // get neither tag nor listener.
            imageView.setTag(position);
            imageView.setOnClickListener(this);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        // With any other activity the tap does nothing; the listener gets a new copy of the list.
        if (mActivity instanceof ExhibitsSlidingPageFragment.OnFullscreenMediaListener) {
            ((ExhibitsSlidingPageFragment.OnFullscreenMediaListener) mActivity)
                    .onClickMediaToFullscreen(new ArrayList<>(mMedia), (int) view.getTag());
        }
    }
}
