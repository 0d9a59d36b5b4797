/*
 * Stand-in for Huawei HMS Push Kit (com.huawei.hms.push.RemoteMessage), which is not served by any
 * registry this build can reach. Only the members the app calls, and the constructor the
 * stand-in's HmsMessageService uses.
 */
package com.huawei.hms.push;

import android.os.Bundle;

/**
 * A data message delivered to the app's HmsMessageService. Its payload (a JSON text) is the
 * bundle's "data" string.
 */
public class RemoteMessage {
    public static final String KEY_DATA = "data";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getData() {
        return bundle.getString(KEY_DATA);
    }
}
