/*
 * Defines eight chat-window callbacks that cross process boundaries. The receiver of events
 * extends Stub. The sending side wraps the IBinder with asInterface, getting the Stub itself
 * in-process or a Proxy otherwise. Each Proxy method writes the DESCRIPTOR token and its arguments
 * into a Parcel and transacts with that method's code. onTransact switches on the code, checks the
 * token, reads the arguments in the same order, calls the implementation and writes an empty
 * no-exception reply. Every Proxy call passes flags 0, so each caller waits until the receiver's
 * method returns.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Events of the open chat window.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IChatMessageCallback extends IInterface {

    public void onNewMessageArrive() throws RemoteException;

    public void onMessageSent(int msgflag, int msgid) throws RemoteException;

    public void onMessageReceive(int msgid, String chatid) throws RemoteException;

    public void onSendFail() throws RemoteException;

    public void onGroupUpdate(String chatid, String subject) throws RemoteException;

    public void onGroupQuit(int grouptype) throws RemoteException;

    public void onMessageReadNotice(int from, int chatid, long lastreadtime) throws RemoteException;

    /**
     * The map is sent with Parcel.writeMap, so every key and value must be a type
     * Parcel.writeValue accepts. The receiver gets it back as a HashMap.
     */
    public void onUserStatusChange(Map statusMap) throws RemoteException;

    /**
     * Receiving side: a subclass implements the eight methods. When called from another process
     * they run on binder threads through onTransact, not on the main thread.
     */
    public abstract static class Stub extends Binder implements IChatMessageCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IChatMessageCallback";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION (1): onNewMessageArrive is 1
         * and onUserStatusChange is 1 + 7 = 8. Inserting a method in the middle shifts every later
         * code, so both ends must use the same numbering.
         */
        static final int TRANSACTION_onNewMessageArrive = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onMessageSent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onMessageReceive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSendFail = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onGroupUpdate = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGroupQuit = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onMessageReadNotice = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onUserStatusChange = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Attaching under DESCRIPTOR is what lets asInterface hand back this object directly
         * within one process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process Stub is returned directly, so calls on it run on the caller's thread with
         * no parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IChatMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IChatMessageCallback) {
                return (IChatMessageCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes not listed go to Binder.onTransact. A false result there is what makes a Proxy
         * fall back to the default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries on the binder without calling any callback.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onNewMessageArrive: {
                    // enforceInterface throws SecurityException if the token written by the Proxy
                    // names another interface.
                    data.enforceInterface(DESCRIPTOR);
                    this.onNewMessageArrive();
                    // Reached only if the callback returned normally. It lets the Proxy's
                    // readException return without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageSent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order must match Proxy.onMessageSent, msgflag first and then msgid.
                    // Swapping the reads would pass the two values exchanged, with no error.
                    int _msgflag = data.readInt();
                    int _msgid = data.readInt();
                    this.onMessageSent(_msgflag, _msgid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    int _msgid = data.readInt();
                    String _chatid = data.readString();
                    this.onMessageReceive(_msgid, _chatid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSendFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Both strings may be null; Parcel carries a null string and readString
                    // returns it as null.
                    String _chatid = data.readString();
                    String _subject = data.readString();
                    this.onGroupUpdate(_chatid, _subject);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGroupQuit: {
                    data.enforceInterface(DESCRIPTOR);
                    int _grouptype = data.readInt();
                    this.onGroupQuit(_grouptype);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReadNotice: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads int, int, long, matching the three writes in
                    // Proxy.onMessageReadNotice. A mismatch would shift every later read.
                    int _from = data.readInt();
                    int _chatid = data.readInt();
                    long _lastreadtime = data.readLong();
                    this.onMessageReadNotice(_from, _chatid, _lastreadtime);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // readHashMap rebuilds the map with this class's loader, which resolves
                    // Parcelable or Serializable values of the app's own classes.
                    Map _statusMap = data.readHashMap(getClass().getClassLoader());
                    this.onUserStatusChange(_statusMap);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The default is stored on Proxy and shared by every Proxy of this interface. Only the
         * first non-null one is kept.
         */
        public static boolean setDefaultImpl(IChatMessageCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IChatMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Holds only the remote binder. Each method obtains fresh Parcels and recycles both in
         * finally, even when transact or readException throws.
         */
        private static class Proxy implements IChatMessageCallback {
            public static IChatMessageCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, so passing a Proxy on to another call sends the original
             * binder rather than a new one.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onNewMessageArrive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0: the call blocks until the receiver's method returns. When transact
                    // reports false, the default implementation, if set, handles the call and the
                    // reply is not read.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onNewMessageArrive, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onNewMessageArrive();
                        return;
                    }
                    // Rethrows an exception the receiving side wrote into the reply. With no
                    // exception, it only consumes the header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMessageSent(int msgflag, int msgid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msgflag);
                    _data.writeInt(msgid);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageSent, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageSent(msgflag, msgid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMessageReceive(int msgid, String chatid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Int then string, the order Stub reads them for onMessageReceive.
                    _data.writeInt(msgid);
                    _data.writeString(chatid);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageReceive, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageReceive(msgid, chatid);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onSendFail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments: the data parcel holds only the interface token.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onSendFail, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSendFail();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupUpdate(String chatid, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // chatid before subject, matching the two readString calls in onTransact.
                    _data.writeString(chatid);
                    _data.writeString(subject);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupUpdate, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupUpdate(chatid, subject);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onGroupQuit(int grouptype) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(grouptype);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onGroupQuit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGroupQuit(grouptype);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMessageReadNotice(int from, int chatid, long lastreadtime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // from, chatid, then lastreadtime as a long, which is eight bytes unlike the
                    // four-byte ints before it.
                    _data.writeInt(from);
                    _data.writeInt(chatid);
                    _data.writeLong(lastreadtime);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageReadNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageReadNotice(from, chatid, lastreadtime);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onUserStatusChange(Map statusMap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap sends each key and value through writeValue. An unsupported type
                    // makes it throw a RuntimeException before transact is reached.
                    _data.writeMap(statusMap);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUserStatusChange, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The default implementation receives the caller's original map, not a
                        // parcelled copy.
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
    public static class Default implements IChatMessageCallback {
        public void onNewMessageArrive() throws RemoteException {
        }

        public void onMessageSent(int msgflag, int msgid) throws RemoteException {
        }

        public void onMessageReceive(int msgid, String chatid) throws RemoteException {
        }

        public void onSendFail() throws RemoteException {
        }

        public void onGroupUpdate(String chatid, String subject) throws RemoteException {
        }

        public void onGroupQuit(int grouptype) throws RemoteException {
        }

        public void onMessageReadNotice(int from, int chatid, long lastreadtime) throws RemoteException {
        }

        public void onUserStatusChange(Map statusMap) throws RemoteException {
        }

        /**
         * Returns null: a Default has no binder behind it, so it cannot be sent to another
         * process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
