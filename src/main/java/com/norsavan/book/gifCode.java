/*
 * Screen that lists the user's gift codes and offers two VIP subscription plans, with payment
 * online, from the wallet, or by free activation. onCreate wires the views, loads the gift-code
 * list, starts billing setup and, for logged-in users, fetches the wallet balance into
 * walletBalance. Tapping a plan stores selectedPrice and calls showPurchaseDialog, whose buttons
 * read the shared fields payType, giftId, giftType, discountPercent and walletBalance. An in-app
 * purchase result arrives either through purchaseListener or through onActivityResult. Both check
 * the returned SKU against the static payType and post the same activation request, then reopen
 * MainActivity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.norsavan.book.billing.BillingHelper;
import com.norsavan.book.billing.BillingResult;
import com.norsavan.book.billing.Purchase;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import okhttp3.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gifCode extends AppCompatActivity {

    /**
     * Assigned to this activity in onCreate; every dialog here is built from it, so
     * showPurchaseDialog and showSignupDialog work only after onCreate has run.
     */
    Context context;
    /**
     * The two plan tiles: priceOption1 opens the dialog for the yearly price, priceOption2 for the
     * monthly price.
     */
    FrameLayout priceOption1, priceOption2;
    private ImageView backButton;
    private RecyclerView giftRecycler;
    BillingHelper billingHelper;
    private Button payButton;
    TextView payPriceText;
    TextView walletText;
    TextView offText;
    /**
     * Set by the plan tile handlers together with the type code they pass to showPurchaseDialog
     * (12 with 9, or 6 with 10).
     */
    int months = 0, days = 0;
    /**
     * Decimal price text copied from G when a plan is tapped; the wallet handler parses it with
     * Integer.valueOf, so it must hold plain digits. "0" is the starting value.
     */
    String selectedPrice = "0";

    int giftType = 0;
    /**
     * Whole-number percent. The wallet handler subtracts it from selectedPrice with integer
     * division, e.g. 120000 at 20 gives 120000 - 24000 = 96000.
     */
    int discountPercent = 0;
    /**
     * Filled from the wallet response in onCreate; until that request succeeds it stays 0, so
     * wallet payment is refused for any nonzero price.
     */
    int walletBalance = 0;

    /**
     * Kept in a field so the network callbacks started from its buttons can dismiss it after a
     * successful activation.
     */
    Dialog purchaseDialog = null;
    Dialog signupDialog = null;


    /**
     * Static, so the values survive across instances of this activity. payType doubles as the
     * in-app SKU that both purchase callbacks compare with; giftId "0" means no gift code, and it
     * controls whether gift parameters and the discount are applied.
     */
    static String payType = "1", giftId = "0";

    /**
     * Builds and shows the payment dialog. qq is the price text, mm the duration shown in the
     * label, and type the pay-type code sent to the server or billing flow. A price of "0"
     * switches to the free layout: the duration reads in days, and only the free button is shown.
     */
    public void showPurchaseDialog(String qq, int mm, int type) {

        purchaseDialog = new Dialog(context);
        purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        purchaseDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        purchaseDialog.setCancelable(true);
        purchaseDialog.setCanceledOnTouchOutside(true);
        purchaseDialog.setContentView(R.layout.popup_buy);

        FrameLayout rooteLay =  purchaseDialog.findViewById(R.id.rootLayout);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);//set duration
        // Zoom-in over 200 ms, then the root width is scaled through G so the popup sizes relative
        // to the screen.
        rooteLay.startAnimation(anim);
        G.scaleWidth(rooteLay,1.1235955f, true);


        TextView offCode =  purchaseDialog.findViewById(R.id.get_off_btn);
        TextView typeTxt =  purchaseDialog.findViewById(R.id.type_txt);
        TextView priceTxt =  purchaseDialog.findViewById(R.id.price_txt);
        offText =  purchaseDialog.findViewById(R.id.off_txt);
        TextView monyTxt =  purchaseDialog.findViewById(R.id.mony_txt);
        payPriceText =  purchaseDialog.findViewById(R.id.pay_price_txt);

        RelativeLayout frmOff =  purchaseDialog.findViewById(R.id.frm_off);
        EditText editOff =  purchaseDialog.findViewById(R.id.off_code);
        TextView okOff =  purchaseDialog.findViewById(R.id.off_btn);

        Button btnOnline =  purchaseDialog.findViewById(R.id.pay_online);
        Button btnMony =  purchaseDialog.findViewById(R.id.pay_mony);
        Button btnFree =  purchaseDialog.findViewById(R.id.pay_free);

        // Example: qq "0" with mm 7 hides the gift and wallet rows and both paid buttons. Any
        // other price, such as "120000" with 12, shows them and hides the free button.
        if (qq.equals("0")) {
            typeTxt.setText("اشتراک " + mm + " روزه");
            purchaseDialog.findViewById(R.id.frm_gift).setVisibility(View.GONE);
            purchaseDialog.findViewById(R.id.frm_wallet).setVisibility(View.GONE);
            purchaseDialog.findViewById(R.id.dash_gift).setVisibility(View.GONE);
            purchaseDialog.findViewById(R.id.dash_wallet).setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
            btnMony.setVisibility(View.GONE);
            btnFree.setVisibility(View.VISIBLE);
        } else {
            typeTxt.setText("اشتراک " + mm + " ماهه");
            purchaseDialog.findViewById(R.id.frm_gift).setVisibility(View.VISIBLE);
            purchaseDialog.findViewById(R.id.frm_wallet).setVisibility(View.VISIBLE);
            purchaseDialog.findViewById(R.id.dash_gift).setVisibility(View.VISIBLE);
            purchaseDialog.findViewById(R.id.dash_wallet).setVisibility(View.VISIBLE);
            btnOnline.setVisibility(View.VISIBLE);
            btnMony.setVisibility(View.VISIBLE);
            btnFree.setVisibility(View.GONE);
        }

        // Store type 1 removes wallet payment on top of the choice above, leaving only the online
        // button for paid plans.
        if (G.storeType == 1) {

            btnMony.setVisibility(View.GONE);
            purchaseDialog.findViewById(R.id.dash_wallet).setVisibility(View.GONE);
            purchaseDialog.findViewById(R.id.frm_wallet).setVisibility(View.GONE);

        }

        // Payable amount starts equal to the full price, and the discount row reads zero.
        priceTxt.setText(G.formatNumber(qq) + " تومان");
        offText.setText("0 تومان");
        monyTxt.setText("0 تومان");
        payPriceText.setText(G.formatNumber(qq) + " تومان");
        // Replaces the zero wallet text just set with the current walletBalance, which is still 0
        // if the wallet request has not returned yet.
        monyTxt.setText(G.formatNumber(walletBalance+"") + " تومان");

        // Tapping the discount link only reveals the code-entry row; it sends nothing.
        offCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frmOff.setVisibility(View.VISIBLE);
            }
        });


        // Codes shorter than 3 characters get an error dialog. Longer ones only close the soft
        // keyboard, using the tapped button's window token.
        okOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (editOff.getText().length() < 3) {

                    final DialogHelper dialogHelper = new DialogHelper(gifCode.this);
                    dialogHelper.showPublicDialog("کد تخفیف وارد شده خطا دارد.", 4, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogHelper.dismissDialog();
                        }
                    }, "بستن");


                } else {
                    InputMethodManager conjugate = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    conjugate.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }

            }
        });

        // Free activation: requires the stored login flag and a network, then posts to FreeActive
        // with pay_type fixed at "5", whatever type the dialog got.
        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {

                    if (isNetworkAvailable()) {

                        // A client with 8-second connect, read and write timeouts is built per
                        // request; every request in this class repeats this setup.
                        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                        final OkHttpClient okHttpClient = clientBuilder.build();
                        HashMap<String,String> getData = new HashMap<>();
                        getData.put("UUID",G.uuid);
                        getData.put("pay_type",payType);

                        Log.i("fetch", getClass().getName() + "1");
                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "FreeActive.php");
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("id", G.userId + "");
                        // The constant "5" is what the server receives, not the static payType.
                        request.addBodyParameter("pay_type", "5");
                        request.setPriority(Priority.MEDIUM);
                        request.setOkHttpClient(okHttpClient);
                        request.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
                                G.showMessage("اینترنت متصل نیست");
                            }

                            @Override
                            public void onResponse(JSONObject response) {

                                Log.i("Active", response.toString());

                                // Starts at 0, so a missing or non-integer success field is
                                // treated as failure.
                                int success = 0;
                                try {
                                    success = response.getInt("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (success == 1) {
                                    String ex_vip = "";
                                    String start_vip = "";
                                    int isVip = 0;
                                    // Parsing stops at the first missing field, leaving the
                                    // defaults ("" and 0) for that field and the ones after it.
                                    // Those defaults are then written to preferences.
                                    try {
                                        isVip = response.getInt("isVIP");
                                        ex_vip = response.getString("ex_vip");
                                        start_vip = response.getString("start_vip");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The VIP dates and flag are persisted and mirrored into
                                    // G.isVip before this activity closes, so the next screen
                                    // reads the new state.
                                    G.preferences.edit().putString("ex_vip", ex_vip).apply();
                                    G.preferences.edit().putString("start_vip", start_vip).apply();
                                    G.preferences.edit().putInt("isVIP", isVip).apply();
                                    G.isVip = isVip;

                                    purchaseDialog.dismiss();
                                    finish();

                                } else {
                                    Toast.makeText(gifCode.this, "", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                    }
                } else {

                    // Users not logged in get the sign-up prompt instead of a request; the two
                    // paid buttons do the same.
                    showSignupDialog();

                }

            }
        });

        btnOnline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                if (G.preferences.getBoolean("login", false)) {

                    // ISP type 1 pays in-app through Bazaar, others through the web payment page
                    if (G.storeType == 1) {
                        // The pay code becomes the SKU requested from the store, and is kept in
                        // payType so the result callbacks can match the SKU they get back.
                        payType = String.valueOf(type);
                        if (billingHelper != null)
                            billingHelper.flagEndAsync();
                        // RC_REQUEST ties this launch to the check in onActivityResult.
                        billingHelper.launchPurchaseFlow(gifCode.this, payType, RC_REQUEST, purchaseListener, "");


                    } else {


                        try {
                            // Query keys and values are URL-encoded, except id, which is an
                            // integer. Example: UUID "abc" with type 10 gives siteUrl +
                            // "PaymentCore/v1/?UUID=abc&pay_type=10&id=" + userId.
                            String netUrl = G.siteUrl + "PaymentCore/v1/?" + URLEncoder.encode("UUID", "UTF-8") + "=" + URLEncoder.encode(G.uuid, "UTF-8") + "&" + URLEncoder.encode("pay_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&id=" + G.userId;

                            // Gift parameters are appended only when a gift id other than "0" is
                            // set.
                            if (!giftId.equals("0")) {

                                netUrl += "&gift_id=" + giftId + "&type_gift=" + giftType;

                            }

                            // The URL is parsed and rebuilt into a string, then handed to an
                            // ACTION_VIEW intent. The browser opens the payment page while this
                            // activity stays open.
                            Uri webpage = Uri.parse(netUrl);

                            Uri.Builder builder = webpage.buildUpon();
                            Uri niceUri = builder.build();
                            String urlString=niceUri.toString();

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

                            startActivity(browserIntent);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                    }

                } else {
                    showSignupDialog();
                }
            }
        });

        // Wallet payment: works out the amount due, checks it against walletBalance, then posts to
        // WalletActive.
        btnMony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (G.preferences.getBoolean("login", false)) {

                    String errMessage = "";


                    int price;

                    // With a gift id set, the percent discount comes off the price. Example:
                    // selectedPrice "240000" at 15 gives 240000 - 36000 = 204000. Math.abs keeps
                    // the amount non-negative.
                    if (!giftId.equals("0")) {
                        price = Integer.valueOf(selectedPrice);
                        price = price - ((Integer.valueOf(selectedPrice) * discountPercent) / 100);

                        price = Math.abs(price);

                    } else {
                        price = Integer.valueOf(selectedPrice);
                    }

                    // Only one message is shown: either the request goes out and the return skips
                    // the message, or errMessage holds the reason (no network, or balance too low)
                    // and is shown once below.
                    if (walletBalance >= price) {
                        if (isNetworkAvailable()) {

                            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                            clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                            clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                            clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                            final OkHttpClient okHttpClient = clientBuilder.build();
                            HashMap<String,String> getData = new HashMap<>();
                            getData.put("UUID",G.uuid);
                            getData.put("pay_type",payType);

                            Log.i("fetch", getClass().getName() + "1");
                            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "WalletActive.php");
                            request.addBodyParameter("UUID", G.uuid);
                            request.addBodyParameter("id", G.userId + "");
                            // Unlike the free path, the real type code and the gift fields are
                            // sent, so the server can apply the same discount.
                            request.addBodyParameter("pay_type", type+"");
                            request.addBodyParameter("gift_id", giftId+"");
                            request.addBodyParameter("type_gift", giftType+"");

                            request.setPriority(Priority.MEDIUM);
                            request.setOkHttpClient(okHttpClient);
                            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onError(ANError anError) {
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
                                    // On success only the dialog closes; the activity stays open
                                    // and walletBalance keeps its old value.
                                    if (success == 1) {

                                        purchaseDialog.dismiss();

                                    } else {
                                        Toast.makeText(gifCode.this, "", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            return;
                        } else {
                            errMessage = "دستگاه شما به اینترنت متصل نیست!";
                        }
                    } else {
                        errMessage = "مبلغ موجود در کیف پول کم می باشد.";
                    }

                    G.showMessage(errMessage);
                }
                else {
                    showSignupDialog();
                }
            }
        });


        purchaseDialog.show();
    }
    /**
     * Request code shared by launchPurchaseFlow and onActivityResult to recognise the billing
     * result.
     */
    private static final int RC_REQUEST = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == -1 && requestCode == RC_REQUEST) {
            try {
                Purchase purchase = new Purchase(billingHelper.purchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                // Activation is posted only when the returned SKU equals payType and payType is
                // "1", "2" or "3".
                if (purchase.getSku().equals(payType) && (payType.equals("1") || payType.equals("2") || payType.equals("3"))) {
                    if (isNetworkAvailable()) {

                        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                        final OkHttpClient okHttpClient = clientBuilder.build();
                        HashMap<String,String> getData = new HashMap<>();
                        getData.put("UUID",G.uuid);
                        getData.put("pay_type",payType);

                        Log.i("fetch", getClass().getName() + "1");
                        // This endpoint sits directly under baseUrl, without apiVersionPath, and
                        // carries only UUID and pay_type.
                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "BazarActive.php");
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("pay_type", payType);
                        request.setPriority(Priority.MEDIUM);
                        request.setOkHttpClient(okHttpClient);
                        request.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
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

                                    // A successful activation replaces this screen with
                                    // MainActivity, flagged isPayment so it can react to the new
                                    // payment.
                                    Intent intent = new Intent(gifCode.this, MainActivity.class);
                                    intent.putExtra("isPayment", true);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Toast.makeText(gifCode.this, "", Toast.LENGTH_LONG).show();
                                }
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
    /**
     * Returns false when there is no active network or it is not connected; every request here
     * checks this first.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Fetches the user's gift codes and fills giftRecycler. Errors are only logged, and an empty
     * array leaves the list as it was.
     */
    private void loadGiftCodes(){

        if (isNetworkAvailable()) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            final OkHttpClient okHttpClient = clientBuilder.build();



            Log.i("fetch", gifCode.class.getName() + "1");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "GetCodeUser.php");
            request.addBodyParameter("UUID", G.uuid);
            // Both flags are sent as "0" on every call.
            request.addBodyParameter("type", "0");
            request.addBodyParameter("app", "0");


            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(okHttpClient);
            request.build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError anError) {
                    Log.i("giftcode", anError.toString());
                }

                @Override
                public void onResponse(JSONArray response) {

                    Log.i("giftcode", response.toString());

                    if (!response.toString().equals("[]")) {


                        List<ItemModel> list = new ArrayList<>();


                        // Each entry maps code to title, UUID to unused, id to reserved, status to
                        // priority, type to order and datereg to note. An entry missing a field is
                        // skipped, and the rest are still added.
                        for (int i = 0; i < response.length(); i++) {

                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                ItemModel item = new ItemModel();
                                item.setTitle(jsonObject.getString("code"));
                                item.setUnused(jsonObject.getString("UUID"));
                                item.setReserved(jsonObject.getInt("id"));
                                item.setPriority(jsonObject.getInt("status"));
                                item.setOrder(jsonObject.getInt("type"));
                                item.setNote(jsonObject.getString("datereg"));

                                list.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The adapter is rebuilt on every pass with the list so far, so after
                            // the loop it holds every parsed entry.
                            giftRecycler.setAdapter(new CodeAdapter(gifCode.this, list));


                        }

                    }


                }
            });
        }
        else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }


    }

    /**
     * Prompt shown when the login flag is false. Its button opens EditProfile with callback "1"
     * and closes this activity.
     */
    private void showSignupDialog() {

        signupDialog = new Dialog(context);
        signupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signupDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        signupDialog.setCancelable(true);
        signupDialog.setCanceledOnTouchOutside(true);
        signupDialog.setContentView(R.layout.public_dialog);
        TextView textMessage =  signupDialog.findViewById(R.id.titleText);
        TextView okBtn =  signupDialog.findViewById(R.id.cancel_btn);
        LinearLayout rooteLay =  signupDialog.findViewById(R.id.rootLayout);
        ImageView imgDig =  signupDialog.findViewById(R.id.img_dialog);
        // Scaled and animated the same way as the purchase dialog, with a different width factor.
        G.scaleWidth(rooteLay,1.3333334F, true);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        anim.setDuration(200);//set duration
        rooteLay.startAnimation(anim);

        imgDig.setImageDrawable(context.getResources().getDrawable(R.drawable.success_ic));
        okBtn.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_fill));
        textMessage.setText("باید عضو سایت شوید.");
        okBtn.setText("ثبت نام");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editIntent = new Intent(gifCode.this, EditProfile.class);
                editIntent.putExtra("callback", "1");
                startActivity(editIntent);
                finish();
            }
        });



        signupDialog.show();
    }

    /**
     * Callback for the in-app purchase flow. A failure is logged and ends here; success goes
     * through the same SKU check and activation post as onActivityResult.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener
            = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (result.isFailure()) {
                Log.d("bazar", "Error purchasing: " + result);
                return;
            }


            String code = info.getSku();
            // The SKU must equal the payType set before launch, and payType must be one of "1",
            // "2" or "3", or nothing is sent.
            if (code.equals(payType)) {
                if (payType.equals("1") || payType.equals("2") || payType.equals("3")) {
                    if (isNetworkAvailable()) {

                        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
                        clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
                        final OkHttpClient okHttpClient = clientBuilder.build();
                        HashMap<String,String> getData = new HashMap<>();
                        getData.put("UUID",G.uuid);
                        getData.put("pay_type",payType);

                        Log.i("fetch", getClass().getName() + "1");
                        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "BazarActive.php");
                        request.addBodyParameter("UUID", G.uuid);
                        request.addBodyParameter("pay_type", payType);
                        request.setPriority(Priority.MEDIUM);
                        request.setOkHttpClient(okHttpClient);
                        request.build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onError(ANError anError) {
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

                                    Intent intent = new Intent(gifCode.this, MainActivity.class);
                                    intent.putExtra("isPayment", true);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Toast.makeText(gifCode.this, "", Toast.LENGTH_LONG).show();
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

    /**
     * Order matters: context is set before any dialog can open, and giftRecycler gets its layout
     * manager before loadGiftCodes, whose callback sets the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_code);

        G.initActivity(this);

        // Status and navigation bar colours can only be set on API 21 and above, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.yellow_header));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.yellow));
        }


        context = this;


        LinearLayout header = findViewById(R.id.blueHeaderBack);
        // The header height and width are scaled through G by fixed factors.
        G.scaleHeight(header, 1.9723866f);
        G.scaleWidth(header, 1f, true);

        backButton = findViewById(R.id.backbtn);
        giftRecycler = findViewById(R.id.gif_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        giftRecycler.setLayoutManager(linearLayoutManager);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        priceOption1 = findViewById(R.id.btn_a1);
        priceOption2 = findViewById(R.id.btn_a2);
        walletText = findViewById(R.id.day_use);
        payButton = findViewById(R.id.btn_pay);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(gifCode.this, dialogType.class);
                intent.putExtra("type", "code");
                startActivity(intent);

            }
        });

// Starts the asynchronous gift-code request; the list fills in when the response arrives.
loadGiftCodes();

        TextView price1Text = (TextView) findViewById(R.id.lbl_price1);
        TextView price2Text = (TextView) findViewById(R.id.lbl_price2);
        // The tile labels show the formatted prices held in G, the same strings the tiles later
        // pass to the dialog.
        price1Text.setText(G.formatNumber(G.priceVipYearly) + " تومان");
        price2Text.setText(G.formatNumber(G.priceVipMonthly) + " تومان");

        CircularProgressIndicator prog = findViewById(R.id.circular_progress);
        // Max and current are both 1, so the indicator is drawn full.
        prog.setMaxProgress(1);
        prog.setCurrentProgress(1);


        // The yearly tile passes G.priceVipYearly, a 12 in the label and pay type 9.
        priceOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                months = 12;
                days=9;
                selectedPrice = G.priceVipYearly;
                showPurchaseDialog(selectedPrice, 12, 9);

            }
        });


        // The monthly tile passes G.priceVipMonthly, a 6 in the label and pay type 10.
        priceOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                months = 6;
                days=10;
                selectedPrice = G.priceVipMonthly;
                showPurchaseDialog(selectedPrice, 6, 10);


            }
        });


        // Setup is asynchronous. launchPurchaseFlow is reached only from a button tap, and the
        // listener returns early when setup fails.
        billingHelper = new BillingHelper(this, "YOUR_BAZAAR_PUBLIC_KEY");

        Log.d("bazar", "Starting setup.");
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("bazar", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.

                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null)
                    return;

                Log.d("bazar", "Setup successful. Querying inventory.");

            }
        });


// The wallet balance is fetched only when logged in. The request sends the user id, store type and
// app version name.
if(G.preferences.getBoolean("login", false)){

    if (isNetworkAvailable()) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
        final OkHttpClient okHttpClient = clientBuilder.build();


        Log.i("fetch", gifCode.class.getName() + "1");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "get_wallet.php");
        request.addBodyParameter("id", String.valueOf(G.userId));
        request.addBodyParameter("type_ISP", String.valueOf(G.storeType));
        request.addBodyParameter("current_version", G.versionName);


        request.setPriority(Priority.MEDIUM);
        request.setOkHttpClient(okHttpClient);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                Log.i("wallet", anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.i("wallet", G.userId + "|" + response.toString());

                try {

                    // A missing field throws, which is caught and logged. On success the balance
                    // is stored for the wallet check and shown formatted in walletText.
                    if(response.getInt("success") == 1){
                        walletBalance = response.getInt("wallet");
                walletText.setText(G.formatNumber(walletBalance+""));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("Eee", e.getMessage());
                }

            }
        });
    }

}

   

    }
}
