package com.dordator.android.model.response;

/**
 * Base of every server answer: error is the server's error code (100000/100001/100005/100008
 * mean the session is gone), msg its text ("ok" on success), httpCode the HTTP status (-1 when no
 * answer came); ecode/emsg are the code and text of the upload services (110001-110003). Error
 * bodies are parsed into this class as they are.
 */
public class RequestBaseResult {
    public int error;
    public String msg;
    public int httpCode;
    public int ecode;
    public String emsg;

    @Override
    public String toString() {
        return "error=" + error + ", msg=" + msg + ", httpCode=" + httpCode
                + ", ecode=" + ecode + ", emsg=" + emsg;
    }
}
