/*
 * Outcome of a channel plugin's login. Each call carries a main code and a sub-code, and success
 * adds the channel data.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import org.json.JSONObject;

/**
 * 渠道登录插件的登录结果；成功时带上渠道返回、需交给服务端的数据
 */
public interface OnLoginUserCallback {

    void onLoginUserSuccess(int mainCode, int subCode, JSONObject jsonObject);

    void onLoginUserCancel(int mainCode, int subCode);

    void onLoginUserFailed(int mainCode, int subCode);
}
