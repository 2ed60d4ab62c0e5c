/*
 * Episode detail screen that also shows the series name and a title in the bar color. It removes
 * the buttons and their separators for any media the episode lacks, and loads a banner with
 * Picasso. While the episode has pending playback, the audio button is tinted and a mark-complete
 * button is shown. onStart refreshes that state each time the screen becomes visible, and
 * markAsCompleted clears it and resets the episode's saved position. The episode id is saved
 * across recreation, and the Realm instance stays open until onDestroy because the episode is read
 * from it.
 */
package com.caldara.tapwrench.media_archive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MediaEpisodeV2Activity extends BaseActivityWithInteraction {
    private Episode episode;
    private MediaArchiveModuleConfig mConfig;
    private Realm mRealm;

    private ImageView audioButton;
    private ImageButton markButton;

    /**
     * Taking an id and a name lets callers open the screen without an Episode object. The Episode
     * overload below only unpacks those two values.
     */
    public static Intent startingIntentWithExtras(MediaArchiveModuleConfig configuration, long episodeId, String episodeName, Context context) {
        Intent intent = Helpers.startingIntentWithConfig(configuration, MediaEpisodeV2Activity.class, context);
        intent.putExtra("SelectedEpisode", episodeId);
        intent.putExtra("ScreenName", "Media Archive Episode");
        intent.putExtra("ScreenTitle", episodeName);
        return intent;
    }

    public static Intent startingIntentWithExtras(MediaArchiveModuleConfig configuration, Episode episode, Context context) {
        return startingIntentWithExtras(configuration, episode.getEpisodeId(), episode.getName(), context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_episode_v2);

        Bundle extrasBundle = Helpers.getExtrasBundle(savedInstanceState, getIntent());
        if (extrasBundle != null) {
            // After recreation the id can come from the saved state, where onSaveInstanceState
            // stores it under the same key. A missing key reads as 0.
            long episodeId = extrasBundle.getLong("SelectedEpisode");
            mRealm = Realm.getDefaultInstance();
            episode = mRealm.where(Episode.class).equalTo("episodeId", episodeId).findFirst();
        }

        // A missing episode closes the screen before any view is filled in.
        if (episode == null) {
            finishAfterTransition();
            return;
        }

        // Uses the base class's config directly when it already has the media archive type;
        // otherwise it wraps the raw config.
        if (mModuleConfig instanceof MediaArchiveModuleConfig) {
            mConfig = (MediaArchiveModuleConfig) mModuleConfig;
        } else {
            mConfig = new MediaArchiveModuleConfig(mModuleConfig.config);
        }

        final TextView titleTextView = this.findViewById(R.id.media_episode_title);
        titleTextView.setText(episode.getName());
        titleTextView.setTextColor(AppConfig.getBarColor());

        final TextView seriesTextView = this.findViewById(R.id.media_series_title);
        String seriesName = episode.getChannelOrSeriesName();
        seriesTextView.setText(seriesName);

        final TextView dateTextView = this.findViewById(R.id.media_episode_date);
        String episodeDate = episode.getDatePublishedFormatted();
        dateTextView.setText(episodeDate);

        final TextView descriptionTextView = this.findViewById(R.id.media_episode_description);
        descriptionTextView.setText(episode.getDetail());

        audioButton = this.findViewById(R.id.media_episode_audio_button);
        markButton = this.findViewById(R.id.media_episode_mark_as_complete_button);
        final ImageButton videoButton = this.findViewById(R.id.media_episode_video_button);

        // Each missing medium removes its button together with the separator beside it: audio
        // takes the audio/video separator, and video takes the video/share separator.
        if (!episode.hasAudio()) {
            audioButton.setVisibility(View.GONE);
            LinearLayout separatorLayout = this.findViewById(R.id.audio_video_separator_layout);
            separatorLayout.setVisibility(View.GONE);
        }

        if (!episode.hasVideo()) {
            videoButton.setVisibility(View.GONE);
            LinearLayout separatorLayout = this.findViewById(R.id.video_share_separator_layout);
            separatorLayout.setVisibility(View.GONE);
        }

        loadBannerImage();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from the audio player shows whatever pending state
        // the episode has by then.
        setupForPendingPlaybackStatus(episode.hasPendingPlayback());
    }

    @Override
    protected void onDestroy() {
        // The episode is read from this Realm instance until the screen goes.
        if (mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the id under the key onCreate reads, so a recreated screen finds the same
        // episode. Nothing is stored when no episode was loaded.
        if (episode != null) {
            outState.putLong("SelectedEpisode",episode.getEpisodeId());
        }
        super.onSaveInstanceState(outState);
    }

    void setupForPendingPlaybackStatus(boolean hasPending) {
        if (hasPending) {
            // MULTIPLY tints the audio icon with the bar color as the pending-playback cue;
            // clearColorFilter removes the tint.
            audioButton.setColorFilter(AppConfig.getBarColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            audioButton.clearColorFilter();
        }

        // One visibility value drives both the mark button and its separator, so the two always
        // show or hide together.
        int visibilityStatus = hasPending? View.VISIBLE : View.GONE;
        markButton.setVisibility(visibilityStatus);
        LinearLayout separatorLayout = this.findViewById(R.id.share_mark_separator_layout);
        separatorLayout.setVisibility(visibilityStatus);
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
        Intent audioIntent = MediaAudioPlayerActivity.startingIntentWithExtras(mConfig, episode, this);
        startActivity(audioIntent);
    }

    public void playVideo(View v) {
        Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
        Log.v("VIDEO", episode.getVideoFileKey());

        if (episode.hasExternalVideo()) {
            videoIntent.setData(Uri.parse(episode.getVideoUrl(this)));
        } else {
            videoIntent.setDataAndType(Uri.parse( episode.getVideoUrl(this)), "video/*");
        }

        // No chooser is used. If no app can take the intent, the exception is only logged and the
        // tap does nothing.
        try {
            startActivity(videoIntent);
        } catch (ActivityNotFoundException e) {
            Log.v("VIDEO", e.getMessage() + " ");
        }
    }

    public void shareEpisode(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The link uses the config's page part id. With URL "U", part id "7" and episode 42 it
        // reads "U#!/swx/pp/media_archives/7/episode/42".
        String episodeLink = String.format(Locale.US, "%s#!/swx/pp/media_archives/%s/episode/%d", mConfig.getUrl(), mConfig.getPagePartID(), episode.getEpisodeId());
        String shareMessage = "Enjoying listening to this %s from %s ";
        String episodeDescription = String.format(shareMessage, episodeLink, AppConfig.getSiteName());

        sendIntent.putExtra(Intent.EXTRA_TEXT, episodeDescription);

        // If the chooser cannot start, the plain send intent is started directly instead.
        try {
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        } catch (ActivityNotFoundException ex) {
            startActivity(sendIntent);
        }
    }

    public void markAsCompleted(View v) {
        // The view is updated first, then the episode's saved audio position is reset. The next
        // onStart reads hasPendingPlayback from the episode again.
        setupForPendingPlaybackStatus(false);
        episode.resetAudioPlaybackPosition();
    }
}
