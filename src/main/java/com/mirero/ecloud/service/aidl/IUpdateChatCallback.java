/*
 * Reports the outcome of a group rename from one process to another over Binder: an error code,
 * the group id and the subject. The receiver subclasses Stub. A sender gets a Proxy from
 * Stub.asInterface or, in the same process, the Stub itself. A call on the Proxy packs the three
 * values into a Parcel behind the interface token, and Stub.onTransact unpacks them in the same
 * order and calls onGroupUpdate.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a group rename.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IUpdateChatCallback extends IInterface {

    public void onGroupUpdate(int errorcode, String groupID, String chatsubject) throws RemoteException;

    public abstract static class Stub extends Binder implements IUpdateChatCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IUpdateChatCallback";
        /**
         * The single method uses FIRST_CALL_TRANSACTION itself, code 1, and both sides must use
         * the same value.
         */
        static final int TRANSACTION_onGroupUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateChatCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUpdateChatCallback) {
                return (IUpdateChatCallback) iin;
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
                case TRANSACTION_onGroupUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the Proxy's writes exactly: the int, then the two strings.
                    // groupID and chatsubject are both strings, so swapping them on one side would
                    // go unnoticed, with the values exchanged.
                    int _errorcode = data.readInt();
                    String _groupID = data.readString();
                    String _chatsubject = data.readString();
                    this.onGroupUpdate(_errorcode, _groupID, _chatsubject);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder, and its false result tells the Proxy to try
            // the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IUpdateChatCallback impl) {
            // Set once per process: a second implementation, or a null one, is refused with false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IUpdateChatCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IUpdateChatCallback {
            public static IUpdateChatCallback sDefaultImpl;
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

            public void onGroupUpdate(int errorcode, String groupID, String chatsubject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in declaration order to match the reads in onTransact. errorcode
                    // travels as a plain int, so any value, zero or negative included, arrives
                    // unchanged.
                    _data.writeInt(errorcode);
                    _data.writeString(groupID);
                    _data.writeString(chatsubject);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupUpdate, _data, _reply, 0);
                    // Falls back to the default implementation only when the receiver did not
                    // handle the code and one was registered. Otherwise readException below
                    // rethrows any exception the receiver reported.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupUpdate(errorcode, groupID, chatsubject);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool on every path, the early return included.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IUpdateChatCallback {
        public void onGroupUpdate(int errorcode, String groupID, String chatsubject) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
