/*
 * Stand-in (not the real WeChat open SDK): the payment request for a prepay id.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String prepayId;
    public String packageValue;
}
