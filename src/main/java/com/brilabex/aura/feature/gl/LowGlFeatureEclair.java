/*
 * Drives a TextureView as the app's drawing surface, both for software blits and for an EGL window
 * surface. The texture and attach listeners set flags under sLock and call notifyAll, which wakes
 * waitForSurface; getSurface(true) and setup3DView block there until the view is both available
 * and attached. Size and orientation changes are passed to BrilabexMain through setupSurface, but
 * only after setStarted. The mBkg flag, toggled by hide and show, stops drawing and buffer swaps
 * while the surface is gone. getEglConfigs must run before initEgl or getEglConfigAttr, because
 * both read the config array it stores.
 */
package com.brilabex.aura.feature.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.brilabex.aura.ProjectsConsts;
import com.brilabex.aura.BrilabexActivityCore;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.clazz.EglConfigsArray;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

class LowGlFeatureEclair extends LowGlFeature {

	/**
	 * Serializes hide and show so that mBkg, the system background state and the touch listener
	 * change together.
	 */
	private final Object mSurfaceLock = new Object();

	protected LowGlFeatureEclair(){}
	
	@SuppressLint("NewApi")
	protected LowGlFeatureEclair(Context context){
		super(context);

		
		mTexCallback = new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Sets the flag and wakes blocked waiters first, then reuses the size-changed path
                // so the engine gets the initial size and orientation.
                synchronized(sLock){
                    m_bSurfaceCreated = true;
                    sLock.notifyAll();
                }
                onSurfaceTextureSizeChanged(surface, width, height);
                BrilabexActivityCore.embeddedStartFix2();
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	            m_nWidth = width;
	            m_nHeight = height;
	            // Orientation is read again from the default display on every size change and is
	            // forwarded to SurfaceRotate.
	            m_nOrient =((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
	            setupSurface();
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Clears the flag, tears down the EGL surface and hides. Returning false tells
				// TextureView not to release the SurfaceTexture itself.
				m_bSurfaceCreated = false;
				setup2DView();
				hide();
				return false;
			}
		};
        mAttachCallback = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                synchronized (sLock) {
                    m_bAttached = true;
                    sLock.notifyAll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                m_bAttached = false;
            }
        };

	}



    private void hide() {
        // Without BrilabexMain nothing changes, and mBkg keeps its previous value.
        if (!BrilabexMain.exists()) return;
        synchronized(mSurfaceLock) {
            mBkg = true;
            if (BrilabexMain.exists())
                BrilabexMain.getFeature().getSystemFeature().setIsInBackground(true);
            if (!ProjectsConsts.getBoolean(6))
                enableTouchListener(false);
        }
    }

    private void show() {
        synchronized(mSurfaceLock) {
            mBkg = false;
            if (BrilabexMain.exists())
                BrilabexMain.getFeature().getSystemFeature().setIsInBackground(false);
            if (!ProjectsConsts.getBoolean(6))
                enableTouchListener(true);
        }
    }
	
	private void waitForSurface(){
		synchronized (sLock) {
			// Before each wait, polls the view directly, so a texture or attachment that existed
			// before the listeners were installed is still seen. Below KitKat, only the attach
			// callback can set m_bAttached. Interrupts are swallowed and the loop keeps waiting.
			while (!m_bSurfaceCreated || !m_bAttached) {
                m_bSurfaceCreated = mView3d.isAvailable();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) m_bAttached = mView3d.isAttachedToWindow();
                if (!(m_bSurfaceCreated && m_bAttached)) {
                    try {
                        sLock.wait();
                    } catch (InterruptedException e) { }
                }
			}
		}
	}

	public void setupSurface(){
		setupSurface(false);
	}
	
	/**
	 * With bReadSize the size comes from the view's layout; otherwise the last callback size is
	 * used. Nothing reaches the engine until setStarted has run.
	 */
	public void setupSurface(boolean bReadSize){
		if(bReadSize && mView3d != null){
			m_nWidth  = mView3d.getWidth();
			m_nHeight = mView3d.getHeight();
		}
		if (m_bStarted) {
            show();
            if (BrilabexMain.exists()) {
                BrilabexMain.getInstance().SurfaceRotate(m_nWidth, m_nHeight, m_nOrient);
                BrilabexMain.getInstance().RequestSurfaceReset();
            }
		}
	}
	
	public void enableTouchListener(boolean set){
		if (mView3d != null){
			// A new listener is installed on each enable. It returns true, so every touch is
			// consumed even when BrilabexMain is absent.
			if (set)
				mView3d.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (BrilabexMain.exists()) {
                            BrilabexMain.getInstance().getEventService().onTouchEvent(event);
                        }
						return true;
					}

				});
			else
				mView3d.setOnTouchListener(null);
		}
	}
	
	public void setSurface(TextureView surface){
		// Returning on the same view avoids registering the listeners twice.
		if (mView3d != null && mView3d.equals(surface)) return;
		// Detaches from the old view so its texture and attach callbacks no longer drive this feature.
		if (mView3d != null) {
			mView3d.setSurfaceTextureListener(null);
			mView3d.removeOnAttachStateChangeListener(mAttachCallback);
		}
		mView3d = surface;
		if (mView3d != null) {
            mView3d.setSurfaceTextureListener(mTexCallback);
            mView3d.addOnAttachStateChangeListener(mAttachCallback);
        }
		// An already available texture will not trigger onSurfaceTextureAvailable, so waiters are
		// woken and the surface is shown here instead.
		if (mView3d != null && mView3d.getSurfaceTexture() != null) {
			synchronized (sLock) {
				sLock.notifyAll();
                show();
			}
		}
	}
	
	public TextureView getSurface(boolean bWaitForSuccess){
		if(bWaitForSuccess) waitForSurface();
		return mView3d;
	}
	
	public void doDraw(int[] pixels,	//image pixels
			int x,		//coordX -- from left 
			int y,	 	//coordY -- from top
			int w,	    //width
			int h){		//height	
		// Skipped while hidden. For example, x=10, y=20, w=100, h=50 gives the rect
		// (10,20)-(110,70); the stride equals w, so pixels holds tightly packed rows of at least
		// w*h ints.
		if (mBkg || pixels == null || w == -1 || h == -1) { return; }
		Rect dirtyRect = new Rect(x, y, x + w, y + h);
		final Canvas c = mView3d.lockCanvas();
		// lockCanvas returns null when the surface cannot be locked, and the frame is dropped.
		if(c == null) return;

		c.clipRect(dirtyRect, Region.Op.REPLACE);
		c.drawBitmap(pixels, 0, w, x, y, w, h, false, null);
		mView3d.unlockCanvasAndPost(c);
	}

    public Object getEglConfigs(boolean withDepth) {
        if (mEglHelper != null && mEglHelper.initEgl()) {
            // Rebuilds the array on each call, so later config indexes refer to the most recent
            // list.
            mEglConfigsArr = new EglConfigsArray(mEglHelper.getAllConfigs(withDepth));
            return mEglConfigsArr;
        }
        return null;
    }

    /**
     * Returns -1 when there is no helper, init fails, no configs are stored yet, or the index
     * yields no config.
     */
    public int getEglConfigAttr(int index, int attribute) {
        if (mEglHelper != null && mEglHelper.initEgl() && mEglConfigsArr != null) {
            EGLConfig config = mEglConfigsArr.getConfig(index);
            if(config == null)return -1;
            return mEglHelper.getConfigAttr(config, attribute);
        } else {
            return -1;
        }
    }

    /**
     * 0.0f means EGL is unavailable.
     */
    public float getEglVersion() {
        if (mEglHelper != null && mEglHelper.initEgl()) {
            return mEglHelper.getEglVersion();
        } else {
            return 0.0f;
        }
    }

    /**
     * Returns 1 when a real context is created and -1 in every other case.
     */
    public int initEgl(int configIndex) {
        if (mEglHelper != null && mEglHelper.initEgl() && mEglConfigsArr != null) {
            EGLConfig config = mEglConfigsArr.getConfig(configIndex);
            if(config == null)return -1;
            EGLContext context = mEglHelper.createContext(config);
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

	/**
	 * Clearing mGl forces the next setup3DView to create a new EGL surface.
	 */
	public void setup2DView(){
		mEglHelper.destroySurface();
		mHasSurface3D = false;
		mGl = null;
	}
	
	/**
	 * Blocks until the view is ready, then creates the surface only if none exists; otherwise the
	 * cached GL is returned.
	 */
	public GL10 setup3DView(){
		waitForSurface();
		if(!mHasSurface3D || mGl == null){
			mGl = (GL10)mEglHelper.createSurface(mView3d.getSurfaceTexture());
			mHasSurface3D = true;
		}
		return mGl;
	}
	
	public boolean isSurfaceCreated(){
		return m_bSurfaceCreated;
	}
	
	/**
	 * Swaps only while visible and after a 3D surface exists.
	 */
	public void swap3DBuffers(){
		if (!mBkg){
			if(mHasSurface3D) mEglHelper.swap();
		}
	}
	
	@SuppressLint("NewApi")
	public boolean checkGles(){
		// Uses a separate EglHelper, so mEglHelper's state is not touched.
		EglHelper eglHelper = new EglHelper();
		return ( 
				eglHelper.initEgl() && 
				(eglHelper.checkEgl(mView3d.getSurfaceTexture())) 
		);
	}
	
	/**
	 * Enables setupSurface to talk to the engine and marks the surface as visible.
	 */
	public void setStarted() {
        m_bStarted = true;
        mBkg = false;
	}

	public void makeCurrent(){
		 mEglHelper.makeCurrent();
	}
	
	public void makeCurrentNull(){
		// Releases the current context only while hidden.
		if(mBkg) mEglHelper.makeCurrentNull();
	}
}
