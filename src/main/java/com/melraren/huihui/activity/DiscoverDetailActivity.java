/*
 * Shows one Discover item: its name becomes the title and its content is loaded as a server page
 * into a WebView. The item arrives as a Serializable extra under DISCOVER_EXTRA; without it the
 * title stays as laid out and no page is loaded. The WebView is set up for zoom, wide viewport,
 * JavaScript and network images before the page is requested. The page URL is built from the
 * server base, the item id and the current language.
 */
package com.melraren.huihui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.huihui.R;
import com.melraren.huihui.config.AppConstants;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.entity.Discover;
import com.melraren.huihui.widget.RichContentLayout;

public class DiscoverDetailActivity extends BaseActivity {

    private static final String TAG = DiscoverDetailActivity.class.getSimpleName();
    /**
     * Callers put the Discover directly into the intent extras under this key, not inside a nested
     * bundle.
     */
    public static final String DISCOVER_EXTRA = "DISCOVER";

    private TextView titleView = null;
    private TextView sourceView = null;
    private TextView createTimeView = null;
    private TextView creatorView = null;
    private LinearLayout container = null;


    private RichContentLayout tipsView = null;

    private Discover discover;
    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        Intent i = getIntent();
        if (i != null) {
            // getExtras can be null when the intent has no extras, so both the intent and its
            // extras are checked before the item is read.
            Bundle extras = i.getExtras();
            if (extras != null) {
                discover = (Discover) extras.getSerializable(DISCOVER_EXTRA);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_discover_detail);
        titleView = (TextView) findViewById(R.id.tv_newtitle);
        sourceView = (TextView) findViewById(R.id.tv_news_come);
        createTimeView = (TextView) findViewById(R.id.tv_create_time);
        creatorView = (TextView) findViewById(R.id.tv_creator);

        if (discover != null) {
            titleView.setText(discover.getName());
        }

        contentWebView = (WebView) findViewById(R.id.news_content_web);
        //设置
        WebSettings webSettings = contentWebView.getSettings();
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置自适应屏幕，两者合用
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true); //设置webview支持javascript脚本
        webSettings.setLoadsImagesAutomatically(true);  // 支持自动加载图片
        webSettings.setBlockNetworkImage(false);//显示网络图片
        contentWebView.setBackgroundColor(Color.TRANSPARENT); // 背景色

        // loadContent reads discover's id, so without an item no page is loaded.
        if (discover != null) {
            loadContent();
        }
    }

    private void loadContent() {
        // The URL is the server base plus app/user/toTips.html, with num set to the item id and
        // language set to the app's language setting.
        contentWebView.loadUrl(AppConstants.serverUrl + "app/user/toTips.html" +
                "?num=" + discover.getId() +
                "&language=" + AppSettings.getLanguage());

        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView rather than handing them to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
