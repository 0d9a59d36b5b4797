/*
 * Passes two kinds of event over Binder: a notice carrying a sender string and a long message id,
 * and a response carrying an int result. Each call goes from the Proxy into a Parcel, through
 * transact, into Stub.onTransact and on to the matching method of the Stub's subclass. Codes 1 and
 * 2 tell the two events apart. Stub.asInterface skips the Parcel path when the binder is a local
 * Stub. Calls the receiver leaves unhandled go to a process-wide default set once through
 * setDefaultImpl, if one exists.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service account (platform) messages and replies.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IPlatformMessageCallback extends IInterface {

    public void onPlatformMessageNotice(String fromuser, long msgid) throws RemoteException;

    public void onPlatformMessageRsp(int result) throws RemoteException;

    public abstract static class Stub extends Binder implements IPlatformMessageCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IPlatformMessageCallback";
        /**
         * The notice uses FIRST_CALL_TRANSACTION + 0 = 1 and the response + 1 = 2; Proxy and Stub
         * must use the same values.
         */
        static final int TRANSACTION_onPlatformMessageNotice = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPlatformMessageRsp = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, and the local Stub when queryLocalInterface finds one
         * implementing this interface. Otherwise it returns a fresh Proxy around the binder.
         */
        public static IPlatformMessageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPlatformMessageCallback) {
                return (IPlatformMessageCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Replies with DESCRIPTOR to the framework's interface-name query.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlatformMessageNotice: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string and then the long, the order the Proxy writes them; reading
                    // the long first would consume bytes of the string.
                    String _fromuser = data.readString();
                    long _msgid = data.readLong();
                    this.onPlatformMessageNotice(_fromuser, _msgid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlatformMessageRsp: {
                    // Uses the same token check as the notice, so a mismatched token raises
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = data.readInt();
                    this.onPlatformMessageRsp(_result);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than 1 and 2 fall through to Binder.onTransact, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sets the fallback only when none is set and impl is non-null, and returns whether it
         * took effect.
         */
        public static boolean setDefaultImpl(IPlatformMessageCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPlatformMessageCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPlatformMessageCallback {
            /**
             * Shared by every Proxy instance of this interface in the process.
             */
            public static IPlatformMessageCallback sDefaultImpl;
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

            public void onPlatformMessageNotice(String fromuser, long msgid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For example, onPlatformMessageNotice("a", 42L) writes the token, "a" and 42
                    // and sends code 1; the Stub reads "a" and 42 back in that order.
                    _data.writeString(fromuser);
                    _data.writeLong(msgid);
                    // A synchronous call that returns false when the receiving side did not handle
                    // the code.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onPlatformMessageNotice, _data, _reply, 0);
                    // Falls back to the default only for an unhandled call and only if a default
                    // is set, then returns without reading the reply.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPlatformMessageNotice(fromuser, msgid);
                        return;
                    }
                    // Rethrows an exception the receiver recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycles both Parcels on every exit, including the fallback return.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPlatformMessageRsp(int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result);
                    // Code 2 carries only the int result after the token.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onPlatformMessageRsp, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPlatformMessageRsp(result);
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
    public static class Default implements IPlatformMessageCallback {
        public void onPlatformMessageNotice(String fromuser, long msgid) throws RemoteException {
        }

        public void onPlatformMessageRsp(int result) throws RemoteException {
        }

        /**
         * Returns null because no Binder stands behind this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
