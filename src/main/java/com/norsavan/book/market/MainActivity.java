/*
 * Hosts the site's market page in a WebView and lets the page call back into the app. onCreate can
 * start a fingerprint screen under request 777, shows a market dialog until it has been dismissed
 * once, and builds a URL carrying the stored user id and login flag. If a network is up, the
 * WebView is configured, links to the site's own host stay inside it, other http(s) links go to
 * external apps, and file inputs use the system chooser under request 100. The page reaches
 * WebAppBridge as window.android to log out, open profile editing or report its URL.
 * onActivityResult closes both loops: the fingerprint outcome and the chosen files.
 */
package com.norsavan.book.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.settings.Finger_sequrity;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate from G.siteUrl and preferences; a later login or logout does not
     * rebuild it.
     */
    String marketUrl = "";
    private WebView webView;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Holds the page's pending file-input request between onShowFileChooser and onActivityResult;
     * at most one is kept at a time.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    FrameLayout loadingFrame;
    private SwipeRefreshLayout refreshLayout;



    DialogHelper dialog;
    Handler uiHandler;
    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline here
     * just like a network that is present but not connected.
     */
    private boolean isOnline() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose "result" extra is false closes the market; a cancelled
        // fingerprint screen returns another code and leaves the activity open.
        if(resultCode == Activity.RESULT_OK && requestCode == 777){
            if(!data.getBooleanExtra("result",false))
                finish();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathsCallback == null) return;

                // parseResult gives null on cancel, and the callback is always answered and then
                // cleared, so the page's input is never left waiting and the next chooser starts
                // fresh.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                filePathsCallback.onReceiveValue(results);
                filePathsCallback = null;
            }
        } else {
            if (requestCode == 1) {
                if (filePathCallback == null) return;

                // This older path delivers a single Uri, or null when the result is not OK or
                // carries no data.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main20);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.pour));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.pour));
        }
        refreshLayout = findViewById(R.id.swipeContainermain);
        // When the "finger_market" preference is on, the fingerprint screen opens on top of this
        // activity; its outcome is handled under request 777.
        if(G.preferences.getBoolean("finger_market",false)){
            Intent intent = new Intent(MainActivity.this, Finger_sequrity.class);
            intent.putExtra("type",10);
            startActivityForResult(intent,777);
        }
        dialog=new DialogHelper(MainActivity.this);
        if (G.preferences.getBoolean("market_show",true)){
            dialog.showMarketDialog(null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The flag is cleared only on dismissal, so the dialog keeps reappearing until
                    // the user closes it once.
                    G.preferences.edit().putBoolean("market_show",false).apply();
                }
            });
        }
        // For a user id of 42 who is logged in this yields G.siteUrl followed by
        // "market?isapp=1&action=goprofile&user=42&login=true"; without a stored id it falls back
        // to G.userId.
        marketUrl = G.siteUrl+"market?isapp=1&action=goprofile&user="+G.preferences.getInt("userid",G.userId)+"&login="+G.preferences.getBoolean("login",false);
        Log.i("marker",marketUrl);
        webView = findViewById(R.id.webView);
        loadingFrame =  findViewById(R.id.frm_loading);
        loadingFrame.setVisibility(View.VISIBLE);
        uiHandler = new Handler(Looper.getMainLooper());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload fires onPageStarted, which stops the refresh spinner and briefly shows
                // the loading frame.
                webView.reload();
                refreshLayout.setEnabled(true);
            }
        });
        if (isOnline()) {
            webView.setWebViewClient(new PassThroughWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // LOAD_NO_CACHE makes every load, including reloads and back navigation, fetch from
            // the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            // File access is enabled, but pages loaded from file URLs may not read other file or
            // universal origins.
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(false);
            webView.getSettings().setEnableSmoothTransition(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.loadUrl(marketUrl);
            // The page calls these methods as window.android, and the name must match the script
            // injected in onPageFinished.
            webView.addJavascriptInterface(new WebAppBridge(), "android");
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Asks the page to report its current location through the bridge, so
                    // redirects that changed the address are seen too.
                    view.loadUrl("javascript:window.android.onUrlChange(window.location.href);");
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadingFrame.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    // The loading frame is hidden one second after each start, whether or not the
                    // page has finished by then.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingFrame.setVisibility(View.GONE);
                        }
                    }, 1000);

                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Non-web schemes such as tel: or intent: match neither branch and are
                    // dropped, because the method still returns true below.
                    if (isWebUrl(url)) {
                        String host = Uri.parse(url).getHost();
                        // The host match ignores case, so a link whose host differs from
                        // G.siteUrl's host only in letter case still loads in place.
                        if (host != null && host.equalsIgnoreCase(Uri.parse(G.siteUrl).getHost())) {
                            view.loadUrl(url);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                Log.w("MarketBridge", "no activity for link", e);
                            }
                        }
                    }
                    // Returning true means the WebView never follows a link by itself; same-host
                    // pages load only through the explicit loadUrl above.
                    return true;
                }
            };
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Double check that we don't have any existing callbacks
                    if (filePathsCallback != null) {
                        // Answering the older request with null ends it as cancelled before the
                        // new one takes its place.
                        filePathsCallback.onReceiveValue(null);
                        filePathsCallback = null;
                    }
                    filePathsCallback = filePathCallback;

                    Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? fileChooserParams.createIntent() : null;
                    try {
                        // Request code 100 is the one onActivityResult matches to deliver the
                        // chosen files.
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                        // Returning false with the callback cleared tells the WebView no chooser
                        // was shown.
                        filePathsCallback = null;
                        return false;
                    }
                    return true;

                }
            });

        } else {
            webView.setVisibility(View.GONE);
            G.showMessage("دستگاه شما به اینترنت متصل نمی باشد.");
        }
    }

    /**
     * Its methods are invoked by page script through the "android" interface, not on the main
     * thread.
     */
    class WebAppBridge {
        @JavascriptInterface
        public void onLogOut(String str){
            // Resets the stored name, bio, mobile number, login flag and both VIP flags, in
            // preferences and in G.
            G.preferences.edit().putString("namefamily",G.defaultName).apply();
            G.preferences.edit().putString("bio",G.defaultBio).apply();
            G.preferences.edit().putString("mobile", "").apply();
            G.preferences.edit().putBoolean("login", false).apply();
            G.showMessage("خروج از حساب کاربری با موفقیت انجام شد.");
            G.preferences.edit().putInt("isVIP", 0).apply();
            G.preferences.edit().putInt("isVIP1", 0).apply();
            G.isVip = 0;
            G.isVip1 = 0;

            // Each cached avatar or cover image under the databases directory is deleted if
            // present, so the next account does not see the previous user's pictures.
            File myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "market_avatar.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "motiv_avatar.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "hesabdari_avatar.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "media_avatar.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "media_cover.jpg");
            if (myfile.exists())
                myfile.delete();

            myfile = new File(MainActivity.this.getApplicationInfo().dataDir + "/databases/" + "link_avatar.jpg");
            if (myfile.exists())
                myfile.delete();
            Intent k = new Intent(MainActivity.this.getApplicationContext(), MainFromActivity.class);
            // CLEAR_TOP removes any activities above an existing MainFromActivity, so back does
            // not return to the market.
            k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(k);
        }
        @JavascriptInterface
        public void onLogin(String str){
            // The page only triggers navigation; the profile screen gathers the login data itself.
            Intent k = new Intent(MainActivity.this, EditProfile.class);
            MainActivity.this.startActivity(k);
        }
        @JavascriptInterface
        public void onUrlChange(String url) {
            String url1 = url;
            Log.d("MarketBridge", "onUrlChange" + url1);

        }

    }

    private class PassThroughWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


        }
    }


    /**
     * Only http and https count as web links; a null url or one without a scheme returns false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView's history first; only when there is none does the default
        // handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
