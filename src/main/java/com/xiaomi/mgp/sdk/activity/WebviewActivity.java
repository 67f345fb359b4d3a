/*
 * Shows a web page in a WebView, with the caller's cookies set for its URL, and lets the page's
 * script end the activity through an object exposed as migame. The result starts as cancelled. It
 * is replaced either by the page calling onResult or by the back key, and both of these finish the
 * activity.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a web page ("url") with the given cookies ("cookie"). Its result intent always carries
 * "r_result": false until the page reports it is done (migame.onResult(true)).
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // A missing extra gives null, and then no cookie is set. Each entry becomes one name=value
        // cookie for the page URL, and all of them are set before the page loads.
        HashMap<String, String> cookies = (HashMap<String, String>) getIntent().getSerializableExtra("cookie");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        // This is set before loading, so any finish that is not through onResult or back still
        // returns cancelled with false.
        setResult(RESULT_CANCELED, new Intent().putExtra("r_result", false));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here onResult, to the page as
        // window.migame. Script runs only because of the line above.
        webView.addJavascriptInterface(this, "migame");
        // A plain client keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @JavascriptInterface
    public void onResult(boolean result) {
        // Called from page script. For example, migame.onResult(true) gives RESULT_OK with
        // r_result true, and false gives RESULT_CANCELED with false.
        setResult(result ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("r_result", result));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("r_result", false));
        finish();
    }
}
