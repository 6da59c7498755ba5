/*
 * Screen for creating a support ticket: the user picks a subject and an app from two list dialogs,
 * types a title and description, and taps next to post everything to the ticket endpoint. Both
 * dialogs use SnoozeAdapter, whose row taps come back through EventBus to onMessageEvent. That
 * method maps the tapped label to the category or typeSite code, and delivery only happens between
 * onStart and onStop, while the activity is registered. The dialog field is shared by both pickers
 * and holds whichever one was built last. On any server reply the activity finishes, returning the
 * new ticket's rowid to its caller only when success is 1.
 */
package com.norsavan.book.ticket.newtheme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.ticket.SnoozeAdapter;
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

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AddTicket_n extends AppCompatActivity {

    private FrameLayout selectAlarmLayout, selectAppLayout;
    TextView selectAlarmText, selectAppText;
    EditText titleInput, descInput;
    Button nextButton;
    AlertDialog dialog = null;

    /**
     * selectedValue keeps the last label received. category and typeSite stay 0 until a pick is
     * made, and the next button treats 0 as not chosen.
     */
    String selectedValue = "5";
    int category=0,typeSite=0;

    /**
     * Judges connectivity from the active network only; when there is no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;

    }

    /**
     * Builds a fresh subject picker on each call; its three labels must match the first three
     * cases in onMessageEvent, which turn them into category 1, 2 and 3.
     */
    public void showAlarmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.showsnooze, null);
        builder.setView(customLayout);

        RecyclerView options = (RecyclerView) customLayout.findViewById(R.id.recsnooze);
        options.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        List<String> rows = new ArrayList<>();
        rows.add("شکایت");
        rows.add("گزارش خطا در اپلیکیشن");
        rows.add("پیشنهاد و انتقاد");
        SnoozeAdapter adapter = new SnoozeAdapter(this, rows);
        options.setAdapter(adapter);
        dialog = builder.create();
        // Clears the default dialog window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_ticket_n);
        // The light-status-bar flag only takes effect from API 23; on API 21 and 22 only the color
        // change applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        G.initActivity(this);
        RelativeLayout faalLayout = (RelativeLayout) findViewById(R.id.txt_faal);

        G.scaleWidth(faalLayout, 1f, true);
        G.scaleHeight(faalLayout, 5.291005f);

        selectAlarmLayout = (FrameLayout) findViewById(R.id.lin_select_alarm);
        selectAppLayout = (FrameLayout) findViewById(R.id.lin_select_app);
        selectAlarmText = (TextView) findViewById(R.id.select_aarm_txt);
        selectAppText = (TextView) findViewById(R.id.select_app_txt);
        titleInput = (EditText) findViewById(R.id.edt_title);
        descInput = (EditText) findViewById(R.id.edt_desc);
        nextButton = (Button) findViewById(R.id.btn_next);

        final ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlarmDialog();
            }
        });
        selectAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppDialog();
            }
        });


        // Both choice checks run before the network test, so with nothing picked the user sees
        // both prompts, plus the connection message if offline. A request is sent only when the
        // device is online and both codes are non-zero.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean valid = true;
                if (category == 0) {
                    G.showMessage("لطفا موضوع پیام را مشخص نمایید.");
                    valid=false;


                }
                if (typeSite == 0) {
                    G.showMessage("لطفا اپلیکیشن را مشخص نمایید.");
                    valid=false;

                }
                if (isNetworkAvailable()) {
                    if(valid) {
                        // Disabling the button blocks a second submit while the request is
                        // pending; it is re-enabled only on error, because any reply finishes the
                        // screen.
                        nextButton.setEnabled(false);
                        OkHttpClient.Builder b = new OkHttpClient().newBuilder();
                        // Connect, read and write are each capped at 8 seconds, so a stalled
                        // server ends in onError rather than leaving the button disabled.
                        b.connectTimeout(8L, TimeUnit.SECONDS);
                        b.readTimeout(8L, TimeUnit.SECONDS);
                        b.writeTimeout(8L, TimeUnit.SECONDS);
                        // Client with the timeouts above, used for this request
                        OkHttpClient okHttpClient = b.build();
                        Log.i("fetch", getClass().getName() + "1");

                        // The endpoint is built from G.baseUrl and G.apiVersionPath, and every
                        // field below goes as a form body parameter.
                        ANRequest.PostRequestBuilder anr = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "Add_New_ticket.php");
                        // The user id comes from preferences, falling back to G.userId when
                        // nothing is stored under "userid".
                        anr.addBodyParameter("userrowid", String.valueOf(G.preferences.getInt("userid", G.userId)));
                        anr.addBodyParameter("title", titleInput.getText().toString());
                        anr.addBodyParameter("decription", descInput.getText().toString());
                        anr.addBodyParameter("category", String.valueOf(category));
                        anr.addBodyParameter("typesite", String.valueOf(typeSite));
                        anr.addBodyParameter("type_ISP", String.valueOf(G.storeType));
                        anr.addBodyParameter("details_device", G.deviceDetails);
                        anr.addBodyParameter("current_version", G.versionName);
                        // The login flag is sent as "1" or "0", and a missing preference counts as
                        // "0".
                        anr.addBodyParameter("islogin", G.preferences.getBoolean("login", false) == false ? "0" : "1");
                        anr.addBodyParameter("UUID", G.uuid);
                        anr.setPriority(Priority.MEDIUM);
                        anr.setOkHttpClient(okHttpClient);
                        anr.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                // Network failures and timeouts land here; the button becomes
                                // usable again so the user can retry.
                                nextButton.setEnabled(true);
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                // Defaults cover missing keys. The reads stop at the first
                                // JSONException, so later fields keep their defaults: without
                                // "message", rowid stays "1" and id falls back to the stored "userid".
                                int success = 0, id = 0;
                                String message = "", rowid = "1";
                                try {
                                    success = response.getInt("success");
                                    message = response.getString("message");
                                    rowid = response.getString("rowid");
                                    id = response.getInt("id");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    id = G.preferences.getInt("userid", G.userId);
                                }
                                // Runs whether or not success is 1. After a parse failure the
                                // stored "userid" is kept.
                                G.userId = id;
                                G.preferences.getInt("userid", G.userId);
                                G.preferences.edit().putInt("userid", G.userId).apply();
                                // Only success 1 sets RESULT_OK with the rowid under "code".
                                // Otherwise the server's message is shown and the caller gets the
                                // default result, RESULT_CANCELED.
                                if (success == 1) {
                                    Toast.makeText(AddTicket_n.this, "درخواست شما با موفقیت ارسال گردید.", Toast.LENGTH_LONG).show();


                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("code", rowid);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                } else {
                                    Toast.makeText(AddTicket_n.this, message, Toast.LENGTH_LONG).show();

                                }
                                // Finishing runs in both branches, so a rejected submission also
                                // closes the form.
                                finish();

                            }
                        });
                    }
                } else {
                    G.showMessage("دستگاه شما به اینترنت متصل نیست!");

                }


            }
        });


    }

    /**
     * Runs on the main thread because it updates views; NoteHolder events posted while the
     * activity is stopped are not received.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteHolder item) {

        // Events are ignored until a dialog has been built; otherwise the open picker is dismissed
        // before the label is applied.
        if (dialog != null) {
            dialog.dismiss();
             selectedValue = item.getValue();


            // Labels from both pickers share one switch: subject labels set category and app
            // labels set typeSite, so the second app label gives 12, for example. A label with no
            // matching case only closes the dialog.
            switch (selectedValue) {
                case "شکایت":
                    category = 1;
                    selectAlarmText.setText(selectedValue);
                    break;
                case "گزارش خطا در اپلیکیشن":
                    category = 2;
                    selectAlarmText.setText(selectedValue);
                    break;
                case "پیشنهاد و انتقاد":
                    category = 3;
                    selectAlarmText.setText(selectedValue);
                    break;
                case "قاب":
                    typeSite = 2;
                    selectAppText.setText(selectedValue);
                    break;
                case "قاب مارکت":
                    typeSite = 12;
                    selectAppText.setText(selectedValue);
                    break;
                case "قاب موفقیت":
                    typeSite = 5;
                    selectAppText.setText(selectedValue);
                    break;
                case "قاب حسابداری":
                    typeSite = 6;
                    selectAppText.setText(selectedValue);
                    break;
                case "قاب مدیا":
                    typeSite = 8;
                    selectAppText.setText(selectedValue);
                    break;
                case "قاب لینک":
                    typeSite = 7;
                    selectAppText.setText(selectedValue);
                    break;


            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means a picker tap is delivered only while
        // the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the app picker; its six labels must match the typeSite cases in onMessageEvent, which
     * give the codes 2, 12, 5, 6, 8 and 7 in list order.
     */
    public void showAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customLayout = getLayoutInflater().inflate(R.layout.showsnooze, null);
        builder.setView(customLayout);

        RecyclerView options = (RecyclerView) customLayout.findViewById(R.id.recsnooze);
        options.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        List<String> rows = new ArrayList<>();
        rows.add("قاب");
        rows.add("قاب مارکت");
        rows.add("قاب موفقیت");
        rows.add("قاب حسابداری");
        rows.add("قاب مدیا");
        rows.add("قاب لینک");
        SnoozeAdapter adapter = new SnoozeAdapter(this, rows);
        options.setAdapter(adapter);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }



}
