/*
 * Drives the real settings activity together with one WallpaperShow engine, checking that edits
 * made through the screen's dialogs change what the engine builds. The engine gets a 480x800
 * surface before each test. Assertions read its private horizontal list through reflection, so the
 * name _movingobjects_horiz must stay in step with the engine.
 */
package com.dorralio.aquarium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the settings screen writes reaches the engine, which rebuilds its objects. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	private WallpaperShow service;
	private WallpaperShow.RealWallpaperEngine engine;

	@Before
	public void show() {
		service = Robolectric.setupService(WallpaperShow.class);
		engine = (WallpaperShow.RealWallpaperEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
	}

	private List<?> fish() {
		return ReflectionHelpers.getField(engine, "_movingobjects_horiz");
	}

	/** Clicks the row of the preference with that key, which opens its dialog. */
	private AlertDialog open(WallpaperSettings screen, String key) {
		ListView list = screen.getListView();
		// Clicking the adapter row goes through the same path as a user tap and opens the dialog;
		// the idle that follows lets the dialog show.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (screen.findPreference(key) == list.getAdapter().getItem(i)) list.performItemClick(null, i, i);
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void whatTheScreenWritesRebuildsTheObjects() {
		WallpaperSettings screen = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		AlertDialog count = open(screen, "seekBarPreferenceCOUNTPRIMEOBJECTS");
		((SeekBar) shadowOf(count).getView()).setProgress(3);
		count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		open(screen, WallpaperShow.PREFERENCE_ENABLEPRIME).getListView().performItemClick(null, 1, 1);//Hide
		shadowOf(getMainLooper()).idle();

		assertEquals(3, fish().size());
		List<Integer> alphas = new ArrayList<>();
		// Records the Paint alpha of each drawBitmap instead of drawing, so the test sees what
		// AnimatedObject passed.
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
				alphas.add(p.getAlpha());
			}
		};
		for (Object f : fish())
			((HorizontalObject) f).render(c);
		// All three fish are drawn with alpha 0 once the prime objects are hidden.
		assertEquals(List.of(0, 0, 0), alphas);
	}

	@Test
	public void aDirectionThatIsNotANumberIsCaughtAndTheObjectsAreStillRebuilt() {
		// Writing straight to the preferences file also reaches the engine; a direction that is
		// not a number still yields two objects and a frame that draws without throwing.
		service.getSharedPreferences(WallpaperShow.SHARED_PREFS_NAME, 0).edit()
				.putInt("seekBarPreferenceCOUNTPRIMEOBJECTS", 2).putString(WallpaperShow.PREFERENCE_DIRECTION, "down").commit();
		assertEquals(2, fish().size());
		engine.drawScreen(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}
}
