/*
 * Stand-in (not the real WeChat open SDK): receives the responses that handleIntent finds.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
