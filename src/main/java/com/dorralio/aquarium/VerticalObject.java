/*
 * Moves a sprite up or down by speed on each render. Its x is recomputed from the distance
 * travelled since the last re-entry, so tilt and sway never pile up rounding errors. comeIn resets
 * startX, travelled and y together, and _setTouch picks the vertical heading from where the touch
 * lies relative to the sprite's middle.
 */
package com.dorralio.aquarium;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * An object that moves down (directionY 1) or up (any other value), straight for trek 0 or
 * swaying for trek 1 and 2, its path tilted ugol degrees from vertical. It comes in again at the
 * edge it entered from, at a new x.
 */
public class VerticalObject extends AnimatedObject {

	private final Bitmap sprite;
	private final int trek;
	int directionY;
	private final int ugol;
	private int startX;
	private int travelled = 0;

	public VerticalObject(Bitmap sprite, int fps, int frames, Point start, int speed, int trek, int alpha, int directionY, int ugol, Bitmap boom, int boomFps, int boomFrames) {
		super(fps, frames, start, speed, alpha, boom, boomFps, boomFrames);
		this.sprite = sprite;
		this.trek = trek;
		this.directionY = directionY;
		this.ugol = ugol;
		this.startX = start.x;
	}

	Bitmap sheet() {
		return sprite;
	}

	void move() {
		travelled += speed;
		y += directionY == 1 ? speed : -speed;
		// Treks 1 and 2 sway in opposite phase, one frame width to either side.
		int sway = trek == 0 ? 0 : (int) ((trek == 1 ? 1 : -1) * frameWidth() * Math.sin(travelled / 40.0));
		// x is derived afresh on every step from startX, travelled and the sway, so ugol 0 leaves
		// only startX plus the sway.
		x = startX + (int) (travelled * Math.tan(Math.toRadians(ugol))) + sway;
		if (directionY == 1 ? y > WallpaperShow.screen_height : y + sprite.getHeight() < 0) comeIn();
	}

	void comeIn() {
		// startX and x are set together so the next move starts from the new column, somewhere in
		// 0 to screen_width minus one frame.
		startX = x = generator.nextInt(WallpaperShow.screen_width - frameWidth());
		travelled = 0;
		y = directionY == 1 ? -sprite.getHeight() : WallpaperShow.screen_height;
	}

	/** With away 1, turns the vertical heading away from the touch point. */
	public void _setTouch(int away) {
		// A touch below the middle gives -away, so with away 1 the object heads up.
		directionY = touchY > y + sprite.getHeight() / 2 ? -away : away;
	}
}
