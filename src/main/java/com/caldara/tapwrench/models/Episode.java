/*
 * Keeps one media archive episode as a Realm object and answers what the player needs: which media
 * it has, where each file is, and where audio playback stopped. The JSON constructor fills the
 * stored fields from the service's episode; the getters derive URLs and labels from them. The
 * playback position is the only field changed after creation, and it is written through a Realm
 * transaction.
 */
package com.caldara.tapwrench.models;

import android.content.Context;

import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media archive episode, stored in Realm. Its audio and video are file keys under the assets
 * URL; a video key that is a full http(s) URL is an external video. A stored audio playback
 * position above 0 is a pending playback.
 */
public class Episode extends RealmObject {
    @PrimaryKey
    private long episodeId;
    private Integer pagePartId;
    private String name;
    private String detail;
    private Date datePublished;
    private String imageFileKey;
    private String audioFileKey;
    private String videoFileKey;
    private String seriesName;
    private String channelName;
    private long audioPlaybackPosition;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public Episode() {
    }

    /**
     * "ID" and "Name" are required and throw when missing; every other key falls back to an empty
     * string, or to whatever the date helper returns for an empty value.
     */
    public Episode(JSONObject json, Integer pagePartId) throws JSONException {
        this.episodeId = json.getLong("ID");
        this.pagePartId = pagePartId;
        this.name = Helpers.sanitizeNotNull(json.getString("Name"));
        this.detail = Helpers.sanitizeNotNull(json.optString("Description"));
        this.datePublished = Helpers.convertStringToDate(json.optString("DatePublished"), Helpers.DateFormatType.DATE_TIME_UNIVERSAL);
        this.imageFileKey = json.optString("ImageFileKey", "");
        this.audioFileKey = json.optString("AudioFileKey", "");
        this.videoFileKey = json.optString("VideoFileKey", "");
        this.seriesName = json.optString("SeriesName", "");
        this.channelName = json.optString("ChannelName", "");
    }

    public long getEpisodeId() {
        return episodeId;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getDatePublishedFormatted() {
        // A missing publish date shows as an empty string rather than throwing.
        if (datePublished == null) return "";
        return new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(datePublished);
    }

    public String getImageFileKey() {
        return imageFileKey;
    }

    public boolean hasAudio() {
        return !StringUtil.isNullOrEmpty(audioFileKey);
    }

    public String getAudioUrl(Context context) {
        return StringUtil.assetURLWithSuffix(audioFileKey);
    }

    public boolean hasVideo() {
        return !StringUtil.isNullOrEmpty(videoFileKey);
    }

    public String getVideoFileKey() {
        return videoFileKey;
    }

    public void setVideoFileKey(String videoFileKey) {
        this.videoFileKey = videoFileKey;
    }

    public boolean hasExternalVideo() {
        return hasVideo() && (videoFileKey.startsWith("http://") || videoFileKey.startsWith("https://"));
    }

    public String getVideoUrl(Context context) {
        // External videos are returned as given; any other key is resolved against the assets URL.
        return hasExternalVideo() ? videoFileKey : StringUtil.assetURLWithSuffix(videoFileKey);
    }

    public String getChannelOrSeriesName() {
        // The series name wins when set; otherwise the channel name is used, even if that is empty
        // too.
        return StringUtil.isNullOrEmpty(seriesName) ? channelName : seriesName;
    }

    public long getAudioPlaybackPosition() {
        return audioPlaybackPosition;
    }

    /**
     * Stores the position (in milliseconds) at which the audio playback stopped.
     */
    public void saveAudioPlaybackPosition(long position) {
        // A managed object may only be changed inside a write transaction on the Realm that
        // manages it; try-with-resources closes this instance afterwards.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            this.audioPlaybackPosition = position;
            realm.commitTransaction();
        }
    }

    public boolean hasPendingPlayback() {
        // Zero, set by resetAudioPlaybackPosition, means no playback to resume.
        return audioPlaybackPosition > 0;
    }

    public void resetAudioPlaybackPosition() {
        saveAudioPlaybackPosition(0);
    }
}
