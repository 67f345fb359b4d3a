/*
 * Holds the protection config read from a JSON object: a bind limit flag and two arrays, of which
 * checkRealname reads the prompt position list.
 */
package com.xiaomi.mgp.sdk.plugins.protection.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigsModel {
    private boolean bindLimit;
    private JSONArray realNameType;
    private JSONArray promptPositionList;

    public ConfigsModel(JSONObject jo) {
        // Missing keys give false for bindLimit and null for either array, so getter callers must
        // handle null.
        bindLimit = jo.optBoolean("bindLimit");
        realNameType = jo.optJSONArray("realNameType");
        promptPositionList = jo.optJSONArray("promptPositionList");
    }

    public boolean isBindLimit() {
        return bindLimit;
    }

    public void setBindLimit(boolean bindLimit) {
        this.bindLimit = bindLimit;
    }

    public JSONArray getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(JSONArray realNameType) {
        this.realNameType = realNameType;
    }

    public JSONArray getPromptPositionList() {
        return promptPositionList;
    }
}
