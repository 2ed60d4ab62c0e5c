package com.caldara.tapwrench.exhibits_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.testing.AppTest;
import com.caldara.tapwrench.util.AppConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitsShotsTmpTest {
	static void shot(Activity a, String name) throws Exception {
		AppTest.waitUntil(() -> true);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AppTest.waitUntil(() -> true);
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/exh-shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}

	@Test
	public void shots() throws Exception {
		new java.io.File("/tmp/exh-shots").mkdirs();
		AppTest.startCms();
		ModuleConfig m = AppConfig.getModuleConfigForID(216150);
		ExhibitsCollectionsActivity grid = Robolectric.buildActivity(ExhibitsCollectionsActivity.class,
			com.caldara.tapwrench.shared.Helpers.startingIntentWithConfig(m, ExhibitsCollectionsActivity.class, RuntimeEnvironment.getApplication())).setup().get();
		AppTest.waitUntil(() -> ((androidx.recyclerview.widget.RecyclerView) grid.findViewById(com.caldara.tapwrench.R.id.recyclerView)).getAdapter() != null);
		shot(grid, "1-grid");
		grid.onSelectItemPressed(2);
		Intent i = shadowOf(grid).getNextStartedActivity();
		ExhibitsCollectionItemsActivity items = Robolectric.buildActivity(ExhibitsCollectionItemsActivity.class, i).setup().get();
		AppTest.waitUntil(() -> ((androidx.recyclerview.widget.RecyclerView) items.findViewById(com.caldara.tapwrench.R.id.recyclerView)).getAdapter() != null);
		shot(items, "2-items");
		items.onSelectItemPressed(2);
		ExhibitCardsActivity cards = Robolectric.buildActivity(ExhibitCardsActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
		shot(cards, "3-cards");
		cards.onAudioButtonTapped();
		shot(cards, "3b-cards-audio");
		shadowOf(items).clickMenuItem(11);
		Activity qa = Robolectric.buildActivity(com.caldara.tapwrench.exhibits_v1.ExhibitsQuickAccessActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
		shot(qa, "4-code");
		com.caldara.tapwrench.TapWrenchApplication.getInstance().setCurrentModule(m);
		com.caldara.tapwrench.models.ExhibitItemCollection col = i.getParcelableExtra(com.caldara.tapwrench.Parcels.EXHIBIT_ITEM_COLLECTION.toString());
		Intent itemIntent = new Intent(RuntimeEnvironment.getApplication(), com.caldara.tapwrench.exhibits_v1.ExhibitItemActivity.class)
			.putExtra(com.caldara.tapwrench.Parcels.EXHIBIT_ITEM.toString(), ((ExhibitCardsActivity) cards).getIntent().<com.caldara.tapwrench.models.ExhibitItemCollection>getParcelableExtra(com.caldara.tapwrench.Parcels.EXHIBIT_ITEM_COLLECTION.toString()).getItems().get(2));
		shot(Robolectric.buildActivity(com.caldara.tapwrench.exhibits_v1.ExhibitItemActivity.class, itemIntent).setup().get(), "5-item");
		items.showCollectionDetails();
		shot(Robolectric.buildActivity(ExhibitCardsActivity.class, shadowOf(items).getNextStartedActivity()).setup().get(), "6-details");
		java.util.ArrayList<String> ids = new java.util.ArrayList<>(); ids.add("cal-window-talk"); ids.add("cal-gallery-tour");
		shot(Robolectric.buildActivity(UpcomingEventsActivity.class, UpcomingEventsActivity.startingIntentWithExtras(m, ids, "Rose Window", RuntimeEnvironment.getApplication())).setup().get(), "7-upcoming");
	}
}
