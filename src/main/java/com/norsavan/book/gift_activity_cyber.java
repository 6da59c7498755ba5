/*
 * Shows the codes of type "4" stored for G.uuid in a vertical list, and opens a payment screen for
 * the same type. onCreate binds the back and pay buttons and the RecyclerView, then calls
 * loadGifts. loadGifts checks connectivity, posts G.uuid and the type to the server with 8-second
 * timeouts, and turns each element of the returned JSON array into an ItemModel for CodeAdapter. A
 * failed request and a missing connection each pass a Persian text to G.showMessage.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import okhttp3.OkHttpClient;

public class gift_activity_cyber extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_cyber);
        backButton = (ImageView) findViewById(R.id.backbtn);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton = (ImageView) findViewById(R.id.backbtn);
        // Find views

        recyclerView = findViewById(R.id.gif_recycle);
        // The layout manager is set here, before loadGifts attaches any adapter, so the list can
        // lay out its rows once items arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Set layout manager

        // Handling back button click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Handling payment button click
        payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open payment activity
                Intent intent = new Intent(gift_activity_cyber.this, ActivityShopWebView.class);
                // The value "4" matches the "type" body parameter that loadGifts sends, so payment
                // and the listed codes refer to the same category.
                intent.putExtra("pay_type", "4");

                startActivity(intent);

            }
        });

        // Load gifts
        loadGifts();

    }
    /**
     * Returns at once and fills the list later from the asynchronous response; offline, no request
     * is made and only the message is shown.
     */
    private void loadGifts() {

        // Check if the device is connected to the internet
        if (isNetworkAvailable()) {
            // Create HTTP client builder and set timeout
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            // Connect, read and write each get 8 seconds; a request that runs past any of them
            // ends in onError instead of onResponse.
            clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient httpClient = clientBuilder.build();

            // Create API request
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post("https://203.0.113.86:8080/site/PaySystem/GetCodeUser.php");
            androidNetworking.addBodyParameter("UUID", G.uuid);
            androidNetworking.addBodyParameter("type", "4");
            androidNetworking.setPriority(Priority.MEDIUM);

            // Attaching this client makes the 8-second limits apply to this request rather than
            // the library's default client.
            androidNetworking.setOkHttpClient(httpClient);
            androidNetworking.build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError anError) {
                    G.showMessage("خطا در دریافت اطلاعات، لطفا دوباره تلاش کنید!");
                }

                @Override
                public void onResponse(JSONArray response) {
                    // An empty array "[]" skips the whole block, so no adapter is set and the list
                    // stays as it was.
                    if (!response.toString().equals("[]")) {
                        List<ItemModel> items = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {


                                // Server fields map to model setters: code to title, UUID to
                                // unused, id to reserved, status to priority, type to order and
                                // datereg to note.
                                JSONObject jsonObject = response.getJSONObject(i);
                                ItemModel item = new ItemModel();
                                item.setTitle(jsonObject.getString("code"));
                                item.setUnused(jsonObject.getString("UUID"));
                                item.setReserved(jsonObject.getInt("id"));
                                item.setPriority(jsonObject.getInt("status"));
                                item.setOrder(jsonObject.getInt("type"));
                                item.setNote(jsonObject.getString("datereg"));

                                items.add(item);

                            } catch (JSONException e) {
                                // A malformed element, for example one without "status", is
                                // skipped, and the loop moves on to the next element.
                                e.printStackTrace();

                            }
                            // A new adapter is set on each pass with the items parsed so far, so
                            // after the last pass the list shows every element that parsed.
                            recyclerView.setAdapter(new CodeAdapter(gift_activity_cyber.this, items));


                        }

                    }
                }
            });
        } else {
            // Device is not connected to the internet, notify the user
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This is true only when there is an active network and it is connected; with no active
        // network the null check makes it false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
