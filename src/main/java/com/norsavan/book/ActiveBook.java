/*
 * Lets the user buy or activate a subscription plan. Payment can go through in-app billing, an
 * external web payment page or a wallet balance, and gift or discount codes can also be redeemed.
 * Each plan button first records selectedPrice and then calls showBuyDialog, which builds the
 * purchase dialog, loads the wallet balance and wires the pay buttons. checkGiftCode fills
 * giftType, giftId and giftPrice, which the wallet and web payments later read. onCreate must run
 * first because it sets context and billingHelper, which every dialog and the purchase path use. A
 * successful activation either writes the VIP fields into G.preferences and finishes, or opens
 * MainActivity with isPayment.
 */
package com.norsavan.book;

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

import com.norsavan.book.billing.BillingHelper;
import com.norsavan.book.billing.BillingResult;
import com.norsavan.book.billing.Purchase;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import okhttp3.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveBook extends AppCompatActivity {
    /**
     * Assigned to this activity in onCreate, and every Dialog and animation in the class is built
     * from it, so none can be created before onCreate has run.
     */
    Context context;
    FrameLayout plan12Button;
    FrameLayout plan6Button;
    /**
     * Rebound by showBuyDialog to the open dialog's pay-amount view, so checkGiftCode writes the
     * discounted total into whichever buy dialog was opened last.
     */
    TextView payPriceText;
    FrameLayout plan3Button;
    FrameLayout freePlanButton;
    TextView dayUseText;
    FrameLayout giftButton;
    /**
     * Created in onCreate, then used by payOnline to start a purchase and by onActivityResult for
     * its itemType when rebuilding a Purchase.
     */
    BillingHelper billingHelper;
    /**
     * Like payPriceText, rebound to the current buy dialog so that a successful discount check
     * shows the amount taken off there.
     */
    TextView offText;
    ImageView imgBack;
    /**
     * Set by each plan button just before showBuyDialog runs, together with planCode and
     * selectedPrice.
     */
    int planMonths = 0;
    int planCode = 0;
    /**
     * Price of the chosen plan as a decimal string. It is parsed with Integer.valueOf for
     * discounts and wallet checks, so it must hold digits only. The free plan sets it to "0".
     */
    String selectedPrice = "0";
    /**
     * Discount type from the last successful code check, sent as type_gift with wallet and web
     * payments.
     */
    int giftType = 0;
    /**
     * Static, so it is shared by all instances and kept while the class is loaded. payOnline sets
     * it to the plan's payCode before an in-app purchase, and both purchase result paths compare
     * the returned sku against it.
     */
    static String payType = "1";
    /**
     * Static, and "0" means no discount has been applied. Only case 4 of checkGiftCode assigns it
     * and nothing in the class resets it, so an applied code stays in effect for later buy dialogs
     * and later instances.
     */
    static String giftId = "0";
    /**
     * Percentage returned by a successful discount check, used by payMony to recompute the amount
     * due.
     */
    int giftPrice = 0;
    /**
     * Filled from the get_wallet response. It stays at its previous value (0 at first) when that
     * request fails or is skipped, and payMony compares it against the amount due.
     */
    int walletBalance = 0;
    /**
     * Shared by showBuyDialog and showGiftDialog, so success handlers, FreeCodeCallback included,
     * dismiss whichever of the two dialogs was opened last.
     */
    Dialog buyDialog = null;
    Dialog messageDialog = null;
    /**
     * Receives the result of an in-app purchase flow. After a verified purchase it asks the server
     * to activate the plan for G.uuid and payType, and it mirrors the request-code-1 path in
     * onActivityResult.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
            // A failed purchase is only logged: no message is shown and no request is made.
            if (billingResult.isFailure()) {
                Log.d("bazar", "Error purchasing: " + billingResult);
                return;
            }
            // The sku must equal the payType saved when the flow was started, and only pay types
            // "1", "2" and "3" are activated here. Any other result is ignored without feedback.
            if (purchase.getSku().equals(payType) && (payType.equals("1") || payType.equals("2") || payType.equals("3"))) {
                if (isNetworkAvailable()) {
                    // Each request builds its own client with 8-second connect, read and write
                    // timeouts instead of sharing one.
                    OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                    builder.connectTimeout(8L, TimeUnit.SECONDS);
                    builder.readTimeout(8L, TimeUnit.SECONDS);
                    builder.writeTimeout(8L, TimeUnit.SECONDS);
                    final OkHttpClient client = builder.build();

                    // not sent; the request below carries its own parameters
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("UUID", G.uuid);
                    data.put("pay_type", payType);
                    Log.i("fetch", getClass().getName() + "1");
                    // Only UUID and pay_type go in the body, and no user id is sent on this path.
                    final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "BazarActive.php");
                    request.addBodyParameter("UUID", G.uuid);
                    request.addBodyParameter("pay_type", payType);
                    request.setPriority(Priority.MEDIUM);
                    request.setOkHttpClient(client);
                    // The call is asynchronous, so the callbacks below run after
                    // onPurchaseFinished has already returned.
                    request.build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError apiError) {
                            // Every failure the library reports lands here and gets the same
                            // no-connection message, whatever the actual cause.
                            G.showMessage("اینترنت متصل نیست");
                        }

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Defaults to 0 so that a missing or non-integer success field falls
                            // through to the else branch.
                            int success = 0;
                            try {
                                success = jsonObject.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a success value of exactly 1 counts. It opens MainActivity
                            // flagged with isPayment and closes this screen.
                            if (success == 1) {
                                final Intent intent = new Intent(ActiveBook.this, MainActivity.class);
                                intent.putExtra("isPayment", true);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any other success value shows a long toast with no text.
                                final Toast toast = Toast.makeText(ActiveBook.this, "", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                } else {
                    // Without a network no request is sent, so a completed purchase is not
                    // reported to the server on this path.
                    G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                }
            }
        }
    };

    /**
     * Shows a cancelable dialog asking the user to register. Its button opens EditProfile with
     * callback "1" and finishes this activity, so the user does not come back to this screen after
     * registering.
     */
    private void showRegisterDialog() {
        messageDialog = new Dialog(context);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setContentView(R.layout.public_dialog);
        final TextView dialogTitle = (TextView) messageDialog.findViewById(R.id.titleText);
        final TextView close = (TextView) messageDialog.findViewById(R.id.cancel_btn);
        final LinearLayout rootLayout = (LinearLayout) messageDialog.findViewById(R.id.rootLayout);
        final ImageView ic = (ImageView) messageDialog.findViewById(R.id.img_dialog);
        G.scaleWidth(rootLayout, 1.3333334f, true);
        final Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        // The zoom-in animation is forced to 200 ms whatever duration the resource declares, the
        // same as in the other dialogs here.
        loadAnimation.setDuration(200L);
        rootLayout.startAnimation(loadAnimation);
        ic.setImageDrawable(context.getResources().getDrawable(R.drawable.success_ic));
        close.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_fill));
        dialogTitle.setText("باید عضو سایت شوید.");
        close.setText("ثبت نام");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(ActiveBook.this, EditProfile.class);
                intent.putExtra("callback", "1");
                startActivity(intent);
                finish();
            }
        });
        // Every pay button and the gift button call this when the "login" preference is false or
        // missing.
        messageDialog.show();
    }

    /**
     * Asks CheckGift.php whether the typed discount code applies, sending UUID, user id, the code
     * and G.storeType. Success values 0 to 3 show the server's message through DialogHelper. Only
     * 4 changes state, and any other value shows nothing.
     */
    private void checkGiftCode(final Integer payCode, final String gift) {
        if (isNetworkAvailable()) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8L, TimeUnit.SECONDS);
            builder.readTimeout(8L, TimeUnit.SECONDS);
            builder.writeTimeout(8L, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();

            Log.i("fetch", ActiveBook.class.getName() + "1");
            final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "CheckGift.php");
            request.addBodyParameter("UUID", G.uuid);
            request.addBodyParameter("id", "" + G.userId);
            request.addBodyParameter("Code", gift);
            request.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(client);
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError apiError) {
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("gift", jsonObject.toString());
                    // If reading success throws, it stays 0 and the code-0 dialog is shown. If
                    // only message is missing, success keeps the value already read.
                    int success = 0;
                    String message = "";
                    try {
                        success = jsonObject.getInt("success");
                        message = jsonObject.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final DialogHelper dialogHelper = new DialogHelper(ActiveBook.this);
                    // Code 0 calls showPublicDialog with style argument 4 and codes 1 to 3 use 3.
                    // All of them only offer a close button.
                    switch (success) {
                        case 0:
                            dialogHelper.showPublicDialog(message, 4, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        case 1:
                            dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        case 2:
                            dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        case 3:
                            dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                            break;
                        case 4:
                            // valid discount code: price is a percentage off the selected plan
                            try {
                                // For example, price 20 and selectedPrice 120000 give
                                // 20*120000/100 = 24000 off and a payable |120000 - 24000| =
                                // 96000. Integer division truncates, and the product is an int, so
                                // price × selectedPrice must stay below 2,147,483,647.
                                offText.setText(G.formatNumber(
                                        "" + (jsonObject.getInt("price") * Integer.valueOf(selectedPrice) / 100))
                                        + " تومان");
                                payPriceText
                                        .setText(G.formatNumber(
                                                "" + Math.abs(Integer.valueOf(selectedPrice)
                                                        - (jsonObject.getInt("price")
                                                        * Integer.valueOf(selectedPrice) / 100)))
                                                + " تومان");
                                // These fields are read only after both texts are updated. If type
                                // or rowid is missing, the dialog shows a discount while the
                                // fields keep their earlier values.
                                giftType = jsonObject.getInt("type");
                                giftId = jsonObject.getString("rowid");
                                giftPrice = jsonObject.getInt("price");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    /**
     * Used before every request in this screen and by the code listeners. It is true only when an
     * active network exists and reports itself connected, and "connectivity" is the literal value
     * of Context.CONNECTIVITY_SERVICE.
     */
    final boolean isNetworkAvailable() {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds the purchase dialog for one plan. price is a decimal string and payCode is the code
     * sent to the server. A price of "0" marks the free plan, which shows only the free-activation
     * button. This method is also where the wallet balance is fetched.
     */
    public void showBuyDialog(String price, int months, final int payCode) {
        final String s = price;
        buyDialog = new Dialog(context);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buyDialog.setCancelable(true);
        buyDialog.setCanceledOnTouchOutside(true);
        // The layout's off_txt and pay_price_txt views are stored in fields below, so that
        // checkGiftCode, which runs later, can update this dialog.
        buyDialog.setContentView(R.layout.popup_buy);
        final FrameLayout rootPanel = (FrameLayout) buyDialog.findViewById(R.id.rootLayout);
        final Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        loadAnimation.setDuration(200L);
        rootPanel.startAnimation(loadAnimation);
        G.scaleWidth(rootPanel, 1.1235955f, true);
        final TextView getOffButton = (TextView) buyDialog.findViewById(R.id.get_off_btn);
        final TextView buyType = (TextView) buyDialog.findViewById(R.id.type_txt);
        final TextView buyPrice = (TextView) buyDialog.findViewById(R.id.price_txt);
        offText = (TextView) buyDialog.findViewById(R.id.off_txt);
        final TextView monyText = (TextView) buyDialog.findViewById(R.id.mony_txt);
        payPriceText = (TextView) buyDialog.findViewById(R.id.pay_price_txt);
        final RelativeLayout offLayout = (RelativeLayout) buyDialog.findViewById(R.id.frm_off);
        final EditText offCode = (EditText) buyDialog.findViewById(R.id.off_code);
        final TextView offButton = (TextView) buyDialog.findViewById(R.id.off_btn);
        final Button payOnline = (Button) buyDialog.findViewById(R.id.pay_online);
        final TextView payMony = (TextView) buyDialog.findViewById(R.id.pay_mony);
        final Button payFree = (Button) buyDialog.findViewById(R.id.pay_free);
        final FrameLayout loadingBar = (FrameLayout) buyDialog.findViewById(R.id.frm_loading);
        // For the free plan the months argument is labelled as days, and the gift row, wallet row,
        // online and wallet buttons are hidden.
        if (s.equals("0")) {
            buyType.setText("اشتراک " + months + " روزه");
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_gift)).setVisibility(View.GONE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_gift)).setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            payOnline.setVisibility(View.GONE);
            payMony.setVisibility(View.GONE);
            payFree.setVisibility(View.VISIBLE);
        } else {
            buyType.setText("اشتراک " + months + " ماهه");
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_gift)).setVisibility(View.VISIBLE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.VISIBLE);
            ((TextView) buyDialog.findViewById(R.id.dash_gift)).setVisibility(View.VISIBLE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.VISIBLE);
            payOnline.setVisibility(View.VISIBLE);
            payMony.setVisibility(View.VISIBLE);
            payFree.setVisibility(View.GONE);
        }
        // G.storeType 1 always hides wallet payment, even for paid plans. The same value sends
        // payOnline through in-app billing.
        if (G.storeType == 1) {
            payMony.setVisibility(View.GONE);
            ((TextView) buyDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            ((RelativeLayout) buyDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
        }
        // Texts start from the full price with nothing off and a zero wallet balance.
        // checkGiftCode and the wallet response overwrite them later.
        buyPrice.setText(G.formatNumber(s) + " تومان");
        offText.setText("0 تومان");
        monyText.setText("0 تومان");
        payPriceText.setText(G.formatNumber(s) + " تومان");
        // With no network the wallet request is skipped and walletBalance keeps whatever value it
        // already had.
        if (isNetworkAvailable()) {
            loadingBar.setVisibility(View.VISIBLE);
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8L, TimeUnit.SECONDS);
            builder.readTimeout(8L, TimeUnit.SECONDS);
            builder.writeTimeout(8L, TimeUnit.SECONDS);
            final OkHttpClient client = builder.build();

            Log.i("fetch", ActiveBook.class.getName() + "1");
            // The body sends the user id, store type and app version name.
            final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "get_wallet.php");
            request.addBodyParameter("id", String.valueOf(G.userId));
            request.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            request.addBodyParameter("current_version", G.versionName);
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(client);
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError apiError) {
                    // A failed wallet request is only logged and leaves the loading overlay
                    // visible.
                    Log.i("wallet", apiError.toString());
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("wallet",
                            G.userId + "|" + jsonObject.toString());

                    try {
                        // The balance is updated only when success is 1. The overlay is hidden
                        // whenever success parses, but it stays visible if that read throws.
                        if (jsonObject.getInt("success") == 1) {
                            walletBalance = jsonObject.getInt("wallet");
                            monyText.setText(
                                    G.formatNumber("" + walletBalance) + " تومان");
                        }
                        loadingBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());
                    }


                }
            });
        }
        // The discount entry row stays hidden until this button is pressed.
        getOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offLayout.setVisibility(View.VISIBLE);
            }
        });
        offButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Codes shorter than three characters are rejected locally without any request:
                // "AB" gets the error dialog, while "ABC" is sent. The keyboard is hidden first so
                // the result dialog is not covered.
                if (offCode.getText().length() >= 3) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    checkGiftCode(payCode, offCode.getText().toString());
                } else {
                    final DialogHelper dialogHelper = new DialogHelper(ActiveBook.this);
                    dialogHelper.showPublicDialog("کد تخفیف وارد شده خطا دارد.", 4,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogHelper.dismissDialog();
                                }
                            }, "بستن");
                }
            }
        });
        // Activates the free plan: the user must be logged in and connected. pay_type is fixed at
        // "5", and the id comes from the "userid" preference (0 if unset) rather than G.userId.
        payFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {
                    if (ActiveBook.this.isNetworkAvailable()) {
                        loadingBar.setVisibility(View.VISIBLE);
                        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.connectTimeout(8L, TimeUnit.SECONDS);
                        builder.readTimeout(8L, TimeUnit.SECONDS);
                        builder.writeTimeout(8L, TimeUnit.SECONDS);
                        final OkHttpClient client = builder.build();

                        // not sent; the request below carries its own parameters
                        Map<String, String> data = new HashMap<String, String>();
                        data.put("UUID", G.uuid);
                        data.put("pay_type", payType);
                        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "FreeActive.php");
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                        request.addBodyParameter("pay_type", "5");
                        request.setPriority(Priority.MEDIUM);
                        request.setOkHttpClient(client);
                        request.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError apiError) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                // The VIP fields keep these defaults when the response omits them,
                                // and the defaults are then written to preferences.
                                int success = 0;
                                Log.i("Active", jsonObject.toString());
                                String exVip = "";
                                String startVip = "";
                                int isVip = 0;
                                try {
                                    success = jsonObject.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On success the three VIP keys that onCreate reads are written,
                                // G.isVip is updated, the dialog is closed and the activity
                                // finishes. Each key is applied through its own editor.
                                if (success == 1) {
                                    try {
                                        isVip = jsonObject.getInt("isVIP");
                                        exVip = jsonObject.getString("ex_vip");
                                        startVip = jsonObject.getString("start_vip");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    G.preferences.edit().putString("ex_vip", exVip).apply();
                                    G.preferences.edit().putString("start_vip", startVip).apply();
                                    G.preferences.edit().putInt("isVIP", isVip).apply();
                                    G.isVip = isVip;
                                    buyDialog.dismiss();
                                    loadingBar.setVisibility(View.GONE);
                                    finish();
                                    G.showMessage("قاب موفقیت با موفقیت فعال گردید");
                                } else {
                                    // On a non-1 success a long toast with no text is shown and
                                    // the loading overlay stays visible.
                                    final Toast toast = Toast.makeText(ActiveBook.this, "", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    }
                } else {
                    ActiveBook.this.showRegisterDialog();
                }
            }
        });
        // Paid-plan purchase. With G.storeType 1 it starts an in-app purchase, and otherwise it
        // opens the web payment page. Either way the user must be logged in.
        payOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {
                    if (G.storeType == 1) {
                        // payType must be set before the flow starts, because both
                        // purchaseListener and onActivityResult compare the returned sku against
                        // it.
                        payType = String.valueOf(payCode);
                        if (billingHelper != null) {
                            billingHelper.flagEndAsync();
                        }

                        // Request code 1 is the value onActivityResult checks. The result also
                        // reaches purchaseListener.
                        billingHelper.launchPurchaseFlow(ActiveBook.this, payType, 1,
                                purchaseListener, "");
                    } else {
                        // Sets reload_data, then clears back to MainFromActivity. The browser is
                        // launched after it so that the payment page opens on top.
                        try {
                            // start payment
                            G.preferences.edit().putBoolean("reload_data", true).apply();
                            Intent intent = new Intent(getApplicationContext(), MainFromActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            // For example, payCode 8, giftId "15" and giftType 2 give
                            // …/?UUID=<encoded>&pay_type=8&id=<userId>&gift_id=15&type_gift=2.
                            // Only UUID and pay_type are URL-encoded, and UTF-8 is always
                            // supported, so the catch does not fire in practice.
                            String url = G.siteUrl + "PaymentCore/v1/?UUID=" + URLEncoder.encode(G.uuid, "UTF-8") + "&pay_type=" + URLEncoder.encode(String.valueOf(payCode), "UTF-8") + "&id=" + G.userId;
                            if (!giftId.equals("0")) {
                                url += "&gift_id=" + giftId
                                        + "&type_gift=" + giftType;
                            }

                            // The string is parsed, rebuilt unchanged and parsed again before
                            // being handed to ACTION_VIEW.
                            Uri uri = Uri.parse(url);
                            Uri.Builder builder = uri.buildUpon();
                            Uri finalUri = builder.build();
                            String finalUrl = finalUri.toString();
                            Intent intentt = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            startActivity(intentt);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ActiveBook.this.showRegisterDialog();
                }
            }
        });
        // Pays from the wallet. The amount due is recomputed from selectedPrice and the static
        // giftId and giftPrice rather than read from the dialog text.
        payMony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {
                    int amount;
                    if (!giftId.equals("0")) {
                        // For example, giftPrice 10 and selectedPrice 50000 give 50000 - 5000 =
                        // 45000, so a walletBalance of 40000 is refused and 45000 or more is
                        // accepted.
                        amount = Math.abs(Integer.valueOf(selectedPrice)
                                - (giftPrice * Integer.valueOf(selectedPrice) / 100));
                    } else {
                        amount = Integer.valueOf(selectedPrice);
                    }
                    // A balance that is too low gets a message and no request. The server receives
                    // only the plan and gift ids, not the amount.
                    if (walletBalance >= amount) {
                        if (ActiveBook.this.isNetworkAvailable()) {
                            loadingBar.setVisibility(View.VISIBLE);
                            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                            builder.connectTimeout(8L, TimeUnit.SECONDS);
                            builder.readTimeout(8L, TimeUnit.SECONDS);
                            builder.writeTimeout(8L, TimeUnit.SECONDS);
                            final OkHttpClient client = builder.build();
                            // not sent; the request below carries its own parameters
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("UUID", G.uuid);
                            data.put("pay_type", payType);
                            Log.i("fetch", getClass().getName() + "1");
                            final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "WalletActive.php");
                            request.addBodyParameter("UUID", G.uuid);
                            // The id comes from the "userid" preference, as in the free
                            // activation, and gift_id is "0" when no discount was applied.
                            request.addBodyParameter("id", String.valueOf(G.preferences.getInt("userid", 0)));
                            request.addBodyParameter("pay_type", "" + payCode);
                            request.addBodyParameter("gift_id", "" + giftId);
                            request.addBodyParameter("type_gift", "" + giftType);
                            request.setPriority(Priority.MEDIUM);
                            request.setOkHttpClient(client);
                            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onError(ANError apiError) {
                                    G.showMessage("اینترنت متصل نیست");
                                }

                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    int success = 0;
                                    Log.i("Active", jsonObject.toString());
                                    String exVip = "";
                                    String startVip = "";
                                    int isVip = 0;
                                    try {
                                        success = jsonObject.getInt("success");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Success handling matches the free activation: VIP keys are
                                    // stored, the dialog is closed and the activity finishes.
                                    if (success == 1) {
                                        try {
                                            isVip = jsonObject.getInt("isVIP");
                                            exVip = jsonObject.getString("ex_vip");
                                            startVip = jsonObject.getString("start_vip");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        G.preferences.edit().putString("ex_vip", exVip).apply();
                                        G.preferences.edit().putString("start_vip", startVip).apply();
                                        G.preferences.edit().putInt("isVIP", isVip).apply();
                                        G.isVip = isVip;
                                        buyDialog.dismiss();
                                        loadingBar.setVisibility(View.GONE);
                                        finish();
                                        G.showMessage("قاب موفقیت با موفقیت فعال گردید");
                                    } else {
                                        final Toast toast = Toast.makeText(ActiveBook.this, "", Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            });
                        } else {
                            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                        }
                    } else {
                        G.showMessage("مبلغ موجود در کیف پول کم می باشد.");
                    }
                } else {
                    ActiveBook.this.showRegisterDialog();
                }
            }
        });
        buyDialog.show();
    }

    /**
     * Reuses the buyDialog field for the gift-code dialog. Its two buttons share one input and two
     * status views. ok_btn only checks the code (use "0") and pay_free redeems it (use "1"),
     * through the listener classes, which reach back into this activity.
     */
    public void showGiftDialog() {
        buyDialog = new Dialog(context);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        buyDialog.setCancelable(true);
        buyDialog.setCanceledOnTouchOutside(true);
        buyDialog.setContentView(R.layout.popup_buy_by_gift);
        final LinearLayout rootLayout = (LinearLayout) buyDialog.findViewById(R.id.rootLayout);
        final Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        loadAnimation.setDuration(200L);
        rootLayout.startAnimation(loadAnimation);
        G.scaleWidth(rootLayout, 1.25f, true);
        final EditText giftCodeText = (EditText) buyDialog.findViewById(R.id.txt_gift_code);
        final TextView payFreeButton = (TextView) buyDialog.findViewById(R.id.pay_free);
        final TextView okButton = (TextView) buyDialog.findViewById(R.id.ok_btn);
        final TextView statusText = (TextView) buyDialog.findViewById(R.id.status);
        final TextView typeText = (TextView) buyDialog.findViewById(R.id.type_code);
        okButton.setOnClickListener(new GiftCodeListener(this, giftCodeText, statusText, typeText));
        payFreeButton.setOnClickListener(new FreeCodeListener(this, giftCodeText, statusText, typeText));
        buyDialog.show();
    }

    /**
     * Second route for in-app purchase results: requestCode 1 is the code launchPurchaseFlow uses,
     * and -1 is RESULT_OK, so cancelled or failed results return at once.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 1) {
            try {
                // The Purchase is rebuilt from the intent's purchase data and signature extras. It
                // must match payType and be "1", "2" or "3" before the same activation request as
                // purchaseListener is sent.
                if (new Purchase(billingHelper.itemType, intent.getStringExtra("INAPP_PURCHASE_DATA"), intent.getStringExtra("INAPP_DATA_SIGNATURE")).getSku().equals(payType) && (payType.equals("1") || payType
                        .equals("2") || payType.equals("3"))) {
                    if (isNetworkAvailable()) {
                        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
                        builder.connectTimeout(8L, TimeUnit.SECONDS);
                        builder.readTimeout(8L, TimeUnit.SECONDS);
                        builder.writeTimeout(8L, TimeUnit.SECONDS);
                        final OkHttpClient client = builder.build();

                        // not sent; the request below carries its own parameters
                        Map<String, String> bundle = new HashMap<String, String>();

                        bundle.put("UUID", G.uuid);
                        bundle.put("pay_type", payType);
                        Log.i("fetch", this.getClass().getName() + "1");
                        final ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "BazarActive.php");
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("pay_type", payType);
                        request.setPriority(Priority.MEDIUM);
                        request.setOkHttpClient(client);
                        request.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError apiError) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                int success = 0;
                                try {
                                    success = jsonObject.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success == 1) {
                                    final Intent intent = new Intent(ActiveBook.this, MainActivity.class);
                                    intent.putExtra("isPayment", true);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast toast = Toast.makeText(ActiveBook.this, "",
                                            Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lays out the plan screen, draws the subscription progress ring from the stored VIP fields,
     * wires the plan, free and gift buttons, and starts billing setup. context must be assigned
     * here before any button can open a dialog.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_active_book);
        G.initActivity(this);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.yellow_header));
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.yellow));
        }
        this.context = this;
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.blueHeaderBack);
        G.scaleHeight(linearLayout, 1.9723866f);
        G.scaleWidth(linearLayout, 1.0f, true);
        this.plan12Button = (FrameLayout) findViewById(R.id.btn_a1);
        this.plan6Button = (FrameLayout) findViewById(R.id.btn_a2);
        this.freePlanButton = (FrameLayout) findViewById(R.id.btn_a3);
        this.giftButton = (FrameLayout) findViewById(R.id.btn_a4);
        this.plan3Button = (FrameLayout) findViewById(R.id.btn_a5);
        this.dayUseText = (TextView) findViewById(R.id.day_use);
        (this.imgBack = (ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                ActiveBook.this.finish();
            }
        });
        ((TextView) findViewById(R.id.lbl_price1)).setText(G.formatNumber(G.priceVipYearly) + " تومان");
        ((TextView) this.findViewById(R.id.lbl_price2)).setText(G.formatNumber(G.priceVipMonthly) + " تومان");
        ((TextView) this.findViewById(R.id.lbl_price3)).setText(G.formatNumber(G.priceVip1Monthly) + " تومان");
        final CircularProgressIndicator circularProgressIndicator = (CircularProgressIndicator) findViewById(R.id.circular_progress);
        // Date arithmetic runs only when isVIP is 5 or more and ex_vip holds a real value.
        // Otherwise isVIP 1 to 3 shows a full 1-of-1 ring labelled "1", and any other value shows
        // an empty ring labelled "0".
        if (G.preferences.getString("ex_vip", "0").equals("0") || G.preferences.getInt("isVIP", 0) < 5 || G.preferences.getString("ex_vip", "0").equals("null")) {
            if (G.preferences.getInt("isVIP", 0) < 1 || G.preferences.getInt("isVIP", 0) > 3) {
                circularProgressIndicator.setMaxProgress(0.0);
                circularProgressIndicator.setCurrentProgress(0.0);
                this.dayUseText.setText("0");
            } else {
                circularProgressIndicator.setMaxProgress(1.0);
                circularProgressIndicator.setCurrentProgress(1.0);
                this.dayUseText.setText("1");
            }
        } else {
            // dates are stored as "yyyy-MM-dd"; progress shows the days left of the subscription
            final Calendar expiryDate = Calendar.getInstance();
            // ex_vip and start_vip must be three numeric parts joined by "-", or parseInt or the
            // index throws. The month has 1 subtracted because Calendar months start at 0.
            expiryDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[0]));
            expiryDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[1]) - 1);
            expiryDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("ex_vip", "").split("-")[2]));
            // Time fields are zeroed so that both ends fall at midnight and their difference is a
            // whole number of days.
            expiryDate.set(Calendar.HOUR_OF_DAY, 0);
            expiryDate.set(Calendar.MINUTE, 0);
            expiryDate.set(Calendar.SECOND, 0);
            expiryDate.set(Calendar.MILLISECOND, 0);
            final Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[0]));
            startDate.set(Calendar.MONTH, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[1]) - 1);
            startDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(G.preferences.getString("start_vip", "").split("-")[2]));
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            final Long planMillis = expiryDate.getTimeInMillis() - startDate.getTimeInMillis();
            // toDays truncates. A 90-day plan sets the maximum to 90, and a zero or negative span
            // leaves the indicator's existing maximum.
            final long days = TimeUnit.MILLISECONDS.toDays(planMillis);
            if (days > 0L) {
                circularProgressIndicator.setMaxProgress(days);
            }
            final Calendar today = Calendar.getInstance();
            final Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            // Days from today's midnight until expiry. For example, with 30 days left on a 90-day
            // plan the ring shows 30 of 90 and the label reads "30".
            final Long remainingMillis = expiryDate.getTimeInMillis() - today.getTimeInMillis();
            final long days2 = TimeUnit.MILLISECONDS.toDays(remainingMillis);
            // On or after the expiry day the count is zero or less, so neither the ring nor the
            // label is changed.
            if (days2 > 0L) {
                circularProgressIndicator.setCurrentProgress(days2);
                this.dayUseText.setText("" + days2);
            }
        }
        // Each paid plan stores its months, code and price, then opens the buy dialog: 12 months
        // uses code 7, 6 months uses 8 and 3 months uses 9.
        this.plan12Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final ActiveBook book = ActiveBook.this;
                book.planMonths = 12;
                book.planCode = 7;
                book.selectedPrice = G.priceVipYearly;
                book.showBuyDialog(G.priceVipYearly, 12, 7);
            }
        });
        this.plan6Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final ActiveBook book = ActiveBook.this;
                book.planMonths = 6;
                book.planCode = 8;
                book.selectedPrice = G.priceVipMonthly;
                book.showBuyDialog(G.priceVipMonthly, 6, 8);
            }
        });
        this.plan3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final ActiveBook book = ActiveBook.this;
                book.planMonths = 3;
                book.planCode = 9;
                book.selectedPrice = G.priceVip1Monthly;
                book.showBuyDialog(G.priceVip1Monthly, 3, 9);
            }
        });
        // isVIP 5 hides the free-plan button, and every other value shows it.
        if (G.preferences.getInt("isVIP", 0) == 5) {
            this.freePlanButton.setVisibility(View.GONE);
        } else {
            this.freePlanButton.setVisibility(View.VISIBLE);
        }
        // The free plan passes price "0" and code 5, which switches showBuyDialog to its free
        // layout.
        this.freePlanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final ActiveBook book = ActiveBook.this;
                book.planMonths = 3;
                book.planCode = 5;
                book.selectedPrice = "0";
                book.showBuyDialog("0", 3, 5);
            }
        });
        // Gift codes require a logged-in user, otherwise the registration dialog is shown.
        this.giftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (G.preferences.getBoolean("login", false)) {
                    ActiveBook.this.showGiftDialog();
                } else {
                    ActiveBook.this.showRegisterDialog();
                }
            }
        });
        // billingHelper must exist before payOnline is pressed, because the in-app branch calls
        // launchPurchaseFlow on it.
        this.billingHelper = new BillingHelper(this, "YOUR_BAZAAR_RSA_PUBLIC_KEY");
        Log.d("bazar", "Starting setup.");
        this.billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(final BillingResult billingResult) {
                Log.d("bazar", "Setup finished.");
                // The setup result is only logged, and nothing in this screen waits on it.
                if (!billingResult.isSuccess()) {
                    return;
                }
                if (ActiveBook.this.billingHelper == null) {
                    return;
                }
                Log.d("bazar", "Setup successful. Querying inventory.");
            }
        });
    }
}
