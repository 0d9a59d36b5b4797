/*
 * Carries two schedule notices across a Binder boundary between processes, each notice being a
 * single schedule id string. A receiver subclasses Stub and implements both methods. A sender
 * turns the receiver's IBinder into an IScheduleNoticeCallback through Stub.asInterface, which
 * hands back the Stub itself within one process and a Proxy otherwise. The Proxy writes the
 * interface token and the id into a Parcel and sends it under a transaction code. Stub.onTransact
 * checks the token, reads the id back and calls the matching method, so both sides must agree on
 * the descriptor, the codes and the argument order.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Schedule notices pushed by the server.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IScheduleNoticeCallback extends IInterface {

    public void onScheduleNotice(String scheduleId) throws RemoteException;

    public void onScheduleDeleteNotice(String scheduleId) throws RemoteException;

    public abstract static class Stub extends Binder implements IScheduleNoticeCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IScheduleNoticeCallback";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so onScheduleNotice travels
         * as 1 and onScheduleDeleteNotice as 2. Renumbering one side alone would route a notice to
         * the wrong method.
         */
        static final int TRANSACTION_onScheduleNotice = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onScheduleDeleteNotice = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it. Callers in the same process then get direct calls with no
            // Parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IScheduleNoticeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is only when it implements this interface. Any other
            // binder, including one from another process, is wrapped in a Proxy.
            if (iin != null && iin instanceof IScheduleNoticeCallback) {
                return (IScheduleNoticeCallback) iin;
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
                case TRANSACTION_onScheduleNotice: {
                    // enforceInterface compares the token the Proxy wrote first against DESCRIPTOR
                    // and throws SecurityException on a mismatch, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A null id written by the sender reads back as null, so implementations must
                    // accept it.
                    String _scheduleId = data.readString();
                    this.onScheduleNotice(_scheduleId);
                    // The Proxy's readException expects this marker in the reply, and it is
                    // written only after the method has returned.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScheduleDeleteNotice: {
                    data.enforceInterface(DESCRIPTOR);
                    String _scheduleId = data.readString();
                    this.onScheduleDeleteNotice(_scheduleId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder.onTransact, which answers the framework's own
            // codes and returns false otherwise. A false result is what makes the Proxy fall back
            // to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IScheduleNoticeCallback impl) {
            // Only the first non-null implementation is kept, and later calls return false and
            // leave it in place. The field is static, so it serves every Proxy of this interface
            // in the process.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IScheduleNoticeCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IScheduleNoticeCallback {
            public static IScheduleNoticeCallback sDefaultImpl;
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

            public void onScheduleNotice(String scheduleId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(scheduleId);
                    // Flags 0 make the call two-way: the caller blocks until the receiver has run
                    // onScheduleNotice and replied.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onScheduleNotice, _data, _reply, 0);
                    // transact returns false when the receiving side did not handle the code. Only
                    // then, and only if setDefaultImpl stored one, is the notice passed to the
                    // local default implementation instead.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScheduleNotice(scheduleId);
                        return;
                    }
                    // Rethrows, on this side, an exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    // Runs on every path, including the early return, and hands both parcels back
                    // to the pool; they must not be touched after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onScheduleDeleteNotice(String scheduleId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(scheduleId);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onScheduleDeleteNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onScheduleDeleteNotice(scheduleId);
                        return;
                    }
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
    public static class Default implements IScheduleNoticeCallback {
        public void onScheduleNotice(String scheduleId) throws RemoteException {
        }

        public void onScheduleDeleteNotice(String scheduleId) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
