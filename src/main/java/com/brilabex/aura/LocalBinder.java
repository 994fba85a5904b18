/*
 * Hands a service object to clients bound from the same process, which cast the binder and call
 * getService instead of going through IPC.
 */
package com.brilabex.aura;

import android.os.Binder;

/**
 * A binder for clients in the same process, carrying its service.
 */
public class LocalBinder<T> extends Binder {
	private final T mService;

	public LocalBinder(T service) {
		mService = service;
	}

	public T getService() {
		return mService;
	}
}
