/*
 * Shows a grid of thumbnails for a photo gallery fetched as JSON from a web service, with tap to
 * zoom and a refresh action. onActivityCreated binds the inherited adapter to the grid, builds the
 * service URL from app config and the module's page-part ID, and starts the load. parseResponse
 * turns the reply into a PhotoGallery, whose photo list getCachedResults hands back to the base
 * class. updateViewForDisplay binds each cell, starting one thumbnail fetch per cell and keeping
 * the tasks in a list so onPause can cancel them. The same gallery object is passed to the zoom
 * screen when a thumbnail is tapped.
 */
package com.caldara.tapwrench.photos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.shared.FetchImageTask;
import com.caldara.tapwrench.shared.JsonFragment;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryFragment extends JsonFragment<PhotoGalleryImage> {
  private static final String LOAD_ERROR = "Sorry, we're having a problem retrieving photos. Please refresh to try again.";
  private ArrayList<FetchImageTask> imageFetchTasks;
  private GridView grid;
  /**
   * A compile-time constant, so it can serve both as the menu item ID and as a switch case label.
   */
  private final int refreshButtonId = 0;

  private PhotoGallery gallery;
  private List<PhotoGalleryImage> photos = new ArrayList<PhotoGalleryImage>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photo_gallery, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // The task list must exist before loadData runs, because binding cells adds fetch tasks to it.
    imageFetchTasks = new ArrayList<FetchImageTask>();
    grid = getActivity().findViewById(R.id.photo_gallery_grid);
    grid.setAdapter(adapter);

    setUrl(getServiceUrl());
    loadData();
  }

  @Override
  public void onPause() {
    super.onPause();

    // cancel the Async Tasks that load the images
    for (FetchImageTask task : imageFetchTasks) {
      task.cancel(true);
    }
  }

  private String getServiceUrl() {
    // Config is loaded first so the site URL and API key getters have values to return.
    AppConfig.load(getActivity());
    String baseUrl = AppConfig.getSiteURL();
    String apiKey = AppConfig.getAPIKey();
    // The page-part ID is narrowed to int and then widened to long for %d; for ID 42 the path ends
    // in photo_galleries/42.json followed by the api_key query.
    long pagePartID = mModuleConfig.getPagePartID().intValue();
    String url = String.format(Locale.US, "%s/swx/api/v1/photo_galleries/%d.json?api_key=%s", baseUrl, pagePartID, apiKey);
    Log.v("SERVICE_URL", url);
    return url;
  }

  @Override
  protected List<PhotoGalleryImage> getCachedResults() {
    return photos;
  }

  @Override
  protected void parseResponse(Object data) {
    try {
      if (data == null) {
        // No data means the request failed
        mActionsHandler.showToastWithMessage(LOAD_ERROR);
        return;
      }

      // Parse the settings data from the JSONArray
      JSONObject settingsEntity = ((JSONArray)data).getJSONObject(0);
      JSONArray settingsArray = settingsEntity.getJSONArray("settings");
      JSONObject settings = settingsArray.getJSONObject(0);

      // Parse the photo gallery data from the JSONArray
      JSONArray photoGalleryEntity = settingsEntity.getJSONArray("photos");

      // Create a PhotoGallery which will parse, hold and share data internally
      gallery = new PhotoGallery(settings, photoGalleryEntity);
      photos = gallery.getPhotos();
    } catch (JSONException e) {
      e.printStackTrace();
      mActionsHandler.showToastWithMessage(LOAD_ERROR);
    }
  }

  @Override
  protected View updateViewForDisplay(PhotoGalleryImage photo, int position, View view, ViewGroup parent) {
    // A null view means no recycled cell; a recycled cell still carries the fetch task from its
    // previous binding as its tag.
    boolean populate = view == null;
    if (populate) {
      view = getActivity().getLayoutInflater().inflate(R.layout.photo_gallery_item, parent, false);
    }
    ImageButton imageView = view.findViewById(R.id.gallery_photo);
    // Resetting to the placeholder keeps a reused cell from showing the previous photo while the
    // new thumbnail loads.
    imageView.setImageResource(R.drawable.list_thumbnail_placeholder);
    // The button's tag holds the position for the click handler, while the cell view's tag holds
    // the fetch task.
    imageView.setTag(position);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int selected = (int) view.getTag();
        // The zoom screen gets the whole gallery plus the tapped index, so it can page through the
        // neighbours.
        Intent intent = PhotoZoomActivity.startingIntentWithExtras(mModuleConfig, gallery, selected, getActivity());
        startActivity(intent);
      }
    });

    Context context = getActivity().getApplicationContext();
    final FetchImageTask task = new FetchImageTask(imageView, ImageDimensions.THUMBNAIL_100,
        context.getAssets());

    // Cancelling the old task stops a slow earlier fetch from still delivering its image into this
    // reused button, and removing it keeps the list from growing with every rebinding.
    if (!populate) {
      // AsyncTask already exists, so cancel it before recreating, and stop keeping it
      AsyncTask prevTask = (AsyncTask) view.getTag();
      prevTask.cancel(true);
      imageFetchTasks.remove(prevTask);
    }
    view.setTag(task);
    imageFetchTasks.add(task);
    // The fetch is keyed by the photo's file key and sized to the 100-pixel thumbnail dimension.
    task.execute(photo.getFileKey());
    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    MenuItem refreshButton = menu.add(Menu.NONE, refreshButtonId, Menu.NONE, "Refresh");
    refreshButton.setIcon(R.drawable.ic_action_refresh);
    refreshButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case refreshButtonId:
        loadData(false);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
