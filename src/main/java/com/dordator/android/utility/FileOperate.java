package com.dordator.android.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy helper.
 */
public class FileOperate {

    private static final String TAG = "FileOperate";

    /**
     * Copies the file at fromFile to toFile. Nothing happens when the source is missing, is a
     * directory or cannot be read. An existing target is replaced only when rewrite is true. The
     * target's folders are created as needed.
     */
    public static void copyfile(String fromFile, String toFile, Boolean rewrite) {
        File from = new File(fromFile);
        if (!from.exists() || !from.isFile() || !from.canRead()) {
            return;
        }
        File to = new File(toFile);
        if (!to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        if (to.exists()) {
            if (rewrite != null && rewrite) {
                to.delete();
            } else {
                return;
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            Log.log(TAG, e);
            to.delete();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                Log.log(TAG, e);
            }
        }
    }
}
