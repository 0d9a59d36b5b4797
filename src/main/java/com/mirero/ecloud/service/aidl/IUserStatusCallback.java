/*
 * Passes a map of user presence changes from one process to another over Binder. A receiver
 * subclasses Stub and implements onUserStatusChange. A sender wraps the receiver's IBinder with
 * Stub.asInterface, getting the Stub itself in-process and a Proxy otherwise. The Proxy flattens
 * the map into a Parcel with writeMap, and Stub.onTransact rebuilds it with readHashMap before
 * calling the method, so keys and values must be types a Parcel can write.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Presence changes of users.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IUserStatusCallback extends IInterface {

    public void onUserStatusChange(Map userStatus) throws RemoteException;

    public abstract static class Stub extends Binder implements IUserStatusCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IUserStatusCallback";
        static final int TRANSACTION_onUserStatusChange = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUserStatusCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only an in-process object implementing this interface is returned directly; anything
            // else gets a Proxy.
            if (iin != null && iin instanceof IUserStatusCallback) {
                return (IUserStatusCallback) iin;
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
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map arrives as a new HashMap, whatever Map type was sent. The class
                    // loader of the running Stub subclass rebuilds any Parcelable or Serializable
                    // keys and values, so their classes must be loadable from it.
                    Map _userStatus = data.readHashMap(getClass().getClassLoader());
                    this.onUserStatusChange(_userStatus);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the one above go to Binder, which returns false for them and so
            // triggers the Proxy's fallback.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IUserStatusCallback impl) {
            // Only the first non-null implementation is stored, statically for the whole process;
            // later calls return false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IUserStatusCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IUserStatusCallback {
            public static IUserStatusCallback sDefaultImpl;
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

            public void onUserStatusChange(Map userStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes each entry with Parcel.writeValue, so a key or value of an
                    // unsupported type throws a RuntimeException here, before any transaction is
                    // sent.
                    _data.writeMap(userStatus);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onUserStatusChange, _data, _reply, 0);
                    // When the receiver does not handle the code, a registered default
                    // implementation gets the original map object, not a rebuilt copy.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUserStatusChange(userStatus);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Recycling runs on every path, so the parcels must not be used after this
                    // method returns.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IUserStatusCallback {
        public void onUserStatusChange(Map userStatus) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
