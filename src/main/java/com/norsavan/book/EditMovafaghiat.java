/*
 * Lets the user edit their profile (name, bio, phone and an avatar image) and send it to the
 * server. The avatar is picked with ImagePicker using request code 0, cropped to a square, and
 * compressed to the fixed file dataDir/databases/profileavatar.jpg. The results of both steps come
 * back through onActivityResult. That file's existence is the state shared between the code paths:
 * it sets the avatar label on start, decides whether a label tap deletes the avatar or opens the
 * picker, and decides whether an upload follows a successful save. Submitting posts the form and
 * then, on success, saves name and bio locally, uploads any avatar, and closes.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import okhttp3.OkHttpClient;
import com.esafirm.imagepicker.model.Image;
import id.zelory.compressor.Compressor;

public class EditMovafaghiat extends AppCompatActivity {

    Button nextStepButton;
    private FrameLayout changeAvatarLayout;
    private CircleImageView avatarImage;
    private TextView avatarLabel;

    /**
     * Bound in onCreate and prefilled from stored values. Their text at submit time becomes the
     * POST body, and nameFamilyInput and bioInput are written back locally on success.
     */
    EditText phoneInput;
    EditText nameFamilyInput;
    EditText bioInput;
    EditText gCodeInput;

    /**
     * Returns true only when an active network exists and is connected. A null active network
     * counts as offline, so submit shows a toast instead of sending.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the one the avatar picker is launched with. Only the first selected
        // image is used, and it goes to the cropper, whose result returns through this same
        // method.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            List<Image> selectedImagesList = ImagePicker.getImages(intent);
            if (!(selectedImagesList == null || selectedImagesList.isEmpty())) {
                Uri imageUri = Uri.fromFile(new File(selectedImagesList.get(0).getPath()));
                CropImage.ActivityBuilder imageCropBuilder = CropImage.activity(imageUri);
                imageCropBuilder.setGuidelines(CropImageView.Guidelines.ON);
                // The ratio is fixed at 1:1 so the crop is always square for the circular avatar
                // view.
                imageCropBuilder.setAspectRatio(1, 1);
                imageCropBuilder.setFixAspectRatio(true);
                imageCropBuilder.start(EditMovafaghiat.this);
            }
        }
        // Handles the cropper's return. A picker result (request code 0) passes the outer test but
        // fails the inner request-code check, so it is not processed here as well.
        if (resultCode == RESULT_OK && requestCode != CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult cropResult = CropImage.getActivityResult(intent);
                File croppedImageUri = new File(cropResult.getUri().getPath());
                try {

                        // Re-encodes the cropped image as JPEG at quality 60 into
                        // dataDir/databases/profileavatar.jpg, replacing any earlier avatar. That
                        // fixed path is the one onCreate, the label tap and the upload all read.
                        Compressor compressor = new Compressor(this);
                        compressor.setQuality(60);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setDestinationDirectoryPath(getApplicationInfo().dataDir + "/databases/");
                        compressor.compressToFile(croppedImageUri, "profileavatar.jpg");

                    // Decodes the written file rather than the crop output, so the preview shows
                    // the compressed image that will be uploaded.
                    avatarImage.setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir +"/databases/profileavatar.jpg"));

                } catch (IOException e) {
                    // A failed compression is only logged, and the preview is left unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_movafaghiat);

        // setStatusBarColor needs API 21. The light-status-bar flag darkens the status icons so
        // they stay visible on the white bar.
        if (Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        G.initActivity(EditMovafaghiat.this);

        // Stops a touch outside the window from closing the activity when it is shown in a
        // dialog-style window.
        EditMovafaghiat.this.setFinishOnTouchOutside(false);

        phoneInput = (EditText) findViewById(R.id.telnumber);
        gCodeInput = (EditText) findViewById(R.id.gcode);
        nameFamilyInput = (EditText) findViewById(R.id.namefamily);
        bioInput = (EditText) findViewById(R.id.bio);
        nextStepButton = (Button) findViewById(R.id.btn_next_step_name);
        changeAvatarLayout = (FrameLayout) findViewById(R.id.btn_change_avatar);
        avatarImage = (CircleImageView) findViewById(R.id.avatar_info_user);
        avatarLabel = (TextView) findViewById(R.id.label_avatar);

        // If a saved avatar exists, it is shown and the label gets red text; otherwise the label
        // gets its other text and the default colour.
        File file = new File(getApplicationInfo().dataDir + "/databases/profileavatar.jpg");
        if (file.exists()) {
            ((CircleImageView) findViewById(R.id.avatar_info_user)).setImageBitmap(BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/profileavatar.jpg"));
            ((TextView) findViewById(R.id.label_avatar)).setText("حذف تصویر");
            ((TextView) findViewById(R.id.label_avatar)).setTextColor(getResources().getColor(R.color.red_700));
        } else {
            ((TextView) findViewById(R.id.label_avatar)).setText("انتخاب تصویر");
        }
        // Repeats the existence test at tap time. With a file, it clears the preview and deletes
        // the file; without one, it triggers changeAvatarLayout's click handler, so both views
        // start the picker.
        avatarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appDirectory = EditMovafaghiat.this.getApplicationInfo().dataDir;
                File file =new File(appDirectory +"/databases/profileavatar.jpg");
                if (file.exists()) {
                    avatarImage.setImageBitmap(null);
                    file.delete();
                }else{
                    changeAvatarLayout.callOnClick();
                }

            }
        });

        // gCodeInput shows G.userId as text. Name and bio fall back to G.defaultName and
        // G.defaultBio when nothing is stored under those keys, and the phone falls back to an
        // empty field.
        phoneInput.setText(G.preferences.getString("mobile", ""));
        gCodeInput.setText("" + G.userId);
        nameFamilyInput.setText(G.preferences.getString("namefamily", G.defaultName));
        bioInput.setText(G.preferences.getString("bio", G.defaultBio));

        ((ImageView)findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditMovafaghiat.this.finish();
            }
        });

        changeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a single image, browsing by folder, and launches with request code 0, the
                // value onActivityResult checks before starting the crop.
                ComponentActivity packageContext = EditMovafaghiat.this;
                ImagePicker imagePicker = ImagePicker.create(packageContext);
                imagePicker.single();
                imagePicker.returnMode(ReturnMode.ALL);
                imagePicker.folderMode(true);
                imagePicker.toolbarFolderTitle("folder");
                imagePicker.toolbarImageTitle("Tap to select");
                Intent intent = imagePicker.getIntent(EditMovafaghiat.this);
                EditMovafaghiat.this.startActivityForResult(intent, 0);
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // When offline, nothing is sent and only the connection toast appears.
                if (isNetworkConnected()) {

                    InputMethodManager imm = (InputMethodManager) EditMovafaghiat.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard and shows the loading overlay; both response callbacks
                    // hide the overlay again.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    final FrameLayout layout = (FrameLayout) findViewById(R.id.loding_wait);
                    layout.setVisibility(View.VISIBLE);

                    // Gives this POST 8-second connect, read and write timeouts.
                    final OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(8, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).writeTimeout(8, TimeUnit.SECONDS).build();

                    Log.i("fetch", getClass().getName() + "1");
                    // step is always sent as 4. Name, phone and bio come from the inputs at tap
                    // time, and the device, store and version fields come from G.
                    ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "login.php")
                            .addBodyParameter("UUID", G.uuid)
                            .addBodyParameter("namefamily", nameFamilyInput.getText().toString())
                            .addBodyParameter("telnumber", phoneInput.getText().toString())
                            .addBodyParameter("bio", bioInput.getText().toString())
                            .addBodyParameter("id", "" + G.userId)
                            .addBodyParameter("step", "4")
                            .addBodyParameter("type_ISP", String.valueOf(G.storeType))
                            .addBodyParameter("details_device", G.deviceDetails)
                            .addBodyParameter("current_version", G.versionName)
                            .setPriority(Priority.MEDIUM)
                            .setOkHttpClient(client);

                    ANRequest request = requestBuilder.build();
                    request.getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("login", response.toString());
                            layout.setVisibility(View.GONE);

                            try {
                                // The success value selects the outcome: 1 saves and closes, 3
                                // shows the server's message, and any other value shows a generic
                                // toast. A missing success key throws JSONException, which is only
                                // logged, leaving the screen open with the overlay already hidden.
                                int code = response.getInt("success");
                                if (code == 1) {
                                    // Only name and bio are stored locally; the phone number is
                                    // sent but not saved here.
                                    G.preferences.edit().putString("namefamily", nameFamilyInput.getText().toString()).apply();
                                    G.preferences.edit().putString("bio", bioInput.getText().toString()).apply();

                                    String imagePath = EditMovafaghiat.this.getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
                                    File imgFile = new File(imagePath);
                                    // The upload runs only when an avatar file exists, so an
                                    // avatar deleted through the label is not uploaded.
                                    if (imgFile.exists()) {

                                        Log.i("fetch", getClass().getName() + "1");
                                        ANRequest.MultiPartBuilder anRequestBuilder = AndroidNetworking.upload(G.baseUrl + "Profile_upload_avatar.php")
                                                .addMultipartFile("file", imgFile)
                                                .addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)))
                                                .setTag("uploadTest")
                                                .setPriority(Priority.HIGH);

                                        ANRequest uploadRequest = anRequestBuilder.build();
                                        uploadRequest.setUploadProgressListener(new UploadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesUploaded, long totalBytes) {

                                            }
                                        });
                                        // The upload result is only logged. finish() below does
                                        // not wait for it, so the activity closes whether or not
                                        // the upload succeeds.
                                        uploadRequest.getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                Log.i("upload", response.toString());
                                            }
                                            @Override
                                            public void onError(ANError anError) {
                                                Log.i("upload", anError.toString());

                                            }
                                        });

                                    }

                                    EditMovafaghiat.this.finish();
                                } else if (code == 3) {
                                    try {
                                        G.showMessage(response.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(EditMovafaghiat.this, "خطای نا مشخص در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A failed request hides the overlay and shows the same toast as the
                            // offline case. Nothing is saved locally, and the form stays filled so
                            // the user can retry.
                            layout.setVisibility(View.GONE);
                            Toast.makeText(EditMovafaghiat.this, "خطا در اتصال به اینترنت.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    Toast.makeText(EditMovafaghiat.this, "خطا در اتصال به اینترنت.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
