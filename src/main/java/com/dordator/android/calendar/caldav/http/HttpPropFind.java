package com.dordator.android.calendar.caldav.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV PROPFIND request (RFC 4918) with an XML body.
 */
public class HttpPropFind extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "PROPFIND";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
