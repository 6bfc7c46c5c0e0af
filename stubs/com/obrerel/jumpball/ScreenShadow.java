/*
 * Stand-in for the phone's screen: a Robolectric shadow of SurfaceView. Robolectric's own holder has
 * no surface, so the game loop would die on its first frame; this holder hands out a valid Surface
 * and a Canvas over one bitmap the size of the display, which keeps the last frame drawn.
 */
package com.obrerel.jumpball;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	/** The screen of the newest SurfaceView, as last drawn. */
	public static Bitmap screen;

	@Implementation
	protected SurfaceHolder getHolder() {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources()
				.getDisplayMetrics();
		final Bitmap pixels = Bitmap.createBitmap(metrics.widthPixels,
				metrics.heightPixels, Bitmap.Config.ARGB_8888);
		final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		screen = pixels;
		return new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}

			@Override
			public Canvas lockCanvas() {
				return new Canvas(pixels);
			}
		};
	}
}
