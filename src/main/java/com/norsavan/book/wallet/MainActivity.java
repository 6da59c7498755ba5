/*
 * Wallet screen that fetches the user's balance and offers top-up, cash-out, report and request
 * actions. In onCreate, if a network is connected, it posts the user id, store type and app
 * version to get_wallet.php. On success it stores the returned figure in the shared `balance`
 * field and shows it formatted. Both dialogs read that field: the charge dialog previews the
 * balance after a top-up and hands payment to an external payment URL, and the cash-out dialog
 * refuses amounts above it before posting a deposit request. `balance` stays 0 until the fetch
 * succeeds, so until then only a zero cash-out passes the check.
 */
package com.norsavan.book.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.norsavan.book.G;
import com.norsavan.book.MainFromActivity;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the wallet layout; the three option buttons send the fixed amounts 340000,
 * 260000 and 180000 to the payment page.
 */
public class MainActivity extends AppCompatActivity {
    TextView walletText;
    ImageView backButton;
    FrameLayout payWalletButton;
    FrameLayout cashOutButton;
    FrameLayout reportButton;
    FrameLayout requestButton;
    FrameLayout option340Button;
    FrameLayout option260Button;
    FrameLayout option180Button;

    /**
     * Set to this activity at the start of onCreate; both dialogs and their animations are built
     * from it, so they can only be shown after onCreate has run.
     */
    Context context;

    /**
     * Last balance returned by the server, or 0 if no fetch has succeeded yet; each fetch
     * overwrites it and both dialogs read it when the user types or taps.
     */
    int balance = 0;

    /**
     * Each show call replaces these fields with a new dialog, so the cash-out response callback
     * dismisses whichever cash-out dialog was opened most recently.
     */
    Dialog chargeDialog = null;
    Dialog cashOutDialog = null;

    /**
     * True only when an active network exists and reports itself connected; when false, the
     * request sites here skip sending and show nothing to the user.
     */
    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Builds a new cancelable, untitled dialog on each call, fills in the saved card details and
     * wires the submit button to a server request.
     */
    public void showCashOutDialog() {
        cashOutDialog = new Dialog(context);
        cashOutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cashOutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cashOutDialog.setCancelable(true);
        cashOutDialog.setCanceledOnTouchOutside(true);
        // The content view must be set before the findViewById calls below, or they find no views.
        cashOutDialog.setContentView(R.layout.popup_cash_wallet);


        LinearLayout rootLayout = (LinearLayout) cashOutDialog.findViewById(R.id.rootLayout);
        Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomin.setDuration(200);
        rootLayout.startAnimation(zoomin);
        G.scaleWidth(rootLayout, 1.1235955f, true);


        EditText priceEdit = (EditText) cashOutDialog.findViewById(R.id.price);
        TextView txt_num_sheba = (TextView) cashOutDialog.findViewById(R.id.txt_num_sheba);
        TextView txt_name_sheba = (TextView) cashOutDialog.findViewById(R.id.txt_name_sheba);
        // Reads the preferences keys "cardnum" and "card_name", which fall back to an empty string
        // if never saved; the same two values are sent with the request below.
        txt_num_sheba.setText(G.preferences.getString("cardnum", ""));
        txt_name_sheba.setText(G.preferences.getString("card_name", ""));
        Button payOnlineButton = (Button) cashOutDialog.findViewById(R.id.pay_online);


        // The watcher is given the "#,###" pattern, so every read of this field strips commas
        // before use; for example, "12,500" becomes "12500".
        priceEdit.addTextChangedListener(new CurrencyTextWatcher(priceEdit, "#,###"));

        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the tap does nothing; no request is sent and no message is
                // shown.
                if (priceEdit.getText().toString().replace(",", "").length() > 0) {
                    // The comparison is done as BigInteger, so a very long typed amount is still
                    // compared rather than overflowing an int. An amount equal to the balance
                    // passes. For example, with a balance of 50000, an entry of "60,000" becomes
                    // 60000, which is greater, so the else branch runs.
                    if (new BigInteger(priceEdit.getText().toString().replace(",", "")).compareTo(BigInteger.valueOf(balance)) <= 0) {
                        // When offline, the tap is ignored silently and the dialog stays open.
                        if (isOnline()) {
                            // Builds a per-request client with 8-second connect, read and write
                            // timeouts in place of the library default.
                            OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder();
                            okHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
                            okHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
                            okHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
                            OkHttpClient client = okHttpBuilder.build();
                            Log.i("fetch", getClass().getName() + "1");

                            // Posts the user id, the comma-free amount and the stored card name
                            // and number as form fields.
                            ANRequest.PostRequestBuilder myrequest = AndroidNetworking.post(G.baseUrl + "Add_deposit_request.php");
                            myrequest.addBodyParameter("id", String.valueOf(G.userId));
                            myrequest.addBodyParameter("price", priceEdit.getText().toString().replace(",", ""));
                            myrequest.addBodyParameter("namefamily", G.preferences.getString("card_name", ""));
                            myrequest.addBodyParameter("numsheba", G.preferences.getString("cardnum", ""));


                            myrequest.setPriority(Priority.MEDIUM);
                            myrequest.setOkHttpClient(client);
                            myrequest.build().getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    Log.i("wallet", G.userId + "|" + jsonObject.toString());
                                    try {
                                        // Only success == 1 closes the dialog and reports success.
                                        // Any other value leaves it open with no message. A
                                        // missing "success" key throws JSONException, which is
                                        // only logged.
                                        if (jsonObject.getInt("success") == 1) {
                                            cashOutDialog.dismiss();
                                            G.showMessage("درخواست شما با موفقیت ثبت گردید.");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.i("Eee", e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(ANError apiError) {
                                    Log.i("wallet", apiError.toString());
                                }
                            });


                        }
                    } else {
                        G.showMessage("مبلغ بیشتر از موجودی کیف پول می باشد");
                    }

                }


            }
        });


        cashOutDialog.show();
    }

    /**
     * Builds a new top-up dialog on each call. It shows a live preview of the resulting balance
     * and opens the payment page for the typed amount.
     */
    public void showChargeDialog() {
        chargeDialog = new Dialog(context);
        chargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chargeDialog.setCancelable(true);
        chargeDialog.setCanceledOnTouchOutside(true);
        chargeDialog.setContentView(R.layout.popup_charge_wallet);


        LinearLayout rootLayout = (LinearLayout) chargeDialog.findViewById(R.id.rootLayout);
        Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        zoomin.setDuration(200);
        rootLayout.startAnimation(zoomin);
        G.scaleWidth(rootLayout, 1.1235955f, true);


        EditText priceEdit = (EditText) chargeDialog.findViewById(R.id.price);
        TextView payPriceLabel = (TextView) chargeDialog.findViewById(R.id.pay_price_lbl);
        Button payOnlineButton = (Button) chargeDialog.findViewById(R.id.pay_online);


        // Two watchers share this field. The second strips the commas the first one formats in
        // before parsing the amount.
        priceEdit.addTextChangedListener(new CurrencyTextWatcher(priceEdit, "#,###"));

        priceEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the label with balance plus the typed amount; for example,
                // a balance of 50000 and a typed "20,000" give 70000, passed through
                // G.formatNumber. Empty text hides the label.
                if ((s.length()) > 0) {
                    payPriceLabel.setVisibility(View.VISIBLE);
                    payPriceLabel.setText("موجودی کیف پول بعد از پرداخت:" + G.formatNumber("" + BigInteger.valueOf(balance).add(new BigInteger(s.toString().replace(",", "")))) + " تومان");
                } else {
                    payPriceLabel.setVisibility(View.GONE);
                }
            }
        });


        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user proceeds; otherwise the tap does nothing, unlike the
                // fixed-amount buttons, which pass a message to G.showMessage.
                if (G.preferences.getBoolean("login", false)) {


                    // An empty amount, after comma stripping, makes the tap do nothing.
                    if (priceEdit.getText().toString().replace(",", "").length() > 0) {
                        try {
                            // The reload_data flag is written before MainFromActivity is started,
                            // so it is already set when that activity runs.
                            G.preferences.edit().putBoolean("reload_data", true).apply();
                            Intent myIntent = new Intent(getApplicationContext(), MainFromActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                            // MainFromActivity in the task, including this wallet screen.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myIntent);
                            // Builds the payment URL from siteUrl with the UTF-8 URL-encoded uuid,
                            // pay_type=-1, the user id and the comma-free amount; for example,
                            // "20,000" becomes mony=20000. UTF-8 is always supported, so the catch
                            // only satisfies the declared exception.
                            String url = Uri.parse(G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=-1&id=" + G.userId + "&mony=" + priceEdit.getText().toString().replace(",", "")).buildUpon().build().toString();
                            Intent urlInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // ACTION_VIEW hands the URL to whatever app handles it, such as a
                            // browser, on top of the relaunched MainFromActivity.
                            startActivity(urlInt);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
            }
        });


        chargeDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `context` is assigned here, before any click listener can open a dialog that uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main12);
        context = this;
        // Status and navigation bar colours can only be set on API 21 and above, so older devices
        // keep the defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_t));
        }
        walletText = (TextView) findViewById(R.id.day_use);
        // The fetch is asynchronous, so the listeners below are attached before the balance is
        // known. When offline, no request is sent, `balance` stays 0 and the text view keeps its
        // layout default.
        if (isOnline()) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder();
            okHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();
            Log.i("fetch", MainActivity.class.getName() + "1");

            // Sends the user id, store type and version name to the wallet endpoint.
            ANRequest.PostRequestBuilder myrequest = AndroidNetworking.post(G.baseUrl + "get_wallet.php");
            myrequest.addBodyParameter("id", String.valueOf(G.userId));
            myrequest.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            myrequest.addBodyParameter("current_version", G.versionName);
            myrequest.setPriority(Priority.MEDIUM);
            myrequest.setOkHttpClient(client);
            myrequest.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("wallet", G.userId + "|" + jsonObject.toString());
                    try {
                        // Only success == 1 updates `balance` and the display; other values or a
                        // missing key leave the previous figure in place.
                        if (jsonObject.getInt("success") == 1) {
                            balance = jsonObject.getInt("wallet");
                            walletText.setText(G.formatNumber("" + balance));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());
                    }
                }

                @Override
                public void onError(ANError apiError) {
                    Log.i("wallet", apiError.toString());
                }
            });


        }
        backButton = (ImageView) findViewById(R.id.backbtn);
        payWalletButton = (FrameLayout) findViewById(R.id.pay_wallet);
        cashOutButton = (FrameLayout) findViewById(R.id.req_cash_out);
        reportButton = (FrameLayout) findViewById(R.id.btn_a1);
        requestButton = (FrameLayout) findViewById(R.id.btn_a6);
        option340Button = (FrameLayout) findViewById(R.id.btn_a2);
        option260Button = (FrameLayout) findViewById(R.id.btn_a3);
        option180Button = (FrameLayout) findViewById(R.id.btn_a4);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Max and current progress are both 1, so the indicator is always drawn full.
        CircularProgressIndicator circularProgressIndicator = findViewById(R.id.circular_progress);
        circularProgressIndicator.setMaxProgress(1);
        circularProgressIndicator.setCurrentProgress(1);


        payWalletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChargeDialog();

            }
        });
        cashOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCashOutDialog();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Report_wallet.class);
                startActivity(intent);
            }
        });
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Request.class);
                startActivity(intent);
            }
        });
        // For a logged-in user, opens the payment page for a fixed 340000 and then calls
        // System.exit(0), ending the whole app process right after the view intent is sent.
        // Otherwise it passes a login prompt to G.showMessage.
        option340Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("login", false)) {
                    try {
                        String url = Uri.parse(G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=-1&id=" + G.userId + "&mony=" + "340000").buildUpon().build().toString();
                        Intent urlInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(urlInt);
                        System.exit(0);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    G.showMessage("لطفا ابتدا وارد حساب کاربری خود شوید.");
                }
            }
        });
        // Same flow as the 340000 button, with a fixed amount of 260000.
        option260Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("login", false)) {
                    try {
                        String url = Uri.parse(G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=-1&id=" + G.userId + "&mony=" + "260000").buildUpon().build().toString();
                        Intent urlInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(urlInt);
                        System.exit(0);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    G.showMessage("لطفا ابتدا وارد حساب کاربری خود شوید.");
                }
            }
        });
        // Same flow as the 340000 button, with a fixed amount of 180000.
        option180Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("login", false)) {
                    try {
                        String url = Uri.parse(G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=-1&id=" + G.userId + "&mony=" + "180000").buildUpon().build().toString();
                        Intent urlInt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(urlInt);
                        System.exit(0);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    G.showMessage("لطفا ابتدا وارد حساب کاربری خود شوید.");
                }
            }
        });

    }
}
