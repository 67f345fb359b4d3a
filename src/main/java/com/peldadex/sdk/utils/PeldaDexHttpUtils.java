/*
 * Sends the SDK's HTTP requests and hands back their replies, either as a returned string or
 * through a listener callback. httpGet, httpPost and synJsonPost run on the caller's thread, build
 * a query string or body, open an HTTP or HTTPS connection, and return the body of a 200 reply as
 * one string, or null on any other status or exception. postEnc does its work on a new thread; it
 * can wrap the JSON in an RSA-encrypted, signed envelope, and it decrypts the reply before posting
 * the result back to the calling thread. The form-based requests add the stored "pointSession"
 * preference as initSession. Every HTTPS connection uses the trust context from getSSLContext and
 * the shared hostname verifier.
 */
package com.peldadex.sdk.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.plugin.PointsProxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 * 
 */
public class PeldaDexHttpUtils {

	/**
	 * Used by urlParamsFormat to join pairs as name=value&name=value.
	 */
	private static final String PARAMETER_SEPARATOR = "&";

	private static final String NAME_VALUE_SEPARATOR = "=";

	/**
	 * Writes five identity values into the caller's map and replaces any entries with the same
	 * keys; a null map is ignored. Appending "" turns each value into its string form, so a null
	 * value becomes the text "null". channelConfigDescId is stored as it is, and if it is null,
	 * urlParamsFormat later drops it.
	 */
	public static void addBaseParam(Map<String, String> params) {
		if (params == null)
			return;
		params.put("appID", PeldaDexSDK.getInstance().getAppID() + "");
		params.put("channelID", PeldaDexSDK.getInstance().getCurrChannel()
				+ "");
		params.put("subChannelID", PeldaDexSDK.getInstance()
				.getSubChannel() + "");
		params.put("sdkVersionCode", PeldaDexSDK.getInstance()
				.getSDKVersionCode()
				+ "");
		params.put("channelConfigDescId", PeldaDexSDK.getInstance()
				.getChannelConfigDescId());
	}

	/**
	 * Same as the three-argument form with signing turned off.
	 */
	public static String httpGet(String url, Map<String, String> params) {
		return httpGet(url, params, false);
	}

	/**
	 * Adds the session and optionally a signature to params, encodes it as a query string and
	 * sends a GET. The signature is computed after initSession is added, so it covers the session
	 * but not the sign key itself. The entries are written into the caller's map, so the map keeps
	 * them after the call. Pairs appear in the order the map iterates them.
	 */
	public static String httpGet(String url, Map<String, String> params,
			boolean signEnable) {
		String responseStr = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			String param = "";

			if (params != null) {
				String session = SharedPreferenceUtil.getInstance(
						PeldaDexSDK.getInstance().getContext()).getString(
						"pointSession");
				// Only a non-empty stored session is sent.
				if (!session.equals("") && !TextUtils.isEmpty(session)) {
					params.put("initSession", session);
				}
				if (signEnable) {
					params.put(
							"sign",
							SignUtils.encStr(params, PeldaDexSDK.getInstance()
									.getAppKey()));
				}

				param = urlParamsFormat(params, "UTF-8", signEnable);
			}

			// When params is null, param stays "" and the URL ends with a bare "?".
			String reqUrl = url + "?" + param;
			Log.d("PeldaDexSDK", "the fullUrl is " + reqUrl);
			URL getUrl = new URL(reqUrl);
			// The protocol is compared in upper case, so "https" and "HTTPS" both take the TLS
			// branch.
			if (getUrl.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) getUrl
						.openConnection();
				// getSSLContext returns null when setup fails; the connection then keeps its
				// platform default socket factory.
				if (getSSLContext() != null) {
					https.setSSLSocketFactory(getSSLContext()
							.getSocketFactory());
				}
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				conn = https;
			} else {
				conn = (HttpURLConnection) getUrl.openConnection();
			}

			// Only status 200 is read. Any other code, including other 2xx codes, is logged, and
			// the method returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(in);
				StringBuffer sb = new StringBuffer();
				String str = "";
				// readLine strips line terminators, so a multi-line body comes back joined with no
				// newlines.
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}

				responseStr = sb.toString();
			} else {
				Log.e("PeldaDexSDK",
						"get connection failed. code:"
								+ conn.getResponseCode() + ";url:" + reqUrl);
			}

		} catch (Exception e) {
			// A malformed URL, an I/O failure or an unexpected trust setup ends up here and leaves
			// responseStr null, so callers must handle null.
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (conn != null)
				conn.disconnect();

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}

		return responseStr;
	}

	/**
	 * Sends params as an unsigned form-encoded POST body, with the same session injection as
	 * httpGet. A null map sends an empty body.
	 */
	public static String httpPost(String reqUrl, Map<String, String> params) {
		String responseStr = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			String param = "";

			if (params != null) {
				String session = SharedPreferenceUtil.getInstance(
						PeldaDexSDK.getInstance().getContext()).getString(
						"pointSession");
				Log.e("PeldaDexSDK", "httpGet find the session-->" + session);
				if (!session.equals("") && !TextUtils.isEmpty(session)) {
					params.put("initSession", session);
				}
				param = urlParamsFormat(params, "UTF-8", false);
				Log.e("PeldaDexSDK", "httpPost --> " + "url=" + reqUrl);
				Log.e("PeldaDexSDK", "httpPost --> " + "params=" + param);
			}

			URL url = new URL(reqUrl);

			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				if (getSSLContext() != null) {
					https.setSSLSocketFactory(getSSLContext()
							.getSocketFactory());
				}
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "utf-8");

			// writeBytes keeps only the low byte of each char. This loses nothing here because
			// URLEncoder output is pure ASCII.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes(param);
			out.flush();
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.e("PeldaDexSDK",
						"post connection success. code:"
								+ conn.getResponseCode() + ";url:" + reqUrl);
				in = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(in);
				StringBuffer sb = new StringBuffer();
				String str = "";
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}

				responseStr = sb.toString();
			} else {
				Log.e("PeldaDexSDK", "post connection failed. code:"
						+ conn.getResponseCode() + ";url:" + reqUrl);
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (conn != null)
				conn.disconnect();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return responseStr;
	}

	/**
	 * Returns at once and does the request on a new thread. The Handler is created on the calling
	 * thread, so that thread must have a Looper, and every callback runs on it. params is read
	 * before any check, so it must not be null. The reply's data field is decrypted with the app
	 * private key whatever useEncRsp is set to.
	 */
	public static void postEnc(final String urlString,
			final JSONObject params,
			final PointsProxy.OnConfigsChangedListener onConfigsChangedListener,
			final boolean useEncRsp) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStreamReader in = null;
				BufferedReader reader = null;
				Log.e("PeldaDexSDK", "postEnc params--->" + params.toString());
				JSONObject responseJSONObject = null;
				try {
					// A null URL ends the thread without any callback.
					if (urlString == null)
						return;
					String reqParams = "";
					// With useEncRsp the body is the encrypted, signed envelope from
					// generateBodyParam; otherwise it is the plain JSON text.
					if (useEncRsp)
						reqParams = generateBodyParam(params);
					else
						reqParams = params.toString();

					Log.e("PeldaDexSDK", "postEnc reqParams--->" + reqParams);
					URL url = new URL(urlString);
					if (url.getProtocol().toUpperCase().equals("HTTPS")) {
						HttpsURLConnection https = (HttpsURLConnection) url
								.openConnection();
						if (getSSLContext() != null) {
							https.setSSLSocketFactory(getSSLContext()
									.getSocketFactory());
						}
						https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
						conn = https;
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}

					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Charset", "utf-8");
					conn.setDoOutput(true);
					conn.setDoInput(true);

					DataOutputStream out = new DataOutputStream(
							conn.getOutputStream());
					out.write(reqParams.getBytes("utf-8"));
					out.flush();
					out.close();

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						in = new InputStreamReader(conn.getInputStream());
						reader = new BufferedReader(in);
						StringBuilder builder = new StringBuilder();

						String str = null;
						while ((str = reader.readLine()) != null) {
							builder.append(str);
						}

						JSONObject rspJSONObject = new JSONObject(builder.toString());
						Log.e("PeldaDexSDK", "postEnc --> response-->"
								+ rspJSONObject.toString());
						// A reply without an integer code throws here and is reported as
						// onFailed(304).
						final int code = rspJSONObject.getInt("code");
						// Only code 1 counts as success. When data is JSON null, getString returns
						// "null", decryption is skipped, and the listener gets onSuccess(1, null,
						// "success").
						if (code == 1) {
							String data = rspJSONObject.getString("data");
							if (!"null".equals(data)) {
								String decryData = RSAEncHelper
										.decryptByPrivateKey(data, PeldaDexSDK
												.getInstance().getAppPrikey());
								JSONObject finalData = new JSONObject(
										decryData);
								responseJSONObject = finalData;
								Log.e("PeldaDexSDK", "url：" + urlString
										+ "\n***【Post Success】***"
										+ finalData.toString());
							}

							// Copied into a final local because the anonymous Runnable can only
							// capture final variables.
							final JSONObject myJSONObject = responseJSONObject;
							handler.post(new Runnable() {

								@Override
								public void run() {
									onConfigsChangedListener.onSuccess(code,
											myJSONObject, "success");
								}
							});
						} else {
							Log.e("PeldaDexSDK", "url：" + urlString
									+ "\n***【Post Success but wrong】***"
									+ builder.toString());
							handler.post(new Runnable() {

								@Override
								public void run() {
									onConfigsChangedListener.onFailed(
											code, "failed");
								}
							});
						}
					} else {
						Log.e("PeldaDexSDK", "url：" + urlString
								+ "\n***【Post failed】***" + conn);
						Log.e("PeldaDexSDK", conn.getResponseCode() + " ： rsp code");

						// Any non-200 HTTP status is reported with a fixed code of 404, whatever
						// the real status was.
						handler.post(new Runnable() {

							@Override
							public void run() {
								onConfigsChangedListener.onFailed(404, "网络开小差啦");
							}
						});

					}

				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					Log.e("PeldaDexSDK", "url：" + urlString
							+ "\n***【Exception error】***" + e.toString());
					// Parse, decryption and I/O errors all reach the listener as code 304.
					handler.post(new Runnable() {

						@Override
						public void run() {
							onConfigsChangedListener.onFailed(304, "解析错误");
						}
					});
				} finally {
					if (in != null || reader != null) {
						try {
							in.close();
							reader.close();
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					if (conn != null)
						conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * Encrypts the whole params JSON with the app public key and places it under "data". Next to
	 * it go appid, sdkVersion, a millisecond timestamp and a nonce made from the same clock plus
	 * "sdk" (at 1000 ms the nonce is "1000sdk"). The object is then signed by encStr before it is
	 * serialized.
	 */
	private static String generateBodyParam(JSONObject params)
			throws JSONException {
		String appPubKey = PeldaDexSDK.getInstance().getAppPubkey();
		String s = RSAEncHelper.encryptByPublicKey(params.toString(),
				appPubKey);
		JSONObject result = new JSONObject();
		result.put("appid", PeldaDexSDK.getInstance().getAppID());
		result.put("sdkVersion", PeldaDexSDK.getInstance().getSDKVersionCode());
		result.put("timestamp", System.currentTimeMillis());
		result.put("nonce", System.currentTimeMillis() + "sdk");
		result.put("data", s);
		encStr(result);
		return result.toString();
	}

	/**
	 * Collects every key except "sign" whose string value is non-empty, signs that map with the
	 * app key, and stores the result under "sign". Numbers are included in their decimal string
	 * form. If reading the JSON fails, the body is left without a sign.
	 */
	private static void encStr(JSONObject encBody) {
		if (encBody == null) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		Iterator<String> keys = encBody.keys();
		try {
			while (keys.hasNext()) {
				String key = keys.next();
				String value = encBody.get(key).toString();
				if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
					map.put(key, value);
				}
			}
			String sign = SignUtils.encStr(map, PeldaDexSDK.getInstance()
					.getAppKey());
			encBody.put("sign", sign);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Synchronous JSON POST with no session and no signing. A null body sends an empty body, and
	 * the reply follows the same 200-only rule as the other helpers.
	 */
	public static String synJsonPost(String reqUrl, JSONObject body) {
		String responseStr = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			String param = "";

			if (body != null) {
				param = body.toString();
			}

			URL url = new URL(reqUrl);

			if (url.getProtocol().toUpperCase().equals("HTTPS")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				if (getSSLContext() != null) {
					https.setSSLSocketFactory(getSSLContext()
							.getSocketFactory());
				}
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "utf-8");

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(param.getBytes("utf-8"));
			out.flush();
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(in);
				StringBuffer sb = new StringBuffer();
				String str = "";
				while ((str = reader.readLine()) != null) {
					sb.append(str);
				}

				responseStr = sb.toString();
			} else {
				Log.e("PeldaDexSDK", "post connection failed. code:"
						+ conn.getResponseCode() + ";url:" + reqUrl);
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (conn != null)
				conn.disconnect();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return responseStr;
	}

	/**
	 * Skips pairs whose name or value is null or empty, then URL-encodes both parts with the given
	 * charset. For example, {"a b"="x&y"} becomes "a+b=x%26y". parameters must not be null.
	 */
	public static String urlParamsFormat(Map<String, String> parameters,
			String encoding, boolean enc) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();

		for (String parameter : parameters.keySet()) {
			String value = parameters.get(parameter);
			if (TextUtils.isEmpty(parameter) || TextUtils.isEmpty(value)) {
				continue;
			}
			parameter = URLEncoder.encode(parameter, encoding);
			value = URLEncoder.encode(value, encoding);

			if (result.length() > 0) {
				result.append(PARAMETER_SEPARATOR);
			}
			result.append(parameter);
			result.append(NAME_VALUE_SEPARATOR);
			result.append(value);
		}

		return result.toString();
	}

	/**
	 * Builds a new TLS context on each call, backed by the platform default trust manager; passing
	 * a null KeyStore selects the system default store. Checked setup errors are printed, and the
	 * method returns null. The IllegalStateException is not caught here, so it reaches the caller,
	 * where each request method's catch block handles it.
	 */
	private static SSLContext getSSLContext() {
		SSLContext context = null;
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			TrustManager[] trustManagers = factory.getTrustManagers();
			if (trustManagers.length != 1
					|| !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException(
						"Unexpected default trust managers:"
								+ Arrays.toString(trustManagers));
			}
			X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
			context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { trustManager }, null);
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (KeyStoreException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (KeyManagementException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return context;
	}

	// Delegates to the platform's default hostname check.
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String host, SSLSession session) {
			// The platform default verifier is looked up on every check, so a later
			// setDefaultHostnameVerifier call also applies to connections that use this verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
		}
	};

}
