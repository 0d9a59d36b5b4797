package com.dordator.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Ships databases from the app's assets: on first use a database file is copied out of assets
 * into the app's database folder (where SQLiteOpenHelper looks for it), then opened. A database
 * already in that folder is never replaced. Opened databases are kept and handed out again.
 */
public class AssetsDatabaseManager {

    private static final String TAG = "AssetsDatabaseManager";

    private static AssetsDatabaseManager mInstance = null;

    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Sets up the shared manager once; later calls keep the first one.
     */
    public static void initManager(Context context) {
        if (mInstance == null) {
            mInstance = new AssetsDatabaseManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    /**
     * The shared manager; null before initManager.
     */
    public static AssetsDatabaseManager getManager() {
        return mInstance;
    }

    /**
     * Opens the database dbfile, copying assets/dbfile into the database folder first when it is
     * not there yet. Returns null when the copy or the open fails.
     */
    public SQLiteDatabase getDatabase(String dbfile) {
        SQLiteDatabase db = databases.get(dbfile);
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = context.getDatabasePath(dbfile);
        if (!file.exists()) {
            if (!copyAssetsToFile(dbfile, file)) {
                Log.log(TAG, "copy " + dbfile + " failed");
                return null;
            }
            Log.log(TAG, "copied " + dbfile + " to " + file.getPath());
        }
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Log.log(TAG, e);
            return null;
        }
        databases.put(dbfile, db);
        return db;
    }

    private boolean copyAssetsToFile(String assetName, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(target.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            out.close();
            out = null;
            return tmp.renameTo(target);
        } catch (IOException e) {
            Log.log(TAG, e);
            tmp.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.log(TAG, e);
            }
        }
    }
}
