/*
 * Binder interface for pushing events, a sound mutex flag and ttsData strings to a registered
 * listener. Every Proxy call is one-way. It writes the token and arguments into a single Parcel
 * and transacts with FLAG_ONEWAY and no reply parcel, so the caller gets no result and waits for
 * no reply. Stub reads the same fields in the same order and dispatches them to the abstract
 * methods, writing nothing back. A static default, set at most once, handles a call only when
 * transact returns false.
 */
package com.brilabex.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    
    void sendEvent(int type, String url) throws RemoteException ;
    
    void soundMutex(boolean enabled) throws RemoteException ;
    
    void ttsData(String data) throws RemoteException ;
    
    public static abstract class Stub extends Binder implements IRemoteServiceCallback {
        
        /**
         * The proxy writes this string as the token, and enforceInterface in onTransact rejects
         * any transaction whose token differs.
         */
        private static final String DESCRIPTOR = "com.brilabex.sdk.aidl.IRemoteServiceCallback";
        
        /**
         * Codes 1 to 3 map to sendEvent, soundMutex and ttsData, and onTransact and Proxy must use
         * the same mapping.
         */
        static final int TRANSACTION_sendEvent = 1;
        
        static final int TRANSACTION_soundMutex = 2;
        
        static final int TRANSACTION_ttsData = 3;
        
        public Stub() {
            super();
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A local IRemoteServiceCallback is used directly, and any other
         * binder is wrapped in a Proxy.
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
        
        /**
         * Only the first non-null impl is kept. Null, or any call after a default is set, returns
         * false.
         */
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
                case TRANSACTION_sendEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int before the string, the same order Proxy.sendEvent writes them;
                    // reversing either side would misread the parcel.
                    this.sendEvent(data.readInt(), data.readString());
                    // No reply is written, since the one-way proxy calls pass null for the reply
                    // parcel.
                    handled = true;
                    break;
                case TRANSACTION_soundMutex:
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled;
                    // A nonzero int means true, matching the proxy's encoding of true as 1.
                    if (data.readInt() == 0) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                    this.soundMutex(enabled);
                    handled = true;
                    break;
                case TRANSACTION_ttsData:
                    data.enforceInterface(DESCRIPTOR);
                    this.ttsData(data.readString());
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
        
        private static class Proxy implements IRemoteServiceCallback {
            
            private IBinder mRemote;
            
            /**
             * Static, so one default is shared by every proxy of this interface.
             */
            public static IRemoteServiceCallback sDefaultImpl;
            
            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public void sendEvent(int type, String url) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The type is written before the url; onTransact must read the fields in this
                    // same order.
                    parcel.writeInt(type);
                    parcel.writeString(url);
                    // A one-way call, so no reply parcel is used. Only when transact
                    // returns false and a default exists is the call made on that default in this
                    // process.
                    if ((!this.mRemote.transact(Stub.TRANSACTION_sendEvent, parcel, null, IBinder.FLAG_ONEWAY)) && (IRemoteServiceCallback.Stub.getDefaultImpl() != null)) {
                        IRemoteServiceCallback.Stub.getDefaultImpl().sendEvent(type, url);
                    }
                } finally {
                    parcel.recycle();
                }
            }
            
            public void soundMutex(boolean enabled) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    int enabledValue;
                    // The boolean is sent as an int: false as 0, true as 1.
                    if (!enabled) {
                        enabledValue = 0;
                    } else {
                        enabledValue = 1;
                    }
                    parcel.writeInt(enabledValue);
                    if ((!this.mRemote.transact(Stub.TRANSACTION_soundMutex, parcel, null, IBinder.FLAG_ONEWAY)) && (IRemoteServiceCallback.Stub.getDefaultImpl() != null)) {
                        IRemoteServiceCallback.Stub.getDefaultImpl().soundMutex(enabled);
                    }
                } finally {
                    parcel.recycle();
                }
            }
            
            public void ttsData(String data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Parcel writes a null string as a marker, and readString on the receiving
                    // side turns it back into null.
                    parcel.writeString(data);
                    if ((!this.mRemote.transact(Stub.TRANSACTION_ttsData, parcel, null, IBinder.FLAG_ONEWAY)) && (IRemoteServiceCallback.Stub.getDefaultImpl() != null)) {
                        IRemoteServiceCallback.Stub.getDefaultImpl().ttsData(data);
                    }
                } finally {
                    // Recycled in finally, so the Parcel goes back to the pool even when transact
                    // or the default throws.
                    parcel.recycle();
                }
            }
        }
    }
}
