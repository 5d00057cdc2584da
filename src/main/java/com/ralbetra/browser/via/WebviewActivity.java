/*
 * Shows a single page in a full-screen WebView, with hardware acceleration on both the window and
 * the view layer. The address comes from the "url" intent extra. Every load, both the first one
 * and each link the user follows, carries the extra request header "IsMobile: true". JavaScript
 * and DOM storage are enabled, and the home action in the options menu acts like Back.
 */
package com.ralbetra.browser.via;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbetra.browser.R;

import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends Activity {
    private String url;
    /**
     * Built in onCreate and reused by UrlLoadingWebViewClient, so followed links send the same
     * header as the first load.
     */
    private Map<String, String> headers;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_webview);

        WebView myWebView = findViewById(R.id.webView);

        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        headers = new HashMap<>();
        headers.put("IsMobile", "true");
        myWebView.setWebViewClient(new UrlLoadingWebViewClient());
        try {
            // getStringExtra returns null, rather than throwing, when there is no "url" extra.
            url = getIntent().getStringExtra("url");
        } catch (Exception e) {
            onBackPressed();
        }

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(url, headers);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class UrlLoadingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // Loading the link here, instead of returning false, lets the header be added.
            // Returning true tells the WebView not to load the link a second time itself.
            webview.loadUrl(url, headers);
            return true;
        }
    }

}
