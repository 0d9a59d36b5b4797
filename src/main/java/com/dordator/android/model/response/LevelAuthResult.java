package com.dordator.android.model.response;

/**
 * GET /levelAuth: the job levels whose contact details the user may see (min to max).
 */
public class LevelAuthResult extends RequestBaseResult {
    public int max;
    public int min;
}
