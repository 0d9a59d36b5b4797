package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.Log;

import com.mirero.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls of the flight-image upload (mmtf) to the service named by the mmtf_url setting. An
 * image is uploaded against a token the service hands out for it (gettoken, with the flight and
 * file details as JSON); an interrupted upload resumes from the offset the service holds for the
 * token (getoffset); the bytes go to upload; verifyimages finally checks that all images of the
 * flight arrived. Every answer is a JSON object: token, offset, or a result code.
 * All calls block, so they run on the caller's worker thread.
 */
public class MmtfHttpUtil {

	private static final String TAG = "MmtfHttpUtil";

	/** Result code of an upload that the service accepted. */
	private static final String UPLOAD_OK = "10000";

	public interface MmtfUploadListener {
		/** How many bytes of the image the service holds (current) of its size (total). */
		void onTransferred(long current, long total);

		void onUploadSuccess();

		void onUploadFail();
	}

	private final MmtfUploadListener listener;

	public MmtfHttpUtil(MmtfUploadListener listener) {
		this.listener = listener;
	}

	/** A new upload token for the image described by json; "" when the answer has none. */
	public String getToken(String json, Context context) throws IOException, JSONException {
		String answer = request(context, "/gettoken", "POST", json.getBytes("UTF-8"), "application/json");
		return new JSONObject(answer).optString("token", "");
	}

	/** How many bytes of the token's image the service already holds; -1 when the token is unknown or the call fails. */
	public int getoffset(Context context, String token) {
		try {
			String answer = request(context, "/getoffset?token=" + URLEncoder.encode(token, "UTF-8"), "GET", null, null);
			return new JSONObject(answer).optInt("offset", -1);
		} catch (Exception e) {
			Log.e(TAG, "getoffset " + token, e);
			return -1;
		}
	}

	/**
	 * Sends length bytes of the file at path, from offset on, for the token, and returns the
	 * service's result code ("10000" when accepted). Progress goes to the listener.
	 */
	public String upload(Context context, long length, String token, String path, int offset) throws IOException,
			JSONException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		HttpURLConnection connection = null;
		String code;
		try {
			long total = file.length();
			URL url = new URL(baseUrl(context) + "/upload?token=" + URLEncoder.encode(token, "UTF-8") + "&offset="
					+ offset);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(length);
			file.seek(offset);
			OutputStream out = connection.getOutputStream();
			try {
				byte[] buf = new byte[16 * 1024];
				long sent = 0;
				while (sent < length) {
					int n = file.read(buf, 0, (int) Math.min(buf.length, length - sent));
					if (n == -1) {
						break;
					}
					out.write(buf, 0, n);
					sent += n;
					listener.onTransferred(offset + sent, total);
				}
				out.flush();
			} finally {
				out.close();
			}
			code = new JSONObject(readAnswer(connection)).optString("code", "");
		} catch (IOException e) {
			listener.onUploadFail();
			throw e;
		} finally {
			file.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (UPLOAD_OK.equals(code)) {
			listener.onUploadSuccess();
		} else {
			listener.onUploadFail();
		}
		return code;
	}

	/** Asks whether all images of the flight described by json arrived; the result code ("000" when they did). */
	public String verifyimages(String json, Context context) throws IOException, JSONException {
		String answer = request(context, "/verifyimages", "POST", json.getBytes("UTF-8"), "application/json");
		return new JSONObject(answer).optString("code", "");
	}

	private static String baseUrl(Context context) {
		String base = context.getResources().getString(R.string.mmtf_url);
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	private static String request(Context context, String path, String method, byte[] body, String contentType)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl(context) + path).openConnection();
		try {
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			return readAnswer(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static String readAnswer(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
