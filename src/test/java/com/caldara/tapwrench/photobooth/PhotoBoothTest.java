/*
 * Tests the photo booth module: the frames screen lists the frames for a page part id, shows why a
 * download failed, and opens the camera for a chosen frame; the camera shows the frame over the
 * preview; the review screen shows and shares a saved picture. config() copies the CMS module map
 * so each test can set PagePartID without touching the shared one. Image loads finish
 * asynchronously, so waits advance the main looper while polling.
 */
package com.caldara.tapwrench.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;
import com.otaliastudios.cameraview.overlay.OverlayLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoBoothTest {

    @Before
    public void setUp() {
        AppTest.startCms();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static PhotoBoothConfig config(int pagePartId) {
        // A copy, so PagePartID changes stay within the config built here.
        Map<String, Object> map = new HashMap<>(AppConfig.getAllModuleConfigFor(PhotoBoothConfig.PHOTOBOOTH).get(0).config);
        map.put("PagePartID", pagePartId);
        return new PhotoBoothConfig(map);
    }

    private static Activity openFrames(PhotoBoothConfig config) {
        Intent intent = Helpers.startingIntentWithConfig(config, config.getActivity(), context());
        // Builds the frames screen directly from the module's starting intent; the frames are
        // fetched after setup.
        return Robolectric.buildActivity(PhotoBoothFramesActivity.class, intent).setup().get();
    }

    @Test
    public void framesListShowsActiveFramesAndOpensTheCamera() {
        Activity frames = openFrames(config(5301));
        ListView list = frames.findViewById(R.id.photoBoothFramesList);
        AppTest.waitUntil(() -> list.getAdapter().getCount() > 0);
        // Page part 5301 lists two frames.
        assertEquals(2, list.getAdapter().getCount());
        // getView builds row 1 directly, as the list would when drawing it.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hope Church", ((TextView) row.findViewById(R.id.photoBoothFrameName)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.photoBoothFrameThumbnail);
        AppTest.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso's batch delay
            return thumbnail.getDrawable() != null;
        });

        // Clicking position 1 opens the camera titled with that frame's name.
        list.performItemClick(row, 1, 1);
        Intent camera = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoBoothCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Hope Church", camera.getStringExtra("ScreenTitle"));
    }

    @Test
    public void failedDownloadSaysWhy() {
        Activity frames = openFrames(config(9999));
        TextView message = frames.findViewById(R.id.photoBoothFramesMessage);
        AppTest.waitUntil(() -> message.getText().toString().startsWith("Download error!"));
        // The error text names the page part id that has no matrix module.
        assertEquals("Download error! No matrix module on page part 9999", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void cameraShowsTheFrameOverThePreviewAndTheFilterButtonTogglesIt() {
        Activity frames = openFrames(config(5301));
        ListView list = frames.findViewById(R.id.photoBoothFramesList);
        AppTest.waitUntil(() -> list.getAdapter().getCount() > 0);
        // The adapter's items are PhotoFrame objects, passed as-is to the camera's starting
        // intent.
        PhotoFrame frame = (PhotoFrame) list.getAdapter().getItem(0);
        Intent intent = PhotoBoothCameraActivity.startingIntentWithExtras(config(5301), frame, context());
        Activity camera = Robolectric.buildActivity(PhotoBoothCameraActivity.class, intent).setup().get();

        ImageView overlay = camera.findViewById(R.id.photo_booth_overlay);
        // The overlay becomes visible only after the frame image loads.
        AppTest.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return overlay.getVisibility() == View.VISIBLE;
        });
        OverlayLayout.LayoutParams lp = (OverlayLayout.LayoutParams) overlay.getLayoutParams();
        assertTrue(lp.drawOnPreview && lp.drawOnPictureSnapshot);
        camera.findViewById(R.id.toggleFilterButton).performClick();
        // One tap clears both the preview and snapshot flags together, and a second tap sets both
        // again.
        assertFalse(lp.drawOnPreview || lp.drawOnPictureSnapshot);
        camera.findViewById(R.id.toggleFilterButton).performClick();
        assertTrue(lp.drawOnPreview && lp.drawOnPictureSnapshot);
        camera.findViewById(R.id.takePictureButton).performClick();
        // Taking a picture toasts at once while the snapshot is captured.
        assertEquals("Capturing picture snapshot...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewShowsTheSavedPictureAndSharesIt() throws Exception {
        File photo = new File(context().getCacheDir(), "PhotoBooth_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 JPEG so the review screen has an image to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = PhotoBoothReviewActivity.startingIntentWithExtras(config(5301), photo.getPath(), context());
        Activity review = Robolectric.buildActivity(PhotoBoothReviewActivity.class, intent).setup().get();
        assertNotNull(((ImageView) review.findViewById(R.id.photoBoothReviewImageView)).getDrawable());

        review.findViewById(R.id.photoBoothShareButton).performClick();
        // Sharing goes through a chooser wrapping an ACTION_SEND intent.
        Intent share = shadowOf(review).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI under the app's provider authority and a cache
        // path, not as a file path.
        assertEquals("content://com.caldara.hopechurch.caldara.app.provider/cache/PhotoBooth_1.jpg", stream.toString());
    }
}
