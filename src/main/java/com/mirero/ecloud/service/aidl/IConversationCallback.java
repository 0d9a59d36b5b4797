/*
 * Carries five conversation-list events across a Binder boundary: a chat arrival with its
 * counters, a group quit, a reload with no arguments, a group title update, and a map of user
 * states. Each Proxy method writes the interface token and its arguments into a Parcel, then sends
 * its own transaction code, FIRST_CALL_TRANSACTION plus zero to four. Stub.onTransact switches on
 * that code, checks the token, reads the arguments in the same order and calls the matching method
 * on itself. All five Proxy methods share one fallback: when transact returns false and a default
 * was stored through Stub.setDefaultImpl, the call goes to that default instead.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Events that change the conversation list.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IConversationCallback extends IInterface {

    public void onChatArrived(String chatid, String subject, int chattype, int newmessagecount, int ispeak) throws RemoteException;

    public void onGroupQuit(String chatid) throws RemoteException;

    public void onReload() throws RemoteException;

    public void onUpdateGroupTitle(String chatId, String newName, String title, int newMembers, int version) throws RemoteException;

    public void onUserStatusChange(Map statusMap) throws RemoteException;

    public abstract static class Stub extends Binder implements IConversationCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IConversationCallback";
        /**
         * The codes follow method declaration order. Callers and receivers must share this
         * numbering, or a call would land on the wrong case and its arguments would be misread.
         */
        static final int TRANSACTION_onChatArrived = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onGroupQuit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onReload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onUpdateGroupTitle = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onUserStatusChange = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * If obj carries this descriptor locally, the in-process object is returned and the five
         * calls skip parceling. Otherwise obj is wrapped in a new Proxy, and null gives null.
         */
        public static IConversationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IConversationCallback) {
                return (IConversationCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the framework's descriptor query, answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChatArrived: {
                    // Every case checks the token first. A mismatched descriptor throws
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads are two Strings and then three ints, the order Proxy writes them.
                    // If the first two int reads were swapped, chattype would receive the
                    // newmessagecount value and the reverse.
                    String _chatid = data.readString();
                    String _subject = data.readString();
                    int _chattype = data.readInt();
                    int _newmessagecount = data.readInt();
                    int _ispeak = data.readInt();
                    this.onChatArrived(_chatid, _subject, _chattype, _newmessagecount, _ispeak);
                    reply.writeNoException();
                    return true;
                }
                // Only chatid follows the token. A null chatid written by the caller is read back
                // here as null.
                case TRANSACTION_onGroupQuit: {
                    data.enforceInterface(DESCRIPTOR);
                    String _chatid = data.readString();
                    this.onGroupQuit(_chatid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReload: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing follows the token, so the token check is the only step before
                    // onReload.
                    this.onReload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUpdateGroupTitle: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reads are three Strings and then two ints, matching the order Proxy
                    // writes chatId, newName, title, newMembers and version.
                    String _chatId = data.readString();
                    String _newName = data.readString();
                    String _title = data.readString();
                    int _newMembers = data.readInt();
                    int _version = data.readInt();
                    this.onUpdateGroupTitle(_chatId, _newName, _title, _newMembers, _version);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // Values are rebuilt with this class's ClassLoader, so any custom Parcelable
                    // in the map must be loadable by it. The map is raw, so key and value types
                    // are not checked here.
                    Map _statusMap = data.readHashMap(getClass().getClassLoader());
                    this.onUserStatusChange(_statusMap);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // know. That false becomes the Proxy's status and triggers the default fallback.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the first non-null call stores an implementation. Nothing in this file replaces or
         * clears it afterwards.
         */
        public static boolean setDefaultImpl(IConversationCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IConversationCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Proxy forwards each call to mRemote. In this file, sDefaultImpl is written only by
         * Stub.setDefaultImpl and read only through Stub.getDefaultImpl.
         */
        private static class Proxy implements IConversationCallback {
            public static IConversationCallback sDefaultImpl;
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

            public void onChatArrived(String chatid, String subject, int chattype, int newmessagecount, int ispeak) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The Strings may be null. Parcel records null, and the Stub side reads it
                    // back as null.
                    _data.writeString(chatid);
                    _data.writeString(subject);
                    _data.writeInt(chattype);
                    _data.writeInt(newmessagecount);
                    _data.writeInt(ispeak);
                    // Flags 0 makes this wait until the receiver finishes onChatArrived. A false
                    // status with a default set runs the default with the same arguments and
                    // returns before readException.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onChatArrived, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onChatArrived(chatid, subject, chattype, newmessagecount, ispeak);
                        return;
                    }
                    // This rethrows an exception that the receiver reported in the reply. A false
                    // status with no default set also ends up here.
                    _reply.readException();
                } finally {
                    // Both Parcels are recycled on every exit, including the early return after
                    // the default runs.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupQuit(String chatid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatid);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupQuit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupQuit(chatid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onReload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent, and the receiver reads nothing else.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onReload, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onReload();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUpdateGroupTitle(String chatId, String newName, String title, int newMembers, int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    _data.writeString(newName);
                    _data.writeString(title);
                    _data.writeInt(newMembers);
                    _data.writeInt(version);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUpdateGroupTitle, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUpdateGroupTitle(chatId, newName, title, newMembers, version);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Forwards a status map, whose keys and values this code does not interpret, to the
             * receiver.
             */
            public void onUserStatusChange(Map statusMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Every key and value must be a type that Parcel can write as a value.
                    // Otherwise writeMap throws before anything is sent, and the finally block
                    // still recycles both Parcels.
                    _data.writeMap(statusMap);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUserStatusChange, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUserStatusChange(statusMap);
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
    public static class Default implements IConversationCallback {
        /**
         * Every method in Default is empty. As the fallback, it lets events the remote did not
         * handle pass without effect or error.
         */
        public void onChatArrived(String chatid, String subject, int chattype, int newmessagecount, int ispeak) throws RemoteException {
        }

        public void onGroupQuit(String chatid) throws RemoteException {
        }

        public void onReload() throws RemoteException {
        }

        public void onUpdateGroupTitle(String chatId, String newName, String title, int newMembers, int version) throws RemoteException {
        }

        public void onUserStatusChange(Map statusMap) throws RemoteException {
        }

        /**
         * This returns null because Default is a plain local object with no Binder behind it.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
