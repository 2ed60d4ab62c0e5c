/*
 * Lists the photo booth frames of the current module and opens the camera screen for the tapped
 * frame. onCreate resolves a PhotoBoothConfig and builds an adapter whose rows show each frame's
 * name and a thumbnail loaded through the app's Picasso instance. It also wires the list so that
 * one message view appears whenever the adapter is empty. loadFrames then asks PBServices for the
 * frames and fills the adapter. That same message view carries the loading text, the no-frames
 * notice or the server's error message.
 */
package com.caldara.tapwrench.photobooth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.shared.BaseActivity;

import java.util.ArrayList;

/**
 * The photo booth module's first screen: the active frames of the module, each opening the camera
 * screen with that frame over the preview.
 */
public class PhotoBoothFramesActivity extends BaseActivity {

    private PhotoBoothConfig mConfig;
    private ArrayAdapter<PhotoFrame> mAdapter;
    private TextView mMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_booth_frames);

        // The base class's module config is reused when it is already a PhotoBoothConfig.
        // Otherwise a new PhotoBoothConfig is built from the generic config's raw config field.
        mConfig = (mModuleConfig instanceof PhotoBoothConfig)
                ? (PhotoBoothConfig) mModuleConfig
                : new PhotoBoothConfig(mModuleConfig.config);

        mMessageView = findViewById(R.id.photoBoothFramesMessage);
        mAdapter = new ArrayAdapter<PhotoFrame>(this, R.layout.photo_booth_frame_item, R.id.photoBoothFrameName) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter's getView inflates or recycles the row and fills the name TextView
                // from the item's toString. The next lines overwrite that text with the frame's
                // name and load the thumbnail.
                View view = super.getView(position, convertView, parent);
                PhotoFrame frame = getItem(position);
                ((TextView) view.findViewById(R.id.photoBoothFrameName)).setText(frame.getName());
                ImageView thumbnail = view.findViewById(R.id.photoBoothFrameThumbnail);
                TapWrenchApplication.getInstance().getPicasso()
                        .load(frame.getThumbnailImageURLString())
                        .into(thumbnail);
                return view;
            }
        };

        ListView listView = findViewById(R.id.photoBoothFramesList);
        listView.setAdapter(mAdapter);
        // While the adapter is empty the list hides and this view shows. That is why loading,
        // empty and error texts are all put on this one view.
        listView.setEmptyView(mMessageView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The frame is looked up by the tapped position in the adapter, so it is the exact
                // object the row was drawn from.
                startActivity(PhotoBoothCameraActivity.startingIntentWithExtras(mConfig, mAdapter.getItem(position), PhotoBoothFramesActivity.this));
            }
        });

        loadFrames();
    }

    private void loadFrames() {
        mMessageView.setText(R.string.loading);
        PBServices.downloadFramesForModule(mConfig, new Response.Listener<FramesResponseObject>() {
            @Override
            public void onResponse(FramesResponseObject response) {
                // The adapter is cleared first so a reload never appends to frames from an earlier
                // response. On failure the list ends up empty, which makes the error message
                // visible.
                mAdapter.clear();
                if (response.getSuccess()) {
                    ArrayList<PhotoFrame> frames = response.getProducts();
                    mAdapter.addAll(frames);
                    // This text is set even on success, but it only appears when the frame list
                    // came back empty.
                    mMessageView.setText(R.string.photo_booth_no_frames);
                } else {
                    mMessageView.setText(response.getMessage());
                }
            }
        }, TapWrenchApplication.getInstance().getRequestQueue());
    }
}
