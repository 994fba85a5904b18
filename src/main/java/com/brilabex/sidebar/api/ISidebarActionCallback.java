/*
 * Carries one call, onSidebarAction, across processes over Binder. The caller's Proxy writes an
 * interface token, the widget id, the component id and the optional Bundle into a Parcel and sends
 * transaction code 1 one-way. On the receiving side, Stub.onTransact checks the token, reads the
 * same fields in the same order and passes them to the implementation, so the write order in Proxy
 * and the read order in onTransact must stay matched. A static default implementation, held in
 * Proxy and shared by all proxies in the process, receives the call only when transact returns
 * false.
 */
package com.brilabex.sidebar.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback a sidebar app registers with ISidebarService to hear about actions on its widgets. The
 * proxy sends the call one-way, so the service never waits for the client.
 */
public interface ISidebarActionCallback extends IInterface {

    void onSidebarAction(String widgetId, int componentId, Bundle params) throws RemoteException;

    public static abstract class Stub extends Binder implements ISidebarActionCallback {

        /**
         * Proxy writes this string as the interface token and onTransact checks it. It is also the
         * key attachInterface and queryLocalInterface use, so both sides must carry the same
         * value.
         */
        private static final String DESCRIPTOR = "com.brilabex.sidebar.api.ISidebarActionCallback";

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION; Proxy sends it and onTransact switches on it.
         */
        static final int TRANSACTION_onSidebarAction = 1;

        public Stub() {
            super();
            // Registering this object under DESCRIPTOR lets asInterface, in the same process,
            // return it directly instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local object, any other
         * is wrapped in a Proxy.
         */
        public static ISidebarActionCallback asInterface(IBinder obj) {
            ISidebarActionCallback result;
            if (obj != null) {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                // A local object of some other interface type is also wrapped in a Proxy rather
                // than cast.
                if ((localInterface == null) || (!(localInterface instanceof ISidebarActionCallback))) {
                    result = new Proxy(obj);
                } else {
                    result = ((ISidebarActionCallback)localInterface);
                }
            } else {
                result = null;
            }
            return result;
        }

        /**
         * Only the first non-null implementation is stored; a later call, or any call with null,
         * returns false and leaves the stored one as it is.
         */
        public static boolean setDefaultImpl(ISidebarActionCallback impl) {
            boolean result;
            if ((Proxy.sDefaultImpl != null) || (impl == null)) {
                result = false;
            } else {
                Proxy.sDefaultImpl = impl;
                result = true;
            }
            return result;
        }

        public static ISidebarActionCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the two codes handled here; any other code is left to
         * Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                case TRANSACTION_onSidebarAction:
                    // A Parcel whose token is not DESCRIPTOR makes this throw before any field is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Fields come out in the order Proxy writes them: string, int, Bundle flag,
                    // then the Bundle.
                    String widgetId = data.readString();
                    int componentId = data.readInt();
                    // The Bundle is preceded by 1, or sent as a lone 0 for null.
                    Bundle params = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    // Nothing is written to reply, since the caller sends the transaction one-way.
                    this.onSidebarAction(widgetId, componentId, params);
                    handled = true;
                    break;
                // Answers a descriptor query and checks no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                default:
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static class Proxy implements ISidebarActionCallback {

            /**
             * The other side's binder; asBinder returns it, so equality checks compare the remote
             * object.
             */
            private IBinder mRemote;

            public static ISidebarActionCallback sDefaultImpl;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onSidebarAction(String widgetId, int componentId, Bundle params) throws RemoteException {
                // The Parcel is recycled in finally, even if writing or transact throws.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(widgetId);
                    parcel.writeInt(componentId);
                    if (params != null) {
                        parcel.writeInt(1);
                        params.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A one-way call, so no reply parcel is used.
                    if ((!this.mRemote.transact(Stub.TRANSACTION_onSidebarAction, parcel, null, IBinder.FLAG_ONEWAY)) && (ISidebarActionCallback.Stub.getDefaultImpl() != null)) {
                        ISidebarActionCallback.Stub.getDefaultImpl().onSidebarAction(widgetId, componentId, params);
                    }
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
