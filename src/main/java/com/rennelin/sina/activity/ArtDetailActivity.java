/*
 * Shows one article in a WebView and lets the page control the screen. The page address is built
 * from the "id" extra and the stored "uid" preference. onCreate reads the id, binds the views,
 * then initData sets up the clients and the script bridge before loading, so they are in place for
 * the first page. The page title becomes the header text, and script alerts are accepted without a
 * dialog. Links off the article host open outside the app, and page script can close the screen or
 * ask for a share through the "mychange" bridge.
 */
package com.rennelin.sina.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennelin.sina.R;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.tool.SharePreferenceUtil;

public class ArtDetailActivity extends BaseActivity {
    private WebView wv_artdetail;
    private ImageView iv_back;
    private TextView tv_detail;
    private String id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_detail);
        // Read before initData, which puts it into the page address. For example, id "42" and uid
        // "7" give a path ending in /id/42/uid/7.
        id = getIntent().getExtras().getString("id");
        initView();
        initData();
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // 支持JavaScript
        wv_artdetail.getSettings().setJavaScriptEnabled(true);
        // Confirming the result and returning true means no alert dialog is shown, and the page's
        // script carries on as if the user had pressed OK.
        wv_artdetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;//最终true或false是根据是否弹框确定的
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_detail.setText(title);
            }
        });
        // Returning false keeps links under the article host inside this WebView. Any other
        // address goes to an ACTION_VIEW intent, and true stops the WebView from loading it
        // itself.
        wv_artdetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://app.articles.example/")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        // Only the methods marked @JavascriptInterface can be called from page script, as
        // mychange.toBack() and mychange.share(...). share passes its six arguments to shareHelper
        // in the same order.
        wv_artdetail.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void toBack() {
                //返回
                finish();
            }
            @JavascriptInterface
            public void share(String id, String title, String desc, String imgurl, String shareurl, String url1) {
                //分享
                shareHelper(id, title, desc, imgurl, shareurl, url1);
            }
        }, "mychange");
        String url = "http://app.articles.example/index.php/Article/read/id/" + id + "/uid/" + SharePreferenceUtil.getString(ArtDetailActivity.this, "uid");
        wv_artdetail.loadUrl(url);
    }

    public void toShare(View view) {
        //分享
        Intent intent = new Intent();
        intent.setAction("com.sharehelp.action");
        // The same address that initData loads, so the share target gets the current article for
        // this user.
        intent.putExtra("data", "http://app.articles.example/index.php/Article/read/id/" + id + "/uid/" + SharePreferenceUtil.getString(ArtDetailActivity.this, "uid"));
        startActivityForResult(intent, 1001);
    }

    private void initView() {
        wv_artdetail = this.findViewById(R.id.wv_artdetail);
        iv_back = this.findViewById(R.id.iv_back);
        tv_detail = this.findViewById(R.id.tv_detail);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

}
