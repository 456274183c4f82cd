/*
 * Shows the user agreement, bundled as an HTML asset, in a WebView, and reports page start and end
 * to analytics on resume and pause; there are no event handlers.
 */
package com.bigkoo.daoba.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lordebex.activity.BaseActivity;
import com.bigkoo.daoba.R;
import com.umeng.analytics.MobclickAgent;

public class ProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_protocol);
        webView= (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void init() {
        webView.loadUrl("file:///android_asset/protocol.html");
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This name matches the one in onResume so each page visit pairs up in analytics.
        MobclickAgent.onPageEnd("用户协议");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("用户协议");
        MobclickAgent.onResume(this);
    }
}
