/*
 * Android bound service that gives each binding client a new SidebarServiceImpl binder and logs
 * its own creation and destruction.
 */
package com.brilabex.aura.sidebar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SidebarService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each call builds a fresh stub, so its constructor and any native setup run again.
		return new SidebarServiceImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("SidebarService", "service created");
	}

	@Override
	public void onDestroy() {
		Log.d("SidebarService", "service destroyed");
		super.onDestroy();
	}
}
