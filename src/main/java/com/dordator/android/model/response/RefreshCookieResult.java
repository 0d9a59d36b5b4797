package com.dordator.android.model.response;

import java.util.List;

/**
 * GET /refreshcookie: msg "ok" and the renewed cookies.
 */
public class RefreshCookieResult extends RequestBaseResult {
    public List<LoginResult.Cookie> cookie;
}
