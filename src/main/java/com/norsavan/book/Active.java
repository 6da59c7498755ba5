/*
 * Runs the activation screen: after view lookup and layout sizing, it waits for taps on three
 * image buttons. Back closes the screen, buy hands off to DialogHelper, and activate posts the
 * typed code together with G.uuid to UseCode.php under G.baseUrl through AndroidNetworking. A JSON
 * reply whose success is 1 opens MainActivity with isPayment set and closes this screen. Any other
 * reply shows its message in a toast. The view fields are filled by initViews and must be set
 * before onCreate attaches the listeners.
 */
package com.norsavan.book;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import okhttp3.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Active extends AppCompatActivity {

    ImageView buyButton;
    ImageView activateButton;
    EditText codeEditText;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);

        G.initActivity(this);
        // initViews must run before the G calls and setOnClickListener calls below, since they all
        // read the fields it assigns; with the order reversed they would see null.
        initViews();

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.secondColor));
        }


        LinearLayout headerLayout = findViewById(R.id.blueHeaderBack);


        ImageView headerImage = findViewById(R.id.imgHeader);
        G.scaleHeight(headerImage, 1.7006803f);
        G.scaleWidth(headerImage, 1.017294f, true);

        G.scaleHeight(headerLayout, 2.6041667f);
        G.scaleWidth(headerLayout, 1.f, true);

        // The three bottom controls get the same pair of factors, so they stay the same size as
        // each other.
        G.scaleWidth(activateButton, 1.0515248f, true);
        G.scaleHeight(activateButton, 9.259259f);

        G.scaleWidth(codeEditText, 1.0515248f, true);
        G.scaleHeight(codeEditText, 9.259259f);

        G.scaleWidth(buyButton, 1.0515248f, true);
        G.scaleHeight(buyButton, 9.259259f);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogHelper(Active.this).openActiveBookPayment();
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field ends the tap silently, with no request and no message.
                if (codeEditText.getText().toString().length() == 0) {
                    return;
                }

                // Connectivity is checked first, so an offline device gets a message without a
                // client being built or a request being sent.
                if (isNetworkAvailable()) {
                    // A fresh client on each tap caps connect, read and write at 8 seconds each,
                    // so a stalled server ends in onError instead of waiting indefinitely.
                    OkHttpClient httpClient = new OkHttpClient().newBuilder()
                            .connectTimeout(8, TimeUnit.SECONDS)
                            .readTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(8, TimeUnit.SECONDS)
                            .build();

                    Map<String, String> map = new HashMap<>();
                    map.put("UUID", G.uuid);
                    map.put("Code", codeEditText.getText().toString());

                    Log.i("fetch", getClass().getName() + "1");
                    // The code travels as the form fields UUID and Code, and the text is read
                    // again at tap time.
                    AndroidNetworking.post(G.baseUrl + "UseCode.php").addBodyParameter("UUID", G.uuid).addBodyParameter("Code", codeEditText.getText().toString())
                            .setPriority(Priority.MEDIUM).setOkHttpClient(httpClient).build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // Every request failure, a timeout included, ends here with the same
                            // fixed message.
                            G.showMessage("اینترنت متصل نیست");
                        }

                        @Override
                        public void onResponse(JSONObject json) {

                            // These defaults decide partial replies. For {"success":1} with no
                            // message, getInt sets 1 and getString then throws. The catch keeps
                            // success at 1, so the main screen still opens. A reply without
                            // success stays at 0 and shows an empty toast.
                            int success = 0;
                            String message = "";
                            try {
                                success = json.getInt("success");
                                message = json.getString("message");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (success == 1) {
                                openMainAfterPayment();
                            } else {
                                Toast toast = Toast.makeText(Active.this, message, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                } else {
                    G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                }
            }
        });
    }

    private void initViews() {
        codeEditText = findViewById(R.id.edt_active_code);
        backButton = findViewById(R.id.btnBack);
        activateButton = findViewById(R.id.btnActive);
        buyButton = findViewById(R.id.btnBuy);
    }

    /**
     * Passes isPayment true to MainActivity and then finishes, so back from the main screen does
     * not return to activation.
     */
    private void openMainAfterPayment() {
        Intent intent = new Intent(Active.this, MainActivity.class);
        intent.putExtra("isPayment", true);
        startActivity(intent);
        finish();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and the null check turns
     * that into false; a network that exists but is not connected also gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
