/*
 * Builds a guide's location list. Row 0 shows the guide details as HTML, and each later row shows
 * one location whose name, address, image, availability, highlight and visited state all come from
 * the ILocationListListener. The adapter keeps no location data of its own, so whoever owns that
 * data must notify the adapter after it changes. Every listener call uses the adapter position
 * minus one, so listener positions run from 0 to the listener's getItemCount() - 1.
 */
package com.caldara.tapwrench.guides.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.StringUtil;

import java.util.Locale;

/**
 * The guide's details as the first row, then one row per location. Location rows are numbered
 * from 0 for the listener: adapter position 1 is location 0.
 */
public class GuideLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int DETAILS_ROW = 0;
    private static final int LOCATION_ROW = 1;
    private final String mDetails;
    private final ILocationListListener mListener;

    public GuideLocationsAdapter(String details, ILocationListListener listener) {
        this.mDetails = details;
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the details row; every other position is a location.
        return position == 0 ? DETAILS_ROW : LOCATION_ROW;
    }

    @Override
    public int getItemCount() {
        // One extra row for the details, so a listener with 3 locations gives 4 rows.
        return mListener.getItemCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == DETAILS_ROW) {
            // An anonymous subclass because RecyclerView.ViewHolder is abstract. The details row
            // needs no cached views; its text view is looked up when the row is bound.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.guide_details_row, parent, false)) {};
        }
        return new LocationViewHolder(inflater.inflate(R.layout.guide_location_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        if (adapterPosition == 0) {
            TextView detailsTextView = holder.itemView.findViewById(R.id.guideDetailsTextView);
            // Null details are shown as empty text.
            detailsTextView.setText(StringUtil.fromHtml(mDetails == null ? "" : mDetails));
            return;
        }
        // Adapter position 3 is listener position 2, which a sequential guide shows as "3. name".
        final int position = adapterPosition - 1;
        LocationViewHolder row = (LocationViewHolder) holder;
        String name = mListener.nameForItemAtPosition(position);
        if (mListener.guideIsSequential()) {
            // Numbering is 1-based and appears only for sequential guides.
            name = String.format(Locale.US, "%d. %s", position + 1, name);
        }
        row.nameTextView.setText(name);
        row.addressTextView.setText(mListener.addressForItemAtPosition(position));

        String imageUrl = mListener.imageForItemAtPosition(position);
        if (StringUtil.isNullOrEmpty(imageUrl)) {
            // The placeholder is set explicitly because a recycled row may still show an earlier
            // row's image.
            row.imageView.setImageResource(R.drawable.guide_location_placeholder);
        } else {
            TapWrenchApplication.getInstance().getPicasso().load(imageUrl)
                    .placeholder(R.drawable.guide_location_placeholder).into(row.imageView);
        }

        // Unavailable rows are dimmed to 40% opacity, get a disabled checkbox and a null click
        // listener. Setting null clears any listener left on a recycled row.
        boolean available = mListener.isAvailableItemAtPosition(position);
        int background = mListener.shouldHighlightItemAtPosition(position) ? R.color.guide_location_highlight : android.R.color.transparent;
        row.itemView.setBackgroundColor(ContextCompat.getColor(row.itemView.getContext(), background));
        row.itemView.setAlpha(available ? 1f : 0.4f);
        row.itemView.setOnClickListener(available ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectItemPressed(position);
            }
        } : null);

        // The listener is removed while the recycled box takes this row's state.
        row.visitedCheckBox.setOnCheckedChangeListener(null);
        row.visitedCheckBox.setChecked(mListener.isVisitedItemAtPosition(position));
        row.visitedCheckBox.setEnabled(available);
        // Only the position is passed on, not isChecked.
        row.visitedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckedItemChanged(position);
            }
        });
    }

    /**
     * Caches the row's views, looked up once when the holder is created.
     */
    static class LocationViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameTextView;
        final TextView addressTextView;
        final CheckBox visitedCheckBox;

        LocationViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.locationImageView);
            nameTextView = itemView.findViewById(R.id.locationNameTextView);
            addressTextView = itemView.findViewById(R.id.locationAddressTextView);
            visitedCheckBox = itemView.findViewById(R.id.locationVisitedCheckBox);
        }
    }
}
