/*
 * Handles the redeem button of the gift code popup. Empty input or no network leads to a message.
 * Otherwise it posts the code to UseCode.php with use "1" and type_app "0" and hands the reply to
 * FreeCodeResponseListener, which reaches back into this object's fields to update the popup or
 * close the activity.
 */
package com.norsavan.book.accounting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.G;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;

// Redeems an entered gift code to activate the subscription
class FreeCodeClickListener implements View.OnClickListener {
    /**
     * FreeCodeResponseListener uses activity to dismiss buyDialog and finish, and the two text
     * views to show why a code failed.
     */
    final ActiveAccounting activity;
    final EditText offCodeInput;
    final TextView statusText;
    final TextView typeCodeText;

    FreeCodeClickListener(ActiveAccounting activity, EditText offCodeInput, TextView statusText, TextView typeCodeText) {
        this.activity = activity;
        this.offCodeInput = offCodeInput;
        this.statusText = statusText;
        this.typeCodeText = typeCodeText;
    }

    @Override
    public void onClick(View view) {
        String message;
        // Empty input is rejected before any network check. The no-network case also ends in the
        // single G.showMessage call below.
        if (offCodeInput.getText().toString().length() == 0) {
            message = "لطفا کد هدیه را وارد کنید";
        } else if (activity.isNetworkAvailable()) {
            OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
            mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient mOkHttpClient = mOkHttpBuilder.build();

            ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "UseCode.php");
            // use "1" asks the server to consume the code; GiftCodeClickListener sends use "0"
            // with type_app "1" to only check it.
            addPostParameter.addBodyParameter("type_app", "0");
            addPostParameter.addBodyParameter("use", "1");
            addPostParameter.addBodyParameter("id", "" + G.userId);
            addPostParameter.addBodyParameter("Code", offCodeInput.getText().toString());

            addPostParameter.setPriority(Priority.MEDIUM);
            addPostParameter.setOkHttpClient(mOkHttpClient);

            // Returning here skips G.showMessage, since the response listener reports the outcome.
            addPostParameter.build().getAsJSONObject(new FreeCodeResponseListener(this));
            return;
        } else {
            message = "دستگاه شما به اینترنت متصل نیست!";
        }
        G.showMessage(message);
    }
}
