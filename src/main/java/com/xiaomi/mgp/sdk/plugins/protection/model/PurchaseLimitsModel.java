/*
 * Parses a purchase-limits JSON object once, in the constructor, into read-only fields. These are
 * the player's age, the month's accumulated recharge, and a limit and an exceeded flag for both
 * the monthly total and a single recharge.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

public class PurchaseLimitsModel {
    private int age;
    private boolean monthRechargeOverstop;
    private int monthRechargeAccumulative;
    private int monthRechargeLimit;
    private boolean singleRechargeOverstop;
    private int singleRechargeLimit;

    /**
     * optInt and optBoolean give 0 and false for absent or unconvertible keys, so a missing field
     * reads as not exceeded with a zero limit. jo must not be null.
     */
    public PurchaseLimitsModel(JSONObject jo) {
        age = jo.optInt("age");
        monthRechargeOverstop = jo.optBoolean("monthRechargeOverstop");
        monthRechargeAccumulative = jo.optInt("monthRechargeAccumulative");
        monthRechargeLimit = jo.optInt("monthRechargeLimit");
        singleRechargeOverstop = jo.optBoolean("singleRechargeOverstop");
        singleRechargeLimit = jo.optInt("singleRechargeLimit");
    }

    public int getAge() {
        return age;
    }

    public boolean isMonthRechargeOverstop() {
        return monthRechargeOverstop;
    }

    public int getMonthRechargeAccumulative() {
        return monthRechargeAccumulative;
    }

    public int getMonthRechargeLimit() {
        return monthRechargeLimit;
    }

    public boolean isSingleRechargeOverstop() {
        return singleRechargeOverstop;
    }

    public int getSingleRechargeLimit() {
        return singleRechargeLimit;
    }
}
