/*
 * A simple in-app browser. It sets the optional title, enables JavaScript and loads the url extra.
 * Every followed link stays inside the same WebView instead of being handed to another app.
 */
package com.melraren.huihui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melraren.huihui.R;

/**
 * Shows the page of the "url" extra, with the "title" extra as its title when given.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells WebView that the load was handled here, since loadUrl on
                // the line above has already started it.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
