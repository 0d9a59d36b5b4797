package com.dordator.android.model;

/**
 * One app setting of GET /getappconfig: its name (config) and value.
 */
public class AppConfig {
    private String config;
    private String value;

    public String getConfig() {
        return config;
    }

    public String getValue() {
        return value;
    }
}
