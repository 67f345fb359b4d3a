package com.peldadex.sdk.constants;

import com.peldadex.sdk.PeldaDexSDK;

public class UrlConstants {

    /** 点量上报配置: which ad reporters this app reports to. */
    public static String getAdsConfigsUrl() {
        return PeldaDexSDK.getInstance().getPeldaDexServerURL() + "/ads/configs";
    }
}
