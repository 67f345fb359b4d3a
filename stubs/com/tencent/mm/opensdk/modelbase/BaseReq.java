/*
 * Stand-in (not the real WeChat open SDK): a request the app sends to the WeChat app.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
