package com.peldadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SignUtils;
import com.peldadex.sdk.verify.PeldaDexProxy;
import com.peldadex.sdk.verify.UOrder;
import com.peldadex.sdk.verify.UToken;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PeldaDexServer;
import standin.StandInCrypto;
import standin.StandInKeys;
import standin.StandInServer;

/** The rules the jobs rest on: the auth answer, the sign and RSA against the server, cents. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ReporterUtils.init(RuntimeEnvironment.getApplication(), "10086", null, null, null);
        PeldaDexVisitorID.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void parseAuthResultStates() {
        assertEquals(-1, UToken.parseAuthResult(null).getCode());
        assertEquals(-1, UToken.parseAuthResult("<html>").getCode());
        UToken refused = UToken.parseAuthResult("{\"state\":18}");
        assertFalse(refused.isSuc());
        assertEquals(18, refused.getCode());
        // state 1 without a user id is no token
        assertEquals(-1, UToken.parseAuthResult("{\"state\":1,\"data\":{\"sdkUserID\":\"s\"}}").getCode());

        UToken token = UToken.parseAuthResult("{\"state\":1,\"data\":{\"userID\":42,\"sdkUserID\":\"s\","
                + "\"username\":\"u\",\"token\":\"abc\",\"isTouristAccount\":1,\"isFirstLogin\":\"true\"}}");
        assertTrue(token.isSuc());
        assertEquals(1, token.getCode());
        assertEquals("42", token.getUserID());
        assertEquals("abc", token.getToken());
        assertEquals("", token.getSdkUsername());
        assertTrue(token.isTouristAccount());
        assertTrue(token.isFirstLogin());
    }

    @Test
    public void rsaAndSignMatchTheServersHalves() throws Exception {
        StringBuilder text = new StringBuilder("{\"k\":\"游客");
        while (text.length() < 300) {
            text.append("0123456789");
        }
        String plain = text.append("\"}").toString();
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        assertEquals(plain, StandInCrypto.decrypt(RSAEncHelper.encryptByPublicKey(plain, sdk.getAppPubkey()),
                StandInKeys.PELDADEX_REQUEST_PRIVATE));
        assertEquals(plain, RSAEncHelper.decryptByPrivateKey(
                StandInCrypto.encrypt(plain, StandInKeys.PELDADEX_RESPONSE_PUBLIC), sdk.getAppPrikey()));

        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("roleName", "勇者");
        fields.put("appID", "10086");
        fields.put("sign", "old");
        String sign = StandInCrypto.sign(fields, sdk.getAppKey());
        // an empty value is not sent, so it is not signed either
        fields.put("token", "");
        assertEquals(sign, SignUtils.encStr(fields, sdk.getAppKey()));
    }

    @Test
    public void urlParamsFormatDropsEmptyAndEncodes() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "x y");
        params.put("b", "");
        params.put("", "v");
        params.put("名", "值&=");
        assertEquals("a=x+y&%E5%90%8D=%E5%80%BC%26%3D", PeldaDexHttpUtils.urlParamsFormat(params, "UTF-8", false));
    }

    @Test
    public void orderTakesThePriceInCentsAndCompletes() {
        UToken token = PeldaDexProxy.auth("{\"sdkUserID\":\"player1\",\"token\":\"channel-session\"}");
        assertTrue(token.isSuc());
        assertEquals("channel-session", token.getSdkUserSession());
        PeldaDexSDK.getInstance().onAuthResult(token);

        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setProductName("60 宝石");
        params.setProductDesc("");
        params.setPrice(0.29);
        params.setRoleId("r1");
        params.setRoleName("勇者");
        UOrder order = PeldaDexProxy.getOrder(params);
        assertEquals("29", PeldaDexServer.order(order.getOrder()).get("money"));
        params.setPrice(1.005);
        assertEquals("100", PeldaDexServer.order(PeldaDexProxy.getOrder(params).getOrder()).get("money"));

        params.setOrderID(order.getOrder());
        assertTrue(PeldaDexProxy.completePay(params));
        params.setOrderID("unknown");
        assertFalse(PeldaDexProxy.completePay(params));
    }
}
