/*
 * Loads a fixed base address followed by the unit_iden_code intent extra into the bound WebView;
 * back closes the screen.
 */
package com.dormelix.sangye.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormelix.sangye.R;

/**
 * 查看产品的溯源页面
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView webview;

    private String url = "http://trace.example/syapps/trace?unit_iden_code=";

    @Override
    protected int getLayoutId() {
        return R.layout.webview_view;
    }

    @Override
    protected void initView() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url + getIntent().getStringExtra("unit_iden_code"));
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
