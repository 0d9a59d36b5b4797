/*
 * Delivers the three values of onPublisSchedule over Binder: an int error code, a string message
 * and an int task id. A Proxy writes the interface token and those values into a Parcel and
 * transacts code 1. The receiving Stub checks the token, reads the values back in the same order
 * and calls onPublisSchedule on its subclass. Stub.asInterface returns the local Stub directly
 * when the binder is in the same process, and a default set once via setDefaultImpl takes calls
 * the receiver does not handle.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of publishing a schedule.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IPublicshSheduleCallback extends IInterface {

    public void onPublisSchedule(int errorcode, String errorMsg, int taskid) throws RemoteException;

    public abstract static class Stub extends Binder implements IPublicshSheduleCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IPublicshSheduleCallback";
        /**
         * Equals FIRST_CALL_TRANSACTION + 0, that is 1.
         */
        static final int TRANSACTION_onPublisSchedule = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Lets asInterface find this object through queryLocalInterface in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPublicshSheduleCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPublicshSheduleCallback) {
                return (IPublicshSheduleCallback) iin;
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
                case TRANSACTION_onPublisSchedule: {
                    // Throws SecurityException when the token is not this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads go int, string, int, matching the Proxy's write order exactly. For
                    // example, (0, "ok", 7) is read as errorcode 0, errorMsg "ok" and taskid 7.
                    int _errorcode = data.readInt();
                    String _errorMsg = data.readString();
                    int _taskid = data.readInt();
                    this.onPublisSchedule(_errorcode, _errorMsg, _taskid);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IPublicshSheduleCallback impl) {
            // A one-time setter that succeeds only for a non-null impl while no default is set.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPublicshSheduleCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPublicshSheduleCallback {
            public static IPublicshSheduleCallback sDefaultImpl;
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

            public void onPublisSchedule(int errorcode, String errorMsg, int taskid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorcode);
                    _data.writeString(errorMsg);
                    _data.writeInt(taskid);
                    // A synchronous call; false means the receiver did not handle code 1.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onPublisSchedule, _data, _reply, 0);
                    // In that case the default, if set, gets the same three arguments and the
                    // reply is left unread.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPublisSchedule(errorcode, errorMsg, taskid);
                        return;
                    }
                    // Rethrows an exception that the receiver wrote to the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels return to the pool on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IPublicshSheduleCallback {
        public void onPublisSchedule(int errorcode, String errorMsg, int taskid) throws RemoteException {
        }

        /**
         * No Binder stands behind this object, hence null.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
