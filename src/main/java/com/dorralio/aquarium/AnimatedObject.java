/*
 * Runs the frame clock, drawing and touch bookkeeping that the horizontal and vertical movers
 * share, while each subclass supplies its sheet, one movement step and a re-entry position. Each
 * render call does one of two things: it advances the swim animation and moves, or it advances the
 * boom animation and holds still. It then draws the current frame cut from whichever sheet is
 * active. Touch handling needs setCurrentMouseCordinates first, because isTouched and the
 * subclasses' turn methods read touchX and touchY.
 */
package com.dorralio.aquarium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.Random;

/**
 * What HorizontalObject and VerticalObject share: a sprite sheet of frames side by side, played at
 * fps, drawn with the alpha from the settings, the last touch point and a boom sheet played once.
 */
abstract class AnimatedObject implements Renderable {

	int x;
	int y;
	int speed;
	int currentFrame = 0;
	/**
	 * Any value from 0 up means the boom plays and picks its frame; render, drawn and bounds all
	 * branch on it.
	 */
	int boomFrame = -1;//-1 - взрыв не идет
	float touchX;
	float touchY;

	private final int fps;
	private final int frames;
	private final Bitmap boom;
	private final int boomFps;
	private final int boomFrames;
	/**
	 * Uptime in ms of the last frame advance, shared by the swim and boom clocks; _setTouch_Boom
	 * resets it so the first boom frame gets a full period.
	 */
	private long frameTimer = 0;
	private final Paint paint = new Paint();
	final Random generator = new Random();

	AnimatedObject(int fps, int frames, Point start, int speed, int alpha, Bitmap boom, int boomFps, int boomFrames) {
		this.fps = fps;
		this.frames = frames;
		this.x = start.x;
		this.y = start.y;
		this.speed = speed;
		this.boom = boom;
		this.boomFps = boomFps;
		this.boomFrames = boomFrames;
		paint.setAlpha(alpha);
	}

	/** The sheet drawn while no boom plays. */
	abstract Bitmap sheet();

	/** One frame's step along the path; the object comes in again once it has left the screen. */
	abstract void move();

	/** Places the object just outside the edge it enters from. */
	abstract void comeIn();

	/**
	 * Width of one swim frame, e.g. a 640 px sheet with 10 frames gives 64; unlike bounds, it
	 * never uses the boom sheet.
	 */
	int frameWidth() {
		return sheet().getWidth() / frames;
	}

	public void render(Canvas c) {
		long now = SystemClock.uptimeMillis();
		if (boomFrame >= 0) {
			// The boom plays once where the object stopped, then the object comes in again.
			if (now - frameTimer >= 1000 / boomFps) {
				frameTimer = now;
				// After the last boom frame, e.g. the 7th of 7, boomFrame goes back to -1 before
				// comeIn, so the next render swims again from the new place.
				if (++boomFrame == boomFrames) {boomFrame = -1; comeIn();}
			}
		} else {
			// The frame advances at most once per 1000/fps ms (integer division, so fps 10 gives
			// 100 ms), but move runs on every render call.
			if (now - frameTimer >= 1000 / fps) {
				frameTimer = now;
				currentFrame = (currentFrame + 1) % frames;
			}
			move();
		}
		int frame = boomFrame >= 0 ? boomFrame : currentFrame;
		RectF at = bounds();
		int w = (int) at.width();
		// The source rectangle and the destination use the same width, so one frame maps onto the
		// screen at its own size.
		c.drawBitmap(drawn(), new Rect(frame * w, 0, (frame + 1) * w, drawn().getHeight()), at, paint);
	}

	/** The sheet drawn now: the boom while it plays. */
	private Bitmap drawn() {
		return boomFrame >= 0 ? boom : sheet();
	}

	/** Where the frame drawn now stands on the screen. */
	private RectF bounds() {
		int w = drawn().getWidth() / (boomFrame >= 0 ? boomFrames : frames);
		return new RectF(x, y, x + w, y + drawn().getHeight());
	}

	public void setCurrentMouseCordinates(float x, float y) {
		touchX = x;
		touchY = y;
	}

	public boolean isTouched() {
		return bounds().contains(touchX, touchY);
	}

	public void _setTouch_Boom() {
		boomFrame = 0;
		frameTimer = SystemClock.uptimeMillis();
	}
}
