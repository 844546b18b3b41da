/*
 * Moves a sprite sideways by speed pixels per render in directionX and shows the sheet that
 * matches the heading. Once it is past the far edge, comeIn picks a new random row and parks it
 * just outside the edge it will enter from. _setTouch sets the heading by comparing the touch x
 * with the frame's centre.
 */
package com.dorralio.aquarium;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * An object that swims across the screen: the right sheet while heading right (directionX 1),
 * the left one while heading left (-1). It comes in again from the other edge on a new row.
 */
public class HorizontalObject extends AnimatedObject {

	private final Bitmap left;
	private final Bitmap right;
	int directionX;
	private final int screenMode;//1 или 2 - только верхняя треть экрана

	public HorizontalObject(Bitmap left, Bitmap right, int fps, int frames, Point start, int speed, int alpha, int directionX, int screenMode, Bitmap boom, int boomFps, int boomFrames) {
		super(fps, frames, start, speed, alpha, boom, boomFps, boomFrames);
		this.left = left;
		this.right = right;
		this.directionX = directionX;
		this.screenMode = screenMode;
	}

	Bitmap sheet() {
		return directionX == 1 ? right : left;
	}

	void move() {
		x += speed * directionX;
		// Heading right, it leaves once x passes screen_width; heading left, only once its right
		// edge (x plus frame width) is below 0.
		if (directionX == 1 ? x > WallpaperShow.screen_width : x + frameWidth() < 0) comeIn();
	}

	// The same places as initGraphics() gives new objects: just off the left edge, or at
	// screen_width.
	void comeIn() {
		// For screenMode 1 or 2 and a height of 800, rows come from 0 to 265.
		if (screenMode == 1 || screenMode == 2) {y = generator.nextInt(WallpaperShow.screen_height / 3);}
		else y = generator.nextInt(WallpaperShow.screen_height);
		// Heading right with a 64 px frame, x lands between -64 and -113, which staggers the
		// re-entries.
		x = directionX == 1 ? -frameWidth() - generator.nextInt(50) : WallpaperShow.screen_width;
	}

	/** Turns to swim away from the touch point. */
	public void _setTouch() {
		directionX = touchX < x + frameWidth() / 2 ? 1 : -1;
	}
}
