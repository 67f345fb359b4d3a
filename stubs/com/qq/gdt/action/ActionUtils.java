/*
 * Stand-in (not the real library): the GDT SDK's standard events, kept in GDTAction.events.
 */
package com.qq.gdt.action;

public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onRegister(String method, boolean success) {
        // The entry is only kept in GDTAction.events; nothing is sent out as the SDK does.
        GDTAction.record("REGISTER " + method + " " + success);
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.record("LOGIN " + method + " " + success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        GDTAction.record("PURCHASE " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + value + " " + success);
    }
}
