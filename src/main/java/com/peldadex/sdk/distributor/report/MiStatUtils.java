package com.peldadex.sdk.distributor.report;

import android.content.Context;

import com.peldadex.sdk.log.Log;

import java.util.Map;
import java.util.UUID;

/**
 * 业务统计: counts the SDK's business events, each under the track id of the flow (login, pay)
 * under way.
 */
public class MiStatUtils {

    private static MiStatUtils instance;

    private String trackId = UUID.randomUUID().toString();

    public static void init(Context context) {
        instance = new MiStatUtils();
    }

    public static MiStatUtils getInstance() {
        if (instance == null) {
            instance = new MiStatUtils();
        }
        return instance;
    }

    /** A new flow starts: its events get a new track id. */
    public void changeTrackId() {
        trackId = UUID.randomUUID().toString();
    }

    public void recordCountEvent(String category, String key) {
        recordCountEvent(category, key, null);
    }

    public void recordCountEvent(String category, String key, Map<String, String> params) {
        Log.d("MiStat", "trackId=" + trackId + " " + category + "/" + key + (params == null ? "" : " " + params));
    }
}
