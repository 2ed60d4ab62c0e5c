package com.meldania.tovuti.internal;

import com.meldania.tovuti.Monitor;

/** Monitor used without the network-state permission: it never calls a listener. */
public class NoopMonitor implements Monitor {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
