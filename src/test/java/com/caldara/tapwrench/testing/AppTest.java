package com.caldara.tapwrench.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cms.CmsServer;
import com.caldara.tapwrench.util.AppConfig;
import org.robolectric.RuntimeEnvironment;

/** Test support: the CMS stand-in server and waiting for asynchronous work. */
public final class AppTest {
	private AppTest() {
	}

	/**
	 * Starts the CMS stand-in once per JVM (the system property, unlike statics, outlives
	 * Robolectric's sandbox class loaders), points the app's configuration at it (loading it again) and
	 * returns its base URL.
	 */
	public static synchronized String startCms() {
		String url = System.getProperty(AppConfig.CMS_URL_PROPERTY);
		if (url == null) {
			try {
				url = CmsServer.start(0).baseUrl();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty(AppConfig.CMS_URL_PROPERTY, url);
		}
		// the application may have loaded the configuration before the property was set
		AppConfig.load(RuntimeEnvironment.getApplication());
		return url;
	}

	/** Calls the listener that the pull gesture on this layout calls. */
	public static void pull(SwipeRefreshLayout refresh) throws ReflectiveOperationException {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}

	/** Idles the main looper and sleeps until the condition holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
