/*
 * Reports the outcome of one operation, two ints and a String, from one process to another over
 * Binder. Proxy writes the interface token, then ret, res and value, and sends
 * FIRST_CALL_TRANSACTION. Stub.onTransact verifies the token, reads the same three values in that
 * order and calls onSuccess on the receiving object. If the remote binder returns false for the
 * code and a default implementation was registered through Stub.setDefaultImpl, Proxy hands the
 * call to that default instead.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a profile edit.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IEditUserCallback extends IInterface {

    public void onSuccess(int ret, int res, String value) throws RemoteException;

    public abstract static class Stub extends Binder implements IEditUserCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IEditUserCallback";
        /**
         * This is the only transaction code, and Proxy and onTransact must use the same value for
         * the call to reach onSuccess.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null. A binder whose local interface is an IEditUserCallback is returned as
         * is, and anything else is wrapped in a new Proxy.
         */
        public static IEditUserCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEditUserCallback) {
                return (IEditUserCallback) iin;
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
                case TRANSACTION_onSuccess: {
                    // When the token differs, this throws SecurityException without reading any
                    // field.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads are int, int, then String, the order Proxy writes ret, res and
                    // value. If the caller passed a null value, value arrives as null.
                    int _ret = data.readInt();
                    int _res = data.readInt();
                    String _value = data.readString();
                    this.onSuccess(_ret, _res, _value);
                    // This marks the reply as exception-free for the caller's readException.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null implementation is stored. Later calls, and null arguments,
         * return false.
         */
        public static boolean setDefaultImpl(IEditUserCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IEditUserCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IEditUserCallback {
            public static IEditUserCallback sDefaultImpl;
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

            public void onSuccess(int ret, int res, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ret);
                    _data.writeInt(res);
                    _data.writeString(value);
                    // Flags 0 makes this a two-way call that blocks until the receiver returns. A
                    // false status with a default set runs onSuccess on the default with the same
                    // arguments and skips reading the reply.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess(ret, res, value);
                        return;
                    }
                    // This rethrows an exception the receiver wrote into the reply, and returns
                    // normally after writeNoException.
                    _reply.readException();
                } finally {
                    // The Parcels go back to the pool in finally, including on the early return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IEditUserCallback {
        /**
         * The body is empty. As the fallback, Default discards the outcome.
         */
        public void onSuccess(int ret, int res, String value) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
