/*
 * Shows one gallery photo at a time in an ImageSwitcher and steps to the neighbouring photo on a
 * horizontal fling. The gallery and selected index come from a bundle built from saved state or
 * the arguments, and onSaveInstanceState writes them under the same keys so a recreated fragment
 * resumes at the same photo. Each load starts a FetchImageTask against the switcher, whose child
 * views come from makeView as black, fit-centered image views. Of the gesture callbacks only
 * onFling acts, turning swipe direction into a move to the previous or next index, bounded at both
 * ends.
 */
package com.caldara.tapwrench.photos;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.shared.FetchFragment;
import com.caldara.tapwrench.shared.FetchImageTask;
import com.caldara.tapwrench.shared.Helpers;

import java.util.ArrayList;
import java.util.List;

public class PhotoZoomFragment extends FetchFragment implements ViewSwitcher.ViewFactory,
    GestureDetector.OnGestureListener {
  private List<FetchImageTask> imageFetchTasks = new ArrayList<FetchImageTask>();

  private PhotoGallery gallery;
  private int selected;

  /**
   * Names the direction the finger moved, not the direction of travel through the photos.
   */
  private enum DIRECTION {LEFT, RIGHT};

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photo_zoom, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // A helper picks the bundle from saved state or the arguments; the selected index falls back
    // to 0 when absent.
    Bundle extrasBundle = Helpers.getExtrasBundle(savedInstanceState, getArguments());
    gallery = extrasBundle.getParcelable("arg.PhotoGallery.PhotoGallery");
    selected = extrasBundle.getInt("arg.PhotoGallery.SelectedPhotoIndex", 0);

    ImageSwitcher imageSwitcher = getActivity().findViewById(R.id.photo_zoom_image);
    // The factory is set before any load because the switcher builds its child views through
    // makeView.
    imageSwitcher.setFactory(this);
    imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));

    loadPhoto(selected);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Passed to onActivityCreated for re-instantiation
    outState.putParcelable("arg.PhotoGallery.PhotoGallery", gallery);
    outState.putInt("arg.PhotoGallery.SelectedPhotoIndex", selected);
    super.onSaveInstanceState(outState);
  }

  private void loadPhoto(int position) {
    loadPhoto(position, true, false);
  }

  /**
   * The position must lie within the gallery's photo list, or get throws; the animate flag is
   * passed to the task so it controls the fade between images.
   */
  private void loadPhoto(int position, Boolean animate, Boolean preload) {
    Context context = getActivity().getApplicationContext();
    PhotoGalleryImage photo = gallery.getPhotos().get(position);
    ImageSwitcher imageSwitcher = getActivity().findViewById(R.id.photo_zoom_image);

    final FetchImageTask task = new FetchImageTask(imageSwitcher, ImageDimensions.NORMAL_480,
        context.getAssets(), animate);
    // The switcher is tagged with the newest task, and each task is kept in the list.
    imageSwitcher.setTag(task);
    imageFetchTasks.add(task);
    task.execute(photo.getFileKey());
  }

  private void preloadPhotos(List<Integer> positions) {
    for (Integer position : positions) {
      loadPhoto(position, false, true);
    }
  }

  /**
   * A right swipe goes back and a left swipe goes forward; with five photos and selected at 4 a
   * left swipe returns without loading, while at 2 a right swipe loads index 1. The index changes
   * before the load, so saved state then holds the new position.
   */
  private void loadPhotoForSwipe(DIRECTION direction) {
    int numPhotos = gallery.getPhotos().size();
    if (direction == DIRECTION.RIGHT) {
      // Stop at the first photo
      if (selected == 0) { return; }
      loadPhoto(--selected);
    } else {
      // Stop at the last photo
      if (selected == (numPhotos - 1)) { return; }
      loadPhoto(++selected);
    }
  }

  @Override
  public View makeView() {
    ImageView imageView = new ImageView(getActivity());
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    imageView.setBackgroundColor(Color.BLACK);
    return imageView;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent ev0, MotionEvent ev1, float velX, float velY) {
    Log.d("---onFling---", ev0.toString() + ev1.toString());
    // A start x greater than the end x means the finger moved left; equal x values fall to the
    // right-swipe branch.
    if (ev0.getX() > ev1.getX()) {
      Log.v("--swipe__", "LEFT");
      loadPhotoForSwipe(DIRECTION.LEFT);
    } else {
      Log.v("--swipe__", "RIGHT");
      loadPhotoForSwipe(DIRECTION.RIGHT);
    }
    return false;
  }

  /**
   * The remaining gesture callbacks take no action, and those returning a value report the event
   * as not consumed.
   */
  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }
}
