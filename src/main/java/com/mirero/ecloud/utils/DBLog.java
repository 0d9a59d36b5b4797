package com.mirero.ecloud.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The IM's diagnostic logs. Each kind of message goes to logcat under its tag and, when the
 * external storage can be written, is appended with its time to a file of that kind in
 * FileHelper.ecloud_root + "log/".
 */
public class DBLog {

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

	/** Connection and message loss. */
	public static void writeLoseMesage(String msg) {
		write("lose", msg);
	}

	/** Reconnection and keep-alive. */
	public static void writeReConnectMesage(String msg) {
		write("reconnect", msg);
	}

	/** Login, organisation sync and general flow. */
	public static void write_V39_Mesage(String msg) {
		write("v39", msg);
	}

	/** Group chats. */
	public static void write_GROUP_Mesage(String msg) {
		write("group", msg);
	}

	/** Picture and file uploads. */
	public static void Take_pic_Mesage(String msg) {
		write("pic", msg);
	}

	/** Conversation list and received messages, with a tag of the caller's choice. */
	public static void HXlog(String tag, String msg) {
		write("hx", (tag == null || tag.length() == 0) ? msg : tag + " " + msg);
	}

	private static synchronized void write(String kind, String msg) {
		Log.d("DBLog_" + kind, String.valueOf(msg));
		FileWriter writer = null;
		try {
			File dir = new File(FileHelper.ecloud_root + "log/");
			if (!dir.exists() && !dir.mkdirs()) {
				return;
			}
			writer = new FileWriter(new File(dir, kind + ".log"), true);
			writer.write(TIME.format(new Date()) + " " + msg + "\n");
		} catch (Exception e) {
			// The log file is optional: without storage only logcat gets the message.
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
