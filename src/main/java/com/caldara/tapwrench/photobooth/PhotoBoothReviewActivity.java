/*
 * Displays the photo whose file path arrives as an extra and offers it to other apps through the
 * share sheet. startingIntentWithExtras builds the launch intent. onCreate reads the path back
 * from saved state or the intent and decodes the file into the ImageView. sharePhoto wraps the
 * file in a FileProvider content URI. The path is written back in onSaveInstanceState under the
 * same key, so it survives recreation.
 */
package com.caldara.tapwrench.photobooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.shared.BaseActivity;
import com.caldara.tapwrench.shared.Helpers;

import java.io.File;

/**
 * Shows the picture the photo booth saved and shares it with another app.
 */
public class PhotoBoothReviewActivity extends BaseActivity {

    private String mPhotoPath;

    public static Intent startingIntentWithExtras(PhotoBoothConfig config, String photoPath, Context ctx) {
        Intent intent = Helpers.startingIntentWithConfig(config, PhotoBoothReviewActivity.class, ctx);
        intent.putExtra("arg.PhotoBooth.PhotoPath", photoPath);
        intent.putExtra("ScreenName", "Photo Booth - Review");
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_booth_review);

        // Helpers.getExtrasBundle receives both the saved state and the intent. The key matches
        // the one written by startingIntentWithExtras and onSaveInstanceState, so either source
        // yields the path.
        mPhotoPath = Helpers.getExtrasBundle(savedInstanceState, getIntent()).getString("arg.PhotoBooth.PhotoPath");

        ImageView photoView = findViewById(R.id.photoBoothReviewImageView);
        // The file is decoded at full size on the main thread. BitmapFactory.decodeFile returns
        // null for an unreadable path, which leaves the ImageView empty.
        photoView.setImageBitmap(BitmapFactory.decodeFile(mPhotoPath));

        findViewById(R.id.photoBoothShareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePhoto();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("arg.PhotoBooth.PhotoPath", mPhotoPath);
        super.onSaveInstanceState(outState);
    }

    private void sharePhoto() {
        // The authority is the package name plus a fixed suffix, and it has to match a
        // FileProvider declared for the app. The read grant added below lets the receiving app
        // open the content URI without file access of its own.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".caldara.app.provider", new File(mPhotoPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.photo_booth_share_title)));
    }
}
