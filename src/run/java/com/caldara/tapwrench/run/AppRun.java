package com.caldara.tapwrench.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caldara.hopechurch.SplashScreenActivity;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cms.CmsServer;

/**
 * Starts the app for a person to look at: the CMS stand-in on a free local port, the launcher
 * activity with the launcher intent under Robolectric, then each screen the app opens; afterwards
 * every configured module, each tapped in the home screen's drawer, with the screens it opens. Each
 * screen is saved as a PNG with its visible texts under target/run/, and the texts are printed.
 * Run: mvn test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {
	private final File out = new File("target/run");
	private int screens;

	@Test
	public void run() throws Exception {
		out.mkdirs();
		System.setProperty(AppConfig.CMS_URL_PROPERTY, CmsServer.start(0).baseUrl());
		AppConfig.load(TapWrenchApplication.getInstance());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(TapWrenchApplication.getInstance(), SplashScreenActivity.class.getName());
		Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		Activity home = follow(activity);

		ListView drawer = home.findViewById(R.id.drawer_list);
		for (int position = 0; position < drawer.getCount(); position++) {
			while (shadowOf(home).getNextStartedActivity() != null) {
				// screens started earlier are not this module's
			}
			drawer.performItemClick(null, position, position);
			Intent screen = shadowOf(home).getNextStartedActivity();
			try {
				follow(Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get());
			} catch (RuntimeException e) {
				System.out.println("== " + drawer.getItemAtPosition(position) + " failed: " + e);
			}
		}
	}

	/** Shows the activity, then every activity it starts in turn; returns the last one. */
	private Activity follow(Activity activity) throws IOException {
		for (int hops = 0; hops < 5; hops++) {
			show(activity);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				// a person reads the dialog and taps its positive button
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			while (next != null && next.getComponent() == null) {
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				return activity;
			}
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			} catch (ClassNotFoundException e) {
				System.out.println("== not an app screen: " + next);
				return activity;
			}
		}
		return activity;
	}

	/** Lets the screen load (network answers included), then saves its picture and texts. */
	private Activity show(Activity activity) throws IOException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			sleep();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		if (root != activity.getWindow().getDecorView()) {
			collectTexts(root, texts);
		}
		System.out.println("== " + name + ": " + texts);
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		java.nio.file.Files.write(new File(out, name + ".txt").toPath(), texts);
		return activity;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
