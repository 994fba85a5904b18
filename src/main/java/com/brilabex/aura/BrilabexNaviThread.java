/*
 * Runs the native navigation main loop on its own thread. setPath must be called before start to
 * create the argument string. run then adds flags for a web link, a bound BrilabexService and the
 * surface size, sets up the GL surface and blocks in HelperWinMain until the native loop returns.
 * Afterwards it signals app exit, finishes the GL feature if BrilabexMain still exists, and
 * broadcasts the finish action.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.content.Intent;
import android.view.TextureView;

import com.brilabex.aura.errorhandling.StartupErrorChecker;
import com.brilabex.aura.utils.FileUtils;
import com.brilabex.aura.utils.Utils;

public class BrilabexNaviThread extends Thread {

	private String		m_strArgs;
	private BrilabexNaviService mService;
	private BrilabexMain	mBrilabex;
	private boolean 	mWebLink = false;
	
	public BrilabexNaviThread(BrilabexNaviService service) {
		mService = service;
		mBrilabex = BrilabexMain.getInstance();
		setName("BrilabexNaviThread");
	}

	private boolean shouldGoToBackground() {
		Activity activity = BrilabexMain.getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				// The activity goes to the back only when it was started with this extra set to
				// true.
				return intent.getBooleanExtra("intent.extra.background_start", false);
			}
		}
		return false;
	}

	public void setPath(String pathToBrilabexDir) {
		// Example: path /a/b-c with ini dir d gives " -cwd=/a/b<c/d"; every '-' is replaced, not
		// only the first.
		m_strArgs =" -cwd=" + pathToBrilabexDir.replaceAll("-", "<") + "/" + Utils.getIniFilesDir();
	}
	
	@Override
	public void run() {

		StartupErrorChecker.deleteSettingsDatIfNeeded();

		// Check if there is the sw3d.file present to switch to software rendering
		if(FileUtils.fileExists(Utils.getBrilabexDirPath() + "/" + Utils.getIniFilesDir() + "/sw3d.file")){
			BrilabexMain.getInstance().SetSwRenderer(true); // Use software renderer for 3D
		}

		// setWebLink must be called before run reaches this point, or the flag is not added.
		if ( mWebLink == true ) {
			m_strArgs += " -i";
		}

		if ( BrilabexService.isBound() == true ) {
			m_strArgs += " -s";
		}

		// navigation starts from the beginning here - allow using appexit again
		BrilabexService.sAppExitCalled = false;

		TextureView surface = BrilabexMain.getFeature().getGlFeature().getSurface(true);
		if (shouldGoToBackground()) {
			Activity activity = BrilabexMain.getActivity();
			activity.moveTaskToBack(true);
		}

		// Example: a 1080 by 1920 surface appends " -r1080x1920".
		m_strArgs += " -r" + surface.getWidth() + "x" + surface.getHeight();
		BrilabexMain.getFeature().getGlFeature().setStarted();
		BrilabexMain.getFeature().getGlFeature().setupSurface(true);
		mBrilabex.HelperWinMain(m_strArgs);

		// native main loop has returned
		BrilabexService.sendEventAppExit();

		// BrilabexMain may no longer exist once the loop has returned.
		if ( BrilabexMain.exists() ) {
			BrilabexMain.getFeature().getGlFeature().finish();
		}

		// finish activity
		mService.sendBroadcast(new Intent(BrilabexConsts.INTENT_ACTION_FINISH));
	}
	
	void setWebLink() {
		mWebLink = true;
	}

}
