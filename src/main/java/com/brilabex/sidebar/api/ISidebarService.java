/*
 * Defines a Binder IPC contract and both of its ends. Callers hold a Proxy that writes an
 * interface token and the call's arguments into a Parcel and sends them under a numbered
 * transaction code. The serving side extends Stub, whose onTransact checks the token, reads the
 * arguments back in the same order and dispatches to the abstract methods. Proxy and onTransact
 * must agree on every code number and on the order and encoding of every field, so a change on one
 * side needs the matching change on the other. A process-wide default implementation, which can be
 * set only once, answers calls that the remote binder reports as unhandled.
 */
package com.brilabex.sidebar.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brilabex.sidebar.widgets.Widget;

/**
 * Calls a sidebar app makes on the navigation's sidebar. They are synchronous: each waits for a
 * reply that carries the exception status and any result. Widgets travel as Parcelables, read back
 * through Widget.CREATOR.
 */
public interface ISidebarService extends IInterface {
    /**
     * The key goes out as a string, and the answer comes back as an int in which any non-zero
     * value reads as true.
     */
    boolean checkLicense(String licenseKey) throws RemoteException;

    /**
     * Takes no arguments and uses the same int encoding for its boolean result as checkLicense.
     */
    boolean isNaviRunning() throws RemoteException;

    /**
     * Nothing crosses the wire except the interface token and, on return, the exception header.
     */
    void deinit() throws RemoteException;

    /**
     * Encoded as int 1 for true and 0 for false.
     */
    void show(boolean show) throws RemoteException;

    /**
     * Returned as a typed array that the caller rebuilds element by element with Widget.CREATOR.
     */
    Widget[] getWidgets() throws RemoteException;

    /**
     * The id is written before the widget, and the widget is prefixed by a 1/0 presence flag. The
     * int result is passed back unchanged.
     */
    int setWidget(int id, Widget widget) throws RemoteException;

    /**
     * Uses the same widget encoding as setWidget but sends no id.
     */
    int updateWidget(Widget widget) throws RemoteException;

    /**
     * Only the callback's binder crosses the wire, and the receiving side rebuilds an
     * ISidebarActionCallback from it.
     */
    void registerSidebarActionCallback(ISidebarActionCallback callback) throws RemoteException;

    /**
     * The five values are written in parameter order, the string first, and must be read back in
     * exactly that order.
     */
    void addLogo(String file, int minVersion, int maxVersion, int align, int margin) throws RemoteException;

    /**
     * Like deinit, this sends only the token and waits for the exception header.
     */
    void removeLogos() throws RemoteException;

    /**
     * The abstract receiving end: a serving class extends it, implements the ten methods, and
     * asBinder returns the instance itself.
     */
    public static abstract class Stub extends Binder implements ISidebarService {
        /**
         * Every proxy call writes this string as its interface token and enforceInterface checks
         * it on receipt, so both ends must use the same value. asInterface also uses it to look up
         * a local object.
         */
        private static final String DESCRIPTOR = "com.brilabex.sidebar.api.ISidebarService";
        /**
         * Each code must match on both ends. Changing or reusing one routes calls to the wrong
         * method without any error.
         */
        static final int TRANSACTION_checkLicense = 1;
        static final int TRANSACTION_isNaviRunning = 2;
        static final int TRANSACTION_deinit = 3;
        static final int TRANSACTION_show = 4;
        static final int TRANSACTION_getWidgets = 5;
        static final int TRANSACTION_setWidget = 6;
        static final int TRANSACTION_updateWidget = 7;
        static final int TRANSACTION_registerSidebarActionCallback = 8;
        static final int TRANSACTION_addLogo = 9;
        static final int TRANSACTION_removeLogos = 10;

        public Stub() {
            super();
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // can return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process returns the local object, any other
         * is wrapped in a Proxy.
         */
        public static ISidebarService asInterface(IBinder obj) {
            ISidebarService result;
            if (obj != null) {
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                // A local object registered under the same descriptor that is not an
                // ISidebarService fails the instanceof check and is wrapped in a Proxy like a
                // remote binder.
                if ((localInterface == null) || (!(localInterface instanceof ISidebarService))) {
                    result = new Proxy(obj);
                } else {
                    result = ((ISidebarService)localInterface);
                }
            } else {
                result = null;
            }
            return result;
        }

        public static boolean setDefaultImpl(ISidebarService impl) {
            boolean result;
            // Only the first non-null implementation is accepted. A later call, or a call with
            // null, leaves the stored value unchanged and returns false.
            if ((Proxy.sDefaultImpl != null) || (impl == null)) {
                result = false;
            } else {
                Proxy.sDefaultImpl = impl;
                result = true;
            }
            return result;
        }

        public static ISidebarService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Arguments are read in the order the proxy wrote them. The exception header is written
         * before any result, because the proxy reads readException first.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts as true so that every matched case reports the call as handled; only the
            // default branch can make it false.
            boolean handled = true;
            switch (code) {
                case TRANSACTION_checkLicense: {
                    // Throws if the token at the head of data is not DESCRIPTOR, before any
                    // argument has been read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.checkLicense(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_isNaviRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isNaviRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_deinit:
                    data.enforceInterface(DESCRIPTOR);
                    this.deinit();
                    reply.writeNoException();
                    break;
                case TRANSACTION_show:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int means true, which matches the 1/0 encoding the proxy
                    // writes.
                    this.show(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_getWidgets: {
                    data.enforceInterface(DESCRIPTOR);
                    Widget[] result = this.getWidgets();
                    reply.writeNoException();
                    // A null array is written as -1 and read back as null.
                    reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_setWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    // The id must be read before the widget because the proxy writes it first.
                    // readWidget then consumes the presence flag and the widget body.
                    int id = data.readInt();
                    int result = this.setWidget(id, readWidget(data));
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_updateWidget: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.updateWidget(readWidget(data));
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case TRANSACTION_registerSidebarActionCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the callback interface from the strong binder the proxy wrote.
                    this.registerSidebarActionCallback(ISidebarActionCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_addLogo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The values are read strictly in the proxy's write order: file, minVersion,
                    // maxVersion, align, margin.
                    String file = data.readString();
                    int minVersion = data.readInt();
                    int maxVersion = data.readInt();
                    int align = data.readInt();
                    int margin = data.readInt();
                    this.addLogo(file, minVersion, maxVersion, align, margin);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_removeLogos:
                    data.enforceInterface(DESCRIPTOR);
                    this.removeLogos();
                    reply.writeNoException();
                    break;
                // Returns the descriptor without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                default:
                    // Codes not listed here go to Binder, and its answer becomes this method's
                    // return value.
                    handled = super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        /**
         * A widget is preceded by 1, or sent as a lone 0 for null.
         */
        private static Widget readWidget(Parcel data) {
            // For example, a flag of 0 yields null and consumes nothing more. A flag of 1 hands
            // the bytes that follow to Widget.CREATOR.
            return (data.readInt() != 0) ? Widget.CREATOR.createFromParcel(data) : null;
        }

        /**
         * The mirror of readWidget: it writes the presence flag and then the widget's own data
         * with write flags 0.
         */
        private static void writeWidget(Parcel data, Widget widget) {
            if (widget != null) {
                data.writeInt(1);
                widget.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        /**
         * The caller-side end, which asInterface uses for a binder from another process. It holds
         * no state beyond the remote binder.
         */
        private static class Proxy implements ISidebarService {
            /**
             * Shared by all proxies; it is written only through Stub.setDefaultImpl and read
             * through Stub.getDefaultImpl.
             */
            public static ISidebarService sDefaultImpl;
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

            /**
             * Sends a call whose arguments are already in data. Returns false when the remote did
             * not handle it and a default implementation should run instead; otherwise the reply's
             * exception header has been read (and rethrown).
             */
            private boolean send(int code, Parcel data, Parcel reply) throws RemoteException {
                // Order matters. transact is tried first, and the default implementation is
                // consulted only when transact returns false. When no default is set, the reply is
                // read as if the call had been handled. readException throws when the serving side
                // sent an exception instead of writeNoException, so callers read a result only
                // after a clean header.
                if ((this.mRemote.transact(code, data, reply, 0)) || (ISidebarService.Stub.getDefaultImpl() == null)) {
                    reply.readException();
                    return true;
                }
                // On false, the caller passes its original arguments to the default implementation
                // instead of decoding a reply.
                return false;
            }

            public boolean checkLicense(String licenseKey) throws RemoteException {
                // Both parcels come from Android's pool and are returned to it in the finally
                // block, including when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because enforceInterface in onTransact reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(licenseKey);
                    if (send(TRANSACTION_checkLicense, data, reply)) {
                        return reply.readInt() != 0;
                    }
                    // Reached only when transact returned false and a default implementation is
                    // set, as send decides.
                    return ISidebarService.Stub.getDefaultImpl().checkLicense(licenseKey);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isNaviRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (send(TRANSACTION_isNaviRunning, data, reply)) {
                        return reply.readInt() != 0;
                    }
                    return ISidebarService.Stub.getDefaultImpl().isNaviRunning();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void deinit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A void call still waits for the reply so that it receives the exception
                    // header.
                    if (!send(TRANSACTION_deinit, data, reply)) {
                        ISidebarService.Stub.getDefaultImpl().deinit();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void show(boolean show) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(show ? 1 : 0);
                    if (!send(TRANSACTION_show, data, reply)) {
                        ISidebarService.Stub.getDefaultImpl().show(show);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Widget[] getWidgets() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (send(TRANSACTION_getWidgets, data, reply)) {
                        // A null array written by the serving side comes back as null, and each
                        // element is rebuilt with Widget.CREATOR.
                        return reply.createTypedArray(Widget.CREATOR);
                    }
                    return ISidebarService.Stub.getDefaultImpl().getWidgets();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int setWidget(int id, Widget widget) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // Must follow the id to match the order in which onTransact reads.
                    writeWidget(data, widget);
                    if (send(TRANSACTION_setWidget, data, reply)) {
                        return reply.readInt();
                    }
                    return ISidebarService.Stub.getDefaultImpl().setWidget(id, widget);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int updateWidget(Widget widget) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeWidget(data, widget);
                    if (send(TRANSACTION_updateWidget, data, reply)) {
                        return reply.readInt();
                    }
                    return ISidebarService.Stub.getDefaultImpl().updateWidget(widget);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerSidebarActionCallback(ISidebarActionCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!send(TRANSACTION_registerSidebarActionCallback, data, reply)) {
                        ISidebarService.Stub.getDefaultImpl().registerSidebarActionCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addLogo(String file, int minVersion, int maxVersion, int align, int margin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(file);
                    data.writeInt(minVersion);
                    data.writeInt(maxVersion);
                    data.writeInt(align);
                    data.writeInt(margin);
                    if (!send(TRANSACTION_addLogo, data, reply)) {
                        ISidebarService.Stub.getDefaultImpl().addLogo(file, minVersion, maxVersion, align, margin);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removeLogos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!send(TRANSACTION_removeLogos, data, reply)) {
                        ISidebarService.Stub.getDefaultImpl().removeLogos();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
