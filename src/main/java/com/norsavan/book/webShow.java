/*
 * Shows one web page in a WebView after checking for a network, colouring the system bars first
 * when asked. onCreate does all the setup: it requires a link, stops early when offline, and
 * otherwise configures the view, installs a client that drives the progress bar and routes links,
 * and loads the page. onKeyDown then walks the WebView history before letting Back close the
 * screen.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * The in-app browser: shows the page in the "link" extra. The optional "color" and "bcolor"
 * extras are colour resources for the status bar and the navigation bar.
 */
public class webShow extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * getActiveNetworkInfo returns null when no network is active, and that counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_show);
        int color = getIntent().getIntExtra("color", 0);
        int bcolor = getIntent().getIntExtra("bcolor", 0);
        // Window bar colours need API 21; below that the extras are ignored, and 0 means the extra
        // was absent.
        if (Build.VERSION.SDK_INT >= 21) {
            if (color != 0) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
            }
            if (bcolor != 0) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, bcolor));
            }
        }
        // The views are looked up before the link check, so webView is set by the time onKeyDown
        // reads it.
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);
        String link = getIntent().getStringExtra("link");
        if (link == null) {
            finish();
            return;
        }
        // When offline the activity stays open with both views hidden and nothing loaded, so Back
        // just closes it.
        if (!isOnline()) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            G.showMessage("دستگاه شما به اینترنت متصل نمی باشد.");
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new page, including links reloaded below, shows the bar again until
                // onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    view.loadUrl(url);
                } else {
                    // Links to other apps (telegram, whatsapp, bazaar, tel) open outside.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            }
        });
        webView.loadUrl(link);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
