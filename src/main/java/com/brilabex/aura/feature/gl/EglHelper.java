package com.brilabex.aura.feature.gl;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL10 display, context and window surface of one LowGlFeature. initEgl must succeed before any
 * other call does something; until then each call answers null, -1, 0 or false.
 */
class EglHelper {

	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private EGL10 mEgl;
	private EGLDisplay mEglDisplay;
	private EGLConfig mEglConfig;
	private EGLContext mEglContext;
	private EGLSurface mEglSurface;
	private final int[] mVersion = new int[2];

	/**
	 * Opens the default display once; later calls only answer whether that worked. False also
	 * where the platform has no EGL library (as on a JVM host).
	 */
	boolean initEgl() {
		if (mEglDisplay != null) return true;
		EGL10 egl;
		EGLDisplay display;
		try {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		} catch (LinkageError e) {
			return false;
		}
		if (display == null || display == EGL10.EGL_NO_DISPLAY) return false;
		if (!egl.eglInitialize(display, mVersion)) return false;
		mEgl = egl;
		mEglDisplay = display;
		return true;
	}

	/**
	 * Every window config with at least 16 depth bits when withDepth is true, any depth otherwise.
	 */
	EGLConfig[] getAllConfigs(boolean withDepth) {
		if (mEglDisplay == null) return null;
		int[] attribs = {
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
				EGL10.EGL_DEPTH_SIZE, withDepth ? 16 : 0,
				EGL10.EGL_NONE };
		int[] num = new int[1];
		if (!mEgl.eglChooseConfig(mEglDisplay, attribs, null, 0, num) || num[0] <= 0) return null;
		EGLConfig[] configs = new EGLConfig[num[0]];
		if (!mEgl.eglChooseConfig(mEglDisplay, attribs, configs, configs.length, num)) return null;
		return configs;
	}

	/**
	 * -1 when the attribute can't be read.
	 */
	int getConfigAttr(EGLConfig config, int attribute) {
		int[] value = new int[1];
		if (mEglDisplay == null || !mEgl.eglGetConfigAttrib(mEglDisplay, config, attribute, value)) return -1;
		return value[0];
	}

	/**
	 * Major.minor of the display, e.g. 1.4.
	 */
	float getEglVersion() {
		return mVersion[0] + mVersion[1] / 10.0f;
	}

	/**
	 * Replaces any earlier context (and its surface) by one for config: OpenGL ES 2 when the
	 * config can render it, ES 1 otherwise.
	 */
	EGLContext createContext(EGLConfig config) {
		if (mEglDisplay == null) return null;
		destroy();
		int version = (getConfigAttr(config, EGL10.EGL_RENDERABLE_TYPE) & EGL_OPENGL_ES2_BIT) != 0 ? 2 : 1;
		int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE };
		EGLContext context = mEgl.eglCreateContext(mEglDisplay, config, EGL10.EGL_NO_CONTEXT, attribs);
		if (context != null && context != EGL10.EGL_NO_CONTEXT) {
			mEglConfig = config;
			mEglContext = context;
		}
		return context;
	}

	/**
	 * Window surface on the texture, made current; null without a context or when EGL refuses.
	 */
	GL createSurface(SurfaceTexture texture) {
		if (mEglContext == null || texture == null) return null;
		destroySurface();
		EGLSurface surface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, texture, null);
		if (surface == null || surface == EGL10.EGL_NO_SURFACE) return null;
		mEglSurface = surface;
		if (!makeCurrent()) return null;
		return mEglContext.getGL();
	}

	boolean swap() {
		return mEglSurface != null && mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	boolean makeCurrent() {
		return mEglSurface != null && mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
	}

	boolean makeCurrentNull() {
		return mEglDisplay != null
				&& mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
	}

	/**
	 * Leaves and destroys the window surface; the context stays.
	 */
	void destroySurface() {
		if (mEglSurface == null) return;
		makeCurrentNull();
		mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		mEglSurface = null;
	}

	/**
	 * Destroys the surface and the context; the display stays open.
	 */
	void destroy() {
		destroySurface();
		if (mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
			mEglConfig = null;
		}
	}

	/**
	 * True when a context and a window surface can be made on the texture; both are released
	 * again.
	 */
	boolean checkEgl(SurfaceTexture texture) {
		EGLConfig[] configs = getAllConfigs(true);
		if (configs == null || configs.length == 0) return false;
		EGLContext context = createContext(configs[0]);
		boolean ok = context != null && context != EGL10.EGL_NO_CONTEXT && createSurface(texture) != null;
		destroy();
		return ok;
	}
}
