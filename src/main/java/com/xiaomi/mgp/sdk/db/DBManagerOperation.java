/*
 * Keeps two SQLite tables for payment bookkeeping: receipts waiting for server validation, each
 * with a count of failed tries, and created orders, each with a status. Every static method
 * reaches the database through database(), which ties one helper to the application context of the
 * SDK's current context. Receipts are recorded, counted up on failure, listed and deleted by order
 * id. Orders are saved, given a status and deleted the same way.
 */
package com.xiaomi.mgp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单的本地存储：支付成功待服务端校验的收据（pay_success_record）与已创建订单（order_record）
 */
public class DBManagerOperation {
    private static final String DB_NAME = "migame_sdk.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_PAY_SUCCESS = "pay_success_record";
    private static final String TABLE_ORDER = "order_record";

    /**
     * Shared by all callers and replaced only inside the synchronized database().
     */
    private static DBHelper helper;

    private static class DBHelper extends SQLiteOpenHelper {
        private final Context context;

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // order_id is the primary key in both tables, which lets the replace-on-conflict
            // inserts below keep one row per order.
            db.execSQL("CREATE TABLE " + TABLE_PAY_SUCCESS + " (order_id TEXT PRIMARY KEY, channel_id INTEGER,"
                    + " post_json TEXT, try_count INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_ORDER + " (order_id TEXT PRIMARY KEY, channel_id INTEGER,"
                    + " status INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 数据库随游戏 Activity 所属的应用打开；应用换了则关闭旧的
     */
    private static synchronized SQLiteDatabase database() {
        Context app = MiGameSdk.getInstance().getContext().getApplicationContext();
        // Compares application contexts by identity, so a new helper is opened only when that
        // context object differs.
        if (helper == null || helper.context != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new DBHelper(app);
        }
        // The first call creates both tables through onCreate.
        return helper.getWritableDatabase();
    }

    /**
     * 记录支付成功的收据，同一订单再次记录时覆盖并重置校验次数
     */
    public static void recordPaySuccess(String orderId, int channelId, JSONObject postJson) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("channel_id", channelId);
        values.put("post_json", postJson.toString());
        values.put("try_count", 0);
        // CONFLICT_REPLACE removes the existing row for the order and inserts this one. For
        // example, a receipt at try_count 3 that is recorded again comes back at 0 with the new
        // post_json.
        database().insertWithOnConflict(TABLE_PAY_SUCCESS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deletePaySuccessRecordByOrderid(String orderId) {
        database().delete(TABLE_PAY_SUCCESS, "order_id = ?", new String[]{orderId});
    }

    /**
     * 校验失败一次，校验次数加一
     */
    public static void updatePaySuccessRecordTryCount(String orderId) {
        // The increment is done in SQL, so the read and write happen in one statement. An unknown
        // order id changes no row.
        database().execSQL("UPDATE " + TABLE_PAY_SUCCESS + " SET try_count = try_count + 1 WHERE order_id = ?",
                new Object[]{orderId});
    }

    /**
     * 全部待校验的收据，每条含 order_id、channel_id、post_json、try_count
     */
    public static List<Map<String, String>> queryAllSendPaySuccessRecord() {
        List<Map<String, String>> records = new ArrayList<>();
        Cursor cursor = database().query(TABLE_PAY_SUCCESS, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> record = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as a string, so channel_id and try_count come back as
                    // text, such as "3", and callers must parse them.
                    record.put(cursor.getColumnName(i), cursor.getString(i));
                }
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public static void saveOrderCreated(String orderId, int channelId) {
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("channel_id", channelId);
        values.put("status", 0);
        // An order id that is saved again replaces its row, so its status returns to 0.
        database().insertWithOnConflict(TABLE_ORDER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateOrderRecord(String orderId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Changes nothing when no order with this id was saved.
        database().update(TABLE_ORDER, values, "order_id = ?", new String[]{orderId});
    }

    public static void deleteOrderRecord(String orderId) {
        database().delete(TABLE_ORDER, "order_id = ?", new String[]{orderId});
    }
}
