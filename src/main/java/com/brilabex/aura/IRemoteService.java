/*
 * Binder interface with two calls, registering a callback binder and setting a boolean sound mutex
 * flag. Stub runs on the serving side: onTransact checks the token, unpacks the arguments, calls
 * the abstract methods and writes the status and result to the reply. Proxy wraps a binder that
 * has no matching local interface. It packs the arguments into a Parcel and makes a two-way
 * transact, then rethrows any exception found in the reply. A process-wide default, which can be
 * set once, takes the call when transact returns false, and Default is a do-nothing
 * implementation.
 */
package com.brilabex.aura;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    void registerCallback(IRemoteServiceCallback cb) throws RemoteException;

    boolean soundMutex(boolean enabled) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteService {
        /**
         * Each proxy call writes this string as the interface token, and enforceInterface checks
         * it on receipt, so both ends must use the same value.
         */
        private static final java.lang.String DESCRIPTOR = "com.brilabex.aura.IRemoteService";
        /**
         * onTransact and Proxy must agree on each of these code numbers.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_soundMutex = 2;

        public Stub() {
            super();
            // Registering under DESCRIPTOR makes queryLocalInterface on this binder return this
            // object, so asInterface in the same process skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IRemoteService is
         * returned as is, and any other binder is wrapped in a new Proxy.
         */
        public static IRemoteService asInterface(android.os.IBinder obj) {
            IRemoteService result;
            if (obj != null) {
                android.os.IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                if ((localInterface == null) || (!(localInterface instanceof IRemoteService))) {
                    result = new Proxy(obj);
                } else {
                    result = ((IRemoteService)localInterface);
                }
            } else {
                result = null;
            }
            return result;
        }

        /**
         * Succeeds only once and only with a non-null impl. Later calls, and calls with null,
         * return false and keep the first default.
         */
        public static boolean setDefaultImpl(IRemoteService impl) {
            boolean result;
            if ((Proxy.sDefaultImpl != null) || (impl == null)) {
                result = false;
            } else {
                Proxy.sDefaultImpl = impl;
                result = true;
            }
            return result;
        }

        public static IRemoteService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            boolean handled;
            switch (code) {
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // A null callback sent by the proxy arrives as a null binder, and asInterface
                    // turns that into null for registerCallback.
                    this.registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    handled = true;
                    break;
                case TRANSACTION_soundMutex:
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled;
                    // Booleans travel as ints: 0 is false and any other value is true.
                    if (data.readInt() == 0) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                    boolean result = this.soundMutex(enabled);
                    // The status must come before the result int, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    int resultValue;
                    if (!result) {
                        resultValue = 0;
                    } else {
                        resultValue = 1;
                    }
                    reply.writeInt(resultValue);
                    handled = true;
                    break;
                // Returns the descriptor without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                default:
                    // Any other code is passed to Binder's own handling, and its return value is
                    // reported.
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static class Proxy implements IRemoteService {
            /**
             * Static, so every proxy of this interface shares one default, which is set through
             * Stub.setDefaultImpl.
             */
            public static IRemoteService sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                super();
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerCallback(IRemoteServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    android.os.IBinder callbackBinder;
                    if (cb != null) {
                        callbackBinder = cb.asBinder();
                    } else {
                        callbackBinder = null;
                    }
                    data.writeStrongBinder(callbackBinder);
                    // If transact returns false and a default is set, the call runs on the default
                    // instead. Otherwise readException rethrows any exception that the service
                    // wrote.
                    if ((this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0)) || (IRemoteService.Stub.getDefaultImpl() == null)) {
                        reply.readException();
                    } else {
                        IRemoteService.Stub.getDefaultImpl().registerCallback(cb);
                    }
                } finally {
                    // Both parcels are recycled in finally, even when transact or the default
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean soundMutex(boolean enabled) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    int enabledValue;
                    if (!enabled) {
                        enabledValue = 0;
                    } else {
                        enabledValue = 1;
                    }
                    // For example, soundMutex(true) sends the token followed by 1.
                    data.writeInt(enabledValue);
                    if ((this.mRemote.transact(Stub.TRANSACTION_soundMutex, data, reply, 0)) || (IRemoteService.Stub.getDefaultImpl() == null)) {
                        reply.readException();
                        // The reply holds the status followed by one int, and any nonzero value
                        // becomes true. Result stays false when no exception is raised and the int
                        // is 0.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                    } else {
                        result = IRemoteService.Stub.getDefaultImpl().soundMutex(enabled);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    /**
     * registerCallback ignores its argument, soundMutex always returns false and asBinder returns
     * null, so nothing happens on any call.
     */
    class Default implements IRemoteService {
        public void registerCallback(IRemoteServiceCallback cb) throws android.os.RemoteException {
        }

        public boolean soundMutex(boolean enabled) throws android.os.RemoteException {
            return false;
        }

        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
