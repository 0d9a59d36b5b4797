/*
 * Sends one int, the type argument of onEdited, across Binder. The Proxy writes the interface
 * token and the int and transacts code 1. The Stub checks the token, reads the int and calls
 * onEdited on its subclass. Stub.asInterface gives back the local Stub within its own process. A
 * default set once through setDefaultImpl is called by any Proxy whose call the receiver leaves
 * unhandled.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of editing roaming data (favourite contacts, departments, groups).
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IRoamDataEditCallback extends IInterface {

    public void onEdited(int type) throws RemoteException;

    public abstract static class Stub extends Binder implements IRoamDataEditCallback {

        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IRoamDataEditCallback";
        /**
         * Equals FIRST_CALL_TRANSACTION + 0, that is 1.
         */
        static final int TRANSACTION_onEdited = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers under DESCRIPTOR, which is what lets queryLocalInterface find this object.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRoamDataEditCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRoamDataEditCallback) {
                return (IRoamDataEditCallback) iin;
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
                case TRANSACTION_onEdited: {
                    // A wrong interface token raises SecurityException before the int is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _type = data.readInt();
                    this.onEdited(_type);
                    reply.writeNoException();
                    return true;
                }
            }
            // Binder.onTransact returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        public static boolean setDefaultImpl(IRoamDataEditCallback impl) {
            // Keeps the first non-null impl; a later call or a null argument returns false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRoamDataEditCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IRoamDataEditCallback {
            public static IRoamDataEditCallback sDefaultImpl;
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

            public void onEdited(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // A synchronous call. For example, onEdited(3) sends the token and 3 under
                    // code 1, and the Stub reads 3 and calls onEdited(3).
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onEdited, _data, _reply, 0);
                    // Only an unhandled call, with a default set, is passed to the default.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEdited(type);
                        return;
                    }
                    // Rethrows an exception that the receiver wrote to the reply.
                    _reply.readException();
                } finally {
                    // Recycles both Parcels on every path.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IRoamDataEditCallback {
        public void onEdited(int type) throws RemoteException {
        }

        /**
         * Returns null because no Binder backs this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
