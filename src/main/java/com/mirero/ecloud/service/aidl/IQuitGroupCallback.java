/*
 * Sends two group results over Binder, onQuitGroup and onRemoveMember, each an int result with a
 * group id string. Stub.asInterface hands a same-process Stub back as is and wraps any other
 * binder in a Proxy. The Proxy writes the token, the int and the string and transacts code 1 or 2.
 * Stub.onTransact checks the token, reads the values back and calls the matching method on its
 * subclass. A process-wide default, set once via setDefaultImpl, receives calls that go unhandled
 * on the receiving side.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of leaving a group and of removing a member.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IQuitGroupCallback extends IInterface {

    public void onQuitGroup(int result, String chatGroupID) throws RemoteException;

    public void onRemoveMember(int result, String chatGroupID) throws RemoteException;

    public abstract static class Stub extends Binder implements IQuitGroupCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IQuitGroupCallback";
        /**
         * These are codes 1 and 2 (FIRST_CALL_TRANSACTION + 0 and + 1). onTransact dispatches on
         * them, so Proxy and Stub must agree.
         */
        static final int TRANSACTION_onQuitGroup = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onRemoveMember = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; otherwise it returns the local object or a new Proxy.
         */
        public static IQuitGroupCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IQuitGroupCallback) {
                return (IQuitGroupCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the descriptor query with DESCRIPTOR.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onQuitGroup: {
                    // Throws SecurityException when the caller's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, matching the Proxy's writes.
                    int _result = data.readInt();
                    String _chatGroupID = data.readString();
                    this.onQuitGroup(_result, _chatGroupID);
                    // Tells the Proxy's readException that no exception occurred.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemoveMember: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    String _chatGroupID = data.readString();
                    this.onRemoveMember(_result, _chatGroupID);
                    reply.writeNoException();
                    return true;
                }
            }
            // Binder.onTransact returns false for codes it does not know, and the Proxy sees that
            // as an unhandled call.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IQuitGroupCallback impl) {
            // Keeps only the first non-null impl; later calls return false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IQuitGroupCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IQuitGroupCallback {
            /**
             * A single static fallback for every Proxy of this interface in the process.
             */
            public static IQuitGroupCallback sDefaultImpl;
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

            public void onQuitGroup(int result, String chatGroupID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(chatGroupID);
                    // A synchronous call. For example, onQuitGroup(0, "g1") sends the token, 0 and
                    // "g1" under code 1, and the Stub calls onQuitGroup(0, "g1").
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onQuitGroup, _data, _reply, 0);
                    // For an unhandled call with a default set, the default gets the same
                    // arguments and the reply is not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onQuitGroup(result, chatGroupID);
                        return;
                    }
                    // Rethrows an exception recorded by the receiver.
                    _reply.readException();
                } finally {
                    // Returns both pooled Parcels on every exit.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onRemoveMember(int result, String chatGroupID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(chatGroupID);
                    // Uses the same layout as onQuitGroup, under code 2.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onRemoveMember, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRemoveMember(result, chatGroupID);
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
    public static class Default implements IQuitGroupCallback {
        public void onQuitGroup(int result, String chatGroupID) throws RemoteException {
        }

        public void onRemoveMember(int result, String chatGroupID) throws RemoteException {
        }

        /**
         * Returns null because no Binder backs this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
