/*
 * Shows how far the user's current loan subscription has run and sells the two plans that extend
 * it. onCreate reads the stored start and end dates into a circular progress of remaining days and
 * wires each plan button to showPurchaseDialog. That dialog loads the wallet balance and lets the
 * user apply a discount code through applyGiftCode. It then pays in one of four ways: free
 * activation, in-app billing, a browser payment page, or the wallet. The fields price, planCode,
 * payType, giftId, giftType, giftPrice, walletBalance, offText and payPriceText are shared by
 * these paths, so a plan click must set price before the dialog or the gift code handler reads it.
 * A billing purchase is reported either to purchaseListener or to onActivityResult, and both send
 * the same activation request to the server.
 */
package com.norsavan.book.accounting.loan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.MainActivity;
import com.norsavan.book.R;
import com.norsavan.book.billing.BillingHelper;
import com.norsavan.book.billing.BillingResult;
import com.norsavan.book.billing.Purchase;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the loan subscription screen. It keeps the selected plan, any applied discount and
 * the wallet balance in fields, because the dialog's click handlers and the asynchronous server
 * callbacks read them after onCreate has returned.
 */
public class ActiveLoan extends AppCompatActivity {

    ImageView backButton;
    FrameLayout plan1Button;
    FrameLayout plan2Button;
    TextView dayUseText;
    BillingHelper billingHelper;
    Context context;
    TextView payPriceText;
    TextView offText;

    /**
     * Number of months for the plan last clicked (12 or 6). It is passed to showPurchaseDialog
     * only to build the plan label.
     */
    int planMonths = 0;
    /**
     * Server plan code for the plan last clicked (21 or 22). It is sent as pay_type by the online
     * and wallet payments.
     */
    int planCode = 0;
    /**
     * Plan price as a decimal string, taken from G when a plan is clicked. applyGiftCode and the
     * wallet handler parse it with Integer.valueOf, so it must hold digits only, or they throw
     * NumberFormatException.
     */
    String price = "0";
    /**
     * Identifier of the billing item being bought. Both purchase callbacks only act when the
     * returned SKU equals it. Because it is static, a value set for one purchase stays in place
     * for any later instance of this activity in the same process.
     */
    static String payType = "1";
    /**
     * Row id of the applied discount code, where "0" means none. The online URL and the wallet
     * request only carry gift data when it differs from "0". Because it is static, a code applied
     * once stays in effect for later dialogs in the same process.
     */
    static String giftId = "0";
    /**
     * Discount type from the CheckGift response. It is sent back to the server as type_gift with
     * the online and wallet payments.
     */
    int giftType = 0;
    /**
     * Discount percentage from the CheckGift response. Every discounted amount is computed as
     * price * giftPrice / 100 with integer division, so a price of 100000 with a giftPrice of 20
     * gives a discount of 20000 and a payable amount of 80000.
     */
    int giftPrice = 0;
    /**
     * Wallet balance reported by get_wallet.php. It stays 0, or keeps the value from an earlier
     * dialog, until that response arrives. The wallet button compares it with the amount to pay.
     */
    int walletBalance = 0;

    /**
     * Last purchase dialog shown. The free and wallet success paths dismiss it before finishing
     * the activity.
     */
    Dialog purchaseDialog = null;
    Dialog messageDialog = null;

    /**
     * Receives the outcome of launchPurchaseFlow. A failure is only logged. A success is acted on
     * only when the purchased SKU matches payType and payType is "1", "2" or "3". In that case the
     * purchase is reported to BazarActive.php, and on success=1 the app switches to MainActivity.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {

            if (result.isFailure()) {
                Log.d("bazar", "Error purchasing: " + result);
                return;
            }

            if (purchase.getSku().equals(payType)) {
                if (payType.equals("1") || payType.equals("2") || payType.equals("3")) {
                    if (isNetworkAvailable()) {

                        // A new client is built for each request with 8-second connect, read and
                        // write timeouts, so an unreachable server fails the request within about
                        // that time instead of blocking the callback.
                        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.connectTimeout(8, TimeUnit.SECONDS);
                        builder.readTimeout(8, TimeUnit.SECONDS);
                        builder.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient client = builder.build();

                        Map<String, String> postData = new HashMap<>();
                        postData.put("UUID", G.uuid);
                        postData.put("pay_type", payType);

                        // The server is told which device paid and for which item, sent as the
                        // form fields UUID and pay_type.
                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                                + "BazarActive.php");

                        request.setOkHttpClient(client);
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("pay_type", payType);
                        request.setPriority(Priority.MEDIUM);

                        request.build().getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onError(ANError error) {
                                // Any transport failure, including a timeout or a response that is
                                // not JSON, lands here and shows the same fixed message.
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject responseData) {
                                // success starts at 0, so a missing or non-integer "success" field
                                // is treated as a failure rather than raising an error.
                                int success = 0;
                                try {
                                    success = responseData.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // On confirmation, MainActivity is opened with isPayment=true, and
                                // this screen is finished so that Back does not return to the
                                // purchase screen.
                                if (success == 1) {
                                    Intent intent = new Intent(ActiveLoan.this, MainActivity.class);
                                    intent.putExtra("isPayment", true);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(ActiveLoan.this, "", Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 is handled. data is read without a null
        // check, so RESULT_OK must come with the purchase extras.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                Purchase purchase = new Purchase(billingHelper.purchaseItemType,
                        data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));

                if (purchase.getSku().equals(payType)) {
                    if (payType.equals("1") || payType.equals("2") || payType.equals("3")) {
                        if (isNetworkAvailable()) {

                            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                            builder.connectTimeout(8, TimeUnit.SECONDS);
                            builder.readTimeout(8, TimeUnit.SECONDS);
                            builder.writeTimeout(8, TimeUnit.SECONDS);
                            OkHttpClient client = builder.build();

                            Map<String, String> postData = new HashMap<>();
                            postData.put("UUID", G.uuid);
                            postData.put("pay_type", payType);

                            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                                    + "BazarActive.php");

                            request.setOkHttpClient(client);
                            request.addBodyParameter("UUID", G.uuid);
                            request.addBodyParameter("pay_type", payType);
                            request.setPriority(Priority.MEDIUM);

                            request.build().getAsJSONObject(new JSONObjectRequestListener() {

                                @Override
                                public void onError(ANError error) {
                                    G.showMessage("اینترنت متصل نیست");
                                }

                                @Override
                                public void onResponse(JSONObject responseData) {
                                    int success = 0;
                                    try {
                                        success = responseData.getInt("success");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (success == 1) {
                                        Intent intent = new Intent(ActiveLoan.this, MainActivity.class);
                                        intent.putExtra("isPayment", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(ActiveLoan.this, "", Toast.LENGTH_LONG).show();
                                    }
                                }

                            });
                        } else {
                            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_loan);

        // The activity is registered with G before any of G's scaling or formatting helpers run
        // below.
        G.initActivity(ActiveLoan.this);

        // Window status and navigation bar colours can only be set on API 21 and above, so older
        // devices keep the theme's colours.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_header));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_light));
        }

        context = this;

        LinearLayout header = findViewById(R.id.blueHeaderBack);

        G.scaleHeight(header, 1.9723866f);
        G.scaleWidth(header, 1.0f, true);

        plan1Button = findViewById(R.id.btn_a1);
        plan2Button = findViewById(R.id.btn_a2);
        FrameLayout plan3Button = findViewById(R.id.btn_a3);
        FrameLayout plan4Button = findViewById(R.id.btn_a4);
        FrameLayout plan5Button = findViewById(R.id.btn_a5);
        dayUseText = findViewById(R.id.day_use);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView price1Text = findViewById(R.id.lbl_price1);
        // Each plan card shows its price, digit-formatted by G.formatNumber, followed by the
        // currency word. The same G prices are later assigned to the price field when the card is
        // clicked.
        price1Text.setText(G.formatNumber(G.priceVipYearly) + " تومان");

        TextView price2Text = findViewById(R.id.lbl_price2);
        price2Text.setText(G.formatNumber(G.priceVip1Weekly) + " تومان");

        CircularProgressIndicator progress =
                findViewById(R.id.circular_progress);

        // dates are stored as year-month-day
        Log.i("loan", G.preferences.getString("ex_vam", "0") + " | " + G.preferences.getInt("isvam", 0));

        // The progress is only computed when ex_vam holds a date and isvam is at least 1.
        // Otherwise the else branch shows zero. When this branch runs, start_vam must also exist
        // in the same year-month-day form, because Integer.parseInt throws on an empty or
        // malformed part.
        if (!G.preferences.getString("ex_vam", "0").equals("0") && G.preferences.getInt("isvam", 0) >= 1) {
            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("ex_vam", "").split("-")[0]));
            // Calendar months are zero-based, so the stored month number is reduced by one. A
            // stored month of 3 becomes Calendar.MONTH 2.
            cal2.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("ex_vam", "").split("-")[1]) - 1);
            cal2.set(Calendar.DATE, Integer.parseInt(G.preferences.getString("ex_vam", "").split("-")[2]));
            // Time of day is cleared on both dates so that their difference is a whole number of
            // days.
            cal2.set(Calendar.HOUR_OF_DAY, 0);
            cal2.set(Calendar.MINUTE, 0);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);

            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("start_vam", "").split("-")[0]));
            cal1.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("start_vam", "").split("-")[1]) - 1);
            cal1.set(Calendar.DATE, Integer.parseInt(G.preferences.getString("start_vam", "").split("-")[2]));
            cal1.set(Calendar.HOUR_OF_DAY, 0);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);

            // Total loan length in days. For an end date 30 days after the start, the difference
            // is 30 × 86,400,000 ms and toDays returns 30, which becomes the progress maximum.
            // toDays truncates, so a difference that is an hour short of a full day loses that
            // day.
            Long milliseconds = cal2.getTimeInMillis() - cal1.getTimeInMillis();
            long longDays = TimeUnit.MILLISECONDS.toDays(milliseconds);

            // A zero or negative length, with the end on or before the start, leaves the
            // indicator's maximum as the layout set it.
            if (longDays > 0) {
                progress.setMaxProgress(longDays);
            }

            // todayStartTime is cut to midnight so that the remaining days are counted the same
            // way as the total.
            Calendar todayStartTime = Calendar.getInstance();
            Calendar todayEndTime = Calendar.getInstance();

            todayStartTime.set(Calendar.SECOND, 0);
            todayStartTime.set(Calendar.MILLISECOND, 0);
            todayStartTime.set(Calendar.MINUTE, 0);
            todayStartTime.set(Calendar.HOUR_OF_DAY, 0);
            todayStartTime.set(Calendar.MONTH, todayEndTime.get(Calendar.MONTH));

            // Remaining days run from today's midnight to the end date. With the end 10 days away
            // this gives 10, which sets both the progress and the day counter. Once the end date
            // is today or past, the value is 0 or less, and neither view is updated.
            milliseconds = cal2.getTimeInMillis() - todayStartTime.getTimeInMillis();
            longDays = TimeUnit.MILLISECONDS.toDays(milliseconds);

            if (longDays > 0) {
                progress.setCurrentProgress(longDays);

                dayUseText.setText("" + longDays);
            }
        } else {
            // Without an active loan, the indicator and the counter are both set to zero
            // explicitly.
            progress.setMaxProgress(0);
            progress.setCurrentProgress(0);
            dayUseText.setText("0");
        }

        plan1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yearly card selects 12 months, plan code 21 and G.priceVipYearly. The fields
                // are set first because the dialog's gift and wallet handlers read them later.
                planMonths = 12;
                planCode = 21;
                price = G.priceVipYearly;
                showPurchaseDialog(price, planMonths, planCode);
            }
        });

        plan2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second card selects 6 months, plan code 22 and G.priceVip1Weekly.
                planMonths = 6;
                planCode = 22;
                price = G.priceVip1Weekly;
                showPurchaseDialog(price, planMonths, planCode);
            }
        });


        String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";

        // The helper must exist before any purchase is launched. Its setup runs asynchronously,
        // and the listener below only logs the result.
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);

        Log.d("bazar", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("bazar", "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                Log.d("bazar", "Setup successful. Querying inventory.");
            }
        });

    }

    /**
     * Shown whenever a payment button is pressed while the stored "login" flag is false. Its
     * single button opens EditProfile with callback "1" and finishes this activity, so the
     * purchase flow starts again from scratch afterwards.
     */
    private void showRegisterDialog() {
        final Dialog dialog = new Dialog(context);
        // The dialog is kept in messageDialog. It is cancelable by Back and by an outside touch,
        // so the user can leave without registering.
        messageDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.public_dialog);
        TextView titleText = dialog.findViewById(R.id.titleText);
        TextView cancelBtn = dialog.findViewById(R.id.cancel_btn);
        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
        ImageView imgDialog = dialog.findViewById(R.id.img_dialog);

        G.scaleWidth(rootLayout, 1.3333334f, true);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);
        // The dialog body zooms in over 200 ms. The animation is started before show() so that it
        // plays as the dialog appears.
        rootLayout.startAnimation(anim);

        imgDialog.setImageDrawable(context.getResources().getDrawable(R.drawable.success_ic));
        cancelBtn.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_fill));

        titleText.setText("باید عضو سایت شوید.");
        cancelBtn.setText("ثبت نام");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveLoan.this, EditProfile.class);
                intent.putExtra("callback", "1");

                startActivity(intent);
                finish();
            }
        });

        dialog.show();

    }

    /**
     * Checks a discount code with CheckGift.php. It sends UUID, user id, the code and the store
     * type. The response's success value selects what happens: 0 shows the message with dialog
     * style 4, 1 to 3 show it with style 3, and 4 applies the discount to the open purchase
     * dialog. Any other value does nothing.
     */
    private void applyGiftCode(Integer kind, String code) {
        if (isNetworkAvailable()) {

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                    + G.apiVersionPath
                    + "CheckGift.php");

            request.setOkHttpClient(client);
            request.addBodyParameter("UUID", G.uuid);
            request.addBodyParameter("id", G.userId + "");
            request.addBodyParameter("Code", code);
            request.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            request.setPriority(Priority.MEDIUM);

            // The callback runs after the request completes. By then offText and payPriceText
            // refer to whichever purchase dialog was opened last.
            request.build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onError(ANError error) {
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject responseData) {
                    Log.i("gift", responseData.toString());

                    // A missing "success" field leaves the outcome at 0 (error dialog). A missing
                    // "message" field leaves an empty description.
                    int success = 0;
                    String description = "";
                    try {
                        success = responseData.getInt("success");
                        description = responseData.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DialogHelper dialogHelper = new DialogHelper(ActiveLoan.this);
                    switch (success) {
                        case 0: {
                            dialogHelper.showPublicDialog(description, 4, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        }
                        case 1: {
                            dialogHelper.showPublicDialog(description, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        }
                        case 2: {
                            dialogHelper.showPublicDialog(description, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        }
                        case 3: {
                            dialogHelper.showPublicDialog(description, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        }
                        // The returned price is a percentage of the plan price. With a price of
                        // 99999 and a percentage of 15, the discount is 1499985 / 100 = 14999
                        // after integer truncation, and the payable amount is 85000. The product
                        // is computed in int, so the price times the percentage must stay below
                        // Integer.MAX_VALUE.
                        case 4: {
                            try {
                                offText.setText(G.formatNumber(
                                        (((responseData.getInt("price") * Integer.valueOf(price)) / 100))+"") + " تومان");
                                payPriceText.setText(
                                        G.formatNumber(
                                                (Math.abs(Integer.valueOf(price)
                                                        - (responseData.getInt("price") * Integer.valueOf(price)) / 100))+"") +
                                                 " تومان");

                                // The discount is stored so the wallet and online payments can
                                // send it. If a field is missing, the labels may already show the
                                // new amounts while these fields keep their previous values.
                                giftType = responseData.getInt("type");
                                giftId = responseData.getString("rowid");
                                giftPrice = responseData.getInt("price");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                    }

                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    /**
     * True only when the system reports an active network that is connected. It says nothing about
     * whether the server is reachable. Every request in this class checks it first.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds and shows the payment popup for one plan. A price of "0" shows a day-based label and
     * only the free button. Any other price shows a month-based label, the gift and wallet rows,
     * and the online and wallet buttons. Store type 1 always hides the wallet option. It also
     * stores offText and payPriceText in fields so that a later applyGiftCode response can rewrite
     * them.
     */
    public void showPurchaseDialog(String price, int planType, final int planCode) {

        final Dialog dialog = new Dialog(context);
        purchaseDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.popup_buy);
        FrameLayout rootLayout = dialog.findViewById(R.id.rootLayout);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);
        rootLayout.startAnimation(anim);

        G.scaleWidth(rootLayout, 1.1235955f, true);

        TextView getOffBtn = dialog.findViewById(R.id.get_off_btn);
        TextView typeText = dialog.findViewById(R.id.type_txt);
        TextView priceText = dialog.findViewById(R.id.price_txt);
        offText = dialog.findViewById(R.id.off_txt);
        TextView monyText = dialog.findViewById(R.id.mony_txt);
        payPriceText = dialog.findViewById(R.id.pay_price_txt);
        RelativeLayout frmOff = dialog.findViewById(R.id.frm_off);
        EditText offCodeInput = dialog.findViewById(R.id.off_code);
        TextView offBtn = dialog.findViewById(R.id.off_btn);
        Button payOnlineButton = dialog.findViewById(R.id.pay_online);
        Button payMonyButton = dialog.findViewById(R.id.pay_mony);
        Button payFreeButton = dialog.findViewById(R.id.pay_free);

        // The "0" string is the only test for a free plan, so a price such as "00" would take the
        // paid path.
        if (price.equals("0")) {
            typeText.setText("اشتراک " + planType + " روزه");
            ((RelativeLayout) dialog.findViewById(R.id.frm_gift)).setVisibility(View.GONE);
            ((RelativeLayout) dialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.dash_gift)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);

            payOnlineButton.setVisibility(View.GONE);
            payMonyButton.setVisibility(View.GONE);
            payFreeButton.setVisibility(View.VISIBLE);

        } else {
            typeText.setText("اشتراک " + planType + " ماهه");

            ((RelativeLayout) dialog.findViewById(R.id.frm_gift)).setVisibility(View.VISIBLE);
            ((RelativeLayout) dialog.findViewById(R.id.frm_wallet)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.dash_gift)).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.dash_wallet)).setVisibility(View.VISIBLE);

            payOnlineButton.setVisibility(View.VISIBLE);
            payMonyButton.setVisibility(View.VISIBLE);
            payFreeButton.setVisibility(View.GONE);
        }

        // This runs after the visibility branch above, so for store type 1 the wallet button and
        // row stay hidden even for paid plans.
        if (G.storeType == 1) {
            payMonyButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            ((RelativeLayout) dialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
        }

        // The amounts start with no discount and an empty wallet. The gift and wallet responses
        // overwrite these labels when they arrive.
        priceText.setText(G.formatNumber(price) + " تومان");
        offText.setText("0 تومان");
        monyText.setText("0 تومان");
        payPriceText.setText(G.formatNumber(price) + " تومان");


        // Without a network, the wallet request is skipped silently, and walletBalance keeps
        // whatever value it held before.
        if (isNetworkAvailable()) {

            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                    + "get_wallet.php");

            request.setOkHttpClient(client);
            request.addBodyParameter("id", String.valueOf(G.userId));
            request.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            request.addBodyParameter("current_version", G.versionName);
            request.setPriority(Priority.MEDIUM);

            request.build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onError(ANError error) {
                    Log.i("wallet", error.toString());
                }

                @Override
                public void onResponse(JSONObject responseData) {
                    Log.i("wallet", G.userId + "|" + responseData.toString());
                    try {
                        // The balance is only stored and displayed when success is 1. Any other
                        // response leaves walletBalance unchanged.
                        if (responseData.getInt("success") == 1) {
                            walletBalance = responseData.getInt("wallet");
                            monyText.setText(G.formatNumber(walletBalance + "") + " تومان");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Log.i("Eee", e.getMessage());
                    }
                }

            });
        }

        // Pressing the discount link only reveals the hidden code-entry row. Nothing is sent yet.
        getOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                frmOff.setVisibility(View.VISIBLE);

            }
        });

        offBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Codes shorter than 3 characters are rejected locally with a style-4 dialog.
                // Longer ones hide the keyboard and go to applyGiftCode together with the plan
                // code.
                if (offCodeInput.getText().length() >= 3) {
                    InputMethodManager imm = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    applyGiftCode(planCode, offCodeInput.getText().toString());
                } else {
                    DialogHelper dialogHelper = new DialogHelper(ActiveLoan.this);
                    dialogHelper.showPublicDialog("کد تخفیف وارد شده خطا دارد.", 4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismissDialog();
                        }
                    }, "بستن");
                }
            }
        });

        // Free activation needs the stored login flag. It posts UUID, user id and a fixed pay_type
        // of "1" to FreeActiveAccounting.php. On success=1 it saves the returned ex_vip1,
        // start_vip1 and isVIP1 values, then closes the dialog and the screen.
        payFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLogin = G.preferences.getBoolean("login", false);
                if (isLogin) {
                    if (isNetworkAvailable()) {

                        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.connectTimeout(8, TimeUnit.SECONDS);
                        builder.readTimeout(8, TimeUnit.SECONDS);
                        builder.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient client = builder.build();

                        Map<String, String> postData = new HashMap<>();
                        postData.put("UUID", G.uuid);
                        postData.put("pay_type", payType);

                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                                + G.apiVersionPath
                                + "FreeActiveAccounting.php");

                        request.setOkHttpClient(client);
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("id", G.userId + "");
                        request.addBodyParameter("pay_type", "1");
                        request.setPriority(Priority.MEDIUM);

                        request.build().getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onError(ANError error) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject responseData) {

                                Log.i("Active", responseData.toString());
                                String exVip1 = "";
                                String startVip1 = "";
                                // The defaults mean that missing fields in a successful response
                                // are still written, as an empty string or 0, instead of raising
                                // an error.
                                int isvip1 = 0;
                                int success = 0;
                                try {
                                    success = responseData.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success == 1) {

                                    try {
                                        isvip1 = responseData.getInt("isVIP1");
                                        exVip1 = responseData.getString("ex_vip1");
                                        startVip1 = responseData.getString("start_vip1");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Each value is written with its own edit().apply(), so all
                                    // three are queued asynchronously. G.isVip1 is set to the same
                                    // value so the current process does not have to read
                                    // preferences again.
                                    G.preferences.edit().putString("ex_vip1", exVip1).apply();
                                    G.preferences.edit().putString("start_vip1", startVip1).apply();
                                    G.preferences.edit().putInt("isVIP1", isvip1).apply();

                                    G.isVip1 = isvip1;

                                    purchaseDialog.dismiss();
                                    finish();
                                } else {
                                    Toast.makeText(ActiveLoan.this, "", Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    }
                } else {
                    showRegisterDialog();
                }
            }
        });

        // Paid activation. For store type 1, payType becomes the plan code and the in-app billing
        // flow starts with request code 1, which routes the result to purchaseListener or
        // onActivityResult. Otherwise a payment URL is opened in an external app. The user must be
        // logged in for either path.
        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLogin = G.preferences.getBoolean("login", false);
                if (isLogin) {
                    if (G.storeType == 1) {
                        payType = String.valueOf(planCode);
                        // billingHelper is assigned in onCreate, so it is non-null here, and
                        // flagEndAsync runs before every launch.
                        if (billingHelper != null) billingHelper.flagEndAsync();
                        billingHelper.launchPurchaseFlow(ActiveLoan.this,
                                payType, 1, purchaseListener, "");
                    } else {
                        try {
                            // UUID and plan code are URL-encoded, while the numeric user id is
                            // appended directly. app=1 is always added. The UTF-8 encoding is
                            // always present on Android, so the catch block below only satisfies
                            // the checked exception.
                            String url = G.siteUrl
                                    + "PaymentCore/v1/?" +
                                    "UUID=" + URLEncoder.encode(G.uuid, "UTF-8")
                                    + "&pay_type=" + URLEncoder.encode(String.valueOf(planCode), "UTF-8")
                                    + "&id=" + G.userId
                                    + "&app=1";

                            // Discount parameters are appended only when a code was applied, so
                            // the payment page receives gift_id and type_gift together or not at
                            // all.
                            if (!giftId.equals("0")) {
                                url += "&gift_id=" + giftId + "&type_gift=" + giftType;
                            }
                            Uri uriUrl = Uri.parse(url);
                            // buildUpon().build() produces a Uri equal to the parsed one. The
                            // ACTION_VIEW intent then lets the system choose an app for the page.
                            Uri modifiedUri = uriUrl.buildUpon().build();

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    modifiedUri);
                            startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showRegisterDialog();
                }

            }
        });

        // Wallet payment. It computes the amount due after any discount, refuses if walletBalance
        // is lower, and otherwise posts the plan code and gift data to WalletActiveLoan.php. On
        // success=1 the subscription values are stored exactly as in the free path.
        payMonyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLogin = G.preferences.getBoolean("login", false);

                String description = "";
                if (isLogin) {

                    int price = 0;
                    if (!giftId.equals("0")) {
                        // The local price shadows the field, hence ActiveLoan.this.price. With a
                        // field price of 100000 and a giftPrice of 20, this gives 100000 - 20000 =
                        // 80000.
                        price = Math.abs(Integer.valueOf(ActiveLoan.this.price) - (giftPrice * Integer.valueOf(ActiveLoan.this.price)) / 100);
                    } else {
                        price = Integer.valueOf(ActiveLoan.this.price);
                    }

                    // walletBalance is 0 until get_wallet.php answers, so paying before that
                    // response fails this check for any positive price.
                    if (walletBalance >= price) {

                        if (isNetworkAvailable()) {

                            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                            builder.connectTimeout(8, TimeUnit.SECONDS);
                            builder.readTimeout(8, TimeUnit.SECONDS);
                            builder.writeTimeout(8, TimeUnit.SECONDS);
                            OkHttpClient client = builder.build();

                            Map<String, String> postData = new HashMap<>();
                            postData.put("UUID", G.uuid);
                            postData.put("pay_type", payType);

                            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl
                                    + G.apiVersionPath
                                    + "WalletActiveLoan.php");

                            request.setOkHttpClient(client);
                            request.addBodyParameter("UUID", G.uuid);
                            request.addBodyParameter("id", G.userId + "");
                            request.addBodyParameter("pay_type", planCode + "");
                            request.addBodyParameter("gift_id", giftId + "");
                            request.addBodyParameter("type_gift", giftType + "");
                            request.setPriority(Priority.MEDIUM);

                            request.build().getAsJSONObject(new JSONObjectRequestListener() {

                                @Override
                                public void onError(ANError error) {
                                    G.showMessage("اینترنت متصل نیست");
                                }

                                @Override
                                public void onResponse(JSONObject responseData) {

                                    Log.i("Active", responseData.toString());
                                    String exVip1 = "";
                                    String startVip1 = "";
                                    int isvip1 = 0;
                                    int success = 0;
                                    try {
                                        success = responseData.getInt("success");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (success == 1) {

                                        try {
                                            isvip1 = responseData.getInt("isVIP1");
                                            exVip1 = responseData.getString("ex_vip1");
                                            startVip1 = responseData.getString("start_vip1");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        G.preferences.edit().putString("ex_vip1", exVip1).apply();
                                        G.preferences.edit().putString("start_vip1", startVip1).apply();
                                        G.preferences.edit().putInt("isVIP1", isvip1).apply();

                                        G.isVip1 = isvip1;

                                        purchaseDialog.dismiss();
                                        finish();
                                    } else {
                                        Toast.makeText(ActiveLoan.this, "", Toast.LENGTH_LONG).show();
                                    }
                                }

                            });
                            // Returning here skips the G.showMessage call at the end of the
                            // handler, which is only reached with a description for the no-network
                            // or low-balance cases.
                            return;
                        } else {
                            description = "دستگاه شما به اینترنت متصل نیست!";
                        }
                    } else {
                        description = "مبلغ موجود در کیف پول کم می باشد.";
                    }

                    // Shows whichever description was chosen above. It is only reached when the
                    // request was not sent.
                    G.showMessage(description);
                } else {
                    showRegisterDialog();
                }
            }
        });

        dialog.show();
    }
}
