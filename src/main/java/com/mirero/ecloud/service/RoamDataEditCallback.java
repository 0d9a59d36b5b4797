/*
 * Passes a remote IRoamDataEditCallback on to a local onEdited call. The Binder stub posts the
 * edit type as arg1 to mHandler, and mHandler calls onEdited on the thread whose Looper it was
 * built on.
 */
package com.mirero.ecloud.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;

public class RoamDataEditCallback {

    public static final int LISTEN_ACTION = 1;

    /**
     * Empty here; an override receives each edit type.
     */
    public void onEdited(int type) {
    }

    public IRoamDataEditCallback callback = new IRoamDataEditCallback.Stub() {

        @Override
        public void onEdited(int type) throws RemoteException {
            Message.obtain(mHandler, LISTEN_ACTION, type, 0).sendToTarget();
        }
    };

    Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == LISTEN_ACTION) {
                onEdited(message.arg1);
            }
        }
    };

}
