/*
 * Runs the app's home screen: five feature icons, a side drawer of links and account actions, a
 * bulletin badge and popup, and a phone-and-code login dialog. onCreate finds the views and wires
 * every click, shows the unread count from the local bulletin table, and then starts the network
 * work. downloadBulletins syncs that table and its image files with the server; showLoginDialog
 * runs when no one is logged in, and otherwise initFcm runs, which in turn calls checkUserStatus.
 * Account state is shared through G.preferences and static fields of G, and the login steps,
 * checkUserStatus, logout and the transfer case all overwrite it. Profile images are kept as JPEG
 * files in the app's databases directory. Update handling follows G.storeType: type 1 binds the
 * Bazaar update service, type 0 downloads an APK into the public Downloads folder, and type 2
 * opens a market listing.
 */
package com.norsavan.book;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norsavan.book.bulletin.activity.ImageViewFullScreenDir;
import com.norsavan.book.bulletin.database.BulletinDatabaseHelper;
import com.norsavan.book.bulletin.adapter.BulletinItem;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.settings.User_info;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.util.DateConverter;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.farsitel.bazaar.IUpdateCheckService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.theartofdev.edmodo.cropper.CropImage;
import id.zelory.compressor.Compressor;

public class MainFromActivity extends AppCompatActivity {

    /**
     * Log tag shared by the bind and unbind helpers and by both callbacks of
     * UpdateServiceConnection, so all update-service messages can be filtered together.
     */
    private static final String UPDATE_CHECK = "UpdateCheck";
    /**
     * Token last saved under the "fcm" preference. initFcm loads it before asking Firebase, and
     * posts the new token to the server only when the two differ.
     */
    String fcmToken;
    /**
     * Registered in the constructor so that it exists before the activity reaches the started
     * state, which registerForActivityResult requires. requestFileAccess launches the all-files
     * settings screen through it on Android 11 and above, and its callback creates the download
     * folders once access is granted.
     */
    private ActivityResultLauncher<Intent> permissionLauncher;
    /**
     * Kept as a field because the step 2 and step 3 response callbacks run later: they look up
     * finish-screen views inside it and dismiss it when their request returns.
     */
    Dialog loginDialog;
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected. Within this class it is
     * only called inside onServiceConnected, to ask for a version code.
     */
    IUpdateCheckService bazaarService;
    /**
     * Holds the same connection instance that bindService received, because unbindService must be
     * given that exact object. unbindUpdateService sets it to null after a successful unbind.
     */
    UpdateServiceConnection updateServiceConnection;

    private DrawerLayout drawerLayout;
    private ImageView footerImage;
    private ImageView headerImage;
    private LinearLayout headerBack;

    private LinearLayout statusLayout;
    private LinearLayout contentRoot;
    private TextView userIdText;
    private ImageView movitionIcon;
    private ImageView accountingIcon;
    private ImageView mediaIcon;
    private ImageView linkIcon;
    private ImageView marketIcon;
    private LottieAnimationView navigationMenuAnim;
    private LottieAnimationView settingsAnim;
    private TextView dateText;
    TextView namefamilyTop;
    TextView mobileTop;
    CircleImageView avatarUserTop;
    FrameLayout userInfoTopAll;
    CircleImageView avatarInfoUser;

    FrameLayout navEditprofileBtn;
    FrameLayout navScorBtn;
    FrameLayout navWalletBtn;
    FrameLayout navWebsiteBtn;
    FrameLayout navBlogBtn;
    FrameLayout navAparatBtn;
    FrameLayout navGalleryBtn;
    FrameLayout navSupportBtn;
    FrameLayout navFaqBtn;
    FrameLayout navLawBtn;
    FrameLayout navAboutusBtn;
    FrameLayout navEduBtn;
    FrameLayout navAbstactBtn;
    FrameLayout navShortcutBtn;
    FrameLayout navUpdateBtn;
    FrameLayout navSettingBtn;
    FrameLayout navTvBtn;
    FrameLayout navTradBtn;
    FrameLayout navLogoutBtn;

    /**
     * Reset to false in both onDrawerOpened and onDrawerClosed. The header refresh in
     * onDrawerSlide therefore runs on the first slide event of each opening or closing, and not on
     * every frame.
     */
    private Boolean drawerHandled = false;//Use this variable to run the code for once

    /**
     * Name text that the finish screen shows after the code is verified. Step 2 also saves it as
     * "namefamily", or a default label when it is empty.
     */
    String registrationStep2 = "";

    String pendingText = "";

    boolean hasPendingUpdate;

    /**
     * The three avatar loads and the profileavatar.jpg download in the step 2 response happen only
     * while this is a non-empty string.
     */
    String avatarPath = "";

    /**
     * Sent as "id" in login steps 2 and 3. After step 2 succeeds it is parsed with Integer.valueOf
     * into G.userId, so by then it must hold a numeric string, or a NumberFormatException is
     * thrown inside the response callback.
     */
    String userCode = "";

    CountDownTimer otpTimer = null;
    HashMap<String, String> hashMap = new HashMap<>();
    String lastId = "0";
    /**
     * Chooses the screen shown after a verified code. A value of 0 opens the name and avatar form;
     * any other value goes straight to the finish screen.
     */
    Integer registrationStep = 0;
    /**
     * Most recent bulletin popup. A new one is created on every showBulletinPopup call, and its
     * back button dismisses whichever instance this field holds at that moment.
     */
    Dialog bulletinDialog = null;

    /**
     * Progress dialog for the APK download. The update click creates a new one for each download,
     * and it is dismissed when the download completes or fails.
     */
    private ProgressDialog downloadProgress;
    /**
     * Set when the activity object is constructed. A back press less than a second after that
     * already counts as the second press and finishes the activity.
     */
    Date lastBackPress = Calendar.getInstance().getTime();
    /**
     * Static, so once any connection reports a version above -1 the flag stays true for the life
     * of the process. The update item for store type 1 uses it to choose between the store page
     * and the update dialog.
     */
    private static boolean isBazaarInstalled;

    /**
     * Created in onCreate before downloadBulletins runs, because the response callback of that
     * method checks, inserts and deletes rows through this helper.
     */
    BulletinDatabaseHelper bulletinDb;

    /**
     * Registers the result callback for the all-files access screen. On Android 11 and above, if
     * access was granted, it creates Downloads/ghab and Downloads/ghab/media with mkdirs, which
     * also creates any missing parents; java.io.File collapses the doubled slashes in these paths.
     * If access was denied it only shows a toast. Below Android 11 the callback does nothing,
     * because those versions are handled by onRequestPermissionsResult.
     */
    public MainFromActivity() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d("permission", "onActivityResult: ");
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                            //Android is 11 (R) or above
                            if (android.os.Environment.isExternalStorageManager()) {
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                                File objects = new File(Environment.getExternalStoragePublicDirectory
                                        (Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                // Each folder is created only when it is missing. mkdirs returns
                                // false without throwing when it cannot create the folder, and the
                                // result is not checked here.
                                if (!objects.exists()) {
                                    objects.mkdirs();
                                }
                                File coll = new File(Environment.getExternalStoragePublicDirectory
                                        (Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                                if (!coll.exists()) {
                                    coll.mkdirs();
                                }
                            } else {
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");

                                Toast.makeText(MainFromActivity.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    /**
     * login dialog
     * function is show popup for registering user
     */
    private void showLoginDialog() {
        // Neither back nor an outside touch cancels the dialog. It stays until
        // btn_next_step_finish or a successful step 3 dismisses it, or until btn_exit finishes the
        // whole activity.
        loginDialog = new Dialog(this);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setContentView(R.layout.dialog_login);

        LinearLayout root_layout = (LinearLayout) loginDialog.findViewById(R.id.rootLayout);
        // The dialog root zooms in over 200 ms and is widened by the same 20/17 factor that the
        // bulletin popup uses.
        Animation zoomin = AnimationUtils.loadAnimation(MainFromActivity.this, R.anim.zoomin);
        zoomin.setDuration(200);
        root_layout.startAnimation(zoomin);
        G.scaleWidth(root_layout, 20 / 17f, true);

        LinearLayout frm_network =  loginDialog.findViewById(R.id.frm_network);
        LinearLayout frm_userprofile =  loginDialog.findViewById(R.id.frm_userprofile);
        LinearLayout first_step =  loginDialog.findViewById(R.id.first_step);
        LinearLayout frm_verify =  loginDialog.findViewById(R.id.frm_verify);
        FrameLayout frm_avatar =  loginDialog.findViewById(R.id.btn_change_avatar);

        Button btn_next =  loginDialog.findViewById(R.id.btn_next);
        Button btn_network_reply =  loginDialog.findViewById(R.id.btn_network_reply);
        Button btn_cancel1 =  loginDialog.findViewById(R.id.btn_cancel1);
        Button btn_cancel =  loginDialog.findViewById(R.id.btn_cancel);

        ImageView img_back =  loginDialog.findViewById(R.id.img_back);
        CircleImageView avatar_info_user =  loginDialog.findViewById(R.id.avatar_info_user);
        CircleImageView avatar_info_user_login =  loginDialog.findViewById(R.id.avatar_info_user_login);
        EditText telnumber =  loginDialog.findViewById(R.id.telnumber);
        EditText namefamily =  loginDialog.findViewById(R.id.namefamily);
        EditText bio =  loginDialog.findViewById(R.id.bio);
        OtpEditText otp =  loginDialog.findViewById(R.id.otp);
        TextView btn_next_step_login =  loginDialog.findViewById(R.id.btn_next_step_login);
        TextView title_number =  loginDialog.findViewById(R.id.title_number);
        Button btn_edit_number =  loginDialog.findViewById(R.id.edit_number);
        LinearLayout frm_timer =  loginDialog.findViewById(R.id.frm_timer);
        TextView timer_count =  loginDialog.findViewById(R.id.timer_count);
        Button frm_getagaincode =  loginDialog.findViewById(R.id.frm_getagaincode);
        FrameLayout btn_frm_reply =  loginDialog.findViewById(R.id.btn_frm_reply);

        TextView label_avatar =  loginDialog.findViewById(R.id.label_avatar);
        TextView namefamily_lbl =  loginDialog.findViewById(R.id.namefamily_lbl);
        TextView mobile_lbl =  loginDialog.findViewById(R.id.mobile_lbl);
        TextView new_mobile_lbl =  loginDialog.findViewById(R.id.new_mobile_lbl);
        TextView gcode_lbl =  loginDialog.findViewById(R.id.gcode_lbl);
        TextView btn_next_step =  loginDialog.findViewById(R.id.btn_next_step);
        TextView btn_exit =  loginDialog.findViewById(R.id.btn_exit);
        Button btn_next_step_name =  loginDialog.findViewById(R.id.btn_next_step_name);
        Button btn_next_step_finish =  loginDialog.findViewById(R.id.btn_next_step_finish);

        LinearLayout last_user =  loginDialog.findViewById(R.id.last_user);
        LinearLayout new_user =  loginDialog.findViewById(R.id.new_user);
        LinearLayout frm_name_avatar =  loginDialog.findViewById(R.id.frm_name_avatar);
        LinearLayout frm_finish =  loginDialog.findViewById(R.id.frm_finish);
        // Stored in a field, not a local, because onActivityResult draws the cropped and
        // compressed avatar into this view after the image picker and the cropper return.
        avatarInfoUser =  loginDialog.findViewById(R.id.avatar_info_user);
        CircleImageView avatar_info_user_login_finish =  loginDialog.findViewById(R.id.avatar_info_user_login_finish);

        // When online the dialog starts on the phone-number step. When offline it shows the
        // network panel with its retry button instead, and in that branch frm_userprofile is
        // hidden as well.
        if (isOnline()) {
            frm_network.setVisibility(View.GONE);
            frm_verify.setVisibility(View.GONE);
            first_step.setVisibility(View.VISIBLE);
        } else {
            frm_network.setVisibility(View.VISIBLE);
            frm_userprofile.setVisibility(View.GONE);
            frm_verify.setVisibility(View.GONE);
        }

        // Closes the dialog without writing preferences. By the time the finish screen is visible,
        // the step 2 callback has already saved the account.
        btn_next_step_finish.setOnClickListener(view -> {
            loginDialog.dismiss();
        });

        // Because the dialog cannot be cancelled, leaving the login means finishing the whole
        // activity.
        btn_exit.setOnClickListener(view -> {
            finish();
        });

        // Returns from the code screen to the phone-number step so the number can be typed again.
        // It uses the same online check as the first display to decide which panel is visible.
        btn_edit_number.setOnClickListener(view -> {

            if (isOnline()) {
                frm_network.setVisibility(View.GONE);
                frm_verify.setVisibility(View.GONE);
                first_step.setVisibility(View.VISIBLE);
            } else {
                frm_network.setVisibility(View.VISIBLE);
                first_step.setVisibility(View.GONE);
                frm_verify.setVisibility(View.GONE);
            }
        });

        // Resending the code clicks btn_next_step programmatically. Both paths therefore go
        // through the same LoginClickListener and send the same request.
        frm_getagaincode.setOnClickListener(view -> {
            btn_next_step.callOnClick();
        });

        // Opens a single-image picker in folder mode with request code 0. onActivityResult sends
        // the chosen file to a square cropper and then compresses the result into
        // profileavatar.jpg.
        frm_avatar.setOnClickListener(view -> {
            ImagePicker imagePicker = ImagePicker.create(MainFromActivity.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");

            Intent intent = imagePicker.getIntent(MainFromActivity.this);
            startActivityForResult(intent, 0);
        });

        // Works as a toggle. If profileavatar.jpg exists, the file is deleted and the preview is
        // cleared, so step 3 finds no file and uploads nothing. If it does not exist, the picker
        // opens through frm_avatar.
        label_avatar.setOnClickListener(view -> {
            String AvatarPath;

            AvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
            File Avatar = new File(AvatarPath);
            if (Avatar.exists()) {
                avatar_info_user.setImageBitmap(null);
                Avatar.delete();
            } else {
                frm_avatar.callOnClick();
            }
        });

        // Step 1 is handled by LoginClickListener. It receives the activity together with the
        // input fields and with the panels and labels it switches between the phone-number and
        // code screens.
        btn_next_step.setOnClickListener(new LoginClickListener(this, telnumber, namefamily, bio, new_user, new_mobile_lbl, last_user, namefamily_lbl, mobile_lbl, gcode_lbl, avatar_info_user_login, btn_frm_reply, frm_timer, otp, timer_count, title_number, first_step, frm_verify));

        // Every text change tries to submit. The code is therefore sent as soon as the fourth
        // digit is typed, without a button press.
        otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Calls the click handler below directly, so the length check there is the only
                // guard against partial input.
                btn_next_step_login.callOnClick();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Input shorter or longer than 4 characters does nothing. Exactly 4 characters hides the
        // keyboard, then posts step 2 with the device UUID, the phone number, the code and
        // userCode.
        btn_next_step_login.setOnClickListener(view -> {
            if (otp.getText().toString().length() == 4)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(otp.getWindowToken(), 0);

                // Each request builds its own OkHttp client with 8 second connect, read and write
                // timeouts and hands it to AndroidNetworking through setOkHttpClient.
                OkHttpClient.Builder builder2 = new OkHttpClient().newBuilder();
                builder2.connectTimeout(8, TimeUnit.SECONDS);
                builder2.readTimeout(8, TimeUnit.SECONDS);
                builder2.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient okClient = builder2.build();
                ANRequest.PostRequestBuilder loginBuild = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "login.php");
                loginBuild.addBodyParameter("UUID", G.uuid);
                loginBuild.addBodyParameter("step", "2");
                loginBuild.addBodyParameter("telnumber", telnumber.getText().toString());
                loginBuild.addBodyParameter("otp", otp.getText().toString());
                loginBuild.addBodyParameter("id", this.userCode);
                loginBuild.setPriority(Priority.MEDIUM);
                loginBuild.setOkHttpClient(okClient);
                ANRequest loginCall = loginBuild.build();
                loginCall.getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("login", response.toString());
                        // The whole response body is inside one try. A missing key makes getInt or
                        // getString throw JSONException, which skips every write after that point
                        // and only prints the trace.
                        try {
                            int success2 = response.getInt("success");
                            // Any success value other than 1 counts as a wrong code: a toast
                            // appears and the phone vibrates for 300 ms, and the code screen stays
                            // open.
                            if (success2 == 1) {
                                int isVip = response.getInt("isVIP");
                                String ex_vip = response.getString("ex_vip");
                                String start_vip = response.getString("start_vip");
                                int isVip1 = response.getInt("isVIP1");
                                String ex_vip1 = response.getString("ex_vip1");
                                String start_vip1 = response.getString("start_vip1");
                                int userid = response.getInt("id");
                                int wallet = response.getInt("wallet");

                                // Parses the code the user logged in with. G.userId is set again
                                // below from the same string, and then finally from the id the
                                // server returned.
                                G.userId = Integer.valueOf(userCode);

                                frm_verify.setVisibility(View.GONE);

                                // The wallet balance is saved first. The drawer reads it back when
                                // it formats the wallet label.
                                G.preferences.edit().putInt("wallet", wallet).apply();

                                if (registrationStep == 0) {
                                    frm_name_avatar.setVisibility(View.VISIBLE);
                                    frm_finish.setVisibility(View.GONE);
                                } else {
                                    frm_name_avatar.setVisibility(View.GONE);
                                    frm_finish.setVisibility(View.VISIBLE);
                                }

                                // The finish screen shows the name from registrationStep2, the
                                // typed phone number, and the user code after a fixed label.
                                TextView namefamily_lbl_finish = loginDialog.findViewById(R.id.namefamily_lbl_finish);
                                namefamily_lbl_finish.setText(registrationStep2);

                                TextView mobile_lbl_finish = loginDialog.findViewById(R.id.mobile_lbl_finish);
                                mobile_lbl_finish.setText(telnumber.getText().toString());

                                TextView gcode_lbl_finish = loginDialog.findViewById(R.id.gcode_lbl_finish);
                                gcode_lbl_finish.setText("جی کد: " + userCode);

                                G.userId = Integer.valueOf(userCode);

                                // The same thumbnail URL feeds the finish screen, the top bar and
                                // the drawer avatar. It is also downloaded as profileavatar.jpg,
                                // which onResume and the drawer later draw from disk.
                                if (!avatarPath.equals("")) {
                                    Glide.with(MainFromActivity.this).load(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("avatar")).into(avatar_info_user_login_finish);
                                    Glide.with(MainFromActivity.this).load(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("avatar")).into(avatarUserTop);
                                    Glide.with(MainFromActivity.this).load(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("avatar")).into(avatar_info_user);

                                    downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("avatar"), "profileavatar.jpg");
                                }

                                // bio is read in its own try. A missing bio key then leaves the
                                // empty string, which the next lines replace with G.defaultBio,
                                // instead of aborting the whole save.
                                String GetSkill = "";
                                try {
                                    GetSkill = response.getString("bio");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Empty values are replaced by fixed default labels before saving,
                                // so screens that read these keys never show a blank name or bio.
                                G.preferences.edit().putString("namefamily", registrationStep2.length() == 0 ? "نام شما" : registrationStep2).apply();
                                G.preferences.edit().putString("bio", GetSkill.length() == 0 ? G.defaultBio : GetSkill).apply();
                                G.preferences.edit().putString("mobile", telnumber.getText().toString()).apply();
                                G.preferences.edit().putString("ex_vip", ex_vip).apply();
                                G.preferences.edit().putString("start_vip", start_vip).apply();
                                G.preferences.edit().putBoolean("login", true).apply();
                                G.preferences.edit().putInt("userid", userid).apply();

                                // Each section image is downloaded only when the server sent a
                                // file name. The saved file name does not always match the key;
                                // for example, movafaghiat_avatar is saved as motiv_avatar.jpg.
                                // The media cover comes from the original-size folder, and the
                                // market avatar from a separate market path.
                                if (!response.getString("movafaghiat_avatar").equals("")) {
                                    downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("movafaghiat_avatar"), "motiv_avatar.jpg");
                                }
                                if (!response.getString("hesabdari_avatar").equals("")) {
                                    downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("hesabdari_avatar"), "hesabdari_avatar.jpg");
                                }
                                if (!response.getString("link_avatar").equals("")) {
                                    downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("link_avatar"), "link_avatar.jpg");
                                }
                                if (!response.getString("media_avatar").equals("")) {
                                    downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("media_avatar"), "media_avatar.jpg");
                                }
                                if (!response.getString("media_cover").equals("")) {
                                    downloadAvatar(G.siteUrl + "upload/users/cover/original/" + response.getString("media_cover"), "media_cover.jpg");
                                }
                                if (!response.getString("market_avatar").equals("")) {
                                    downloadAvatar(G.siteUrl + "market/media/user/" + response.getString("market_avatar"), "market_avatar.jpg");
                                }

                                // The static fields of G mirror the saved preference values, so
                                // other code that reads G sees the new levels without reading
                                // preferences again.
                                G.isVip = isVip;

                                G.isVip1 = isVip1;
                                G.userId = userid;

                                int isvip = G.preferences.getInt("isVIP", isVip);
                                int isvip1 = G.preferences.getInt("isVIP1", isVip1);
                                int id = G.preferences.getInt("userid", G.userId);
                                // Saves the levels, the server user id and the second pair of
                                // start and expiry dates in preferences. checkUserStatus later
                                // reads and updates the same keys.
                                G.preferences.edit().putInt("isVIP", isVip).apply();
                                G.preferences.edit().putInt("isVIP1", isVip1).apply();
                                G.preferences.edit().putInt("userid", G.userId).apply();
                                G.preferences.edit().putString("ex_vip1", ex_vip1).apply();
                                G.preferences.edit().putString("start_vip1", start_vip1).apply();

                                // Same defaulting rule as above. An empty section name or bio is
                                // stored as placeholder text, and an empty link bio, market bio,
                                // market phone, card name or card number is stored as "-".
                                G.preferences.edit().putString("movafaghiat_avatar", response.getString("movafaghiat_avatar")).apply();
                                G.preferences.edit().putString("movafaghiat_name", response.getString("movafaghiat_name").length() == 0 ? "نام شما در قاب موفقیت" : response.getString("movafaghiat_name")).apply();
                                G.preferences.edit().putString("movafaghiat_bio", response.getString("movafaghiat_bio").length() == 0 ? "شعار موفقیت شما" : response.getString("movafaghiat_bio")).apply();

                                G.preferences.edit().putString("hesabdari_avatar", response.getString("hesabdari_avatar")).apply();
                                G.preferences.edit().putString("hesabdari_name", response.getString("hesabdari_name").length() == 0 ? "نام شما در قاب حسابداری" : response.getString("hesabdari_name")).apply();
                                G.preferences.edit().putString("hesabdari_bio", response.getString("hesabdari_bio").length() == 0 ? "شعار حسابداری شما" : response.getString("hesabdari_bio")).apply();

                                G.preferences.edit().putString("link_avatar", response.getString("link_avatar")).apply();
                                G.preferences.edit().putString("link_name", response.getString("link_name").length() == 0 ? "نام شما در قاب لینک" : response.getString("link_name")).apply();
                                G.preferences.edit().putString("link_bio", response.getString("link_bio").length() == 0 ? "-" : response.getString("link_bio")).apply();

                                G.preferences.edit().putString("media_username", response.getString("media_username")).apply();
                                G.preferences.edit().putString("media_avatar", response.getString("media_avatar")).apply();
                                G.preferences.edit().putString("media_cover", response.getString("media_cover")).apply();
                                G.preferences.edit().putString("media_name", response.getString("media_name").length() == 0 ? "نام شما در قاب مدیا" : response.getString("media_name")).apply();
                                G.preferences.edit().putString("media_bio", response.getString("media_bio").length() == 0 ? "بیو صفحه شما در قاب مدیا" : response.getString("media_bio")).apply();
                                G.preferences.edit().putString("media_site", response.getString("media_site")).apply();

                                G.preferences.edit().putString("market_avatar", response.getString("market_avatar")).apply();
                                G.preferences.edit().putString("market_name", response.getString("market_name").length() == 0 ? "نام شما در قاب مارکت" : response.getString("market_name")).apply();
                                G.preferences.edit().putString("market_bio", response.getString("market_bio").length() == 0 ? "-" : response.getString("market_bio")).apply();
                                G.preferences.edit().putString("market_phone", response.getString("market_phone").length() == 0 ? "-" : response.getString("market_phone")).apply();
                                G.preferences.edit().putString("card_name", response.getString("card_name").length() == 0 ? "-" : response.getString("card_name")).apply();
                                G.preferences.edit().putString("cardnum", response.getString("cardnum").length() == 0 ? "-" : response.getString("cardnum")).apply();

                                // Refreshes the name and mobile in both the top bar and the drawer
                                // header. It then calls checkUserStatus, which loads prices, dates
                                // and the transfer flag; this response is not read for any of
                                // those.
                                namefamilyTop.setText(G.preferences.getString("namefamily", ""));
                                TextView namefamily = findViewById(R.id.namefamily);
                                namefamily.setText(G.preferences.getString("namefamily", ""));

                                mobileTop.setText(G.preferences.getString("mobile", ""));
                                TextView mobile = findViewById(R.id.mobile);
                                mobile.setText(G.preferences.getString("mobile", ""));
                                checkUserStatus();
                            } else {
                                Toast.makeText(MainFromActivity.this, "     کد وارد شده صحیح نمی باشد     ", Toast.LENGTH_SHORT).show();
                                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                vibrator.vibrate(300);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network errors of step 2 are ignored. The code screen stays as it is, and
                    // the user can edit the code to trigger another attempt.
                    @Override
                    public void onError(ANError anError) {
                    }
                });
            }
        });

        // Step 3 sends the typed name to the server together with userCode and the phone number.
        // It needs a network connection and hides the keyboard first; offline, it only shows a
        // toast.
        btn_next_step_name.setOnClickListener(view -> {
            if (isOnline())
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                OkHttpClient.Builder builder3 = new OkHttpClient().newBuilder();
                builder3.connectTimeout(8, TimeUnit.SECONDS);
                builder3.readTimeout(8, TimeUnit.SECONDS);
                builder3.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient okClient = builder3.build();
                ANRequest.PostRequestBuilder loginBuild = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "login.php");
                loginBuild.addBodyParameter("UUID", G.uuid);
                loginBuild.addBodyParameter("step", "3");
                loginBuild.addBodyParameter("namefamily", namefamily.getText().toString());
                loginBuild.addBodyParameter("id", this.userCode);
                loginBuild.addBodyParameter("telnumber", telnumber.getText().toString());
                loginBuild.setPriority(Priority.MEDIUM);
                loginBuild.setOkHttpClient(okClient);
                ANRequest loginCall = loginBuild.build();
                loginCall.getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("login", response.toString());
                        try {
                            int success = response.getInt("success");
                            // On success the name is saved locally. If a cropped avatar exists, it
                            // is uploaded as the multipart field "file" with the user id as "u",
                            // and the dialog closes only when the upload returns a JSON response.
                            // An upload error is only logged and leaves the dialog open, so the
                            // user can press again.
                            if (success == 1) {
                                G.preferences.edit().putString("namefamily", namefamily.getText().toString()).apply();
                                String AvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
                                File Avatar = new File(AvatarPath);
                                if (Avatar.exists()) {
                                    ANRequest.MultiPartBuilder uploadBuilder = AndroidNetworking.upload(G.baseUrl + "Profile_upload_avatar.php");
                                    uploadBuilder.addMultipartFile("file", Avatar);
                                    // Uses the id that step 2 saved, with G.userId as the fallback
                                    // when that key is missing.
                                    uploadBuilder.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));

                                    uploadBuilder.setTag("uploadTest");
                                    uploadBuilder.setPriority(Priority.HIGH);
                                    ANRequest uploadCall = uploadBuilder.build();
                                    uploadCall.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {
                                        }
                                    });
                                    uploadCall.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.i("upload", response.toString());
                                            loginDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                        }
                                    });
                                } else {
                                    loginDialog.dismiss();
                                }

                            } else if (success == 3) {
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(MainFromActivity.this, "خطای نا مشخص در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Step 3 network errors are ignored, and the name form stays open.
                    @Override
                    public void onError(ANError anError) {
                    }
                });
            } else {
                Toast.makeText(MainFromActivity.this, "خطا در اتصال به اینترنت.", Toast.LENGTH_LONG).show();
            }
        });

        loginDialog.show();
    }


    /**
     * this function fetch bulletin from server and
     * save to device and then save data to database
     * after that show to user
     */
    private void downloadBulletins() {
        // Bulletin images are stored under filesDir/bulletin. mkdir creates only this last level
        // and relies on the directory returned by getFilesDir() already existing.
        String path = getFilesDir().toString();
        final String fullPath = path + "/bulletin/";

        File dirBulletinPath = new File(fullPath);
        if (!dirBulletinPath.exists()) {
            dirBulletinPath.mkdir();
        }
        // When offline nothing is refreshed. The badge keeps the count that onCreate read from the
        // local table.
        if (isOnline()) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient okClient = builder.build();
            Log.i("fetch", MainFromActivity.class.getName() + "1");
            // The request carries only the current G.userId, so the server decides which bulletins
            // this user receives.
            ANRequest.PostRequestBuilder FetchCafe = AndroidNetworking.post(G.baseUrl + "Get_bulletin.php");
            FetchCafe.addBodyParameter("id", "" + G.userId);
            FetchCafe.setPriority(Priority.MEDIUM);
            FetchCafe.setOkHttpClient(okClient);
            ANRequest fetchCall = FetchCafe.build();
            fetchCall.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("fetch", response.toString());
                    try {
                        // An empty "post" string means nothing is processed and the table is left
                        // untouched. Otherwise the field holds a JSON array stored as a string,
                        // which is parsed a second time here.
                        if (!response.getString("post").isEmpty())
                        {
                            JSONArray jsonDataArr = new JSONArray(response.getString("post"));

                            // filter collects every id the server still lists and starts from "0";
                            // for ids 12 and 15 it becomes "0,12,15". firsItem records the first
                            // array entry, but only when that entry was not already in the local
                            // table.
                            String filter = "0";
                            String firsItem = "0";
                            for (int i = 0; i < jsonDataArr.length(); i++) {
                                JSONObject jsonData = jsonDataArr.getJSONObject(i);
                                BulletinItem bulletinItem = new BulletinItem();

                                bulletinItem.id = jsonData.getString("rowid");
                                bulletinItem.title = jsonData.getString("title");
                                bulletinItem.subtitle = jsonData.getString("subtitle");
                                bulletinItem.description = jsonData.getString("description");
                                bulletinItem.img = jsonData.getString("img");
                                bulletinItem.actionBtn = jsonData.getString("action");
                                bulletinItem.dateEntry = jsonData.getString("dateentry");
                                bulletinItem.link = jsonData.getString("link");
                                bulletinItem.button = jsonData.getString("button");

                                // A new row starts an image download and is inserted; a row that
                                // already exists is left unchanged. The download runs
                                // asynchronously, so the row can exist before its image file does,
                                // and showBulletinPopup covers this by downloading the image again
                                // when it is missing.
                                if (!bulletinDb.exists(bulletinItem.id)) {
                                    String link = G.siteUrl + "upload/app/bulletin/" + bulletinItem.img;
                                    downloadBulletinImage(link, "/bulletin/" + bulletinItem.img);
                                    bulletinDb.insert(bulletinItem);

                                    if (i == 0) {
                                        firsItem = jsonData.getString("rowid");
                                    }
                                }
                                // Every id is added to filter, including ids that were already
                                // stored, so they are not picked for deletion below.
                                filter = filter + "," + bulletinItem.id;
                            }

                            // Each row returned for the filter has its image file deleted, if
                            // present, and then the row itself. This keeps local storage in step
                            // with the server's list.
                            List<BulletinItem> dbBulletinList = bulletinDb.getOtherBulletins(filter);
                            for (int i = 0; i < dbBulletinList.size(); i++) {
                                String fullPath = getFilesDir().toString() + "/bulletin/" + dbBulletinList.get(i).img;
                                File file = new File(fullPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                bulletinDb.deleteBulletin(dbBulletinList.get(i).id);
                            }

                            // After the sync, the badge shows the unread count from the table; a
                            // count of zero hides it.
                            long countNewBulletin = bulletinDb.countUnread();
                            if (countNewBulletin > 0) {
                                FrameLayout bulletin_new = findViewById(R.id.bulletin_new);
                                bulletin_new.setVisibility(View.VISIBLE);

                                TextView bulletin_new_txt = findViewById(R.id.bulletin_new_txt);
                                bulletin_new_txt.setText("" + bulletinDb.countUnread());
                            } else {
                                FrameLayout bulletin_new = findViewById(R.id.bulletin_new);
                                bulletin_new.setVisibility(View.GONE);
                            }

                            // The popup opens only for a newly inserted first bulletin whose id
                            // differs from the one last shown. showBulletinPopup saves that id
                            // first, so the same bulletin does not pop up twice.
                            if (!firsItem.equals("0") && !firsItem.equals(G.preferences.getString("Bulletin", "0"))) {
                                showBulletinPopup(firsItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                    }
                }

                // Request failures are ignored, and the local table and badge stay as they were.
                @Override
                public void onError(ANError anError) {
                }
            });
        }
    }

    /**
     * Binds to the Bazaar update-check service with an explicit package; BIND_AUTO_CREATE starts
     * the service if it is not running. The bind result is only logged. When bindService returns
     * false, no onServiceConnected call follows, and isBazaarInstalled keeps its value.
     */
    private void bindUpdateService() {
        Log.i(UPDATE_CHECK, "initService()");
        updateServiceConnection = new MainFromActivity.UpdateServiceConnection();
        Intent i = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        boolean ret = bindService(i, updateServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(UPDATE_CHECK, "initService() bound value: " + ret);
    }

    /**
     * check inpernet connectivity
     *
     * @return isOnline
     */
    final boolean isOnline() {
        // Returns true only when an active network exists and reports itself as connected. A null
        // NetworkInfo, as with no network at all, counts as offline.
        boolean isOnline;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            isOnline = true;
        } else {
            isOnline = false;
        }
        return isOnline;
    }

    private void initFcm() {
        // Loads the saved token and then asks Firebase for the current one asynchronously. The
        // checkUserStatus call at the end runs at once for logged-in users and does not wait for
        // this task.
        fcmToken = G.preferences.getString("fcm", "");
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token task is logged and ends the callback. The saved token
                        // stays as it was.
                        if (!task.isSuccessful()) {
                            Log.i("token", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();
                        // Only a changed token is saved and posted to FcmUser.php with the device
                        // UUID; the server's response and errors are ignored. If the device is
                        // offline at that moment, the new token is still saved, so it is not
                        // posted on a later start unless it changes again.
                        if (!token.equals(fcmToken)) {
                            G.preferences.edit().putString("fcm", token).apply();

                            if (isOnline()) {
                                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                                builder.connectTimeout(8, TimeUnit.SECONDS);
                                builder.readTimeout(8, TimeUnit.SECONDS);
                                builder.writeTimeout(8, TimeUnit.SECONDS);
                                OkHttpClient okClient = builder.build();
                                Log.i("fetch", getClass().getName() + "1");
                                ANRequest.PostRequestBuilder FetchCafe = AndroidNetworking.post(G.baseUrl + "FcmUser.php");
                                FetchCafe.addBodyParameter("UUID", G.uuid);
                                FetchCafe.addBodyParameter("fcm", token.toString());
                                FetchCafe.setPriority(Priority.MEDIUM);
                                FetchCafe.setOkHttpClient(okClient);
                                ANRequest fetchCall = FetchCafe.build();
                                fetchCall.getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                    }
                                });
                            }
                        }
                        Log.i("token", token);
                    }
                });

        if (G.preferences.getBoolean("login", false)) {
            checkUserStatus();
        }
    }

    /**
     * Assigns the click handlers of the drawer items. It must run after onCreate has found the nav
     * views, because it calls setOnClickListener on each of those fields.
     */
    private void setupNavClicks() {


        navWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet item opens the wallet screen directly. The drawer hides this item for
                // logged-out users when it fills its header.
                Intent intent = new Intent(MainFromActivity.this, com.norsavan.book.wallet.MainActivity.class);
                startActivity(intent);

            }
        });

        navEditprofileBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Logged-in users go to EditMovafaghiat and everyone else to EditProfile. The
                // drawer is closed at the end edge after the activity starts.
                Intent editBtnIntent;
                if (G.preferences.getBoolean("login", false)) {
                    editBtnIntent = new Intent(MainFromActivity.this, EditMovafaghiat.class);
                } else {
                    editBtnIntent = new Intent(MainFromActivity.this, EditProfile.class);
                }
                startActivity(editBtnIntent);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.END);

            }
        });

        navEduBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent x = new Intent(MainFromActivity.this, ActivityContactUs.class);
                startActivity(x);
            }
        });

        navAbstactBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent x = new Intent(MainFromActivity.this, ActivityAboutUs.class);
                startActivity(x);
            }
        });

        navShortcutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent x = new Intent(MainFromActivity.this, ActivityGhab.class);
                startActivity(x);
            }
        });

        // Behaviour depends on G.storeType. Type 1 opens the store details page when the store
        // service reported a version, and otherwise the update dialog. Type 0 checks the server
        // and downloads the APK itself. Type 2 opens the market listing with a web fallback. Any
        // other value does nothing.
        navUpdateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (G.storeType == 1) {
                    if (isBazaarInstalled) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("bazaar://details?id=com.norsavan.book"));
                        i.setPackage("com.farsitel.bazaar");
                        startActivity(i);
                    } else {
                        showUpdateDialog(MainFromActivity.this);
                    }
                }
                else if (G.storeType == 0) {
                    if (isOnline()) {


                        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.connectTimeout(8, TimeUnit.SECONDS);
                        builder.readTimeout(8, TimeUnit.SECONDS);
                        builder.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient okClient = builder.build();
                        Log.i("fetch", getClass().getName() + "1");
                        // Posts to check_user_new.php at the base URL, not under G.apiVersionPath
                        // as checkUserStatus does, and reads only success and version.
                        ANRequest.PostRequestBuilder FetchCafe = AndroidNetworking.post(G.baseUrl + "check_user_new.php");
                        FetchCafe.addBodyParameter("UUID", G.uuid);
                        FetchCafe.addBodyParameter("type_ISP", String.valueOf(G.storeType));
                        FetchCafe.setPriority(Priority.MEDIUM);
                        FetchCafe.setOkHttpClient(okClient);
                        ANRequest fetchCall = FetchCafe.build();
                        fetchCall.getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // These defaults make a failed parse count as failure: success
                                // stays 0 and version stays the installed one. If only "version"
                                // fails to parse, success is already 1, and the install is treated
                                // as current.
                                int success = 0;
                                String version = G.versionName;
                                try {
                                    success = response.getInt("success");
                                    version = response.getString("version");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (success == 1) {

                                    // This code only clears G.isUpToDate. While it is still true
                                    // the dialog says there is nothing new; otherwise the APK is
                                    // fetched.
                                    if (!version.equals(G.versionName)) {
                                        G.isUpToDate = false;
                                    }

                                    if (G.isUpToDate) {
                                        showUpdateDialog(MainFromActivity.this);
                                    } else {
                                        // Without storage access no download is attempted.
                                        // requestFileAccess asks for access, and the user has to
                                        // tap update again afterwards.
                                        if (hasStorageAccess()) {
                                            File objectsApp = new File(Environment.getExternalStoragePublicDirectory
                                                    (Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                            if (!objectsApp.exists()) {
                                                objectsApp.mkdirs();
                                            }

                                            // The dialog can be cancelled with back, and
                                            // cancelling aborts the request tagged "DownloadApp".
                                            // The maximum of 100 matches the percentage computed
                                            // in onProgress.
                                            downloadProgress = new ProgressDialog(MainFromActivity.this);
                                            downloadProgress.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                                            downloadProgress.setIndeterminate(true);
                                            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            downloadProgress.setCancelable(true);
                                            downloadProgress.setIndeterminate(false);
                                            downloadProgress.setCanceledOnTouchOutside(false);
                                            downloadProgress.setMax(100);
                                            downloadProgress.show();

                                            downloadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    AndroidNetworking.cancel("DownloadApp");
                                                }
                                            });


                                            // Any earlier app.apk is deleted first, so the
                                            // download writes a fresh file at the same path that
                                            // the installer intent opens.
                                            String aPKFILE = Environment.getExternalStoragePublicDirectory
                                                    (Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk";
                                            File pdfFile = new File(aPKFILE);

                                            if (pdfFile.exists()) {
                                                pdfFile.delete();
                                            }

                                            // Saves the APK as Downloads/ghab/app.apk, the folder
                                            // created just above and also by the permission
                                            // callbacks.
                                            ANRequest.DownloadBuilder dlb = AndroidNetworking.download("https://studio.example/app.apk",
                                                    Environment.getExternalStoragePublicDirectory
                                                            (Environment.DIRECTORY_DOWNLOADS) + "/ghab/", "app.apk");
                                            dlb.setTag("DownloadApp");
                                            dlb.setPriority(Priority.MEDIUM);
                                            ANRequest download = dlb.build();
                                            download.setDownloadProgressListener(new DownloadProgressListener() {
                                                @Override
                                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                                    // Rounded percentage of the bytes received. For
                                                    // example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                                                    int barcount = (int) Math.round((bytesDownloaded) / (totalBytes * 1.0) * 100.00);
                                                    downloadProgress.setProgress(barcount);
                                                }
                                            });
                                            download.startDownload(new DownloadListener() {
                                                @Override
                                                public void onDownloadComplete() {
                                                    // The progress dialog is dismissed before the
                                                    // installer starts, so it does not stay over the
                                                    // package installer screen.
                                                    downloadProgress.dismiss();

                                                    try {
                                                        File toInstall = new File(Environment.getExternalStoragePublicDirectory
                                                                (Environment.DIRECTORY_DOWNLOADS) + "/ghab/app.apk");
                                                        Intent intent1 = new Intent(Intent.ACTION_VIEW);

                                                        // From Android 7, a file Uri cannot be passed to
                                                        // another app. The APK is therefore shared through
                                                        // FileProvider with the authority of package name
                                                        // plus ".provider", which must match the provider
                                                        // declared in the manifest. Older versions use a
                                                        // plain file Uri together with the
                                                        // not-unknown-source extra.
                                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                                            Uri apkUri = FileProvider.getUriForFile(MainFromActivity.this, getApplicationContext().getPackageName() + ".provider", toInstall);
                                                            intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
                                                            for (ResolveInfo resolveInfo : resInfoList) {
                                                                grantUriPermission(getApplicationContext().getPackageName() + ".provider", apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                            }
                                                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                        } else {
                                                            intent1.setAction(Intent.ACTION_VIEW);
                                                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            intent1.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                                            intent1.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
                                                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        }

                                                        // Any exception thrown while building or starting
                                                        // the installer intent is only logged, and the user
                                                        // sees no message.
                                                        startActivity(intent1);

                                                    } catch (Exception e) {
                                                        Log.i("error app ", e.toString());
                                                    }
                                                }

                                                @Override
                                                public void onError(ANError error) {
                                                    downloadProgress.dismiss();
                                                    G.showMessage("خطا در دریافت فایل");
                                                }
                                            });
                                        } else {
                                            requestFileAccess();
                                        }
                                    }
                                } else {
                                    G.showMessage("خطا اتصال به سرور.");
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                G.showMessage("خطا اتصال به سرور.");
                            }
                        });
                    } else {
                        G.showMessage("خطا اتصال به اینترنت.");
                    }
                }
                else if (G.storeType == 2) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        });

        navSettingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent x = new Intent(MainFromActivity.this, com.norsavan.book.settings.MainActivity.class);
                startActivity(x);
            }
        });

        navTvBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Store type 1 opens the live TV page in an external viewer. Other types open it
                // in webShow, with black colour resources passed as extras.
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://www.telewebion.com/live/tv1").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));

                    startActivity(sendIntent);
                } else {
                    Intent webView = new Intent(MainFromActivity.this, webShow.class);
                    webView.putExtra("link", "https://www.telewebion.com/live/tv1");

                    webView.putExtra("color", R.color.black);
                    webView.putExtra("bcolor", R.color.black);
                    startActivity(webView);
                }
            }
        });

        navTradBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the TV item: type 1 uses an external ACTION_VIEW, and other
                // types use the in-app webShow. The website, blog, video, gallery, FAQ, policy and
                // about-us items below repeat this with their own links.
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/blog/public/article-337").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/blog/public/article-337");
                    startActivity(webViewIntent);
                }
            }
        });

        navScorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Types 0 and 1 both open the store's rating page through ACTION_EDIT on the
                // Bazaar package. If that app is missing, startActivity throws
                // ActivityNotFoundException and the outer catch shows a message. Type 2 handles
                // its own fallback to the web listing.
                try {
                    Intent i;
                    if (G.storeType == 1) {
                        i = new Intent(Intent.ACTION_EDIT);
                        i.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        i.setPackage("com.farsitel.bazaar");
                        startActivity(i);
                    } else if (G.storeType == 0) {
                        i = new Intent(Intent.ACTION_EDIT);
                        i.setData(Uri.parse("bazaar://details?id=" + getPackageName()));
                        i.setPackage("com.farsitel.bazaar");
                        startActivity(i);
                    } else if (G.storeType == 2) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                } catch (Exception e) {
                    G.showMessage("برنامه کافه بازار یافت نشد.");
                }
            }
        });

        navWebsiteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/");
                    startActivity(webViewIntent);
                }

            }
        });

        navBlogBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/blog/").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/blog/");
                    startActivity(webViewIntent);
                }
            }
        });

        navAparatBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/aparat").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/aparat");
                    startActivity(webViewIntent);
                }

            }
        });

        navGalleryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/gallery/").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/gallery/");
                    startActivity(webViewIntent);
                }

            }
        });

        navSupportBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The support item always opens MainTicket_n, whatever the store type or login
                // state.
                Intent contectUs = new Intent(MainFromActivity.this, MainTicket_n.class);
                startActivity(contectUs);
            }
        });

        navFaqBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/help/public/faq").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/help/public/faq");
                    startActivity(webViewIntent);
                }
            }
        });

        navLawBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/help/public/Policy").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/help/public/Policy");
                    startActivity(webViewIntent);
                }
            }
        });

        navAboutusBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (G.storeType == 1) {
                    Uri.Builder uriBuilder = Uri.parse("https://studio.example/help/public/aboutus").buildUpon();
                    String m = uriBuilder.build().toString();
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m));
                    startActivity(sendIntent);
                } else {
                    Intent webViewIntent = new Intent(MainFromActivity.this, webShow.class);
                    webViewIntent.putExtra("link", "https://studio.example/help/public/aboutus");
                    startActivity(webViewIntent);
                }
            }
        });

        navLogoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Confirmation goes through DialogHelper. The first callback logs the user out;
                // the second only closes the dialog.
                DialogHelper dialogHelper = new DialogHelper(MainFromActivity.this);
                dialogHelper.showExitDialog(view -> {

                    // Resets the name, bio, mobile, login flag and both VIP levels, in preferences
                    // and in G, to logged-out values. Wallet, user id and the section name and bio
                    // keys stay as they were stored.
                    G.preferences.edit().putString("namefamily", G.defaultName).apply();
                    G.preferences.edit().putString("bio", G.defaultBio).apply();
                    G.preferences.edit().putString("mobile", "").apply();
                    G.preferences.edit().putBoolean("login", false).apply();
                    G.showMessage("خروح از حساب کاربری با موفقیت انجام شد.");

                    G.preferences.edit().putInt("isVIP", 0).apply();
                    G.preferences.edit().putInt("isVIP1", 0).apply();
                    G.isVip = 0;
                    G.isVip1 = 0;

                    // Deletes each downloaded profile image from the databases directory: the main
                    // avatar, then the market, motiv, hesabdari, media avatar, media cover and
                    // link files. These are the same names that downloadAvatar writes during login
                    // and status checks.
                    String AvatarPath;
                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
                    File Avatar = new File(AvatarPath);
                    CircleImageView avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }

                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "market_avatar.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }


                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "motiv_avatar.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }


                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "hesabdari_avatar.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }


                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "media_avatar.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }


                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "media_cover.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }


                    AvatarPath = getApplicationInfo().dataDir + "/databases/" + "link_avatar.jpg";
                    Avatar = new File(AvatarPath);
                    avatar_info_user2 = findViewById(R.id.avatar_info_user);
                    avatar_info_user2.setVisibility(View.VISIBLE);
                    if (Avatar.exists()) {
                        Avatar.delete();
                    }

                    // Closes the drawer and hides the avatar and user info in the top bar before
                    // the activity restarts.
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(Gravity.END);

                    avatarUserTop.setVisibility(View.GONE);
                    LinearLayout user_info_top = findViewById(R.id.user_info_top);
                    user_info_top.setVisibility(View.GONE);

                    // Restarts this activity with FLAG_ACTIVITY_CLEAR_TOP. onCreate then runs
                    // again with login set to false and shows the login dialog.
                    Context context = getApplicationContext();
                    Intent refresh = new Intent(context, MainFromActivity.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(refresh);

                    dialogHelper.dismissDialog();
                }, view -> dialogHelper.dismissDialog(), "خروج");
            }
        });

    }

    private void unbindUpdateService() {
        // If unbindService throws, the exception is swallowed and updateServiceConnection keeps
        // its old value.
        try {
            unbindService(updateServiceConnection);
            updateServiceConnection = null;
            Log.d(UPDATE_CHECK, "releaseService(): unbound.");
        } catch (Exception e) {
        }
    }

    /**
     * این رویداد برای درخواست مجوز مورد نیاز به دیتابیس گوشی است
     */
    private void requestFileAccess() {
        // Android 11 and above need the all-files access screen. The app-specific page is tried
        // first; if launching it throws, the general list opens instead. Both results come back to
        // permissionLauncher. Older versions ask for both storage permissions with request code
        // 100, and the answer arrives in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // A "package:" Uri with this app's package name makes the settings screen open
                // directly on this app's entry.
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
            //Below android 11
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }


    /**
     * shows the weekday name followed by the Jalali date
     */
    private void showDayOfWeek() {
        Calendar now = Calendar.getInstance();
        // Gets today's Jalali date as a string joined with "/". The Gregorian month is passed as
        // MONTH + 1, because Calendar months start at 0.
        String currentDateTime2 = DateConverter.toJalaliString(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), "/");
        Integer.parseInt(currentDateTime2.split("/")[2]);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        String day = "";
        try {

            // Formats today as a full weekday name and parses it back, then selects the name from
            // the resulting day of week; case 0 shares the Saturday branch. If parsing throws, day
            // stays empty and the line starts with a space before the date.
            Date date = dayFormat.parse(dayFormat.format(now.getTime()));
            now.setTime(date);
            switch (now.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    day = "یکشنبه";
                    break;
                case Calendar.MONDAY:
                    day = "دوشنبه";
                    break;
                case Calendar.TUESDAY:
                    day = "سه شنبه";
                    break;
                case Calendar.WEDNESDAY:
                    day = "چهارشنبه";
                    break;
                case Calendar.THURSDAY:
                    day = "پنجشنبه";
                    break;
                case Calendar.FRIDAY:
                    day = "جمعه";
                    break;
                case 0:
                case Calendar.SATURDAY:
                    day = "شنبه";
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The displayed line is the weekday name, a space, and the Jalali date.
        day += " " + currentDateTime2;
        dateText.setText(day);

    }


    private void checkUserStatus() {
        // Refreshes account data for a logged-in user. It posts the UUID, the saved mobile, the
        // store type, the saved user id, the device details and the app version, then writes
        // levels, dates, wallet, prices and section fields back to preferences and G. When offline
        // it does nothing, and G keeps its current values.
        if (isOnline()) {

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient okClient = builder.build();
            Log.i("fetch", MainFromActivity.class.getName() + "1");
            ANRequest.PostRequestBuilder FetchCafe = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "check_user_new.php");
            FetchCafe.addBodyParameter("UUID", G.uuid);
            FetchCafe.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
            FetchCafe.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            FetchCafe.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
            FetchCafe.addBodyParameter("details_device", G.deviceDetails);
            FetchCafe.addBodyParameter("current_version", G.versionName);
            FetchCafe.setPriority(Priority.MEDIUM);
            FetchCafe.setOkHttpClient(okClient);
            ANRequest fetchCall = FetchCafe.build();
            fetchCall.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("reponse", G.deviceDetails);
                    Log.i("reponse", response.toString());
                    // These defaults apply when reading fails partway through. success is read
                    // first, so it can be 1 while userid, version or the levels keep these
                    // defaults, and the code from the success check onward then uses those values.
                    int success = 0;
                    int transfer_user;
                    String version = G.versionName;
                    int isJustLevel = 0;
                    int isJustLevel1 = 0;
                    int justLevel = 0;
                    int userid = 0;

                    // any failed read skips the remaining steps of this block
                    try {
                        success = response.getInt("success");
                        isJustLevel = response.getInt("isVIP");
                        isJustLevel1 = response.getInt("isVIP1");
                        justLevel = response.getInt("isvam");
                        userid = response.getInt("id");

                        String ex_vip = response.getString("ex_vip");
                        String start_vip = response.getString("start_vip");
                        String ex_vip1 = response.getString("ex_vip1");
                        String start_vip1 = response.getString("start_vip1");
                        String ex_vam = response.getString("ex_vam");
                        String start_vam = response.getString("start_vam");
                        version = response.getString("version");

                        int wallet = response.getInt("wallet");

                        if (success == 1) {

                            // Prices are taken from the server only for store types other than 1.
                            if (G.storeType != 1) {
                                G.price1 = response.getString("price1");
                                G.price2 = response.getString("price2");
                                G.price3 = response.getString("price3");
                                G.price4 = response.getString("price4");
                                G.price5 = response.getString("price5");
                                G.price6 = response.getString("price6");
                            }

                            // Both VIP levels, the vam level, their start and expiry dates, and
                            // the wallet are saved, and their G mirrors are set at the same time.
                            G.preferences.edit().putString("ex_vip", ex_vip).apply();
                            G.preferences.edit().putString("start_vip", start_vip).apply();
                            G.preferences.edit().putInt("isVIP", isJustLevel).apply();
                            G.isVip = isJustLevel;

                            G.preferences.edit().putString("ex_vip1", ex_vip1).apply();
                            G.preferences.edit().putString("start_vip1", start_vip1).apply();
                            G.preferences.edit().putInt("isVIP1", isJustLevel1).apply();
                            G.preferences.edit().putInt("wallet", wallet).apply();

                            // Shows the user id from preferences, which the login step saved, and
                            // not the id in this response.
                            userIdText.setText("جی کد: " + G.preferences.getInt("userid", 0));

                            G.isVip1 = isJustLevel1;

                            G.preferences.edit().putString("ex_vam", ex_vam).apply();
                            G.preferences.edit().putString("start_vam", start_vam).apply();
                            G.preferences.edit().putInt("isvam", justLevel).apply();
                            G.isVam = justLevel;

                            // Unlike login step 2, bio is stored as received here, without
                            // substituting the default text for an empty value.
                            String GetSkill = response.getString("bio");
                            G.preferences.edit().putString("bio", GetSkill).apply();

                            // Same downloads and defaults as login step 2, so both paths leave the
                            // same preference keys and the same image files behind.
                            if (!response.getString("movafaghiat_avatar").equals("")) {
                                downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("movafaghiat_avatar"), "motiv_avatar.jpg");
                            }
                            if (!response.getString("hesabdari_avatar").equals("")) {
                                downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("hesabdari_avatar"), "hesabdari_avatar.jpg");
                            }
                            if (!response.getString("link_avatar").equals("")) {
                                downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("link_avatar"), "link_avatar.jpg");
                            }
                            if (!response.getString("media_avatar").equals("")) {
                                downloadAvatar(G.siteUrl + "upload/users/avatar/thumbnail/" + response.getString("media_avatar"), "media_avatar.jpg");
                            }
                            if (!response.getString("media_cover").equals("")) {
                                downloadAvatar(G.siteUrl + "upload/users/cover/original/" + response.getString("media_cover"), "media_cover.jpg");
                            }
                            if (!response.getString("market_avatar").equals("")) {
                                downloadAvatar(G.siteUrl + "market/media/user/" + response.getString("market_avatar"), "market_avatar.jpg");
                            }

                            G.preferences.edit().putString("movafaghiat_avatar", response.getString("movafaghiat_avatar")).apply();
                            G.preferences.edit().putString("movafaghiat_name", response.getString("movafaghiat_name").length() == 0 ? "نام شما در قاب موفقیت" : response.getString("movafaghiat_name")).apply();
                            G.preferences.edit().putString("movafaghiat_bio", response.getString("movafaghiat_bio").length() == 0 ? "شعار موفقیت شما" : response.getString("movafaghiat_bio")).apply();

                            G.preferences.edit().putString("hesabdari_avatar", response.getString("hesabdari_avatar")).apply();
                            G.preferences.edit().putString("hesabdari_name", response.getString("hesabdari_name").length() == 0 ? "نام شما در قاب حسابداری" : response.getString("hesabdari_name")).apply();
                            G.preferences.edit().putString("hesabdari_bio", response.getString("hesabdari_bio").length() == 0 ? "شعار حسابداری شما" : response.getString("hesabdari_bio")).apply();

                            G.preferences.edit().putString("link_avatar", response.getString("link_avatar")).apply();
                            G.preferences.edit().putString("link_name", response.getString("link_name").length() == 0 ? "نام شما در قاب لینک" : response.getString("link_name")).apply();
                            G.preferences.edit().putString("link_bio", response.getString("link_bio").length() == 0 ? "-" : response.getString("link_bio")).apply();

                            G.preferences.edit().putString("media_username", response.getString("media_username")).apply();
                            G.preferences.edit().putString("media_avatar", response.getString("media_avatar")).apply();
                            G.preferences.edit().putString("media_cover", response.getString("media_cover")).apply();
                            G.preferences.edit().putString("media_name", response.getString("media_name").length() == 0 ? "نام شما در قاب مدیا" : response.getString("media_name")).apply();
                            G.preferences.edit().putString("media_bio", response.getString("media_bio").length() == 0 ? "بیو صفحه شما در قاب مدیا" : response.getString("media_bio")).apply();
                            G.preferences.edit().putString("media_site", response.getString("media_site")).apply();

                            G.preferences.edit().putString("market_avatar", response.getString("market_avatar")).apply();
                            G.preferences.edit().putString("market_name", response.getString("market_name").length() == 0 ? "نام شما در قاب مارکت" : response.getString("market_name")).apply();
                            G.preferences.edit().putString("market_bio", response.getString("market_bio").length() == 0 ? "-" : response.getString("market_bio")).apply();
                            G.preferences.edit().putString("market_phone", response.getString("market_phone").length() == 0 ? "-" : response.getString("market_phone")).apply();
                            G.preferences.edit().putString("card_name", response.getString("card_name").length() == 0 ? "-" : response.getString("card_name")).apply();
                            G.preferences.edit().putString("cardnum", response.getString("cardnum").length() == 0 ? "-" : response.getString("cardnum")).apply();

                            // The name is read from preferences, because this response is not read
                            // for a name.
                            namefamilyTop.setText(G.preferences.getString("namefamily", ""));


                            TextView namefamily = findViewById(R.id.namefamily);
                            namefamily.setText(G.preferences.getString("namefamily", ""));

                            mobileTop.setText(G.preferences.getString("mobile", ""));


                            TextView mobile = findViewById(R.id.mobile);
                            mobile.setText(G.preferences.getString("mobile", ""));
                        }

                        // These keys are read whatever value success had, so the dates and the
                        // transfer flag are updated even when the status check fails.
                        String dateinstall = response.getString("dateinstall");
                        String dateactive = response.getString("dateactive");
                        transfer_user = response.getInt("transfer");

                        String current_dateinstall = G.preferences.getString("dateinstall", dateinstall);
                        G.preferences.edit().putString("dateinstall", dateinstall).apply();

                        String current_dateactive = G.preferences.getString("dateactive", dateactive);
                        G.preferences.edit().putString("dateactive", dateactive).apply();

                        G.transfer = transfer_user;

                        // A transfer flag of 1 logs the user out locally. The message appears only
                        // the first time, tracked by show_transfer; the account keys, all three
                        // levels and the main avatar file are reset, and with login set to false
                        // the next start shows the login dialog. Any other flag value clears
                        // show_transfer, so a later transfer shows the message again.
                        if (G.transfer == 1) {
                            if (!G.preferences.getBoolean("show_transfer", false)) {
                                G.preferences.edit().putBoolean("show_transfer", true).apply();
                                G.showMessage("خروح از حساب کاربری با موفقیت انجام شد.");
                            }
                            String namefamily1 = G.preferences.getString("namefamily", G.defaultName);
                            G.preferences.edit().putString("namefamily", G.defaultName).apply();
                            G.preferences.edit().putString("bio", G.defaultBio).apply();
                            G.preferences.edit().putString("mobile", "").apply();
                            G.preferences.edit().putBoolean("login", false).apply();
                            G.preferences.edit().putInt("isVIP", 0).apply();
                            G.preferences.edit().putInt("isVIP1", 0).apply();
                            G.preferences.edit().putInt("isvam", 0).apply();
                            G.isVip = 0;
                            G.isVip1 = 0;
                            G.isVam = 0;

                            String AvatarPath;
                            AvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
                            File Avatar = new File(AvatarPath);
                            CircleImageView avatar_info_user2 = findViewById(R.id.avatar_info_user);
                            avatar_info_user2.setVisibility(View.VISIBLE);
                            if (Avatar.exists()) {
                                Avatar.delete();
                            }

                        } else {
                            G.preferences.edit().putBoolean("show_transfer", false).apply();
                        }

                        // Read last in the block. If any of these keys is missing, only the log
                        // line is lost, since everything above has already been saved.
                        int radioLastView = G.preferences.getInt("radio_last_view", 0);
                        int radioLastId = response.getInt("radio_last_id");

                        int tvLastView = G.preferences.getInt("tv_last_view", 0);
                        int tvLastId = response.getInt("tv_last_id");

                        String isTicket = response.getString("is_ticket");
                        Log.i("lastview", "" + isTicket);
                        int isTicketInt = response.getInt("is_ticket");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());
                    }

                    // The levels are read again outside the first try, so they are set even when
                    // an earlier key failed. If a level key is missing, the toast appears and the
                    // values read earlier remain.
                    try {
                        isJustLevel = response.getInt("isVIP");
                        isJustLevel1 = response.getInt("isVIP1");
                        justLevel = response.getInt("isvam");
                    } catch (Exception err) {
                        Toast.makeText(MainFromActivity.this, "برنامه های کاربردی غیر فعال است", Toast.LENGTH_SHORT).show();
                    }

                    // On success, a logged-in user's levels and id are saved and mirrored into G.
                    // The version check only clears G.isUpToDate, and the update badge appears
                    // only for store type 0 with a different version.
                    if (success == 1) {
                        G.userId = userid;
                        boolean isLogedin = G.preferences.getBoolean("login", false);
                        if (isLogedin) {
                            int isVipCurrent = G.preferences.getInt("isVIP", isJustLevel);
                            int isJustCurrent1 = G.preferences.getInt("isVIP1", isJustLevel1);
                            int isJustCurrent = G.preferences.getInt("isvam", justLevel);
                            G.preferences.edit().putInt("isVIP", isJustLevel).apply();
                            G.preferences.edit().putInt("isVIP1", isJustLevel1).apply();
                            G.preferences.edit().putInt("isvam", justLevel).apply();
                            // idCurrent and useridCurrent are read before the write; only userid
                            // is then overwritten with the server id.
                            int idCurrent = G.preferences.getInt("id", G.userId);
                            int useridCurrent = G.preferences.getInt("userid", G.userId);

                            G.preferences.edit().putInt("userid", G.userId).apply();
                            G.isVip = isJustLevel;
                            G.isVip1 = isJustLevel1;
                            G.isVam = justLevel;
                        }
                        if (!version.equals(G.versionName)) {
                            G.isUpToDate = false;
                        }
                        if (G.isUpToDate || G.storeType != 0) {
                            ImageView update_alarm = findViewById(R.id.update_alarm);
                            update_alarm.setVisibility(View.GONE);
                            TextView update_alarm_txt = findViewById(R.id.update_alarm_txt);
                            update_alarm_txt.setVisibility(View.GONE);
                        } else {
                            ImageView update_alarm = findViewById(R.id.update_alarm);
                            update_alarm.setVisibility(View.VISIBLE);
                            TextView update_alarm_txt = findViewById(R.id.update_alarm_txt);
                            update_alarm_txt.setVisibility(View.VISIBLE);
                            ImageView new_alarm_b = findViewById(R.id.new_alarm);
                            new_alarm_b.setVisibility(View.VISIBLE);
                        }
                    } else {
                        boolean isLogedIn = G.preferences.getBoolean("login", false);
                        if (isLogedIn) {
                            G.isVip = G.preferences.getInt("isVIP", 0);
                            G.isVip1 = G.preferences.getInt("isVIP1", 0);
                            G.isVam = G.preferences.getInt("isvam", 0);
                            int isVipCurrent = G.preferences.getInt("isVIP", isJustLevel);
                            int isJustCurrent1 = G.preferences.getInt("isVIP1", isJustLevel1);
                            int isJustCurrent = G.preferences.getInt("isvam", justLevel);
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    Log.i("reponse", anError.toString());
                    // On a network error, logged-in users get their G levels from the last saved
                    // values, so features keep the state from the previous check.
                    if (G.preferences.getBoolean("login", false)) {
                        G.isVip = G.preferences.getInt("isVIP", 0);
                        G.isVip1 = G.preferences.getInt("isVIP1", 0);
                        G.isVam = G.preferences.getInt("isvam", 0);
                    }
                }
            });
        }
    }

    private void showUpdateDialog(Context context) {
        // Cancelable dialog whose only button cancels it. It appears when the server reports no
        // newer version, or for store type 1 when the store service has not reported a version.
        final Dialog dialogLoad = new Dialog(context);
        dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLoad.setCancelable(true);
        dialogLoad.setCanceledOnTouchOutside(true);
        dialogLoad.setContentView(R.layout.dialog_lastupdate);

        LinearLayout header = (LinearLayout) dialogLoad.findViewById(R.id.header);
        LinearLayout root_layout = (LinearLayout) dialogLoad.findViewById(R.id.rootLayout);
        TextView txtText = (TextView) dialogLoad.findViewById(R.id.txtText);
        TextView txtHeader = (TextView) dialogLoad.findViewById(R.id.txtHeader);
        TextView btnSubmit = (TextView) dialogLoad.findViewById(R.id.btnActive);

        G.scaleWidth(root_layout, 1 / 0.75f, true);

        Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomin.setDuration(200);
        root_layout.startAnimation(zoomin);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLoad.cancel();
            }
        });
        dialogLoad.show();

    }


    public void downloadBulletinImage(String url, String fileName) {
        // fileName is a relative path under filesDir; for example, "/bulletin/a.jpg" ends up at
        // filesDir/bulletin/a.jpg, the same path that showBulletinPopup and the cleanup in
        // downloadBulletins use. Progress and outcome are only logged.
        ANRequest.DownloadBuilder dlb =
                AndroidNetworking.download(url, getFilesDir().toString(), fileName);
        // Uses the same "DownloadAudio" tag as downloadAvatar and the popup download, so
        // cancelling by that tag would stop all of them.
        dlb.setTag("DownloadAudio");
        dlb.setPriority(Priority.MEDIUM);
        ANRequest download = dlb.build();
        download.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                int barcount = (int) Math.round((bytesDownloaded) / (totalBytes * 1.0) * 100.00);
                Log.i("json_download", "download");
            }
        });
        download.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.i("json_download", "onDownloadComplete");
            }

            @Override
            public void onError(ANError error) {
                Log.i("json_download", error.toString());
            }
        });
    }

    public void downloadAvatar(String url, String fileName) {
        // Saves the file into the app's databases directory under fileName, where profile screens
        // and logout find it by the same name. Errors are only logged, and the caller is not told.
        ANRequest.DownloadBuilder dlb = AndroidNetworking.download(url, getApplicationInfo().dataDir + "/databases/", fileName);
        dlb.setTag("DownloadAudio");
        dlb.setPriority(Priority.MEDIUM);
        ANRequest download = dlb.build();
        download.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                int barcount = (int) Math.round((bytesDownloaded) / (totalBytes * 1.0) * 100.00);
                Log.i("json_download", "download");
            }
        });
        download.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Log.i("json_download", "onDownloadComplete");
            }

            @Override
            public void onError(ANError error) {
                Log.i("json_download", error.toString());
            }
        });
    }

    public void showBulletinPopup(String id) {
        // Saves the id as the last shown bulletin before anything else. Even a popup whose image
        // never loads is therefore not offered again by downloadBulletins.
        G.preferences.edit().putString("Bulletin", id).apply();

        bulletinDialog = new Dialog(this);
        bulletinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bulletinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bulletinDialog.setCancelable(true);
        bulletinDialog.setCanceledOnTouchOutside(true);
        bulletinDialog.setContentView(R.layout.popup_bulletin);

        LinearLayout root_layout = (LinearLayout) bulletinDialog.findViewById(R.id.rootLayout);
        Animation zoomin = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomin.setDuration(200);
        root_layout.startAnimation(zoomin);
        // Zooms in over 200 ms and is widened by the same 20/17 factor as the login dialog.
        G.scaleWidth(root_layout, 20f / 17f, true);

        TextView title = bulletinDialog.findViewById(R.id.title);
        TextView subtitle = bulletinDialog.findViewById(R.id.subtitle);
        ImageView img = bulletinDialog.findViewById(R.id.img);
        TextView description = bulletinDialog.findViewById(R.id.description);
        TextView dateentry = bulletinDialog.findViewById(R.id.dateentry);
        Button okBtn = bulletinDialog.findViewById(R.id.ok_btn);

        FrameLayout btnBack = bulletinDialog.findViewById(R.id.img_back);
        FrameLayout btnShare = bulletinDialog.findViewById(R.id.img_share);
        FrameLayout btnFullScreen = bulletinDialog.findViewById(R.id.img_fullscreen);

        BulletinDatabaseHelper basePubDbHelper = new BulletinDatabaseHelper(this);
        // The item must already be in the table. downloadBulletins inserts it before calling this
        // method.
        final BulletinItem item = basePubDbHelper.getBulletin(id);

        title.setText(item.title);
        subtitle.setText(item.subtitle);
        description.setText(item.description);
        dateentry.setText(item.dateEntry);


        String fullPath2 = getFilesDir().toString() + "/bulletin/" + item.img;
        File checkFile = new File(fullPath2);

        // With a cached image, the dialog shows at once. Otherwise the image is downloaded to the
        // same path and the dialog appears only when the download completes; if the download
        // fails, the dialog never appears.
        if (checkFile.exists()) {
            img.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
            bulletinDialog.show();
        } else {
            String link = G.siteUrl + "upload/app/bulletin/" + item.img;
            ANRequest.DownloadBuilder dlb = AndroidNetworking.download(link,
                    getFilesDir().toString(), "/bulletin/" + item.img);
            dlb.setTag("DownloadAudio");
            dlb.setPriority(Priority.MEDIUM);
            ANRequest download = dlb.build();
            download.setDownloadProgressListener(new DownloadProgressListener() {
                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    int barcount = (int) Math.round((bytesDownloaded) / (totalBytes * 1.0) * 100.00);
                    Log.i("json", "download");
                }
            });
            download.startDownload(new DownloadListener() {
                @Override
                public void onDownloadComplete() {
                    img.setImageBitmap(BitmapFactory.decodeFile(getFilesDir().toString() + "/bulletin/" + item.img));
                    bulletinDialog.show();
                }

                @Override
                public void onError(ANError error) {
                }
            });
        }


        // These listeners are set later in the same call on the main thread, so they are in place
        // before any tap can reach the dialog, even when it was shown above.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bulletinDialog.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String fullPath2 = getFilesDir().toString() + "/bulletin/" + item.img;
                File input3 = new File(fullPath2);

                // Shares the cached image through the FileProvider authority, and the item title
                // goes in as text. The image file must exist at this path for getUriForFile to map
                // it.
                Uri fileUri = FileProvider.getUriForFile(MainFromActivity.this, getPackageName() + ".provider", input3);


                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, fileUri);
                i.putExtra(Intent.EXTRA_TEXT, item.title + "\n" + "https://studio.example");
                startActivity(Intent.createChooser(i, "Share Image File"));
            }
        });

        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Passes the absolute path of the cached image to the full-screen viewer.
                Intent intent = new Intent(v.getContext(), ImageViewFullScreenDir.class);
                intent.putExtra("FileName", getFilesDir().toString() + "/bulletin/" + item.img);

                startActivity(intent);
            }
        });


        okBtn.setText(item.button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // actionBtn holds a number parsed with Integer.valueOf, which throws
                // NumberFormatException for a non-numeric value. Values 99, 1, 2, 4, 5, 6 and 7
                // lead to screens or links: 1 opens item.link in an external viewer and 2 opens it
                // in webShow. Any other number does nothing.
                Intent intent;
                switch (Integer.valueOf(item.actionBtn)) {
                    case 99:
                        intent = new Intent(MainFromActivity.this, com.norsavan.book.emphasis.MainActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Uri.Builder uriBuilder = Uri.parse(item.link).buildUpon();
                        String link = uriBuilder.build().toString();
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(sendIntent);
                        break;
                    case 2:
                        intent = new Intent(MainFromActivity.this, webShow.class);
                        intent.putExtra("link", item.link);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(MainFromActivity.this, MainTicket_n.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(MainFromActivity.this, RadioMainActivity.class);

                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(MainFromActivity.this, com.norsavan.book.tv.MainActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(MainFromActivity.this, ActivityContactUs.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the ImagePicker started from the login dialog. Only the first picked
        // image is used, and it goes to a 1:1 cropper with guidelines. A null or empty list ends
        // the handling at this point.
        if (requestCode == 0 && resultCode == RESULT_OK) {

            List<Image> images = ImagePicker.getImages(data);

            if (images == null) {
                return;
            } else if (images.isEmpty()) {

                return;
            } else {
                File avatarFile = new File(images.get(0).getPath());
                Uri fileUri = Uri.fromFile(avatarFile);

                CropImage.ActivityBuilder cropRequest = CropImage.activity(fileUri);
                cropRequest.setGuidelines(CropImageView.Guidelines.ON);
                cropRequest.setAspectRatio(1, 1);
                cropRequest.setFixAspectRatio(true);
                cropRequest.start(this);
            }

        }

        if (resultCode == RESULT_OK && requestCode == 204) {

        } else if (resultCode == RESULT_OK && requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            File file = new File(result.getUri().getPath());
            try {
                int maxRate = 60;
                Compressor imageCompressor = new Compressor(this);
                imageCompressor.setQuality(maxRate);
                imageCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                imageCompressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                imageCompressor.compressToFile(file, "profileavatar.jpg");

                avatarInfoUser.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 777 matches the request code that onCreate uses for Finger_sequrity. An OK result whose
        // "result" extra is false finishes the activity; any other result code leaves it running.
        final int rMs = 777;

        switch (requestCode) {
            case rMs:
                if (resultCode == RESULT_OK) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (result == false) {
                        finish();
                    }
                }
                break;
        }

    }

    /**
     * show to user  PleaseClickxTwice popup
     * If he wants to go out of the app
     */
    @Override
    public void onBackPressed() {
        try {
            // A back press first closes an open drawer. Otherwise the gap since the previous press
            // is truncated to whole seconds: 800 ms gives 0 and finishes the activity, while 1500
            // ms gives 1 and only restarts the window with a toast.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.END)) {
                drawer.closeDrawer(Gravity.END);
            } else {
                Date lastBackPressCurrent = Calendar.getInstance().getTime();
                long diffInMillis = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(lastBackPressCurrent.getTime() - lastBackPress.getTime());
                if (diffInMillis < 1) {
                    finish();
                } else {
                    lastBackPress = Calendar.getInstance().getTime();
                    Toast.makeText(this, "جهت خروج دو بار کلیک کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception is shown as a toast instead of ending the activity.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. The status and navigation bar
        // colours are set only from API 21, where Window offers those setters.
        setContentView(R.layout.activity_main_from);

        //change color of top bar in android (for lollipop or above)
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_bottom));
        }

        // For installs whose version string is 620 or lower once the dots are removed (for
        // example, "6.2.0" becomes 620), isVIP and isVIP1 are rewritten from booleans to ints.
        // getBoolean throws ClassCastException when a key already holds an int, and the catch
        // absorbs that.
        if (Integer.valueOf(G.versionName.replace(".", "")) <= 620) {
            try {
                if (G.preferences.getBoolean("isVIP", false)) {
                    G.preferences.edit().remove("isVIP").apply();
                    G.preferences.edit().putInt("isVIP", 1).apply();
                } else {
                    G.preferences.edit().remove("isVIP").apply();
                    G.preferences.edit().putInt("isVIP", 0).apply();
                }

                if (G.preferences.getBoolean("isVIP1", false)) {
                    G.preferences.edit().remove("isVIP1").apply();
                    G.preferences.edit().putInt("isVIP1", 0).apply();
                } else {
                    G.preferences.edit().remove("isVIP1").apply();
                    G.preferences.edit().putInt("isVIP1", 0).apply();
                }

            } catch (Exception e) {
                Log.i("old", "no");
            }
        }

        G.initActivity(this);


        // With the fingerprint lock enabled, Finger_sequrity starts over this screen with type 10
        // and request code 777, and onActivityResult finishes the activity when it reports
        // failure. The rest of onCreate keeps running in the meantime.
        boolean finger_app_type = G.preferences.getBoolean("finger_app", false);
        if (finger_app_type) {
            Intent s = new Intent(this, Finger_sequrity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                s = new Intent(this, Finger_sequrity.class);
            }
            s.putExtra("type", 10);

            final int rMs = 777;
            startActivityForResult(s, rMs);

        }

        movitionIcon = findViewById(R.id.l_l_movition);
        accountingIcon = findViewById(R.id.l_l_accounting);
        mediaIcon = findViewById(R.id.l_l_media);
        linkIcon = findViewById(R.id.l_l_link);
        marketIcon = findViewById(R.id.l_l_market);
        dateText = findViewById(R.id.show_date);
        namefamilyTop = findViewById(R.id.namefamily_top);
        mobileTop = findViewById(R.id.mobile_top);
        avatarUserTop = findViewById(R.id.avatar_user_top);
        navigationMenuAnim = findViewById(R.id.navigation_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        userIdText = findViewById(R.id.tv_id);
        TextView userIdLabelText = (TextView) findViewById(R.id.tv_id_lbl);
        FrameLayout gradientBgNav = (FrameLayout) findViewById(R.id.gradient_bg_nav);
        statusLayout = (LinearLayout) findViewById(R.id.status);

        navWalletBtn = findViewById(R.id.nav_wallet_btn);
        navEditprofileBtn = findViewById(R.id.nav_editprofile_btn);
        navEduBtn = findViewById(R.id.nav_edu_btn);
        navAbstactBtn = findViewById(R.id.nav_abstact_btn);
        navShortcutBtn = findViewById(R.id.nav_shortcut_btn);
        navUpdateBtn = findViewById(R.id.nav_update_btn);
        navSettingBtn = findViewById(R.id.nav_setting_btn);
        navTvBtn = findViewById(R.id.nav_tv_btn);
        navTradBtn = findViewById(R.id.nav_trad_btn);
        navScorBtn = findViewById(R.id.nav_scor_btn);
        navWebsiteBtn = findViewById(R.id.nav_website_btn);
        navBlogBtn = findViewById(R.id.nav_blog_btn);
        navAparatBtn = findViewById(R.id.nav_aparat_btn);
        navGalleryBtn = findViewById(R.id.nav_gallery_btn);
        navSupportBtn = findViewById(R.id.nav_support_btn);
        navFaqBtn = findViewById(R.id.nav_faq_btn);
        navLawBtn = findViewById(R.id.nav_law_btn);
        navAboutusBtn = findViewById(R.id.nav_aboutus_btn);
        navLogoutBtn = findViewById(R.id.nav_logout_btn);


        settingsAnim = findViewById(R.id.setting_btn);
        footerImage = (ImageView) findViewById(R.id.imgFooter);
        headerImage = (ImageView) findViewById(R.id.imgHeader);
        headerBack = (LinearLayout) findViewById(R.id.blueHeaderBack);

        contentRoot = (LinearLayout) findViewById(R.id.rootContent);
        G.scaleWidth(contentRoot, 1.010101f, true);
        G.scaleHeight(headerBack, 3.0864198f);
        G.scaleWidth(headerBack, 1, true);

        G.scaleHeight(footerImage, 15.384615f);
        G.scaleWidth(footerImage, 1, true);

        // Restores the user id saved by the last login. When no id is saved, the current G.userId
        // is kept.
        G.userId = G.preferences.getInt("userid", G.userId);

        userInfoTopAll = (FrameLayout) findViewById(R.id.user_info_top_all);

        // The top-bar user block and the drawer avatar button both open User_info.
        userInfoTopAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent UserIntent = new Intent(MainFromActivity.this, User_info.class);
                startActivity(UserIntent);
            }
        });

        FrameLayout btn_nav_avatar = (FrameLayout) findViewById(R.id.btn_nav_avatar);

        btn_nav_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent UserIntent = new Intent(MainFromActivity.this, User_info.class);
                startActivity(UserIntent);
            }
        });

        // The four footer buttons each open a fixed external link with ACTION_VIEW.
        ImageView footer_web_btn = findViewById(R.id.footer_web_btn);
        footer_web_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder uriBuilder = Uri.parse("https://studio.example/").buildUpon();
                String link = uriBuilder.build().toString();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(sendIntent);
            }
        });

        ImageView footer_whats_btn = findViewById(R.id.footer_whats_btn);
        footer_whats_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder uriBuilder = Uri.parse("https://api.whatsapp.com/send?phone=+10000000000&text=سلام&data=").buildUpon();
                String link = uriBuilder.build().toString();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(sendIntent);
            }
        });

        ImageView footer_telegram_btn = findViewById(R.id.footer_telegram_btn);
        footer_telegram_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder uriBuilder = Uri.parse("https://t.me/example_channel").buildUpon();
                String link = uriBuilder.build().toString();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(sendIntent);
            }
        });

        ImageView footer_insta_btn = findViewById(R.id.footer_insta_btn);
        footer_insta_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder uriBuilder = Uri.parse("https://instagram.com/example_user").buildUpon();
                String link = uriBuilder.build().toString();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(sendIntent);
            }
        });

        // The five feature icons zoom in one at a time in random order. Each pass removes a random
        // remaining icon and starts it 50 ms after the previous one, so the delays run 350, 400,
        // 450, 500 and 550 ms.
        List<View> viewList = new ArrayList<>();
        viewList.add(marketIcon);
        viewList.add(movitionIcon);
        viewList.add(accountingIcon);
        viewList.add(mediaIcon);
        viewList.add(linkIcon);

        new ViewAnimationHelper(this, headerImage, 0, 500, R.anim.zoomin);

        int startAnimTime = 350;
        while (viewList.size() > 0) {
            int k = new Random().nextInt(viewList.size());
            new ViewAnimationHelper(this, viewList.get(k), startAnimTime, 200, R.anim.zoomin);
            startAnimTime += 50;

            viewList.remove(k);
        }

        // The footer slides up from 200 ms, then its four buttons at 1000, 1150, 1300 and 1450 ms.
        new ViewAnimationHelper(this, footerImage, 200, 700, R.anim.slide_up);
        new ViewAnimationHelper(this, footer_web_btn, 1000, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footer_whats_btn, 1150, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footer_telegram_btn, 1300, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, footer_insta_btn, 1450, 200, R.anim.slide_up);


        // The market screen gets a link that carries the saved user id and login flag as query
        // parameters, plus colour resources as extras.
        marketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainFromActivity.this, com.norsavan.book.market.MainActivity.class)
                        .putExtra("link", G.siteUrl + "market?isapp=1&action=goprofile&user=" + G.preferences.getInt("userid", G.userId) + "&login=" + G.preferences.getBoolean("login", false))
                        .putExtra("color", R.color.pour)
                        .putExtra("bcolor", R.color.pour));
            }
        });

        movitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFromActivity.this, com.norsavan.book.MainActivity.class);
                startActivity(intent);
            }
        });

        accountingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFromActivity.this, com.norsavan.book.accounting.MainActivity.class);
                startActivity(intent);
            }
        });

        linkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFromActivity.this, com.norsavan.book.link.MainActivity.class);
                startActivity(intent);
            }
        });

        mediaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFromActivity.this, com.norsavan.book.mediacollection.MainActivity.class);
                startActivity(intent);
            }
        });

        // The drawer is attached at the end edge, so every open and close in this class uses
        // Gravity.END.
        navigationMenuAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.END);

            }
        });

        // Opens the bulletin list. The badge is recounted here in onCreate and after each sync.
        FrameLayout bulletin_btn = findViewById(R.id.bulletin_btn);
        bulletin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contectUs = new Intent(MainFromActivity.this, com.norsavan.book.bulletin.MainActivity.class);
                startActivity(contectUs);
            }
        });

// show the icon
        userIdText.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        // The id line is filled only when a nonzero id is saved. Otherwise it keeps its layout
        // text until checkUserStatus sets it.
        if (G.preferences.getInt("userid", 0) != 0) {
            userIdText.setText("جی کد: " + G.preferences.getInt("userid", G.userId));
        }

        // The settings animation opens the same settings screen as the drawer's settings item.
        settingsAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contectUs = new Intent(MainFromActivity.this, com.norsavan.book.settings.MainActivity.class);
                startActivity(contectUs);
            }
        });

        //click menu items
        setupNavClicks();

        // Fills the drawer header lazily, on the first slide of each opening or closing. It then
        // reflects login changes made since the drawer was last shown, without redoing the work on
        // every slide frame.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                Log.i("drawer", "onDrawerStateChanged");
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.i("drawer", "onDrawerSlide");
                if (!drawerHandled) {

                    // Logged-in users get a grey header, the saved avatar, name and mobile, the
                    // profile-edit label, and visible logout and wallet items, with the balance
                    // formatted by G.formatNumber. Logged-out users get a white header and the
                    // login label, with no avatar, logout or wallet item, plus the transfer notice
                    // when G.transfer is 1.
                    if (G.preferences.getBoolean("login", false)) {

                        FrameLayout header_nav = findViewById(R.id.header_nav);
                        header_nav.setBackgroundColor(getResources().getColor(R.color.gray_nav));

                        String AvatarPath;
                        AvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
                        File Avatar = new File(AvatarPath);
                        CircleImageView avatar_info_user = findViewById(R.id.avatar_info_user);
                        avatar_info_user.setVisibility(View.VISIBLE);
                        if (Avatar.exists()) {
                            avatar_info_user.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg"));
                        }

                        TextView namefamily = findViewById(R.id.namefamily);
                        namefamily.setText(G.preferences.getString("namefamily", ""));
                        namefamily.setVisibility(View.VISIBLE);

                        TextView mobile = findViewById(R.id.mobile);
                        mobile.setText(G.preferences.getString("mobile", ""));
                        mobile.setVisibility(View.VISIBLE);

                        TextView txt_editprofile_btn = findViewById(R.id.txt_editprofile_btn);
                        txt_editprofile_btn.setText("ویرایش پروفایل");

                        LinearLayout frm_user2 = findViewById(R.id.frm_user);
                        frm_user2.setVisibility(View.VISIBLE);

                        navLogoutBtn.setVisibility(View.VISIBLE);
                        navEditprofileBtn.setVisibility(View.VISIBLE);

                        TextView transfer_user = findViewById(R.id.transfer_user);
                        transfer_user.setVisibility(View.GONE);

                        TextView txt_wallet_btn = findViewById(R.id.txt_wallet_btn);
                        txt_wallet_btn.setText("کیف پول: " + G.formatNumber("" + G.preferences.getInt("wallet", 0)) + " تومان");

                        navWalletBtn.setVisibility(View.VISIBLE);


                    } else {
                        FrameLayout header_nav = findViewById(R.id.header_nav);
                        header_nav.setBackgroundColor(getResources().getColor(R.color.white));

                        TextView txt_editprofile_btn = findViewById(R.id.txt_editprofile_btn);
                        txt_editprofile_btn.setText("ورود / ثبت نام");

                        TextView namefamily = findViewById(R.id.namefamily);
                        namefamily.setText("");

                        TextView mobile = findViewById(R.id.mobile);
                        mobile.setText("");

                        navLogoutBtn.setVisibility(View.GONE);

                        CircleImageView avatar_info_user = findViewById(R.id.avatar_info_user);
                        avatar_info_user.setVisibility(View.GONE);

                        LinearLayout frm_user2 = findViewById(R.id.frm_user);
                        frm_user2.setVisibility(View.VISIBLE);

                        navEditprofileBtn.setVisibility(View.VISIBLE);

                        if (G.transfer == 1) {
                            TextView transfer_user = findViewById(R.id.transfer_user);
                            transfer_user.setVisibility(View.VISIBLE);
                        }

                        navWalletBtn.setVisibility(View.GONE);

                    }

                    // Set once the header is filled, so further slide events of the same movement
                    // skip this block.
                    drawerHandled = true;
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.i("drawer", "onDrawerOpened");
                drawerHandled = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.i("drawer", "onDrawerClosed");
                drawerHandled = false;
            }
        });
        bulletinDb = new BulletinDatabaseHelper(this);

        // The badge is first set from the local table, so it shows even when offline;
        // downloadBulletins may change it once its request returns.
        long countNewBulletin = bulletinDb.countUnread();
        FrameLayout bulletin_new = findViewById(R.id.bulletin_new);
        if (countNewBulletin > 0) {
            bulletin_new.setVisibility(View.VISIBLE);

            TextView bulletin_new_txt = findViewById(R.id.bulletin_new_txt);
            bulletin_new_txt.setText("" + bulletinDb.countUnread());
        } else {
            bulletin_new.setVisibility(View.GONE);
        }

        // Runs after bulletinDb is created, because the response callback uses that helper.
        downloadBulletins();


        showDayOfWeek();

        TextView update_txt = findViewById(R.id.update_txt);
        // The update item shows the installed version. The alarm icons reflect G.isUpToDate as it
        // is at start, and checkUserStatus or the store connection updates them later.
        update_txt.setText("بروز رسانی (" + G.versionName + ")");

        if (!G.isUpToDate && G.storeType == 0) {
            ImageView update_alarm = findViewById(R.id.update_alarm);
            update_alarm.setVisibility(View.VISIBLE);
            TextView update_alarm_txt = findViewById(R.id.update_alarm_txt);
            update_alarm_txt.setVisibility(View.VISIBLE);
        } else {
            ImageView update_alarm = findViewById(R.id.update_alarm);
            update_alarm.setVisibility(View.GONE);
            TextView update_alarm_txt = findViewById(R.id.update_alarm_txt);
            update_alarm_txt.setVisibility(View.GONE);
        }

        // Built before initFcm runs, because checkUserStatus sends G.deviceDetails as
        // details_device.
        G.deviceDetails = "VERSION.RELEASE : " + Build.VERSION.RELEASE
                + "\nVERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL
                + "\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT
                + "\nBOARD : " + Build.BOARD
                + "\nBOOTLOADER : " + Build.BOOTLOADER
                + "\nBRAND : " + Build.BRAND
                + "\nCPU_ABI : " + Build.CPU_ABI
                + "\nDISPLAY : " + Build.DISPLAY
                + "\nFINGERPRINT : " + Build.FINGERPRINT
                + "\nMANUFACTURER : " + Build.MANUFACTURER
                + "\nMODEL : " + Build.MODEL
                + "\nPRODUCT : " + Build.PRODUCT;

        Log.i("Device Details", G.deviceDetails);

        // The intro slides, once: on the app's first start.
        if (!G.preferences.getBoolean("intro_shown", false)) {
            // The flag is written before IntroActivity starts, so the intro is not shown again
            // even if it is left early.
            G.preferences.edit().putBoolean("intro_shown", true).apply();
            startActivity(new Intent(this, IntroActivity.class));
        }

        // Users who are not logged in get the login dialog. Logged-in users get token sync and a
        // status check through initFcm.
        if (!G.preferences.getBoolean("login", false)) {
            showLoginDialog();
        } else {
            initFcm();
        }

        // Only store type 1 binds the update service, matching onDestroy, which unbinds only for
        // that same type.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 comes from requestFileAccess below Android 11, and grantResults follow
        // the requested order: write, then read. If both are granted the Downloads/ghab folders
        // are created; otherwise a toast appears.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (writePermission && readPermission) {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                File objects = new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                if (!objects.exists()) {
                    objects.mkdirs();
                }
                File coll = new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                if (!coll.exists()) {
                    coll.mkdirs();
                }
            } else {
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // The top bar is refreshed on every resume, so changes made in other screens, such as a
        // new avatar or a logout, appear on return.
        if (G.preferences.getBoolean("login", false)) {
            String mobileAvatarPath = getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg";
            File Avatar = new File(mobileAvatarPath);
            avatarUserTop.setVisibility(View.VISIBLE);
            if (Avatar.exists()) {
                avatarUserTop.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + "profileavatar.jpg"));
            }

            LinearLayout user_info_top = findViewById(R.id.user_info_top);
            user_info_top.setVisibility(View.VISIBLE);

            namefamilyTop.setText(G.preferences.getString("namefamily", ""));
            mobileTop.setText(G.preferences.getString("mobile", ""));
        } else {
            // Logged-out users see placeholder text instead of a name and mobile, and no avatar.
            avatarUserTop.setVisibility(View.GONE);
            namefamilyTop.setText("نام شما");
            mobileTop.setText("-");
        }


    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onStart() {
        super.onStart();
        // Another screen can set reload_data so that this activity closes when it starts again.
        // The flag is cleared first, so it takes effect only once.
        boolean reload_data = G.preferences.getBoolean("reload_data", false);
        if (reload_data) {
            G.preferences.edit().putBoolean("reload_data", false).apply();
            finish();
        }
    }


    public boolean hasStorageAccess() {
        // On Android 11 and above only all-files access counts. Older versions need both the read
        // and the write storage permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int PermissionWrite = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int PermissionRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            return PermissionWrite == PackageManager.PERMISSION_GRANTED
                    && PermissionRead == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Connection for the Bazaar update-check binding. It records whether the store reports a
     * version for this app and shows or hides the update alarm accordingly.
     */
    class UpdateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iService) {
            // Get the apiService
            bazaarService = IUpdateCheckService.Stub.asInterface(iService);

            try {
                // Asks the store for the version code it knows for this package. Any value above
                // -1 marks the store as present, and the update alarm is then shown. A
                // RemoteException or any other error is printed and leaves the flag and the alarm
                // unchanged.
                long checkVersion = bazaarService.getVersionCode("com.norsavan.book");
                if (checkVersion > -1) {
                    isBazaarInstalled = true;
                }

                if (isBazaarInstalled) {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.VISIBLE);
                } else {
                    ((ImageView) findViewById(R.id.update_alarm)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.update_alarm_txt)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(UPDATE_CHECK, "onServiceConnected(): Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the service reference after a disconnect. isBazaarInstalled keeps its value.
            bazaarService = null;
            Log.d(UPDATE_CHECK, "onServiceDisconnected(): Disconnected");
        }
    }
}
