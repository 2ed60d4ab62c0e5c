/*
 * Pages through a list of ExhibitMedia in a ViewPager backed by ExhibitsMediaAdapter, opening at a
 * given index. Both values travel in the intent built by startingIntentWithExtras, and the screen
 * finishes at once when the media list is missing.
 */
package com.caldara.tapwrench.exhibits_v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.ExhibitsMediaAdapter;

import java.util.ArrayList;

/**
 * An exhibit's photos full screen, one page each, opened at the tapped photo.
 */
public class ExhibitsSlidingMediaItemsActivity extends BaseActivityWithInteraction {
    /**
     * Private, so startingIntentWithExtras is the only way the list gets into the intent.
     */
    private static final String ARG_MEDIA = "arg.Exhibits.Media";

    public static Intent startingIntentWithExtras(ModuleConfig config, ArrayList<ExhibitMedia> media, int startingIndex, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(config, ExhibitsSlidingMediaItemsActivity.class, context);
        // For a config titled 'Fossils' the ScreenName becomes 'Exhibit Media - Fossils'.
        intent.putExtra("ScreenName", "Exhibit Media - " + config.getTitle());
        intent.putParcelableArrayListExtra(ARG_MEDIA, media);
        intent.putExtra(Parcels.EXHIBIT_ITEM_INDEX.toString(), startingIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibits_sliding_media_items);

        ArrayList<ExhibitMedia> media = getIntent().getParcelableArrayListExtra(ARG_MEDIA);
        if (media == null) {
            finish();
            return;
        }
        ViewPager pager = findViewById(R.id.media_pager);
        pager.setAdapter(new ExhibitsMediaAdapter(media, true, this));
        // A missing index extra opens the first page; ViewPager clamps an index past the end to
        // the last page.
        pager.setCurrentItem(getIntent().getIntExtra(Parcels.EXHIBIT_ITEM_INDEX.toString(), 0));
    }
}
