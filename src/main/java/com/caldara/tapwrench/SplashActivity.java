/*
 * Runs the splash flow each time the activity resumes. It updates the security provider,
 * optionally waits two seconds, then checks which runtime permissions the enabled features need.
 * Depending on what is missing, it continues straight on, asks through a dialog, or requests the
 * permissions directly. isWaitingForUser blocks leaving the splash until one of those paths clears
 * it. Leaving starts the home activity and then any page carried in a push notification's extras.
 */
package com.caldara.tapwrench;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.shared.BaseActivityWithExpansionHandler;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a splash screen, asks for the needed permissions and then redirects the user to a Home Activity
 *
 */
public class SplashActivity extends BaseActivityWithExpansionHandler
{
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_LOCATION = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 2;

    /**
     * Stays true until checkPermissions settles a path, so checkExpansionFilesAndContinueToApp
     * cannot leave the splash early.
     */
    private boolean isWaitingForUser = true;

    /**
     * Rebuilt by buildPermissionsList on every check. The first list holds missing permission
     * names; the second holds the reasons shown to the user.
     */
    protected ArrayList<String> permissionsList;
    protected ArrayList<String> permissionsNeeded;

    protected static String TAG = SplashActivity.class.getName();


    @Override
    protected void onResume() {
        super.onResume();

        updateAndroidSecurityProvider();

        // With the extended splash, the check is posted on a Handler for 2000 ms, keeping the
        // splash visible; otherwise it runs at once.
        if (AppConfig.showExtendedSplashScreen()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissions();
                }
            }, 2000);
        } else {
            checkPermissions();
        }

    }


    /**
     * Only extras with a google.message_id count as a notification. A missing or empty url opens
     * nothing, and a missing title becomes Welcome.
     */
    private void checkNotificationPayload() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Object messageID = extras.get("google.message_id");
            if (messageID != null) {
                String urlToOpenLater = extras.getString("url", "");
                String title = extras.getString("title", "Welcome");

                if (!StringUtil.isNullOrEmpty(urlToOpenLater))
                    openUrlFromNotification(urlToOpenLater, title);
            }
        }
    }




    private void openUrlFromNotification(String urlToOpenLater, String title) {
        // Wraps the notification URL in a page module so it opens through the same starting-intent
        // helper as other modules.
        ModuleConfig config = PageConfig.newInstance(urlToOpenLater, title);
        Intent intent = Helpers.startingIntentWithConfig(config, this);
        startActivity(intent);
    }


    @Override
    protected void checkExpansionFilesAndContinueToApp() {
        // Returns without navigating while the user has not answered, or while an app that uses
        // maps is still downloading expansion files.
        if (isWaitingForUser || (AppConfig.usesMaps() && mIsDownloadingExpansionFiles)) return;

        // Home is started first, so the notification page started after it ends up above it.
        startHomeActivity();
        checkNotificationPayload();
    }


    protected Class getDrawerClass() {
        return DrawerNavigationActivity.class;
    }


    protected void startHomeActivity() {
        AppConfig.load(this);

        Intent intent = Helpers.getHomeActivityIntent(this, getDrawerClass());
        startActivity(intent);

    }

    private void continueToAppAndRequestPermissions(String[] permissions){
        // Leaves for the app first and only then issues the system permission request, which is
        // skipped when the array is empty.
        checkExpansionFilesAndContinueToApp();
        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * A reason is added only when addPermission returns false, that is, when the permission is
     * missing and no rationale is due. Duplicates are not filtered, so with both barcode scanning
     * and camera enabled, CAMERA can be listed twice.
     */
    protected void buildPermissionsList(){
        permissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();

        if (AppConfig.usesMaps() || AppConfig.usesBeacons()){
            if(!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("Location & GPS Data");
        }
        if (AppConfig.usesBarcodeScanner()){
            if(!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add(AppConfig.reasonToUseBarcodeScanner());
        }
        if (AppConfig.usesCamera()){
            if(!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("Device Camera");
            if(!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Save pictures to storage");
            if(!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read pictures for photobooth");
        }
        if (AppConfig.usesStorage()) {
            if(!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add(AppConfig.reasonToWriteToStorage());
            if(!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add(AppConfig.reasonToReadFromStorage());
        }
    }

    /**
     * There are three outcomes. Nothing missing continues at once; missing permissions with
     * reasons show a dialog first; missing permissions without reasons are requested straight
     * away. Example: with maps on, location missing and no rationale due, the message is "You need
     * to grant access to Location & GPS Data."
     */
    private void checkPermissions() {
        buildPermissionsList();
        Log.d(TAG, "checkPermissions");
        Log.d(TAG, permissionsList.toString());

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                    showMessageOKCancel(message + ".",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cleared before continuing because
                                    // checkExpansionFilesAndContinueToApp returns early while it
                                    // is true.
                                    isWaitingForUser = false;

                                    continueToAppAndRequestPermissions(permissionsList.toArray(new String[permissionsList.size()]));
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel still leaves the splash, but requests no permissions.
                                    isWaitingForUser = false;
                                    checkExpansionFilesAndContinueToApp();
                                }
                            });
                return;
            }
            isWaitingForUser = false;

            continueToAppAndRequestPermissions(permissionsList.toArray(new String[permissionsList.size()]));
            return;
        }
        isWaitingForUser = false;
        checkExpansionFilesAndContinueToApp();
    }


    /**
     * The dialog cannot be dismissed with back or an outside tap, so the user must pick one of the
     * two buttons.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener click, DialogInterface.OnClickListener decline) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", click)
                .setNegativeButton("Cancel", decline)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Returns true when the permission is already granted and leaves the list unchanged. Otherwise
     * it adds the permission and returns whether the system says a rationale should be shown.
     */
    protected boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    /**
     * Only delegates to the superclass; results are not inspected, since the app was already
     * continued before the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Asks Google Play services to install or update the security provider; both failure types are
     * caught here, so the splash flow carries on.
     */
    private void updateAndroidSecurityProvider() {

        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Builds the dialog that lets users install, update, or otherwise enable Google Play services.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), this, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }

    }
}
