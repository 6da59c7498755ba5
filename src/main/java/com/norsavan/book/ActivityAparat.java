/*
 * Backs up and restores the app's databases folder as a zip file in Downloads/ghab, once the app
 * can write to shared storage. The backup and restore buttons set up in onCreate each call
 * hasStoragePermission first. If that check fails, they call requestStoragePermission. Its answer
 * comes back through the launcher callback registered in the constructor on Android 11 and above,
 * or through onRequestPermissionsResult with code 100 below that. Restore opens a file picker with
 * request code 1020, and onActivityResult resolves the chosen file to a path and unzips it into
 * the app data directory.
 */
package com.norsavan.book;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norsavan.book.data.UriPathResolver;
import com.norsavan.book.util.DateConverter;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import ir.mahdi.mzip.zip.ZipArchive;

public class ActivityAparat extends AppCompatActivity {
    private ImageView backButton;
    private FrameLayout backupButton;
    private FrameLayout restoreButton;
    RelativeLayout activationLayout;
    private ActivityResultLauncher<Intent> permissionLauncher;

    public ActivityAparat() {
        new HashMap<>();
        // Registered in the constructor because AndroidX only allows registerForActivityResult
        // before the activity reaches STARTED. Calling it later, for example from a click handler,
        // would throw.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d("permission", "onActivityResult: ");
                        // The all-files settings screen returns no grant result, so the callback
                        // checks isExternalStorageManager itself. The launcher is only launched on
                        // Android 11 and above, so below that this callback does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager()) {
                                // Permission is granted
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                                // File collapses the doubled slashes, so this is the ghab folder
                                // inside the public Downloads directory. mkdirs also creates any
                                // missing parent folders.
                                File dug = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                if (!dug.exists()) dug.mkdirs();
                            } else {
                                // Permission is not granted
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                                Toast.makeText(ActivityAparat.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
    }



    // Request permission function
    private void requestStoragePermission() {
        // Android 11 and above uses the all-files access toggle in system settings. Older versions
        // use the runtime permission dialog, which answers with code 100 in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                //Android is 11 (R) or above
                Log.d("permission", "requestPermission: try");
                // The package: URI built from getPackageName opens the toggle for this app only,
                // not the list of all apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                permissionLauncher.launch(intent);
            } catch (Exception e) {
                // If launching the per-app screen throws, the general all-files access list opens
                // instead. It goes through the same launcher, so the same callback checks the
                // outcome.
                Log.e("permission", "requestPermission: catch", e);
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {
            //Android is below 11 (R)
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 100);
        }
    }

    // Permission check function
    public boolean hasStoragePermission() {
        // On Android 11 and above only all-files access counts. Below that, both runtime
        // permissions must be granted, so holding just one of them returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            return Environment.isExternalStorageManager();
        } else {
            //Android is below 11 (R)
            int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1010 expects extras whose "data" string is a folder path, and zips the
        // databases folder to backup.DB inside it. Any exception, such as a null Intent or bundle,
        // is only logged, and the success message is skipped.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            try {
                Bundle bundle = data.getExtras();
                String pathLocation = bundle.getString("data");
                Log.i("pathlocation", pathLocation);
                ZipArchive.zip(getApplicationInfo().dataDir + "/databases", pathLocation + "/backup.DB", "");
                G.showMessage("پشتیبان گیری از اطلاعات با موفقیت انجام شد.");
            } catch (Exception e) {
                Log.i("pathlocation", e.toString());
            }
        }
        // Code 1020 is the restore picker started by restoreButton. A null Intent, as when nothing
        // is picked, is ignored.
        if (resultCode == RESULT_OK && requestCode == 1020) {
            if (data != null) {
                Log.i("pathlocation", data.getData().toString());
                try {
                    Uri uri = data.getData();
                    int index = uri.toString().indexOf(".externalstorage");
                    if (index >= 0) uri = Uri.parse("content://com.android" + uri.toString().substring(index));
                    // UriPathResolver turns the content URI into a file-system path that File and
                    // ZipArchive can use. The same call is repeated below for the log and the
                    // unzip.
                    File file = new File(UriPathResolver.getPath(uri, ActivityAparat.this));
                    // Only names containing ".DB" are accepted, which matches the names both
                    // backup branches write. A name like backup-...-14-5-9.DB passes, while
                    // notes.txt gets the error message.
                    if (file.getName().contains(".DB")) {
                        Log.i("filename", UriPathResolver.getPath(uri, ActivityAparat.this));
                        // Extracts into the app data directory, which is the parent of the
                        // databases folder that backups are zipped from.
                        ZipArchive.unzip(UriPathResolver.getPath(uri, ActivityAparat.this), getApplicationInfo().dataDir, "");
                        DialogHelper dialogHelper = new DialogHelper(ActivityAparat.this);
                        dialogHelper.showMainDialog(null, "بازیابی اطلاعات", "کاربر گرامی عملیات بازیابی اطلاعات شما با موفقیت انجام شد.", "متوجه شدم", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    } else {
                        G.showMessage("فایل پشتیبان با مشکل مواجعه شد.");
                    }
                } catch (Exception ex) {
                    // Any failure in resolving or unzipping, for example a URI the resolver can't
                    // map, is shown to the user as the raw exception text.
                    G.showMessage(ex.toString());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aparat);

        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // default status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }

        G.initActivity(this);

        activationLayout = findViewById(R.id.txt_faal);

        G.scaleWidth(this.activationLayout, 1.0f, true);
        G.scaleHeight(activationLayout, 5.291005f);
        backButton = (findViewById(R.id.img_back));
        backupButton = (findViewById(R.id.btn_backup));
        restoreButton = (findViewById(R.id.btn_restor));
        // When isVIP is 0 or unset, the demo view and a long toast are shown. The click listeners
        // below are attached either way.
        if (G.preferences.getInt("isVIP", 0) == 0) {
            (findViewById(R.id.demo)).setVisibility(View.VISIBLE);
            Toast.makeText(this, "برای استفاده از این امکان اپلیکیشن خود را فعال نمایید.", Toast.LENGTH_LONG).show();
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each tap, backup makes sure the ghab folder exists, builds a time-stamped
                // file name and zips the databases folder into it.
                if (hasStoragePermission()) {
                    File dug = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                    if (!dug.exists()) dug.mkdirs();
                    Calendar calendar = Calendar.getInstance();
                    // Builds the suffix "-<Jalali date>-H-M-S". Calendar.MONTH counts from zero,
                    // hence the +1. getHours, getMinutes and getSeconds return unpadded ints, so
                    // 14:05:09 ends in "-14-5-9". Two backups taken in the same second get the
                    // same name.
                    String path = "-" + DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "-") + "-" + calendar.getTime().getHours() + "-" + calendar.getTime().getMinutes() + "-" + calendar.getTime().getSeconds();
                    ZipArchive.zip(getApplicationInfo().dataDir + "/databases", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/backup" + path + ".DB", "");

                    DialogHelper dialogHelper = new DialogHelper(ActivityAparat.this);
                    dialogHelper.showMainDialog(null, "بکاپ گیری", "کاربر گرامی عملیات پشتیبان گیری از اطلاعات شما با موفقیت انجام شد و فایل پشتیبان در پوشه download حافظه دستگاه شما در پوشه ghab قرار گرفت.", "متوجه شدم", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                } else {
                    // Nothing is backed up on this tap. The permission callbacks only create the
                    // folder, so the user must tap again after granting.
                    requestStoragePermission();
                }

            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hasStoragePermission()) {
                    File dug = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                    if (!dug.exists()) dug.mkdirs();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "ghab" + File.separator);
                    intent.setType("*/*");
                    // The picked file arrives in onActivityResult under request code 1020.
                    startActivityForResult(intent, 1020);
                } else {
                    requestStoragePermission();
                }


            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array, so index 0 is
        // WRITE_EXTERNAL_STORAGE and index 1 is READ_EXTERNAL_STORAGE. An empty array, which
        // Android returns when the request is interrupted, is skipped.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (write && read) {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                // Same as the Android 11 callback: once access is granted, the Downloads/ghab
                // folder is created ahead of the first backup.
                File dug = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                if (!dug.exists()) dug.mkdirs();
            } else {
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(ActivityAparat.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
