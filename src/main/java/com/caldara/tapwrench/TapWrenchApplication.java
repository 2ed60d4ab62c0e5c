package com.caldara.tapwrench;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caldara.tapwrench.beacons.BeaconsService;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.AppConfig;
import com.squareup.picasso.Picasso;

/**
 * The application: loads the configuration at start and holds what the screens share, the
 * request queue, the image loader and the module being shown.
 */
public class TapWrenchApplication extends Application {
    private static final String NOTIFICATION_CHANNEL_ID = "tapwrench_notifications";

    private static TapWrenchApplication sInstance;

    private RequestQueue mRequestQueue;
    private Picasso mPicasso;
    private ModuleConfig mCurrentModule;
    private boolean mChannelCreated;
    private int mNotificationId;

    public static TapWrenchApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppConfig.load(this);
        if (AppConfig.usesBeacons()) {
            BeaconsService.downloadCampaigns(getRequestQueue());
        }
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized Picasso getPicasso() {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(getApplicationContext()).build();
        }
        return mPicasso;
    }

    /**
     * The module a screen shows when it is started without a config extra.
     */
    public ModuleConfig getCurrentModule() {
        return mCurrentModule;
    }

    public void setCurrentModule(ModuleConfig currentModule) {
        mCurrentModule = currentModule;
    }

    /**
     * Creates the app's notification channel the first time; returns its id.
     */
    public synchronized String getNotificationChannel() {
        if (!mChannelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            mChannelCreated = true;
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * Posts the notification; each one gets its own id, so none replaces another.
     */
    public synchronized void showNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(++mNotificationId, notification);
    }
}
