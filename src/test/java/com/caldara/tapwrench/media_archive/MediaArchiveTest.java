/*
 * Tests the media archive module against the CMS: episode lists for two module kinds, the two
 * episode screen versions, episodes stored in Realm with their playback positions, and the audio
 * player service with its player screen. openList builds a list screen and waits for its fetch;
 * tests open a list before episode() looks up episodes by id in the default Realm, since those
 * lookups expect what the fetch stored. chosen() unwraps the intent inside a chooser. The player
 * test binds the service by hand and delivers its start commands itself, and sends the state
 * broadcasts the player screen listens for.
 */
package com.caldara.tapwrench.media_archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.models.Episode;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;

import io.realm.Realm;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaArchiveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTest.startCms();
    }

    private MediaArchiveModuleConfig module(String kind) {
        // The first module config of the given kind; throws if the CMS supplies none.
        return (MediaArchiveModuleConfig) AppConfig.getAllModuleConfigFor(kind).get(0);
    }

    /** Opens the module's episode list once its episodes are fetched. */
    private RecyclerView openList(String kind) {
        MediaArchiveModuleConfig config = module(kind);
        Intent intent = Helpers.startingIntentWithConfig(config, config.getActivity(), app);
        MediaEpisodesActivity list = Robolectric.buildActivity(MediaEpisodesActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefreshLayout);
        // Waits for the refresh spinner to stop, for rows to exist and for row 0 to be laid out so
        // a test can click it.
        AppTest.waitUntil(() -> !refresh.isRefreshing() && rows.getAdapter().getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null);
        return rows;
    }

    private Episode episode(long id) {
        // findFirst yields null when no stored episode has the id, which later calls would then
        // dereference.
        return Realm.getDefaultInstance().where(Episode.class).equalTo("episodeId", id).findFirst();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent chosen(Activity activity) {
        // Video and share taps go through a chooser whose EXTRA_INTENT holds the real intent.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listOpensTheEpisodeScreenOfTheModulesVersion() {
        RecyclerView rows = openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE);
        assertEquals(4, rows.getAdapter().getItemCount());
        // A row's title joins the episode name and its date with a newline.
        assertEquals("Grace in Small Things\nMay 5, 2024", ((TextView) rows.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.collectionTitleTextView)).getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row starts the episode screen from the application context, so the start is recorded
        // on the application's shadow, not the list screen's.
        Intent v1 = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaEpisodeV1Activity.class.getName(), v1.getComponent().getClassName());
        assertEquals(7101L, v1.getLongExtra("SelectedEpisode", 0));

        rows = openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2);
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent v2 = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaEpisodeV2Activity.class.getName(), v2.getComponent().getClassName());
        // The version 2 list opens the version 2 screen, with its own first episode id.
        assertEquals(7203L, v2.getLongExtra("SelectedEpisode", 0));
    }

    @Test
    public void refreshShowsTheAnsweredEpisodesInTheirOrderKeepingPositions() throws Exception {
        // stored before: one the CMS no longer lists, and its oldest one with a playback position
        Realm realm = Realm.getDefaultInstance();
        // 7299 is stored but not returned by the CMS; 7201 is returned and carries a saved
        // position of 5000.
        realm.copyToRealmOrUpdate(new Episode(new JSONObject("{ID: 7299, Name: Withdrawn}"), 7002));
        realm.copyToRealmOrUpdate(new Episode(new JSONObject("{ID: 7201, Name: 'Psalm 23'}"), 7002)).saveAudioPlaybackPosition(5000);
        RecyclerView rows = openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2);
        String names = "";
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // nameForItemAtPosition returns the name and date split by a newline; only the name is
            // kept.
            names += ((MediaEpisodesActivity) rows.getContext()).nameForItemAtPosition(i).split("\n")[0] + ";";
        }
        // Only episodes the CMS returned are listed, in its order, so Withdrawn is gone and Psalm
        // 23 comes last.
        assertEquals("Community Notes;Psalm 46;Psalm 23;", names);
        // The refresh overwrote 7201's stored fields without losing its playback position.
        assertEquals(5000, episode(7201).getAudioPlaybackPosition());
    }

    @Test
    public void v1ShowsOnlyItsMediaAndOpensVideosAndShares() {
        openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE);
        MediaArchiveModuleConfig config = module(MediaArchiveModuleConfig.MEDIA_ARCHIVE);
        MediaEpisodeV1Activity choir = Robolectric.buildActivity(MediaEpisodeV1Activity.class,
                MediaEpisodeV1Activity.startingIntentWithExtras(config, episode(7102), app)).setup().get();
        assertEquals("Choir Rehearsal", text(choir, R.id.media_episode_title));
        assertEquals("April 21, 2024", text(choir, R.id.media_episode_date));
        // This episode has no audio, so its audio button is hidden.
        assertEquals(View.GONE, choir.findViewById(R.id.media_episode_audio_button).getVisibility());
        choir.findViewById(R.id.media_episode_video_button).performClick();
        Intent video = chosen(choir);
        assertEquals(AppConfig.getAssetsBaseURL() + "/choir-7102.mp4", video.getData().toString());
        assertEquals("video/*", video.getType());

        MediaEpisodeV1Activity mission = Robolectric.buildActivity(MediaEpisodeV1Activity.class,
                MediaEpisodeV1Activity.startingIntentWithExtras(config, episode(7104), app)).setup().get();
        // Calls the click handler directly with a null view.
        mission.playVideo(null);
        video = chosen(mission);
        assertEquals("https://video.hopechurch.example/watch/mission-2024", video.getData().toString());
        assertNull(video.getType());
        mission.shareButtonTapped();
        // The share text joins a fixed lead, the module URL with a path ending in the episode id,
        // and the site name with a trailing space.
        assertEquals("Enjoying listening to this " + config.getUrl() + "#!/swx/pp/media_archives/216140/episode/7104 from "
                + AppConfig.getSiteName() + " ", chosen(mission).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void v2ShowsTheSeriesAndMarksAPendingPlaybackComplete() {
        openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2);
        // Version 2 episodes store the channel or series name from the fetch.
        assertEquals("Parish Office", episode(7203).getChannelOrSeriesName());
        episode(7202).saveAudioPlaybackPosition(5000);
        // a new fetch keeps the stored position
        openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2);
        MediaEpisodeV2Activity psalm = Robolectric.buildActivity(MediaEpisodeV2Activity.class, MediaEpisodeV2Activity
                .startingIntentWithExtras(module(MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2), episode(7202), app)).setup().get();
        assertEquals("Psalms for Today", text(psalm, R.id.media_series_title));
        assertEquals(View.GONE, psalm.findViewById(R.id.media_episode_video_button).getVisibility());
        View mark = psalm.findViewById(R.id.media_episode_mark_as_complete_button);
        // With a saved position kept across the refetch, the screen offers to mark the episode
        // complete.
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        assertEquals(View.GONE, mark.getVisibility());
        // Tapping mark hides the button and clears the pending state stored in Realm.
        assertFalse(episode(7202).hasPendingPlayback());
    }

    @Test
    public void serviceKeepsPlayingAfterThePlayerClosesAndPlaysOneEpisodeAtATime() {
        openList(MediaArchiveModuleConfig.MEDIA_ARCHIVE);
        MediaArchiveModuleConfig config = module(MediaArchiveModuleConfig.MEDIA_ARCHIVE);
        for (String key : new String[] {"sermon-7101.mp3", "sermon-7103.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.getAssetsBaseURL() + "/" + key),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        MediaAudioPlayerService service = Robolectric.buildService(MediaAudioPlayerService.class).create().get();
        // Makes the player screen's bindService connect to this service's binder, since
        // Robolectric does not bind real services.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaAudioPlayerService.class), service.onBind(null));
        Intent playerIntent = MediaAudioPlayerActivity.startingIntentWithExtras(config, episode(7101), app);

        ActivityController<MediaAudioPlayerActivity> first = Robolectric.buildActivity(MediaAudioPlayerActivity.class, playerIntent).setup();
        // The progress dialog shows until the service reports playback.
        assertTrue(first.get().mProgressDialog.isShowing());
        // Started services are only recorded, so the test delivers the screen's start intent to
        // the service by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        AppTest.waitUntil(() -> first.get().mMediaController.isShowing());
        assertFalse(first.get().mProgressDialog.isShowing());
        assertTrue(service.isPlaying());
        first.pause().stop().destroy();
        // Destroying the screen leaves the service playing.
        assertTrue(service.isPlaying());

        // reopened for the playing episode: the controls show at once and nothing starts again
        MediaAudioPlayerActivity player = Robolectric.buildActivity(MediaAudioPlayerActivity.class, playerIntent).setup().get();
        // Drains every recorded start; none may name an episode, or playback would begin again.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(started.hasExtra("SelectedEpisode"));
        }
        AppTest.waitUntil(() -> player.mMediaController.isShowing());
        app.sendBroadcast(new Intent(MediaAudioPlayerService.State.Stopped.toString()).setPackage(app.getPackageName())
                .putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), 7103L));
        AppTest.waitUntil(() -> true);
        // A Stopped broadcast for another episode leaves this screen's controls showing.
        assertTrue(player.mMediaController.isShowing());
        // The controller consumes the volume key while showing.
        assertTrue(player.mMediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        app.sendBroadcast(new Intent(MediaAudioPlayerService.State.Stopped.toString()).setPackage(app.getPackageName())
                .putExtra(Parcels.SELECTED_MEDIA_EPISODE.toString(), 7101L));
        // Stopped for the screen's own episode hides the controls, after which Back finishes the
        // screen.
        AppTest.waitUntil(() -> !player.mMediaController.isShowing());
        player.mMediaController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());

        // another episode stops this one, which keeps the position it reached
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        service.onStartCommand(new Intent().putExtra("SelectedEpisode", 7103L), 0, 2);
        AppTest.waitUntil(service::isPlaying);
        assertTrue(service.isPlayingEpisode(episode(7103)));
        assertFalse(MediaAudioPlayerService.staticIsPlayingEpisode(episode(7101)));
        // Stopping mid-play leaves 7101 with a pending playback.
        assertTrue(episode(7101).hasPendingPlayback());
        service.onDestroy();
    }
}
