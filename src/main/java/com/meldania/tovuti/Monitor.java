package com.meldania.tovuti;

/** Observes the device's connectivity and tells a {@link ConnectivityListener} when it changes. */
public interface Monitor {

    /** Starts checking the connectivity; the listener hears the current state first. */
    void onStart();

    /** Stops checking; the listener hears nothing more until the next start. */
    void onStop();

    /** Told each time the connectivity changes. */
    interface ConnectivityListener {
        /**
         * @param connectionType the active network's type (a ConnectivityManager TYPE_ constant),
         *                       or -1 when there is no active network.
         * @param isConnected whether the active network is connected.
         */
        void onConnectivityChanged(int connectionType, boolean isConnected);
    }
}
