/*
 * Builds its layout in code and prepares it in a fixed order: the optional back button first, then
 * the cookies, then the WebView, which loads the url last, after the cookies are stored.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page of the "url" extra. The "cookie" extra (a HashMap) is set as the page's cookies
 * first; with "toolbar" true a back button stands above the page.
 */
public class CommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("toolbar", false)) {
            Button back = new Button(this);
            back.setText("返回");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(back);
        }

        // Without a "cookie" extra this is null and the cookie step is skipped; each entry is set
        // as a "key=value" cookie for the url itself, e.g. the entry sid to a1 becomes "sid=a1".
        Map<String, String> cookie = (HashMap<String, String>) getIntent().getSerializableExtra("cookie");
        if (cookie != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (Map.Entry<String, String> entry : cookie.entrySet()) {
                cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
            }
            // flush stores the cookies before loadUrl sends the first request.
            cookieManager.flush();
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView take all the space left below the button.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(url);
    }
}
