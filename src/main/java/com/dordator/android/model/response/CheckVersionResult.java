/*
 * Reply to a version check; Gson fills these public fields from JSON keys with identical names.
 */
package com.dordator.android.model.response;

public class CheckVersionResult extends RequestBaseResult {
    public int status;
    public String memo;
    public String version;
    public String download_url;
    public String sign;
    public String md5;
    public String recommend_time;
    public String disable_time;
}
