/*
 * Full-screen host for PhotoZoomFragment, launched with a gallery and the index of the chosen
 * photo as extras. On first creation the fragment is added with the intent's extras as its
 * arguments. After recreation the fragment manager restores the fragment, and it is found again by
 * its tag. Each touch reaching the activity goes to a GestureDetector whose listener is that
 * fragment, and then normal dispatch continues.
 */
package com.caldara.tapwrench.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.shared.Helpers;

/**
 * Hosts PhotoZoomFragment and hands every touch to it through a GestureDetector, so flings step
 * through the gallery.
 */
public class PhotoZoomActivity extends BaseActivityWithInteraction {
  private GestureDetector gestureDetector;

  public static Intent startingIntentWithExtras(ModuleConfig config, PhotoGallery gallery, int index, Context context) {
    Intent intent = Helpers.startingIntentWithConfig(config, PhotoZoomActivity.class, context);
    intent.putExtra("arg.PhotoGallery.PhotoGallery", gallery);
    intent.putExtra("arg.PhotoGallery.SelectedPhotoIndex", index);
    intent.putExtra("ScreenName", "Photo Gallery - Zoom");
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PhotoZoomFragment fragment;
    if (savedInstanceState == null) {
      fragment = new PhotoZoomFragment();
      fragment.setArguments(getIntent().getExtras());
      // commitNow attaches the fragment synchronously, before the detector is built on it below.
      getSupportFragmentManager().beginTransaction()
          .add(android.R.id.content, fragment, "PhotoZoomFragment")
          .commitNow();
    } else {
      // This uses the same tag as the add above. The restored instance is reused rather than a
      // second fragment being stacked.
      fragment = (PhotoZoomFragment) getSupportFragmentManager().findFragmentByTag("PhotoZoomFragment");
    }
    gestureDetector = new GestureDetector(this, fragment);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The detector's return value is ignored, so the views below still receive every event as
    // well.
    gestureDetector.onTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }
}
