/*
 * Builds and checks MD5 request signatures from string maps. getAscendStr sorts the entries by
 * key, drops the "sign" entry and joins the rest as key=value pairs separated by '&'. encStr(Map,
 * String) appends the app key to that string and hashes it, and isSignOk compares the result with
 * a given signature. The JSONObject overload collects the object's non-empty fields into a map,
 * signs them with the app key from the SDK configuration and writes the result back under "sign".
 */
package com.xiaomi.mgp.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUtils {

    /**
     * Plain String.compareTo order, so keys sort by UTF-16 code units. Uppercase letters sort
     * before lowercase, and a null key throws a NullPointerException when the TreeMap inserts it.
     */
    private static Comparator<String> ascendingComparator = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            return s1.compareTo(s2);
        }
    };

    /**
     * 将map的key值升序排列生成符合要求的字符串
     */
    public static String getAscendStr(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        Map<String, String> ascendingMap = new TreeMap<String, String>(
                ascendingComparator);
        // The TreeMap puts the entries in key order. For example, {b=2, sign=x, a=1} becomes a=1,
        // b=2, sign=x.
        ascendingMap.putAll(map);
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : ascendingMap.entrySet()) {
            // The case-insensitive check also skips "Sign" and "SIGN", so an existing signature
            // never feeds into its own hash.
            if ("sign".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            stringBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // Removes the trailing '&', so a=1&b=2& becomes a=1&b=2. The map must hold at least one
        // key other than sign, or the buffer is empty and this call throws
        // StringIndexOutOfBoundsException.
        stringBuffer.deleteCharAt(stringBuffer.length()-1);
        return stringBuffer.toString();
    }

    public static String encStr(Map<String, String> map, String appkey){
        if(map == null || appkey == null || "".equalsIgnoreCase(appkey) ||
                map.size() == 0){
            return null;
        }
        Map<String, String> ascendingMap = new TreeMap<String, String>(
                ascendingComparator);
        ascendingMap.putAll(map);
        StringBuffer stringBuffer = new StringBuffer();
        // The key is appended with no separator, so the hash input for {a=1, b=2} with key k is
        // "a=1&b=2k".
        stringBuffer.append(SignUtils.getAscendStr(map));
        stringBuffer.append(appkey);
        Log.d("MiGameSDK", "before:" + SignUtils.getAscendStr(map));
        String end = EncryptUtils.md5(stringBuffer.toString());
        Log.d("MiGameSDK", "end:" + end);
        return end;
    }

    /**
     * 签名是否正确
     */
    public static boolean isSignOk(Map<String, String> map, String appkey, String sign){
        if(map == null || sign == null || map.size() == 0){
            return false;
        }
        // A null or empty app key makes encStr return null, so the check fails.
        String end = encStr(map, appkey);
        if(end == null){
            return false;
        }
        // The comparison ignores case, so an uppercase hex digest matches a lowercase one.
        if(end.equalsIgnoreCase(sign)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 对json进行签名
     */
    public static void encStr(JSONObject data) {
        if(data == null){
            return;
        }
        Iterator<String> iterator = data.keys();
        Map<String, String> map = new HashMap<String, String>();
        try {
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = data.get(key).toString();
                // Skips the old signature and any empty value. Nested objects and arrays take part
                // as their JSON text.
                if(!"sign".equals(key) && !TextUtils.isEmpty(value)){
                    map.put(key, value);
                }
            }
            data.put("sign", SignUtils.encStr(map, MiGameSdk.getInstance().getSdkConfigurations().getString("appkey")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
