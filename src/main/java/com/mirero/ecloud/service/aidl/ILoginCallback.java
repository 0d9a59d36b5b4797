/*
 * Delivers one int login code over Binder through the single method onLogin. Stub.asInterface
 * yields the local implementation within its own process, and otherwise a Proxy that writes the
 * interface token and the code into a Parcel and transacts. The Stub checks the token, reads the
 * int and calls onLogin on its subclass. A default set once through setDefaultImpl is shared by
 * all Proxies and receives calls the receiver did not handle.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a login attempt, sent by the service to each registered client.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface ILoginCallback extends IInterface {

    public void onLogin(int code) throws RemoteException;

    public abstract static class Stub extends Binder implements ILoginCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.ILoginCallback";
        /**
         * Equals FIRST_CALL_TRANSACTION, that is 1. It is the only call code this Stub handles
         * besides the descriptor query.
         */
        static final int TRANSACTION_onLogin = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a same-process Stub is returned as is; any other binder
         * gets a new Proxy.
         */
        public static ILoginCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILoginCallback) {
                return (ILoginCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogin: {
                    // Throws SecurityException for a Parcel whose interface token is not this
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _code = data.readInt();
                    this.onLogin(_code);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes reach Binder.onTransact, which returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(ILoginCallback impl) {
            // The first non-null impl wins; later calls return false and change nothing.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ILoginCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ILoginCallback {
            public static ILoginCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onLogin(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // A synchronous call, since flags is 0. For example, onLogin(0) sends the
                    // token and then 0 under code 1, and the Stub reads 0 and calls onLogin(0).
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onLogin, _data, _reply, 0);
                    // If the receiver left the code unhandled and a default exists, the default
                    // gets the same code and the reply is not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onLogin(code);
                        return;
                    }
                    // Rethrows an exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs on every path, returning both pooled Parcels.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements ILoginCallback {
        public void onLogin(int code) throws RemoteException {
        }

        /**
         * No Binder backs this object, so it returns null.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
