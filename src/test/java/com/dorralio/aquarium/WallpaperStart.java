/*
 * Runs the wallpaper end to end without a device. It binds the service, sizes the surface, makes
 * it visible, then advances the main looper in 33 ms steps and draws each frame onto one bitmap.
 * After 90 steps, about three seconds, that bitmap is written as a PNG under target so the picture
 * can be checked by eye.
 */
package com.dorralio.aquarium;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the host that binds the wallpaper, gives it a 480x800 surface and
 * shows it for about three seconds, then the last frame goes to target/wallpaper.png. Its name
 * keeps it out of the test run: mvn -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		WallpaperShow service = Robolectric.setupService(WallpaperShow.class);
		WallpaperShow.RealWallpaperEngine engine = (WallpaperShow.RealWallpaperEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		// Becoming visible starts the engine's own frame callbacks, which run as the looper is
		// idled.
		engine.onVisibilityChanged(true);
		// Robolectric's surface gives no canvas, so each frame is drawn on a bitmap as well.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// 90 steps of 33 ms come to 2970 ms of uptime.
		for (int i = 0; i < 90; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			engine.drawScreen(new Canvas(screen));
		}
		File out = new File("target/wallpaper.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Wallpaper frame written to " + out.getAbsolutePath());
	}
}
