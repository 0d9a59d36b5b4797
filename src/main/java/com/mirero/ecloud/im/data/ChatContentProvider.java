/*
 * Builds content URIs under an authority made from the app's package name plus ".im_chat", while
 * the provider methods store nothing: query and insert return null, getType returns null, and
 * update and delete report zero rows.
 */
package com.mirero.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mirero.ecloud.ECloudApp;

import java.io.File;

public class ChatContentProvider extends ContentProvider {

    /**
     * Computed once when the class loads, so ECloudApp.i() must already return the application
     * instance before getUri or the provider class is first touched.
     */
    private static final String AUTHORITY = ECloudApp.i().getPackageName() + ".im_chat";
    private static final String SCHEME = "content";

    public static Uri getUri(String tableName) {
        Uri.Builder builder = new Uri.Builder();
        builder.authority(AUTHORITY).path("com.mirero.ecloud" + File.separator + tableName);
        builder.scheme(SCHEME);
        return builder.build();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

}
