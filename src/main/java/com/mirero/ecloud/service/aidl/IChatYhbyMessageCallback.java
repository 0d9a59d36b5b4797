/*
 * Carries one read-notice event, made of a sender id, a receiver id and a message id, across a
 * Binder boundary. On the calling side, Proxy wraps a remote IBinder. It writes the interface
 * token and then the three values into a Parcel, and sends transaction code
 * FIRST_CALL_TRANSACTION. On the receiving side, Stub checks the token, reads the values back in
 * the same order and calls its own onMessageReadNotice. Proxy turns to a process-wide default
 * implementation, stored through Stub.setDefaultImpl, only when the remote side reports that it
 * did not handle the code.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Read notices of messages sent with a receipt.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IChatYhbyMessageCallback extends IInterface {

    public void onMessageReadNotice(int senderId, int receiverId, long msgId) throws RemoteException;

    public abstract static class Stub extends Binder implements IChatYhbyMessageCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback";
        /**
         * This is the only transaction code, and Proxy and onTransact must agree on it. Adding a
         * method ahead of this one would shift the number and break peers that use the current
         * numbering.
         */
        static final int TRANSACTION_onMessageReadNotice = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * If obj lives in this process and registered this descriptor, the local object itself
         * comes back and calls skip parceling. Otherwise obj is wrapped in a new Proxy. A null
         * binder yields null.
         */
        public static IChatYhbyMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IChatYhbyMessageCallback) {
                return (IChatYhbyMessageCallback) iin;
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
                case TRANSACTION_onMessageReadNotice: {
                    // A Parcel whose leading token is not this descriptor is rejected with
                    // SecurityException before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads are int, int, then long, which is the order Proxy writes senderId,
                    // receiverId and msgId. Reading the long before an int would misalign every
                    // value.
                    int _senderId = data.readInt();
                    int _receiverId = data.readInt();
                    long _msgId = data.readLong();
                    this.onMessageReadNotice(_senderId, _receiverId, _msgId);
                    // This tells the caller's readException that nothing was thrown. An exception
                    // from onMessageReadNotice leaves onTransact before reaching this line.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is stored. Later calls, and calls with null,
         * return false and leave the stored one in place.
         */
        public static boolean setDefaultImpl(IChatYhbyMessageCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IChatYhbyMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IChatYhbyMessageCallback {
            public static IChatYhbyMessageCallback sDefaultImpl;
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

            public void onMessageReadNotice(int senderId, int receiverId, long msgId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(senderId);
                    _data.writeInt(receiverId);
                    _data.writeLong(msgId);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // finishes. A false status means the remote did not recognise the code. In
                    // that case the default implementation, if one is set, handles the call
                    // locally and no reply is read.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageReadNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageReadNotice(senderId, receiverId, msgId);
                        return;
                    }
                    // This rethrows, on the calling side, an exception that the remote recorded in
                    // the reply. A false status with no default set also reaches this line.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every exit, including the early return
                    // and any throw from transact or readException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IChatYhbyMessageCallback {
        public void onMessageReadNotice(int senderId, int receiverId, long msgId) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
