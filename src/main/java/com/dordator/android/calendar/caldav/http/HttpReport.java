package com.dordator.android.calendar.caldav.http;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV REPORT request (RFC 3253, used by CalDAV calendar-multiget) with an XML body.
 */
public class HttpReport extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "REPORT";

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
