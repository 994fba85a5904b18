/*
 * Binder stub for the sidebar remote interface. It forwards license checks, visibility, widget
 * updates and logo calls straight to native methods. It relays widget actions back to the one
 * registered client callback. Native setup happens in the constructor only when navigation is
 * running, and deinit hands teardown to native code. Actions arriving through
 * jniSidebarActionCallback get an empty Bundle and go through actionCallback.
 */
package com.brilabex.aura.sidebar;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.aura.BrilabexNaviService;
import com.brilabex.sidebar.api.ISidebarActionCallback;
import com.brilabex.sidebar.api.ISidebarService;
import com.brilabex.sidebar.widgets.Widget;

public class SidebarServiceImpl extends ISidebarService.Stub {
	private Widget[] mWidgets;
	private final static String LOG_TAG = "Sidebar";
	/**
	 * Only the most recently registered callback is kept; registering null stops action delivery.
	 */
	private ISidebarActionCallback mActionCallback;

	/**
	 * Any nonzero status from nInit throws, so a failed native setup aborts construction instead
	 * of yielding a half-built stub. When navigation is not running, nInit is skipped entirely.
	 */
	public SidebarServiceImpl() {
		if (BrilabexNaviService.isNaviRunning())
		{
			if (nInit() != 0) {
				throw new RuntimeException("Sidebar: JNI objects were not initialized.");
			}
			
			mWidgets = null;
		}
	}

	private native int nInit();
	private native boolean nCheckLicenseKey(final String licenseKey);
	private native void nDeinit();
	private native void nShow(boolean show);
	private native Widget[] nGetWidgets();
	private native int nSetWidget(int id, Widget widget);
	private native int nUpdateWidget(Widget widget);
	private native void nAddLogo(String file, int minVersion, int maxVersion, int align, int margin);
	private native void nRemoveLogos();

	@Override
	public boolean checkLicense(final String licenseKey) throws RemoteException
	{
		return nCheckLicenseKey(licenseKey);
	}

	@Override
	public boolean isNaviRunning() throws RemoteException {
		return BrilabexNaviService.isNaviRunning();
	}

	@Override
	public void deinit() throws RemoteException {
		nDeinit();
	}

	@Override
	public void show(boolean show) throws RemoteException {
		nShow(show);
	}

	@Override
	public Widget[] getWidgets() throws RemoteException {
		// Widgets are not provided to clients
		return null;
	}

	/**
	 * setWidget and updateWidget are synchronized on this stub, so concurrent binder calls reach
	 * these two native setters one at a time; the other native calls are not serialized here.
	 */
	@Override
	public synchronized int setWidget(int id, Widget widget) throws RemoteException {
		return nSetWidget(id, widget);
	}

	@Override
	public synchronized int updateWidget(Widget widget) throws RemoteException {
		return nUpdateWidget(widget);
	}

	@Override
	public void registerSidebarActionCallback(ISidebarActionCallback callback) throws RemoteException {
		mActionCallback = callback;
	}
	
	public void actionCallback(String widgetId, int componentId, Bundle params)
	{
		// With no callback registered, actions are dropped silently. A RemoteException from the
		// client is logged and swallowed, so the caller of actionCallback never sees it.
		if(mActionCallback != null)
		{
			try {
				Log.e("actionCallback", widgetId); 
				mActionCallback.onSidebarAction(widgetId, componentId, params);
			} catch (RemoteException e) {
				BrilabexApplication.logException(e);
			}
		}
	}
	
	/**
	 * Supplies an empty Bundle, so clients always receive non-null params.
	 */
	public void jniSidebarActionCallback(String widgetId, int componentId)
	{
		actionCallback(widgetId, componentId, new Bundle());
	}

	@Override
	public void addLogo(String file, int minVersion, int maxVersion, int align, int margin) throws RemoteException {
		nAddLogo(file, minVersion, maxVersion, align, margin);
	}

	@Override
	public void removeLogos() throws RemoteException {
		nRemoveLogos();
	}
}
