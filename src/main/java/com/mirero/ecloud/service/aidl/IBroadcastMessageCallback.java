/*
 * Carries one callback, onMessageSent(int, long), across process boundaries. A receiver extends
 * Stub. A sender turns the IBinder it holds into this interface with asInterface, which returns
 * the Stub itself when it lives in the same process and otherwise a Proxy. The Proxy writes the
 * descriptor token and the arguments into a Parcel and calls transact. onTransact checks the
 * token, reads the arguments back in the same order and calls the implementation.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of sending a broadcast.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IBroadcastMessageCallback extends IInterface {

    public void onMessageSent(int result, long broadcastId) throws RemoteException;

    public abstract static class Stub extends Binder implements IBroadcastMessageCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IBroadcastMessageCallback";
        /**
         * FIRST_CALL_TRANSACTION is 1, so this code is 1. Proxy and Stub must agree on it. A call
         * with any other code falls through to Binder.onTransact.
         */
        static final int TRANSACTION_onMessageSent = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it, letting in-process callers skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when one is attached, and otherwise a new
         * Proxy around the remote binder.
         */
        public static IBroadcastMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBroadcastMessageCallback) {
                return (IBroadcastMessageCallback) iin;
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
                case TRANSACTION_onMessageSent: {
                    // Throws SecurityException when the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    // Read as int then long, the order the Proxy wrote them.
                    long _broadcastId = data.readLong();
                    this.onMessageSent(_result, _broadcastId);
                    // Writes the no-exception header that the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is kept. Later calls return false and leave it in
         * place.
         */
        public static boolean setDefaultImpl(IBroadcastMessageCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBroadcastMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IBroadcastMessageCallback {
            public static IBroadcastMessageCallback sDefaultImpl;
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

            public void onMessageSent(int result, long broadcastId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeLong(broadcastId);
                    // Flags 0 makes the call synchronous: transact blocks until the remote
                    // onTransact returns. A false result means the remote did not handle the code,
                    // and the call then goes to the default implementation if one is set.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageSent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageSent(result, broadcastId);
                        return;
                    }
                    // Rethrows an exception that the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IBroadcastMessageCallback {
        public void onMessageSent(int result, long broadcastId) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
