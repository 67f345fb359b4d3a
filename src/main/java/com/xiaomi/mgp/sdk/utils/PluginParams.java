/*
 * Builds pay, login and share plugin tables from a JSON description. Only plugins whose code
 * appears in the matching comma-separated list in the SDK configuration are instantiated by class
 * name, while center plugin codes are recorded as they are. All the work happens in the
 * constructor, and the getters expose the results. Loading stops at the first failed check or
 * caught exception and keeps whatever was already loaded.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginParams {

    /**
     * These collections start empty and only the constructor fills them; the getters return them
     * directly, so changes made by callers show up here.
     */
    private ArrayList<Integer> centerPlugins = new ArrayList<>();
    private Map<Integer, IPay> payPlugins = new HashMap<>();
    private Map<Integer, IUser> userPlugins = new HashMap<>();
    private Map<Integer, IShare> sharePlugins = new HashMap<>();

    public PluginParams(JSONObject jsonObject) {
        try {
            String loginTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("LOGIN_TYPES");

            // String.split drops trailing empty strings, so the length is zero only for text made
            // of commas alone, such as ","; an empty value gives one empty entry and passes. On
            // failure a toast is shown and no plugins load.
            if ( loginTypes == null || loginTypes.split(",").length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(), "请检查配置：LOGIN_TYPES", Toast.LENGTH_LONG).show();
                return;
            }

            String payTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("PAY_TYPES");
            if ( payTypes == null || payTypes.split(",").length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(), "请检查配置：PAY_TYPES", Toast.LENGTH_LONG).show();
                return;
            }


            ArrayList<String> loginTypesList = new ArrayList<>();

            loginTypesList.addAll(Arrays.asList(loginTypes.split(",")));


            ArrayList<String> payTypesList = new ArrayList<>();

            payTypesList.addAll(Arrays.asList(payTypes.split(",")));

            JSONArray pay = jsonObject.getJSONArray("payPlugin");
            JSONArray login = jsonObject.getJSONArray("loginPlugin");
            JSONArray center = jsonObject.getJSONArray("centerPlugins");

            // 加载支付插件
            for (int i = 0; i < pay.length(); i++) {
                JSONObject jo = pay.getJSONObject(i);

                // The int code is matched as text, so PAY_TYPES "1,3" loads the entries with codes
                // 1 and 3 and skips 2; a list item written " 3" with a space matches nothing.
                int type = jo.getInt("code");
                //如果默认的支付列表中包含这个支付，然后再做其他事情
                if (payTypesList.contains(type + "")){
                    // The named class needs an accessible no-argument constructor. A class that is
                    // not an IPay throws ClassCastException, which is not caught and leaves the
                    // constructor. A repeated code replaces the earlier plugin.
                    Class<?> c = Class.forName(jo.getString("name"));
                    payPlugins.put(type, (IPay) c.newInstance());
                }

            }
            // 加载登录插件
            for (int i = 0; i < login.length(); i++) {
                JSONObject jo = login.getJSONObject(i);
                int type = jo.getInt("code");
                //如果默认的登录列表中包含这个登录，然后再做其他事情
                if (loginTypesList.contains(type + "")){
                    Class<?> c = Class.forName(jo.getString("name"));
                    userPlugins.put(type, (IUser) c.newInstance());
                }

            }

            // 加载中心插件
            for (int i = 0; i < center.length(); i++) {
                // Center codes are copied without any configuration filter, and duplicates are
                // kept.
                centerPlugins.add(center.getInt(i));
            }

            // 加载分享插件
            String shareTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("SHARE_TYPES");
            // Share plugins are optional: without SHARE_TYPES the constructor returns with pay,
            // login and center already loaded, and sharePlugin is never read.
            if (shareTypes == null || shareTypes.split(",").length == 0){
                Log.e("MiGameSDK","Attention:please config shareTypes if you need");
                return;
            }
            ArrayList<String> shareTypesList = new ArrayList<>();

            shareTypesList.addAll(Arrays.asList(shareTypes.split(",")));
            JSONArray share = jsonObject.getJSONArray("sharePlugin");

            for (int i = 0; i < share.length(); i++) {
                JSONObject jo = share.getJSONObject(i);
                int type = jo.getInt("code");
                //如果默认的分享列表中包含这个分享，然后再做其他事情
                if (shareTypesList.contains(type + "")){
                    Class<?> c = Class.forName(jo.getString("name"));
                    sharePlugins.put(type, (IShare) c.newInstance());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<Integer> getCenterPlugins() {
        return centerPlugins;
    }

    public Map<Integer, IPay> getPayPlugins() {
        return payPlugins;
    }

    public Map<Integer, IUser> getUserPlugins() {
        return userPlugins;
    }

    public Map<Integer, IShare> getSharePlugins() {
        return sharePlugins;
    }
}
