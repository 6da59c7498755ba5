/*
 * Click handler for the gift dialog's redeem button. It rejects an empty code and skips the
 * request when offline, otherwise posting the code to UseCode.php with use "1". The reply goes to
 * a FreeCodeCallback built from this listener, which is why the fields are package-visible.
 */
package com.norsavan.book;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import okhttp3.OkHttpClient;

class FreeCodeListener implements View.OnClickListener {
    final ActiveBook activity;
    final EditText codeInput;
    final TextView statusText;
    final TextView typeText;

    FreeCodeListener(ActiveBook activity, EditText codeInput, TextView statusText, TextView typeText) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.statusText = statusText;
        this.typeText = typeText;
    }

    @Override
    public void onClick(final View view) {
        // Only an empty field is refused, so whitespace-only input is sent as-is.
        if (codeInput.getText().toString().length() == 0)
            G.showMessage("لطفا کد هدیه را وارد کنید");
        else if (activity.isNetworkAvailable()) {
            // A new client with 8-second connect, read and write timeouts is built on each click.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8L, TimeUnit.SECONDS);
            builder.readTimeout(8L, TimeUnit.SECONDS);
            builder.writeTimeout(8L, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();

            final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "UseCode.php");

            request.addBodyParameter("type_app", "0");
            // use "1" redeems the code, while GiftCodeListener sends "0" to only check it. That is
            // the only body difference between the two.
            request.addBodyParameter("use", "1");
            // The id is G.userId, not the "userid" preference the wallet and free activations use.
            request.addBodyParameter("id", "" + G.userId);
            request.addBodyParameter("Code", codeInput.getText().toString());
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(client);
            // Passing this listener lets the callback reach the activity and the same status
            // views.
            request.build().getAsJSONObject(new FreeCodeCallback(this));

        } else
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
    }
}
