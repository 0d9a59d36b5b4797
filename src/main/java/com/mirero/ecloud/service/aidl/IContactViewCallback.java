/*
 * Delivers a single int result from one process to another over Binder. The calling side holds a
 * Proxy around the remote IBinder. Proxy writes the interface token and the int into a Parcel and
 * sends transaction code FIRST_CALL_TRANSACTION. The receiving Stub verifies the token, reads the
 * int and calls onGetContactInfo on itself. If transact returns false and a default implementation
 * was registered through Stub.setDefaultImpl, Proxy calls that default instead.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a contact info request.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IContactViewCallback extends IInterface {

    public void onGetContactInfo(int result) throws RemoteException;

    public abstract static class Stub extends Binder implements IContactViewCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IContactViewCallback";
        /**
         * The value is FIRST_CALL_TRANSACTION plus an offset of zero, so this call travels as the
         * first user transaction code. Proxy and onTransact both depend on it matching.
         */
        static final int TRANSACTION_onGetContactInfo = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. If obj is a Stub in this process, its local interface is
         * returned and calls run directly without Parcels. Otherwise each call of this method
         * creates a new Proxy.
         */
        public static IContactViewCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IContactViewCallback) {
                return (IContactViewCallback) iin;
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
                case TRANSACTION_onGetContactInfo: {
                    // If the caller's token names a different descriptor, this throws
                    // SecurityException before the int is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    // For a remote caller this runs on a Binder thread of the receiving process,
                    // while the caller waits for the reply.
                    this.onGetContactInfo(_result);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The first non-null implementation wins. A second call returns false, and passing null
         * returns false without clearing the stored one.
         */
        public static boolean setDefaultImpl(IContactViewCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IContactViewCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IContactViewCallback {
            public static IContactViewCallback sDefaultImpl;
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

            public void onGetContactInfo(int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    // Flags 0 makes the call wait for the receiver. A false status, with a default
                    // set, runs the default with the same result and returns before readException.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGetContactInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGetContactInfo(result);
                        return;
                    }
                    // This rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The Parcels are recycled in finally, so the pooled Parcels are returned even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IContactViewCallback {
        /**
         * The body is empty. As the fallback, Default drops any result the remote side did not
         * handle.
         */
        public void onGetContactInfo(int result) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
