/*
 * Runs the media section's home screen: a six-page tab pager with its own bottom tab bar, a
 * right-edge navigation drawer, a date line, a bulletin badge and popup, and an update entry whose
 * behavior depends on G.storeType. onCreate binds every view and wires the pager, tabs and drawer.
 * It then reads the bulletin database and fetches new bulletins once the daily deadline stored in
 * preferences has passed. When storeType is 1 it binds the store's update-check service. Shared
 * state lives mostly in G (preferences, userId, storeType, isUpToDate) plus the static
 * bazaarInstalled flag, which the service connection sets and the update button reads. Downloads
 * go through AndroidNetworking: bulletin images go to the app's files directory, and the APK goes
 * to the public Downloads folder once storage permission is confirmed.
 */
package com.norsavan.book.mediacollection;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityGhab;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditMovafaghiat;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.bulletin.activity.ImageViewFullScreenDir;
import com.norsavan.book.bulletin.adapter.BulletinItem;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.mediacollection.list.CategoryFragment;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment2;
import com.norsavan.book.mediacollection.list.MediaListFragment2;
import com.norsavan.book.mediacollection.list.MediaListFragment3;
import com.norsavan.book.mediacollection.list.SoundFragment;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.settings.User_info;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.webShow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.farsitel.bazaar.IUpdateCheckService;

public class MainActivity extends AppCompatActivity {
    /**
     * Connection created by bindUpdateService and handed to unbindService in unbindUpdateService;
     * it stays null when storeType is not 1, because binding never happens then.
     */
    UpdateServiceConnection updateConnection;
    private ViewPager mainViewPager;
    private TextView dateText, appStatusText;
    TextView tab1Text, tab2Text, tab3Text,
            tab4Text, tab5Text, tab6Text;
    private ImageView appStatusIcon;
    ImageView backImage;
    private LinearLayout statusLayout;
    private DrawerLayout drawerLayout;
    private TextView idText, idLabel;
    ImageView userInfoIcon;
    FrameLayout walletButton, editProfileButton, eduButton,
            abstractButton, logoutButton, settingButton,
            tvButton, motivTvButton, radioButton, tradButton,
            scoreButton, websiteButton, blogButton,
            aparatButton, galleryButton, supportButton,
            faqButton, lawButton, aboutUsButton, updateButton, shortcutButton;

    /**
     * Remote proxy set in onServiceConnected and cleared in onServiceDisconnected; it is only
     * called from inside the connection callback, so it is never used before the binder arrives.
     */
    IUpdateCheckService bazaarService;
    /**
     * Static, so the value outlives this activity and carries over to later instances. The shown
     * code only ever sets it to true, through setBazaarInstalled from the service callback. The
     * update button reads it to choose between opening the store's details page and showing the
     * update dialog.
     */
    private static boolean bazaarInstalled = false;
    /**
     * Writes the static flag and returns the new value; its one caller ignores the return value.
     */
    static boolean setBazaarInstalled(boolean value) {
        bazaarInstalled = value;
        return bazaarInstalled;
    }
    /**
     * Progress dialog for the APK download, created anew for each download. The progress listener
     * writes into it, and both the completion and the error callbacks dismiss it.
     */
    private ProgressDialog downloadDialog;

    // ids of the bottom tab buttons
    int[] tabButtonIds = {
            R.id.tab_btn_4,
            R.id.tab_btn_3,
            R.id.tab_btn_6,
            R.id.tab_btn_2,
            R.id.tab_btn_1,
            R.id.tab_btn_5
    };

    /**
     * Menu icon; its click listener in onCreate opens the drawer at the END edge.
     */
    private LottieAnimationView menuAnimation;


    /**
     * Bulletin store created in onCreate; fetchBulletins and its callbacks dereference it, so the
     * fetch must start only after this is assigned, which onCreate keeps by creating it first.
     */
    BulletinDatabaseHelper bulletinDatabase;
    /**
     * Guard for onDrawerSlide. False means the drawer header still needs refreshing for the
     * current open or close motion. It is set to true after the refresh and reset to false when
     * the drawer finishes opening or closing.
     */
    private Boolean drawerAnimating = false;
    /**
     * Popup built by showBulletinPopup; each call replaces it, and the popup's click listeners and
     * download callback act on whichever dialog is current.
     */
    Dialog bulletinDialog = null;

    /**
     * Pager position last reported by onPageSelected; tab taps change it indirectly through
     * setCurrentItem.
     */
    int selectedTab;

    public MainActivity() {
        new HashMap<>();
    }

    /**
     * Resets all six tab labels to the unselected look (no background, greenl text), then gives
     * the label for index the rounded green background and white text. Pager positions map to
     * labels as 0→tab4Text, 1→tab3Text, 2→tab6Text, 3→tab2Text, 4→tab1Text, 5→tab5Text. This is
     * the same order as tabButtonIds and the fragments added in setupViewPager. An index outside
     * 0–5 leaves every tab unselected.
     */
    private void highlightTab(int index) {
        Log.i("c", String.valueOf(index));

        tab4Text.setBackground(null);
        tab4Text.setTextColor(getResources().getColor(R.color.greenl));

        tab3Text.setBackground(null);
        tab3Text.setTextColor(getResources().getColor(R.color.greenl));

        tab6Text.setBackground(null);
        tab6Text.setTextColor(getResources().getColor(R.color.greenl));

        tab2Text.setBackground(null);
        tab2Text.setTextColor(getResources().getColor(R.color.greenl));

        tab1Text.setBackground(null);
        tab1Text.setTextColor(getResources().getColor(R.color.greenl));

        tab5Text.setBackground(null);
        tab5Text.setTextColor(getResources().getColor(R.color.greenl));

        // The indexes are distinct, so at most one of these branches runs even though they are
        // separate ifs.
        if (index == 0) {
            tab4Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab4Text.setTextColor(getResources().getColor(R.color.white));
        }

        if (index == 1) {
            tab3Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab3Text.setTextColor(getResources().getColor(R.color.white));
        }

        if (index == 2) {
            tab6Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab6Text.setTextColor(getResources().getColor(R.color.white));
        }

        if (index == 3) {
            tab2Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab2Text.setTextColor(getResources().getColor(R.color.white));
        }

        if (index == 4) {
            tab1Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab1Text.setTextColor(getResources().getColor(R.color.white));
        }

        if (index == 5) {
            tab5Text.setBackground(getResources().getDrawable(R.drawable.bg_round_green_l));
            tab5Text.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Builds the adapter with six fragments in a fixed order, so position i here is button i in
     * tabButtonIds and label i in highlightTab. Reordering any one of the three lists alone would
     * make a tap open one page while highlighting another.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Uses the support fragment manager, so the pages are child fragments of this activity and
        // are kept by the adapter for the activity's lifetime.
        MainActivity.TabPagerAdapter adapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new MediaListFragment2(), "Tab 4");
        adapter.addFragment(new CategoryFragment(), "Tab 3");
        adapter.addFragment(new SoundFragment(), "sound");
        adapter.addFragment(new MediaCollectionFragment2(), "Tab 2");
        adapter.addFragment(new MediaListFragment3(), "Tab 5");
        // MediaCollectionFragment lands at position 5, the page onCreate selects at start.
        adapter.addFragment(new MediaCollectionFragment(), "home");

        // The adapter is set before the listener is added; the later setCurrentItem in onCreate
        // therefore reaches onPageSelected with the listener already attached.
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("Mainactivity", String.valueOf(position));
                Log.i("Mainactivity", String.valueOf(positionOffset));
                Log.i("Mainactivity", String.valueOf(positionOffsetPixels));
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step with swipes: whenever the visible page changes, by a
                // swipe or by setCurrentItem, the matching label is highlighted and the position
                // is recorded.
                selectedTab = i;
                highlightTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Fetches the bulletin list for G.userId and reconciles it with the local database and image
     * folder. New bulletins get their image downloaded and a row inserted. Images of the bulletins
     * returned by getOtherBulletins are deleted, and the unread badge is refreshed. If the first
     * entry of the response is new and not yet shown, the popup opens. Finally the next check is
     * scheduled one day later. Without a network it does nothing and Bulletin_check stays
     * unchanged, so the next onCreate tries again.
     */
    private void fetchBulletins() {
        // Images are stored as files/bulletin/<img>; the folder is created here because every
        // download target path includes it. mkdir creates only the last level, which suffices
        // because getFilesDir already exists.
        String bulletinPath = getFilesDir().toString() + "/bulletin/";
        File d = new File(bulletinPath);
        if (!d.exists())
            d.mkdir();

        // The connectivity check runs first, so no request is queued while offline.
        if (isNetworkAvailable()) {
            // A dedicated client with 8-second connect, read and write timeouts, so a slow server
            // fails quickly and ends in onError.
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
            httpClientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();

            Log.i("fetch", MainActivity.class.getName() + "1");
            // POST to Get_bulletin.php on G.baseUrl with the user id as form field "id"; a userId
            // of 0 is sent as the string "0".
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_bulletin.php");
            requestBuilder.addBodyParameter("id", "" + G.userId);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(httpClient);
            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // "post" holds the bulletin array as a JSON string, not a nested array, so
                        // it is parsed a second time. An empty string skips the whole update,
                        // including the badge refresh and the Bulletin_check write. A missing
                        // "post" key throws JSONException, which is only printed and logged.
                        if ( !response.getString("post").isEmpty() ) {
                            JSONArray bulletins = new JSONArray(response.getString("post"));

                            // ids starts with "0" so the list passed to getOtherBulletins is never
                            // empty; for rowids 12 and 15 it ends up as "0,12,15". lastId keeps
                            // the sentinel "0" unless the first entry is new, and the sentinel is
                            // checked before the popup is shown.
                            String ids = "0";
                            String lastId = "0";
                            for (int i = 0; i < bulletins.length(); i++) {
                                JSONObject bulletinObject = bulletins.getJSONObject(i);
                                BulletinItem item = new BulletinItem();
                                item.id = bulletinObject.getString("rowid");
                                item.title = bulletinObject.getString("title");
                                item.subtitle = bulletinObject.getString("subtitle");
                                item.description = bulletinObject.getString("description");
                                item.img = bulletinObject.getString("img");
                                item.actionBtn = bulletinObject.getString("action");
                                item.dateEntry = bulletinObject.getString("dateentry");
                                item.link = bulletinObject.getString("link");
                                item.button = bulletinObject.getString("button");

                                // Only ids missing from the database trigger a download and an
                                // insert. The download runs asynchronously, so the row can exist
                                // before its image file is complete. showBulletinPopup covers this
                                // by downloading again when the file is missing.
                                if ( !bulletinDatabase.exists(item.id) ) {
                                    // download file
                                    downloadFile(G.siteUrl + "upload/app/bulletin/" + item.img, "/bulletin/" + item.img);
                                    bulletinDatabase.insert(item);
                                    // Only position 0 can set lastId, so a popup is considered
                                    // only when the first bulletin in the response is new; new
                                    // entries further down are stored but never pop up.
                                    if ( i == 0 )
                                        lastId = bulletinObject.getString("rowid");
                                }
                                // Every id from the response, whether new or already stored, goes
                                // into the list.
                                ids = ids + "," + item.id;
                            }

                            // remove images of stale bulletins
                            List<BulletinItem> list = bulletinDatabase.getOtherBulletins(ids);

                            // Deletes only the image files of the bulletins getOtherBulletins
                            // returns; this loop does not touch database rows. A file that is
                            // already gone is skipped.
                            for (int i = 0; i < list.size(); i++) {
                                String filename = getFilesDir().toString() + "/bulletin/" + list.get(i).img;
                                File f = new File(filename);
                                if ( f.exists() )
                                    f.delete();
                            }

                            // The badge shows the unread count and is hidden at zero. This repeats
                            // the logic in onCreate so that rows inserted just now show without
                            // restarting the screen.
                            long bulletinCount = bulletinDatabase.countUnread();
                            if ( bulletinCount > 0 ) {
                                FrameLayout frameBulletinNew = findViewById(R.id.bulletin_new);
                                frameBulletinNew.setVisibility(View.VISIBLE);
                                TextView textBulletinNew = findViewById(R.id.bulletin_new_txt);
                                textBulletinNew.setText("" + bulletinDatabase.countUnread());
                            } else {
                                FrameLayout frameBulletinNew = findViewById(R.id.bulletin_new);
                                frameBulletinNew.setVisibility(View.GONE);
                            }

                            // The popup needs a new first bulletin whose id differs from the one
                            // stored under "Bulletin". showBulletinPopup stores the id before
                            // showing it, so each bulletin pops up at most once.
                            if ( !lastId.equals("0") && !lastId.equals(G.preferences.getString("Bulletin", "0")) ) {
                                // show bulletin popup
                                showBulletinPopup(lastId);
                            }
                            // check bulletin again in one day
                            Calendar calendar = Calendar.getInstance();
                            // 86400000 ms is 24 × 60 × 60 × 1000, one day. onCreate compares this
                            // deadline with the current time, so after a non-empty response the
                            // fetch runs at most once a day.
                            G.preferences.edit().putLong("Bulletin_check", calendar.getTimeInMillis() + 86400000L).apply();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                    }
                }

                @Override
                public void onError(ANError error) {

                }
            });
        }
    }

    /**
     * Receives the store's update-check binder. When the service reports a version code of 0 or
     * more for this package, it sets bazaarInstalled. It then shows the update alarm views if the
     * flag is true and hides them otherwise. A remote exception is printed and leaves the views as
     * they were.
     */
    class UpdateServiceConnection implements ServiceConnection
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface wraps the raw binder in the AIDL proxy, so the calls below cross into
            // the store's process.
            bazaarService = IUpdateCheckService.Stub.asInterface(service);
            try {
                // A result of -1 or lower leaves the flag unchanged. Because the flag is static, a
                // true value from an earlier instance survives such a result, and the alarm still
                // shows.
                if (bazaarService.getVersionCode("com.norsavan.book") > -1L) {
                    setBazaarInstalled(true);
                }

                if (bazaarInstalled) {
                    findViewById(R.id.update_alarm).setVisibility(View.VISIBLE);
                    findViewById(R.id.update_alarm_txt).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.update_alarm).setVisibility(View.GONE);
                    findViewById(R.id.update_alarm_txt).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("UpdateCheck", "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            bazaarService = null;
            Log.d("UpdateCheck", "onServiceDisconnected(): Disconnected");
        }
    }

    /**
     * Binds to the update-check service of the store package set below, using its action string.
     * ret is false when the service was not found or binding was refused; in that case
     * onServiceConnected is never called and the alarm keeps the state onCreate gave it.
     */
    private void bindUpdateService()
    {
        Log.i("UpdateCheck", "initService()");

        updateConnection = new UpdateServiceConnection();
        Intent i = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        // setPackage makes the service intent explicit, which bindService requires from API 21
        // onward; an implicit one would throw there.
        i.setPackage("com.farsitel.bazaar");
        boolean ret = bindService(i, updateConnection, Context.BIND_AUTO_CREATE);
        Log.d("UpdateCheck", "initService() bound value: " + ret);
    }

    /**
     * True only when there is an active network that reports itself connected;
     * getActiveNetworkInfo returns null with no network, and that counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Attaches click handlers to the drawer buttons. Most start an activity. Several open a web
     * address and choose how by G.storeType: storeType 1 hands the address to an external browser
     * through ACTION_VIEW, and any other value opens it inside webShow with a "link" extra. This
     * must run after onCreate has assigned the button fields.
     */
    private void setupNavigationClicks() {
        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.wallet.MainActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // A logged-in user goes to EditMovafaghiat and anyone else to EditProfile, though
                // onDrawerSlide hides this button while logged in. This handler is the only one
                // here that also closes the drawer.
                if (G.preferences.getBoolean("login", false)) {
                    intent = new Intent(MainActivity.this, EditMovafaghiat.class);
                } else {
                    intent = new Intent(MainActivity.this, EditProfile.class);
                }
                startActivity(intent);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.END);
            }
        });

        eduButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ActivityContactUs.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // abstractButton opens ActivityAboutUs in the app, while aboutUsButton further down opens
        // a web page.
        abstractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ActivityAboutUs.class);
                MainActivity.this.startActivity(intent);
            }
        });

        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ActivityGhab.class);
                MainActivity.this.startActivity(intent);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // store type: 1 Cafe Bazaar, 0 direct download, 2 Google Play
                if (G.storeType == 1 ) {
                    if (bazaarInstalled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("bazaar://details?id=com.norsavan.book"));
                        intent.setPackage("com.farsitel.bazaar");
                        MainActivity.this.startActivity(intent);

                    } else {
                        showUpdateDialog(MainActivity.this);
                    }
                } else if (G.storeType == 0) {
                    // Offline, an internet error message is shown and nothing is requested.
                    if (isNetworkAvailable()) {

                        OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
                        httpClientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                        httpClientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                        httpClientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                        OkHttpClient httpClient = httpClientBuilder.build();

                        Log.i("fetch", getClass().getName() + "1");
                        // Posts the device UUID and the store type; the reply is expected to carry
                        // "success" and "version".
                        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "check_user_new.php");
                        requestBuilder.addBodyParameter("UUID", G.uuid);
                        requestBuilder.addBodyParameter("type_ISP", String.valueOf(G.storeType));
                        requestBuilder.setPriority(Priority.MEDIUM);
                        requestBuilder.setOkHttpClient(httpClient);
                        requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The defaults decide the outcome when parsing fails: success 0
                                // reports a server error, and version defaults to the installed
                                // G.versionName. Both fields are read in one try. A reply with
                                // "success" but no "version" therefore keeps the installed version
                                // and leaves G.isUpToDate unchanged.
                                int success = 0;
                                String version = G.versionName;
                                try {
                                    success = response.getInt("success");
                                    version = response.getString("version");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (success == 1) {
                                    // Any difference, older or newer, marks the app as outdated. A
                                    // matching version leaves G.isUpToDate as it was, so a false
                                    // value set earlier still takes the download path.
                                    if ( !version.equals(G.versionName) ) {
                                        G.isUpToDate = false;
                                    }
                                    if ( G.isUpToDate ) {
                                        // show update dialog
                                        showUpdateDialog(MainActivity.this);
                                    } else {
                                        // Without permission, the request is started and this tap
                                        // ends. The permission callbacks only create folders, so
                                        // the user has to tap update again to download.
                                        if (hasStoragePermission()) {
                                            File folder = new File(Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_DOWNLOADS
                                            ) + "//ghab//");

                                            if (!folder.exists())
                                                folder.mkdirs();

                                            // setIndeterminate(true) is followed by false, so the
                                            // bar ends up determinate from 0 to 100. Back cancels
                                            // the dialog but touching outside does not, and
                                            // cancelling cancels every request tagged
                                            // "DownloadApp".
                                            downloadDialog = new ProgressDialog(MainActivity.this);
                                            downloadDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                                            downloadDialog.setIndeterminate(true);
                                            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            downloadDialog.setCancelable(true);
                                            downloadDialog.setIndeterminate(false);
                                            downloadDialog.setCanceledOnTouchOutside(false);
                                            downloadDialog.setMax(100);
                                            downloadDialog.show();
                                            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    // cancel the download
                                                    AndroidNetworking.cancel("DownloadApp");
                                                }
                                            });

                                            // Any earlier app.apk is deleted first, so the new
                                            // download never meets an old file of the same name.
                                            String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk";
                                            File apk = new File(apkPath);
                                            if (apk.exists()) {
                                                apk.delete();
                                            }

                                            // The request is tagged "DownloadApp" to match the
                                            // cancel listener above. It saves to
                                            // Downloads/ghab/app.apk, the same path the install
                                            // step reads.
                                            ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download("https://mediaportal.example/app.apk", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/", "app.apk");
                                            downloadBuilder.setTag("DownloadApp");
                                            downloadBuilder.setPriority(Priority.MEDIUM);
                                            ANRequest downloadRequest = downloadBuilder.build();
                                            downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                                    // Percent of bytes received, rounded: 2,500,000 of
                                                    // 10,000,000 gives 0.25 × 100 = 25.
                                                    int progress = (int) Math.round(((double) bytesDownloaded / (1.0 * (double) totalBytes)) * 100);
                                                    downloadDialog.setProgress(progress);
                                                }
                                            });
                                            downloadRequest.startDownload(new DownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    downloadDialog.dismiss();

                                                    try {
                                                        File fileOutput = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk");
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);

                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                            Uri fileUri = FileProvider.getUriForFile(
                                                                    MainActivity.this,
                                                                    MainActivity.this.getApplicationContext().getPackageName() + ".provider",
                                                                    fileOutput);

                                                            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                                                            List<ResolveInfo> resInfoList = MainActivity.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                                            for (ResolveInfo resolveInfo : resInfoList) {
                                                                MainActivity.this.grantUriPermission(MainActivity.this.getApplicationContext().getPackageName() + ".provider", fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            }
                                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                                                        } else {
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                                            intent.setDataAndType(Uri.fromFile(fileOutput),
                                                                    "application/vnd.android.package-archive");
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }
                                                        // Any exception while building or launching the
                                                        // installer intent is only logged; the dialog is
                                                        // already dismissed.
                                                        MainActivity.this.startActivity(intent);
                                                    }
                                                    catch (Exception e) {
                                                        Log.i("error app ", e.toString());
                                                    }
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    // On a failed download, the dialog closes and a file
                                                    // error message is shown.
                                                    downloadDialog.dismiss();
                                                    G.showMessage("خطا در دریافت فایل");
                                                }
                                            });

                                        } else {
                                            requestStoragePermission();
                                        }

                                    }
                                } else {
                                    // A success value other than 1, including the default left by
                                    // a parse failure, shows the server connection error.
                                    G.showMessage("خطا اتصال به سرور.");
                                }

                            }

                            @Override
                            public void onError(ANError error) {

                                G.showMessage("خطا اتصال به سرور.");
                            }
                        });

                    } else {
                        G.showMessage("خطا اتصال به اینترنت.");
                    }
                } else if (G.storeType == 2) {
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.settings.MainActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // storeType 1 opens the live-TV page in an external browser. The other types first ask
        // once to pin a home-screen shortcut and then open the page inside webShow with black
        // colors.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cafe Bazaar builds open the link in the browser
                if ( G.storeType == 1 ) {
                    String urlString = "https://www.telewebion.com/live/tv1";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // add shortcut to live tv
                    if ( !G.preferences.getBoolean("hasCreatedShortcutlivetv", false) ) {
                        // The flag is saved before the pin request, so the request is made at most
                        // once per install. This holds even when the API level is below 26, the
                        // launcher does not support pinning, or the user declines.
                        G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            ShortcutManager shortcutManager = MainActivity.this.getSystemService(ShortcutManager.class);

                            if(shortcutManager.isRequestPinShortcutSupported()){
                                Intent livetvIntent = new Intent(MainActivity.this.getApplicationContext(), webShow.class);
                                livetvIntent.putExtra("link", "https://www.telewebion.com/live/tv1");
                                livetvIntent.setAction(Intent.ACTION_MAIN);

                                // Shortcut id "24" identifies the shortcut to ShortcutManager. Its
                                // intent gets ACTION_MAIN because a shortcut intent without an
                                // action is rejected.
                                ShortcutInfo livetv = new ShortcutInfo.Builder(G.appContext, "24")
                                        .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                        .setIntent(livetvIntent)
                                        .setShortLabel("پخش زنده تلویزیون")
                                        .build();

                                // The callback intent from createShortcutResultIntent is wrapped
                                // as a broadcast PendingIntent with request code 24 and passed to
                                // requestPinShortcut as the success callback.
                                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(livetv);
                                PendingIntent successCallback = PendingIntent.getBroadcast(G.appContext, 24,
                                        pinnedShortcutCallbackIntent, 0);

                                shortcutManager.requestPinShortcut(livetv, successCallback.getIntentSender());
                            }
                        }
                    }

                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://www.telewebion.com/live/tv1");
                    // The "color" and "bcolor" extras hold R.color resource ids, not ARGB values.
                    intent.putExtra("color", R.color.black);
                    intent.putExtra("bcolor", R.color.black);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        motivTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.tv.MainActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RadioMainActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        tradButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/blog/public/article-337";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/blog/public/article-337");
                    intent.putExtra("color", R.color.cyan_green);
                    intent.putExtra("bcolor", R.color.cyan_green);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = null;
                    if (G.storeType == 1)  {
                        intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if (G.storeType == 0) {
                        intent = new Intent(Intent.ACTION_EDIT);
                        intent.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);
                    } else if (G.storeType == 2) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                } catch (Exception e ) {
                    // The message is the same for every failure caught here, including failures of
                    // the storeType 2 web fallback.
                    G.showMessage("برنامه کافه بازار یافت نشد.");
                }
            }
        });

        // Same pattern as tradButton: the in-app branch passes cyan_green resource ids for both
        // color extras; blog, aparat and gallery below repeat it with other addresses.
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/media/";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/media/");
                    intent.putExtra("color", R.color.cyan_green);
                    intent.putExtra("bcolor", R.color.cyan_green);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        blogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/blog/media";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/blog/media");
                    intent.putExtra("color", R.color.cyan_green);
                    intent.putExtra("bcolor", R.color.cyan_green);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        aparatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/aparat/media";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/aparat/media");
                    intent.putExtra("color", R.color.cyan_green);
                    intent.putExtra("bcolor", R.color.cyan_green);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/gallery/media";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/gallery/media");
                    intent.putExtra("color", R.color.cyan_green);
                    intent.putExtra("bcolor", R.color.cyan_green);
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MainTicket_n.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Unlike the website, blog, aparat and gallery buttons, the faq, law and about-us handlers
        // pass no color extras to webShow.
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/help/media/faq";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/help/media/faq");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        lawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/help/media/Policy";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/help/media/Policy");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( G.storeType == 1 ) {
                    String urlString = "https://mediaportal.example/help/media/aboutus";
                    Uri uri = Uri.parse(urlString).buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    MainActivity.this.startActivity(intent);
                } else {
                    // open in application
                    Intent intent = new Intent(MainActivity.this, webShow.class);
                    intent.putExtra("link", "https://mediaportal.example/help/media/aboutus");
                    MainActivity.this.startActivity(intent);
                }
            }
        });

        // Shows a confirmation dialog through DialogHelper. The first listener signs the user out,
        // and the second only dismisses the dialog.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper exitDialog = new DialogHelper(MainActivity.this);
                exitDialog.showExitDialog(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Resets the name and bio to G.defaultName and G.defaultBio, and
                                // clears mobile, login and both VIP flags. The VIP flags are
                                // cleared in preferences and in G, so both persisted and in-memory
                                // checks see a logged-out user. Each apply commits its edit to
                                // memory at once and writes to disk in the background.
                                G.preferences.edit().putString("namefamily", G.defaultName).apply();
                                G.preferences.edit().putString("bio", G.defaultBio).apply();
                                G.preferences.edit().putString("mobile", "").apply();
                                G.preferences.edit().putBoolean("login", false).apply();
                                G.showMessage("خروح از حساب کاربری با موفقیت انجام شد.");
                                G.preferences.edit().putInt("isVIP", 0).apply();
                                G.preferences.edit().putInt("isVIP1", 0).apply();
                                G.isVip = 0;
                                G.isVip1 = 0;

                                // Deletes each cached image under dataDir/databases, including
                                // media_avatar.jpg, which onCreate and onDrawerSlide draw. Files
                                // that are absent are skipped.
                                String profilePath = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
                                File avatar = new File(profilePath);
                                if (avatar.exists()) {
                                    avatar.delete();
                                }
                                String marketAvatarPath = getApplicationInfo().dataDir + "/databases/market_avatar.jpg";
                                File avatarMarket = new File(marketAvatarPath);
                                if (avatarMarket.exists()) {
                                    avatarMarket.delete();
                                }
                                String motivAvatarPath = getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg";
                                File avatarMotiv = new File(motivAvatarPath);
                                if (avatarMotiv.exists()) {
                                    avatarMotiv.delete();
                                }
                                String hesabAvatarPath = getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg";
                                File avatarHesab = new File(hesabAvatarPath);
                                if (avatarHesab.exists()) {
                                    avatarHesab.delete();
                                }
                                String mediaAvatarPath = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
                                File avatarMedia = new File(mediaAvatarPath);
                                if (avatarMedia.exists()) {
                                    avatarMedia.delete();
                                }
                                String mediaCoverPath = getApplicationInfo().dataDir + "/databases/media_cover.jpg";
                                File avatarMediaCover = new File(mediaCoverPath);
                                if (avatarMediaCover.exists()) {
                                    avatarMediaCover.delete();
                                }
                                String linkAvatarPath = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
                                File avatarLink = new File(linkAvatarPath);
                                if (avatarLink.exists()) {
                                    avatarLink.delete();
                                }

                                // go to main activity
                                Intent intent = new Intent(getApplicationContext(), MainFromActivity.class);
                                // CLEAR_TOP removes the activities above MainFromActivity when it
                                // is already in the task and returns there. This activity is not
                                // finished explicitly here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                exitDialog.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                exitDialog.dismissDialog();
                            }
                        },
                        "خروج");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 777) {
                if (!data.getBooleanExtra("result", false)) {
                    finish();
                }
            }
        }
    }

    /**
     * Back first closes a drawer open at the END edge. Only when the drawer is closed does back
     * finish the activity. Any exception is shown as a toast.
     */
    @Override
    public void onBackPressed() {
        try {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(Gravity.END);
            }
            else {
                finish();
            }
        } catch (Exception e) {
            Toast.makeText( this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_collection);
        // Paints the status bar white and sets the light-status-bar flag, so the status icons are
        // drawn dark on it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // When the "finger_media" preference is on, the lock screen starts for request 777. The
        // setup below continues regardless, and onActivityResult decides whether to finish.
        if ( G.preferences.getBoolean("finger_media", false) ) {
            Intent intent = new Intent(this, Finger_sequrity.class);
            intent.putExtra("type", 10);
            startActivityForResult(intent, 777);
        }

        menuAnimation = findViewById(R.id.navigation_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        idText = findViewById(R.id.tv_id);
        idLabel = findViewById(R.id.tv_id_lbl);
        tab4Text = findViewById(R.id.tab_btn4_txt);
        tab3Text = findViewById(R.id.tab_btn3_txt);
        tab6Text = findViewById(R.id.tab_btn6_txt);
        tab2Text = findViewById(R.id.tab_btn2_txt);
        tab1Text = findViewById(R.id.tab_btn1_txt);
        tab5Text = findViewById(R.id.tab_btn5_txt);
        dateText = findViewById(R.id.show_date);
        appStatusIcon = findViewById(R.id.isapp);
        appStatusText = findViewById(R.id.isapptxt);
        FrameLayout gradient = findViewById(R.id.gradient_bg_nav);
        statusLayout = findViewById(R.id.status);

        walletButton = findViewById(R.id.nav_wallet_btn);
        editProfileButton = findViewById(R.id.nav_editprofile_btn);
        eduButton = findViewById(R.id.nav_edu_btn);
        abstractButton = findViewById(R.id.nav_abstact_btn);
        shortcutButton = findViewById(R.id.nav_shortcut_btn);
        updateButton = findViewById(R.id.nav_update_btn);
        settingButton = findViewById(R.id.nav_setting_btn);
        tvButton = findViewById(R.id.nav_tv_btn);
        motivTvButton = findViewById(R.id.nav_tv_motiv_btn);
        radioButton = findViewById(R.id.nav_radio_motiv_btn);
        tradButton = findViewById(R.id.nav_trad_btn);
        scoreButton = findViewById(R.id.nav_scor_btn);
        websiteButton = findViewById(R.id.nav_website_btn);
        blogButton = findViewById(R.id.nav_blog_btn);
        aparatButton = findViewById(R.id.nav_aparat_btn);
        galleryButton = findViewById(R.id.nav_gallery_btn);
        supportButton = findViewById(R.id.nav_support_btn);
        faqButton = findViewById(R.id.nav_faq_btn);
        lawButton = findViewById(R.id.nav_law_btn);
        aboutUsButton = findViewById(R.id.nav_aboutus_btn);
        logoutButton = findViewById(R.id.nav_logout_btn);

        // With six pages, an offscreen limit of 5 keeps all five hidden fragments alive, so
        // switching tabs never rebuilds a page.
        mainViewPager = findViewById(R.id.viewpager);
        mainViewPager.setOffscreenPageLimit(5);
        setupViewPager(mainViewPager);

        // One listener per tab button, indexed like tabButtonIds. tabPosition is a final copy of
        // i, so each anonymous listener keeps its own index. highlightTab is also called directly,
        // so the label updates even when the tapped page is already current and onPageSelected
        // does not fire.
        for (int i = 0; i < tabButtonIds.length; i++) {
            final int tabPosition = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainViewPager.setCurrentItem(tabPosition);
                    highlightTab(tabPosition);
                }
            });
        }

        // The user icon and the avatar frame below both open User_info.
        userInfoIcon = findViewById(R.id.ic_work_list2);
        userInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, User_info.class);
                MainActivity.this.startActivity(intent);
            }
        });

        FrameLayout avatarIcon = findViewById(R.id.btn_nav_avatar);
        avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, User_info.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // The back image finishes this activity without going through onBackPressed, so an open
        // drawer does not stop it.
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts on position 5, the home fragment. The page change reaches onPageSelected, which
        // highlights tab5Text.
        mainViewPager.setCurrentItem(5);

        menuAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.END);
            }
        });

        // The bulletin button opens the bulletin list activity; the badge counts are refreshed
        // only in onCreate and fetchBulletins, not when returning from it.
        FrameLayout bulletinBtn = findViewById(R.id.bulletin_btn);
        bulletinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, com.norsavan.book.bulletin.MainActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        // Called only after every drawer button field above has been assigned.
        setupNavigationClicks();
        // The startup avatar appears only for a logged-in user with media_avatar.jpg present.
        // Otherwise ic_work_list2_ keeps the state the layout gave it.
        if (G.preferences.getBoolean("login", false)) {
            String mediaAvatarPath = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
            File avatar = new File(mediaAvatarPath);
            if (avatar.exists()) {
                CircleImageView mediaAvatarIcon = findViewById(R.id.ic_work_list2_);
                mediaAvatarIcon.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_avatar.jpg"));
                mediaAvatarIcon.setVisibility(View.VISIBLE);
            }
        }

        // Refreshes the drawer header on the first slide callback of each motion. That way it
        // reflects login changes made in other screens while this activity stayed alive.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("drawer", "onDrawerStateChanged");
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // refresh the drawer header once per open or close
                Log.i("drawer", "onDrawerSlide");
                if ( !drawerAnimating ) {
                    // Logged-in branch: gray header, avatar when the file exists, name from
                    // "media_name", mobile number, and G.userId when it is nonzero. It also shows
                    // the active status and the wallet amount from "wallet", and hides
                    // editProfileButton and transfer_user.
                    if (G.preferences.getBoolean("login", false)) {
                        FrameLayout headerNav = findViewById(R.id.header_nav);
                        headerNav.setBackgroundColor(getResources().getColor(R.color.gray_nav));
                        String mediaAvatarPath = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
                        File avatar = new File(mediaAvatarPath);
                        CircleImageView avatarUserInfo = findViewById(R.id.avatar_info_user);
                        avatarUserInfo.setVisibility(View.VISIBLE);
                        if (avatar.exists())
                            avatarUserInfo.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_avatar.jpg"));
                        ((TextView) findViewById(R.id.namefamily)).setText(G.preferences.getString("media_name", ""));
                        findViewById(R.id.namefamily).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.mobile)).setText(G.preferences.getString("mobile", ""));
                        findViewById(R.id.mobile).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.txt_editprofile_btn)).setText("ویرایش پروفایل");

                        if (G.userId != 0) {
                            idText.setText("جی کد: " + G.userId);
                        }

                        findViewById(R.id.frm_user).setVisibility(View.VISIBLE);
                        findViewById(R.id.status_txt).setVisibility(View.VISIBLE);
                        logoutButton.setVisibility(View.VISIBLE);

                        idText.setVisibility(View.VISIBLE);
                        idLabel.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        appStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_active));
                        appStatusText.setText("فعال (رایگان)");
                        editProfileButton.setVisibility(View.GONE);
                        findViewById(R.id.transfer_user).setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.txt_wallet_btn)).setText("کیف پول: " + G.preferences.getInt("wallet", 0) + " تومان");
                        walletButton.setVisibility(View.VISIBLE);
                    } else {
                        // Logged-out branch: white header, blank name and mobile, login label on
                        // the edit-profile entry, and logout and wallet hidden. The id shows only
                        // when G.userId is nonzero, and transfer_user only when G.transfer is 1.
                        FrameLayout headerNav = findViewById(R.id.header_nav);
                        headerNav.setBackgroundColor(getResources().getColor(R.color.white));

                        ((TextView) findViewById(R.id.txt_editprofile_btn)).setText("ورود / ثبت نام");
                        ((TextView) findViewById(R.id.namefamily)).setText("");
                        ((TextView) findViewById(R.id.mobile)).setText("");
                        if (G.userId != 0) {
                            idText.setText("جی کد: " + G.userId);
                            idText.setVisibility(View.VISIBLE);
                            idLabel.setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.status_txt).setVisibility(View.GONE);
                        logoutButton.setVisibility(View.GONE);
                        statusLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.avatar_info_user).setVisibility(View.GONE);
                        findViewById(R.id.frm_user).setVisibility(View.VISIBLE);
                        editProfileButton.setVisibility(View.VISIBLE);

                        if ( G.transfer == 1 )
                            findViewById(R.id.transfer_user).setVisibility(View.VISIBLE);

                        walletButton.setVisibility(View.GONE);
                    }
                    // Set after either branch, so the later slide callbacks of the same motion
                    // skip the refresh.
                    drawerAnimating = true;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "onDrawerOpened");
                // Reset when the drawer finishes opening or closing, so the next motion refreshes
                // the header again.
                drawerAnimating = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i("drawer", "onDrawerClosed");
                drawerAnimating = false;
            }
        });

        // Created before fetchBulletins runs below, which relies on this field.
        this.bulletinDatabase = new BulletinDatabaseHelper(this);
        long bulletinCount = bulletinDatabase.countUnread();
        FrameLayout frameBulletinNew = findViewById(R.id.bulletin_new);
        if ( bulletinCount > 0 ) {
            frameBulletinNew.setVisibility(View.VISIBLE);
            TextView textBulletinNew = findViewById(R.id.bulletin_new_txt);
            textBulletinNew.setText("" + bulletinDatabase.countUnread());
        } else {
            frameBulletinNew.setVisibility(View.GONE);
        }

        // lets fetch bulletins
        Calendar c = Calendar.getInstance();
        // Bulletin_check holds the earliest time of the next fetch, and the default 0 makes a
        // first launch fetch. Example: a non-empty reply received at time T stores T + 86400000,
        // so launches before then skip the fetch.
        if ( G.preferences.getLong("Bulletin_check", 0) < c.getTimeInMillis() ) {
            fetchBulletins();
        }

        // Fills dateText once at creation; the line is not refreshed while the activity stays
        // open.
        showDate();

        // The label shows the installed G.versionName inside the update entry.
        TextView updateText = findViewById(R.id.update_txt);
        updateText.setText("بروز رسانی (" + G.versionName + ")");

        // The alarm shows only for storeType 0 with G.isUpToDate false. For storeType 1, the
        // service connection may show or hide it later.
        if ( G.isUpToDate || G.storeType != 0 ) {
            findViewById(R.id.update_alarm).setVisibility(View.GONE);
            findViewById(R.id.update_alarm_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.update_alarm).setVisibility(View.VISIBLE);
            findViewById(R.id.update_alarm_txt).setVisibility(View.VISIBLE);
        }

        // Bind and unbind are both gated on storeType 1, so every bind made here is paired with an
        // unbind in onDestroy.
        if (G.storeType == 1) {
            bindUpdateService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (G.storeType == 1) {
            unbindUpdateService();
        }
    }

    /**
     * Any exception thrown by unbindService is swallowed, which leaves updateConnection as it was.
     */
    private void unbindUpdateService()
    {
        try
        {
            unbindService(updateConnection);
            this.updateConnection = null;
            Log.d("UpdateCheck", "releaseService(): unbound.");
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 100 is the runtime permission request made below API 30. Grant results follow
        // the order of the permissions array: write at index 0, read at index 1. On grant, only
        // the folders are created and the pending download is not started. On denial, a toast
        // explains.
        if (requestCode == 100 && grantResults.length > 0) {
            // Checking whether user granted the permission or not.
            boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (writePermission && readPermission) {
                Log.d( "permission", "onRequestPermissionsResult: External Storage permissions granted");
                // "//ghab//" and "/ghab/media//" resolve to Downloads/ghab and
                // Downloads/ghab/media because File collapses repeated separators. mkdirs creates
                // any missing parents.
                File folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                ) + "//ghab//");

                if (!folder.exists())
                    folder.mkdirs();

                File f = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                ) + "/ghab/media//");

                if (!f.exists())
                    f.mkdirs();
            } else {
                Log.d( "permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * From API 30, storage access is the all-files-access special permission, granted on a
     * settings screen opened through permissionLauncher. The per-app screen is tried first, and
     * the general list is the fallback if launching it throws. Below API 30, the two runtime
     * permissions are requested with code 100 and answered in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android is 11 (R) or above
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
        }
        else {
            // Android is below 11 (R)
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    // result of the all-files-access settings screen (Android 11 and above)
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // permissionLauncher is registered in a field initializer while the activity is
        // constructed, which meets the rule that registerForActivityResult be called before the
        // activity starts. The result code is ignored; the actual state is read from
        // isExternalStorageManager.
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.d("permission", "onActivityResult: ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On grant, the same two folders as in onRequestPermissionsResult are created; the
                // download still waits for another tap on update.
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    Log.d( "permission", "onActivityResult: Manage External Storage Permission is granted");
                    File folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ) + "//ghab//");

                    if (!folder.exists())
                        folder.mkdirs();

                    File f = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                    ) + "/ghab/media//");

                    if (!f.exists())
                        f.mkdirs();
                } else {
                    Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                    Toast.makeText(MainActivity.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                }
            }
        }
    });

    /**
     * Mirrors requestStoragePermission. API 30 and above need all-files access; older versions
     * need both read and write granted, and a single denial returns false.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            // Write permission
            int writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Read permission
            int readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;

        }
    }

    /**
     * Builds "weekday Y/M/D" for today in the Jalali calendar through DateConverter and puts it in
     * dateText.
     */
    private void showDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 turns it into a 1–12 month.
        String date = DateConverter.toJalaliString(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                "/");

        Integer.parseInt(date.split("/")[2]);

        String weekDay;
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        try {
            // Formats today as its weekday name and parses that name back. The switch then maps
            // the resulting DAY_OF_WEEK to a weekday label. A parse failure or an unmatched value
            // leaves the label empty, and the text then begins with a space.
            currentLocalTime = dayFormat.parse(dayFormat.format(currentLocalTime));
            calendar.setTime(currentLocalTime);
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case 0:
                case Calendar.SATURDAY:
                    weekDay = "شنبه";
                    break;
                case Calendar.SUNDAY:
                    weekDay = "یکشنبه";
                    break;
                case Calendar.MONDAY:
                    weekDay = "دوشنبه";
                    break;
                case Calendar.TUESDAY:
                    weekDay = "سه شنبه";
                    break;
                case Calendar.WEDNESDAY:
                    weekDay = "چهارشنبه";
                    break;
                case Calendar.THURSDAY:
                    weekDay = "پنجشنبه";
                    break;
                case Calendar.FRIDAY:
                    weekDay = "جمعه";
                    break;
                default:
                    weekDay = "";
            }
        } catch (ParseException e) {
            weekDay = "";
            e.printStackTrace();
        }
        // The weekday label goes in front, separated by a single space from the slash-separated
        // date.
        date = weekDay + " " + date;
        dateText.setText(date);
    }

    /**
     * Shows the dialog_lastupdate layout in a transparent, title-less dialog with a 200 ms
     * zoom-in. It closes through btnActive, the back key or a touch outside.
     */
    private void showUpdateDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_lastupdate);

        LinearLayout header = dialog.findViewById(R.id.header);
        LinearLayout root = dialog.findViewById(R.id.rootLayout);
        TextView txtText = dialog.findViewById(R.id.txtText);
        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        TextView btnActive = dialog.findViewById(R.id.btnActive);

        G.scaleWidth(root, 1.3333334F, true);

        Animation myFadeInAnimationz = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        myFadeInAnimationz.setDuration(200);
        root.startAnimation(myFadeInAnimationz);

        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    //download file
    public void downloadFile(String url, String path){
        // Saves url under getFilesDir() joined with path. Because fetchBulletins passes
        // "/bulletin/<img>", the file lands at files/bulletin/<img>. It is fire-and-forget: the
        // callbacks only log, nothing is returned, and an error does not remove the row the caller
        // inserted.
        ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(url, getFilesDir().toString(), path);
        downloadBuilder.setTag("DownloadAudio");
        downloadBuilder.setPriority(Priority.MEDIUM);
        ANRequest downloadRequest = downloadBuilder.build();
        downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                Math.round((double) bytesDownloaded / (1.0 * (double) totalBytes) * 100);
                Log.i("json", "download");
            }
        });
        downloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.i("json", "onDownloadComplete");
            }

            @Override
            public void onError(ANError error) {
                Log.i("json", error.toString());
            }
        });
    }

    /**
     * Shows bulletin lastId from the database in the popup_bulletin layout. The id is saved under
     * "Bulletin" before anything else. So even if the image download fails and the dialog never
     * appears, fetchBulletins will not offer this id again. The dialog is shown only once the
     * image is on disk.
     */
    public void showBulletinPopup(String lastId) {
        G.preferences.edit().putString("Bulletin", lastId).apply();
        bulletinDialog = new Dialog(MainActivity.this);
        bulletinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bulletinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bulletinDialog.setCancelable(true);
        bulletinDialog.setCanceledOnTouchOutside(true);
        bulletinDialog.setContentView(R.layout.popup_bulletin);

        LinearLayout root = bulletinDialog.findViewById(R.id.rootLayout);
        Animation myFadeInAnimationz = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoomin);
        myFadeInAnimationz.setDuration(200);
        root.startAnimation(myFadeInAnimationz);
        G.scaleWidth(root, 1.1764706F, true);

        TextView txtTitle = bulletinDialog.findViewById(R.id.title);
        TextView txtSubtitle = bulletinDialog.findViewById(R.id.subtitle);
        ImageView imgS = bulletinDialog.findViewById(R.id.img);
        TextView txtDesc = bulletinDialog.findViewById(R.id.description);
        TextView txtDate = bulletinDialog.findViewById(R.id.dateentry);
        Button btnLink = bulletinDialog.findViewById(R.id.ok_btn);
        FrameLayout imgBack = bulletinDialog.findViewById(R.id.img_back);
        FrameLayout imgShare = bulletinDialog.findViewById(R.id.img_share);
        FrameLayout imgFullscreen = bulletinDialog.findViewById(R.id.img_fullscreen);

        // getBulletin reads the row fetchBulletins inserted just before calling this method; the
        // popup fills its text fields from that row.
        BulletinDatabaseHelper db = new BulletinDatabaseHelper(this);
        final BulletinItem item = db.getBulletin(lastId);

        txtTitle.setText(item.title);
        txtSubtitle.setText(item.subtitle);
        txtDesc.setText(item.description);
        txtDate.setText(item.dateEntry);

        String bulletinPath = getFilesDir().toString() + "/bulletin/" + item.img;
        File imageFile = new File(bulletinPath);
        // A cached image shows at once. Otherwise it is downloaded to the same files/bulletin path
        // and the dialog is shown from the completion callback.
        if ( imageFile.exists() ) {
            imgS.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
            bulletinDialog.show();
        } else {
            ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(G.siteUrl + "upload/app/bulletin/" + item.img, getFilesDir().toString(), "/bulletin/" + item.img);
            downloadBuilder.setTag("DownloadAudio");
            downloadBuilder.setPriority(Priority.MEDIUM);
            ANRequest downloadRequest = downloadBuilder.build();
            downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    Math.round((double) bytesDownloaded / (1.0 * (double) totalBytes) * 100);
                    Log.i("json", "download");
                }
            });
            downloadRequest.startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    imgS.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
                    bulletinDialog.show();
                }

                @Override
                public void onError(ANError error) {
                }
            });
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulletinDialog.dismiss();
            }
        });

        // Sharing reads the image from disk and sends it as a FileProvider content URI, with the
        // title and the site address as text.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bulletinPath = getFilesDir().toString() + "/bulletin/" + item.img;
                File imageFile = new File(bulletinPath);
                Uri uri = FileProvider.getUriForFile(MainActivity.this , getPackageName() + ".provider", imageFile);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, item.title + "\n" + "https://mediaportal.example");
                startActivity(Intent.createChooser(intent, "Share Image File"));
            }
        });

        // The full-screen viewer receives the absolute image path in the "FileName" extra.
        imgFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewFullScreenDir.class);
                intent.putExtra("FileName", getFilesDir().toString() + "/bulletin/" + item.img);
                startActivity(intent);
            }
        });

        // The button label comes from the bulletin's "button" field, and its action from the
        // "action" field handled below.
        btnLink.setText(item.button);
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item.actionBtn is a numeric string. 1 opens item.link in a browser, 2 opens it
                // in webShow, 4 opens tickets, 5 radio, 6 TV, 7 contact, and 99 the emphasis
                // screen. Any other number does nothing. A non-numeric value makes Integer.valueOf
                // throw NumberFormatException.
                int action = Integer.valueOf(item.actionBtn);
                Intent intent;
                switch (action) {
                    case 1:
                        String urlString = item.link;
                        Uri uri = Uri.parse(urlString).buildUpon().build();
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, webShow.class);
                        intent.putExtra("link", item.link);
                        MainActivity.this.startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(MainActivity.this, MainTicket_n.class);
                        MainActivity.this.startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(MainActivity.this, RadioMainActivity.class);
                        MainActivity.this.startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(MainActivity.this, com.norsavan.book.tv.MainActivity.class);
                        MainActivity.this.startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(MainActivity.this, ActivityContactUs.class);
                        MainActivity.this.startActivity(intent);
                        break;
                    case 99:
                        intent = new Intent(MainActivity.this, com.norsavan.book.emphasis.MainActivity.class);
                        MainActivity.this.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Pager adapter over two parallel lists. addFragment must be called for every page before
     * setAdapter, since getCount reads the list size. Position i returns the i-th added fragment
     * and title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles grow together only in addFragment, so index i in one always matches
         * index i in the other.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
