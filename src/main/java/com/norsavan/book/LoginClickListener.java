/*
 * Handles the tap that submits a phone number in the login dialog. It checks connectivity and the
 * number's shape, then posts the first login step to the server and passes the JSON reply to
 * LoginResponseHandler. The views given to the constructor are kept as fields so that handler, and
 * ResendCountDownTimer through it, can switch the dialog from the phone step to the code-entry
 * step. When the device is offline or the number fails the local check, nothing is sent and a long
 * toast is shown instead.
 */
package com.norsavan.book;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

class LoginClickListener implements View.OnClickListener {
    /**
     * Fields are package-visible and final; LoginResponseHandler and ResendCountDownTimer read the
     * activity and views through their clickListener reference rather than holding their own
     * copies.
     */
    final MainFromActivity mainActivity;
    final EditText phoneInput;
    final EditText nameInput;
    final EditText bioInput;
    final LinearLayout newUserLayout;
    final TextView newUserPhoneText;
    final LinearLayout existingUserLayout;
    final TextView existingNameText;
    final TextView existingPhoneText;
    final TextView existingCodeText;
    final CircleImageView avatarView;
    final FrameLayout resendLayout;
    final LinearLayout timerLayout;
    final OtpEditText otpInput;
    final TextView timerText;
    final TextView otpMessageText;
    final LinearLayout phoneStepLayout;
    final LinearLayout otpStepLayout;






    /**
     * Only stores each reference as given, with no null checks, so every view must exist before
     * the first click reaches onClick.
     */
    LoginClickListener(MainFromActivity mainFromActivity,
                       EditText phoneInput,
                       EditText nameInput,
                       EditText bioInput,
                       LinearLayout newUserLayout,
                       TextView newUserPhoneText,
                       LinearLayout existingUserLayout,
                       TextView existingNameText,
                       TextView existingPhoneText,
                       TextView existingCodeText,
                       CircleImageView avatarView,
                       FrameLayout resendLayout,
                       LinearLayout timerLayout,
                       OtpEditText otpInput,
                       TextView timerText,
                       TextView otpMessageText,
                       LinearLayout phoneStepLayout,
                       LinearLayout otpStepLayout)
    {

        this.mainActivity= mainFromActivity;
        this.phoneInput=phoneInput;
        this.nameInput=nameInput;
        this.bioInput=bioInput;
        this.newUserLayout=newUserLayout;
        this.newUserPhoneText=newUserPhoneText;
        this.existingUserLayout=existingUserLayout;
        this.existingNameText=existingNameText;
        this.existingPhoneText=existingPhoneText;
        this.existingCodeText=existingCodeText;
        this.avatarView=avatarView;
        this.resendLayout=resendLayout;
        this.timerLayout=timerLayout;
        this.otpInput=otpInput;
        this.timerText=timerText;
        this.otpMessageText=otpMessageText;
        this.phoneStepLayout=phoneStepLayout;
        this.otpStepLayout=otpStepLayout;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Toast toast;


        if (this.mainActivity.isOnline()) {
            // The text must start with 09 and be exactly 11 characters: 09123456789 passes, while
            // 9123456789 (10 characters) or a +98 form fails. The other characters are not checked
            // for being digits.
            if (!this.phoneInput.getText().toString().startsWith("09") || this.phoneInput.getText().toString().length() != 11) {
                toast = Toast.makeText(this.mainActivity, "شماره موبایل صحیح وارد نمایید.", Toast.LENGTH_LONG);
            } else {

                ((InputMethodManager) this.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The wait indicator stays visible until LoginResponseHandler hides it, either on
                // error or after a parsed step-2 style reply.
                this.mainActivity.loginDialog.findViewById(R.id.loding_wait).setVisibility(View.VISIBLE);
                // A separate OkHttp client with 8-second connect, read and write timeouts is built
                // on each click and attached only to this request, so a stalled server ends in the
                // handler's onError instead of waiting indefinitely.
                OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();
                // The body marks this as step 1 and sends the device UUID, the typed number, the
                // activity's lastId as the login type, the store type, device details and the app
                // version.
                ANRequest.PostRequestBuilder loginRequest = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "login.php");
                loginRequest.addBodyParameter("UUID", G.uuid);
                loginRequest.addBodyParameter("telnumber", this.phoneInput.getText().toString());
                loginRequest.addBodyParameter("type_login", this.mainActivity.lastId);
                loginRequest.addBodyParameter("step", "1");
                loginRequest.addBodyParameter("type_ISP", String.valueOf(G.storeType));
                loginRequest.addBodyParameter("details_device", G.deviceDetails);
                loginRequest.addBodyParameter("current_version", G.versionName);
                loginRequest.setPriority(Priority.MEDIUM);
                loginRequest.setOkHttpClient(client);
                // The request runs asynchronously. The return skips toast.show, since toast is
                // never assigned on this path.
                loginRequest.build().getAsJSONObject(new LoginResponseHandler(this));
                return;

            }
        } else {
            toast = Toast.makeText(this.mainActivity, "خطا در اتصال به اینترنت.", Toast.LENGTH_LONG);
        }
        // Reached only from the offline branch and the invalid-number branch, each of which
        // assigns toast first.
        toast.show();
    }
}
