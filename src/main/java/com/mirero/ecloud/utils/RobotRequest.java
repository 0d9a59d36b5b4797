package com.mirero.ecloud.utils;

import android.content.Context;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Voice recognition of the robot assistant ("小万"): a recorded voice file is posted to the robot's
 * voice service (the robot_voice_url setting), which answers with the recognized text.
 */
public class RobotRequest {

	/** Told how many bytes of the file have been sent. */
	interface ProgressListener {
		void onProgress(long sent, long total);
	}

	/**
	 * The address to post a voice file to: the robot voice service with the user, the file's name
	 * and size, its format, the time (seconds) and a request id as query parameters.
	 */
	public static String CreateVoiceParms(String userid, File file) {
		String base = ECloudApp.i().getResources().getString(R.string.robot_voice_url);
		String name = file.getName();
		String format = "amr";
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot < name.length() - 1) {
			format = name.substring(dot + 1);
		}
		StringBuilder sb = new StringBuilder(base);
		sb.append(base.indexOf('?') >= 0 ? '&' : '?');
		try {
			sb.append("userid=").append(URLEncoder.encode(userid == null ? "" : userid, "UTF-8"));
			sb.append("&filename=").append(URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		sb.append("&filesize=").append(file.length());
		sb.append("&format=").append(format);
		sb.append("&t=").append(System.currentTimeMillis() / 1000);
		sb.append("&guid=").append(Encript.getGUID());
		return sb.toString();
	}

	/**
	 * Posts the voice file to the address made by CreateVoiceParms and returns the recognized
	 * text (the body of the answer); "" when the service answers with an error status.
	 */
	public static String post(String url, File file, Context context) throws IOException {
		return postFile(url, file, "audio/amr", null);
	}

	static String postFile(String url, File file, String contentType, ProgressListener progress)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			long total = file.length();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setFixedLengthStreamingMode(total);
			OutputStream out = connection.getOutputStream();
			FileInputStream fin = new FileInputStream(file);
			try {
				byte[] buf = new byte[8 * 1024];
				long sent = 0;
				int n;
				while ((n = fin.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					if (progress != null) {
						progress.onProgress(sent, total);
					}
				}
				out.flush();
			} finally {
				fin.close();
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4 * 1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8").trim();
		} finally {
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
	}
}
