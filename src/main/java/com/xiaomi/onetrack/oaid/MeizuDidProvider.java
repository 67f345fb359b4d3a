package com.xiaomi.onetrack.oaid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Reads the OAID from a content provider. Returns "" on errors, but may return null, as
 * getStringFromCursor can.
 */
public class MeizuDidProvider {
    public String getOaid(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver contentResolver = context.getContentResolver();
        String str = "";
        Cursor cursor = null;
        try {
            // Only the selection-args array is set, carrying "oaid". Projection, selection and
            // sort are null.
            cursor = contentResolver.query(uri, null, null, new String[]{"oaid"}, null);
            str = getStringFromCursor(cursor);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    /**
     * Returns the "value" column of the first row, or null if the cursor is null or closed, or the
     * column is absent.
     */
    private String getStringFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.isClosed()) {
            return null;
        }
        cursor.moveToFirst();
        String str = null;
        int columnIndex = cursor.getColumnIndex("value");
        if (columnIndex >= 0) {
            str = cursor.getString(columnIndex);
        }
        int columnIndex2 = cursor.getColumnIndex("code");
        if (columnIndex2 >= 0) {
            cursor.getInt(columnIndex2);
        }
        int columnIndex3 = cursor.getColumnIndex("expired");
        if (columnIndex3 >= 0) {
            cursor.getLong(columnIndex3);
        }
        return str;
    }
}
