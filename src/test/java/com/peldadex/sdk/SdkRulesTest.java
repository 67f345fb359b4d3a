/*
 * Runs Robolectric tests of PeldaDex SDK helpers against StandInServer and the StandInCrypto and
 * StandInKeys helpers. Before each test the server is started and ReporterUtils and
 * PeldaDexVisitorID are initialised with the test application; after each test the server is
 * stopped. Each test feeds a helper known input and compares the result with what the server side
 * computes or receives: parsed auth states, RSA in both directions, signs, URL-encoded parameters,
 * posted bodies and order amounts in cents.
 */
package com.peldadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.plugin.PointsProxy;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SignUtils;
import com.peldadex.sdk.verify.PeldaDexProxy;
import com.peldadex.sdk.verify.UOrder;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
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
import testsupport.Wait;

/** The rules the jobs rest on: the auth answer, the sign and RSA against the server, cents, bodies. */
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
        // Both null and non-JSON text parse to code -1 rather than throwing.
        assertEquals(-1, UToken.parseAuthResult(null).getCode());
        assertEquals(-1, UToken.parseAuthResult("<html>").getCode());
        // A state other than 1 gives a failed token whose code is that state, here 18.
        UToken refused = UToken.parseAuthResult("{\"state\":18}");
        assertFalse(refused.isSuc());
        assertEquals(18, refused.getCode());
        // state 1 without a user id is no token
        assertEquals(-1, UToken.parseAuthResult("{\"state\":1,\"data\":{\"sdkUserID\":\"s\"}}").getCode());

        // A full success: userID 42 comes back as the string "42", the string "true" counts as
        // first login and 1 as a tourist account, and the absent sdkUsername reads as "".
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
        // The opening 8 characters plus thirty 10-digit runs reach 308, and the closing quote and
        // brace make 310. That is over 300 bytes, so the text is longer than one RSA block for
        // keys up to 2048 bits and includes non-ASCII characters.
        StringBuilder text = new StringBuilder("{\"k\":\"游客");
        while (text.length() < 300) {
            text.append("0123456789");
        }
        String plain = text.append("\"}").toString();
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        // Each direction is checked against the other side's key: the SDK encrypts with its app
        // public key for StandInCrypto's request private key, and decrypts what StandInCrypto
        // encrypted with the response public key.
        assertEquals(plain, StandInCrypto.decrypt(RSAEncHelper.encryptByPublicKey(plain, sdk.getAppPubkey()),
                StandInKeys.PELDADEX_REQUEST_PRIVATE));
        assertEquals(plain, RSAEncHelper.decryptByPrivateKey(
                StandInCrypto.encrypt(plain, StandInKeys.PELDADEX_RESPONSE_PUBLIC), sdk.getAppPrikey()));

        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("roleName", "勇者");
        fields.put("appID", "10086");
        // The old "sign" entry is in the map for both signers, so the two signs match only if both
        // sides treat that entry alike.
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
        // Expected: the space becomes "+", the entry with an empty value and the entry with an
        // empty key are both dropped, the other key and value are percent-encoded as UTF-8 with
        // "&" and "=" escaped, and insertion order is kept.
        assertEquals("a=x+y&%E5%90%8D=%E5%80%BC%26%3D", PeldaDexHttpUtils.urlParamsFormat(params, "UTF-8", false));
    }

    @Test
    public void bothSdksSendPlainJsonAsUtf8_andANullBodyAsAnEmptyOne() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Records every body this route receives, in arrival order.
        StandInServer.route("/echo", r -> {
            bodies.add(r.body);
            return "{\"code\":0,\"desc\":\"\"}";
        });
        String url = "http://127.0.0.1:" + StandInServer.PORT + "/echo";
        JSONObject json = new JSONObject().put("roleName", "勇者");
        List<String> answers = new CopyOnWriteArrayList<>();
        // Both listener proxies add the name of each method called on them, so answers counts
        // callbacks from either client.
        InvocationHandler answer = (proxy, method, args) -> answers.add(method.getName());
        ClassLoader loader = getClass().getClassLoader();
        PeldaDexHttpUtils.synJsonPost(url, json);
        PeldaDexHttpUtils.postEnc(url, json, (PointsProxy.OnConfigsChangedListener) Proxy.newProxyInstance(loader,
                new Class<?>[] {PointsProxy.OnConfigsChangedListener.class}, answer), false);
        HttpSender.sendPost(url, json, false);
        HttpListener listener = (HttpListener) Proxy.newProxyInstance(loader, new Class<?>[] {HttpListener.class}, answer);
        HttpSender.sendSynPost(url, json, listener, false);
        HttpSender.sendSynPost(url, null, listener, false);
        // Three callbacks are awaited, from postEnc's listener and the two sendSynPost calls;
        // synJsonPost and sendPost get no listener to wait on.
        Wait.until(() -> answers.size() == 3);
        // The four posts with JSON must each deliver its text unchanged, and the null post an
        // empty body.
        assertEquals(4, Collections.frequency(bodies, json.toString()));
        assertTrue(bodies.contains(""));
    }

    @Test
    public void orderTakesThePriceInCentsAndCompletes() {
        // auth reads the channel's sdkUserID and token from this JSON, and the token must come
        // back as the session.
        UToken token = PeldaDexProxy.auth("{\"sdkUserID\":\"player1\",\"token\":\"channel-session\"}");
        assertTrue(token.isSuc());
        assertEquals("channel-session", token.getSdkUserSession());
        // Hands the token to the SDK before any order is asked for.
        PeldaDexSDK.getInstance().onAuthResult(token);

        PayParams params = new PayParams();
        params.setProductId("gem60");
        params.setProductName("60 宝石");
        params.setProductDesc("");
        params.setPrice(0.29);
        params.setRoleId("r1");
        params.setRoleName("勇者");
        UOrder order = PeldaDexProxy.getOrder(params);
        // 0.29 * 100 as a double is 28.999…, and "29" is expected, so the conversion rounds rather
        // than truncates.
        assertEquals("29", PeldaDexServer.order(order.getOrder()).get("money"));
        params.setPrice(1.005);
        // The double nearest 1.005 is slightly below it, and "100" is expected, so the cents come
        // from the double's value and not from its decimal text.
        assertEquals("100", PeldaDexServer.order(PeldaDexProxy.getOrder(params).getOrder()).get("money"));
        params.setRoleId(null);
        // A null role id still yields an order.
        assertNotNull(PeldaDexProxy.getOrder(params));

        params.setOrderID(order.getOrder());
        // completePay is true for the order just made and false for an id the server does not
        // know.
        assertTrue(PeldaDexProxy.completePay(params));
        params.setOrderID("unknown");
        assertFalse(PeldaDexProxy.completePay(params));
    }
}
