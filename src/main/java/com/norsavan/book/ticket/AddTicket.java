/*
 * Collects a support ticket (title, description and one of three categories) and posts it to the
 * server, then reports the new ticket's rowid back to the caller. Tapping the category row opens a
 * dialog that lists three labels through SnoozeAdapter. The chosen label comes back as a
 * NoteHolder event over EventBus, which is delivered only between onStart and onStop, and
 * onMessageEvent turns it into categoryId. The send button posts nothing until categoryId is
 * non-zero and a network is connected. On any server response the activity finishes, and it sets
 * RESULT_OK with the extra "code" only when success is 1.
 */
package com.norsavan.book.ticket;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.model2.NoteHolder;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTicket extends AppCompatActivity
{
    private LinearLayout selectAlarmLayout;
    TextView selectAlarmText;
    Button nextButton;
    EditText titleInput;
    EditText descInput;
    AlertDialog dialog = null;
    /**
     * Holds the text of the chosen label after a selection; categoryId, not this, is what gets
     * sent.
     */
    String selectedCategory = "5";
    /**
     * 0 means no category has been chosen yet; onMessageEvent sets it to 1, 2 or 3.
     */
    int categoryId = 0;
    private boolean isNetworkAvailable()
    {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Treats the device as online only when an active network exists and is connected; a null
        // active network counts as offline.
        return activeNetwork != null
                && activeNetwork.isConnected();
    }
    public void showCategoryDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.showsnooze, null);
        mBuilder.setView(mView);
        RecyclerView recyclerView = mView.findViewById(R.id.recsnooze);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The order and exact text of these labels must match the cases in onMessageEvent, where
        // they map to ids 1, 2 and 3 in this order.
        List<String > List = new ArrayList<>();
        List.add("شکایت");
        List.add("گزارش خطا در اپلیکیشن");
        List.add("پیشنهاد و انتقاد");
        recyclerView.setAdapter(new SnoozeAdapter(AddTicket.this , List));
        // Kept in a field so onMessageEvent can dismiss it; before the first opening it is null
        // and selection events are ignored.
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norsavan.book.R.layout.activity_add_ticket);
        selectAlarmLayout = (LinearLayout) findViewById(R.id.lin_select_alarm);
        selectAlarmText = (TextView) findViewById(R.id.select_aarm_txt);
        titleInput = findViewById(com.norsavan.book.R.id.edt_title);
        descInput  = findViewById(com.norsavan.book.R.id.edt_desc);
        nextButton = findViewById(com.norsavan.book.R.id.btn_next);
        ImageView btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        selectAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                String MessageText = "";
                // A missing category is reported before connectivity is checked, and either
                // failure falls through to the shared message at the end.
                if(categoryId != 0) {
                    if (isNetworkAvailable())
                    {
                        // Disabled for the request's lifetime so repeated taps cannot post
                        // duplicate tickets. Only onError re-enables it, because a response
                        // finishes the activity.
                        nextButton.setEnabled(false);
                        // Each send builds its own client with 8-second connect, read and write
                        // timeouts, so a stalled server ends in onError instead of waiting
                        // indefinitely.
                        OkHttpClient.Builder TimeOut = new OkHttpClient().newBuilder();
                        TimeOut.connectTimeout(8, TimeUnit.SECONDS);
                        TimeOut.readTimeout(8, TimeUnit.SECONDS);
                        TimeOut.writeTimeout(8, TimeUnit.SECONDS);

                        OkHttpClient i = TimeOut.build();

                        Log.i("fetch", getClass().getName() + "1");

                        ANRequest.PostRequestBuilder client = AndroidNetworking.post(G.baseUrl + "Add_New_ticket.php");
                        // The user id comes from the stored "id" preference, falling back to
                        // G.userId when none has been saved.
                        client.addBodyParameter("userrowid", String.valueOf(G.preferences.getInt("id", G.userId)));
                        client.addBodyParameter("title", titleInput.getText().toString());
                        client.addBodyParameter("decription", descInput.getText().toString());
                        client.addBodyParameter("category", String.valueOf(categoryId));
                        client.addBodyParameter("type_ISP", String.valueOf(G.storeType));
                        client.addBodyParameter("details_device", G.deviceDetails);
                        client.addBodyParameter("current_version", G.versionName);
                        // "1" only when the stored login flag is true; a missing flag counts as
                        // logged out.
                        client.addBodyParameter("islogin", (G.preferences.getBoolean("login", false) == false)?"0":"1");
                        client.addBodyParameter("UUID", G.uuid);

                        client.setPriority(Priority.MEDIUM);
                        client.setOkHttpClient(i);
                        client.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                G.showMessage("اینترنت متصل نیست");
                                nextButton.setEnabled(true);
                            }
                            public void onResponse(JSONObject response)
                            {
                                int success = 0;
                                String message = "";
                                String rowid = "1";
                                int id = 0;
                                // A missing key stops the reads at that point, and the remaining
                                // defaults stay: success 0, rowid "1". In that case id falls back
                                // to the stored "id", which is written back below.
                                try {
                                    success = response.getInt("success");
                                    message = response.getString("message");
                                    rowid = response.getString("rowid");
                                    id = response.getInt("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    id = G.preferences.getInt("id", G.userId);
                                }
                                // The resolved id replaces G.userId and the persisted "id" that
                                // userrowid is read from on the next ticket.
                                G.userId = id ;
                                G.preferences.getInt("id", G.userId);
                                G.preferences.edit().putInt("id", G.userId).apply();

                                if(success == 1)
                                {
                                    Toast.makeText(AddTicket.this, "درخواست شما با موفقیت ارسال گردید.", Toast.LENGTH_LONG).show();
                                    Intent returnIntent = new Intent();
                                    // The caller receives the server's rowid string under "code".
                                    // On any other outcome no result is set, so the caller sees
                                    // RESULT_CANCELED.
                                    returnIntent.putExtra("code",rowid);
                                    setResult(RESULT_OK,returnIntent);
                                }
                                else{ Toast.makeText(AddTicket.this, message, Toast.LENGTH_LONG).show(); }
                                // Finishes after both success and a server-reported failure; only
                                // onError keeps the screen open for another try.
                                finish();
                            }
                        });
                        // Skips the shared message below, which only reports validation failures.
                        return;

                    } else {
                        MessageText = "دستگاه شما به اینترنت متصل نیست!";
                    }
                }else{
                    MessageText = "لطفا موضوع پیام را مشخص نمایید.";
                }

                G.showMessage(MessageText);
            }
        });

    }

    /**
     * Runs on the main thread because it dismisses the dialog and updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteHolder event) {
        if(dialog != null) {
            dialog.dismiss();
            selectedCategory = event.getValue();
            selectAlarmText.setText(selectedCategory);

            // A label outside these three leaves categoryId unchanged.
            switch(selectedCategory){
                case "شکایت":
                    categoryId = 1;
                    break;
                case "گزارش خطا در اپلیکیشن":
                    categoryId = 2;
                    break;
                case "پیشنهاد و انتقاد":
                    categoryId = 3;
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the bus drops this activity once it is stopped
        // and events arrive only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
