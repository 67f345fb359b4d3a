/*
 * Posts JSON to a server over HttpURLConnection and turns the reply into decrypted data, either
 * blocking (sendPost) or on a new thread that hands results back through a Handler (sendSynPost).
 * Both paths can pass the request through generateBodyParam, which RSA-encrypts the JSON with the
 * server public key and wraps it in a signed envelope. They then write the body, require HTTP 200,
 * read the reply as a JSON object with code, desc and data, and decrypt data with the client
 * private key when code is 1. HTTPS connections get their TLS context and hostnameVerifier from
 * this class. The keys and app id come from the MiGameSdk singleton, so it must be set up before
 * any call.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpSender {
    /**
     * Used for the request body bytes, as the Charset header value, and for URL-encoding in
     * generateFormattedParams.
     */
    private static final String charset = "utf-8";
    /**
     * Separators for generateFormattedParams: "=" goes between a key and its value, and "&" goes
     * between pairs.
     */
    private static final String key_value_com = "=";
    private static final String param_param_com = "&";

    /**
     * Blocks until the reply arrives. Returns the decrypted data only for HTTP 200 with code 1 and
     * a payload, and null in every other case, including any exception. paramsObj must not be null
     * because it is logged before anything else. When need_encode_request is true the body is
     * encrypted and signed first.
     */
    public static String sendPost(String paramUrl, JSONObject paramsObj, boolean need_encode_request) {
        Log.e("MiGameSDK", "send post and params ->" + paramsObj.toString());
        HttpURLConnection conn = null;
        String responseData = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        String body;
        try {
            // A null URL returns before any connection is opened, so the finally block has nothing
            // to close.
            if (paramUrl == null) {
                Log.e("MiGameSDK", "send post and urlStr is null");
                return null;
            } else {
                body = paramsObj.toString();

                if (need_encode_request) {
                    // The envelope replaces the plain JSON, so the original fields are sent only
                    // inside its encrypted data value.
                    body = generateBodyParam(body);
                }

                Log.d("MiGameSDK", "post params to write -->" + body);
                URL url = new URL(paramUrl);
                conn = (HttpURLConnection) url.openConnection();

                // Only HTTPS connections get this setup; if getSSLContext returns null, the
                // connection keeps its default socket factory and verifier.
                if (conn instanceof HttpsURLConnection) {
                    SSLContext sslctx = getSSLContext();
                    if (sslctx != null) {
                        SSLSocketFactory sslFactory = sslctx.getSocketFactory();
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
                        ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                    }
                }

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Charset", charset);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Opening the output stream connects; the whole body is written as UTF-8 bytes and
                // the stream is closed before the status is read.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(body.getBytes(charset));
                out.flush();
                out.close();
                // Any status other than 200 returns null without reading the reply body.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("MiGameSDK", "url：" + paramUrl + "\n***【Post failed】***" + conn + "code-->" + conn.getResponseCode());
                    return null;
                } else {
                    InputStream is = conn.getInputStream();
                    reader = new InputStreamReader(is);
                    bufferedReader = new BufferedReader(reader);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line reply is joined into one string,
                    // which still parses as JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject jObject = new JSONObject(sb.toString());
                    // getInt and getString throw when a key is missing, so a reply without code,
                    // desc or data ends in the catch and returns null; the value of desc is
                    // discarded, so reading it only enforces that the key is present.
                    int code = jObject.getInt("code");
                    jObject.getString("desc");
                    // data is read before code is checked, so it must be present even in replies
                    // that report an error.
                    String data = jObject.getString("data");
                    if (code == 1) {
                        // org.json gives the text "null" for a JSON null, so a reply of
                        // {"code":1,"data":null} skips decryption and returns null.
                        if (!"null".equals(data)) {
                            responseData = RSAHelper.decryptByPrivateKey(data, MiGameSdk.getInstance().getClientPrivateKey());
                            Log.e("MiGameSDK", "url：" + paramUrl + "\n***【sendPost success】***" + responseData);
                        }
                    } else {
                        Log.e("MiGameSDK", "url：" + paramUrl + "\n***【sendPost success but wrong】***" + sb.toString());
                    }
                    return responseData;
                }
            }
        } catch (Exception ex) {
            // Exceptions from URL parsing, I/O, JSON parsing and decryption all end here and give
            // null.
            ex.printStackTrace();
            Log.e("MiGameSDK", "url：" + paramUrl + "\n***【Exception error】***" + ex.toString());
            return null;
        } finally {
            // A failure while closing is only printed, and disconnect still runs after it.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Example: plain JSON {"a":1} becomes {"appid":<configured
     * id>,"timestamp":<ms>,"nonce":...,"sdkVersion":1,"data":<ciphertext of {"a":1}>}, to which
     * SignUtils.encStr is then applied; a missing appid throws JSONException to the caller.
     */
    private static String generateBodyParam(String plainJson) throws org.json.JSONException {
        String paramJson = RSAHelper.encryptByPublicKey(plainJson, MiGameSdk.getInstance().getServerPublicKey());
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("appid",MiGameSdk.getInstance().getSdkConfigurations().getLong("appid") );
        // The millisecond timestamp and a nonce derived from a fresh random UUID make each
        // envelope differ, even for identical input.
        paramsObj.put("timestamp", System.currentTimeMillis());
        paramsObj.put("nonce", StampUtils.randstamp(UUID.randomUUID().toString()));
        paramsObj.put("sdkVersion", 1);
        paramsObj.put("data", paramJson);
        //加签
        SignUtils.encStr(paramsObj);
        // Signing runs after every field has been put, and its return value is not read, so only
        // what it does to paramsObj shows up in this string.
        return paramsObj.toString();
    }

    public static void sendSynPost(final String paramUrl, final JSONObject paramsObj, final HttpListener listener) {
        // Defaults to an encrypted, signed request.
        sendSynPost(paramUrl, paramsObj, listener, true);
    }

    /**
     * Must be called on a thread with a Looper, such as the main thread, because new Handler()
     * binds to the calling thread's Looper and every listener callback is posted back there. A
     * null URL ends the worker thread with no callback at all.
     */
    public static void sendSynPost(final String urlStr, final JSONObject params, final HttpListener listener, final boolean need_encode_request) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("MiGameSDK", String.valueOf(params));
                HttpURLConnection conn = null;
                JSONObject rspObj = null;
                InputStreamReader reader = null;
                BufferedReader bufferedReader = null;
                try {
                    if (urlStr == null) {
                        return;
                    }
                    // Unlike sendPost, null params are allowed and send an empty string, or an
                    // encrypted envelope of the empty string when need_encode_request is true.
                    String body = "";
                    if (params != null) {
                        body = params.toString();
                    }
                    if (need_encode_request) {
                        body = generateBodyParam(body);
                    }
                    Log.d("MiGameSDK", "post params to write -->" + body);
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();

                    if (conn instanceof HttpsURLConnection) {
                        SSLContext sslctx = getSSLContext();
                        if (sslctx != null) {
                            SSLSocketFactory sslFactory = sslctx.getSocketFactory();
                            ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);

                            ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                        }
                    }

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", charset);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.write(body.getBytes(charset));
                    out.flush();
                    out.close();
                    // Any status other than 200 is reported as onFailed(404, ...) with a fixed
                    // message, whatever the real status was.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.e("MiGameSDK", "url：" + urlStr + "\n***【Post failed】***" + conn);
                        Log.e("MiGameSDK", conn.getResponseCode() + " ： rsp code");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(404, "网络开小差啦");
                            }
                        });
                        return;
                    } else {
                        InputStream is = conn.getInputStream();
                        reader = new InputStreamReader(is);
                        bufferedReader = new BufferedReader(reader);
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        final JSONObject obj = new JSONObject(sb.toString());
                        // code and desc are effectively final, which lets the posted Runnables
                        // capture them; desc must be present, or the catch reports 304.
                        int code = obj.getInt("code");
                        String desc = obj.getString("desc");
                        // On code 1, onSuccess fires once decryption has succeeded, with a null
                        // object when data is the text "null"; unlike sendPost, data is required
                        // only when code is 1.
                        if (code == 1) {
                            String data = obj.getString("data");
                            if (!"null".equals(data)) {
                                // A decrypted payload that is not a JSON object throws here and is
                                // reported as onFailed(304, ...) by the catch.
                                rspObj = new JSONObject(RSAHelper.decryptByPrivateKey(data, MiGameSdk.getInstance().getClientPrivateKey()));
                                Log.e("MiGameSDK", "url：" + urlStr + "\n***【Post Success】***" + rspObj.toString());
                            }
                            final JSONObject finalRspObj = rspObj;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(code, finalRspObj, desc);
                                }
                            });
                        } else {
                            Log.e("MiGameSDK", "url：" + urlStr + "\n***【Post Success but wrong】***" + sb.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed(code, desc);
                                }
                            });
                        }
                    }
                } catch (final Exception ex) {
                    // Any exception, including a missing reply key or a failed decryption, becomes
                    // onFailed(304, ...) on the caller's thread.
                    ex.printStackTrace();
                    Log.e("MiGameSDK", "url：" + urlStr + "\n***【Exception error】***");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(304, "解析错误");
                        }
                    });
                } finally {
                    // reader is assigned just before bufferedReader, so whenever either one is
                    // set, reader is set too.
                    if (reader != null || bufferedReader != null) {
                        try {
                            reader.close();
                            bufferedReader.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The connection is released on every path that opened it, including the early
                    // return for a status other than 200.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Example: {"a":"1","b":"","c d":"x"} gives "a=1&c+d=x", because URLEncoder turns a space into
     * "+"; pairs come out in the map's key iteration order.
     */
    private static String generateFormattedParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Set<String> keySet = params.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            String value = params.get(key);
            // A pair with a null or empty key or value is dropped rather than sent as "key=".
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            key = URLEncoder.encode(key, charset);
            value = URLEncoder.encode(value, charset);
            // "&" goes only between pairs, so there is no leading or trailing separator; an empty
            // map, or one where every pair is skipped, gives "".
            if (sb.length() > 0) {
                sb.append(param_param_com);
            }
            sb.append(key);
            sb.append(key_value_com);
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Null key and trust managers make init use the platform defaults; any failure returns null,
     * and callers then leave the connection's own settings in place.
     */
    private static SSLContext getSSLContext() {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            ctx.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ctx;
    }
    /**
     * Delegates every check to the default HttpsURLConnection verifier, so hostnames are checked
     * as they would be with no verifier set. As a public non-final static, a value assigned later
     * applies to connections set up afterwards.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };
}
