/*
 * Opens a customer-service web page for the logged-in user after fetching that user's account
 * details from the SDK server. startCustomerService passes the call to queryExpenseData, which
 * needs a successful login token and sends app, channel and user parameters through
 * QueryExpenseTask on a background thread. In the callback, the returned creation time, last
 * login, last pay time and total spend are merged with the caller's game data into a cookie map,
 * which goes to CommonWebActivity. A progress dialog covers the request.
 */
package com.peldadex.sdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户数据管理类
 */
public class UserDataManager {
    private static UserDataManager mInstance = null;
    /**
     * Evaluated once, when the class is initialised, so the SDK server URL must already be set by
     * then; a later change to it does not reach this string.
     */
    private static String queryExpenseURL = PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/user/queryUserDetailMsg";

    public static UserDataManager getInstance() {
        synchronized (UserDataManager.class) {
            if (null == mInstance) {
                synchronized (UserDataManager.class) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }


    private UserDataManager() {
        Log.d("PeldaDexSDK", "UserDataManager has been established");
    }

    public void queryLinksData() {
    }

    /**
     * 跳转至客服中心
     *
     * @param gameInfo 透传给客服中心的数据如 角色ID、服务器ID
     */
    public void startCustomerService(Activity activity, HashMap<String, String> gameInfo) {
        // The currency type is fixed to CNY for every customer-service request.
        queryExpenseData(activity, "CNY", gameInfo);
    }

    /**
     * Without a successful login token nothing is requested and only a toast is shown. The
     * Activity is kept so the web page can be started once the query returns. gameInfo must be
     * non-null because the callback copies it.
     */
    private void queryExpenseData(final Activity context, final String currencyType, final HashMap<String, String> gameInfo) {
        long appID = PeldaDexSDK.getInstance().getAppID();
        int channelID = PeldaDexSDK.getInstance().getCurrChannel();
        int subChannelID = PeldaDexSDK.getInstance().getSubChannel();
        String channelConfigID = PeldaDexSDK.getInstance().getChannelConfigDescId();

        if (PeldaDexSDK.getInstance().getUToken() != null && PeldaDexSDK.getInstance().getUToken().isSuc()) {
            String userID = PeldaDexSDK.getInstance().getUToken().getUserID();
            String sessionID = PeldaDexSDK.getInstance().getUToken().getToken();

            HashMap<String, String> tempParams = new HashMap<String, String>();
            tempParams.put("appID", String.valueOf(appID));
            tempParams.put("channelID", String.valueOf(channelID));
            tempParams.put("subChannelID", String.valueOf(subChannelID));
            tempParams.put("channelConfigDescId", String.valueOf(channelConfigID));
            tempParams.put("userID", userID);
            tempParams.put("token", sessionID);
            tempParams.put("currencyType", currencyType);

            // AsyncTask.execute must be called on the main thread, so this method is expected to
            // run there; the callback also runs on the main thread, from onPostExecute.
            new QueryExpenseTask(tempParams, new OnQueryExpenseDataCallback() {

                @Override
                public void onQueryFinished(JSONObject extra, String state) {
                    // A null result covers network errors, unparsable replies and any state other
                    // than 1; in each case the user only gets a retry toast.
                    if (extra == null) {
                        Toast.makeText(PeldaDexSDK.getInstance().getContext(),"query info failed,please try again",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // optString gives an empty string for a missing key, so absent fields still
                    // produce cookie entries; for example, no lastPayTime yields recentpay set to
                    // an empty string.
                    String createTime = extra.optString("createTime");
                    String recentLogin = extra.optString("lastLoginTime");
                    String recentPay = extra.optString("lastPayTime");
                    String expense = extra.optString("allPayMoney");

                    // Starts from a copy of the caller's map, so the server values below overwrite
                    // any same-named keys without touching the caller's map.
                    HashMap<String, String> cookie = new HashMap<>(gameInfo);
                    // The user id is the one the query was made for, even if the user has changed
                    // since.
                    cookie.put("uid", userID);// 用户id
                    cookie.put("createtime", createTime);// 创建时间
                    cookie.put("money", expense);// 消费金额
                    cookie.put("recentlogin", recentLogin);// 上次登录时间
                    cookie.put("recentpay", recentPay);// 上次付费时间
                    Log.d("PeldaDexSDK", "insert cookie for Customer service -->" + cookie.toString());

                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url", "https://cs.game.example/game/gamepub/zc_customer_service/index.html");
                    intent.putExtra("cookie", cookie);
                    intent.putExtra("toolbar", true);
                    context.startActivity(intent);
                }
            }).execute();
        } else {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "User error,please try relogin",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void authUserToken() {
    }


    /**
     * Static nested, so it holds no reference to the manager; it carries only the parameter map
     * and the callback.
     */
    static class QueryExpenseTask extends AsyncTask<String, Void, JSONObject> {
        private HashMap<String, String> params = null;
        private ProgressDialog progressDialog = null;
        private OnQueryExpenseDataCallback mCallback = null;

        public QueryExpenseTask(HashMap<String, String> params, OnQueryExpenseDataCallback callback) {
            this.params = params;
            this.mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PeldaDexSDK.getInstance().getContext());
            }
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject extra = null;
            int state;
            // Blocking GET with the parameter map; the reply must be JSON with an integer state,
            // and only state 1 yields the data object.
            String result = PeldaDexHttpUtils.httpGet(queryExpenseURL, this.params, true);
            Log.d("PeldaDexSDK", "QueryExpenseTask result -->" + result);
            try {
                JSONObject object = new JSONObject(result);
                state = object.getInt("state");
                if (state == 1) {
                    extra = object.getJSONObject("data");
                } else {
                    Log.d("PeldaDexSDK", "add server failed. the state is " + state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extra;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("PeldaDexSDK", "QueryExpenseTask onPostExecute -->" + String.valueOf(jsonObject));
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (mCallback != null) {
                // The state string is always "finished"; success shows only in whether the object
                // is null.
                mCallback.onQueryFinished(jsonObject, "finished");
            }
        }
    }

    public interface OnQueryExpenseDataCallback {
        void onQueryFinished(JSONObject extra, String data);
    }
}
