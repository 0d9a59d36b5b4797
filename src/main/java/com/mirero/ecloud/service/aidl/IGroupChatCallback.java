/*
 * Carries two results across a Binder boundary, group creation and member edit, each as an int
 * result plus a group id string. Stub.asInterface turns an IBinder into this interface. It yields
 * the local Stub when that Stub is in the same process, and a Proxy otherwise. The Proxy packs the
 * arguments into a Parcel and calls transact, and the receiving Stub's onTransact unpacks them in
 * the same order and calls the matching method on its subclass. A default implementation, set once
 * through setDefaultImpl, is shared by every Proxy in the process as a fallback for calls the
 * receiver leaves unhandled.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Results of group creation and member edits.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IGroupChatCallback extends IInterface {

    public void onGroupCreated(int result, String groupId) throws RemoteException;

    public void onGroupMemberEdit(int result, String groupId) throws RemoteException;

    public abstract static class Stub extends Binder implements IGroupChatCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IGroupChatCallback";
        /**
         * The codes are FIRST_CALL_TRANSACTION + 0 and + 1, that is 1 and 2. Proxy and Stub both
         * dispatch on these numbers, so changing one side alone leaves the call unmatched and
         * onTransact falls through to super.
         */
        static final int TRANSACTION_onGroupCreated = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onGroupMemberEdit = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly to callers in the same process, skipping Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when it is local and implements
         * this interface. Any other binder is wrapped in a new Proxy, and a fresh Proxy is made on
         * each call.
         */
        public static IGroupChatCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGroupChatCallback) {
                return (IGroupChatCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR, so a peer can check
                // which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGroupCreated: {
                    // Throws SecurityException if the caller's interface token differs, so a
                    // Parcel meant for another interface is never read as this one.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, the order the Proxy writes them; swapping
                    // the reads would misread the payload.
                    int _result = data.readInt();
                    String _groupId = data.readString();
                    this.onGroupCreated(_result, _groupId);
                    // Marks the reply as free of exceptions, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupMemberEdit: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    String _groupId = data.readString();
                    this.onGroupMemberEdit(_result, _groupId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder.onTransact, which returns false for codes it
            // does not know; that false becomes the Proxy's transact result.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sets the shared fallback only once. It succeeds only while none is set and impl is
         * non-null; otherwise it returns false and keeps the existing one.
         */
        public static boolean setDefaultImpl(IGroupChatCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IGroupChatCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IGroupChatCallback {
            /**
             * Static, so one fallback serves every Proxy of this interface in the process; it
             * stays null until setDefaultImpl succeeds.
             */
            public static IGroupChatCallback sDefaultImpl;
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

            public void onGroupCreated(int result, String groupId) throws RemoteException {
                // Both Parcels come from the shared pool and go back in the finally block, on the
                // fallback return and on exceptions alike.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(groupId);
                    // Flags 0 make the call synchronous: the caller waits until the receiver's
                    // onTransact finishes. transact returns false when the receiver did not handle
                    // the code.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupCreated, _data, _reply, 0);
                    // Only in that unhandled case, and only if a default is set, the call passes
                    // to the default with the same arguments, and readException is skipped.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupCreated(result, groupId);
                        return;
                    }
                    // Rethrows any exception the receiver wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same marshalling as onGroupCreated under code 2. For example,
             * onGroupMemberEdit(0, "g1") sends the token, 0 and "g1", and the Stub dispatches them
             * to its own onGroupMemberEdit.
             */
            public void onGroupMemberEdit(int result, String groupId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(groupId);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupMemberEdit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupMemberEdit(result, groupId);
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
    public static class Default implements IGroupChatCallback {
        public void onGroupCreated(int result, String groupId) throws RemoteException {
        }

        public void onGroupMemberEdit(int result, String groupId) throws RemoteException {
        }

        /**
         * Returns null because no Binder backs this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
