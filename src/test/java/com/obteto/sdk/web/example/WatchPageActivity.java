/*
 * Hosts the page in a WebView whose JavaScript reaches the bridge as PmpdSdk, and feeds each of
 * the bridge's answers back into that WebView as a URL.
 */
package com.obteto.sdk.web.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.obteto.sdk.web.PmpdSdkBridge;

/**
 * An app's activity: its WebView's H5 page calls the SDK through the bridge "PmpdSdk".
 */
public class WatchPageActivity extends FragmentActivity implements PmpdSdkBridge.WebInterface {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript must be on for the page to call the bridge at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PmpdSdkBridge(this), "PmpdSdk");
        setContentView(webView);
    }

    @Override
    public void loadUrl(String data) {
        // The bridge calls this with javascript:fn("...") strings, which run the page's function.
        webView.loadUrl(data);
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }
}
