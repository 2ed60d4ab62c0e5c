/*
 * Runs the photo booth camera screen: a live preview with the chosen frame drawn over it, buttons
 * to capture, flip the camera and toggle the frame, and a hand-off to the review screen. onCreate
 * restores the config and the selected frame, then asks Picasso for the frame image. Once the
 * bitmap arrives it is kept in mOverlay and shown in the overlay view. The camera opens and gets
 * its picture listener in onResume and loses both in onPause. A captured snapshot is written to a
 * temp file, whose path starts PhotoBoothReviewActivity.
 */
package com.caldara.tapwrench.photobooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.overlay.OverlayLayout;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.shared.BaseActivity;
import com.caldara.tapwrench.shared.Helpers;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;

public class PhotoBoothCameraActivity extends BaseActivity implements View.OnClickListener {

    private CameraView mCameraView;

    private PhotoFrame mSelectedFrame;
    private PhotoBoothConfig mConfig;

    /**
     * Held in a field because Picasso keeps only a weak reference to targets; a local one could be
     * collected before the frame loads.
     */
    private Target mTarget;
    /**
     * Null until the frame image loads; processPhotoResult drops pictures while it is null.
     */
    private Bitmap mOverlay;

    /**
     * The frame travels as a parcelable under the same key that onCreate and onSaveInstanceState
     * use, and its name becomes the screen title.
     */
    public static Intent startingIntentWithExtras(PhotoBoothConfig config, PhotoFrame selectedFrame, Context ctx) {

        Intent intent = Helpers.startingIntentWithConfig(config, PhotoBoothCameraActivity.class, ctx);
        intent.putExtra("arg.PhotoBooth.SelectedPhotoFrame", selectedFrame);
        intent.putExtra("ScreenName", "Photo Booth - Camera View");
        intent.putExtra("ScreenTitle", selectedFrame.getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);

        if (mModuleConfig instanceof PhotoBoothConfig) {
            mConfig = (PhotoBoothConfig)mModuleConfig;
        }
        else {
            mConfig = new PhotoBoothConfig(mModuleConfig.config);
        }

        // Helpers supplies the bundle from saved state or the launching intent; mSelectedFrame is
        // dereferenced below, so the bundle must carry the frame.
        Bundle extras = Helpers.getExtrasBundle(savedInstanceState, getIntent());

        mSelectedFrame = extras.getParcelable("arg.PhotoBooth.SelectedPhotoFrame");

        mCameraView = findViewById(R.id.camera_view_activity_take_picture);
        mCameraView.setLifecycleOwner(this);
        mCameraView.setMode(Mode.PICTURE);
        mCameraView.setAudio(Audio.OFF);

        mTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // A null bitmap only logs a warning and leaves mOverlay null; onBitmapFailed does
                // nothing, with the same effect.
                if (bitmap == null) {
                    Log.w("TAG", "Null");
                }
                else {
                    mOverlay = bitmap;
                    showFrame();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso picasso = TapWrenchApplication.getInstance().getPicasso();

        picasso.load(mSelectedFrame.getPrimaryImageURLString()).into(mTarget);

        Button takePictureButton = findViewById(R.id.takePictureButton);
        takePictureButton.setOnClickListener(this);

        Button flipCameraButton = findViewById(R.id.flipCameraButton);
        flipCameraButton.setOnClickListener(this);

        ToggleButton filter = findViewById(R.id.toggleFilterButton);
        filter.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.open();
        // The listener is added on every resume and cleared in onPause, so exactly one is
        // registered while the screen is in front.
        mCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {

                super.onPictureTaken(result);
                // Picture was taken!
                try {
                    processPhotoResult(result);
                } catch(IOException ex) {
                    Log.e( "PBCameraActivity", "Failed to merge user's photo with selected photo frame: " +ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraView.clearCameraListeners();
        mCameraView.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putParcelable("arg.PhotoBooth.SelectedPhotoFrame", mSelectedFrame);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.takePictureButton:
                capturePictureSnapshot();
                break;

            case R.id.flipCameraButton:
                toggleCamera();
                break;

            case R.id.toggleFilterButton:
                toggleOverlay();
                break;
        }
    }

    /**
     * important picks a long toast, otherwise a short one.
     */
    private void message(String content, boolean important) {
        if (important) {
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    private void capturePictureSnapshot() {

        // Presses during a capture are ignored; snapshots need the GL_SURFACE preview, and
        // otherwise a long toast explains why nothing is taken.
        if (mCameraView.isTakingPicture()) return;
        if (mCameraView.getPreview() != Preview.GL_SURFACE) {
            message("Picture snapshots are only allowed with the GL_SURFACE preview.", true);
            return;
        }
        message("Capturing picture snapshot...", false);
        mCameraView.takePictureSnapshot();
    }

    private void toggleCamera() {
        // Flipping is refused mid-capture; toggleFacing returns the new facing, which picks the
        // toast.
        if (mCameraView.isTakingPicture() || mCameraView.isTakingVideo()) return;
        Facing newFacing = mCameraView.toggleFacing();
        switch (newFacing) {
            case BACK:
                message("Switched to back camera!", false);
                break;

            case FRONT:
                message("Switched to front camera!", false);
                break;
        }
    }

    private void toggleOverlay() {

        View overlay = mCameraView.findViewById(R.id.photo_booth_overlay);
        OverlayLayout.LayoutParams lp = (OverlayLayout.LayoutParams) overlay.getLayoutParams();
        // The snapshot flag follows the preview flag, so the frame is saved in the picture exactly
        // when it is visible; for example, one tap turns both true into both false.
        lp.drawOnPreview = !lp.drawOnPreview;
        lp.drawOnPictureSnapshot = lp.drawOnPreview;
        overlay.setLayoutParams(lp);
    }

    private void processPhotoResult(PictureResult result) throws IOException {

        // Without a loaded frame bitmap the picture is dropped, and the user is told so.
        if (mOverlay == null) {
            message("The photo frame has not loaded yet, so no picture was taken.", true);
            return;
        }

        // createTempFile adds a generated part between the timestamp prefix and .jpg, so names
        // stay unique even within one millisecond, and places the file in the system temp
        // directory.
        String fileNamePrefix = "PhotoBooth_" +System.currentTimeMillis();
        File photo = File.createTempFile(fileNamePrefix, ".jpg");
        // toFile writes asynchronously; the callback gets null when writing failed, and then no
        // review screen opens.
        result.toFile(photo, new FileCallback() {
            @Override
            public void onFileReady(File finalPhoto) {

                if (finalPhoto == null) {
                    return;
                }
                Intent intent = PhotoBoothReviewActivity.startingIntentWithExtras(mConfig, finalPhoto.getPath(), PhotoBoothCameraActivity.this);

                startActivity(intent);
            }
        });
    }

    private void showFrame() {

        ImageView imageView = findViewById(R.id.photo_booth_overlay);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(mOverlay);
        // FIT_CENTER scales the frame to fit inside the view, centred, while keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
