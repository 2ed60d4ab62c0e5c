/*
 * Keeps the views of one collection grid cell, found once when the holder is made, and turns a tap
 * on the cell into a call to the listener with the cell's adapter position.
 */
package com.caldara.tapwrench.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.exhibits_v2.ICollectionListListener;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * One grid cell of a collection list; a tap hands the cell's position to the listener.
 */
public class CollectionRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public SpinKitView spinKitView;
    public ImageView collectionSquareImageView;
    public TextView collectionTitleTextView;
    /**
     * onClick calls it without a null check, so the constructor needs a listener.
     */
    private ICollectionListListener mListener;

    public CollectionRecyclerViewHolder(View itemView, ICollectionListListener listener) {
        super(itemView);
        mListener = listener;
        spinKitView = itemView.findViewById(R.id.spinKitView);
        collectionSquareImageView = itemView.findViewById(R.id.collectionSquareImageView);
        collectionTitleTextView = itemView.findViewById(R.id.collectionTitleTextView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read at tap time so it matches the item's current place; it is NO_POSITION while the
        // item is being removed or the data changed before layout, and such taps are ignored.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            mListener.onSelectItemPressed(position);
        }
    }
}
