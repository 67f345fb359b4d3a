/*
 * Reports device connectivity through ConnectivityManager: isNetworkAvailable_Old asks about the
 * Wi-Fi and mobile networks by type, and checkNetworState_New walks every network the system knows
 * and builds a text of each one's type and connected flag.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.support.annotation.RequiresApi;

public class HttpUtils {

    /**
     * Wi-Fi is checked first and, when it is connected, decides the result without looking at
     * mobile; false covers a missing ConnectivityManager, no info for either type, or neither
     * being connected.
     */
    public static boolean isNetworkAvailable_Old(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo!=null && networkInfo.isConnected()){
                if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                    return true;
                }else{
                    return false;
                }
            }else{
                networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if(networkInfo!=null && networkInfo.isConnected()){
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 遍历所有网络，拼接各网络的类型与连接状态
     */
    @RequiresApi(api = 21)
    public static void checkNetworState_New(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // getAllNetworks needs API 21, hence the annotation. Entries are appended with no
            // separator, for example "WIFI connect is trueMOBILE connect is false".
            Network[] networks = manager.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            // 通过循环将网络的信息取出来
            for (Network network : networks) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                // A network that went away since the list was taken has no info.
                if (networkInfo == null) {
                    continue;
                }
                sb.append(networkInfo.getTypeName())
                        .append(" connect is ")
                        .append(networkInfo.isConnected());
            }
        }
    }
}
