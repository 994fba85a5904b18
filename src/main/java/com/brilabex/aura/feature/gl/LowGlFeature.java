package com.brilabex.aura.feature.gl;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import com.brilabex.aura.clazz.EglConfigsArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's drawing surface: a TextureView for software frames and an EGL window surface for
 * 3D. createInstance always returns a LowGlFeatureEclair.
 */
public abstract class LowGlFeature {

	/**
	 * Guards and signals m_bSurfaceCreated and m_bAttached for threads waiting for the surface.
	 */
	protected final Object sLock = new Object();

	protected TextureView.SurfaceTextureListener mTexCallback;
	protected View.OnAttachStateChangeListener mAttachCallback;

	protected volatile boolean m_bSurfaceCreated = false;
	protected volatile boolean m_bAttached = false;
	protected boolean m_bStarted = false;
	protected boolean mBkg = false;
	protected boolean mHasSurface3D = false;

	protected int m_nWidth;
	protected int m_nHeight;
	protected int m_nOrient;

	protected TextureView mView3d;

	/**
	 * Null only with the no-argument constructor.
	 */
	protected EglHelper mEglHelper;
	protected EglConfigsArray mEglConfigsArr;
	protected GL10 mGl;

	protected LowGlFeature() {
	}

	protected LowGlFeature(Context context) {
		mEglHelper = new EglHelper();
	}

	public static LowGlFeature createInstance(Context context) {
		return new LowGlFeatureEclair(context);
	}

	public abstract void setSurface(TextureView surface);

	/**
	 * Blocks until the view has its texture and is attached when bWaitForSuccess is true.
	 */
	public abstract TextureView getSurface(boolean bWaitForSuccess);

	public abstract boolean isSurfaceCreated();

	public abstract void setupSurface();

	public abstract void setupSurface(boolean bReadSize);

	public abstract void setStarted();

	/**
	 * The view last given to setSurface, or null; never waits.
	 */
	public TextureView getSurface() {
		return mView3d;
	}

	/**
	 * Called once the engine's main loop has returned: the EGL surface and context are released.
	 */
	public void finish() {
		mHasSurface3D = false;
		mGl = null;
		if (mEglHelper != null) {
			mEglHelper.destroy();
		}
	}
}
