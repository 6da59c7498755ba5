/*
 * Runs the screen for buying or activating the accounting subscription. onCreate shows the days
 * left from the stored start and end dates, then wires the plan buttons. Each plan button records
 * months, plan type and price, then opens the purchase popup. The popup loads the wallet balance
 * and can apply a discount code through checkGiftCode. It then pays one of three ways: a free
 * activation request, a wallet payment request, or an online payment. Online payment goes through
 * BillingHelper or a browser URL, chosen by G.storeType. On success the subscription fields are
 * written to G.preferences and the activity closes, while the static payType and giftId carry the
 * chosen plan and discount from the click that starts a purchase to the callbacks that confirm it.
 */
package com.norsavan.book.accounting;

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

import com.norsavan.book.G;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditProfile;
import com.norsavan.book.MainActivity;
import com.norsavan.book.MainFromActivity;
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

public class ActiveAccounting extends AppCompatActivity {

    ImageView backButton;
    /**
     * Created and set up in onCreate. The online pay button and onActivityResult both read it, so
     * those paths assume onCreate has already run.
     */
    BillingHelper billingHelper;
    /**
     * Shows the days left until the stored end date. It shows "0" when no subscription is stored.
     */
    TextView dayUseText;
    /**
     * Each plan button stores months, planType and selectedPrice, then calls showBuyPopup with
     * those same values.
     */
    FrameLayout plan3Button;
    FrameLayout plan6Button;
    FrameLayout plan12Button;
    FrameLayout giftCodeButton;
    FrameLayout giftPlanButton;
    /**
     * Bound to views of the latest buy popup: showBuyPopup rebinds offText and payPriceText each
     * time it opens, and checkGiftCode writes the discounted amounts into them.
     */
    TextView offText;
    TextView payPriceText;
    /**
     * Discount percentage from the last accepted code, taken from the response field "price". It
     * stays 0 until checkGiftCode accepts a code.
     */
    int giftPrice = 0;
    /**
     * The "type" of the last accepted code. It is sent as type_gift with wallet payments and with
     * the browser payment URL.
     */
    int giftType = 0;
    /**
     * Only used for the popup title text.
     */
    int months = 0;
    /**
     * Plan code for the current popup: 1 for the free plan, 2 for the gift-plan button, 3 for six
     * months, 4 for twelve months. It is sent to the server as pay_type.
     */
    int planType = 0;
    /**
     * Price as a decimal string. "0" makes showBuyPopup use the free layout, and the discount and
     * wallet calculations parse it with Integer.valueOf, so it must hold only digits.
     */
    String selectedPrice = "0";
    /**
     * Filled only by a successful get_wallet response. Until then it stays at its earlier value,
     * starting from 0.
     */
    int walletBalance = 0;
    /**
     * Set to this activity in onCreate. Every dialog here is built from it, so no dialog can be
     * opened before onCreate.
     */
    Context context;
    /**
     * Shared by showBuyPopup and showGiftCodePopup. The success handlers, including
     * FreeCodeResponseListener, dismiss whichever of the two was opened last.
     */
    Dialog buyDialog = null;
    Dialog registerDialog = null;
    /**
     * Static, so it survives across instances of this activity. The online pay button sets it just
     * before launching the purchase flow, and both purchase callbacks compare the purchased sku
     * against it.
     */
    static String payType = "1";
    /**
     * Static row id of the accepted discount code; "0" means no code. Any other value switches the
     * wallet price to the discounted amount and adds gift parameters to the browser payment URL.
     */
    static String giftId = "0";
    /**
     * Passed to launchPurchaseFlow. When a purchase finishes, it confirms the purchase with
     * BazarActive.php before moving to MainActivity.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // A failed purchase is only logged, and the buy popup stays open.
            if (result.isFailure()) {
                Log.d("bazar", "Error purchasing: " + result);
                return;
            }
            // Confirms the purchase only when the sku equals payType and payType is "1", "2" or
            // "3". Example: the six-month plan sets payType "3", so a purchase with sku "3"
            // passes; the twelve-month plan's "4" never passes.
            if (purchase.getSku().equals(ActiveAccounting.payType) && (ActiveAccounting.payType.equals("1")
                    || ActiveAccounting.payType.equals("2") || ActiveAccounting.payType.equals("3"))) {
                if (ActiveAccounting.this.isNetworkAvailable()) {
                    // Each request builds its own client with 8-second connect, read and write
                    // timeouts.
                    OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
                    mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
                    mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
                    mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
                    OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
                    Map<String, String> params = new HashMap<>();
                    params.put("UUID", G.uuid);
                    params.put("pay_type", ActiveAccounting.payType);
                    Log.i("fetch", getClass().getName() + "1");
                    StringBuilder sb = new StringBuilder();
                    sb.append(G.baseUrl);
                    sb.append("BazarActive.php");
                    // The server confirms the activation from only the device UUID and pay_type.
                    ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
                    addPostParameter.addBodyParameter("UUID", G.uuid);
                    addPostParameter.addBodyParameter("pay_type", ActiveAccounting.payType);
                    addPostParameter.setPriority(Priority.MEDIUM);
                    addPostParameter.setOkHttpClient(mOkHttpClient);
                    addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            G.showMessage("اینترنت متصل نیست");
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            // success stays 0 when the field is missing or not an int, so a
                            // malformed response takes the Toast branch.
                            int success = 0;
                            try {
                                success = response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (success == 1) {
                                // On success, opens MainActivity with isPayment set to true and
                                // closes this screen.
                                Intent callApp = new Intent(ActiveAccounting.this, MainActivity.class);
                                callApp.putExtra("isPayment", true);
                                ActiveAccounting.this.startActivity(callApp);
                                ActiveAccounting.this.finish();
                                return;
                            }
                            Toast.makeText(ActiveAccounting.this, "", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                }
            }
        }
    };

    /**
     * Shown whenever a paying or gift action is tried while the "login" preference is false. Its
     * single button opens EditProfile with callback "1" and finishes this activity.
     */
    private void showRegisterDialog() {
        registerDialog = new Dialog(this.context);
        registerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        registerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        registerDialog.setCancelable(true);
        // Back or a tap outside only dismisses the dialog and leaves the user on this screen.
        registerDialog.setCanceledOnTouchOutside(true);
        registerDialog.setContentView(R.layout.public_dialog);

        TextView txtTitle = registerDialog.findViewById(R.id.titleText);
        TextView cancelBtn = registerDialog.findViewById(R.id.cancel_btn);
        LinearLayout rootLayout = registerDialog.findViewById(R.id.rootLayout);
        ImageView image = registerDialog.findViewById(R.id.img_dialog);
        G.scaleWidth(rootLayout, 1.3333334f, true);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.zoomin);
        // Overrides the duration in the zoomin resource, so the entry animation always takes 200
        // ms.
        animation.setDuration(200);
        rootLayout.startAnimation(animation);
        image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.success_ic));
        cancelBtn.setBackground(this.context.getResources().getDrawable(R.drawable.border_button_cyan_fill));
        txtTitle.setText("باید عضو سایت شوید.");
        cancelBtn.setText("ثبت نام");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent callApp = new Intent(ActiveAccounting.this, EditProfile.class);
                callApp.putExtra("callback", "1");
                ActiveAccounting.this.startActivity(callApp);
                ActiveAccounting.this.finish();
            }
        });
        registerDialog.show();
    }

    /**
     * Reached from the buy popup's discount button once the code has at least three characters.
     * The server's success code decides the outcome: 0 to 3 show the server message in a dialog, 4
     * applies a percentage discount, and any other value does nothing.
     */
    private void checkGiftCode(Integer item, final String code) {
        if (isNetworkAvailable()) {
            OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
            mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
            Log.i("fetch", getClass().getName() + "1");
            StringBuilder sb = new StringBuilder();
            sb.append(G.baseUrl);
            sb.append(G.apiVersionPath);
            sb.append("CheckGift.php");
            ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
            // The code is checked against the device UUID, the user id, and the store type sent as
            // type_ISP.
            addPostParameter.addBodyParameter("UUID", G.uuid);
            addPostParameter.addBodyParameter("id", "" + G.userId);
            addPostParameter.addBodyParameter("Code", code);
            addPostParameter.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            addPostParameter.setPriority(Priority.MEDIUM);
            addPostParameter.setOkHttpClient(mOkHttpClient);
            addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.i("gift", response.toString());
                    // If "success" can't be read, both defaults apply (0 and ""). If only
                    // "message" fails, the parsed success code is kept with an empty message.
                    int success = 0;
                    String message;
                    try {
                        success = response.getInt("success");
                        message = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = "";
                    }
                    final DialogHelper messageDialog = new DialogHelper(ActiveAccounting.this);
                    switch (success) {
                        // Code 0 uses dialog style 4, the same style the popup uses for a
                        // too-short code. Codes 1 to 3 use style 3.
                        case 0:
                            messageDialog.showPublicDialog(message, 4, new View.OnClickListener() {
                                public void onClick(View view) {
                                    messageDialog.dismissDialog();
                                }
                            }, "بستن");
                            return;
                        case 1:
                            messageDialog.showPublicDialog(message, 3, new View.OnClickListener() {
                                public void onClick(View view) {
                                    messageDialog.dismissDialog();
                                }
                            }, "بستن");
                            return;
                        case 2:
                            messageDialog.showPublicDialog(message, 3, new View.OnClickListener() {
                                public void onClick(View view) {
                                    messageDialog.dismissDialog();
                                }
                            }, "بستن");
                            return;
                        case 3:
                            messageDialog.showPublicDialog(message, 3, new View.OnClickListener() {
                                public void onClick(View view) {
                                    messageDialog.dismissDialog();
                                }
                            }, "بستن");
                            return;
                        // The code was accepted and "price" is a percentage of selectedPrice,
                        // computed in int with truncation. Example: selectedPrice "120000" and
                        // price 25 give an off amount of 25*120000/100 = 30000 and a pay amount of
                        // |120000-30000| = 90000.
                        case 4:
                            try {
                                ActiveAccounting.this.offText.setText(G.formatNumber("" + ((response.getInt("price") * Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue()) / 100)) + " تومان");
                                ActiveAccounting.this.payPriceText.setText(G.formatNumber("" + Math.abs(Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue() - ((response.getInt("price") * Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue()) / 100))) + " تومان");
                                // These three values are kept for the wallet payment and for the
                                // browser payment URL.
                                ActiveAccounting.this.giftType = response.getInt("type");
                                ActiveAccounting.giftId = response.getString("rowid");
                                ActiveAccounting.this.giftPrice = response.getInt("price");
                                return;
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                return;
                            }
                        // Any other success code changes nothing and shows nothing.
                        default:
                            return;
                    }
                }
            });
            // Returning here keeps the offline message from showing after a request was sent.
            return;
        }
        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
    }

    /**
     * Package-private so the gift-code click listeners in this package can call it. "connectivity"
     * is the Context.CONNECTIVITY_SERVICE name, and the method returns false when there is no
     * active network.
     */
    final boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a fresh dialog on every call and rebinds offText and payPriceText to it. It shows the
     * undiscounted price, requests the wallet balance, and wires the discount, free, online and
     * wallet buttons; a price of "0" selects the free layout.
     */
    public void showBuyPopup(final String price, final int monthCount, final int selectedPlanType) {
        buyDialog = new Dialog(this.context);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buyDialog.setCancelable(true);
        buyDialog.setCanceledOnTouchOutside(true);
        buyDialog.setContentView(R.layout.popup_buy);

        FrameLayout rootLayout = buyDialog.findViewById(R.id.rootLayout);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.zoomin);
        animation.setDuration(200);
        rootLayout.startAnimation(animation);
        G.scaleWidth(rootLayout, 1.1235955f, true);
        final TextView getOffBtn = buyDialog.findViewById(R.id.get_off_btn);
        final TextView typeText = buyDialog.findViewById(R.id.type_txt);
        final TextView priceText = buyDialog.findViewById(R.id.price_txt);
        // Rebinding these shared fields is what lets checkGiftCode update the popup that is now
        // open.
        offText = buyDialog.findViewById(R.id.off_txt);
        final TextView moneyText = buyDialog.findViewById(R.id.mony_txt);
        this.payPriceText = buyDialog.findViewById(R.id.pay_price_txt);
        final RelativeLayout offFrame = buyDialog.findViewById(R.id.frm_off);
        final EditText offCodeInput = buyDialog.findViewById(R.id.off_code);
        final TextView offCodeBton = buyDialog.findViewById(R.id.off_btn);
        final Button payBtn = buyDialog.findViewById(R.id.pay_online);
        final TextView payByMoneyBtn = buyDialog.findViewById(R.id.pay_mony);
        final Button payFreeBtn = buyDialog.findViewById(R.id.pay_free);
        final FrameLayout loadingFrm = buyDialog.findViewById(R.id.frm_loading);

        // Free plan: the gift and wallet sections and the paid buttons are hidden, leaving only
        // the free activation button. The title puts monthCount next to a day unit.
        if (price.equals("0")) {
            typeText.setText("اشتراک " + monthCount + " روزه");
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_gift)).setVisibility(View.GONE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_gift)).setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            payBtn.setVisibility(View.GONE);
            payByMoneyBtn.setVisibility(View.GONE);
            payFreeBtn.setVisibility(View.VISIBLE);

        } else {
            typeText.setText("اشتراک " + monthCount + " ماهه");
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_gift)).setVisibility(View.VISIBLE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.VISIBLE);
            ((TextView) buyDialog.findViewById(R.id.dash_gift)).setVisibility(View.VISIBLE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.VISIBLE);
            payBtn.setVisibility(View.VISIBLE);
            payByMoneyBtn.setVisibility(View.VISIBLE);
            payFreeBtn.setVisibility(View.GONE);
        }
        // With storeType 1 the wallet option is hidden whatever the price, and the online button
        // then uses BillingHelper instead of the browser.
        if (G.storeType == 1) {
            payByMoneyBtn.setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
        }

        // Starting display: full price, no discount, and a zero wallet until the wallet response
        // arrives.
        priceText.setText(G.formatNumber(price) + " تومان");
        this.offText.setText("0 تومان");
        moneyText.setText("0 تومان");
        this.payPriceText.setText(G.formatNumber(price) + " تومان");
        // When offline, no wallet request is made and the wallet amount keeps showing 0.
        if (isNetworkAvailable()) {
            loadingFrm.setVisibility(View.VISIBLE);
            OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
            mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
            mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
            Log.i("fetch", getClass().getName() + "1");
            StringBuilder sb = new StringBuilder();
            sb.append(G.baseUrl);
            sb.append("get_wallet.php");
            ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
            // The wallet is looked up by user id, store type and app version name.
            addPostParameter.addBodyParameter("id", String.valueOf(G.userId));
            addPostParameter.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            addPostParameter.addBodyParameter("current_version", G.versionName);
            addPostParameter.setPriority(Priority.MEDIUM);
            addPostParameter.setOkHttpClient(mOkHttpClient);
            addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    Log.i("wallet", error.toString());
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.i("wallet", G.userId + "|" + response.toString());
                    try {
                        // walletBalance and its label change only when success is 1. The loading
                        // frame is hidden in either case unless reading the JSON throws.
                        if (response.getInt("success") == 1) {
                            ActiveAccounting.this.walletBalance = response.getInt("wallet");
                            moneyText.setText(G.formatNumber("" + ActiveAccounting.this.walletBalance) + " تومان");
                        }
                        loadingFrm.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());
                    }
                }
            });
        }
        getOffBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reveals the discount code input row.
                offFrame.setVisibility(View.VISIBLE);
            }
        });
        offCodeBton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Codes shorter than three characters are rejected locally with an error dialog
                // and no request.
                if (offCodeInput.getText().length() >= 3) {
                    ((InputMethodManager) ActiveAccounting.this.context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ActiveAccounting.this.checkGiftCode(selectedPlanType, offCodeInput.getText().toString());
                    return;
                }
                final DialogHelper messageDialog = new DialogHelper(ActiveAccounting.this);
                messageDialog.showPublicDialog("کد تخفیف وارد شده خطا دارد.", 4, new View.OnClickListener() {
                    public void onClick(View view) {
                        messageDialog.dismissDialog();
                    }
                }, "بستن");
            }
        });
        // Needs the "login" preference to be true; otherwise the register dialog is shown. It
        // posts to FreeActiveAccounting.php.
        payFreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {
                    if (ActiveAccounting.this.isNetworkAvailable()) {
                        loadingFrm.setVisibility(View.VISIBLE);
                        OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
                        mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
                        mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
                        mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
                        Map<String, String> params = new HashMap<>();
                        params.put("UUID", G.uuid);
                        params.put("pay_type", ActiveAccounting.payType);
                        Log.i("fetch", getClass().getName() + "1");
                        StringBuilder sb = new StringBuilder();
                        sb.append(G.baseUrl);
                        sb.append(G.apiVersionPath);
                        sb.append("FreeActiveAccounting.php");
                        ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
                        addPostParameter.addBodyParameter("UUID", G.uuid);
                        addPostParameter.addBodyParameter("id", "" + G.userId);
                        // pay_type is always "1" here, whatever plan opened the popup.
                        addPostParameter.addBodyParameter("pay_type", "1");
                        addPostParameter.setPriority(Priority.MEDIUM);
                        addPostParameter.setOkHttpClient(mOkHttpClient);
                        addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("Active", response.toString());
                                int success = 0;
                                try {
                                    success = response.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On success, stores isVIP1, ex_vip1 and start_vip1 in preferences
                                // and in G.isVip1, then closes the popup and the activity.
                                // onCreate reads these keys for the day counter and to hide the
                                // free plan button.
                                if (success == 1) {
                                    // Fields missing from a successful response are stored as 0 or
                                    // "", which onCreate treats as no subscription because isVIP1
                                    // is below 1.
                                    int vip = 0;
                                    String ex_day = "";
                                    String start_day = "";
                                    try {
                                        vip = response.getInt("isVIP1");
                                        ex_day = response.getString("ex_vip1");
                                        start_day = response.getString("start_vip1");
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    G.preferences.edit().putString("ex_vip1", ex_day).apply();
                                    G.preferences.edit().putString("start_vip1", start_day).apply();
                                    G.preferences.edit().putInt("isVIP1", vip).apply();
                                    G.isVip1 = vip;
                                    ActiveAccounting.this.buyDialog.dismiss();
                                    loadingFrm.setVisibility(View.GONE);
                                    ActiveAccounting.this.finish();
                                    G.showMessage("قاب حسابداری با موفقیت فعال گردید");
                                } else {
                                    Toast.makeText(ActiveAccounting.this, "", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return;
                    }
                    G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    return;
                }
                ActiveAccounting.this.showRegisterDialog();
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Login is required. Store type 1 uses the in-app purchase flow, and other store
                // types open a payment page in the browser.
                if (G.preferences.getBoolean("login", false)) {
                    if (G.storeType == 1) {
                        // Set before launching so that both purchase callbacks can compare the
                        // returned sku with it.
                        ActiveAccounting.payType = String.valueOf(selectedPlanType);
                        if (ActiveAccounting.this.billingHelper != null) {
                            ActiveAccounting.this.billingHelper.endAsync();
                        }
                        // Request code 1 matches the check in onActivityResult.
                        ActiveAccounting.this.billingHelper.launchPurchaseFlow(ActiveAccounting.this, ActiveAccounting.payType, 1, ActiveAccounting.this.purchaseListener, "");
                        return;
                    }

                    try {
                        // Sets reload_data and brings MainFromActivity up with
                        // FLAG_ACTIVITY_CLEAR_TOP before the browser opens.
                        G.preferences.edit().putBoolean("reload_data", true).apply();
                        Intent callApp = new Intent(ActiveAccounting.this.getApplicationContext(), MainFromActivity.class);
                        callApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActiveAccounting.this.startActivity(callApp);
                        // UUID and plan are URL-encoded, the user id is appended as is, and app=1
                        // is added. UTF-8 is a charset every Java platform must support, so the
                        // catch below is not reached by this encoding.
                        String paymentUrl = G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=" + URLEncoder.encode(String.valueOf(selectedPlanType), "UTF-8") + "&id=" + G.userId + "&app=1";
                        // With a discount code, the URL gains gift_id and type_gift. Example:
                        // giftId "57" and giftType 2 append "&gift_id=57&type_gift=2"; otherwise
                        // the base URL is used.
                        String builtUri = Uri.parse(!ActiveAccounting.giftId.equals("0")
                                ? paymentUrl + "&gift_id=" + ActiveAccounting.giftId + "&type_gift=" + ActiveAccounting.this.giftType
                                : paymentUrl).buildUpon().build().toString();
                        // ACTION_VIEW hands the payment URL to whatever app handles it, normally a
                        // browser.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(builtUri));
                        ActiveAccounting.this.startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    ActiveAccounting.this.showRegisterDialog();
                }
            }
        });
        // Needs login. It pays from the wallet only when the balance covers the price, discounted
        // when a code is set.
        payByMoneyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String message = "";
                if (G.preferences.getBoolean("login", false)) {
                    int current = 0;
                    // Repeats the pay amount checkGiftCode displayed. Example: selectedPrice
                    // 120000 with giftPrice 25 gives 90000; a balance of 100000 passes and 80000
                    // fails.
                    if (!ActiveAccounting.giftId.equals("0")) {
                        current = Math.abs(Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue() - ((ActiveAccounting.this.giftPrice * Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue()) / 100));
                    } else {
                        current = Integer.valueOf(ActiveAccounting.this.selectedPrice).intValue();
                    }
                    // A balance exactly equal to the price is enough.
                    if (ActiveAccounting.this.walletBalance >= current) {
                        if (ActiveAccounting.this.isNetworkAvailable()) {
                            loadingFrm.setVisibility(View.VISIBLE);
                            OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
                            mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
                            mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
                            mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
                            OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
                            Map<String, String> params = new HashMap<>();
                            params.put("UUID", G.uuid);
                            params.put("pay_type", ActiveAccounting.payType);
                            Log.i("fetch", getClass().getName() + "1");
                            StringBuilder sb = new StringBuilder();
                            sb.append(G.baseUrl);
                            sb.append(G.apiVersionPath);
                            sb.append("WalletActiveAccounting.php");
                            ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
                            addPostParameter.addBodyParameter("UUID", G.uuid);
                            addPostParameter.addBodyParameter("id", "" + G.userId);
                            // Plan, gift id and gift type are always sent; with no code they are
                            // "0" and the current giftType.
                            addPostParameter.addBodyParameter("pay_type", "" + selectedPlanType);
                            addPostParameter.addBodyParameter("gift_id", "" + ActiveAccounting.giftId);
                            addPostParameter.addBodyParameter("type_gift", "" + ActiveAccounting.this.giftType);
                            addPostParameter.setPriority(Priority.MEDIUM);
                            addPostParameter.setOkHttpClient(mOkHttpClient);
                            addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onError(ANError error) {
                                    G.showMessage("اینترنت متصل نیست");
                                }

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i("Active", response.toString());
                                    int success = 0;
                                    try {
                                        success = response.getInt("success");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    if (success == 1) {
                                        int vip = 0;
                                        String ex_day = "";
                                        String start_day = "";
                                        try {
                                            // This response uses isVIP, ex_vip and start_vip
                                            // without the suffix, but the values are saved under
                                            // the same ...1 preference keys the free activation
                                            // uses.
                                            vip = response.getInt("isVIP");
                                            ex_day = response.getString("ex_vip");
                                            start_day = response.getString("start_vip");
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                        G.preferences.edit().putString("ex_vip1", ex_day).apply();
                                        G.preferences.edit().putString("start_vip1", start_day).apply();
                                        G.preferences.edit().putInt("isVIP1", vip).apply();
                                        G.isVip1 = vip;
                                        ActiveAccounting.this.buyDialog.dismiss();
                                        loadingFrm.setVisibility(View.GONE);
                                        ActiveAccounting.this.finish();
                                        G.showMessage("قاب حسابداری با موفقیت فعال گردید");
                                    } else {
                                        Toast.makeText(ActiveAccounting.this, "", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            return;
                        }
                        // Offline and low-balance cases both fall through to one G.showMessage
                        // call.
                        message = "دستگاه شما به اینترنت متصل نیست!";
                    } else {
                        message = "مبلغ موجود در کیف پول کم می باشد.";
                    }
                    G.showMessage(message);
                } else {
                    ActiveAccounting.this.showRegisterDialog();
                }
            }
        });
        buyDialog.show();
    }

    /**
     * Replaces buyDialog with the gift code layout. Its ok button checks a code through
     * GiftCodeClickListener and its pay_free button redeems one through FreeCodeClickListener;
     * both handlers share the same input, status and type views.
     */
    public void showGiftCodePopup() {
        buyDialog = new Dialog(this.context);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buyDialog.setCancelable(true);
        buyDialog.setCanceledOnTouchOutside(true);
        buyDialog.setContentView(R.layout.popup_buy_by_gift_hesab);

        LinearLayout rootLayout = buyDialog.findViewById(R.id.rootLayout);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.zoomin);
        animation.setDuration(200);
        rootLayout.startAnimation(animation);
        G.scaleWidth(rootLayout, 1.1235955f, true);
        final EditText offCodeInput = buyDialog.findViewById(R.id.txt_gift_code);
        final TextView payFreeBtn = buyDialog.findViewById(R.id.pay_free);
        final TextView okBtn = buyDialog.findViewById(R.id.ok_btn);
        final TextView status = buyDialog.findViewById(R.id.status);
        final TextView type_code = buyDialog.findViewById(R.id.type_code);

        okBtn.setOnClickListener(new GiftCodeClickListener(this, offCodeInput, status, type_code));
        payFreeBtn.setOnClickListener(new FreeCodeClickListener(this, offCodeInput, status, type_code));
        buyDialog.show();
    }

    /**
     * A second path for the in-app purchase result. resultCode -1 is Activity.RESULT_OK,
     * requestCode 1 matches launchPurchaseFlow, and the checks and confirmation request are the
     * same as in purchaseListener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 1) {
            try {
                // The Purchase is built from the intent's purchase data and signature extras. If
                // the data can't be parsed, the JSONException is caught below and nothing else
                // happens.
                Purchase purchase = new Purchase(this.billingHelper.purchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                if (purchase.getSku().equals(payType) && (payType.equals("1") || payType.equals("2") || payType.equals("3"))) {
                    if (isNetworkAvailable()) {
                        OkHttpClient.Builder mOkHttpBuilder = new OkHttpClient().newBuilder();
                        mOkHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
                        mOkHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
                        mOkHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
                        OkHttpClient mOkHttpClient = mOkHttpBuilder.build();
                        Map<String, String> params = new HashMap<>();
                        params.put("UUID", G.uuid);
                        params.put("pay_type", payType);
                        Log.i("fetch", getClass().getName() + "1");
                        StringBuilder sb = new StringBuilder();
                        sb.append(G.baseUrl);
                        sb.append("BazarActive.php");
                        ANRequest.PostRequestBuilder addPostParameter = AndroidNetworking.post(sb.toString());
                        addPostParameter.addBodyParameter("UUID", G.uuid);
                        addPostParameter.addBodyParameter("pay_type", payType);
                        addPostParameter.setPriority(Priority.MEDIUM);
                        addPostParameter.setOkHttpClient(mOkHttpClient);
                        addPostParameter.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                int success = 0;
                                try {
                                    success = response.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success == 1) {
                                    Intent callApp = new Intent(ActiveAccounting.this, MainActivity.class);
                                    callApp.putExtra("isPayment", true);
                                    ActiveAccounting.this.startActivity(callApp);
                                    ActiveAccounting.this.finish();
                                    return;
                                }
                                Toast.makeText(ActiveAccounting.this, "", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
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
        setContentView(R.layout.activity_active_accounting);
        G.initActivity(this);

        // Status and navigation bar colors are set only on API 21 and above, where those window
        // methods exist.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_header));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_light));
        }
        this.context = this;
        LinearLayout topbarFrm = findViewById(R.id.blueHeaderBack);
        G.scaleHeight(topbarFrm, 1.9723866f);
        G.scaleWidth(topbarFrm, 1.0f, true);
        this.plan12Button = findViewById(R.id.btn_a1);
        this.plan6Button = findViewById(R.id.btn_a2);
        this.plan3Button = findViewById(R.id.btn_a3);
        this.giftCodeButton = findViewById(R.id.btn_a4);
        this.giftPlanButton = findViewById(R.id.btn_a5);
        this.dayUseText = findViewById(R.id.day_use);
        this.backButton = findViewById(R.id.img_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActiveAccounting.this.finish();
            }
        });
        ((TextView) findViewById(R.id.lbl_price1)).setText(G.formatNumber(G.priceVipQuarterly) + " تومان");
        ((TextView) findViewById(R.id.lbl_price2)).setText(G.formatNumber(G.priceVip1Yearly) + " تومان");
        ((TextView) findViewById(R.id.lbl_price3)).setText(G.formatNumber(G.priceVipWeekly) + " تومان");
        CircularProgressIndicator circularProgressIndicator = findViewById(R.id.circular_progress);

        // No subscription is assumed when ex_vip1 is missing ("0"), is the text "null", or isVIP1
        // is below 1. In that case the progress ring is zeroed and the counter shows "0".
        if (G.preferences.getString("ex_vip1", "0").equals("0") || G.preferences.getInt("isVIP1", 0) < 1 || G.preferences.getString("ex_vip1", "0").equals("null")) {
            circularProgressIndicator.setMaxProgress(0.0d);
            circularProgressIndicator.setCurrentProgress(0.0d);
            this.dayUseText.setText("0");
        } else {
            // Dates are expected as year-month-day split on "-". The month has 1 subtracted
            // because Calendar months start at 0, and the time fields are zeroed so that
            // differences come out in whole days.
            Calendar calendar_end = Calendar.getInstance();
            calendar_end.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[0]));
            calendar_end.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[1]) - 1);
            calendar_end.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("ex_vip1", "").split("-")[2]));
            calendar_end.set(Calendar.HOUR_OF_DAY, 0);
            calendar_end.set(Calendar.MINUTE, 0);
            calendar_end.set(Calendar.SECOND, 0);
            calendar_end.set(Calendar.MILLISECOND, 0);
            Calendar calendar_start = Calendar.getInstance();
            calendar_start.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[0]));
            calendar_start.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[1]) - 1);
            calendar_start.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("start_vip1", "").split("-")[2]));
            calendar_start.set(Calendar.HOUR_OF_DAY, 0);
            calendar_start.set(Calendar.MINUTE, 0);
            calendar_start.set(Calendar.SECOND, 0);
            calendar_start.set(Calendar.MILLISECOND, 0);
            // The full subscription length sets the ring maximum. Example: start and end 90 days
            // apart give 90; a length of zero or less leaves the maximum unchanged.
            long remainDay = TimeUnit.MILLISECONDS.toDays(Long.valueOf(calendar_end.getTimeInMillis() - calendar_start.getTimeInMillis()).longValue());
            if (remainDay > 0) {
                circularProgressIndicator.setMaxProgress((double) remainDay);
            }
            // Counts whole days from today at midnight to the end date. Example: an end date 30
            // days ahead fills 30 of the ring and shows "30"; zero or negative leaves both
            // unchanged.
            Calendar calendar_now = Calendar.getInstance();
            Calendar calendar_app = Calendar.getInstance();
            calendar_now.set(Calendar.SECOND, 0);
            calendar_now.set(Calendar.MILLISECOND, 0);
            calendar_now.set(Calendar.MINUTE, 0);
            calendar_now.set(Calendar.HOUR_OF_DAY, 0);
            calendar_now.set(Calendar.MONTH, calendar_app.get(Calendar.MONTH));
            long remain = TimeUnit.MILLISECONDS.toDays(Long.valueOf(calendar_end.getTimeInMillis() - calendar_now.getTimeInMillis()).longValue());
            if (remain > 0) {
                circularProgressIndicator.setCurrentProgress((double) remain);
                this.dayUseText.setText("" + remain);
            }
        }
        this.plan12Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActiveAccounting.this.months = 12;
                ActiveAccounting.this.planType = 4;
                ActiveAccounting.this.selectedPrice = G.priceVipQuarterly;
                ActiveAccounting.this.showBuyPopup(ActiveAccounting.this.selectedPrice, ActiveAccounting.this.months, ActiveAccounting.this.planType);
            }
        });
        this.plan6Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActiveAccounting.this.months = 6;
                ActiveAccounting.this.planType = 3;
                ActiveAccounting.this.selectedPrice = G.priceVip1Yearly;
                ActiveAccounting.this.showBuyPopup(ActiveAccounting.this.selectedPrice, ActiveAccounting.this.months, ActiveAccounting.this.planType);
            }
        });
        // The free plan button is hidden only when isVIP1 is exactly 1.
        if (G.preferences.getInt("isVIP1", 0) == 1) {
            this.plan3Button.setVisibility(View.GONE);
        } else {
            this.plan3Button.setVisibility(View.VISIBLE);
        }
        this.plan3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActiveAccounting.this.months = 3;
                ActiveAccounting.this.planType = 1;
                // A price of "0" makes showBuyPopup use the free layout and its free activation
                // button.
                ActiveAccounting.this.selectedPrice = "0";
                ActiveAccounting.this.showBuyPopup(ActiveAccounting.this.selectedPrice, ActiveAccounting.this.months, ActiveAccounting.this.planType);
            }
        });
        this.giftPlanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActiveAccounting.this.months = 3;
                // This button uses plan code 2 with the price from G.priceVipWeekly.
                ActiveAccounting.this.planType = 2;
                ActiveAccounting.this.selectedPrice = "" + G.priceVipWeekly;
                ActiveAccounting.this.showBuyPopup(ActiveAccounting.this.selectedPrice, ActiveAccounting.this.months, ActiveAccounting.this.planType);
            }
        });
        this.giftCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The gift code popup needs login; otherwise the register dialog is shown.
                if (G.preferences.getBoolean("login", false)) {
                    ActiveAccounting.this.showGiftCodePopup();
                } else {
                    ActiveAccounting.this.showRegisterDialog();
                }
            }
        });
        this.billingHelper = new BillingHelper(this, "BAZAAR_PUBLIC_KEY_PLACEHOLDER");
        Log.d("bazar", "Starting setup.");
        // Setup runs asynchronously. The listener returns early on failure or a null helper and
        // otherwise only logs.
        this.billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("bazar", "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }
                if (ActiveAccounting.this.billingHelper == null) {
                    return;
                }
                Log.d("bazar", "Setup successful. Querying inventory.");
            }
        });
    }
}
