/*
 * Draws one fixed-position sheet scaled by scale and cycles its frames, with a random pause after
 * each run. render both advances the clock and draws, so frames change only while something calls
 * it. The pause is rolled again each time the last frame comes up.
 */
package com.dorralio.aquarium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * A sprite that stands still over everything, scaled to cover the screen. Its frames play at fps;
 * after the last one a random pause of minDelay to maxDelay seconds comes before the next run. One
 * frame stays as it is.
 */
public class StatSprite implements Renderable {

	private final Bitmap sheet;
	private final int fps;
	private final int frames;
	private final Point at;
	private final float scale;
	private final int minDelay;
	private final int maxDelay;
	private int currentFrame = 0;
	private long nextFrameTime;

	public StatSprite(Bitmap sheet, int fps, int frames, Point at, float scale, int minDelay, int maxDelay) {
		this.sheet = sheet;
		this.fps = fps;
		this.frames = frames;
		this.at = at;
		this.scale = scale;
		this.minDelay = minDelay;
		this.maxDelay = maxDelay;
		nextFrameTime = SystemClock.uptimeMillis() + 1000 / fps;
	}

	public void render(Canvas c) {
		long now = SystemClock.uptimeMillis();
		// With a single frame there is nothing to cycle, so the timer is never checked.
		if (frames > 1 && now >= nextFrameTime) {
			currentFrame = (currentFrame + 1) % frames;
			nextFrameTime = now + 1000 / fps;
			// Landing on the last frame adds whole seconds: minDelay 2 and maxDelay 5 add 2 to 5 s
			// on top of the 1000/fps step.
			if (currentFrame == frames - 1) nextFrameTime += 1000L * (minDelay + (int) (Math.random() * (maxDelay - minDelay + 1)));
		}
		int w = sheet.getWidth() / frames;
		// The source is one frame wide, the destination is that frame times scale, and a null
		// Paint draws it fully opaque.
		c.drawBitmap(sheet, new Rect(currentFrame * w, 0, (currentFrame + 1) * w, sheet.getHeight()),
				new RectF(at.x, at.y, at.x + w * scale, at.y + sheet.getHeight() * scale), null);
	}
}
