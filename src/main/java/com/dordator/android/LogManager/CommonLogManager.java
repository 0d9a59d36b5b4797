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
 * General log (calendar sync and start-up): each logInfo line goes to logcat and is appended to a
 * file per day, files/common_log/yyyy-MM-dd.log.
 */
public class CommonLogManager {

    private static final String TAG = "CommonLogManager";
    private static final String DIR_NAME = "common_log";

    private static CommonLogManager instance;

    private final Object lock = new Object();
    private File logDir;

    private CommonLogManager() {
    }

    /**
     * Sets the folder of the log files under the app's files folder. Call once from the
     * Application.
     */
    public static void init(Context context) {
        getInstance().logDir = new File(context.getFilesDir(), DIR_NAME);
    }

    public static synchronized CommonLogManager getInstance() {
        if (instance == null) {
            instance = new CommonLogManager();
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
        File file = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        synchronized (lock) {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            Writer writer = null;
            try {
                writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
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
}
