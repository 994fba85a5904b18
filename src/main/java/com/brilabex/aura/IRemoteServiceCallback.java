package com.brilabex.aura;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that RemoteService asks about the sound mutex. Unlike the SDK callback, soundMutex is
 * synchronous: the caller waits for the client's answer.
 */
public interface IRemoteServiceCallback extends IInterface {
    boolean soundMutex(boolean enabled) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        private static final String DESCRIPTOR = "com.brilabex.aura.IRemoteServiceCallback";
        static final int TRANSACTION_soundMutex = 1;

        public Stub() {
            super();
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local object, any other
         * is wrapped in a Proxy.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            IRemoteServiceCallback result;
            if (obj != null) {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                if ((localInterface == null) || (!(localInterface instanceof IRemoteServiceCallback))) {
                    result = new Proxy(obj);
                } else {
                    result = ((IRemoteServiceCallback)localInterface);
                }
            } else {
                result = null;
            }
            return result;
        }

        public static boolean setDefaultImpl(IRemoteServiceCallback impl) {
            boolean result;
            if ((Proxy.sDefaultImpl != null) || (impl == null)) {
                result = false;
            } else {
                Proxy.sDefaultImpl = impl;
                result = true;
            }
            return result;
        }

        public static IRemoteServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                case TRANSACTION_soundMutex:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.soundMutex(data.readInt() != 0);
                    // The exception header comes before the answer, which travels as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    handled = true;
                    break;
                // Returns the descriptor without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static class Proxy implements IRemoteServiceCallback {
            public static IRemoteServiceCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean soundMutex(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    // Only when transact returns false and a default exists does the call run on
                    // that default locally.
                    if ((this.mRemote.transact(Stub.TRANSACTION_soundMutex, data, reply, 0)) || (IRemoteServiceCallback.Stub.getDefaultImpl() == null)) {
                        reply.readException();
                        result = reply.readInt() != 0;
                    } else {
                        result = IRemoteServiceCallback.Stub.getDefaultImpl().soundMutex(enabled);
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
     * A no-op implementation that answers false. Because asBinder returns null, it cannot be sent
     * across processes.
     */
    class Default implements IRemoteServiceCallback {
        public boolean soundMutex(boolean enabled) throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
