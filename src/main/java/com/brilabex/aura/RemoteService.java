/*
 * Exposes an IRemoteService binder that forwards soundMutex to the last registered callback. The
 * callback is static, so every binder shares it, and soundMutex returns false until a callback is
 * registered.
 */
package com.brilabex.aura;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class RemoteService extends Service {

	private static IRemoteServiceCallback mCallback = null;

	@Override
	public IBinder onBind(Intent intent) {
		return new IRemoteService.Stub() {
			@Override
			public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
				mCallback = callback;
			}

			@Override
			public boolean soundMutex(boolean mutex) throws RemoteException {
				if (mCallback != null) {
					if (mutex) {
						return mCallback.soundMutex(true);
					} else {
						return mCallback.soundMutex(false);
					}
				}
				return false;
			}
		};
	}
}
