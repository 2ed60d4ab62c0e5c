/*
 * Feeds a RecyclerView of collection cells, delegating the item count, cell layout, image URL and
 * title entirely to an ICollectionListListener. Each bound cell gets its title and the app's bar
 * color, and, when a URL is given, an image loaded through the application's shared Picasso
 * instance, with the spinner hidden once loading succeeds or fails.
 */
package com.caldara.tapwrench.util;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.exhibits_v2.ICollectionListListener;
import com.squareup.picasso.Callback;

public class CollectionsRecyclerViewAdapter extends RecyclerView.Adapter<CollectionRecyclerViewHolder> {


    /**
     * The listener is the adapter's only data source; the count and every bound value come from it
     * at call time.
     */
    private ICollectionListListener mListener;

    public CollectionsRecyclerViewAdapter(ICollectionListListener listener) {
        this.mListener = listener;
    }


    @Override
    public int getItemCount() {
        return mListener.getItemCount();
    }

    @Override
    public CollectionRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(mListener.getCellLayoutResId(), parent, false);
        // The listener is passed to the holder as well.
        return new CollectionRecyclerViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(final CollectionRecyclerViewHolder holder, int position) {
        String imageUrl = mListener.imageForItemAtPosition(position);

        // With no image URL the spinner is hidden, no load is started, and the recycled cell's
        // earlier load and picture are dropped.
        if (StringUtil.isNullOrEmpty(imageUrl)) {
            holder.spinKitView.setVisibility(View.GONE);
            TapWrenchApplication.getInstance().getPicasso().cancelRequest(holder.collectionSquareImageView);
            holder.collectionSquareImageView.setImageDrawable(null);

        } else {

            // placeholder(null) shows no placeholder image while the request runs, so the cell
            // stays blank until the picture arrives.
            TapWrenchApplication.getInstance().getPicasso().load(imageUrl)
                    .placeholder(null)
                    .into(holder.collectionSquareImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.spinKitView.setVisibility(View.GONE);

                            // A white background is painted behind the image only after a
                            // successful load; a failed load leaves the cell's background
                            // unchanged.
                            holder.collectionSquareImageView.setBackgroundColor(Color.parseColor("#FFFFFF"));

                        }

                        @Override
                        public void onError() {
                            holder.spinKitView.setVisibility(View.GONE);
                        }
                    });
        }
        holder.collectionTitleTextView.setText(mListener.nameForItemAtPosition(position));
        // The title's background follows the configured bar color, so cells match the app's bars.
        holder.collectionTitleTextView.setBackgroundColor(AppConfig.getBarColor());
    }
}
