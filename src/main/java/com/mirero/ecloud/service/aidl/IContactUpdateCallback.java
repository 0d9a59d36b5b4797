/*
 * Defines a Binder interface with no calls of its own. A Stub can be created and registered, and
 * asInterface can wrap a remote binder, but the only transaction Stub answers is the descriptor
 * query. Every other code falls through to Binder.onTransact, and Proxy has nothing to send, so an
 * object of this type works only as a handle that can be passed and held.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Registered by clients that follow contact updates. The service declares no calls on it.
 * Binder contract in the form of ICommunicationService: Stub on the receiving side, Proxy on the
 * calling side, arguments written and read in declaration order.
 */
public interface IContactUpdateCallback extends IInterface {

    public abstract static class Stub extends Binder implements IContactUpdateCallback {

        /**
         * queryLocalInterface matches on this descriptor, and it is also the reply to
         * INTERFACE_TRANSACTION. Both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IContactUpdateCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder comes back as the local object. A remote one is wrapped in a
         * Proxy, which can only report its binder and descriptor.
         */
        public static IContactUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IContactUpdateCallback) {
                return (IContactUpdateCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This answers the framework's interface query with the descriptor, so a peer can
                // confirm which contract the binder speaks.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Every other code, including any a peer might send, is left to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The first non-null implementation is kept and later ones return false. Proxy declares no
         * calls, so nothing here forwards to the stored default.
         */
        public static boolean setDefaultImpl(IContactUpdateCallback impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IContactUpdateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IContactUpdateCallback {
            public static IContactUpdateCallback sDefaultImpl;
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

        }
    }

    /**
     * Implementation that does nothing, for use with setDefaultImpl.
     */
    public static class Default implements IContactUpdateCallback {
        public IBinder asBinder() {
            return null;
        }
    }
}
