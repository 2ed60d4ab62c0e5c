/*
 * Lists a media archive module's episodes and opens the episode screen that matches the module
 * kind. onStart first shows the episodes already stored in Realm for this page part, then always
 * fetches fresh ones. Each successful fetch writes every episode to Realm and replaces mEpisodes
 * with the stored copies, so the rows show what Realm holds. A stored playback position survives a
 * refresh because it is copied into each parsed episode before the write. Cells are drawn by
 * CollectionsRecyclerViewAdapter through the ICollectionListListener methods here.
 */
package com.caldara.tapwrench.media_archive;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.exhibits_v2.ICollectionListListener;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.shared.BaseActivityWithCollapsingToolbar;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.CollectionsRecyclerViewAdapter;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The first screen of a media archive module: the module's episodes, fetched into Realm, a tap
 * opening the episode screen of the module's version.
 */
public class MediaEpisodesActivity extends BaseActivityWithCollapsingToolbar implements ICollectionListListener {
    /**
     * Set in onCreate, either the module config itself or a MediaArchiveModuleConfig built from
     * its raw config.
     */
    private MediaArchiveModuleConfig mConfig;
    /**
     * Starts as an empty list, then holds either Realm query results or the list returned by
     * storeEpisodes.
     */
    private List<Episode> mEpisodes = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.exhibits_collections_layout;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public int getCellLayoutResId() {
        return R.layout.exhibits_collection_item_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A config of another class is rebuilt from its raw config so the media archive getters
        // are available.
        if (mModuleConfig instanceof MediaArchiveModuleConfig)
            mConfig = (MediaArchiveModuleConfig) mModuleConfig;
        else
            mConfig = new MediaArchiveModuleConfig(mModuleConfig.config);
        if (StringUtil.isNullOrEmpty(mTitle))
            mTitle = mConfig.getTitle();
        mCollapsingToolbar.setTitle(mTitle);
        mRecyclerView.setAdapter(new CollectionsRecyclerViewAdapter(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateBannerImageWithDrawable(mHeaderImageView, mConfig.getBanner());
        showStoredEpisodes();
        // Unlike the guides screen, a fetch runs on every start, even after stored episodes were
        // shown.
        fetchEpisodes();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchEpisodes();
                }
            });
        }
    }

    private void fetchEpisodes() {
        // For example, page part 12 gives ".../media/episodes/?pagePartId=12".
        String url = String.format(Locale.US, "%s/media/episodes/?pagePartId=%d", AppConfig.getAPIv3(), mConfig.getPagePartID());
        startRefreshing();
        mRequestQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "Episodes" key or a failing episode lands in the catch, and
                    // mEpisodes keeps its previous value. Episodes committed before the failing
                    // one stay in Realm.
                    mEpisodes = storeEpisodes(response.getJSONArray("Episodes"));
                } catch (Exception ex) {
                    handleFailedFetch("Error: " + ex.getMessage());
                }
                stopRefreshing();
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mEpisodes is left as it was after a network error.
                handleFailedFetch("Download error! Check internet connection.");
                stopRefreshing();
            }
        }));
    }

    /**
     * Saves the episodes, keeping the playback position already stored for each; returns the stored
     * episodes in the order given.
     */
    private List<Episode> storeEpisodes(JSONArray jsonEpisodes) throws Exception {
        List<Episode> episodes = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (int i = 0; i < jsonEpisodes.length(); i++) {
                // Each episode carries the module's page part id, which showStoredEpisodes filters
                // on.
                Episode episode = new Episode(jsonEpisodes.getJSONObject(i), mConfig.getPagePartID());
                // The stored position is read before the write, so writing the parsed episode over
                // the stored one does not replace the saved position with the parsed value.
                Episode stored = realm.where(Episode.class).equalTo("episodeId", episode.getEpisodeId()).findFirst();
                if (stored != null) {
                    episode.saveAudioPlaybackPosition(stored.getAudioPlaybackPosition());
                }
                // One transaction per episode, so 10 episodes make 10 commits.
                realm.beginTransaction();
                // The copy returned by Realm, not the parsed object, is what the list holds.
                episodes.add(realm.copyToRealmOrUpdate(episode));
                realm.commitTransaction();
            }
        }
        return episodes;
    }

    private void showStoredEpisodes() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Only episodes of this module's page part are shown.
            mEpisodes = realm.where(Episode.class).equalTo("pagePartId", mConfig.getPagePartID()).findAll();
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEpisodes.size();
    }

    @Override
    public void onSelectItemPressed(int index) {
        Episode episode = mEpisodes.get(index);
        // Only the V2 kind opens the V2 screen; any other kind, including null, opens V1.
        if (MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2.equals(mConfig.getKind())) {
            startActivity(MediaEpisodeV2Activity.startingIntentWithExtras(mConfig, episode, this));
        } else {
            startActivity(MediaEpisodeV1Activity.startingIntentWithExtras(mConfig, episode, this));
        }
    }

    @Override
    public String imageForItemAtPosition(int index) {
        String imageFileKey = mEpisodes.get(index).getImageFileKey();
        // A null or empty key gives null instead of the bare thumbnail base URL.
        return StringUtil.isNullOrEmpty(imageFileKey) ? null : mThumbnailBaseUrl + imageFileKey;
    }

    @Override
    public String nameForItemAtPosition(int index) {
        Episode episode = mEpisodes.get(index);
        // The label has two lines: the name, then the formatted publish date.
        return episode.getName() + "\n" + episode.getDatePublishedFormatted();
    }
}
