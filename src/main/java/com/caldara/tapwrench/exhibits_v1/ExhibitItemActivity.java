/*
 * Reads one ExhibitItem from the intent, finishing at once when it is missing, and shows it
 * through an ExhibitsSlidingPageFragment given a one-item ExhibitItemCollection and index 0. The
 * fragment reports photo taps back through onClickMediaToFullscreen, and the button handlers read
 * the same item from the intent again rather than keeping it in a field.
 */
package com.caldara.tapwrench.exhibits_v1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.exhibits_v2.ExhibitCardsActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.ExhibitMedia;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;

import java.util.ArrayList;

/**
 * Shows the exhibit item of extra Parcels.EXHIBIT_ITEM on one ExhibitsSlidingPageFragment; its
 * photos open full screen. The fragment's Video and Map buttons call onVideoButtonTapped and
 * onMapButtonTapped here (android:onClick), which open them as ExhibitCardsActivity does.
 */
public class ExhibitItemActivity extends BaseActivityWithInteraction implements ExhibitsSlidingPageFragment.OnFullscreenMediaListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_item);

        ExhibitItem item = getIntent().getParcelableExtra(Parcels.EXHIBIT_ITEM.toString());
        if (item == null) {
            finish();
            return;
        }
        getIntent().putExtra("ScreenTitle", item.getName());
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            ExhibitItemCollection collection = new ExhibitItemCollection();
            collection.getItems().add(item);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.exhibitItemFragmentContainer, ExhibitsSlidingPageFragment.newInstance(mModuleConfig, 0, collection))
                    .commit();
        }
    }

    @Override
    public void onClickMediaToFullscreen(ArrayList<ExhibitMedia> galleryMedia, int startingIndex) {
        // A separate ModuleConfig from the same config map carries this screen's title, which the
        // slideshow intent turns into the ScreenName 'Exhibit Media - <title>'.
        ModuleConfig slideshowConfig = new ModuleConfig(mModuleConfig.config);
        slideshowConfig.setTitle(getTitle().toString());
        Intent intent = ExhibitsSlidingMediaItemsActivity.startingIntentWithExtras(slideshowConfig, galleryMedia, startingIndex, this);
        startActivity(intent);
    }

    public void onVideoButtonTapped(View button) {
        ExhibitCardsActivity.openVideo(getIntent().getParcelableExtra(Parcels.EXHIBIT_ITEM.toString()), this);
    }

    public void onMapButtonTapped(View button) {
        // onCreate finishes when this extra is missing, so the item is present whenever this
        // button can be tapped.
        ExhibitItem item = getIntent().getParcelableExtra(Parcels.EXHIBIT_ITEM.toString());
        Intent intent = Helpers.mapStartingIntentWithConfig(mModuleConfig, item.getMapLocation(), this);
        // A null intent from mapStartingIntentWithConfig makes the tap do nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
