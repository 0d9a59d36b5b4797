package com.dordator.android.model.response;

import com.dordator.android.model.AppConfig;

import java.util.List;

/**
 * GET /getappconfig: the app's settings as config/value pairs.
 */
public class AppConfigResult extends RequestBaseResult {
    public List<AppConfig> list;
}
