/*
 * Runs the home screen. onCreate inflates the layout and may start Finger_sequrity for request
 * 777, finishing this activity when that screen returns a false "result". It then wires the tiles,
 * drawer entries and footer icons to screens, web pages or external links, and passes the tiles to
 * ViewAnimationHelper in random order. Bulletins are synced from the server once the stored
 * "Bulletin_check" time has passed, and the local database drives an unread badge and a one-time
 * popup for a newly listed first item. The update entry branches on G.storeType: type 1 binds an
 * update-check service, and type 0 asks the server and downloads an installer once storage access
 * is granted.
 */
package com.norsavan.book.link;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityGhab;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditMovafaghiat;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.ViewAnimationHelper;
import com.norsavan.book.bulletin.activity.ImageViewFullScreenDir;
import com.norsavan.book.bulletin.adapter.BulletinItem;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.settings.User_info;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.farsitel.bazaar.IUpdateCheckService;

public class MainActivity extends AppCompatActivity {

    /**
     * Drawer entries, assigned by view id in onCreate. setupClickListeners dereferences every one
     * of them, so its call must stay after these lookups or it throws NullPointerException.
     */
    FrameLayout navContactBtn, navAboutBtn, navShortcutBtn, navUpdateBtn, navSettingBtn, navTradBtn,
            navScoreBtn, navBlogBtn, navAparatBtn, navGalleryBtn, navSupportBtn, navFaqBtn,
            navLawBtn, navAboutUsBtn, navLogoutBtn, navWalletBtn;

    /**
     * Home-screen tiles. onCreate assigns each one, passes it to G.scaleHeight and G.scaleWidth,
     * adds it to the animation list and gives it a click listener.
     */
    private FrameLayout doListBtn, yadavarBtn, alarmBtn, ghabBtn, aparatBtn, tellUsBtn, bookwebBtn, collectionBtn;
    private LinearLayout inviteBtn, gifBtn, activeBtn;
    private ImageView bookLargeImg, headerImg;
    private LottieAnimationView settingBtnAnim;
    private LottieAnimationView navigationMenuBtn;
    private DrawerLayout drawerLayout;
    private TextView tvId, tvIdLbl;
    private LinearLayout statusLayout;
    private ImageView isAppIcon;
    private TextView isAppText;
    /**
     * Starts false and is reset to false by both onDrawerOpened and onDrawerClosed. The next drag
     * in either direction therefore refreshes the drawer header exactly once.
     */
    private Boolean drawerSlideHandled = false;
    /**
     * Badge on the support tile. The tile's own listener hides it before opening the ticket
     * screen; the drawer's support entry leaves it as it is.
     */
    private TextView ticketNewPost;
    private TextView dateText;
    TextView nameFamilyTop, mobileTop;
    CircleImageView avatarUserTop;

    FrameLayout editProfileBtn;

    /**
     * Update Service connection.
     */
    UpdateServiceConnection updateConnection;

    /**
     * Update service.
     */
    IUpdateCheckService updateService;

    /**
     * Assigned in onCreate before loadBulletins, whose network callback reads it. Any new call to
     * loadBulletins must come after this assignment.
     */
    BulletinDatabaseHelper bulletinDb;
    /**
     * Holds the latest bulletin popup so its button listeners and the deferred image-download
     * callback can reach it. Each showBulletin call replaces the reference without dismissing an
     * earlier popup.
     */
    Dialog popupDialog = null;

    FrameLayout userInfoTopAll;

    /**
     * Static, so it lives as long as the process, not the activity. Only onServiceConnected sets
     * it, and only ever to true. The update entry reads it to choose between opening the store
     * page and showing the last-update dialog.
     */
    private static boolean bazaarInstalled;

    public MainActivity() {
        new HashMap<>();
    }

    /**
     * Syncs bulletins with the server. It posts the user id, inserts unseen items and starts their
     * image downloads, and deletes local rows the server no longer lists along with their images.
     * It then refreshes the unread badge, may pop up the first new item, and stamps the next check
     * time one day ahead.
     */
    private void loadBulletins() {

        // The folder is created before the network check, so even offline the later downloads and
        // showBulletin's file lookups have a parent directory. mkdir creates only this one level
        // under getFilesDir.
        final String directoryPath = getFilesDir().toString() + "/bulletin/";
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            directory.mkdir();
        }

        // Returning here leaves "Bulletin_check" untouched, so the next onCreate tries the sync
        // again.
        if (!isNetworkAvailable()) return;

        // A per-request client with 8-second connect, read and write timeouts; setOkHttpClient
        // attaches it to this request only.
        final OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();

        okHttpClient.connectTimeout(8, TimeUnit.SECONDS);
        okHttpClient.readTimeout(8, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(8, TimeUnit.SECONDS);

        final OkHttpClient client = okHttpClient.build();

        ANRequest.PostRequestBuilder anr = AndroidNetworking.post(G.baseUrl + "Get_bulletin.php");

        // The id is sent as text; "" + G.userId turns 42 into "42".
        anr.addBodyParameter("id", "" + G.userId);

        anr.setPriority(Priority.MEDIUM);
        anr.setOkHttpClient(client);

        anr.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError apiError) {

            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The reply holds the item list as a JSON-encoded string under "post", so it
                    // is parsed a second time. An empty string skips the whole sync, including the
                    // next-check stamp. A missing key throws JSONException, which the catch below
                    // handles.
                    if (!jsonObject.getString("post").isEmpty()) {
                        JSONArray j = new JSONArray(jsonObject.getString("post"));

                        // notRemoveRowId builds a comma-separated keep list seeded with "0";
                        // server ids 12 and 15 give "0,12,15". rowIdFirstItem stays "0" unless the
                        // element at index 0 is new.
                        String notRemoveRowId = "0";
                        String rowIdFirstItem = "0";
                        for (int i = 0; i < j.length(); i++) {
                            JSONObject jsonObject1 = j.getJSONObject(i);

                            BulletinItem bulletinItem = new BulletinItem();
                            bulletinItem.id = jsonObject1.getString("rowid");
                            bulletinItem.title = jsonObject1.getString("title");
                            bulletinItem.subtitle = jsonObject1.getString("subtitle");
                            bulletinItem.description = jsonObject1.getString("description");
                            bulletinItem.img = jsonObject1.getString("img");
                            bulletinItem.actionBtn = jsonObject1.getString("action");
                            bulletinItem.dateEntry = jsonObject1.getString("dateentry");
                            bulletinItem.link = jsonObject1.getString("link");
                            bulletinItem.button = jsonObject1.getString("button");

                            // Only ids the database does not yet hold trigger a download and an
                            // insert. The download runs in the background, so the row can exist
                            // before its image file does. For that reason showBulletin downloads
                            // the image itself when the file is missing.
                            if (!bulletinDb.exists(bulletinItem.id)) {
                                downloadFile(G.siteUrl + "upload/app/bulletin/" + bulletinItem.img, "/bulletin/" + bulletinItem.img);
                                bulletinDb.insert(bulletinItem);
                                // Only index 0 can become the popup. If the first element is
                                // already stored but a later one is new, rowIdFirstItem stays "0"
                                // and no popup appears.
                                if (i == 0) {
                                    rowIdFirstItem = jsonObject1.getString("rowid");
                                }
                            }
                            // Every server id is appended, whether it was just inserted or already
                            // stored.
                            notRemoveRowId += "," + bulletinItem.id;
                        }

                        // The rows getOtherBulletins returns for the keep list are removed. Each
                        // image file is deleted first, while the item's img name is still at hand,
                        // and then the row.
                        List<BulletinItem> bulletinItems = bulletinDb.getOtherBulletins(notRemoveRowId);
                        for (int i = 0; i < bulletinItems.size(); i++) {
                            String filePath = getFilesDir().toString() + "/bulletin/" + bulletinItems.get(i).img;
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            bulletinDb.deleteBulletin(bulletinItems.get(i).id);
                        }

                        // Same badge logic as in onCreate, run again after the inserts and
                        // deletes. countUnread is called once for the test and again for the text.
                        if (bulletinDb.countUnread() > 0) {
                            ((FrameLayout) findViewById(R.id.bulletin_new)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.bulletin_new_txt)).setText("" + bulletinDb.countUnread());
                        } else ((FrameLayout) findViewById(R.id.bulletin_new)).setVisibility(View.GONE);


                        // The popup needs a new first item whose id differs from the "Bulletin"
                        // value that showBulletin stores. Example: stored "15" and new first id
                        // "15" gives no popup, while "16" shows it.
                        if (!rowIdFirstItem.equals("0") && !rowIdFirstItem.equals(G.preferences.getString("Bulletin", "0")))
                            showBulletin(rowIdFirstItem);

                        // add next update time
                        Calendar c = Calendar.getInstance();
                        // 86400000 ms is 24 × 60 × 60 × 1000, one day. onCreate compares this
                        // stamp with the current time to decide whether to sync again.
                        G.preferences.edit().putLong("Bulletin_check", c.getTimeInMillis() + 86400000L).apply();

                    }
                } catch (JSONException e) {
                    // A parse failure skips the stamp as well, so the next launch retries.
                    e.printStackTrace();
                    Log.i("json", e.toString());
                }
            }
        });
    }

    /**
     * Binds the update-check service by its action, limited by setPackage to the store app's
     * package, which makes the intent explicit as bindService requires. BIND_AUTO_CREATE lets the
     * service start on demand, and results arrive in UpdateServiceConnection. When ret is false,
     * onServiceConnected never runs and bazaarInstalled keeps its value.
     */
    private void bindUpdateService() {
        Log.i("UpdateCheck", "initService()");
        updateConnection = new UpdateServiceConnection();
        Intent i = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        boolean ret = bindService(i, updateConnection, Context.BIND_AUTO_CREATE);
        Log.d("UpdateCheck", "initService() bound value: " + ret);
    }

    /**
     * False when there is no active network, or when one exists but is not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Attaches listeners to every drawer entry plus the animated settings icon. It must run after
     * onCreate's findViewById calls, since each field is dereferenced without a null check.
     */
    private void setupClickListeners() {
        navWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, com.norsavan.book.wallet.MainActivity.class);
                startActivity(intent);

            }
        });

        // The "login" flag chooses the target screen, EditMovafaghiat when true and EditProfile
        // otherwise. The drawer is closed after the new screen is started.
        editProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                if(G.preferences.getBoolean("login", false))
                    intent = new Intent(MainActivity.this, EditMovafaghiat.class);
                else
                    intent = new Intent(MainActivity.this, EditProfile.class);

                startActivity(intent);

                DrawerLayout drawer_layout = findViewById(R.id.drawer_layout);
                // Gravity.END matches the side that navigationMenuBtn opens in onCreate.
                drawer_layout.closeDrawer(Gravity.END);
            }
        });

        navContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ActivityContactUs.class);
                startActivity(intent);

            }
        });

        navAboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ActivityAboutUs.class);
                startActivity(intent);

            }
        });

        navShortcutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, ActivityGhab.class);
                startActivity(intent);
            }
        });

        // Branches on G.storeType. Type 1 opens the store page through the store app once the
        // bound service has set bazaarInstalled, and otherwise shows the last-update dialog. Type
        // 0 asks the server and may download an installer. Type 2 opens a market link. Any other
        // value does nothing.
        navUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (G.storeType == 1) {
                    if (bazaarInstalled) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("bazaar://details?id=com.norsavan.book"));
                        i.setPackage("com.farsitel.bazaar");
                        startActivity(i);
                    } else {
                        showUpdateDialog(MainActivity.this);
                    }
                } else if (G.storeType == 0) {

                    // Posts the device UUID and the store type. The reply's "success" and
                    // "version" fields decide between the dialog and a download.
                    if (isNetworkAvailable()) {

                        final OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();

                        okHttpClient.connectTimeout(8, TimeUnit.SECONDS);
                        okHttpClient.readTimeout(8, TimeUnit.SECONDS);
                        okHttpClient.writeTimeout(8, TimeUnit.SECONDS);

                        final OkHttpClient client = okHttpClient.build();

                        ANRequest.PostRequestBuilder anr = AndroidNetworking.post(G.baseUrl + "check_user_new.php");
                        anr.addBodyParameter("UUID", G.uuid);
                        anr.addBodyParameter("type_ISP", String.valueOf(G.storeType));

                        anr.setPriority(Priority.MEDIUM);
                        anr.setOkHttpClient(client);

                        anr.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError apiError) {
                                G.showMessage("خطا اتصال به سرور.");
                            }

                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                // Defaults make a reply without "success" count as a failure and a
                                // reply without "version" leave G.isUpToDate alone. Because getInt
                                // comes first, a missing "success" also skips reading "version".
                                int success = 0;
                                String latest_version = G.versionName;

                                try {

                                    success = jsonObject.getInt("success");
                                    latest_version = jsonObject.getString("version");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (success == 1) {


                                    // Any difference counts, not just a higher number: server
                                    // "2.1" against installed "2.0" starts a download, and so
                                    // would "1.9". This code only ever sets G.isUpToDate to false.
                                    if (!latest_version.equals(G.versionName)) {
                                        G.isUpToDate = false;
                                    }

                                    if (G.isUpToDate) {

                                        showUpdateDialog(MainActivity.this);

                                    } else {
                                        // Without storage access, requestStoragePermission runs
                                        // and nothing is downloaded. The user must tap the entry
                                        // again after granting.
                                        if (hasStoragePermission()) {
                                            // java.io.File collapses repeated separators, so
                                            // "//ghab//" names the same folder as "/ghab/". mkdirs
                                            // also creates any missing parents.
                                            File fileq = new File(Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                            if (!fileq.exists()) {
                                                fileq.mkdirs();
                                            }

                                            // Stored in the field so the progress and completion
                                            // callbacks can reach it. Its final state is
                                            // determinate with max 100, taking the percentage from
                                            // onProgress. Cancelling it cancels every request
                                            // tagged "DownloadApp".
                                            progressDialog = new ProgressDialog(MainActivity.this);
                                            progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                                            progressDialog.setIndeterminate(true);
                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            progressDialog.setCancelable(true);
                                            progressDialog.setIndeterminate(false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            progressDialog.setMax(100);
                                            progressDialog.show();
                                            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    AndroidNetworking.cancel("DownloadApp");
                                                }
                                            });

                                            // The installer always lands at
                                            // Downloads/ghab/app.apk, the same path the completion
                                            // callback rebuilds.
                                            String urls = "https://site.example/app.apk";
                                            String fileName = Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk";

                                            // Deleting the old file first makes the download write
                                            // a fresh file at the path the install intent will
                                            // open.
                                            File file = new File(fileName);
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            ANRequest.DownloadBuilder anj = AndroidNetworking.download(urls,
                                                    Environment.getExternalStoragePublicDirectory(
                                                            Environment.DIRECTORY_DOWNLOADS) + "/ghab/",
                                                    "app.apk");
                                            // This tag must equal the string passed to
                                            // AndroidNetworking.cancel in the dialog's cancel
                                            // listener, or cancelling stops nothing.
                                            anj.setTag("DownloadApp");
                                            anj.setPriority(Priority.MEDIUM);
                                            ANRequest anp = anj.build();
                                            anp.setDownloadProgressListener(new DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                                    // Percent is bytesDownloaded / totalBytes × 100,
                                                    // rounded: 512 of 2048 bytes gives 0.25 × 100 = 25.
                                                    // The math uses doubles, so a zero total raises no
                                                    // ArithmeticException.
                                                    int percentNumber = (int) Math.round(
                                                            (bytesDownloaded * 1.0 / (totalBytes * 1.0)) * 100);
                                                    progressDialog.setProgress(percentNumber);
                                                }
                                            });

                                            anp.startDownload(new DownloadListener() {
                                                @Override
                                                public void onError(ANError anError) {
                                                    progressDialog.dismiss();
                                                    G.showMessage("خطا در دریافت فایل");
                                                }

                                                @Override
                                                public void onDownloadComplete() {

                                                    // Dismissed before building the intent, so the
                                                    // dialog is gone whether launching succeeds or
                                                    // fails.
                                                    progressDialog.dismiss();

                                                    try {
                                                        String fileName = Environment.getExternalStoragePublicDirectory(
                                                                Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk";

                                                        File file = new File(fileName);


                                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                                            Uri apkUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                                                            install.setDataAndType(apkUri, "application/vnd.android.package-archive");


                                                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(install, PackageManager.MATCH_DEFAULT_ONLY);
                                                            for (ResolveInfo resolveInfo : resInfoList) {
                                                                grantUriPermission(getApplicationContext().getPackageName() + ".provider", apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            }

                                                            // NEW_TASK lets the installer start outside this
                                                            // task. The grant flags on the intent give the
                                                            // activity that receives it read access to apkUri.
                                                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        } else {
                                                            install.setAction(Intent.ACTION_VIEW);
                                                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }
                                                        startActivity(install);

                                                    } catch (Exception ex) {
                                                        Log.i("error app ", ex.toString());
                                                    }

                                                }
                                            });

                                        } else {
                                            requestStoragePermission();
                                        }
                                    }

                                } else {
                                    G.showMessage("خطا اتصال به سرور.");
                                }

                            }
                        });
                    } else {
                        G.showMessage("خطا اتصال به اینترنت.");
                    }
                } else if (G.storeType == 2) {
                    String packageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }

            }
        });

        navSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, com.norsavan.book.settings.MainActivity.class);
                startActivity(intent);

            }
        });

        // Opens the same settings screen as the drawer's settings entry.
        settingBtnAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, com.norsavan.book.settings.MainActivity.class);
                startActivity(intent);

            }
        });

        // Most link entries follow this pattern. For storeType 1 the URL opens outside the app
        // through ACTION_VIEW; for every other type webShow is started with the URL in the "link"
        // extra. The parse, buildUpon, build and second parse yield an equivalent Uri.
        navTradBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (G.storeType == 1) {

                    String url1 = "https://site.example/blog/public/article-337";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/blog/public/article-337");
                    startActivity(intent);

                }
            }
        });

        // Types 1 and 0 send the same ACTION_EDIT intent, limited to the store app's package. If
        // no app handles it, ActivityNotFoundException reaches the outer catch, which calls
        // G.showMessage. Type 2 has its own market-to-web fallback, and the outer catch covers
        // only a failure of that fallback too.
        navScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    if (G.storeType == 1) {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if (G.storeType == 0) {
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if (G.storeType == 2) {
                        String packageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }

                } catch (Exception e) {
                    G.showMessage("برنامه کافه بازار یافت نشد.");
                }
            }
        });

        navBlogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.storeType == 1) {

                    String url1 = "https://site.example/blog/link";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/blog/link");
                    startActivity(intent);

                }
            }
        });

        navAparatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (G.storeType == 1) {

                    String url1 = "https://site.example/aparat/link";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/aparat/link");
                    startActivity(intent);

                }
            }
        });

        navGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (G.storeType == 1) {

                    String url1 = "https://site.example/gallery/link";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/gallery/link");
                    startActivity(intent);

                }
            }
        });

        // Opens MainTicket_n. Unlike the support tile on the home screen, it leaves ticketNewPost
        // visible.
        navSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, MainTicket_n.class);
                startActivity(intent);

            }
        });

        navFaqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (G.storeType == 1) {

                    String url1 = "https://site.example/help/link/faq";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/help/link/faq");
                    startActivity(intent);

                }
            }
        });

        navLawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.storeType == 1) {

                    String url1 = "https://site.example/help/link/Policy";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/help/link/Policy");
                    startActivity(intent);

                }
            }
        });

        navAboutUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.storeType == 1) {

                    String url1 = "https://site.example/help/link/aboutus";


                    Uri u = Uri.parse(url1)
                            .buildUpon()
                            .build();

                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                    startActivity(browserIntent1);

                } else {

                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://site.example/help/link/aboutus");
                    startActivity(intent);

                }
            }
        });

        // Logout goes through DialogHelper.showExitDialog, which takes a confirm listener, a
        // cancel listener and the dialog text. Nothing changes until the confirm listener runs.
        navLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final DialogHelper dialogHelper = new DialogHelper(MainActivity.this);

                dialogHelper.showExitDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Each write is applied separately. Name and bio go back to G.defaultName
                        // and G.defaultBio, mobile to "" and login to false, which the drawer and
                        // the login-gated tiles read on their next use.
                        G.preferences.edit().putString("namefamily", G.defaultName).apply();
                        G.preferences.edit().putString("bio", G.defaultBio).apply();
                        G.preferences.edit().putString("mobile", "").apply();
                        G.preferences.edit().putBoolean("login", false).apply();
                        G.showMessage("خروح از حساب کاربری با موفقیت انجام شد.");
                        G.preferences.edit().putInt("isVIP", 0).apply();
                        G.preferences.edit().putInt("isVIP1", 0).apply();
                        // The static copies are reset alongside the "isVIP" and "isVIP1" keys, so
                        // code reading G.isVip or G.isVip1 sees 0 without rereading G.preferences.
                        G.isVip = 0;
                        G.isVip1 = 0;

                        // Each cached image under dataDir/databases is deleted only if present,
                        // and the boolean delete result is ignored. refreshUserInfo and the drawer
                        // both skip setting the avatar when link_avatar.jpg is absent.
                        String pathAvatar = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
                        File fileAvatar = new File(pathAvatar);
                        if (fileAvatar.exists()) {
                            fileAvatar.delete();
                        }

                        String pathMarketAvatar = getApplicationInfo().dataDir + "/databases/market_avatar.jpg";
                        File fileMarketAvatar = new File(pathMarketAvatar);
                        if (fileMarketAvatar.exists()) {
                            fileMarketAvatar.delete();
                        }

                        String pathMotivAvatar = getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg";
                        File fileMotivAvatar = new File(pathMotivAvatar);
                        if (fileMotivAvatar.exists()) {
                            fileMotivAvatar.delete();
                        }

                        String pathHesabdariAvatar = getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg";
                        File fileHesabdariAvatar = new File(pathHesabdariAvatar);
                        if (fileHesabdariAvatar.exists()) {
                            fileHesabdariAvatar.delete();
                        }

                        String pathMediaAvatar = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
                        File fileMediaAvatar = new File(pathMediaAvatar);
                        if (fileMediaAvatar.exists()) {
                            fileMediaAvatar.delete();
                        }

                        String pathMediaCover = getApplicationInfo().dataDir + "/databases/media_cover.jpg";
                        File fileMediaCover = new File(pathMediaCover);
                        if (fileMediaCover.exists()) {
                            fileMediaCover.delete();
                        }

                        String pathLinkAvatar = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
                        File fileLinkAvatar = new File(pathLinkAvatar);
                        if (fileLinkAvatar.exists()) {
                            fileLinkAvatar.delete();
                        }

                        // With CLEAR_TOP, if MainFromActivity is already in the task, the
                        // activities above it are finished, this one included; otherwise a new
                        // instance starts on top. The confirm dialog is dismissed afterwards.
                        Intent intent = new Intent(getApplicationContext(), MainFromActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        dialogHelper.dismissDialog();

                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cancel button only closes the dialog; no preference or file has been
                        // touched at this point.
                        dialogHelper.dismissDialog();
                    }
                }, "خروج");



            }
        });
    }

    /**
     * Called from onDestroy only under the same storeType 1 test that guards bindUpdateService.
     * unbindService throws IllegalArgumentException for a connection that is not bound; that is
     * swallowed, and updateConnection is cleared only after a successful unbind.
     */
    private void unbindUpdateService() {
        try {
            unbindService(updateConnection);
            updateConnection = null;
            Log.d("UpdateCheck", "releaseService(): unbound.");
        } catch (Exception ignored) {
        }
    }

    /**
     * This connection class is for the service update part.
     */
    class UpdateServiceConnection implements ServiceConnection {
        /**
         * Wraps the binder in the service's interface proxy and asks it for this app's version
         * code. Any value above -1, 0 included, sets bazaarInstalled, and the update badge is then
         * shown or hidden. A failing remote call is caught, leaving the badge as onCreate set it.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateService = IUpdateCheckService.Stub.asInterface(service);

            try {
                if (updateService.getVersionCode("com.norsavan.book") > -1) {
                    bazaarInstalled = true;
                }

                // The static flag is tested rather than this call's result, so a true left by an
                // earlier connection in the same process keeps the badge visible even when this
                // call returns -1.
                if (bazaarInstalled == true) {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("UpdateCheck", "onServiceConnected(): Connected");
        }

        /**
         * Runs when the service's process goes away. Only the proxy is dropped; bazaarInstalled
         * and the badge keep their values.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateService = null;
            Log.d("UpdateCheck", "onServiceDisconnected(): Disconnected");
        }
    }

    /**
     * On Android 11 (API 30) and later, all-files access is granted from a Settings page. The
     * app-specific page opens with a package: URI, and if launching it throws, the general page
     * opens instead; both results arrive in permissionLauncher's callback. Earlier versions ask at
     * runtime with request code 100, and the array order here, write then read, is the index order
     * that onRequestPermissionsResult checks.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                permissionLauncher.launch(intent);

            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {
            // Android 10 and Android version lower
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, 100);
        }
    }

    /**
     * Fills dateText with a weekday name, a space, and the string DateConverter.toJalaliString
     * returns for today's year, month and day joined by "/". Calendar.MONTH is zero-based, hence
     * the + 1: March is 2, sent as 3.
     */
    private void showDate() {

        Calendar c = Calendar.getInstance();

        final String showCurrentDate = DateConverter.toJalaliString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "/");

        String dayName = "";

        Integer.parseInt(showCurrentDate.split("/")[2]);

        // The weekday is found by formatting now with the locale's "EEEE" pattern, parsing that
        // text back into a Date and reading DAY_OF_WEEK. The switch maps each Calendar constant,
        // SUNDAY = 1 to SATURDAY = 7, to a Persian name.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        java.util.Date date = null;
        try {
            Calendar now = Calendar.getInstance();
            String str_date = sdf.format(now.getTime());
            date = sdf.parse(str_date);
            now.setTime(date);
            switch (now.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    dayName = "دوشنبه";
                    break;
                case Calendar.TUESDAY:
                    dayName = "سه شنبه";
                    break;
                case Calendar.WEDNESDAY:
                    dayName = "چهارشنبه";
                    break;
                case Calendar.THURSDAY:
                    dayName = "پنجشنبه";
                    break;
                case Calendar.FRIDAY:
                    dayName = "جمعه";
                    break;
                case 0:
                case Calendar.SATURDAY:
                    dayName = "شنبه";
                    break;
                case Calendar.SUNDAY:
                    dayName = "یکشنبه";
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String showDateText = dayName + " " + showCurrentDate;
        dateText.setText(showDateText);

    }

    /**
     * Registered in a field initializer, which runs during construction. registerForActivityResult
     * must be called before the activity reaches STARTED, and calling it later throws
     * IllegalStateException. Only requestStoragePermission launches it, and only on API 30 and
     * later, which is why the callback checks the version again.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("permission", "onActivityResult: ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Once access is granted, both the ghab folder and its media subfolder
                        // under Downloads are created. A refusal only shows a toast, and the user
                        // must start the update again.
                        if (Environment.isExternalStorageManager()) {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                            final File message = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                            if (!message.exists()) {
                                message.mkdirs();
                            }

                            final File message1 = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                            if (!message1.exists()) {
                                message1.mkdirs();
                            }

                        } else {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                            Toast.makeText(MainActivity.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    /**
     * Shared by the installer download's progress, error and completion callbacks. Each new
     * download replaces it with a fresh dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Called from onCreate after dateText, avatarUserTop, nameFamilyTop and mobileTop are
     * assigned, since it dereferences each. When link_avatar.jpg exists, both the drawer avatar
     * and the top avatar show it and the top avatar is made visible; otherwise both keep their
     * layout state. Name and mobile default to "".
     */
    private void refreshUserInfo() {

        showDate();

        final String pathHesabdariAvatar = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
        File file = new File(pathHesabdariAvatar);
        if(file.exists()) {

            ((CircleImageView) findViewById(R.id.avatar_info_user)).setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));
            avatarUserTop.setVisibility(View.VISIBLE);
            avatarUserTop.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));

        }

        nameFamilyTop.setText(G.preferences.getString("link_name", ""));
        mobileTop.setText(G.preferences.getString("mobile", ""));
    }

    /**
     * Builds a dialog from dialog_lastupdate with no title bar and a transparent window
     * background, so only the layout's own shapes show. Back or a touch outside closes it, and so
     * does btnActive through cancel().
     */
    private void showUpdateDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_lastupdate);
        LinearLayout header = dialog.findViewById(R.id.header);
        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
        TextView txtText = dialog.findViewById(R.id.txtText);
        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        TextView btnActive = dialog.findViewById(R.id.btnActive);

        G.scaleWidth(rootLayout, 1.3333334f, true);

        final Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        // The animation's duration is set to 200 ms after loading, whatever duration the zoomin
        // resource declares.
        zoomin.setDuration(200);
        rootLayout.startAnimation(zoomin);

        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Sends a plain-text share through the system chooser. Type 1 puts the store link in the body,
     * and every other type uses the site link. Any exception is printed and G.showMessage is
     * called.
     */
    private void shareApp() {

        try {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");


            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MotiveBook");
            String shareBody;

            if (G.storeType == 1) {
                shareBody = "\n" +
                        "سلام" + "\n" +
                        " جهت نصب مولتی اپلیکیشن قاب روی لینک زیر بزنید:" + "\n\n" +
                        "https://cafebazaar.ir/app/com.norsavan.book/" + "\n\n";
            } else {
                shareBody = "\n" +
                        "سلام" + "\n" +
                        " جهت نصب مولتی اپلیکیشن قاب روی لینک زیر بزنید:" + "\n\n" +
                        "https://www.site.example" + "\n\n";
            }
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sharingIntent, "choose one"));

        } catch (Exception e) {
            e.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }

    /**
     * Checked before the installer download. API 30 and later needs all-files access; earlier
     * versions need both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE, and one missing gives
     * false.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 (API level 30) and higher
            return Environment.isExternalStorageManager();
        } else {
            // Android 10 and Android version lower
            int resultWrite = ContextCompat.checkSelfPermission(
                    this,//context
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int resultRead = ContextCompat.checkSelfPermission(
                    this,//context
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            return resultWrite == PackageManager.PERMISSION_GRANTED &&
                    resultRead == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Starts a background download into getFilesDir() + destContent. For example,
     * "/bulletin/a.jpg" lands in files/bulletin/a.jpg, a folder loadBulletins creates first.
     * Outcomes are only logged, so callers cannot tell whether the file arrived. The tag
     * "DownloadAudio" is the same one showBulletin uses.
     */
    public void downloadFile(String urls,String destContent){

        ANRequest.DownloadBuilder anj = AndroidNetworking.download(urls, getFilesDir().toString(), destContent);
        anj.setTag("DownloadAudio");
        anj.setPriority(Priority.MEDIUM);
        ANRequest anp = anj.build();
        anp.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                int percentNumber = (int) Math.round((bytesDownloaded * 1.0 / (totalBytes * 1.0)) * 100);
                Log.i("json","download");
            }
        });

        anp.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                Log.i("json",anError.toString());
            }

            @Override
            public void onDownloadComplete() {
                Log.i("json","onDownloadComplete");

            }
        });

    }

    /**
     * Shows one bulletin. Its rowId is stored under "Bulletin" first, and the popup is filled from
     * the database row. The popup appears once its image is in place: at once when cached,
     * otherwise after a download. Back dismisses it, share sends the image, fullscreen opens
     * ImageViewFullScreenDir, and the main button runs the item's action code.
     */
    public void showBulletin(final String rowId) {

        // Stored before the image check, so the item counts as shown even when its download fails
        // and the popup never appears. loadBulletins compares this value before calling again.
        G.preferences.edit().putString("Bulletin", rowId).apply();

        // Replaces the field. An earlier popup that is still showing stays open and can no longer
        // be dismissed through this field.
        popupDialog = new Dialog(this);

        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        popupDialog.getWindow().setBackgroundDrawable(colorDrawable);

        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.setContentView(R.layout.popup_bulletin);

        LinearLayout rootLayout = popupDialog.findViewById(R.id.rootLayout);

        final Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomin.setDuration(200);
        rootLayout.startAnimation(zoomin);

        G.scaleWidth(rootLayout, 1.1764705882f, true);

        TextView txtTitle = popupDialog.findViewById(R.id.title);
        TextView txtSubTitle = popupDialog.findViewById(R.id.subtitle);
        ImageView imgView = popupDialog.findViewById(R.id.img);
        TextView txtEntry = popupDialog.findViewById(R.id.description);
        TextView txtDateEntry = popupDialog.findViewById(R.id.dateentry);
        Button btnOk = popupDialog.findViewById(R.id.ok_btn);
        FrameLayout backLayout = popupDialog.findViewById(R.id.img_back);
        FrameLayout shareLayout = popupDialog.findViewById(R.id.img_share);
        FrameLayout fullScreenLayout = popupDialog.findViewById(R.id.img_fullscreen);

        // Reads the row with a new helper instance. item is final so the listeners and the
        // download callback below can capture it.
        final BulletinItem item = new BulletinDatabaseHelper(this).getBulletin(rowId);

        txtTitle.setText(item.title);
        txtSubTitle.setText(item.subtitle);
        txtEntry.setText(item.description);
        txtDateEntry.setText(item.dateEntry);

        String check_file_audio = getFilesDir().toString() + "/bulletin/" + item.img;
        File file1 = new File(check_file_audio);
        // If the image is cached, the popup shows now. Otherwise the image is fetched into the
        // same path and the popup shows only in onDownloadComplete. onError is empty, so a failed
        // download means no popup.
        if (file1.exists()) {
            imgView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
            popupDialog.show();
        } else {
            String urlss = G.siteUrl + "upload/app/bulletin/" + item.img;
            ANRequest.DownloadBuilder anj = AndroidNetworking.download(urlss, getFilesDir().toString(), "/bulletin/" + item.img);
            anj.setTag("DownloadAudio");
            anj.setPriority(Priority.MEDIUM);
            ANRequest anp = anj.build();
            anp.setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    int percentNumber = (int) Math.round((bytesDownloaded * 1.0 / (totalBytes * 1.0)) * 100);
                    Log.i("json", "download");
                }
            });

            anp.startDownload(new DownloadListener() {
                @Override
                public void onError(ANError anError) {
                }

                @Override
                public void onDownloadComplete() {

                    imgView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
                    popupDialog.show();

                }
            });
        }


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        // Shares the cached image through the same ".provider" authority the installer uses, so
        // the provider's paths must cover files/bulletin or getUriForFile throws
        // IllegalArgumentException. The item title and the site link go along as text.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getPathImg = getFilesDir().toString() + "/bulletin/" + item.img;

                File imagePath = new File(getPathImg);
                Uri uri_image = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", imagePath);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri_image);
                intent.putExtra(Intent.EXTRA_TEXT, item.title + "\nhttps://site.example");
                startActivity(Intent.createChooser(intent, "Share Image File"));
            }
        });

        fullScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the absolute file path under "FileName", not a URI.
                Intent intent1 = new Intent(view.getContext(), ImageViewFullScreenDir.class);
                intent1.putExtra("FileName", getFilesDir().toString() + "/bulletin/" + item.img);
                startActivity(intent1);
            }
        });

        // Both the button text and its action come from the server row.
        btnOk.setText(item.button);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                // actionBtn must be numeric text such as "2"; Integer.valueOf throws
                // NumberFormatException otherwise. 1 opens item.link in an outside app, 2 in
                // webShow, 4 to 7 and 99 open fixed screens, and any other number does nothing. No
                // case dismisses the popup, so it is still there after returning.
                switch (Integer.valueOf(item.actionBtn)) {
                    case 1:

                        Uri u = Uri.parse(item.link)
                                .buildUpon()
                                .build();

                        Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                        startActivity(browserIntent1);
                        return;
                    case 2:
                        intent = new Intent(MainActivity.this, webShow.class);
                        intent.putExtra("link", item.link);
                        startActivity(intent);
                        return;
                    case 4:
                        intent = new Intent(MainActivity.this, MainTicket_n.class);
                        startActivity(intent);
                        return;
                    case 5:
                        intent = new Intent(MainActivity.this, RadioMainActivity.class);
                        startActivity(intent);
                        return;
                    case 6:
                        intent = new Intent(MainActivity.this, com.norsavan.book.tv.MainActivity.class);
                        startActivity(intent);
                        return;
                    case 7:
                        intent = new Intent(MainActivity.this, ActivityContactUs.class);
                        startActivity(intent);
                        return;
                    case 99:
                        intent = new Intent(MainActivity.this, com.norsavan.book.emphasis.MainActivity.class);
                        startActivity(intent);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Handles the Finger_sequrity screen started with request 777. resultCode -1 is RESULT_OK;
     * then a false or missing "result" extra finishes this activity. data is read without a null
     * check, so that screen must return an Intent with RESULT_OK. Other codes, such as
     * RESULT_CANCELED (0), leave the activity open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case -1:
                if (requestCode==777){
                    if (!data.getBooleanExtra("result", false)) {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main16);

        // setStatusBarColor and setNavigationBarColor exist only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            //add status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.red_main));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.red_main1));
        }

        G.initActivity(this);

        // When "finger_link" is true, Finger_sequrity starts with "type" 10 for request 777.
        // onCreate keeps building the screen meanwhile, and onActivityResult decides later whether
        // to finish.
        if(G.preferences.getBoolean("finger_link",false)){
            Intent intent=new Intent(this, Finger_sequrity.class);
            intent.putExtra("type",10);
            startActivityForResult(intent,777);
        }
        // Every view later used by refreshUserInfo, setupClickListeners or the listeners is looked
        // up in this block, so those calls must stay below it.
        LinearLayout frmBack = findViewById(R.id.blueHeaderBack);
        LinearLayout rootContent = findViewById(R.id.rootContent);
        ImageView imgFooter = findViewById(R.id.imgFooter);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationMenuBtn = findViewById(R.id.navigation_menu);
        tvId = findViewById(R.id.tv_id);
        tvIdLbl = findViewById(R.id.tv_id_lbl);
        isAppIcon = findViewById(R.id.isapp);
        isAppText = findViewById(R.id.isapptxt);
        FrameLayout gradientNavLayout = findViewById(R.id.gradient_bg_nav);
        statusLayout = findViewById(R.id.status);
        navWalletBtn = findViewById(R.id.nav_wallet_btn);
        editProfileBtn = findViewById(R.id.nav_editprofile_btn);
        navContactBtn = findViewById(R.id.nav_edu_btn);
        navAboutBtn = findViewById(R.id.nav_abstact_btn);
        navShortcutBtn = findViewById(R.id.nav_shortcut_btn);
        navUpdateBtn = findViewById(R.id.nav_update_btn);
        navSettingBtn = findViewById(R.id.nav_setting_btn);
        FrameLayout navTvBtn = findViewById(R.id.nav_tv_btn);
        FrameLayout navTvMotivBtn = findViewById(R.id.nav_tv_motiv_btn);
        FrameLayout navRadioMotivBtn = findViewById(R.id.nav_radio_motiv_btn);
        navTradBtn = findViewById(R.id.nav_trad_btn);
        navScoreBtn = findViewById(R.id.nav_scor_btn);
        FrameLayout navWebSiteBtn = findViewById(R.id.nav_website_btn);
        navBlogBtn = findViewById(R.id.nav_blog_btn);
        navAparatBtn = findViewById(R.id.nav_aparat_btn);
        navGalleryBtn = findViewById(R.id.nav_gallery_btn);
        navSupportBtn = findViewById(R.id.nav_support_btn);
        navFaqBtn = findViewById(R.id.nav_faq_btn);
        navLawBtn = findViewById(R.id.nav_law_btn);
        navAboutUsBtn = findViewById(R.id.nav_aboutus_btn);
        navLogoutBtn = findViewById(R.id.nav_logout_btn);
        bookLargeImg = findViewById(R.id.l_l_book_large);
        doListBtn = findViewById(R.id.l_l_do_list);
        yadavarBtn = findViewById(R.id.l_l_yadavar);
        alarmBtn = findViewById(R.id.l_l_alarm);
        ghabBtn = findViewById(R.id.l_l_ghab);
        aparatBtn = findViewById(R.id.l_l_aparat);
        tellUsBtn = findViewById(R.id.l_l_tellUs);
        inviteBtn = findViewById(R.id.l_l_invite);
        gifBtn = findViewById(R.id.l_l_gif);
        activeBtn = findViewById(R.id.l_l_active);
        headerImg = findViewById(R.id.imgHeader);
        ImageView imgFooter2 = findViewById(R.id.imgFooter);
        bookwebBtn = findViewById(R.id.l_l_bookweb);
        collectionBtn = findViewById(R.id.l_l_collection);
        NavigationView navigationView = findViewById(R.id.nav_view);

        settingBtnAnim = findViewById(R.id.setting_btn);
        TextView radioNewPost = findViewById(R.id.radio_new_post);
        TextView collectionNewPost = findViewById(R.id.collection_new_post);
        TextView tvNewPost = findViewById(R.id.tv_new_post);
        ticketNewPost = findViewById(R.id.ticket_new_post);
        TextView emphasisNewPost = findViewById(R.id.emphasis_new_post);
        FrameLayout gradientNavBg = findViewById(R.id.gradient_bg_nav);
        dateText = findViewById(R.id.show_date);
        nameFamilyTop = findViewById(R.id.namefamily_top);
        mobileTop = findViewById(R.id.mobile_top);
        avatarUserTop = findViewById(R.id.avatar_user_top);

        // Runs before any G.scale call and before the animation setup, and only after every view
        // it touches has been assigned.
        refreshUserInfo();

        G.scaleWidth(rootContent, 1.0101010101f, true);

        G.scaleHeight(frmBack, 3.0864197531f);
        G.scaleWidth(frmBack, 1, true);

        G.scaleHeight(imgFooter, 15.384615f);
        G.scaleWidth(imgFooter, 1, true);

        G.scaleHeight(doListBtn, 4.366812227f);
        G.scaleWidth(doListBtn, 4.366812227f, true);

        G.scaleHeight(yadavarBtn, 4.366812227f);
        G.scaleWidth(yadavarBtn, 4.366812227f, true);

        G.scaleHeight(alarmBtn, 4.366812227f);
        G.scaleWidth(alarmBtn, 4.366812227f, true);

        G.scaleHeight(aparatBtn, 4.366812227f);
        G.scaleWidth(aparatBtn, 4.366812227f, true);

        G.scaleHeight(ghabBtn, 4.366812227f);
        G.scaleWidth(ghabBtn, 4.366812227f, true);

        G.scaleHeight(activeBtn, 4.366812227f);
        G.scaleWidth(activeBtn, 4.366812227f, true);

        G.scaleHeight(gifBtn, 4.366812227f);
        G.scaleWidth(gifBtn, 4.366812227f, true);

        G.scaleHeight(inviteBtn, 4.366812227f);
        G.scaleWidth(inviteBtn, 4.366812227f, true);

        G.scaleHeight(tellUsBtn, 4.366812227f);
        G.scaleWidth(tellUsBtn, 4.366812227f, true);

        G.scaleHeight(bookwebBtn, 4.366812227f);
        G.scaleWidth(bookwebBtn, 4.366812227f, true);

        G.scaleHeight(collectionBtn, 4.366812227f);
        // collectionBtn gets a different value for width than for height, unlike the other tiles,
        // which use the same value for both.
        G.scaleWidth(collectionBtn, 2.197802198f, true);

        G.scaleHeight(bookLargeImg, 4.366812227f);

        userInfoTopAll = findViewById(R.id.user_info_top_all);
        // The header strip and the drawer avatar button both open User_info.
        userInfoTopAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, User_info.class);
                startActivity(intent);

            }
        });

        FrameLayout btnNavAvatar = findViewById(R.id.btn_nav_avatar);
        btnNavAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, User_info.class);
                startActivity(intent);
            }
        });

        // Each footer icon opens a fixed external URL through ACTION_VIEW with no try block around
        // startActivity.
        ImageView footerWebBtn = findViewById(R.id.footer_web_btn);
        footerWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://site.example/";


                Uri u = Uri.parse(url)
                        .buildUpon()
                        .build();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                startActivity(browserIntent);
            }
        });

        ImageView footerWhatsBtn = findViewById(R.id.footer_whats_btn);
        footerWhatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://api.whatsapp.com/send?phone=+980000000000&text=سلام&data=";


                Uri u = Uri.parse(url)
                        .buildUpon()
                        .build();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                startActivity(browserIntent);
            }
        });

        ImageView footerTelegramBtn = findViewById(R.id.footer_telegram_btn);
        footerTelegramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://t.me/example_channel";


                Uri u = Uri.parse(url)
                        .buildUpon()
                        .build();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                startActivity(browserIntent);
            }
        });

        ImageView footerInstaBtn = findViewById(R.id.footer_insta_btn);
        footerInstaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = "https://www.instagram.com/example_channel/";


                Uri u = Uri.parse(url)
                        .buildUpon()
                        .build();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(u.toString()));
                startActivity(browserIntent);
            }
        });

        //animation
        List<View> viewList = new ArrayList<>();
        viewList.add(doListBtn);
        viewList.add(yadavarBtn);
        viewList.add(alarmBtn);
        viewList.add(bookwebBtn);
        viewList.add(bookLargeImg);
        viewList.add(ghabBtn);
        viewList.add(aparatBtn);
        viewList.add(tellUsBtn);
        viewList.add(inviteBtn);
        viewList.add(gifBtn);
        viewList.add(activeBtn);
        viewList.add(collectionBtn);

        // Starts at 350 and grows by 50 for each tile, so the twelve tiles get 350, 400, …, 900 in
        // the order they are drawn.
        int time = 350;
        new ViewAnimationHelper(this, headerImg, 0, 500, R.anim.zoomin);
        // Each pass draws a random index from the remaining list and removes that view, so every
        // view is handed over exactly once. Example: with 12 left the index is 0–11; the next pass
        // picks from 0–10.
        while (viewList.size() > 0) {

            Random r = new Random();
            int random = r.nextInt(viewList.size());

            new ViewAnimationHelper(this, viewList.get(random), time, 200, R.anim.zoomin);
            time = time + 50;
            viewList.remove(random);
        }

        // The footer image and icons get fixed values, 200 and then 1000 to 1450 in steps of 150,
        // all with slide_up.
        new ViewAnimationHelper(this, imgFooter2, 200, 700, R.anim.slide_up);
        new ViewAnimationHelper(this, footerWebBtn, 1000, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footerWhatsBtn, 1150, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footerTelegramBtn, 1300, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footerInstaBtn, 1450, 200, R.anim.slide_up);


        tellUsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hidden before the ticket screen opens. The badge then stays hidden only until
                // the activity is created again.
                ticketNewPost.setVisibility(View.GONE);

                Intent intent = new Intent(MainActivity.this, MainTicket_n.class);
                startActivity(intent);
            }
        });

        inviteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // These web tiles build their URL from G.siteUrl plus a path with "isapp=1" and
                // start webShow with it.
                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "aparat/link?isapp=1"));
            }
        });

        activeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "blog/link?isapp=1"));
            }
        });

        gifBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "gallery/link?isapp=1"));
            }
        });

        ghabBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tile works only when "login" is true. The URL carries a userid taken from
                // the "id" key, with G.userId as the fallback: id 42 gives "...&userid=42".
                // Otherwise G.showMessage is called. The next three tiles follow the same rule
                // with other paths.
                if (G.preferences.getBoolean("login", false)) {

                    startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "link/dashboard?isapp=1&userid=" + G.preferences.getInt("id", G.userId)));

                } else {
                    G.showMessage("جهت استفاده از این قسمت ابتدا ثبت نام نمایید.");
                }
            }
        });

        doListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (G.preferences.getBoolean("login", false)) {

                    startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "link/newshortlink?isapp=1&userid=" + G.preferences.getInt("id", G.userId)));

                } else {
                    G.showMessage("جهت استفاده از این قسمت ابتدا ثبت نام نمایید.");
                }
            }
        });

        alarmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (G.preferences.getBoolean("login", false)) {

                    startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "link/newvisiting?isapp=1&userid=" + G.preferences.getInt("id", G.userId)));

                } else {
                    G.showMessage("جهت استفاده از این قسمت ابتدا ثبت نام نمایید.");
                }
            }
        });

        yadavarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (G.preferences.getBoolean("login", false)) {
                    startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "link/newcv?isapp=1&userid=" + G.preferences.getInt("id", G.userId)));
                } else
                    G.showMessage("جهت استفاده از این قسمت ابتدا ثبت نام نمایید.");
            }
        });
        // collectionBtn and aparatBtn both open the same policy page.
        collectionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "help/link/Policy?isapp=1"));
            }
        });
        aparatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "help/link/Policy?isapp=1"));
            }
        });

        bookLargeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, webShow.class).putExtra("link", G.siteUrl + "link?isapp=1"));
            }
        });

        // Starts the share chooser rather than a page.
        bookwebBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                shareApp();
            }
        });

        navigationMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DrawerLayout drawer_layout = findViewById(R.id.drawer_layout);
                // Opens from the END edge, the same side the edit-profile listener closes.
                drawer_layout.openDrawer(Gravity.END);
            }
        });

        FrameLayout bulletinBtn = findViewById(R.id.bulletin_btn);
        bulletinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, com.norsavan.book.bulletin.MainActivity.class);
                startActivity(intent);
            }
        });

        // Must follow the drawer field lookups above, since every field it uses is dereferenced at
        // once.
        setupClickListeners();

        // The header is refilled in onDrawerSlide, so it is filled as soon as a drag begins rather
        // than after the drawer settles. The slide flag limits this to the first callback of each
        // drag.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("drawer", "onDrawerStateChanged");
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.i("drawer", "onDrawerSlide");
                //drawerSlideHandled is because this method is called many times during onDrawerSlide
                // we want to run all statements in this method for just one time
                if (!drawerSlideHandled) {
                    // Logged in: gray header, avatar image only when the file exists, name and
                    // mobile from G.preferences, and the logout, status and id views shown. Edit
                    // profile and the transfer label are hidden. The wallet entry shows the
                    // "wallet" int: 5000 gives the label followed by 5000.
                    if(G.preferences.getBoolean("login",false)) {

                        FrameLayout headerNav = findViewById(R.id.header_nav);
                        headerNav.setBackgroundColor(getResources().getColor(R.color.gray_nav));
                        final String pathMotivAvatar1 = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
                        File fileMotivAvatar1 = new File(pathMotivAvatar1);
                        ((CircleImageView) findViewById(R.id.avatar_info_user)).setVisibility(View.VISIBLE);
                        if(fileMotivAvatar1.exists())
                            ((CircleImageView) findViewById(R.id.avatar_info_user)).setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));


                        ((TextView) findViewById(R.id.namefamily)).setText(G.preferences.getString("link_name",""));
                        ((TextView) findViewById(R.id.namefamily)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.mobile)).setText(G.preferences.getString("mobile",""));
                        ((TextView) findViewById(R.id.mobile)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txt_editprofile_btn)).setText("ویرایش پروفایل");
                        // An id of 0 is treated as no id, and the label keeps whatever text it
                        // had.
                        if (G.userId != 0) {
                            tvId.setText("جی کد: " + G.userId);
                        }

                        ((LinearLayout) findViewById(R.id.frm_user)).setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.status_txt)).setVisibility(View.VISIBLE);
                        navLogoutBtn.setVisibility(View.VISIBLE);
                        tvId.setVisibility(View.VISIBLE);
                        tvIdLbl.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);

                        isAppIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_active));
                        isAppText.setText("فعال (رایگان)");
                        editProfileBtn.setVisibility(View.GONE);

                        TextView tvTransfer = findViewById(R.id.transfer_user);
                        tvTransfer.setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.txt_wallet_btn)).setText("کیف پول: " + G.preferences.getInt("wallet",0) + " تومان");
                        navWalletBtn.setVisibility(View.VISIBLE);

                    } else {
                        // Logged out: white header, empty name and mobile, no avatar and no
                        // logout. The id views are made visible only for a non-zero G.userId. The
                        // transfer label appears only when G.transfer is 1, and the wallet entry
                        // is hidden.
                        FrameLayout headerNav = findViewById(R.id.header_nav);
                        headerNav.setBackgroundColor(getResources().getColor(R.color.white));
                        ((TextView) findViewById(R.id.txt_editprofile_btn)).setText("ورود / ثبت نام"); TextView tvTransfer;
                        ((TextView) findViewById(R.id.namefamily)).setText("");
                        ((TextView) findViewById(R.id.mobile)).setText("");
                        if (G.userId != 0) {
                            tvId.setText("جی کد: " + G.userId);
                            tvId.setVisibility(View.VISIBLE);
                            tvIdLbl.setVisibility(View.VISIBLE);
                        }
                        ((FrameLayout) findViewById(R.id.status_txt)).setVisibility(View.GONE);
                        navLogoutBtn.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        ((CircleImageView) findViewById(R.id.avatar_info_user)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.frm_user)).setVisibility(View.VISIBLE);

                        editProfileBtn.setVisibility(View.VISIBLE);
                        if(G.transfer == 1) {
                            tvTransfer = findViewById(R.id.transfer_user);
                            tvTransfer.setVisibility(View.VISIBLE);
                        }
                        navWalletBtn.setVisibility(View.GONE);

                    }
                    drawerSlideHandled = true;
                }


            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "onDrawerOpened");
                // Clearing the flag here and in onDrawerClosed is what lets the header refresh
                // again on the next drag.
                drawerSlideHandled = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i("drawer", "onDrawerClosed");
                drawerSlideHandled = false;
            }
        });

        // Created before loadBulletins, whose callback needs it. showBulletin reads rows through
        // its own helper instead.
        bulletinDb = new BulletinDatabaseHelper(this);

        // new bulletin control
        FrameLayout bulletinNew = findViewById(R.id.bulletin_new);
        // The badge comes from local data straight away, without waiting for the network.
        // loadBulletins sets it again after a sync.
        if (bulletinDb.countUnread() > 0) {
            bulletinNew.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bulletin_new_txt)).setText("" + bulletinDb.countUnread());
        } else {
            bulletinNew.setVisibility(View.GONE);
        }

        // check and update for changes
        Calendar c = Calendar.getInstance();
        // "Bulletin_check" holds the epoch milliseconds after which a sync is due, and the default
        // 0 makes the first launch always sync. With a stamp of T + 86400000, a launch at T + 2
        // hours skips and one at T + 25 hours syncs.
        if (G.preferences.getLong("Bulletin_check", 0) < c.getTimeInMillis()) {
            loadBulletins();
        }


        ((TextView) findViewById(R.id.update_txt)).setText("بروز رسانی (" + G.versionName + ")");
        // For storeType 0 the badge follows G.isUpToDate. For type 1 it starts hidden and
        // onServiceConnected may show it later.
        if (!G.isUpToDate && G.storeType == 0) {
            ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
        }

        // onDestroy unbinds under the same test, so G.storeType must keep its value for the life
        // of this activity.
        if (G.storeType == 1) {
            bindUpdateService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate; both are guarded by the same storeType 1 test.
        if (G.storeType == 1) {
            unbindUpdateService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is the one requestStoragePermission uses. An empty grantResults, which
        // Android delivers when the request is interrupted, is skipped. Index 0 is write and 1 is
        // read, following the order of the request array.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            // Both permissions granted creates the ghab and ghab/media folders under Downloads.
            // Anything less only shows a toast, and the update entry must be tapped again.
            if (write && read) {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                final File message = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                if (!message.exists()) {
                    message.mkdirs();
                }

                final File message1 = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                if (!message1.exists()) {
                    message1.mkdirs();
                }
            } else {
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
