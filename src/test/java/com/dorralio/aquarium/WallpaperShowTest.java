/*
 * Drives one WallpaperShow service and its RealWallpaperEngine through the calls the wallpaper
 * host makes: creating the engine, sizing the surface, visibility, offsets, touches and drawing.
 * Most tests call show() first, which builds every object from the assets. State is read by
 * reflection on private fields such as the object lists, the handler, the frame runnable and the
 * layer offsets, so renaming any of them breaks these tests. Preferences the engine should start
 * with are written before show().
 */
package com.dorralio.aquarium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The service and its engine, driven as the host drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperShowTest {

	private WallpaperShow service;
	private WallpaperShow.RealWallpaperEngine engine;
	private SharedPreferences prefs;

	@Before
	public void bind() {
		service = Robolectric.setupService(WallpaperShow.class);
		// This is the file the settings screen writes, so edits made here reach the engine just as
		// settings would.
		prefs = service.getSharedPreferences(WallpaperShow.SHARED_PREFS_NAME, 0);
	}

	/** The engine as the host makes it, with a 480x800 surface and one frame drawn. */
	private void show() {
		engine = (WallpaperShow.RealWallpaperEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		// One frame is drawn after sizing, so every object has rendered once before the assertions
		// run.
		engine.drawScreen(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	private List<?> objects(String list) {
		return ReflectionHelpers.getField(engine, list);
	}

	private int offset(String layer) {
		return ReflectionHelpers.<Integer>getField(service, layer);
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void hostBindsTheLiveWallpaperAndTheEngineReadsTheSettings() {
		// The manifest must declare the service for the wallpaper interface and guard it with
		// BIND_WALLPAPER for the host to bind it.
		ResolveInfo info = service.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0);
		assertEquals(WallpaperShow.class.getName(), info.serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
		// SPEED_PRIMEOBJECT is read when an engine is created, so the preference is written first.
		prefs.edit().putInt("seekBarPreferenceSPEEDPRIMEOBJECT", 4).commit();
		service.onCreateEngine();
		assertEquals(4, service.SPEED_PRIMEOBJECT);
	}

	@Test
	public void surfaceBuildsEveryObjectFromTheAssets() {
		show();
		assertEquals(480, WallpaperShow.screen_width);
		assertEquals(800, WallpaperShow.screen_height);
		assertEquals(7, objects("_movingobjects_horiz").size());
		assertEquals(25, objects("_movingobjects_vert").size());
		assertEquals(List.of(WallpaperShow.stat_sprite), objects("_movingobjects_stat"));
		assertEquals(1200, WallpaperShow.backgroundImage.getWidth());
		// The last asset read is closed once its bitmap is decoded.
		assertThrows(IllegalStateException.class, () -> service.ims.read());
	}

	@Test
	public void aFrameDrawsTheLayersFromTheirOffsetsThenTheObjectsThenTheStatSprite() {
		show();
		List<Bitmap> drawn = new ArrayList<>();
		List<Integer> from = new ArrayList<>();
		// Records each bitmap and the left edge of its source rectangle instead of drawing.
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
				drawn.add(b);
				from.add(src.left);
			}
		};
		HorizontalObject fish = (HorizontalObject) objects("_movingobjects_horiz").get(0);
		int fishX = fish.x;
		int med = offset("prirostX_med");
		engine.drawScreen(c);
		// One frame moves the med layer's offset down by one.
		assertEquals(med - 1, offset("prirostX_med"));
		assertEquals(List.of(WallpaperShow.backgroundImage, WallpaperShow.backgroundImage_med, WallpaperShow.backgroundImage_front), drawn.subList(0, 3));
		// Each layer's source starts at its own offset, so the offsets are what scroll the
		// picture.
		assertEquals(List.of(offset("prirostX"), offset("prirostX_med"), offset("prirostX_front")), from.subList(0, 3));
		// That is 3 layers, 7 fish, 25 vertical objects and the stat sprite, which is drawn last
		// so it stays on top.
		assertEquals(3 + 7 + 25 + 1, drawn.size());
		assertEquals(WallpaperShow.statspriteBitmap, drawn.get(drawn.size() - 1));
		assertNotEquals(fishX, fish.x);
	}

	@Test
	public void hidingOrLosingTheSurfaceStopsTheFramesAndShowingRestartsThem() {
		show();
		Handler handler = ReflectionHelpers.getField(service, "mHandler");
		Runnable frame = ReflectionHelpers.getField(engine, "draw_frame");
		engine.onVisibilityChanged(true);
		// After 100 ms of being visible, the frame runnable is queued again on the service
		// handler.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(handler.hasCallbacks(frame));
		engine.onVisibilityChanged(false);
		// An offset change while hidden must not queue a frame again.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertFalse(handler.hasCallbacks(frame));
		engine.onVisibilityChanged(true);
		assertTrue(handler.hasCallbacks(frame));
		// Losing the surface also removes the queued frame.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(handler.hasCallbacks(frame));
	}

	@Test
	public void touchDownBoomsTheTouchedObjectOnly() {
		show();
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		// The engine must not set FLAG_NOT_TOUCHABLE, or no touches would arrive.
		assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		HorizontalObject touched = (HorizontalObject) objects("_movingobjects_horiz").get(0);
		HorizontalObject beside = null;
		for (Object o : objects("_movingobjects_horiz"))
			if (Math.abs(((HorizontalObject) o).y - touched.y) > 32) beside = (HorizontalObject) o;
		// Touching 32 px right and 16 px down from the fish's corner lands inside its frame.
		touch(MotionEvent.ACTION_DOWN, touched.x + 32, touched.y + 16);
		assertEquals(0, touched.boomFrame);
		assertEquals(-1, beside.boomFrame);
		for (Object o : objects("_movingobjects_vert"))
			assertEquals(-1, ((VerticalObject) o).boomFrame);
	}

	@Test
	public void withTouchOnTheOtherObjectsTurnAwayFromTheTouch() {
		// Both touch modes are set to 1 before show() so the engine reads them.
		prefs.edit().putString(WallpaperShow.PREFERENCE_ENABLETOUCHHORIZ, "1").putString(WallpaperShow.PREFERENCE_ENABLETOUCHVERT, "1").commit();
		show();
		touch(MotionEvent.ACTION_DOWN, 240, 400);
		for (Object o : objects("_movingobjects_horiz")) {
			HorizontalObject h = (HorizontalObject) o;
			// An untouched fish whose centre (x plus 32) is right of 240 turns right, away from
			// the touch.
			if (!h.isTouched()) assertEquals(h.x + 32 > 240 ? 1 : -1, h.directionX);
		}
		for (Object o : objects("_movingobjects_vert")) {
			VerticalObject v = (VerticalObject) o;
			// Vertical objects whose middle is at or below 400 get 1, heading down and away.
			if (!v.isTouched()) assertEquals(v.y + 16 >= 400 ? 1 : -1, v.directionY);
		}
	}

	@Test
	public void draggingScrollsTheMainLayerOneWayAndTheMedLayerTheOther() {
		show();
		int main = offset("prirostX"), med = offset("prirostX_med"), front = offset("prirostX_front");
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		touch(MotionEvent.ACTION_MOVE, 150, 400);
		// A 50 px drag to the right moves main by +1, med by -2 and front by +2.
		assertEquals(List.of(main + 1, med - 2, front + 2), List.of(offset("prirostX"), offset("prirostX_med"), offset("prirostX_front")));
		touch(MotionEvent.ACTION_MOVE, 120, 400);
		// Dragging 30 px back restores all three offsets, so each move steps by a fixed amount in
		// the drag's direction.
		assertEquals(List.of(main, med, front), List.of(offset("prirostX"), offset("prirostX_med"), offset("prirostX_front")));
	}

	@Test
	public void aLargerStepStopsTheFrontLayerShortOfItsEdgeAndManualOffMovesNothing() {
		// With a larger step, one drag would carry the front from 416 past 420, so it does not
		// move at all.
		prefs.edit().putInt("seekBarPreferenceKOEFBACKLISTING", 3).commit();
		show();
		// The front layer is 900 px wide and shows 480 of them, so 420 is its right edge.
		ReflectionHelpers.setField(service, "prirostX_front", 416);
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		touch(MotionEvent.ACTION_MOVE, 150, 400);
		assertEquals(416, offset("prirostX_front"));
		// With manual scrolling set to 0, later drags leave the main offset alone.
		prefs.edit().putString(WallpaperShow.PREFERENCE_ENABLEBACKMANUAL, "0").commit();
		int main = offset("prirostX");
		touch(MotionEvent.ACTION_MOVE, 200, 400);
		assertEquals(main, offset("prirostX"));
	}

	@Test
	public void isOnlineOnlyWhileTheActiveNetworkIsConnected() {
		ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Only a connected active network counts; a disconnected one, or none at all, gives false.
		assertTrue(service.isOnline());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(service.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(service.isOnline());
	}
}
