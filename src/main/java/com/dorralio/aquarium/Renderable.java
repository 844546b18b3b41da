/*
 * Lets the engine draw moving and still sprites through one call.
 */
package com.dorralio.aquarium;

import android.graphics.Canvas;

/**
 * Anything the engine draws each frame: it moves itself and draws onto the wallpaper canvas.
 */
public interface Renderable {
	void render(Canvas c);
}
