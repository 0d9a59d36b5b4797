/*
 * Serves the "im_user" table through a content provider, either as the whole table or as one row
 * picked by a numeric id at the end of the URI. A static UriMatcher sorts each URI into one of
 * those two cases, and every case it does not match throws. The item case turns the id into a
 * "user_id=" clause and joins it with the caller's selection. Every operation uses the
 * DatabaseHelper that onCreate sets up. Deletes, updates and successful inserts notify observers
 * only when a row actually changed.
 */
package com.mirero.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mirero.ecloud.store.DatabaseHelper;

public class ContactProvider extends ContentProvider {

    /**
     * Match codes: URI_CONRACT is the whole ecloud_user table and URI_CONRACT_ITEM is one user
     * picked by id.
     */
    private static final int URI_CONRACT = 0x01;
    private static final int URI_CONRACT_ITEM = 0x02;
    private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONRACT);
        // "#" matches only a numeric segment, so .../ecloud_user/42 is an item URI, while
        // .../ecloud_user/abc matches nothing and leads to IllegalArgumentException.
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONRACT_ITEM);
    }

    /**
     * Assigned in onCreate; delete, insert, query and update all open their database through it.
     */
    private DatabaseHelper mHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        int rows = 0;
        switch (mMatcher.match(uri)) {
        case URI_CONRACT:
            rows = db.delete("im_user", selection, selectionArgs);
            break;

        case URI_CONRACT_ITEM:
            // Segment 0 is "ecloud_user" and segment 1 is the id, so for .../ecloud_user/42 this
            // gives "42".
            String userId = uri.getPathSegments().get(1);
            // Ids of zero or below delete nothing and return 0 without sending a change
            // notification.
            if (Long.valueOf(userId) <= 0) {
                rows = 0;
            } else {
                // With selection "name=?" the WHERE clause becomes "user_id=42 AND (name=?)".
                // selectionArgs fill only the caller's own placeholders.
                rows = db.delete("im_user", "user_id" + "=" + userId + parseSelection(selection),
                        selectionArgs);
            }
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the URI that was passed in are notified only when at least one row was
        // removed.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Gives the directory MIME type for the table URI and the item type for the single-user
        // URI.
        switch (mMatcher.match(uri)) {
        case URI_CONRACT:
            return "vnd.android.cursor.dir/ecloud_user";

        case URI_CONRACT_ITEM:
            return "vnd.android.cursor.item/ecloud_user";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        switch (mMatcher.match(uri)) {
        case URI_CONRACT:
            // Inserts are accepted only on the table URI. An item URI falls through to the
            // exception.
            long rowId = db.insert("im_user", null, values);
            // If the insert fails, db.insert returns -1. The returned URI then ends in -1 and no
            // change notification is sent.
            Uri newUri = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI, rowId);
            if (rowId > 0) {
                getContext().getContentResolver().notifyChange(newUri, null);
            }
            return newUri;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Uses the shared helper instance. Returning true tells the system the provider loaded.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase("YOUR_DB_PASSWORD");
        Cursor cursor = null;
        switch (mMatcher.match(uri)) {
        case URI_CONRACT:
            cursor = db.query("im_user", projection, selection, selectionArgs, null, null, sortOrder);
            break;

        case URI_CONRACT_ITEM:
            String userId = uri.getPathSegments().get(1);
            // Unlike delete, this case does not check the id range, so an id of 0 simply matches
            // no row.
            cursor = db.query("im_user", projection, "user_id" + "=" + userId
                    + parseSelection(selection), selectionArgs, null, null, sortOrder);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase("YOUR_DB_PASSWORD");
        int rows = 0;
        switch (mMatcher.match(uri)) {
        case URI_CONRACT:
            rows = db.update("im_user", values, selection, selectionArgs);
            break;

        case URI_CONRACT_ITEM:
            String userId = uri.getPathSegments().get(1);
            // Builds the same "user_id=<id> AND (selection)" clause as delete and query. Only
            // changed rows trigger a notification below.
            rows = db.update("im_user", values, "user_id" + "=" + userId + parseSelection(selection),
                    selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    /**
     * An empty or null selection adds nothing. Otherwise the parentheses keep an OR inside the
     * caller's selection from escaping the user_id condition.
     */
    private String parseSelection(String selection) {
        return (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
    }
}
