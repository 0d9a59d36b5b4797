/*
 * Sends onDelete's int and string across Binder as transaction code 1. The Proxy writes the
 * interface token, the int and the string and calls transact. The Stub checks the token, reads the
 * two values in the same order and calls onDelete on its subclass. Stub.asInterface returns a
 * same-process Stub directly. A default set once via setDefaultImpl takes over calls the receiver
 * leaves unhandled.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of deleting a schedule.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IScheduleDeleteCallback extends IInterface {

    public void onDelete(int res, String subject) throws RemoteException;

    public abstract static class Stub extends Binder implements IScheduleDeleteCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IScheduleDeleteCallback";
        /**
         * Equals 1; Proxy and Stub must use the same value.
         */
        static final int TRANSACTION_onDelete = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local Stub when one is found, and a new Proxy otherwise.
         */
        public static IScheduleDeleteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IScheduleDeleteCallback) {
                return (IScheduleDeleteCallback) iin;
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
                case TRANSACTION_onDelete: {
                    // Throws SecurityException for a Parcel that carries another interface token.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, as the Proxy writes them. For example,
                    // (0, "x") is read as res 0 and subject "x".
                    int _res = data.readInt();
                    String _subject = data.readString();
                    this.onDelete(_res, _subject);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder.onTransact, which returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IScheduleDeleteCallback impl) {
            // Succeeds only once, for the first non-null impl.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IScheduleDeleteCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IScheduleDeleteCallback {
            /**
             * Static, so one fallback is shared by every Proxy of this interface in the process.
             */
            public static IScheduleDeleteCallback sDefaultImpl;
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

            public void onDelete(int res, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeString(subject);
                    // A synchronous call; false means the receiver did not handle code 1.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onDelete, _data, _reply, 0);
                    // In that case a set default receives the same arguments and the reply is
                    // skipped.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDelete(res, subject);
                        return;
                    }
                    // Rethrows an exception the receiver recorded.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every exit.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IScheduleDeleteCallback {
        public void onDelete(int res, String subject) throws RemoteException {
        }

        public IBinder asBinder() {
            // Returns null because no Binder backs this object.
            return null;
        }
    }
}
