package com.norsavan.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityShopWebView extends Activity {
    String payType ="";
    String giftId ="0";

    class JsBridge {

        @JavascriptInterface
        public void onUrlChange(String url) {
            Log.d("hydrated", "onUrlChange" + url);
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_webview);
        if (getIntent().getExtras() == null) {
            finish();
        }

        if (getIntent().getExtras().getString("pay_type").equals("")) {
            finish();
        }

        payType = getIntent().getExtras().getString("pay_type");

        if (getIntent().getExtras().containsKey("gift_id")) {
            giftId = getIntent().getExtras().getString("gift_id");
        }
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JsBridge(), "android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:window.android.onUrlChange(window.location.href);");

                if (url.contains(G.baseUrl + "verify.php")) {
                    handlePaymentResult();
                }

            }
        });

        String url = G.baseUrl + "payment.php";

        String postData = null;
        try {
            postData = "UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&" +
                    "pay_type=" + URLEncoder.encode(payType, "UTF-8") + "&" +
                    "gift_id=" + URLEncoder.encode(giftId, "UTF-8");
            webView.postUrl(url,postData.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void handlePaymentResult() {
        if (payType.equals("4") || payType.equals("5") || payType.equals("6")) {
            Intent intent = new Intent(this, gifCode.class);
            intent.putExtra("isPayment", true);
            startActivity(intent);
            finish();
        }


        if (payType.equals("1") || payType.equals("2") || payType.equals("3")) {
            G.purchaseUpdated = true;
        }

        finish();
    }
}
