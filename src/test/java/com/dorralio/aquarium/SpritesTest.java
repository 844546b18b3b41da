/*
 * Exercises HorizontalObject and VerticalObject directly on a blank Canvas. Each test first sets a
 * 480x800 screen in WallpaperShow's static fields. The sheets are empty bitmaps sized so that
 * frame widths come out at 64 and 32 px. The boom test relies on Robolectric's paused main looper
 * to advance SystemClock uptime.
 */
package com.dorralio.aquarium;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the objects the engine builds: coming in again, being touched, a boom that ends. */
@RunWith(RobolectricTestRunner.class)
public class SpritesTest {

	private final Canvas c = new Canvas();
	private Bitmap fishSheet, bubbleSheet;

	@Before
	public void screen() {
		// screen_width and screen_height are static, so they must be set before any object
		// computes an edge.
		WallpaperShow.screen_width = 480;
		WallpaperShow.screen_height = 800;
		fishSheet = Bitmap.createBitmap(640, 32, Bitmap.Config.ARGB_8888);//10 кадров 64x32
		bubbleSheet = Bitmap.createBitmap(192, 32, Bitmap.Config.ARGB_8888);//6 кадров 32x32
	}

	private HorizontalObject fish(int x, int speed, int directionX, int screenMode) {
		return new HorizontalObject(fishSheet, fishSheet, 10, 10, new Point(x, 100), speed, 255, directionX, screenMode, fishSheet, 7, 7);
	}

	private VerticalObject bubble(int y, int directionY) {
		return new VerticalObject(bubbleSheet, 6, 6, new Point(200, y), 10, 0, 255, directionY, 0, bubbleSheet, 1, 1);
	}

	@Test
	public void objectsComeInAgainFromTheEdgeTheyEnterFrom() {
		// x 470 plus speed 20 gives 490, which is past 480, so one render sends the fish back in
		// at -64 to -113 on a row below 267.
		HorizontalObject right = fish(470, 20, 1, 1);
		right.render(c);
		assertTrue(right.x <= -64 && right.x > -64 - 50);
		assertTrue(right.y < 800 / 3);
		// Heading left from -60 at speed 10 gives x -70, so its right edge is at -6, below 0.
		HorizontalObject left = fish(-60, 10, -1, 0);
		left.render(c);
		assertEquals(480, left.x);
		// 795 plus 10 is 805, past 800, so it comes in again at -32, its own height above the top.
		VerticalObject down = bubble(795, 1);
		down.render(c);
		assertEquals(-32, down.y);
		assertTrue(down.x >= 0 && down.x < 480 - 32);
		// -30 minus 10 is -40, and -40 plus 32 is below 0, so it comes in again at 800.
		VerticalObject up = bubble(-30, -1);
		up.render(c);
		assertEquals(800, up.y);
	}

	@Test
	public void isTouchedOnlyInsideTheFrameDrawnNow() {
		// isTouched does not move the object, so its frame spans x 100 to 164 and y 100 to 132;
		// 130 is inside and 170 is outside.
		HorizontalObject f = fish(100, 0, 1, 0);
		f.setCurrentMouseCordinates(130, 110);
		assertTrue(f.isTouched());
		f.setCurrentMouseCordinates(170, 110);
		assertFalse(f.isTouched());
	}

	@Test
	public void aBoomStopsTheObjectPlaysOnceAndItComesInAgain() {
		HorizontalObject f = fish(100, 10, 1, 0);
		f._setTouch_Boom();
		// boomFps 7 makes a period of 1000/7 = 142 ms, so each idleFor step advances exactly one
		// boom frame while x stays at 100.
		for (int frame = 1; frame < 7; frame++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000 / 7));
			f.render(c);
			assertEquals(frame, f.boomFrame);
			assertEquals(100, f.x);
		}
		// The seventh step makes boomFrame equal boomFrames, which ends the boom and calls comeIn.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000 / 7));
		f.render(c);
		assertEquals(-1, f.boomFrame);
		assertTrue(f.x <= -64);
	}
}
