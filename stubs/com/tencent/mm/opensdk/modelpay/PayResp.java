/*
 * Stand-in (not the real WeChat open SDK): the payment response.
 */
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public static final int TYPE = 5;
    private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";

    public String prepayId;

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // Only prepayId is read in this stub, whereas the SDK's PayResp also reads returnKey and
        // extData.
        prepayId = bundle.getString(KEY_PREPAY_ID);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(KEY_PREPAY_ID, prepayId);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public boolean checkArgs() {
        return prepayId != null;
    }
}
