package com.meldania.tovuti;

import android.content.Context;

/** The factory used to create {@link Monitor} instances. */
public interface MonitorFactory {
    /**
     * Creates a {@link Monitor} instance to observe a context for Connectivity changes.
     *
     * @param context the context used to monitor for Connectivity changes.
     * @param listener the listener to be notified of these changes.
     * @param pollingIntervalInMillis the interval (in milliseconds) handed to the created monitor.
     */
    Monitor create(Context context, int pollingIntervalInMillis, Monitor.ConnectivityListener listener);
}
