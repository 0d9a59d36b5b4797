/*
 * Stand-in for Huawei HMS Core (com.huawei.hms.common.ApiException), which is not served by any
 * registry this build can reach. Only the members the app and the other HMS stand-ins use.
 */
package com.huawei.hms.common;

/**
 * An HMS call failed; the status code says why.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
