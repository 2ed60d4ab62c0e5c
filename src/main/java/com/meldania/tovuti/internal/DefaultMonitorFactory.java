/*
 * Chooses the monitor implementation from a runtime permission check. With network-state access
 * granted, it builds a DefaultMonitor with the listener and polling interval; otherwise it returns
 * a NoopMonitor that receives neither.
 */
package com.meldania.tovuti.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.meldania.tovuti.Monitor;
import com.meldania.tovuti.MonitorFactory;

/** Factory used to create instances of {@link DefaultMonitor}. */
public class DefaultMonitorFactory implements MonitorFactory {

    public static final String ACCESS_NETWORK_PERMISSION = Manifest.permission.ACCESS_NETWORK_STATE;

    @Override
    public Monitor create(Context context, int pollingIntervalInMillis, Monitor.ConnectivityListener listener) {
        // Checked on every create call, so a permission granted later takes effect for monitors
        // made afterwards.
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(context, ACCESS_NETWORK_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;
        return isPermissionGranted
                ? new DefaultMonitor(context, listener, pollingIntervalInMillis)
                : new NoopMonitor();
    }
}
