/*
 * Episode detail screen. It loads an episode from Realm by the id in the extras, fills in the
 * title, date and description, removes the audio or video buttons the episode lacks, and loads a
 * banner with Picasso. playAudio opens the audio player screen, and playVideo hands the video URL
 * to another app. The Share menu item builds a web link to the episode and sends it through a
 * chooser. The Realm instance stays open until onDestroy because the episode is read from it
 * throughout.
 */
package com.caldara.tapwrench.media_archive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.shared.BaseActivityWithInteraction;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.util.Locale;

public class MediaEpisodeV1Activity extends BaseActivityWithInteraction {
    private Episode episode;
    private MediaArchiveModuleConfig mConfig;
    private Realm mRealm;
    /**
     * Menu id 0, given to the Share item in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int  shareButtonId = 0;

    /**
     * Puts the id under "SelectedEpisode", the key onCreate reads back, along with a fixed screen
     * name.
     */
    public static Intent startingIntentWithExtras(MediaArchiveModuleConfig configuration, Episode episode, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(configuration, MediaEpisodeV1Activity.class, context);
        intent.putExtra("SelectedEpisode", episode.getEpisodeId());
        intent.putExtra("ScreenName", "Media Archive Episode");
        intent.putExtra("ScreenTitle", episode.getName());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_episode_v1);

        Bundle extrasBundle = Helpers.getExtrasBundle(savedInstanceState, getIntent());
        if (extrasBundle != null) {
            // getLong returns 0 when the key is absent, so a bundle without an id finds only an
            // episode whose id is 0.
            long episodeId = extrasBundle.getLong("SelectedEpisode");
            mRealm = Realm.getDefaultInstance();
            episode = mRealm.where(Episode.class).equalTo("episodeId", episodeId).findFirst();
        }

        // Without an episode the screen closes before touching any view.
        if (episode == null) {
            finishAfterTransition();
            return;
        }

        // Uses the base class's config directly when it already has the media archive type;
        // otherwise it wraps the raw config.
        if (mModuleConfig instanceof MediaArchiveModuleConfig ) {
            mConfig = (MediaArchiveModuleConfig) mModuleConfig;
        } else {
            mConfig = new MediaArchiveModuleConfig(mModuleConfig.config);
        }

        final TextView titleTextView = this.findViewById(R.id.media_episode_title);
        titleTextView.setText(episode.getName());

        final TextView dateTextView = this.findViewById(R.id.media_episode_date);
        dateTextView.setText(episode.getDatePublishedFormatted());

        final TextView detailTextView = this.findViewById(R.id.media_episode_description);
        detailTextView.setText(episode.getDetail());

        // GONE takes a missing medium's button out of the layout rather than leaving an empty gap.
        if (!episode.hasAudio()) {
            final ImageButton audioButton = this.findViewById(R.id.media_episode_audio_button);
            audioButton.setVisibility(View.GONE);
        }

        if (!episode.hasVideo()) {
            final ImageButton videoButton = this.findViewById(R.id.media_episode_video_button);
            videoButton.setVisibility(View.GONE);
        }

        loadBannerImage();
    }

    @Override
    protected void onDestroy() {
        // The episode is read from this Realm instance until the screen goes.
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    protected void loadBannerImage() {
        ImageView backdrop = findViewById(R.id.media_episode_banner);
        String assetBaseURL = AppConfig.getAssetsBaseURL();
        // The URL is the assets base, then "/12_", then the image key; base "B" and key "k.jpg"
        // give "B/12_k.jpg". fit and centerCrop scale the image to fill the view and crop the
        // overflow.
        String bannerURLString = String.format(Locale.US, "%s/12_%s", assetBaseURL, episode.getImageFileKey());
        Log.d("BANNER", bannerURLString);
        TapWrenchApplication.getInstance().getPicasso().load(bannerURLString).fit().centerCrop().into(backdrop);
    }

    public void playAudio(View v) {


        // Passes only the episode's id on, so the player screen loads the episode from Realm
        // again.
        Intent audioIntent = MediaAudioPlayerActivity.startingIntentWithExtras(mConfig, episode,this);
        startActivity(audioIntent);

    }

    public void playVideo(View v) {
        Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
        Log.v("VIDEO", episode.getVideoFileKey());
        if (episode.hasVideo()) {
            if (episode.hasExternalVideo()) {
                videoIntent.setData(Uri.parse( episode.getVideoUrl(this)));
            } else {
                videoIntent.setDataAndType(Uri.parse( episode.getVideoUrl(this)), "video/*");
            }

            // If the chooser cannot start, the plain ACTION_VIEW intent is started directly
            // instead.
            try {
                startActivity(Intent.createChooser(videoIntent, "Open video with"));
            } catch (ActivityNotFoundException anfe) {

                startActivity(videoIntent);
            }
        }
    }

    public void shareButtonTapped () {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // With URL "U", config id "7" and episode 42, the link reads
        // "U#!/swx/pp/media_archives/7/episode/42".
        String episodeLink = String.format(Locale.US, "%s#!/swx/pp/media_archives/%s/episode/%d", mConfig.getUrl(), mConfig.getId(), episode.getEpisodeId());
        String shareMessage = "Enjoying listening to this %s from %s ";
        // The first %s takes the link and the second takes the site name.
        String episodeDescription = String.format(shareMessage, episodeLink, AppConfig.getSiteName());

        sendIntent.putExtra(Intent.EXTRA_TEXT, episodeDescription);

        try {
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (ActivityNotFoundException ex) {
            startActivity(sendIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps Share as an action-bar icon rather than in the overflow
        // menu.
        MenuItem shareItem = menu.add(Menu.NONE, shareButtonId, Menu.NONE, "Share");
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Any other item, such as home, goes to the base class.
        if (itemId == shareButtonId) {
            shareButtonTapped();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
