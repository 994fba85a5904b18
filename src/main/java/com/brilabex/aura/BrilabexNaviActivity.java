/*
 * Hosts the navigation screen by passing lifecycle, dialog, key, result and permission callbacks
 * to one BrilabexActivityCore, which getActivityCore creates on first use and onDestroy clears.
 * onCreate builds the core's window, runs the startup error checks and requests a messaging token
 * before it inflates the layout and adds a BrilabexTextureView bound to the same core. onStart
 * then asks the core to start navigation. Dialog and key callbacks use the Activity defaults when
 * the core does not handle them.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brilabex.aura.errorhandling.StartupErrorChecker;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;
import com.brilabex.aura.helpers.FacebookHelper;
import com.brilabex.aura.helpers.FcmHelper;
import com.brilabex.aura.settings.SettingsShared;

/**
 * A thin shell that forwards lifecycle, dialog, key, result and permission callbacks to a lazily
 * created BrilabexActivityCore.
 */
public class BrilabexNaviActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityCore().initWnd();
		new StartupErrorChecker(this, getMainLooper()).onStartup();
		FcmHelper.requestToken(this);

		setContentView(R.layout.main);
		// mActivity is read directly here, which relies on getActivityCore having created it at
		// the start of onCreate; without that call the view would receive null.
		BrilabexTextureView view = new BrilabexTextureView(this, mActivity);
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		container.addView(view);
		getActivityCore().onCreate(view);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A null dialog means the core does not own this id, so the framework default is used.
		Dialog dialog = getActivityCore().onCreateDialog(id);
		if (dialog == null)
			return super.onCreateDialog(id);
		else
			return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		getActivityCore().onPrepareDialog(id, dialog);
	}

	/**
	 * After onDestroy sets mActivity to null, any later callback would build a fresh core rather
	 * than reuse the old one.
	 */
	private BrilabexActivityCore getActivityCore() {
		if (mActivity == null)
			mActivity = new BrilabexActivityCore(this);
		return mActivity;
	}

	private BrilabexActivityCore mActivity = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The core's onKeyDown result is returned only when isKeyDown claims the key; otherwise
		// default Activity handling decides.
		if (getActivityCore().isKeyDown(keyCode, event)) {
			return getActivityCore().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (getActivityCore().isKeyUp(keyCode, event)) {
			return getActivityCore().onKeyUp(keyCode, event);
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		getActivityCore().onStart();
		// Navigation start is requested on every onStart, after the core's own onStart has run.
		getActivityCore().startNavi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getActivityCore().onStop();
	}

	protected void onNewIntent(Intent intent) {
		getActivityCore().onNewIntent(intent);
	};

	@Override
	protected void onPause() {
		// The core pauses before the framework's onPause, the reverse of onResume, where super
		// runs first.
		getActivityCore().onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getActivityCore().onResume();

		SettingsShared pref = SettingsShared.getInstance();
		// getInstance may return null, and then nothing is reported; both flags must be true
		// before the app is activated with Facebook.
		if (pref != null && pref.getBoolean(0)) {
			if(pref.getBoolean(3)) {
				FacebookHelper.activateApp(getApplication());
			}
		}
	}

	@Override
	protected void onDestroy() {

		// The SDL service is destroyed before the core's onDestroy runs, and the core reference is
		// dropped afterwards so it is not reused.
		SmartDeviceLinkService smartDeviceLinkService = BrilabexMain.getSdlService();
		if (smartDeviceLinkService != null) {
			smartDeviceLinkService.destroy();
		}

		getActivityCore().onDestroy();
		mActivity = null;

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The core sees the result before the framework's default handling.
		getActivityCore().onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onLowMemory(){
		getActivityCore().onLowMemory();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		getActivityCore().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
