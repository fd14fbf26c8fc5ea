/*
 * Shows the quick-payment user authorization agreement, bundled as the asset pay.html, in a
 * WebView under a fixed title; the title back button simply closes the screen.
 */
package com.dravivio.csequickpaysdk;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class ZGWebActivity extends ZGBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zgweb);

        /** 设置界面头标题信息 */
        TextView titleText = (TextView) findViewById(R.id.title_text);
        Button btnBack = (Button) findViewById(R.id.btn_title_back);
        titleText.setText("快捷支付服务用户授权协议");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView)findViewById(R.id.wb_wallet_protocol);
        // Returning false lets this WebView load tapped links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAppCacheEnabled(true);
        // Uses a cached copy whenever one exists, even an expired one, and goes to the network
        // only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(true);
        // A wide viewport with single-column layout fits the page to the screen width, while zoom
        // stays available through on-screen controls.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(true);
        settings.setDefaultFontSize(12);
        webView.loadUrl("file:///android_asset/pay.html");
    }
}
