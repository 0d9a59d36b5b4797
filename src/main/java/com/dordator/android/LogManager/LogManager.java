package com.dordator.android.LogManager;

import android.content.Context;

import com.dordator.android.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Attendance log: each logInfo line goes to logcat and is appended to a file per day,
 * files/attendance_log/yyyy-MM-dd.log, which the attendance screen uploads when it finds an
 * emulator or virtual environment.
 */
public class LogManager {

    private static final String TAG = "LogManager";
    private static final String DIR_NAME = "attendance_log";

    private static LogManager instance;

    private final Object lock = new Object();
    private File logDir;

    private LogManager() {
    }

    /**
     * Sets the folder of the log files under the app's files folder. Call once from the
     * Application.
     */
    public static void init(Context context) {
        getInstance().logDir = new File(context.getFilesDir(), DIR_NAME);
    }

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    /**
     * Writes "yyyy-MM-dd HH:mm:ss.SSS tag: msg" to today's file (and to logcat). Before init only
     * logcat gets it.
     */
    public void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        if (logDir == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + tag + ": " + msg + "\n";
        synchronized (lock) {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            Writer writer = null;
            try {
                writer = new OutputStreamWriter(new FileOutputStream(getTodayFilePath(), true), "UTF-8");
                writer.write(line);
            } catch (IOException e) {
                Log.log(TAG, e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        Log.log(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Name of today's log file, "yyyy-MM-dd.log".
     */
    public String getTodayFileName() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log";
    }

    /**
     * Full path of today's log file; null before init.
     */
    public String getTodayFilePath() {
        if (logDir == null) {
            return null;
        }
        return new File(logDir, getTodayFileName()).getPath();
    }
}
