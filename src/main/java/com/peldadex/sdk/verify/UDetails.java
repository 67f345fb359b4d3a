/*
 * Holds a user's account summary: creation time, total paid amount and last login, last payment
 * and first payment times. All values are kept as strings read from a JSON object, with plain
 * getters and setters and no parsing of dates or amounts.
 */
package com.peldadex.sdk.verify;

import org.json.JSONObject;

public class UDetails {
    /** 用户创建时间*/
    private String createTime;
    /** 用户总付费金额*/
    private String allPayMoney;
    /** 上次登录时间*/
    private String lastLoginTime;
    /** 上次付费时间*/
    private String lastPayTime;
    /** 第一次付费时间*/
    private String firstPayTime;

    /**
     * optString returns "" for any absent key, so each field is non-null right after construction.
     */
    public UDetails(JSONObject json) {
        this.createTime = json.optString("createTime");
        this.allPayMoney = json.optString("allPayMoney");
        this.lastLoginTime = json.optString("lastLoginTime");
        this.lastPayTime = json.optString("lastPayTime");
        this.firstPayTime = json.optString("firstPayTime");
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAllPayMoney() {
        return allPayMoney;
    }

    public void setAllPayMoney(String allPayMoney) {
        this.allPayMoney = allPayMoney;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLastPayTime() {
        return lastPayTime;
    }

    public void setLastPayTime(String lastPayTime) {
        this.lastPayTime = lastPayTime;
    }

    public String getFirstPayTime() {
        return firstPayTime;
    }

    public void setFirstPayTime(String firstPayTime) {
        this.firstPayTime = firstPayTime;
    }
}
