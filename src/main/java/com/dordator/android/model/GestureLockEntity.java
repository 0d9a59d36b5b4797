package com.dordator.android.model;

/**
 * The user's gesture lock: its secret and the desktop modules (module ids) it guards. Kept as JSON
 * in the preferences ("module_list_lock") and sent to the server.
 */
public class GestureLockEntity {
    public String secret_key;
    public int[] module_list;
}
