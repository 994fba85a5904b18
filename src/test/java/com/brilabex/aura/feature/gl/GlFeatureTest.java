/*
 * Exercises LowGlFeatureEclair against a TextureView subclass whose canvas records what is drawn
 * instead of rendering it. setUp puts the view in an activity and hands it to the engine as its
 * surface before the GL feature is fetched. The first test follows the surface from texture
 * creation through engine start, resizes, touches and software frames to texture destruction. The
 * second checks the "none" answers of the EGL queries on a JVM host without an EGL display.
 */
package com.brilabex.aura.feature.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;

/** The engine's surface: size and rotation, touches, software frames, EGL queries. */
@RunWith(RobolectricTestRunner.class)
public class GlFeatureTest {

	private ActivityController<Activity> activity;
	private DisplayView view;
	private LowGlFeatureEclair gl;

	/** The display's part: its buffer is a canvas that records what is drawn and posted. */
	static class DisplayView extends TextureView {
		/**
		 * Holds one line per recorded call in call order; the tests compare its whole text and
		 * clear it between steps.
		 */
		final List<String> drawn = new ArrayList<>();

		DisplayView(Context context) {
			super(context);
		}

		@Override
		public Canvas lockCanvas() {
			// Each lock returns a new canvas that records only clipRect and pixel-array drawBitmap
			// calls; any other drawing is ignored.
			return new Canvas() {
				@Override
				public boolean clipRect(Rect rect, Region.Op op) {
					drawn.add("clip " + rect.toShortString() + " " + op);
					return true;
				}

				@Override
				public void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height,
						boolean hasAlpha, Paint paint) {
					// Records just the first pixel, the stride, the size and the origin, which is
					// enough to tell that the whole frame was passed through unchanged.
					drawn.add("pixels " + colors[0] + " stride " + stride + " " + width + "x" + height + " at " + x + "," + y);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			drawn.add("posted");
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup();
		view = new DisplayView(activity.get());
		activity.get().setContentView(view);
		BrilabexMain.loadNativeLib(activity.get(), "Aura");
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		// The surface is set before the GL feature is fetched, and the first assertion checks that
		// the feature hands back this same view.
		BrilabexMain.setSurface(view);
		gl = (LowGlFeatureEclair) BrilabexMain.getFeature().getGlFeature();
	}

	@After
	public void tearDown() {
		BrilabexMain.clean();
		activity.destroy();
	}

	@Test
	public void surfaceSizeAndTouchesReachTheEngineAndFramesTheView() {
		assertSame(view, gl.getSurface());
		SurfaceTexture texture = new SurfaceTexture(0);
		view.setSurfaceTexture(texture);
		// The listener is called directly because Robolectric never makes a texture available on
		// its own; 320 by 470 is the size later reported to the engine.
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 470);
		assertTrue(gl.isSurfaceCreated());
		assertFalse("reported before the engine started", AndroidHost.engineCalled("SurfaceRotate("));

		// As the navigation thread does once the engine starts (it waits for an attached view).
		assertTrue(view.isAttachedToWindow());
		// getSurface(true) is the call that waits for an attached view; the view is attached here,
		// so it returns at once.
		assertSame(view, gl.getSurface(true));
		gl.setStarted();
		// Only after setStarted does setupSurface report the size, as SurfaceRotate with width,
		// height and rotation 0, and ask the engine for a surface reset.
		gl.setupSurface();
		assertTrue(AndroidHost.engineCalls().contains("SurfaceRotate(320, 470, 0)"));
		assertTrue(AndroidHost.engineCalled("RequestSurfaceReset()"));
		// Once the engine has started, a size change is reported to it straight away with the new
		// width and height.
		view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, 470, 320);
		assertTrue(AndroidHost.engineCalls().contains("SurfaceRotate(470, 320, 0)"));

		long now = SystemClock.uptimeMillis();
		// Down and up reach the engine as actions 0 and 1, with the float coordinates cut to whole
		// pixels: 12f, 34f becomes 12, 34.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15f, 36f, 0));
		assertTrue(AndroidHost.engineCalls().contains("TouchMessage(0, 12, 34)"));
		assertTrue(AndroidHost.engineCalls().contains("TouchMessage(1, 15, 36)"));

		int[] pixels = new int[100 * 50];
		pixels[0] = 0xff00ff00;
		// The clip covers the frame from its origin to origin plus size: x 10 to 10+100 = 110 and
		// y 20 to 20+50 = 70; REPLACE drops any earlier clip.
		gl.doDraw(pixels, 10, 20, 100, 50);
		assertEquals("[clip [10,20][110,70] REPLACE, pixels " + 0xff00ff00 + " stride 100 100x50 at 10,20, posted]",
				view.drawn.toString());
		view.drawn.clear();
		// A negative width and a null pixel array are both refused before the canvas is locked, so
		// not even "posted" is recorded.
		gl.doDraw(pixels, 0, 0, -1, 50);
		gl.doDraw(null, 0, 0, 10, 10);
		assertTrue(view.drawn.isEmpty());

		// Once the display takes the texture away, nothing is drawn and touches stay with the view.
		view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
		assertFalse(gl.isSurfaceCreated());
		gl.doDraw(pixels, 10, 20, 100, 50);
		assertTrue(view.drawn.isEmpty());
		int calls = AndroidHost.engineCalls().size();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
		assertEquals(calls, AndroidHost.engineCalls().size());
	}

	@Test
	public void eglQueriesAnswerNoneWithoutEgl() {
		// The JVM host has no EGL display: every query answers its "none" value.
		assertNull(gl.getEglConfigs(true));
		// Each query gives its own "none" value: null configs, -1 for an attribute, 0 for the
		// version and -1 from initEgl.
		assertEquals(-1, gl.getEglConfigAttr(0, EGL10.EGL_RED_SIZE));
		assertEquals(0f, gl.getEglVersion(), 0f);
		assertEquals(-1, gl.initEgl(0));
		assertFalse(gl.checkGles());
	}
}
