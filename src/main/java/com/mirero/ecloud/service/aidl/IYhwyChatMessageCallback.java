/*
 * Delivers four chat window events from one process to another over Binder. They are a sent
 * confirmation pairing msgId with localmsgid, a received message with the sender's id and name, a
 * new-message signal and a send failure. A receiver subclasses Stub, and senders call through the
 * object Stub.asInterface returns: the Stub itself in-process, a Proxy otherwise. Each Proxy
 * method writes the interface token, then its arguments, and sends one transaction code.
 * Stub.onTransact checks the token, reads the same arguments in the same order and calls the
 * matching method. The last two events carry nothing but the token.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events of the broadcast reply chat window.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IYhwyChatMessageCallback extends IInterface {

    public void onMessageSent(int msgId, int localmsgid) throws RemoteException;

    public void onMessageReceive(int fromid, String fromName) throws RemoteException;

    public void onNewMessageArrive() throws RemoteException;

    public void onSendFail() throws RemoteException;

    public abstract static class Stub extends Binder implements IYhwyChatMessageCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback";
        /**
         * Codes run from FIRST_CALL_TRANSACTION, which is 1, in declaration order: onMessageSent
         * 1, onMessageReceive 2, onNewMessageArrive 3, onSendFail 4. Inserting a method in the
         * middle shifts the later codes, so sender and receiver must agree on the same list.
         */
        static final int TRANSACTION_onMessageSent = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onMessageReceive = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onNewMessageArrive = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSendFail = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process, skipping Parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IYhwyChatMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IYhwyChatMessageCallback) {
                return (IYhwyChatMessageCallback) iin;
            }
            // A binder without a local object of this interface is wrapped here; a null binder has
            // already yielded null above.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with DESCRIPTOR; no token is
                    // checked for this code.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onMessageSent: {
                    data.enforceInterface(DESCRIPTOR);
                    // msgId is read before localmsgid, as the Proxy writes them. Both are ints, so
                    // changing the order on one side alone would swap the two ids without any
                    // error.
                    int _msgId = data.readInt();
                    int _localmsgid = data.readInt();
                    this.onMessageSent(_msgId, _localmsgid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    int _fromid = data.readInt();
                    // A sender name written as null reads back as null.
                    String _fromName = data.readString();
                    this.onMessageReceive(_fromid, _fromName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNewMessageArrive: {
                    // No arguments follow the token, but it is still checked, and a caller with
                    // another descriptor gets SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.onNewMessageArrive();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSendFail();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the four go to Binder, which returns false for them; the Proxy treats
            // false as the cue to use the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IYhwyChatMessageCallback impl) {
            // The first non-null implementation wins and stays for the process. It is static,
            // shared by every Proxy of this interface.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IYhwyChatMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IYhwyChatMessageCallback {
            public static IYhwyChatMessageCallback sDefaultImpl;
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

            public void onMessageSent(int msgId, int localmsgid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msgId);
                    _data.writeInt(localmsgid);
                    // Flags 0 make the caller wait until the receiver's onMessageSent has returned
                    // and replied.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageSent, _data, _reply, 0);
                    // The default implementation, when registered, receives the same two ids only
                    // if the receiver did not handle the code. The finally block still recycles
                    // both parcels after this return.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageSent(msgId, localmsgid);
                        return;
                    }
                    // Rethrows here an exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onMessageReceive(int fromid, String fromName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fromid);
                    _data.writeString(fromName);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onMessageReceive, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMessageReceive(fromid, fromName);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onNewMessageArrive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // For this event the token is the whole request.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onNewMessageArrive, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onNewMessageArrive();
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

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IYhwyChatMessageCallback {
        public void onMessageSent(int msgId, int localmsgid) throws RemoteException {
        }

        public void onMessageReceive(int fromid, String fromName) throws RemoteException {
        }

        public void onNewMessageArrive() throws RemoteException {
        }

        public void onSendFail() throws RemoteException {
        }

        /**
         * Returns null, so this object has no binder to hand to another process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
