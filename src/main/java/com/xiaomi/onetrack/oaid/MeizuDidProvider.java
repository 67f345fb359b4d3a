/*
 * Reads the ID from a content provider instead of binding a service. It queries a fixed URI with
 * "oaid" as the only selection argument and takes the "value" column of the first row. Errors are
 * logged and leave "", and the cursor is closed in every case.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MeizuDidProvider {
    public String getOaid(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        ContentResolver contentResolver = context.getContentResolver();
        String oaid = "";
        Cursor cursor = null;
        try {
            // The projection, selection and sort order are null. Only the selection-args array
            // carries "oaid" to the provider.
            cursor = contentResolver.query(uri, null, null, new String[]{"oaid"}, null);
            // May set oaid to null when the provider gives no cursor or a closed one, so callers
            // can see null as well as "".
            oaid = getStringFromCursor(cursor);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oaid;
    }

    private String getStringFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.isClosed()) {
            return null;
        }
        // The return value is ignored. On an empty cursor, the getString below throws, the
        // exception is caught in getOaid, and the result stays "".
        cursor.moveToFirst();
        String value = null;
        int columnIndex = cursor.getColumnIndex("value");
        // A missing "value" column yields null rather than an exception.
        if (columnIndex >= 0) {
            value = cursor.getString(columnIndex);
        }
        int codeIndex = cursor.getColumnIndex("code");
        if (codeIndex >= 0) {
            cursor.getInt(codeIndex);
        }
        int expiredIndex = cursor.getColumnIndex("expired");
        if (expiredIndex >= 0) {
            cursor.getLong(expiredIndex);
        }
        return value;
    }
}
