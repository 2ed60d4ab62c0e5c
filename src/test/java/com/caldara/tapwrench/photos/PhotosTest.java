package com.caldara.tapwrench.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Before
    public void setUp() {
        AppTest.startCms();
    }

    private Activity openGallery(int pagePartId) {
        // Copies the first photo gallery module's config map, so setting PagePartID does not
        // change the map held by the loaded configuration.
        Map<String, Object> map = new HashMap<>(AppConfig.getAllModuleConfigFor(ModuleConfig.PHOTOGALLERY).get(0).config);
        map.put("PagePartID", pagePartId);
        Intent intent = Helpers.startingIntentWithConfig(new ModuleConfig(map), DrawerNavigationActivity.class, RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume, so the gallery fragment
        // begins loading before the activity is returned.
        return Robolectric.buildActivity(DrawerNavigationActivity.class, intent).setup().get();
    }

    @Test
    public void galleryShowsThumbnailsRefreshesAndOpensTheTappedPhoto() {
        Activity activity = openGallery(5201);
        GridView grid = activity.findViewById(R.id.photo_gallery_grid);
        // Page part 5201 is expected to give five photos.
        AppTest.waitUntil(() -> grid.getAdapter().getCount() == 5);

        // A null convertView makes the adapter build a fresh row for position 2, the third photo.
        ImageButton third = grid.getAdapter().getView(2, null, grid).findViewById(R.id.gallery_photo);
        // Clicks only after the thumbnail bitmap has loaded.
        AppTest.waitUntil(() -> third.getDrawable() instanceof BitmapDrawable);
        third.performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // reads its extras directly.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(2, zoom.getIntExtra("arg.PhotoGallery.SelectedPhotoIndex", -1));
        PhotoGallery gallery = zoom.getParcelableExtra("arg.PhotoGallery.PhotoGallery");
        // The gallery carried in the extra keeps the grid order, so index 2 matches the clicked
        // third row.
        assertEquals("picnic-3.jpg", gallery.getPhotos().get(2).getFileKey());

        PhotoGalleryFragment fragment = (PhotoGalleryFragment) ((DrawerNavigationActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        List<PhotoGalleryImage> before = fragment.getCachedResults();
        assertTrue(shadowOf(activity).clickMenuItem(0));
        // Compares by reference: the refresh counts as finished once the fragment holds a new list
        // object, even if its contents are equal.
        AppTest.waitUntil(() -> fragment.getCachedResults() != before);
        assertEquals(5, grid.getAdapter().getCount());
    }

    @Test
    public void failedGalleryRequestShowsTheProblem() {
        // Page part 9999 is expected to make the gallery request fail.
        Activity activity = openGallery(9999);
        AppTest.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, we're having a problem retrieving photos. Please refresh to try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) activity.findViewById(R.id.photo_gallery_grid)).getAdapter().getCount());
    }

    /**
     * Swipes horizontally at y 300 from fromX to toX in 20 ms, then returns the photo index that
     * the zoom fragment writes into its saved state under the same key as the intent extra.
     */
    private static int fling(Activity zoom, float fromX, float toX) {
        long t = 1000;
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
        Bundle state = new Bundle();
        ((PhotoZoomActivity) zoom).getSupportFragmentManager().findFragmentByTag("PhotoZoomFragment").onSaveInstanceState(state);
        return state.getInt("arg.PhotoGallery.SelectedPhotoIndex");
    }

    @Test
    public void flingsStepThroughThePhotosAndStopAtBothEnds() {
        Activity activity = openGallery(5201);
        GridView grid = activity.findViewById(R.id.photo_gallery_grid);
        AppTest.waitUntil(() -> grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.gallery_photo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the zoom screen from the captured intent, starting at index 3 of 0–4.
        Activity zoom = Robolectric.buildActivity(PhotoZoomActivity.class, intent).setup().get();
        ImageSwitcher switcher = zoom.findViewById(R.id.photo_zoom_image);
        AppTest.waitUntil(() -> ((ImageView) switcher.getCurrentView()).getDrawable() != null);

        // A right-to-left swipe moves from 3 to the last photo, 4; the second swipe stays at 4.
        assertEquals(4, fling(zoom, 400, 50));
        assertEquals(4, fling(zoom, 400, 50));
        assertEquals(3, fling(zoom, 50, 400));
        // Left-to-right swipes go 3→2→1→0→0, so the last swipe is checked at the first end.
        for (int i = 0; i < 4; i++) fling(zoom, 50, 400);
        assertEquals(0, fling(zoom, 50, 400));
    }
}
