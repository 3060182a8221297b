/*
 * Provides two helpers that turn a Uri into a file path. The first hands the Uri to the lookup of
 * a newly created file chooser fragment. The second asks the content resolver for the _data
 * column, with an optional selection and arguments, and returns the value from the first row.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sollerix.android.attendee.ui.membership.ChooseFileFragment;

/**
 * Turns a content Uri from a picker into the path of its file.
 */
public class FileUtils {

    /**
     * Same lookup as the file chooser's: document, media and download Uris as well as plain content
     * and file Uris. Null when the Uri names no local file.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        return new ChooseFileFragment().getRealPathFromUri(context, uri);
    }

    /**
     * The "_data" column of the first row the content resolver returns for the Uri, or null.
     */
    public static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the result has no
                // _data column, and the finally block below still closes the cursor in that case.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
