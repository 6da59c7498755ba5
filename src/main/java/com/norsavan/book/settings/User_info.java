/*
 * Shows the account screen and lets the user edit six profiles, each in its own dialog with an
 * optional picture. refreshViews fills the screen from G.preferences keys, from image files in the
 * app's databases directory and from record counts in several local databases, and it runs on each
 * resume. Each dialog posts its text to Edit_profile.php. Only once the server reports success
 * does it copy a cropped temp image over the stored file and upload it. A picked image goes
 * through a fixed-ratio crop and JPEG compression in onActivityResult, where avatarIndex chooses
 * which dialog and flag receive it. Logout clears the stored values and images.
 */
package com.norsavan.book.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.norsavan.book.ActiveBook;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.accounting.ActiveAccounting;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.accounting.visitcard.database.CardDatabase;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.thanks.cache.ThanksDatabase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;
import id.zelory.compressor.Compressor;

/**
 * One activity holds the main screen, six edit dialogs and the image flow that feeds them. The
 * parts talk only through fields: avatarIndex and the *AvatarChanged flags link an image pick to a
 * later save, and the dialog avatar fields let onActivityResult draw into whichever dialog is
 * open. State lives in G.preferences and in fixed file names under getApplicationInfo().dataDir +
 * "/databases/". Every dialog reads those names when it opens, and every refresh reads them again.
 */
public class User_info extends AppCompatActivity {
    /**
     * Views of the main screen. They are looked up once in onCreate and rewritten on each
     * refreshViews call, so their text always reflects the stored values as of the last resume or
     * save.
     */
    TextView editProfileButton, walletButton, mobileText, walletText, shebaNumberText, shebaNameText,
            gcodeText, installDateText, versionText, nameText;
    /**
     * avatarImage belongs to the main screen. The *DialogAvatar fields are reassigned each time
     * their dialog is built, so they point at the most recently opened dialog of that kind.
     * onActivityResult draws the cropped picture into them.
     */
    CircleImageView avatarImage, profileDialogAvatar, marketDialogAvatar, motivDialogAvatar, hesabDialogAvatar, mediaDialogAvatar, linkDialogAvatar;
    RelativeLayout faalLayout;
    TextView logoutButton;
    /**
     * Market row of the main screen. marketMobile and marketMobile1 both show the same stored
     * mobile value.
     */
    TextView marketButton, marketTitle, marketMobile, marketMobile1, marketPhone;
    CircleImageView marketAvatar, motivAvatar, hesabAvatar, mediaAvatar, linkAvatar;
    /**
     * Motiv row. The four counters come from local databases, and dayUseText and motivProgress
     * show the days left between the stored start and expiry values.
     */
    TextView motivButton, buyMotivButton, motivTitle, motivMobile, goalCount, achievementCount,
            thanksCount, ideaCount, dayUseText;
    ImageView motivStateIcon, hesabStateIcon, mediaCover, mediaDialogCover;
    CircularProgressIndicator motivProgress, hesabProgress;
    /**
     * Hesab row, built like the motiv row but counting cheques, installments, cards and people,
     * with its own expiry keys ex_vip1 and start_vip1.
     */
    TextView hesabButton, buyHesabButton, hesabTitle, hesabMobile, checkCount, installmentCount,
            hesabVisitCount, hesabPeopleCount, hesabDayUseText;
    TextView mediaButton, mediaTitle, mediaMobile;
    TextView linkButton, linkMobile,linkTitle;
    ImageView backIcon;
    /**
     * Each show*Dialog call builds a fresh Dialog and stores it here. The save callbacks dismiss
     * the instance held at the moment they run.
     */
    Dialog profileDialog, marketDialog, motivDialog, hesabDialog, mediaDialog, linkDialog;
    /**
     * Slot the next cropped image is meant for: 0 profile, 1 market, 2 motiv, 3 hesab, 4 media
     * avatar, 5 media cover, 6 link. Slot 5 is the only one that uses the 5:1 crop and the
     * avatar_temp1.jpg file. The default 0 targets the profile dialog.
     */
    Integer avatarIndex = 0;
    /**
     * Each flag is set once a cropped image has been written to its temp file and shown in a
     * dialog. On save, a set flag makes the dialog copy the temp file over the stored image and
     * upload it. Each flag is set back to false once its upload succeeds.
     */
    boolean profileAvatarChanged = false;
    boolean marketAvatarChanged = false;
    boolean motivAvatarChanged = false;
    boolean hesabAvatarChanged = false;
    boolean mediaAvatarChanged = false;
    /**
     * The cover has its own flag and temp file (avatar_temp1.jpg), so a media save can carry a new
     * avatar, a new cover or both.
     */
    boolean mediaCoverChanged = false;
    boolean linkAvatarChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep their
        // default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }
        G.initActivity(this);

        editProfileButton = findViewById(R.id.edit_profile_btn);
        walletButton = findViewById(R.id.wallet_btn);
        mobileText = findViewById(R.id.txt_mobile);
        walletText = findViewById(R.id.txt_wallet);
        shebaNumberText = findViewById(R.id.txt_num_sheba);
        shebaNameText = findViewById(R.id.txt_name_sheba);
        gcodeText = findViewById(R.id.txt_gcode);
        installDateText = findViewById(R.id.txt_dateinstall);
        versionText = findViewById(R.id.txt_version);
        nameText = findViewById(R.id.namefamily);
        avatarImage = findViewById(R.id.avatar_info_user);
        faalLayout = findViewById(R.id.txt_faal);
        G.scaleWidth(faalLayout, 1f, true);
        G.scaleHeight(faalLayout, 5.291005f);
        logoutButton = findViewById(R.id.logout_btn);

        marketButton = findViewById(R.id.btn_market);
        marketTitle = findViewById(R.id.txt_market_title);
        marketMobile = findViewById(R.id.txt_market_mobile);
        marketMobile1 = findViewById(R.id.txt_market_mobile1);
        marketPhone = findViewById(R.id.txt_market_phone);
        marketAvatar = findViewById(R.id.market_avatar);

        motivButton = findViewById(R.id.btn_motiv);
        buyMotivButton = findViewById(R.id.btn_buy_motiv);
        motivAvatar = findViewById(R.id.motiv_avatar);
        motivTitle = findViewById(R.id.txt_motiv_title);
        motivStateIcon = findViewById(R.id.img_motiv_state);
        motivMobile = findViewById(R.id.txt_motiv_mobile);
        goalCount = findViewById(R.id.txt_hadaf);
        achievementCount = findViewById(R.id.txt_movafagh);
        thanksCount = findViewById(R.id.txt_tanks);
        ideaCount = findViewById(R.id.txt_idea);
        dayUseText = findViewById(R.id.day_use);
        motivProgress = findViewById(R.id.circular_progress);

        hesabButton = findViewById(R.id.btn_hesab);
        buyHesabButton = findViewById(R.id.btn_buy_hesab);
        hesabTitle = findViewById(R.id.txt_hesab_title);
        hesabStateIcon = findViewById(R.id.img_hesab_state);
        hesabAvatar = findViewById(R.id.hesab_avatar);
        hesabMobile = findViewById(R.id.txt_hesab_mobile);
        checkCount = findViewById(R.id.txt_check);
        installmentCount = findViewById(R.id.txt_installment);
        hesabVisitCount = findViewById(R.id.txt_hesab_visit);
        hesabPeopleCount = findViewById(R.id.txt_hesab_pepole);
        hesabDayUseText = findViewById(R.id.hesab_day_use);
        hesabProgress = findViewById(R.id.hesab_circular_progress);

        mediaButton = findViewById(R.id.btn_media);
        mediaAvatar = findViewById(R.id.media_avatar);
        mediaTitle = findViewById(R.id.txt_media_title);
        mediaMobile = findViewById(R.id.txt_media_mobile);
        FrameLayout mediaBanner = findViewById(R.id.btn_media_baner);
        mediaCover = findViewById(R.id.media_cover);

        linkButton = findViewById(R.id.btn_link);
        linkAvatar = findViewById(R.id.link_avatar);
        linkTitle = findViewById(R.id.txt_link_title);
        linkMobile = findViewById(R.id.txt_link_mobile);

        backIcon = findViewById(R.id.img_back);

        // avatarIndex is set after the dialog is built. The image picker only starts on a later
        // tap inside the dialog, so the index is in place before any image result arrives.
        editProfileButton.setOnClickListener(v -> {
            showEditProfileDialog();
            avatarIndex = 0;
        });

        // Opens a DialogHelper with two handlers and a label. The first handler does the logout
        // and then dismisses, and the second only dismisses.
        logoutButton.setOnClickListener(v -> {
            DialogHelper dialogHelper = new DialogHelper(User_info.this);
            dialogHelper.show(v1 -> {
                // Name and bio go back to the defaults held in G, not to empty. The mobile value
                // becomes empty and the login flag false, so other screens reading these keys see
                // a logged-out user.
                G.preferences.edit().putString("namefamily", G.defaultName).apply();
                G.preferences.edit().putString("bio", G.defaultBio).apply();
                G.preferences.edit().putString("mobile", "").apply();
                G.preferences.edit().putBoolean("login", false).apply();

                // Passes a fixed message to G.showMessage once the account values are cleared.
                G.showMessage("\u062e\u0631\u0648\u062d \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f.");

                // Both tiers are zeroed in storage and in the G fields. In-memory checks then
                // agree with storage at once, without waiting for a reload.
                G.preferences.edit().putInt("isVIP", 0).apply();
                G.preferences.edit().putInt("isVIP1", 0).apply();
                G.isVip = 0;
                G.isVip1 = 0;

                // Deletes the seven stored picture files, the same names refreshViews and the
                // dialogs load. Each file is deleted only when present, so logging out twice does
                // nothing extra.
                String path = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
                File file = new File(path);
                CircleImageView circleImageView = findViewById(R.id.avatar_info_user);
                circleImageView.setVisibility(View.VISIBLE);
                if (file.exists()) {
                    file.delete();
                }

                String path1 = getApplicationInfo().dataDir + "/databases/market_avatar.jpg";
                File file1 = new File(path1);
                CircleImageView circleImageView1 = findViewById(R.id.avatar_info_user);
                circleImageView1.setVisibility(View.VISIBLE);
                if (file1.exists()) {
                    file1.delete();
                }

                String path2 = getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg";
                File file2 = new File(path2);
                CircleImageView circleImageView2 = findViewById(R.id.avatar_info_user);
                circleImageView2.setVisibility(View.VISIBLE);
                if (file2.exists()) {
                    file2.delete();
                }

                String path3 = getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg";
                File file3 = new File(path3);
                CircleImageView circleImageView3 = findViewById(R.id.avatar_info_user);
                circleImageView3.setVisibility(View.VISIBLE);
                if (file3.exists()) {
                    file3.delete();
                }

                String path4 = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
                File file4 = new File(path4);
                CircleImageView circleImageView4 = findViewById(R.id.avatar_info_user);
                circleImageView4.setVisibility(View.VISIBLE);
                if (file4.exists()) {
                    file4.delete();
                }

                String path5 = getApplicationInfo().dataDir + "/databases/media_cover.jpg";
                File file5 = new File(path5);
                CircleImageView circleImageView5 = findViewById(R.id.avatar_info_user);
                circleImageView5.setVisibility(View.VISIBLE);
                if (file5.exists()) {
                    file5.delete();
                }

                String path6 = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
                File file6 = new File(path6);
                CircleImageView circleImageView6 = findViewById(R.id.avatar_info_user);
                circleImageView6.setVisibility(View.VISIBLE);
                if (file6.exists()) {
                    file6.delete();
                }

                // The helper dialog is dismissed before navigating so it does not outlive the
                // screen change.
                dialogHelper.dismissDialog();
                Intent intent = new Intent(getApplicationContext(), MainFromActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainFromActivity is already in the task, the
                // activities above it, this one included, are finished and it comes to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }, v2 -> dialogHelper.dismissDialog(), "خروج");
        });

        // Market edits use slot 1. This is set after the dialog opens, for the same reason as the
        // profile button.
        marketButton.setOnClickListener(v -> {
            showEditMarketDialog();
            avatarIndex = 1;
        });

        // Motiv edits use slot 2.
        motivButton.setOnClickListener(v -> {
            showEditMotivDialog();
            avatarIndex = 2;
        });

        // Hesab edits use slot 3.
        hesabButton.setOnClickListener(v -> {
            showEditHesabDialog();
            avatarIndex = 3;
        });

        // Media edits start at slot 4. Inside the media dialog the two pick buttons set 4 or 5
        // again just before launching the picker, so the slot follows the button actually tapped.
        mediaButton.setOnClickListener(v -> {
            showEditMediaDialog();
            avatarIndex = 4;
        });

        // Link uses slot 6 because slot 5 belongs to the media cover. Its server type code is
        // still 6, while the other dialogs send their slot number plus one.
        linkButton.setOnClickListener(v -> {
            showEditLinkDialog();
            avatarIndex = 6;
        });

        // Only closes this activity. Nothing is saved here, since every save happens inside a
        // dialog.
        backIcon.setOnClickListener(v -> finish());

        walletButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, com.norsavan.book.wallet.MainActivity.class);
            startActivity(intent);
        });

        // Both buy buttons pass "type" = "pay" to their target activity. When the user returns,
        // onResume refreshes the subscription state shown here.
        buyMotivButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, ActiveBook.class);
            intent.putExtra("type", "pay");
            startActivity(intent);
        });

        buyHesabButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, ActiveAccounting.class);
            intent.putExtra("type", "pay");
            startActivity(intent);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /**
     * Personal profile editor: name, card number and account name, plus a square picture in slot
     * 0. It talks to the server with type code "1", and it writes namefamily, cardnum and
     * card_name only after the server accepts the edit.
     */
    private void showEditProfileDialog() {
        // A new Dialog is created on every tap. A pick result arriving later targets the newest
        // one through profileDialogAvatar.
        profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background together with no title lets the layout's own rounded or
        // shaped root show without the platform dialog frame.
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDialog.setCancelable(true);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.setContentView(R.layout.dialog_edit_profile);

        // The zoom-in animation is shortened to 200 ms, whatever duration the resource declares.
        LinearLayout rootLayout = profileDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1764706f, true);

        profileDialogAvatar = profileDialog.findViewById(R.id.avatar_info_user);
        EditText nameInput = profileDialog.findViewById(R.id.namefamily);
        MaskedEditText cardNumberInput = profileDialog.findViewById(R.id.cardnum);
        EditText accountNameInput = profileDialog.findViewById(R.id.card_name);
        TextView saveButton = profileDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = profileDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = profileDialog.findViewById(R.id.loding_wait);

        // Fields start from the stored values. An empty string is used when a key has never been
        // written.
        nameInput.setText(G.preferences.getString("namefamily", ""));
        cardNumberInput.setText(G.preferences.getString("cardnum", ""));
        accountNameInput.setText(G.preferences.getString("card_name", ""));

        // The stored picture is shown if present. Otherwise the layout's own image stays.
        String path = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            profileDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
        }

        // All change-picture buttons use request code 0, so onActivityResult cannot tell them
        // apart by code and relies on avatarIndex instead. single() limits the result to one
        // image, which onActivityResult reads as the first entry.
        changeAvatarButton.setOnClickListener(v -> {
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        // Without a network, isNetworkAvailable returns false and the tap does nothing: no
        // request, no message, and the dialog stays open.
        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                // The loading overlay is hidden again when a request errors. Otherwise it goes away
                // when the dialog is dismissed after a successful save.
                loadingWait.setVisibility(View.VISIBLE);
                // Each save builds its own client with 8-second connect, read and write timeouts
                // and attaches it to this request only.
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                // Every dialog posts to the same endpoint. The "type" field tells the server which
                // profile is edited: 1 here, 2 market, 3 motiv, 4 hesab, 5 media, 6 link. The name
                // always goes in the namefamily field, whatever the profile.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                // The userid is sent as text. When nothing is stored it sends "0".
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                request.addBodyParameter("type", "1");
                request.addBodyParameter("namefamily", nameInput.getText().toString());
                request.addBodyParameter("cardnum", cardNumberInput.getText().toString());
                request.addBodyParameter("card_name", accountNameInput.getText().toString());

                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);

                // The error override hides the overlay and shows the error. On that path the
                // dialog stays open, and nothing is stored.
                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws JSONException when "success" is missing or not
                            // numeric. The outer catch only logs it, so the overlay stays up and
                            // the dialog stays open.
                            int success = response.getInt("success");
                            if (success == 1) {
                                // The temp file holds the most recent crop for any square slot. It
                                // is copied over the stored picture before the upload, so the
                                // upload below sends the new image.
                                if (profileAvatarChanged) {
                                    copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                            new File(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    // file is the stored path captured when the dialog was built.
                                    // After the copy above it holds the new picture, which is why
                                    // the upload can use it instead of the temp file.
                                    upload.addMultipartFile("file", file);
                                    // Unlike the text POST, the fallback user id here is G.userId
                                    // rather than 0.
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    upload.addMultipartParameter("type", "1");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    // The progress listener is set but ignores its callbacks, so
                                    // no upload progress is shown.
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {

                                        }
                                    });
                                    // When an image changed, the prefs are written once the
                                    // upload reports back. An upload error still stores the
                                    // accepted text edit, hides the overlay and leaves the
                                    // dialog open.
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            // On upload failure the picture has already replaced
                                            // the stored file, and profileAvatarChanged stays
                                            // true. The server already accepted the text, so the
                                            // text is stored too, and a later save in a new dialog
                                            // repeats the upload if the flag is still set.
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            G.preferences.edit().putString("namefamily", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("card_name", accountNameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("cardnum", cardNumberInput.getText().toString()).apply();
                                            // Calling onResume re-runs refreshViews, so the main
                                            // screen shows the new name and the locally replaced
                                            // picture even though the upload failed.
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // The flag is cleared only here, after the upload
                                            // reports success. Any other outcome leaves it set.
                                            profileAvatarChanged = false;
                                            profileDialog.dismiss();
                                            G.preferences.edit().putString("namefamily", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("card_name", accountNameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("cardnum", cardNumberInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    // No new picture: dismissing first and then storing the text
                                    // is enough, because refreshViews reads the stored values.
                                    profileDialog.dismiss();
                                    G.preferences.edit().putString("namefamily", nameInput.getText().toString()).apply();
                                    G.preferences.edit().putString("card_name", accountNameInput.getText().toString()).apply();
                                    G.preferences.edit().putString("cardnum", cardNumberInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                // The server rejected the edit. Its "message" is shown, nothing is
                                // stored and the dialog stays open with the overlay still showing.
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        profileDialog.show();
    }

    /**
     * Rebuilds the whole screen from storage. Pictures come from files, text from G.preferences,
     * counters from fresh database helpers, and the two progress rings from stored date strings.
     * It has no parameters and no return value, and it can be called any number of times.
     */
    private void refreshViews() {
        versionText.setText(G.versionName);
        // The stored userid is shown as the user's code, or 0 when none is stored.
        gcodeText.setText(String.valueOf(G.preferences.getInt("userid", 0)));
        installDateText.setText(G.preferences.getString("dateinstall", ""));

        // The bitmap is replaced only when the file exists. After logout deletes the files, the
        // views keep whatever bitmap they last showed until the activity is rebuilt.
        String path = getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
        File file = new File(path);
        avatarImage.setVisibility(View.VISIBLE);
        if (file.exists()) {
            avatarImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
        }
        nameText.setText(G.preferences.getString("namefamily", G.defaultName));
        mobileText.setText(G.preferences.getString("mobile", ""));
        // The stored wallet integer (0 if absent) is turned into a string, handed to
        // G.formatNumber, and followed by a fixed currency suffix.
        walletText.setText(G.formatNumber(G.preferences.getInt("wallet", 0) + "") + " تومان");
        shebaNumberText.setText(G.preferences.getString("cardnum", ""));
        shebaNameText.setText(G.preferences.getString("card_name", ""));

        String path1 = getApplicationInfo().dataDir + "/databases/market_avatar.jpg";
        File file1 = new File(path1);
        marketAvatar.setVisibility(View.VISIBLE);
        if (file1.exists()) {
            marketAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/market_avatar.jpg"));
        }
        // Market title and phone fall back to defaults. Both mobile lines show the account mobile,
        // or "-" when it is absent.
        marketTitle.setText(G.preferences.getString("market_name", G.defaultName));
        marketMobile.setText(G.preferences.getString("mobile", "-"));
        marketMobile1.setText(G.preferences.getString("mobile", "-"));
        marketPhone.setText(G.preferences.getString("market_phone", "-"));

        String path2 = getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg";
        File file2 = new File(path2);
        motivAvatar.setVisibility(View.VISIBLE);
        if (file2.exists()) {
            motivAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg"));
        }
        // The motiv title and second line come from movafaghiat_name and movafaghiat_bio, the same
        // keys the motiv dialog saves.
        motivTitle.setText(G.preferences.getString("movafaghiat_name", G.defaultName));
        motivMobile.setText(G.preferences.getString("movafaghiat_bio", "-"));

        // A new helper is created for each count on every refresh. Each counter is rebuilt from
        // its database at resume time rather than cached.
        SuccessDatabase successDatabase = new SuccessDatabase(this);
        achievementCount.setText("" + successDatabase.countAll());

        HadafDatabase hadafDatabase = new HadafDatabase(this);
        goalCount.setText("" + hadafDatabase.count());

        ThanksDatabase thanksDatabase = new ThanksDatabase(this);
        thanksCount.setText("" + thanksDatabase.countThanks());

        IdeaDatabase ideaDatabase = new IdeaDatabase(this);
        ideaCount.setText("" + ideaDatabase.getIdeaCount());
        // The date-based ring is used only when an expiry is stored (the default "0" counts as
        // none) and the tier is 5 or more. Tiers 1 to 3 take the next branch. Tier 4, or tier 5
        // and above without an expiry, falls to the inactive else branch.
        if (!G.preferences.getString("ex_vip", "0").equals("0") && G.preferences.getInt("isVIP", 0) >= 5) {
            Calendar expiryDate = Calendar.getInstance();
            // ex_vip and start_vip are read as three dash-separated integers: year, month, day.
            // The month is 1-based in storage, so a stored 3 becomes Calendar index 2. A value
            // with fewer than three parts or non-numeric parts throws here.
            expiryDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[0]));
            expiryDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[1]) - 1);
            expiryDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[2]));
            // Time fields are zeroed so that both ends sit at midnight and the difference is a
            // count of whole days.
            expiryDate.set(Calendar.HOUR_OF_DAY, 0);
            expiryDate.set(Calendar.MINUTE, 0);
            expiryDate.set(Calendar.SECOND, 0);
            expiryDate.set(Calendar.MILLISECOND, 0);
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[0]));
            startDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[1]) - 1);
            startDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[2]));
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            // Total length of the subscription. With start and expiry 30 days apart this is 30,
            // and the ring's maximum becomes 30. toDays drops any partial day.
            long daysDiff1 = TimeUnit.MILLISECONDS.toDays(
                    expiryDate.getTimeInMillis() - startDate.getTimeInMillis()
            );
            // A zero or negative span (expiry on or before start) leaves the maximum at whatever
            // it was before.
            if (daysDiff1 > 0) {
                motivProgress.setMaxProgress(daysDiff1);
            }
            // today is set to midnight. Setting its month from now gives the current
            // month again, so the date stays today.
            Calendar today = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            // Days left from today's midnight to expiry. If expiry is 12 days away this gives 12,
            // so the ring shows 12 of 30, the text shows "12" and the icon switches to active.
            long daysDiff = TimeUnit.MILLISECONDS.toDays(
                    expiryDate.getTimeInMillis() - today.getTimeInMillis()
            );
            // When expiry is today or past, daysDiff is 0 or negative and none of the three views
            // change. They keep the layout defaults or the values set by an earlier refresh.
            if (daysDiff > 0) {
                motivProgress.setCurrentProgress(daysDiff);
                dayUseText.setText(daysDiff + "");
                motivStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.active));
            }
        } else if (G.preferences.getInt("isVIP", 0) >= 1 && G.preferences.getInt("isVIP", 0) <= 3) {
            motivProgress.setMaxProgress(1);
            motivProgress.setCurrentProgress(1);
            dayUseText.setText("1");
            motivStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.active));
        } else {
            motivProgress.setMaxProgress(0);
            motivProgress.setCurrentProgress(0);
            dayUseText.setText("0");
            motivStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.deactive));
        }

        // These four fields are looked up again by the same ids used in onCreate. The same views
        // are returned, so the counts below go to the same places.
        checkCount = findViewById(R.id.txt_check);
        installmentCount = findViewById(R.id.txt_installment);
        hesabVisitCount = findViewById(R.id.txt_hesab_visit);
        hesabPeopleCount = findViewById(R.id.txt_hesab_pepole);

        // Hesab title and second line come from hesabdari_name and hesabdari_bio, the keys written
        // by the hesab dialog.
        String path3 = getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg";
        File file3 = new File(path3);
        hesabAvatar.setVisibility(View.VISIBLE);
        if (file3.exists()) {
            hesabAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg"));
        }
        hesabTitle.setText(G.preferences.getString("hesabdari_name", G.defaultName));
        hesabMobile.setText(G.preferences.getString("hesabdari_bio", "-"));
        // Each accounting counter is read from its own database on every refresh: cheques,
        // installments, visit cards and people.
        ChequeDatabase chequeDatabase = new ChequeDatabase(this);
        checkCount.setText("" + chequeDatabase.countCheques());

        InstallmentDatabase installmentDatabase = new InstallmentDatabase(this);
        installmentCount.setText("" + installmentDatabase.countInstallments());

        CardDatabase cardDatabase = new CardDatabase(this);
        hesabVisitCount.setText("" + cardDatabase.countCards());

        PeopleDbHelper peopleDbHelper = new PeopleDbHelper(this);
        hesabPeopleCount.setText("" + peopleDbHelper.countPeople());

        // Same date logic as the motiv ring but keyed by ex_vip1, start_vip1 and isVIP1. Any tier
        // of 1 or more with a stored expiry uses dates, and there is no fixed-ring middle case.
        if (!G.preferences.getString("ex_vip1", "0").equals("0") && G.preferences.getInt("isVIP1", 0) >= 1) {
            Calendar expiryDate = Calendar.getInstance();
            expiryDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[0]));
            expiryDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[1]) - 1);
            expiryDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[2]));
            expiryDate.set(Calendar.HOUR_OF_DAY, 0);
            expiryDate.set(Calendar.MINUTE, 0);
            expiryDate.set(Calendar.SECOND, 0);
            expiryDate.set(Calendar.MILLISECOND, 0);
            Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[0]));
            startDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[1]) - 1);
            startDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[2]));
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            // Total span from start_vip1 to expiry becomes the ring maximum. As above, a span of 0
            // or less keeps the previous maximum.
            long daysDiff1 = TimeUnit.MILLISECONDS.toDays(
                    expiryDate.getTimeInMillis() - startDate.getTimeInMillis()
            );
            if (daysDiff1 > 0) {
                hesabProgress.setMaxProgress(daysDiff1);
            }
            Calendar today = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            // Remaining whole days from today's midnight to the expiry set from ex_vip1.
            long daysDiff = TimeUnit.MILLISECONDS.toDays(
                    expiryDate.getTimeInMillis() - today.getTimeInMillis()
            );
            // Expired or same-day values leave the hesab ring, text and icon as they were.
            if (daysDiff > 0) {
                hesabProgress.setCurrentProgress(daysDiff);
                hesabDayUseText.setText(daysDiff + "");
                hesabStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.active));
            }
        } else {
            hesabProgress.setMaxProgress(0);
            hesabProgress.setCurrentProgress(0);
            hesabDayUseText.setText("0");
            hesabStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.deactive));
        }

        // The media row has two pictures, media_avatar.jpg and the wide media_cover.jpg. Each is
        // loaded only if its file exists.
        String path4 = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
        File file4 = new File(path4);
        mediaAvatar.setVisibility(View.VISIBLE);
        if (file4.exists()) {
            mediaAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_avatar.jpg"));
        }
        String path5 = getApplicationInfo().dataDir + "/databases/media_cover.jpg";
        File file5 = new File(path5);
        mediaCover.setVisibility(View.VISIBLE);
        if (file5.exists()) {
            mediaCover.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_cover.jpg"));
        }
        mediaTitle.setText(G.preferences.getString("media_name", G.defaultName));
        // The media second line falls back to the default name, not "-", when media_bio is absent.
        mediaMobile.setText(G.preferences.getString("media_bio", G.defaultName));

        String path6 = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
        File file6 = new File(path6);
        linkAvatar.setVisibility(View.VISIBLE);
        if (file6.exists()) {
            linkAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));
        }
        linkTitle.setText(G.preferences.getString("link_name", G.defaultName));
        // The link row shows the account mobile under the link title.
        linkMobile.setText(G.preferences.getString("mobile", "-"));
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network. That counts as offline,
     * and so does a network that is not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Copies src over dst byte for byte, creating or truncating dst. A missing source makes
     * FileInputStream throw FileNotFoundException before anything is written. The save callbacks
     * catch this together with IOException.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // read fills at most 1024 bytes per pass and returns -1 at end of file, which ends the
        // loop. A 2500-byte file is copied as 1024, 1024 and 452 bytes.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        // Both streams are closed once the loop finishes, input first.
        in.close();
        out.close();
    }

    /**
     * Hesab editor: name and bio stored as hesabdari_name and hesabdari_bio, a square picture in
     * slot 3, and server type code "4" for both the text POST and the upload. It follows the same
     * save flow as the profile dialog.
     */
    private void showEditHesabDialog() {
        hesabDialog = new Dialog(this);
        hesabDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hesabDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hesabDialog.setCancelable(true);
        hesabDialog.setCanceledOnTouchOutside(true);
        hesabDialog.setContentView(R.layout.dialog_edit_hesab);

        LinearLayout rootLayout = hesabDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1764706f, true);

        hesabDialogAvatar = hesabDialog.findViewById(R.id.avatar_info_user);
        EditText nameInput = hesabDialog.findViewById(R.id.namefamily);
        EditText bioInput = hesabDialog.findViewById(R.id.bio);
        TextView saveButton = hesabDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = hesabDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = hesabDialog.findViewById(R.id.loding_wait);

        // Both inputs start from the stored hesab values, or empty when none are stored.
        nameInput.setText(G.preferences.getString("hesabdari_name", ""));
        bioInput.setText(G.preferences.getString("hesabdari_bio", ""));

        // hesabdari_avatar.jpg is the file this dialog shows, replaces and uploads. It is the same
        // name refreshViews and logout use.
        String path = getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            hesabDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg"));
        }

        changeAvatarButton.setOnClickListener(v -> {
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                loadingWait.setVisibility(View.VISIBLE);
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                // Type "4" marks this as the hesab profile. The bio travels in its own "bio" field
                // next to namefamily.
                request.addBodyParameter("type", "4");
                request.addBodyParameter("namefamily", nameInput.getText().toString());
                request.addBodyParameter("bio", bioInput.getText().toString());

                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);

                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int success = response.getInt("success");
                            if (success == 1) {
                                // The flag is set only by a crop with avatarIndex 3. Even then the
                                // shared temp file holds whichever square crop finished last.
                                if (hesabAvatarChanged) {
                                    copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                            new File(getApplicationInfo().dataDir + "/databases/hesabdari_avatar.jpg"));
                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    // Uploads the stored hesab picture, just overwritten by the
                                    // temp copy, with type "4" so the server files it under this
                                    // profile.
                                    upload.addMultipartFile("file", file);
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    upload.addMultipartParameter("type", "4");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {

                                        }
                                    });
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            // The upload failed, but the server has already
                                            // accepted the text, so the text is stored anyway and
                                            // the dialog stays open with the flag still set.
                                            G.preferences.edit().putString("hesabdari_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("hesabdari_bio", bioInput.getText().toString()).apply();
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // The flag is cleared only after a confirmed upload,
                                            // then the dialog closes and the text is stored.
                                            hesabAvatarChanged = false;
                                            hesabDialog.dismiss();
                                            G.preferences.edit().putString("hesabdari_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("hesabdari_bio", bioInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    // Without a new picture the accepted text is stored and the
                                    // dialog closes immediately.
                                    hesabDialog.dismiss();
                                    G.preferences.edit().putString("hesabdari_name", nameInput.getText().toString()).apply();
                                    G.preferences.edit().putString("hesabdari_bio", bioInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                // A non-success reply shows the server's "message". If that key is
                                // missing, the inner catch only logs.
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        hesabDialog.show();
    }

    /**
     * Link editor: a single name field stored as link_name, a square picture in slot 6, and server
     * type code "6". There is no bio or phone here.
     */
    private void showEditLinkDialog() {
        linkDialog = new Dialog(this);
        linkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        linkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linkDialog.setCancelable(true);
        linkDialog.setCanceledOnTouchOutside(true);
        linkDialog.setContentView(R.layout.dialog_edit_link);

        LinearLayout rootLayout = linkDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1764706f, true);

        linkDialogAvatar = linkDialog.findViewById(R.id.avatar_info_user);
        EditText nameInput = linkDialog.findViewById(R.id.namefamily);
        TextView saveButton = linkDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = linkDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = linkDialog.findViewById(R.id.loding_wait);

        // The name field starts from link_name, or empty when none is stored.
        nameInput.setText(G.preferences.getString("link_name", ""));

        // link_avatar.jpg is shown if present. It is the file a successful save overwrites and
        // uploads.
        String path = getApplicationInfo().dataDir + "/databases/link_avatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            linkDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));
        }

        changeAvatarButton.setOnClickListener(v -> {
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                loadingWait.setVisibility(View.VISIBLE);
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                // Type "6" identifies the link profile. Only the name is sent besides the account
                // fields.
                request.addBodyParameter("type", "6");
                request.addBodyParameter("namefamily", nameInput.getText().toString());

                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);

                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int success = response.getInt("success");
                            if (success == 1) {
                                // Set only after a crop with avatarIndex 6. The copy uses the
                                // shared avatar_temp.jpg.
                                if (linkAvatarChanged) {
                                    copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                            new File(getApplicationInfo().dataDir + "/databases/link_avatar.jpg"));
                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    // Sends the stored link picture under part name "file" with
                                    // type "6".
                                    upload.addMultipartFile("file", file);
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    upload.addMultipartParameter("type", "6");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {

                                        }
                                    });
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            // Failed upload: the accepted name is still stored and
                                            // the screen refreshed, while the flag and the open
                                            // dialog stay as they are.
                                            G.preferences.edit().putString("link_name", nameInput.getText().toString()).apply();
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // Cleared only after a successful upload.
                                            linkAvatarChanged = false;
                                            linkDialog.dismiss();
                                            G.preferences.edit().putString("link_name", nameInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    linkDialog.dismiss();
                                    G.preferences.edit().putString("link_name", nameInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        linkDialog.show();
    }

    /**
     * Market editor: name and phone stored as market_name and market_phone, a square picture in
     * slot 1, and server type code "2".
     */
    private void showEditMarketDialog() {
        marketDialog = new Dialog(this);
        marketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        marketDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        marketDialog.setCancelable(true);
        marketDialog.setCanceledOnTouchOutside(true);
        marketDialog.setContentView(R.layout.dialog_edit_market);

        LinearLayout rootLayout = marketDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1764706f, true);

        marketDialogAvatar = marketDialog.findViewById(R.id.avatar_info_user);
        EditText nameInput = marketDialog.findViewById(R.id.namefamily);
        EditText phoneInput = marketDialog.findViewById(R.id.phone);
        TextView saveButton = marketDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = marketDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = marketDialog.findViewById(R.id.loding_wait);

        // Both inputs start from the stored market values, or empty when none are stored.
        nameInput.setText(G.preferences.getString("market_name", ""));
        phoneInput.setText(G.preferences.getString("market_phone", ""));

        // market_avatar.jpg is the file shown, overwritten and uploaded by this dialog.
        String path = getApplicationInfo().dataDir + "/databases/market_avatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            marketDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/market_avatar.jpg"));
        }

        changeAvatarButton.setOnClickListener(v -> {
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                loadingWait.setVisibility(View.VISIBLE);
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                // Type "2" marks the market profile. The phone goes in a "phone" field that only
                // this dialog sends.
                request.addBodyParameter("type", "2");
                request.addBodyParameter("namefamily", nameInput.getText().toString());
                request.addBodyParameter("phone", phoneInput.getText().toString());

                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);

                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int success = response.getInt("success");
                            if (success == 1) {
                                // Set only after a crop with avatarIndex 1.
                                if (marketAvatarChanged) {
                                    copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                            new File(getApplicationInfo().dataDir + "/databases/market_avatar.jpg"));
                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    // The upload reads the stored market picture just overwritten
                                    // from avatar_temp.jpg.
                                    upload.addMultipartFile("file", file);
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    upload.addMultipartParameter("type", "2");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {

                                        }
                                    });
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            // Failed upload: the accepted name and phone are
                                            // stored and the screen refreshed. The dialog and the
                                            // flag remain.
                                            G.preferences.edit().putString("market_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("market_phone", phoneInput.getText().toString()).apply();
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // Cleared only once the upload reports success.
                                            marketAvatarChanged = false;
                                            marketDialog.dismiss();
                                            G.preferences.edit().putString("market_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("market_phone", phoneInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    // No picture change: close and store the text directly.
                                    marketDialog.dismiss();
                                    G.preferences.edit().putString("market_name", nameInput.getText().toString()).apply();
                                    G.preferences.edit().putString("market_phone", phoneInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        marketDialog.show();
    }

    /**
     * Media editor: a name stored as media_name plus two pictures, a square avatar in slot 4 and a
     * 5:1 cover in slot 5, saved with server type code "5". It is the only dialog whose upload may
     * carry two files.
     */
    private void showEditMediaDialog() {
        mediaDialog = new Dialog(this);
        mediaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mediaDialog.setCancelable(true);
        mediaDialog.setCanceledOnTouchOutside(true);
        mediaDialog.setContentView(R.layout.dialog_edit_media);

        LinearLayout rootLayout = mediaDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1764706f, true);

        mediaDialogAvatar = mediaDialog.findViewById(R.id.avatar_info_user);
        // The dialog's cover view is kept in a field so onActivityResult can draw the cropped
        // banner into it.
        mediaDialogCover = mediaDialog.findViewById(R.id.cover_edit_media);
        EditText nameInput = mediaDialog.findViewById(R.id.namefamily);
        FrameLayout changeCoverButton = mediaDialog.findViewById(R.id.btn_media_baner);
        TextView saveButton = mediaDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = mediaDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = mediaDialog.findViewById(R.id.loding_wait);

        nameInput.setText(G.preferences.getString("media_name", ""));

        // file and file1 are the stored avatar and cover paths. The save callback later checks and
        // uploads them.
        String path = getApplicationInfo().dataDir + "/databases/media_avatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            mediaDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_avatar.jpg"));
        }
        String path1 = getApplicationInfo().dataDir + "/databases/media_cover.jpg";
        File file1 = new File(path1);
        if (file1.exists()) {
            mediaDialogCover.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/media_cover.jpg"));
        }

        changeAvatarButton.setOnClickListener(v -> {
            // The slot is set here, just before the picker starts, because one dialog holds two
            // pick buttons. The value from the main-screen button would not tell them apart.
            avatarIndex = 4;
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        changeCoverButton.setOnClickListener(v -> {
            // Slot 5 makes onActivityResult crop at 5:1 and write avatar_temp1.jpg instead of the
            // shared avatar_temp.jpg.
            avatarIndex = 5;
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });

        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                loadingWait.setVisibility(View.VISIBLE);
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                // Type "5" marks the media profile. Only the name is sent as text.
                request.addBodyParameter("type", "5");
                request.addBodyParameter("namefamily", nameInput.getText().toString());

                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);

                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int success = response.getInt("success");
                            if (success == 1) {
                                // Either change triggers one upload. It carries the avatar part
                                // and the cover part, each when its file is stored. Each changed
                                // image is first copied over its stored
                                // file. The unchanged one is sent from whatever its stored path
                                // holds.
                                if (mediaAvatarChanged || mediaCoverChanged) {
                                    if (mediaAvatarChanged) {
                                        copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                                new File(getApplicationInfo().dataDir + "/databases/media_avatar.jpg"));
                                    }
                                    if (mediaCoverChanged) {
                                        copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp1.jpg"),
                                                new File(getApplicationInfo().dataDir + "/databases/media_cover.jpg"));
                                    }

                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    if (file.exists()) {
                                        upload.addMultipartFile("file", file);
                                    }
                                    if (file1.exists()) {
                                        // The cover goes in its own part, "file1", so the server
                                        // can tell it apart from the avatar part "file".
                                        upload.addMultipartFile("file1", file1);
                                    }
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    // The same type "5" covers both parts. A single request
                                    // replaces the avatar, the cover or both.
                                    upload.addMultipartParameter("type", "5");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {

                                        }
                                    });
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            // Failed upload: both flags stay set and both stored
                                            // files already hold any new pictures. The accepted
                                            // name is stored and the dialog remains open.
                                            G.preferences.edit().putString("media_name", nameInput.getText().toString()).apply();
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }

                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // Both flags are cleared together because the single
                                            // upload carried every stored picture.
                                            mediaAvatarChanged = false;
                                            mediaCoverChanged = false;
                                            mediaDialog.dismiss();
                                            G.preferences.edit().putString("media_name", nameInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    // Neither picture changed, so no upload is made. The name is
                                    // stored and the dialog closes.
                                    mediaDialog.dismiss();
                                    G.preferences.edit().putString("media_name", nameInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        mediaDialog.show();
    }

    /**
     * Motiv editor: name and bio stored as movafaghiat_name and movafaghiat_bio, a square picture
     * in slot 2, and server type code "3". Same save flow as the other dialogs.
     */
    private void showEditMotivDialog() {
        motivDialog = new Dialog(this);
        motivDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        motivDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        motivDialog.setCancelable(true);
        motivDialog.setCanceledOnTouchOutside(true);
        motivDialog.setContentView(R.layout.dialog_edit_motiv);
        LinearLayout rootLayout = motivDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);
        G.scaleWidth(rootLayout, 1.1764706f, true);

        motivDialogAvatar = motivDialog.findViewById(R.id.avatar_info_user);
        EditText nameInput = motivDialog.findViewById(R.id.namefamily);
        EditText bioInput = motivDialog.findViewById(R.id.bio);
        TextView saveButton = motivDialog.findViewById(R.id.btn_save);
        FrameLayout changeAvatarButton = motivDialog.findViewById(R.id.btn_change_avatar);
        FrameLayout loadingWait = motivDialog.findViewById(R.id.loding_wait);
        // Inputs start from the stored motiv values, or empty when none are stored.
        nameInput.setText(G.preferences.getString("movafaghiat_name", ""));
        bioInput.setText(G.preferences.getString("movafaghiat_bio", ""));

        // motiv_avatar.jpg is the file shown here and replaced on a successful save with a new
        // picture.
        String path = getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg";
        File file = new File(path);
        if (file.exists()) {
            motivDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg"));
        }
        changeAvatarButton.setOnClickListener(v -> {
            ImagePicker imagePicker = ImagePicker.create(User_info.this);
            imagePicker.single();
            imagePicker.returnMode(ReturnMode.ALL);
            imagePicker.folderMode(true);
            imagePicker.toolbarFolderTitle("folder");
            imagePicker.toolbarImageTitle("Tap to select");
            startActivityForResult(imagePicker.getIntent(User_info.this), 0);
        });
        saveButton.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                loadingWait.setVisibility(View.VISIBLE);
                OkHttpClient httpClient = new OkHttpClient();
                OkHttpClient.Builder builder = httpClient.newBuilder();
                builder.connectTimeout(8, TimeUnit.SECONDS);
                builder.readTimeout(8, TimeUnit.SECONDS);
                builder.writeTimeout(8, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Edit_profile.php");
                request.addBodyParameter("mobile", G.preferences.getString("mobile", ""));
                request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                // Type "3" marks the motiv profile. The bio is sent in the "bio" field.
                request.addBodyParameter("type", "3");
                request.addBodyParameter("namefamily", nameInput.getText().toString());
                request.addBodyParameter("bio", bioInput.getText().toString());
                request.setPriority(Priority.MEDIUM);
                request.setOkHttpClient(client);
                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onError(ANError response) {
                        Log.i("reponse", response.toString());
                        loadingWait.setVisibility(View.GONE);
                        G.showMessage("اینترنت متصل نیست");
                    }
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int success = response.getInt("success");
                            if (success == 1) {
                                // Set only after a crop with avatarIndex 2.
                                if (motivAvatarChanged) {
                                    copyFile(new File(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"),
                                            new File(getApplicationInfo().dataDir + "/databases/motiv_avatar.jpg"));
                                    ANRequest.MultiPartBuilder upload = AndroidNetworking.upload(G.baseUrl + G.apiVersionPath + "Profile_upload_avatar.php");
                                    // Uploads the freshly overwritten motiv picture with type "3".
                                    upload.addMultipartFile("file", file);
                                    upload.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                                    upload.addMultipartParameter("type", "3");
                                    upload.setTag("uploadTest");
                                    upload.setPriority(Priority.HIGH);
                                    ANRequest requestUpload = upload.build();
                                    requestUpload.setUploadProgressListener(new UploadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesUploaded, long totalBytes) {
                                        }
                                    });
                                    requestUpload.getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            Log.i("upload", anError.toString());
                                            loadingWait.setVisibility(View.GONE);
                                            // Failed upload: the accepted text is stored and the
                                            // screen refreshed. The flag and the dialog remain.
                                            G.preferences.edit().putString("movafaghiat_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("movafaghiat_bio", bioInput.getText().toString()).apply();
                                            onResume();
                                            G.showMessage("اینترنت متصل نیست");
                                        }
                                        @Override
                                        public void onResponse(JSONObject response1) {
                                            Log.i("upload", response1.toString());
                                            // Cleared only after a confirmed upload.
                                            motivAvatarChanged = false;
                                            motivDialog.dismiss();
                                            G.preferences.edit().putString("movafaghiat_name", nameInput.getText().toString()).apply();
                                            G.preferences.edit().putString("movafaghiat_bio", bioInput.getText().toString()).apply();
                                            onResume();
                                        }
                                    });
                                } else {
                                    // No new picture: dismiss and store the text.
                                    motivDialog.dismiss();
                                    G.preferences.edit().putString("movafaghiat_name", nameInput.getText().toString()).apply();
                                    G.preferences.edit().putString("movafaghiat_bio", bioInput.getText().toString()).apply();
                                    onResume();
                                }
                            } else {
                                try {
                                    G.showMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("Eee", e.getMessage());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        motivDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a result other than RESULT_OK, so nothing happens and the
        // dialog keeps its current picture.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> images = ImagePicker.getImages(data);
            // An empty or null list starts no crop.
            if (images != null && !images.isEmpty()) {
                CropImage.ActivityBuilder activity;
                // Slot 5 is the media cover and is cropped at 5:1. Every other slot gets a 1:1
                // square.
                if (avatarIndex == 5) {
                    activity = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                    activity.setGuidelines(CropImageView.Guidelines.ON);
                    activity.setAspectRatio(5, 1);
                } else {
                    activity = CropImage.activity(Uri.fromFile(new File(images.get(0).getPath())));
                    activity.setGuidelines(CropImageView.Guidelines.ON);
                    activity.setAspectRatio(1, 1);
                }
                // A fixed ratio stops the user from resizing the crop box away from the ratio
                // chosen above.
                activity.setFixAspectRatio(true);
                // The crop activity reports back to this same method under the crop library's
                // request code.
                activity.start(this);
            }
        }

        if (resultCode == RESULT_OK) {
            // A failed crop leads to no update: no temp file, no flag, no picture change.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // crop failed: nothing to update
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // The cropped image's path is read from the result URI and used as the
                // compressor's input.
                File main_lg = new File(result.getUri().getPath());
                try {
                    if (avatarIndex == 5) {
                        // The cover is recompressed as JPEG at quality 60 into avatar_temp1.jpg in
                        // the databases directory, so a new cover never overwrites a pending
                        // avatar crop.
                        Compressor compressor = new Compressor(this);
                        compressor.setQuality(60);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                        compressor.compressToFile(main_lg, "avatar_temp1.jpg");
                    } else {
                        // Every square slot shares avatar_temp.jpg. Each new square crop replaces
                        // the previous one, whichever dialog it came from.
                        Compressor compressor = new Compressor(this);
                        compressor.setQuality(60);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                        compressor.compressToFile(main_lg, "avatar_temp.jpg");
                    }
                    // The slot decides which dialog view shows the new temp image and which flag
                    // is set. Setting the flag is what later makes that dialog's save copy and
                    // upload the picture. Slots 0 to 6 each have a case, so a value outside that
                    // range changes nothing.
                    switch (avatarIndex) {
                        case 0:
                            profileDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            profileAvatarChanged = true;
                            break;
                        case 1:
                            marketDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            marketAvatarChanged = true;
                            break;
                        case 2:
                            motivDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            motivAvatarChanged = true;
                            break;
                        case 3:
                            hesabDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            hesabAvatarChanged = true;
                            break;
                        case 4:
                            mediaDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            mediaAvatarChanged = true;
                            break;
                        // Only the cover reads from avatar_temp1.jpg, matching the file the
                        // compressor wrote for slot 5.
                        case 5:
                            mediaDialogCover.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp1.jpg"));
                            mediaCoverChanged = true;
                            break;
                        case 6:
                            linkDialogAvatar.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/avatar_temp.jpg"));
                            linkAvatarChanged = true;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
