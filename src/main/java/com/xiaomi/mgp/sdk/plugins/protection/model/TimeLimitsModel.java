/*
 * Holds one snapshot of play-time limit data read from a JSON object, with a getter and setter for
 * each field. Values are copied into fields once in the constructor, so later edits to the JSON
 * are not seen here, and setters change only this object.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONObject;

public class TimeLimitsModel {
    private int fatigueRemindStatus;
    private int todayRemainTime;
    private int todayAllTime;
    private String restBeginTime;
    private String restEndTime;
    private int nearBeginTime;

    /**
     * optInt yields 0 and optString an empty string when a key is missing or unusable, so a real 0
     * cannot be told apart from absent data; the rest times stay raw strings with no parsing or
     * range check.
     */
    public TimeLimitsModel(JSONObject jo) {
        fatigueRemindStatus = jo.optInt("fatigueRemindStatus");
        todayRemainTime = jo.optInt("todayRemainTime");
        todayAllTime = jo.optInt("todayAllTime");
        restBeginTime = jo.optString("restBeginTime");
        restEndTime = jo.optString("restEndTime");
        nearBeginTime = jo.optInt("nearBeginTime");
    }

    public int getFatigueRemindStatus() {
        return fatigueRemindStatus;
    }

    public void setFatigueRemindStatus(int fatigueRemindStatus) {
        this.fatigueRemindStatus = fatigueRemindStatus;
    }

    public int getTodayRemainTime() {
        return todayRemainTime;
    }

    public void setTodayRemainTime(int todayRemainTime) {
        this.todayRemainTime = todayRemainTime;
    }

    public int getTodayAllTime() {
        return todayAllTime;
    }

    public void setTodayAllTime(int todayAllTime) {
        this.todayAllTime = todayAllTime;
    }

    public String getRestBeginTime() {
        return restBeginTime;
    }

    public void setRestBeginTime(String restBeginTime) {
        this.restBeginTime = restBeginTime;
    }

    public String getRestEndTime() {
        return restEndTime;
    }

    public void setRestEndTime(String restEndTime) {
        this.restEndTime = restEndTime;
    }

    public int getNearBeginTime() {
        return nearBeginTime;
    }

    public void setNearBeginTime(int nearBeginTime) {
        this.nearBeginTime = nearBeginTime;
    }
}
