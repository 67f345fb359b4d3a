/*
 * Binds a tourist to a channel account on a background thread and hands the parsed server token to
 * the listener on the main thread. doInBackground builds the request from the base params plus the
 * user id, the message and the visitor id, and onPostExecute passes the token on.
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
 * 游客绑定: the PeldaDex server binds the tourist (its user id) to the account the message names
 * and answers the bound account's token.
 */
public class BindTouristTask extends AsyncTask<Void, Void, UToken> {

    private final String userId;
    private final String message;
    private final OnBindTouristLoginListener listener;

    public BindTouristTask(String userId, String message, OnBindTouristLoginListener listener) {
        this.userId = userId;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected UToken doInBackground(Void... voids) {
        Map<String, String> params = new HashMap<String, String>();
        // Base params go in first, so any key put after them replaces a base param with the same
        // key.
        PeldaDexHttpUtils.addBaseParam(params);
        params.put("userID", userId);
        params.put("extension", message);
        params.put("uuid", ReporterUtils.getUuid());
        String resp = PeldaDexHttpUtils.httpGet(PeldaDexSDK.getInstance().getBindTouristURL(), params, true);
        Log.d("PeldaDexSDK", "bind tourist result " + resp);
        return UToken.parseAuthResult(resp);
    }

    @Override
    protected void onPostExecute(UToken token) {
        // Runs on the main thread. The listener must be non-null, since it is called without a
        // check.
        listener.onResult(token);
    }

    public interface OnBindTouristLoginListener {
        void onResult(UToken accountInfo);
    }
}
