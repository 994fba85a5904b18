/*
 * Copies the app data directory, in the background, into a same-named folder under the external
 * sandbox directory. A horizontal progress dialog is sized to the source file count.
 * doInBackground checks free space, copies recursively and deletes the partial copy on failure.
 * onPostExecute stores the new path in Utils and preferences only when a path comes back, and each
 * copied file adds one progress step.
 */
package com.brilabex.aura.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.brilabex.aura.R;
import com.brilabex.aura.BrilabexPreferences;

import java.io.File;

public class CopyBrilabexDirAsyncTask extends AsyncTask<Void, Integer, String> {

	private ProgressDialog pbDialog;
	private Activity mActivity;

	private static final String LOG_TAG = CopyBrilabexDirAsyncTask.class.getName();
	

	public CopyBrilabexDirAsyncTask(Activity activity) {
		mActivity = activity;
		pbDialog = new ProgressDialog(mActivity);
	}

	/**
	 * Depth-first copy that returns false at the first file that fails, leaving already copied
	 * files for the caller to delete. A null listFiles result counts as success. Entries that are
	 * neither files nor directories are skipped.
	 */
	private boolean copyDirs(String srcPath, String dstPath) {

		File subDir = new File(srcPath);
		File[] fileList = subDir.listFiles();

		String fileName;
		String filePath;
		String fileDst;

		if (fileList != null) {
			for (File file : fileList) {
				fileName = file.getName();

				filePath = file.getAbsolutePath();
				// Plain slash joining, e.g. dst /x/data and file a.txt give /x/data/a.txt; a
				// subdirectory recurses with this path as its destination.
				fileDst = dstPath.concat("/").concat(fileName);

				if (file.isFile()) {
					// dst path contains file name

					if (FileUtils.copyFile(filePath, fileDst)) {
						publishProgress(1);
					} else {
						return false;
					}

				} else if (file.isDirectory()) {
					if (!copyDirs(filePath, fileDst)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	protected String doInBackground(Void... params) {
		String ret = null;
		File newBrilabexDir;
		
		newBrilabexDir = Utils.getExternalSandboxDir(mActivity);

		if(newBrilabexDir == null){
			Log.e(LOG_TAG, "Could not get external files directory.");
			return ret;
		}
		
		
		String newBrilabexDirPath = newBrilabexDir.getAbsolutePath().concat("/").concat(Utils.getBrilabexDirName());
		String oldBrilabexDirPath = Utils.getBrilabexDirPath();
	
		// The whole source size is checked against free space up front; returning null here leaves
		// the old path in use.
		long requiredSpace = FileUtils.getFolderSize(new File(oldBrilabexDirPath));
		
		if (newBrilabexDir.getUsableSpace() < requiredSpace) {
			// Not enough private memory for copying brilabex directory
			return ret;
		} else {
			if(!TextUtils.isEmpty(newBrilabexDirPath)){
				if(copyDirs(oldBrilabexDirPath, newBrilabexDirPath)){
					
					return newBrilabexDirPath;
				}else{
					// A failed copy deletes the whole new directory before returning null, so no
					// half-copied tree stays behind.
					FileUtils.removeDirectory(new File(newBrilabexDirPath));
				}				
			}else{
				return newBrilabexDirPath;
			}
			return ret;
		}

	}

	@Override
	protected void onPreExecute() {

		if (pbDialog != null) {
			pbDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pbDialog.setCancelable(false);
			pbDialog.setMax(FileUtils.getFileCount(new File( Utils.getBrilabexDirPath())));

			pbDialog.setTitle(mActivity.getString(R.string.com_brilabex_title_copying));
			pbDialog.setMessage(mActivity.getString(R.string.com_brilabex_message_pleasewait));

			pbDialog.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// The dialog is dismissed only while showing and while the activity is not finishing.
		if( pbDialog != null && pbDialog.isShowing()
				&& !mActivity.isFinishing()) {
			pbDialog.dismiss();
		}

		// A null result covers a missing external directory, too little space or a failed copy; in
		// all these cases the stored path stays unchanged.
		if(result != null){
			Utils.setBrilabexDirPath(result);
			
			// now set path to the new brilabex directory to preferences
			BrilabexPreferences.setBrilabexDirPath(mActivity,result);
		}

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (pbDialog != null) {
			// copyDirs always publishes 1, so progress counts files against the max set from
			// FileUtils.getFileCount in onPreExecute.
			pbDialog.setProgress(pbDialog.getProgress() + values[0]);
		}
	}

}
