package com.dordator.android.utility;

import android.os.Build;

import java.io.File;

/**
 * Root detection used by the login screen. A hit is reported to the user as a warning.
 */
public class CheckRootUtil {

    private static final String TAG = "CheckRootUtil";

    /**
     * Places where root tools put an su binary or the superuser app.
     */
    private static final String[] ROOT_PATHS = {
            "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/su/bin/su", "/system/app/Superuser.apk", "/system/app/SuperSU.apk"
    };

    /**
     * True when an executable named su can be found on the search path, as "which su" would find
     * it.
     */
    public static boolean checkSuFile() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.length() == 0) {
                continue;
            }
            File su = new File(dir, "su");
            if (su.exists() && su.isFile()) {
                Log.log(TAG, "checkSuFile...found " + su.getPath());
                return true;
            }
        }
        return false;
    }

    /**
     * True when a known su binary or superuser app is present, or the system was built with
     * test keys.
     */
    public static boolean checkRootFile() {
        for (String p : ROOT_PATHS) {
            if (new File(p).exists()) {
                Log.log(TAG, "checkRootFile...found " + p);
                return true;
            }
        }
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            Log.log(TAG, "checkRootFile...test-keys");
            return true;
        }
        return false;
    }
}
