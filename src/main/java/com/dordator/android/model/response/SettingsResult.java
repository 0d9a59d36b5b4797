package com.dordator.android.model.response;

/**
 * GET/PUT /my/settings: the modules whose message notification is switched off; rn "1" while
 * the session is valid.
 */
public class SettingsResult extends RequestBaseResult {
    public int[] disabled_modules;
    public String rn;
}
