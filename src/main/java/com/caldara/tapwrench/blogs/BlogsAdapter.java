/*
 * Binds one blog post row per position, reading every value from an IPostListListener, so the
 * adapter holds no list of its own. Each bind loads the banner image with a spinner that a
 * callback hides, splits a formatted date into month and day parts, and turns the HTML body into a
 * plain one-line preview. Row taps go back to the listener with the row's current adapter
 * position.
 */
package com.caldara.tapwrench.blogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class BlogsAdapter extends RecyclerView.Adapter<BlogsAdapter.PostViewHolder> {

    /**
     * "MMM-dd" in the US locale gives an English month abbreviation and a two-digit day joined by
     * one hyphen, which the bind step splits into two parts.
     */
    private final SimpleDateFormat mDateFormatter;
    private final IPostListListener mListener;

    BlogsAdapter(IPostListListener listener) {
        mDateFormatter = new SimpleDateFormat("MMM-dd", Locale.US);
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the listener, so it follows whatever list the listener holds.
        return mListener.itemCount();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_post_item_layout, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {

        // Rows with an image show the wrapper and spinner, and the Picasso callback hides the
        // spinner when the load ends either way.
        if (mListener.hasImageForItemAtPosition(position)) {
            holder.itemBannerWrapper.setVisibility(View.VISIBLE);
            holder.spinKitView.setVisibility(View.VISIBLE);

            // use the view's size to set the image view size
            TapWrenchApplication.getInstance().getPicasso()
                    .load(mListener.imageForItemAtPosition(position))
                    .fit()
                    .centerCrop()
                    .into(holder.postBannerImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.spinKitView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // On a failed load, a question mark icon is shown centered inside the
                            // banner instead of the cropped image.
                            holder.spinKitView.setVisibility(View.GONE);
                            holder.postBannerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.postBannerImageView.setImageResource(R.drawable.question_mark);
                        }
                    });
        } else {
            // Rows without an image hide the whole banner wrapper.
            holder.itemBannerWrapper.setVisibility(View.GONE);
        }

        // The date is always formatted, even when dates are hidden; index 0 is the month part and
        // index 1 is the day part.
        String date = mDateFormatter.format(mListener.dateForItemAtPosition(position));
        String month = date.split("-")[0];
        String day = date.split("-")[1];

        if (mListener.isShowDate()) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.monthTextView.setText(month);
            holder.dayTextView.setText(day);
        } else {
            holder.timeLayout.setVisibility(View.GONE);
        }

        holder.titleTextView.setText(mListener.titleForItemAtPosition(position));

        /*
            unescapeHtml4 converts HTML entities such as &amp; to their actual characters.
            .replaceAll("<[^>]+>", "") is to remove html tags such as <BR/> newlines
            .replaceAll("[\\n\\r]+", " ") is to replace line breaks with a single space
         */
        String descriptionText = mListener.descriptionForItemAtPosition(position).replaceAll("<[^>]+>", "").replaceAll("[\\n\\r]+", " ").trim();
        // Entities are unescaped after tags are stripped. So "&lt;b&gt;" shows as the literal text
        // "<b>" rather than being removed. Example: "Hi<br/>\nthere" becomes "Hi there".
        descriptionText = StringEscapeUtils.unescapeHtml4(descriptionText);
        holder.bodyTextView.setText(descriptionText);
    }

    // --------------------------------------------
    // region - Click Listener
    // --------------------------------------------

    public interface OnPostClickListener {
        /**
         * Callback type carrying a row position and its post.
         */
        void onPostClick(int position, BlogItem post);
    }

    // --------------------------------------------
    // endregion
    // --------------------------------------------

    // --------------------------------------------
    // region - PostViewHolder
    // --------------------------------------------

    public class PostViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        RelativeLayout itemBannerWrapper;
        ImageView postBannerImageView;
        SpinKitView spinKitView;

        LinearLayout timeLayout;
        TextView monthTextView;
        TextView dayTextView;
        TextView titleTextView;
        TextView bodyTextView;

        /**
         * The banner image and spinner are looked up inside the banner wrapper; the other views
         * are looked up in the whole row.
         */
        PostViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);

            itemBannerWrapper = itemView.findViewById(R.id.itemBannerWrapper);
            postBannerImageView = itemBannerWrapper.findViewById(R.id.postBannerImageView);
            spinKitView = itemBannerWrapper.findViewById(R.id.spinKitView);

            timeLayout = itemView.findViewById(R.id.timeLayout);
            monthTextView = itemView.findViewById(R.id.postMonthTextView);
            dayTextView = itemView.findViewById(R.id.postDayTextView);

            // This lookup runs after the one above, so the title field ends up holding the
            // postTitleTextView view.
            titleTextView = itemView.findViewById(R.id.postTitleTextView);
            bodyTextView = itemView.findViewById(R.id.postBodyTextView);
            // The whole row acts as the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects the item's current place, which can differ from the
            // bind-time position. It is NO_POSITION (-1) while a layout update is pending, and
            // then the tap opens nothing.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onSelectItemPressed(getAdapterPosition());
            }
        }
    }

    // --------------------------------------------
    // endregion
    // --------------------------------------------
}
