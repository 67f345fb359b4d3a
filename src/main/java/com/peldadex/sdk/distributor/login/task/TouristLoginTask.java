/*
 * Logs this device in as a tourist on a background thread and hands the parsed server token to the
 * listener on the main thread. The request carries the base params, the Android id as the device
 * id, and the stored visitor id.
 */
package com.peldadex.sdk.distributor.login.task;

import android.os.AsyncTask;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客登录: the PeldaDex server logs this device in as its tourist and answers the tourist's token.
 */
public class TouristLoginTask extends AsyncTask<Void, Void, UToken> {

    private final OnLoginFinishedListener listener;

    public TouristLoginTask(OnLoginFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected UToken doInBackground(Void... voids) {
        Map<String, String> params = new HashMap<String, String>();
        PeldaDexHttpUtils.addBaseParam(params);
        // The device id is the Android id, or empty when the system gives none.
        params.put("deviceID", ReporterUtils.getDeviceId());
        params.put("uuid", ReporterUtils.getUuid());
        String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getTouristLoginURL(), params, true);
        Log.d("PeldaDexSDK", "tourist login result " + resp);
        return UToken.parseAuthResult(resp);
    }

    @Override
    protected void onPostExecute(UToken token) {
        listener.onResult(token);
    }

    public interface OnLoginFinishedListener {
        void onResult(UToken accountInfo);
    }
}
