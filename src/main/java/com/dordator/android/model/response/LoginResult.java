package com.dordator.android.model.response;

import java.util.List;

/**
 * POST /user/login: the user, the access token and its expiry, and the cookies the web pages
 * need. In simulate mode the server also returns the client values to send.
 */
public class LoginResult extends RequestBaseResult {
    public int user_id;
    public String username;
    public String access_token;
    /**
     * yyyy-MM-dd HH:mm
     */
    public String token_expires_in;
    public List<Cookie> cookie;
    public String cookie_expires_in;

    public String device_type;
    public String client_id;
    public String device_token;
    public String client_version;
    public String os_version;
    public String company;

    /**
     * One cookie, key=value.
     */
    public static class Cookie {
        public String key;
        public String value;
    }
}
