/*
 * Calls RemoteService's soundMutex the way a client in another process would. The service binder
 * is bound through the application context and wrapped by remote(), so asInterface returns a proxy
 * and every call is marshalled through Parcels. The registered callback is wrapped the same way,
 * so the service also reaches it through transact. soundMutex returns the registered callback's
 * reply, or false when none is registered.
 */
package com.brilabex.aura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A client app binds RemoteService and answers its sound mutex requests. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

	/** A client binding one of the app's services through the context. */
	public static class Client implements ServiceConnection {
		public IBinder binder;

		public IBinder bind(Class<?> service) {
			Context app = RuntimeEnvironment.getApplication();
			app.bindService(new Intent(app, service), this, Context.BIND_AUTO_CREATE);
			// Robolectric delivers onServiceConnected on the main looper, so idling here is what
			// fills binder before it is returned; it stays null if no connection arrives.
			shadowOf(Looper.getMainLooper()).idle();
			return binder;
		}

		public void unbind() {
			RuntimeEnvironment.getApplication().unbindService(this);
			shadowOf(Looper.getMainLooper()).idle();
		}

		@Override public void onServiceConnected(ComponentName name, IBinder service) { binder = service; }

		@Override public void onServiceDisconnected(ComponentName name) { binder = null; }
	}

	/** The binder as another process sees it: no local interface, calls marshalled through Parcels. */
	public static IBinder remote(final IBinder local) {
		// A plain Binder has no local interface attached, so Stub.asInterface finds none and
		// builds a proxy; each transaction is forwarded unchanged to the real binder.
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		};
	}

	@Test
	public void soundMutexReturnsTheRegisteredCallbacksAnswer() throws Exception {
		Client client = new Client();
		IRemoteService service = IRemoteService.Stub.asInterface(remote(client.bind(RemoteService.class)));
		try {
			assertFalse("same-process binder: " + service, service instanceof IRemoteService.Stub);
			assertFalse(service.soundMutex(true)); // none registered

			final List<Boolean> asked = new ArrayList<>();
			IRemoteServiceCallback.Stub callback = new IRemoteServiceCallback.Stub() {
				@Override
				public boolean soundMutex(boolean enabled) {
					asked.add(enabled);
					return !enabled;
				}
			};
			service.registerCallback(IRemoteServiceCallback.Stub.asInterface(remote(callback)));
			// The callback returns the negation of its argument, so true yields false and false
			// yields true, which shows the service returns the callback's own answer.
			assertFalse(service.soundMutex(true));
			assertTrue(service.soundMutex(false));
			assertEquals("[true, false]", asked.toString());

			service.registerCallback(null); // a null binder unregisters
			// After unregistering, the answer falls back to false and the callback is not asked,
			// so its list stays at two entries.
			assertFalse(service.soundMutex(false));
			assertEquals(2, asked.size());
		} finally {
			client.unbind();
		}
	}
}
