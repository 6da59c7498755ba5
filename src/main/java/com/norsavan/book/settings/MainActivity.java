/*
 * Builds the settings screen: most rows open another screen, a web page or a store listing, and
 * the update row runs a flow chosen by G.storeType. For store type 1, onCreate binds to the store
 * app's update-check service; its connection callback sets a static flag and shows or hides the
 * update badge, and onDestroy unbinds. For store type 0, the update row posts to the server and
 * compares the returned version with G.versionName. When G.isUpToDate ends up false, it waits for
 * storage permission through a request-code map, downloads the APK under a progress dialog and
 * starts the package installer. Store type 2 opens the Play listing.
 */
package com.norsavan.book.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norsavan.book.ActivityAparat;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.webShow;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;
import com.farsitel.bazaar.IUpdateCheckService;

public class MainActivity extends AppCompatActivity {
    ImageView backButton, updateAlarmIcon;
    RelativeLayout animatedLayout;
    /**
     * Set when the store service connects and cleared when it disconnects; only onServiceConnected
     * reads it, right after assigning it.
     */
    IUpdateCheckService bazaarService;
    BazaarServiceConnection serviceConnection;
    /**
     * Static, so it outlives this activity instance. The connection callback only ever sets it to
     * true and nothing here sets it back, so later instances in the same process start with it
     * already true.
     */
    private static boolean installedInBazaar;
    /**
     * Shared by the cancel, progress and completion callbacks of one download; each
     * permission-ready run replaces it with a new dialog.
     */
    private ProgressDialog downloadDialog;
    /**
     * Maps each permission request code to the action waiting on it; onRequestPermissionsResult
     * removes the entry when the answer arrives.
     */
    private HashMap<Integer, PermissionCallback> pendingPermissionCallbacks = new HashMap<>();
    /**
     * Incremented per request so overlapping requests get distinct codes: 0, then 1, then 2.
     */
    private int nextRequestCode = 0;

    /**
     * One action to run once storage write access is in place.
     */
    private interface PermissionCallback {
        void onReady();
    }

    /**
     * Runs the callback synchronously when no runtime grant is needed or it is already held.
     * Otherwise the callback is parked under a fresh request code, the system prompt is shown, and
     * onRequestPermissionsResult runs the callback later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithStoragePermission(PermissionCallback callback) {
        // From Android 13 the storage permission is never granted, so it is not waited for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onReady();
        } else {
            // Post-increment: the first request uses code 0 and leaves the counter at 1.
            int requestCode = nextRequestCode++;
            pendingPermissionCallbacks.put(requestCode, callback);
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the entry makes each callback fire at most once; an unknown code gives null and
        // nothing runs.
        PermissionCallback callback = pendingPermissionCallbacks.remove(requestCode);
        // Only index 0 is checked because exactly one permission was asked for. A denial or an
        // empty result drops the callback silently, so the download never starts and no message is
        // shown.
        if (callback != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onReady();
        }
    }

    /** A Service Connection to initiate Service **/
    class BazaarServiceConnection implements ServiceConnection {
        /**
         * Called on the main thread once bindService succeeds; this is the only place that can
         * make the update badge visible for store type 1.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MainActivity.this.bazaarService = IUpdateCheckService.Stub.asInterface(service);
            try {
                // A remote call; any result above -1 raises the static flag, while -1 or lower
                // leaves the flag as it was.
                if(MainActivity.this.bazaarService.getVersionCode("com.norsavan.book") > -1) {
                    MainActivity.installedInBazaar = true;
                }
                // The badge follows the flag and overrides onCreate, which always hides it for
                // store type 1.
                if(MainActivity.installedInBazaar) {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
                }
            } catch(Exception e){
                // A failed remote call lands here, so the badge keeps whatever onCreate set.
                e.printStackTrace();
            }
            Log.d("UpdateCheck", "onServiceConnected(): Connected");
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the service reference is dropped; installedInBazaar keeps its value.
            bazaarService = null;
            Log.d("UpdateCheck", "onServiceDisconnected(): Disconnected");
        }
    }
    /**
     * Shows a small dismissable dialog whose single button cancels it. The update row uses it when
     * the server reports no newer version, or for store type 1 when the store flag is still false.
     */
    private void showUpdateDialog(final Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_lastupdate);

        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);

        Animation anim = AnimationUtils.loadAnimation(c, R.anim.zoomin);
        // The zoom-in animation is forced to 200 ms whatever the resource says.
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        final float scale = 89;
        // scale is a float, so the factor is 100/89 ≈ 1.124 rather than integer 1.
        G.scaleWidth(rootLayout,100/scale,true);

        LinearLayout header = dialog.findViewById(R.id.header);
        TextView txtText = dialog.findViewById(R.id.txtText);
        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        TextView btnActive = dialog.findViewById(R.id.btnActive);

        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();

    }
    /**
     * Binds with BIND_AUTO_CREATE. If bindService returns false, for example because the store app
     * is absent, no connection callback follows, installedInBazaar stays false and the update row
     * falls back to showUpdateDialog.
     */
    private void bindUpdateService() {
        Log.i("UpdateCheck", "initService()");
        this.serviceConnection = new BazaarServiceConnection();
        Intent i = new Intent(
                "com.farsitel.bazaar.service.UpdateCheckService.BIND");
        // An explicit package is required because bindService rejects implicit intents from
        // Android 5.0 on.
        i.setPackage("com.farsitel.bazaar");
        boolean ret = this.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("UpdateCheck", "initService() bound value: " + ret);
    }

    /**
     * serviceConnection stays null unless bindUpdateService ran (store type 1), so the other store
     * types skip unbinding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The store's update service bound in onCreate is let go with the screen.
        if (this.serviceConnection != null) this.unbindService(this.serviceConnection);
    }

    /**
     * getActiveNetworkInfo returns null when no default network exists, which yields false. A true
     * result only means a network is up, not that the server is reachable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main6);
        // setStatusBarColor exists only from API 21, hence the guard.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }
        G.initActivity(this);
        backButton = (ImageView)findViewById(R.id.img_back);
        updateAlarmIcon = (ImageView) findViewById(R.id.update_alarm);
        animatedLayout = (RelativeLayout) findViewById(R.id.txt_faal);
        // 46/46 is integer division, so the factor passed is exactly 1.
        G.scaleWidth(animatedLayout, 46/46,true);


        final float scalelayout = 189;
        // scalelayout is a float, so 1000/189 ≈ 5.291 is passed without truncation.
        G.scaleHeight(animatedLayout, 1000 / scalelayout);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        ((TextView)findViewById(R.id.update_txt)).setText("بروز رسانی (" + G.versionName + ")");

        // The badge shows only when G.isUpToDate is false and the store type is 0. Every other
        // case hides it, and for type 1 the service callback may show it later.
        if(! G.isUpToDate) {
            if(G.storeType == 0) {
                updateAlarmIcon.setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.update_alarm_txt)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
            }
        } else {
            ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
        }

        ((FrameLayout)findViewById(R.id.user_info_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, User_info.class);
                startActivity(intent);
            }
        });

        ((FrameLayout)findViewById(R.id.alarm_setting_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AlarmSetting.class);
                startActivity(intent);
            }
        });

        // Stays false when the fingerprint service is unavailable (null) or reports no sensor
        // hardware.
        boolean fingerprintEnable = false;
        FingerprintManager android_fingerprint = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        if (android_fingerprint != null)
            if(android_fingerprint.isHardwareDetected())
                fingerprintEnable = true;

        FrameLayout fingerSettingBtn = (FrameLayout)findViewById(R.id.finger_setting_btn);


        // Without hardware the row gets no click listener, so the half-transparent row does
        // nothing when tapped.
        if(fingerprintEnable) {
            fingerSettingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, Finger_setting.class);
                    startActivity(intent);
                }
            });
        } else {
            fingerSettingBtn.setAlpha(0.5f);
        }

        ((FrameLayout)findViewById(R.id.user_gift_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.gift.MainActivity.class);
                startActivity(intent);

            }
        });

        FrameLayout userWalletBtn = (FrameLayout)findViewById(R.id.user_wallet_btn);
        TextView walletSplite = (TextView)findViewById(R.id.wallet_splite);

        // The wallet row and its divider are shown only when the "login" preference is true; a
        // missing key counts as false and hides them.
        if( !G.preferences.getBoolean("login",false) ){
            userWalletBtn.setVisibility(View.GONE);
            walletSplite.setVisibility(View.GONE);
        }else{
            userWalletBtn.setVisibility(View.VISIBLE);
            walletSplite.setVisibility(View.VISIBLE);
        }

        userWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.wallet.MainActivity.class);
                startActivity(intent);

            }
        });

        ((FrameLayout)findViewById(R.id.user_rank_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store types 0 and 1 both open the store app's details page for this package, and
                // type 2 opens the Play listing; any other type does nothing. A missing store app
                // throws ActivityNotFoundException, which the outer catch turns into a message.
                try {
                    Intent intent;
                    if(G.storeType == 1) { //by bazaar
                        intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + MainActivity.this.getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if(G.storeType == 0) {
                        intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + MainActivity.this.getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if(G.storeType == 2) {
                        String appPackageName = getPackageName();
                        try {
                            // The market link opens in whatever app handles it; if none does, the
                            // inner catch falls back to the Play web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }

                } catch (Exception e) {
                    G.showMessage("برنامه کافه بازار یافت نشد.");
                }

            }
        });

        FrameLayout update_btn = (FrameLayout)findViewById(R.id.user_update_btn);

        // The bind is asynchronous, so a tap on the update row before onServiceConnected runs
        // still sees installedInBazaar as false.
        if(G.storeType == 1) {
            this.bindUpdateService();
        }

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(G.storeType == 1) {  // Bazaar
                    // With the flag still false the user gets the dialog instead of the store
                    // page.
                    if(MainActivity.installedInBazaar) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=com.norsavan.book"));
                        intent.setPackage("com.farsitel.bazaar");
                        MainActivity.this.startActivity(intent);
                    } else {
                        showUpdateDialog(MainActivity.this);
                    }

                } else if(G.storeType == 0) { // SITE
                    // When offline, a message is shown and no request is made.
                    if(MainActivity.this.isNetworkConnected()) {
                        // A private client with 8-second connect, read and write timeouts, so a
                        // stalled server ends in onError instead of hanging.
                        OkHttpClient.Builder b = new OkHttpClient().newBuilder();
                        b.connectTimeout(8, TimeUnit.SECONDS);
                        b.readTimeout(8, TimeUnit.SECONDS);
                        b.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient httpClient = b.build();

                        Log.i("fetch", getClass().getName() + "" + "1");

                        // Form-encoded POST carrying the device UUID and the store type as a
                        // string, such as "0".
                        ANRequest.PostRequestBuilder androidBuilder = AndroidNetworking.post(G.baseUrl + "check_user_new.php");
                            androidBuilder.addBodyParameter("UUID", G.uuid);
                            androidBuilder.addBodyParameter("type_ISP", String.valueOf(G.storeType));


                        androidBuilder.setPriority(Priority.MEDIUM);
                        androidBuilder.setOkHttpClient(httpClient);
                        androidBuilder.build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Defaults cover parse failures. If "success" is missing,
                                        // success stays 0 and the error message is shown. If only
                                        // "version" is missing, lastVersion equals the local
                                        // version and the flag is left alone.
                                        int success = 0;
                                        String lastVersion = G.versionName;
                                        try {
                                            success = response.getInt("success");
                                            lastVersion = response.getString("version");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (success == 1) {
                                            // The flag is only ever lowered here. Server "2.1"
                                            // against local "2.0" sets it false and leads to the
                                            // download. If it was already false, the download runs
                                            // even when the versions match.
                                            if (!lastVersion.equals(G.versionName))
                                                G.isUpToDate = false;
                                            if (G.isUpToDate) {
                                                showUpdateDialog(MainActivity.this);
                                            } else { // Download the new app version

                                                // The download is deferred until storage permission
                                                // is settled; on denial nothing further happens.
                                                MainActivity.this.runWithStoragePermission(new PermissionCallback() {
                                                    @Override
                                                    public void onReady() {
                                                        // java.io.File collapses the doubled separators, so
                                                        // this is the same Downloads/ghab directory the
                                                        // download writes to below; mkdirs creates it
                                                        // together with any missing parents.
                                                        File fileGhab = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                                        if (!fileGhab.exists()) {
                                                            fileGhab.mkdirs();
                                                        }

                                                        // The dialog is created per run and stored in the
                                                        // field that the progress and completion callbacks
                                                        // read.
                                                        MainActivity.this.downloadDialog = new ProgressDialog(MainActivity.this);
                                                        MainActivity.this.downloadDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                                                        MainActivity.this.downloadDialog.setIndeterminate(true);
                                                        MainActivity.this.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                        // Back cancels the dialog, and the cancel listener
                                                        // then aborts the request by its tag.
                                                        MainActivity.this.downloadDialog.setCancelable(true);
                                                        MainActivity.this.downloadDialog.setIndeterminate(false);
                                                        MainActivity.this.downloadDialog.setCanceledOnTouchOutside(false);
                                                        MainActivity.this.downloadDialog.setMax(100);
                                                        MainActivity.this.downloadDialog.show();
                                                        MainActivity.this.downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                            public void onCancel(final DialogInterface dialog) {
                                                                // Must match the tag set on downloadBuilder, or
                                                                // cancelling would not reach the request.
                                                                AndroidNetworking.cancel("DownloadApp");
                                                            }
                                                        });

                                                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk";
                                                        File apk = new File(path);

                                                        // The old APK is deleted first so the file the
                                                        // installer opens is the one from this download.
                                                        if (apk.exists())
                                                            apk.delete();
                                                        // The directory and file name here must match the
                                                        // path used when launching the installer.
                                                        ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download("https://app-site.example/app.apk", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/", "app.apk");
                                                        downloadBuilder.setTag("DownloadApp");
                                                        downloadBuilder.setPriority(Priority.MEDIUM);

                                                        final ANRequest downloadAppRequest = downloadBuilder.build();
                                                        downloadAppRequest.setDownloadProgressListener(new DownloadProgressListener() {
                                                            @Override
                                                            public void onProgress(final long bytesDownloaded, final long totalBytes) {
                                                                // Whole percent for a dialog whose max is 100: 512
                                                                // of 2048 bytes gives 25.0, rounded to 25.
                                                                double donnner = ((double) bytesDownloaded * 1.0) / ((double) totalBytes * 1.0) * 100.0;
                                                                int downloaded = (int) Math.round(donnner);
                                                                MainActivity.this.downloadDialog.setProgress(downloaded);
                                                            }
                                                        });
                                                        downloadAppRequest.startDownload(new DownloadListener() {
                                                            @Override
                                                            public void onDownloadComplete() {
                                                                // The dialog is closed before the installer takes
                                                                // over the screen.
                                                                MainActivity.this.downloadDialog.dismiss();
                                                                try {
                                                                    File filecheck = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk");
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                    if (Build.VERSION.SDK_INT >= 24) {

                                                                        Uri SoundUri = FileProvider.getUriForFile(
                                                                                MainActivity.this,
                                                                                MainActivity.this .getApplicationContext().getPackageName() + ".provider",filecheck);
                                                                        intent.setDataAndType(SoundUri, "application/vnd.android.package-archive");

                                                                        // Resolves the activities that can open the APK; a
                                                                        // URI grant is issued once per match.
                                                                        List<ResolveInfo> resInfoList = MainActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                                                        for (ResolveInfo resolveInfo : resInfoList) {
                                                                            MainActivity.this.grantUriPermission(MainActivity.this.getApplicationContext().getPackageName()+".provider",SoundUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        }

                                                                        // setFlags replaces any flags set before, so the
                                                                        // read and write grant flags go in this call
                                                                        // alongside NEW_TASK and CLEAR_TOP.
                                                                        intent.setFlags(
                                                                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                                                                    } else {

                                                                        intent.setAction(Intent.ACTION_VIEW);
                                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        // On these older versions the raw file URI is handed
                                                                        // over directly, together with a flag telling the
                                                                        // installer the package is not from an unknown
                                                                        // source.
                                                                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                                                                        intent.setDataAndType(Uri.fromFile(filecheck), "application/vnd.android.package-archive");
                                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                    }
                                                                    MainActivity.this.startActivity(intent);
                                                                } catch (Exception e) {
                                                                    // Any failure while building or launching the
                                                                    // install intent is only logged, so the user sees
                                                                    // the dialog close and nothing else.
                                                                    Log.i("error app ", e.toString());
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(final ANError anError) {
                                                                // The progress dialog is closed before the failure
                                                                // message is shown.
                                                                MainActivity.this.downloadDialog.dismiss();
                                                                G.showMessage("خطا در دریافت فایل");
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                        } else {
                                            // Reached when "success" is anything but 1, including
                                            // when it could not be parsed.
                                            G.showMessage("خطا اتصال به سرور.");
                                        }
                                    }

                                    // Transport or HTTP failures of the version check show the
                                    // same message as a failed check.
                                    public void onError(final ANError anError) {
                                        G.showMessage("خطا اتصال به سرور.");
                                    }
                                });
                    } else {
                        G.showMessage("خطا اتصال به اینترنت.");
                    }
                } else if (G.storeType == 2) { //g_play
                    // Same Play path as the rank row: market link first, with the web page as
                    // fallback.
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });

        ((FrameLayout)findViewById(R.id.user_backup_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityAparat.class);
                startActivity(intent);
            }
        });


        ((FrameLayout)findViewById(R.id.user_law_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each web row passes the page address to webShow in the "link" extra; the three
                // rows below follow the same pattern with other pages.
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link","https://app-site.example/help/public/Policy");
                startActivity(intent);
            }
        });


        ((FrameLayout)findViewById(R.id.user_faq_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link","https://app-site.example/help/public/faq");
                startActivity(intent);
            }
        });
        ((FrameLayout)findViewById(R.id.user_contact_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link","https://app-site.example/help/public/contactus");
                startActivity(intent);
            }
        });
        ((FrameLayout)findViewById(R.id.user_about_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link","https://app-site.example/help/public?category=aboutus");
                startActivity(intent);
            }
        });
    }




}
