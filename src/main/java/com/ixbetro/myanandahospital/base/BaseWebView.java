package com.ixbetro.myanandahospital.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbetro.myanandahospital.R;

/**
 * Shows a web page inside the app: the "title" extra goes on the action bar and the "url" extra is
 * loaded in the WebView.
 */
public final class BaseWebView extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void myCodeHere() {
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.wv_content);
        // Links on the page open in this WebView instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDetachScreen() {
    }
}
