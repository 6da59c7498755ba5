/*
 * Interprets the server's JSON reply to the first login step. A success code of 1 saves the
 * entered name, bio and number to preferences, uploads a locally stored avatar if one exists, and
 * finishes the activity. Code 2 fills either the new-user panel or the existing-user panel
 * according to isexist. Code 3 shows the server's message, and any other code shows a generic
 * error toast. Codes 1 and 2 then both reach the common step that clears the code input, restarts
 * the activity's shared resend timer and shows the code-entry layout.
 */
package com.norsavan.book;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import com.bumptech.glide.Glide;

class LoginResponseHandler implements JSONObjectRequestListener {

    /**
     * Source of the activity and every view this handler touches; it is also reached by
     * ResendCountDownTimer through this handler.
     */
    final LoginClickListener clickListener;

    LoginResponseHandler(LoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("login", response.toString());
        try {
            // registrationStep is assigned from isexist before success is read, so it changes on
            // every reply that has the key; a reply without isexist throws here before any branch
            // runs.
            this.clickListener.mainActivity.registrationStep = response.getInt("isexist");
            int success = response.getInt("success");
            if (success == 1) {
                // Three separate edit/apply calls, one key each, taken from what the user typed
                // rather than from the reply.
                G.preferences.edit()
                        .putString("namefamily", this.clickListener.nameInput.getText().toString())
                        .apply();
                G.preferences.edit()
                        .putString("bio", this.clickListener.bioInput.getText().toString())
                        .apply();
                G.preferences.edit()
                        .putString("mobile", this.clickListener.phoneInput.getText().toString())
                        .apply();
                // The avatar is looked for as profileavatar.jpg inside the databases folder of the
                // app's data directory; with no file there, no upload happens.
                String avatarFilePath = this.clickListener.mainActivity.getApplicationInfo().dataDir + "/databases/profileavatar.jpg";
                if (new File(avatarFilePath).exists()) {
                    // The upload is not awaited. Its outcome is only logged, and finish() runs
                    // straight after the request is queued.
                    ANRequest.MultiPartBuilder uploadBuilder = AndroidNetworking.upload(G.baseUrl + "Profile_upload_avatar.php");
                    uploadBuilder.addMultipartFile("file", new File(avatarFilePath));
                    // The user id is read from the userid preference, with G.userId as the
                    // fallback when that key is absent.
                    uploadBuilder.addMultipartParameter("u", String.valueOf(G.preferences.getInt("userid", G.userId)));
                    uploadBuilder.setTag("uploadTest");
                    uploadBuilder.setPriority(Priority.HIGH);
                    ANRequest uploadRequest = uploadBuilder.build();
                    uploadRequest.setUploadProgressListener(new UploadProgressListener() {
                                @Override
                                public void onProgress(long bytesUploaded, long totalBytes) {
                                }
                            });
                    uploadRequest.getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onError(ANError error) {
                                    Log.i("upload", error.toString());
                                }

                                @Override
                                public void onResponse(JSONObject uploadResponse) {
                                    Log.i("upload", uploadResponse.toString());
                                }
                            });
                }
                // Execution does not return here, so after finish() the common timer and layout
                // step below still runs.
                this.clickListener.mainActivity.finish();
            } else if (success != 2) {
                if (success != 3) {
                    Toast.makeText(this.clickListener.mainActivity, "خطای نا مشخص در ثبت اطلاعات", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The message key is read in its own try, so a reply without it is only logged
                    // and the method returns.
                    G.showMessage(response.getString("message"));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            } else if (response.getInt("isexist") == 0) {
                this.clickListener.newUserLayout.setVisibility(View.VISIBLE);
                this.clickListener.newUserPhoneText.setText(this.clickListener.phoneInput.getText().toString());
                this.clickListener.existingUserLayout.setVisibility(View.GONE);
                this.clickListener.mainActivity.userCode = response.getString("id");
            } else {
                // Any non-zero isexist selects the existing-user panel. The name, bio, avatar and
                // id are stored on the activity (the name in registrationStep2) before the views
                // are filled from those fields.
                this.clickListener.newUserLayout.setVisibility(View.GONE);
                this.clickListener.existingUserLayout.setVisibility(View.VISIBLE);
                this.clickListener.mainActivity.registrationStep2 = response.getString("namefamily");
                this.clickListener.mainActivity.pendingText = response.getString("bio");
                this.clickListener.mainActivity.avatarPath = response.getString("avatar");
                this.clickListener.mainActivity.userCode = response.getString("id");
                this.clickListener.existingNameText.setText(this.clickListener.mainActivity.registrationStep2);
                this.clickListener.existingPhoneText.setText(this.clickListener.phoneInput.getText().toString());
                this.clickListener.existingCodeText.setText("جی کد: " + this.clickListener.mainActivity.userCode);
                // The avatar thumbnail URL is G.siteUrl, then a fixed thumbnail folder, then the
                // avatar value from the reply.
                Glide.with(this.clickListener.mainActivity)
                        .load(G.siteUrl + "upload/users/avatar/thumbnail/" + this.clickListener.mainActivity.avatarPath)
                        .into(this.clickListener.avatarView);
            }
            // Reached only for success codes 1 and 2; code 3 and unknown codes returned earlier.
            this.clickListener.resendLayout.setVisibility(View.GONE);
            this.clickListener.timerLayout.setVisibility(View.VISIBLE);
            // The old timer is cancelled and cleared first, so only one countdown writes to the
            // shared timer views.
            if (this.clickListener.mainActivity.otpTimer != null) {
                this.clickListener.mainActivity.otpTimer.cancel();
                this.clickListener.mainActivity.otpTimer = null;
            }
            this.clickListener.otpInput.setText("");
            MainFromActivity mainFromActivity = this.clickListener.mainActivity;
            // Counts 100000 ms in 1000 ms ticks, which is a 100-second wait before the resend
            // panel appears.
            mainFromActivity.otpTimer = new ResendCountDownTimer(this, 100000, 1000);
            this.clickListener.mainActivity.otpTimer.start();
            this.clickListener.otpMessageText.setText("کد چهار رقمی به شماره " + this.clickListener.phoneInput.getText().toString() + " ارسال شد.");
            this.clickListener.phoneStepLayout.setVisibility(View.GONE);
            this.clickListener.otpStepLayout.setVisibility(View.VISIBLE);
            // In onResponse the wait indicator is hidden only here. A JSONException above leaves it visible.
            this.clickListener.mainActivity.loginDialog.findViewById(R.id.loding_wait).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(ANError error) {
        // Network failures, including the 8-second timeouts set by the click listener, end here;
        // the indicator is hidden and a generic error toast is shown.
        Log.i("login", error.toString());
        this.clickListener.mainActivity.loginDialog.findViewById(R.id.loding_wait).setVisibility(View.GONE);
        Toast.makeText(this.clickListener.mainActivity, "خطای نا مشخص در ثبت اطلاعات", Toast.LENGTH_LONG).show();
    }
}
