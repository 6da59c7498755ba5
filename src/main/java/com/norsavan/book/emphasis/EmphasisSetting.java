/*
 * Screen for the daily time, repeat count and alarm switch of emphasis phrases, stored through
 * EmphasisDbHelper. onCreate fills the pickers from the stored setting, and the save handler
 * writes them back and closes the screen. alarmFlag is the state shared between the switch
 * listener and the save handler. The sync button starts two asynchronous jobs side by side: a JSON
 * fetch that replaces the phrase rows, and a zip download shown in progressDialog. The zip is
 * extracted only after entriesStayInside accepts every entry.
 */
package com.norsavan.book.emphasis;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.emphasis.adapter.EmphasisSettings;
import com.norsavan.book.emphasis.adapter.Phrase;
import com.norsavan.book.emphasis.database.EmphasisDbHelper;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
import ir.mahdi.mzip.zip.ZipArchive;

public class EmphasisSetting extends AppCompatActivity {

    Button saveButton, syncButton;
    NumberPicker minPicker, hourPicker, numPicker;
    ImageView backButton;
    EmphasisDbHelper database;
    EmphasisSettings settings;
    FrameLayout loadingView;
    /**
     * Holds "1" or "0" to mirror the switch, and is passed to updateSetting on save.
     */
    String alarmFlag = "0";
    private SwitchButton switchButton;
    private ProgressDialog progressDialog;

    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null) or when
     * the active one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts to Get_emphasis.php with 8-second connect, read and write timeouts, while the loading
     * overlay is shown. Without a network it only shows a message.
     */
    private void syncFromServer() {
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();
            Log.i("fetch", EmphasisSetting.class.getName() + "1");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "Get_emphasis.php");
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(client);
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject res) {

                    try {
                        Log.i("MainActivity", res.toString());
                        // The "post" field holds the array as a JSON string, so it is parsed a
                        // second time below. An empty string leaves the stored rows untouched and
                        // just hides the overlay.
                        if (!res.getString("post").isEmpty()) {

                            JSONArray data = new JSONArray(res.getString("post"));
                            data.length();
                            // Rows of type "0" are removed before the new list is inserted, so
                            // repeated syncs do not pile up copies. Each new phrase gets status
                            // "0", an empty translation and the server's rowid.
                            database.deleteByType("0");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                Phrase phrase = new Phrase();
                                phrase.phrase = jsonObject.getString("phrase");
                                phrase.status = "0";
                                phrase.translation = "";
                                phrase.rowId = jsonObject.getString("rowid");
                                database.insertEmphasis(phrase);
                            }
                            loadingView.setVisibility(View.GONE);
                            G.showMessage("لیست عبارات تاکیدی با موفقیت به روزرسانی شد.");
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                    }
                }

                @Override
                public void onError(ANError error) {
                    G.showMessage("اینترنت متصل نیست");
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emphasis_setting);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.green));
        }

        switchButton = findViewById(R.id.switch_button);
        minPicker = findViewById(R.id.min_picker);
        hourPicker = findViewById(R.id.houre_picker);
        numPicker = findViewById(R.id.num_picker);
        syncButton = findViewById(R.id.btn_sync);
        saveButton = findViewById(R.id.btn_save);
        backButton = findViewById(R.id.img_back);
        loadingView = findViewById(R.id.loading);

        database = new EmphasisDbHelper(EmphasisSetting.this);
        settings = database.getSetting();

        //عدد دار کردن پیکرها
        android.widget.NumberPicker.Formatter decimalFormatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 7 shows as "07".
                return String.format("%02d", value);
            }
        };

        // Hours range 0–23, minutes 0–59 and the repeat count 1–99.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(decimalFormatter);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(decimalFormatter);
        numPicker.setMinValue(1);
        numPicker.setMaxValue(99);
        numPicker.setFormatter(decimalFormatter);

        //مقادیر قبلی
        if (settings.time.length() > 0) {

            // The stored time has the form "hour:minute" without padding, as written on save (e.g.
            // "7:5"). Index 1 is the minute and index 0 the hour.
            minPicker.setValue(Integer.parseInt(settings.time.split(":")[1]));
            hourPicker.setValue(Integer.parseInt(settings.time.split(":")[0]));
        } else {

            // When no time is stored, the pickers start at the current clock time, formatted with
            // '-' and split on it.
            String timeStamp = new SimpleDateFormat("HH-mm").format(new Date());
            minPicker.setValue(Integer.parseInt(timeStamp.split("-")[1]));
            hourPicker.setValue(Integer.parseInt(timeStamp.split("-")[0]));
        }

        // The switch starts on only when alarm_emphasis (default false) and alarm_all (default
        // true) are both true.
        if (G.preferences.getBoolean("alarm_emphasis", false) && G.preferences.getBoolean("alarm_all", true)) {

            switchButton.setChecked(true);
            alarmFlag = "1";
        } else {

            switchButton.setChecked(false);
            alarmFlag = "0";
        }

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {

                    alarmFlag = "1";
                } else {

                    alarmFlag = "0";
                }
            }
        });

        // repeatCount is a numeric string; a fresh EmphasisSettings holds "10".
        numPicker.setValue(Integer.parseInt(settings.repeatCount));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, 7 hours and 5 minutes are saved as "7:5", which the parsing in
                // onCreate reads back.
                database.updateSetting(hourPicker.getValue() + ":" + minPicker.getValue(), String.valueOf(numPicker.getValue()), alarmFlag);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // syncFromServer returns at once, so the phrase fetch and the zip download below
                // run at the same time.
                syncFromServer();
                // Any earlier archive is removed so the download writes a fresh file.
                String path = getFilesDir().toString() + "/emphasis.zip";
                File file = new File(path);
                if (file.exists()) {

                    file.delete();
                }

                // The later setIndeterminate(false) leaves the bar determinate, with max 100 to
                // match the percentage from onProgress. Back cancels the dialog, but touching
                // outside does not.
                progressDialog = new ProgressDialog(EmphasisSetting.this);
                progressDialog.setMessage("درحال بارگذاری اولیه، لطفا صبر کنید.");
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(100);
                progressDialog.show();

                // The string passed on cancel must stay the same as the one downloadFile sets with
                // setTag().
                downloadFile(G.siteUrl + "test/emphasis.zip", "emphasis.zip");

                // Cancelling the dialog aborts the download through its tag.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AndroidNetworking.cancel("Downloademphasis");
                    }
                });
            }
        });
    }

    /**
     * Saves downloadUrl into the app's files directory as fileName. Completion always looks for
     * emphasis.zip in that directory, whatever fileName was.
     */
    public void downloadFile(String downloadUrl, String fileName) {
        ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(downloadUrl, getFilesDir().toString(), fileName);
        downloadBuilder.setTag("Downloademphasis");
        downloadBuilder.setPriority(Priority.MEDIUM);
        final ANRequest request = downloadBuilder.build();
        request.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Percentage of bytes received; for example, 512 of 2048 gives 0.25, which becomes
                // 25.
                int progress = (int) Math.round(((double) bytesDownloaded / (totalBytes * 1.0)) * 100.0);
                progressDialog.setProgress(progress);
            }
        });
        request.startDownload(new DownloadListener() {

            @Override
            public void onDownloadComplete() {
                // The dialog closes first. Extraction then runs only if the check accepts every
                // entry.
                progressDialog.dismiss();
                String zipFile = getFilesDir().toString() + "/emphasis.zip";
                if (entriesStayInside(zipFile, getFilesDir())) {
                    ZipArchive.unzip(zipFile, getFilesDir().toString(), "");
                }
            }

            @Override
            public void onError(ANError error) {
            }
        });
    }

    /**
     * Resolves each entry name against baseDir into a canonical path, which collapses ".." and
     * links. It rejects the archive as soon as one path lands outside baseDir. For example,
     * "a/b.txt" passes, while "../x" resolves to baseDir's parent and fails.
     */
    private boolean entriesStayInside(String zipPath, File baseDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            String basePath = baseDir.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(baseDir, entries.nextElement().getName()).getCanonicalPath();
                // The added separator stops a sibling such as ".../files2" from matching a base of
                // ".../files". An entry resolving to baseDir itself is allowed.
                if (!target.equals(basePath) && !target.startsWith(basePath + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.i("zip", e.toString());
            return false;
        } finally {
            // Closes the archive on every path, including the early false return. Errors on close
            // are ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
