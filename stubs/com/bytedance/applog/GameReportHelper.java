/*
 * Stand-in (not the real library): AppLog's game events, kept in AppLog.events.
 */
package com.bytedance.applog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean success) {
        // The entry is only kept in AppLog.events; nothing is sent out as the library does.
        AppLog.record("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("log_in " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
