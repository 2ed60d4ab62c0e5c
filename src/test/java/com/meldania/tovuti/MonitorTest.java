/*
 * Tests that the monitor from DefaultMonitorFactory reports network changes only while started and
 * only at its check interval, here 1000 ms. Without ACCESS_NETWORK_STATE the factory gives a
 * NoopMonitor that reports nothing. The network is faked through the shadow ConnectivityManager,
 * and time passes only through idleFor on the main looper.
 */
package com.meldania.tovuti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meldania.tovuti.internal.DefaultMonitorFactory;
import com.meldania.tovuti.internal.NoopMonitor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each report as "type:connected" so the order and count of reports can be asserted.
     */
    private final Monitor.ConnectivityListener listener = (type, connected) -> heard.add(type + ":" + connected);

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets both the detailed and the coarse state to match connected, and marks the network
        // available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withPermissionTellsEachChangeWhileStarted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        Monitor monitor = new DefaultMonitorFactory().create(app, 1000, listener);

        monitor.onStart();
        waitMillis(10);
        assertEquals(List.of(ConnectivityManager.TYPE_WIFI + ":true"), heard);

        // The clock now reads 3010 ms after start, with no change, so no second report is
        // expected.
        waitMillis(3000);
        assertEquals("an unchanged state is not told again", 1, heard.size());

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        // The change made at 3010 ms is expected to stay unreported at 3510 ms and to be reported
        // by 4110 ms, one interval later.
        waitMillis(500);
        assertEquals("checked only at the interval: " + heard, 1, heard.size());
        waitMillis(600);
        assertEquals(ConnectivityManager.TYPE_MOBILE + ":false", heard.get(1));

        // After stop, a change followed by 5 s of idle time is expected to add no report.
        monitor.onStop();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        waitMillis(5000);
        assertEquals(2, heard.size());
    }

    @Test
    public void withoutPermissionNothingIsTold() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Monitor monitor = new DefaultMonitorFactory().create(app, 1000, listener);
        // The permission is denied before create, so the factory returns the no-op monitor.
        assertTrue(monitor instanceof NoopMonitor);

        monitor.onStart();
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        waitMillis(5000);
        assertTrue(heard.isEmpty());
    }
}
