/*
 * An AsyncTask that turns a file key into a Bitmap off the main thread and puts it into an
 * ImageView or an ImageSwitcher. doInBackground first tries the app's bundled assets under the
 * file key. Only when opening that asset fails does it build a sized asset-server URL and download
 * the image. onPostExecute then shows the result on the main thread. The ImageSwitcher path can
 * set one image without the switcher's animations.
 */
package com.caldara.tapwrench.shared;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.caldara.tapwrench.models.ImageDimensions;
import com.caldara.tapwrench.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads the image of a file key in the background and shows it in an ImageView or ImageSwitcher.
 * A copy bundled in the app's assets under the file key is used first; otherwise the image is
 * downloaded from the asset server at the given size.
 */
public class FetchImageTask extends AsyncTask<String, Void, Bitmap> {
  private final View target;
  private final ImageDimensions dimensions;
  private final AssetManager assets;
  private final boolean animate;

  public FetchImageTask(ImageView imageView, ImageDimensions dimensions, AssetManager assets) {
    // ImageView targets always pass true for animate; the flag only matters for an ImageSwitcher.
    this(imageView, dimensions, assets, true);
  }

  public FetchImageTask(ImageSwitcher imageSwitcher, ImageDimensions dimensions, AssetManager assets, Boolean animate) {
    // The cast to View makes this call resolve to the private constructor rather than to this same
    // constructor.
    this((View) imageSwitcher, dimensions, assets, animate);
  }

  private FetchImageTask(View target, ImageDimensions dimensions, AssetManager assets, Boolean animate) {
    this.target = target;
    this.dimensions = dimensions;
    this.assets = assets;
    // The Boolean is unboxed here, so a null animate flag throws NullPointerException.
    this.animate = animate;
  }

  @Override
  protected Bitmap doInBackground(String... fileKeys) {
    String fileKey = fileKeys[0];
    // Only the first key is used. AssetManager.open throws IOException when no asset has that
    // name, and that is the signal to fall back to the network.
    try (InputStream in = assets.open(fileKey)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException notBundled) {
      // not in the assets: download it
    }

    // For example, key k with NORMAL_480 becomes "k?w=480&h=480" before
    // StringUtil.assetURLWithSuffix builds the URL. Locale.US keeps the digits in ASCII.
    String url = StringUtil.assetURLWithSuffix(String.format(Locale.US, "%s?w=%d&h=%d",
        fileKey, dimensions.getWidth(), dimensions.getHeight()));
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      try (InputStream in = connection.getInputStream()) {
        return BitmapFactory.decodeStream(in);
      }
    } catch (IOException e) {
      // Any I/O failure returns null and leaves the target unchanged, because onPostExecute skips
      // a null bitmap. This includes an HTTP error status, which makes getInputStream throw.
      Log.w("FetchImageTask", "Could not load " + url + ": " + e.getMessage());
      return null;
    } finally {
      if (connection != null) {
        // The connection is released whether the download succeeded or failed.
        connection.disconnect();
      }
    }
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    // A null bitmap covers both a failed download and data that BitmapFactory could not decode. A
    // cancelled task also shows nothing.
    if (bitmap == null || isCancelled()) {
      return;
    }
    if (target instanceof ImageSwitcher) {
      ImageSwitcher switcher = (ImageSwitcher) target;
      BitmapDrawable drawable = new BitmapDrawable(switcher.getResources(), bitmap);
      if (animate) {
        switcher.setImageDrawable(drawable);
      } else {
        // The switcher's animations are saved and cleared so that this one change happens without
        // them. They are then restored for later switches.
        Animation in = switcher.getInAnimation();
        Animation out = switcher.getOutAnimation();
        switcher.setInAnimation(null);
        switcher.setOutAnimation(null);
        switcher.setImageDrawable(drawable);
        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
      }
    } else {
      ((ImageView) target).setImageBitmap(bitmap);
    }
  }
}
