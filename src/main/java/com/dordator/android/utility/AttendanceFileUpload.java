/*
 * Sends a file to GlobalPamas.UPLOAD_FILE as a multipart/form-data POST, built by hand over
 * HttpURLConnection. The request carries the app's shared headers from HttpUtils.getHeaders, plus
 * the web view's cookie for that URL. The body holds a text part "spaceid" followed by a part
 * "file" with the file's bytes. The answer body comes back as a UTF-8 string.
 */
package com.dordator.android.utility;

import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads the attendance log file to the server (GlobalPamas.UPLOAD_FILE) as a multipart form
 * with the fields "spaceid" and "file". Blocking; run it off the main thread.
 */
public class AttendanceFileUpload {

    private static final String TAG = "AttendanceFileUpload";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Uploads the file at filePath under the name spaceid and returns the server's answer, a JSON
     * object with "error" and "info". Throws IOException when the file is missing or the server
     * does not answer 200.
     */
    public String upload2(String filePath, String spaceid) throws IOException {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            throw new IOException("file not found: " + filePath);
        }
        // A fresh random boundary separates the parts of each request; it must match the one named
        // in the Content-Type header below.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(GlobalPamas.UPLOAD_FILE).openConnection();
        conn.setConnectTimeout(Constants.CON_TIME_OUT);
        conn.setReadTimeout(Constants.READ_TIME_OUT);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        // Without an application context the shared headers are skipped, and only the cookie and
        // multipart headers are sent.
        Context context = HuaXiaMOAApplication.getAppContext();
        if (context != null) {
            for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        // The cookie comes from the web view, so the upload uses the same server session as pages
        // loaded there.
        String cookie = ConnectUtils.getCookie(GlobalPamas.UPLOAD_FILE);
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"spaceid\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                    + spaceid + LINE_END).getBytes("UTF-8"));
            // Only this part's header is written here. The file bytes follow in 8 KB chunks, so
            // the whole file is never held in memory.
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file data, and the boundary with a trailing "--" closes the form;
            // with boundary abc the last line is --abc--.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }

        try {
            // Any status other than 200 becomes an IOException, and disconnect in the finally
            // block still runs.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            String result = new String(ImageUtils.getBytes(conn.getInputStream()), "UTF-8");
            Log.log(TAG, "upload2..." + result);
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
