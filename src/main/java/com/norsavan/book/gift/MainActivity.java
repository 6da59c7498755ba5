/*
 * Shows the subscription plans with their prices, the user's wallet balance and the user's gift
 * codes, and runs a purchase dialog for the plan the user taps. onCreate wires six plan buttons,
 * and each one stores its price and app flag in fields and then opens showBuyDialog. That dialog
 * offers four routes: a discount code checked by checkGift, a free activation, an online payment
 * opened in a browser, and a wallet payment. checkGift writes the accepted code's id, type and
 * percentage into fields and into the dialog's text views, and the online and wallet handlers
 * later read those fields, so showBuyDialog must run before checkGift. The wallet balance and the
 * gift code list are fetched asynchronously in onCreate, and their callbacks fill views found
 * there.
 */
package com.norsavan.book.gift;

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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.norsavan.book.CodeAdapter;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.EditProfile;
import com.norsavan.book.G;
import com.norsavan.book.ItemModel;
import com.norsavan.book.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Each plan button sets months and payType to the same values it passes to showBuyDialog as
     * mon and typ.
     */
    int months = 0;
    int payType = 0;
    /**
     * Goes into the mapData maps built by the free and wallet handlers.
     */
    static String defaultPayType = "1";
    /**
     * Price string of the plan last tapped, or "0" before any plan is tapped. The discount and
     * wallet calculations parse it with Integer.valueOf, so it must hold only digits.
     */
    String selectedPrice = "0";
    /**
     * "0" means no discount code has been accepted. checkGift's accepted case replaces it with the
     * server's rowid. Any other value adds gift parameters to the online payment URL and makes the
     * wallet handler use the discounted price. Because the field is static, it belongs to the
     * class and keeps its value across instances of this activity in the same process.
     */
    static String giftId = "0";
    /**
     * giftType and giftPrice come from the accepted code's "type" and "price". giftPrice is the
     * percentage that the wallet handler takes off selectedPrice.
     */
    int giftType = 0;
    int giftPrice = 0;
    /**
     * Stays 0 until the get_wallet request in onCreate succeeds. The wallet handler allows a
     * payment only when this is at least the amount due.
     */
    int walletBalance = 0;
    /**
     * Plans 1 to 3 set this to 0 and plans 4 to 6 set it to 1. It picks the wallet endpoint and
     * fills the app parameter in the online and wallet payments.
     */
    int appId = 0;

    private ImageView backButton;
    FrameLayout plan1Button, plan2Button, plan3Button, plan4Button, plan5Button, plan6Button;
    /**
     * offText and payPriceText are reassigned to the views of each newly built buy dialog.
     * checkGift writes into them, so its result lands in the most recent dialog. walletText is
     * found once in onCreate.
     */
    TextView walletText, payPriceText, offText;
    /**
     * Assigned in onCreate before any dialog can be built; both dialogs and their animations are
     * created from it.
     */
    Context context;
    LinearLayout giftListFrame;
    /**
     * Each showBuyDialog call replaces payDialog with a new dialog. The free and wallet handlers
     * dismiss it after a successful response.
     */
    Dialog payDialog = null;
    Dialog welcomeDialog = null;
    private RecyclerView giftList;

    /**
     * Shown whenever a user without the "login" flag taps the free, online or wallet option. Its
     * only button opens EditProfile with the extra "callback" set to "1" and finishes this
     * activity, so this screen does not stay behind the profile screen.
     */
    private void showRegisterDialog() {
        welcomeDialog = new Dialog(context);
        welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        welcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomeDialog.setCancelable(true);
        welcomeDialog.setCanceledOnTouchOutside(true);
        // The findViewById calls below look inside the dialog's own layout, so the content view
        // has to be set first, or they return null.
        welcomeDialog.setContentView(R.layout.public_dialog);
        final TextView titleText = welcomeDialog.findViewById(R.id.titleText);
        final TextView cancel_btn = welcomeDialog.findViewById(R.id.cancel_btn);
        final LinearLayout rootLayout = welcomeDialog.findViewById(R.id.rootLayout);
        final ImageView img_dialog = welcomeDialog.findViewById(R.id.img_dialog);
        G.scaleWidth(rootLayout, 1.3333334f, true);
        final Animation in = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        in.setDuration(200);
        rootLayout.startAnimation(in);
        img_dialog.setImageDrawable(context.getResources().getDrawable(R.drawable.success_ic));
        cancel_btn.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_fill));
        titleText.setText("باید عضو سایت شوید.");
        cancel_btn.setText("ثبت نام");

        // Despite its id, this button starts registration instead of closing the dialog; the
        // dialog is closed by tapping outside it or by the back key.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EditProfile.class);
                intent.putExtra("callback","1");
                startActivity(intent);
                finish();
            }
        });

        welcomeDialog.show();
    }

    /**
     * Sends the typed code with the user's UUID, user id and store type. The payType argument is
     * not part of the request. The response's "success" value chooses between showing the server's
     * message and applying the discount. The result is written into offText and payPriceText, so a
     * buy dialog must already have been built.
     */
    private void checkGift(Integer payType, String text) {
        if (isNetworkAvailable()) {
            // Every request in this class builds its own client with 8-second connect, read and
            // write limits and hands it over through setOkHttpClient, so only that request uses
            // these timeouts.
            final OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(8L, TimeUnit.SECONDS)
                    .readTimeout(8L, TimeUnit.SECONDS)
                    .writeTimeout(8L, TimeUnit.SECONDS).build();

            Log.i("fetch", MainActivity.class.getName() + "1");
            AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "CheckGift.php")
                    .addBodyParameter("UUID", G.uuid)
                    .addBodyParameter("id", G.userId + "")
                    .addBodyParameter("Code", text)
                    .addBodyParameter("type_ISP", String.valueOf(G.storeType))
                    .setPriority(Priority.MEDIUM).setOkHttpClient(client)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            G.showMessage("اینترنت متصل نیست");
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("gift", response.toString());
                            // success starts at 0, so a response with no usable "success" falls
                            // into case 0. If "success" parses but "message" does not, the dialog
                            // shows an empty message.
                            int success = 0;
                            String message = "";
                            try {
                                success = response.getInt("success");
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                            final DialogHelper dialogHelper = new DialogHelper(MainActivity.this);

                            // Values 0 to 3 only show the server's message: 0 with dialog style 4,
                            // and 1 to 3 with style 3. Value 4 applies the discount. Any other
                            // value leaves the screen unchanged.
                            switch (success) {
                                case 0:
                                    dialogHelper.showPublicDialog(message, 4, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogHelper.dismissDialog();
                                        }
                                    }, "بستن");
                                    break;

                                case 1:
                                    dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogHelper.dismissDialog();
                                        }
                                    }, "بستن");
                                    break;

                                case 2:
                                    dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogHelper.dismissDialog();
                                        }
                                    }, "بستن");
                                    break;

                                case 3:
                                    dialogHelper.showPublicDialog(message, 3, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogHelper.dismissDialog();
                                        }
                                    }, "بستن");
                                    break;

                                case 4:
                                    // code accepted: "price" is a percentage off the selected plan
                                    try {
                                        // Worked example: a price of 20 on a selectedPrice of
                                        // 45000 gives 20 × 45000 / 100 = 9000 off, and 45000 −
                                        // 9000 = 36000 to pay. The division is on ints, so it
                                        // truncates: 15 on 9990 gives 149850 / 100 = 1498.
                                        offText.setText(G.formatNumber((response.getInt("price") * Integer.valueOf(selectedPrice) / 100) + "") + " تومان");
                                        payPriceText.setText(G.formatNumber(Math.abs(Integer.valueOf(selectedPrice) -
                                                response.getInt("price") * Integer.valueOf(selectedPrice) / 100) + "") + " تومان");
                                        // These three fields are what the online and wallet
                                        // payments read later. The text views above only change
                                        // what the dialog displays.
                                        giftType = response.getInt("type");
                                        giftId = response.getString("rowid");
                                        giftPrice = response.getInt("price");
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
     * Fetches the user's gift codes and shows them in giftList, inside giftListFrame. Both views,
     * and giftList's layout manager, must be set up before the response arrives.
     */
    private void loadGiftCodes() {
        if (isNetworkAvailable()) {
            final OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(8L, TimeUnit.SECONDS)
                    .readTimeout(8L, TimeUnit.SECONDS)
                    .writeTimeout(8L, TimeUnit.SECONDS).build();

            Log.i("fetch", MainActivity.class.getName() + "1");
            // The UUID parameter here carries the integer stored under "userid" (0 when it is
            // absent), not the G.uuid string that the other requests send.
            AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "GetGiftUser.php")
                    .addBodyParameter("UUID", String.valueOf(G.preferences.getInt("userid", 0)))
                    .addBodyParameter("type", "0")
                    .addBodyParameter("app", "1")
                    .setPriority(Priority.MEDIUM).setOkHttpClient(client)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            Log.i("giftcode", error.toString());
                        }

                        @Override
                        public void onResponse(JSONArray response) {
                            Log.i("giftcode", response.toString());
                            // The check compares the array's text form with "[]". An empty result
                            // therefore leaves the list and the frame's visibility exactly as they
                            // were.
                            if (!response.toString().equals("[]")) {
                                List<ItemModel> itemList = new ArrayList<>();

                                for (int i = 0; i < response.length(); i++) {
                                    // Each element becomes one ItemModel with code, UUID, id,
                                    // status, type and datereg. If any field is missing, the
                                    // element is logged and skipped. Because add is the last call
                                    // in the try, a half-filled item is never added.
                                    JSONObject c = null;
                                    try {
                                        c = response.getJSONObject(i);
                                        ItemModel viewType = new ItemModel();
                                        viewType.setTitle(c.getString("code"));
                                        viewType.setUnused(c.getString("UUID"));
                                        viewType.setReserved(c.getInt("id"));
                                        viewType.setPriority(c.getInt("status"));
                                        viewType.setOrder(c.getInt("type"));
                                        viewType.setNote(c.getString("datereg"));

                                        itemList.add(viewType);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The adapter is rebuilt after every element, so after the
                                    // last element it holds all items parsed successfully. For
                                    // example, with 3 elements where the second fails, it ends
                                    // with 2 items and the frame is visible. If every element
                                    // fails, the frame is hidden.
                                    giftList.setAdapter(new CodeAdapter(MainActivity.this, itemList));
                                    if (giftList.getAdapter().getItemCount() > 0) {
                                        giftListFrame.setVisibility(View.VISIBLE);
                                    } else {
                                        giftListFrame.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    /**
     * Checks only the device's active network. A true result does not mean the server will answer,
     * so requests can still end in onError.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Builds a new buy dialog for one plan. price is the plan's price string, mon is the duration
     * shown in the title, and typ is the pay type sent to the server. Each route checks the
     * "login" flag first and otherwise shows the register dialog. The discount, online and wallet
     * handlers also rely on the fields that the plan button set just before this call.
     */
    public void showBuyDialog(String price, int mon, int typ) {
        payDialog = new Dialog(context);
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        payDialog.setCancelable(true);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.setContentView(R.layout.popup_buy);
        final FrameLayout rootLayout = payDialog.findViewById(R.id.rootLayout);
        final Animation in = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        in.setDuration(200);
        rootLayout.startAnimation(in);
        G.scaleWidth(rootLayout, 1.1235955f, true);

        TextView getOffButton = payDialog.findViewById(R.id.get_off_btn);
        TextView typeText = payDialog.findViewById(R.id.type_txt);
        TextView priceText = payDialog.findViewById(R.id.price_txt);
        // These two views are stored in fields, unlike the others, so that checkGift's callback
        // can update them after the dialog is shown.
        offText = payDialog.findViewById(R.id.off_txt);
        TextView monyText = payDialog.findViewById(R.id.mony_txt);
        payPriceText = payDialog.findViewById(R.id.pay_price_txt);
        final RelativeLayout frameOff = payDialog.findViewById(R.id.frm_off);
        final EditText offCodeInput = payDialog.findViewById(R.id.off_code);
        TextView offButton = payDialog.findViewById(R.id.off_btn);
        Button payOnlineButton = payDialog.findViewById(R.id.pay_online);
        TextView payMonyText = payDialog.findViewById(R.id.pay_mony);
        Button payFreeButton = payDialog.findViewById(R.id.pay_free);
        final FrameLayout loadingFrame = payDialog.findViewById(R.id.frm_loading);

        // Only the exact string "0" counts as free. In that case the gift and wallet rows, the
        // online button and the wallet button are hidden, and only the free-activation button is
        // shown. Any other price shows the paid routes, and the title uses a different unit word.
        if ("0".equals(price)) {
            typeText.setText("اشتراک " + mon + " روزه");
            ((RelativeLayout) payDialog.findViewById(R.id.frm_gift)).setVisibility(View.GONE);
            ((RelativeLayout) payDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
            ((TextView) payDialog.findViewById(R.id.dash_gift)).setVisibility(View.GONE);
            ((TextView) payDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            payOnlineButton.setVisibility(View.GONE);
            payMonyText.setVisibility(View.GONE);
            payFreeButton.setVisibility(View.VISIBLE);
        } else {
            typeText.setText("اشتراک " + mon + " ماهه");
            ((RelativeLayout) payDialog.findViewById(R.id.frm_gift)).setVisibility(View.VISIBLE);
            ((RelativeLayout) payDialog.findViewById(R.id.frm_wallet)).setVisibility(View.VISIBLE);
            ((TextView) payDialog.findViewById(R.id.dash_gift)).setVisibility(View.VISIBLE);
            ((TextView) payDialog.findViewById(R.id.dash_wallet)).setVisibility(View.VISIBLE);
            payOnlineButton.setVisibility(View.VISIBLE);
            payMonyText.setVisibility(View.VISIBLE);
            payFreeButton.setVisibility(View.GONE);
        }

        // Runs after the branch above, so for store type 1 it hides the wallet route even for paid
        // plans. The online button stays visible, but its click handler does nothing for this
        // store type.
        if (G.storeType == 1) {
            payMonyText.setVisibility(View.GONE);
            ((TextView) payDialog.findViewById(R.id.dash_wallet)).setVisibility(View.GONE);
            ((RelativeLayout) payDialog.findViewById(R.id.frm_wallet)).setVisibility(View.GONE);
        }

        // Until a code is accepted, the amount to pay equals the full price and the discount shows
        // 0.
        priceText.setText(G.formatNumber(price) + " تومان");
        offText.setText("0 تومان");
        monyText.setText("0 تومان");
        payPriceText.setText(G.formatNumber(price) + " تومان");
        // Overwrites the line two above. The balance shown is walletBalance at the moment the
        // dialog is built, so an open dialog does not change when the wallet response arrives
        // later.
        monyText.setText(G.formatNumber(String.valueOf(walletBalance)) + " تومان");

        getOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameOff.setVisibility(View.VISIBLE);
            }
        });

        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code shorter than 3 characters is rejected on the device with an error dialog
                // and no request. Longer codes hide the keyboard, using the tapped button's window
                // token, before the request.
                if (offCodeInput.getText().length() >= 3) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    checkGift(typ, offCodeInput.getText().toString());
                } else {
                    final DialogHelper dialogHelper = new DialogHelper(MainActivity.this);
                    dialogHelper.showPublicDialog("کد تخفیف وارد شده خطا دارد.", 4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismissDialog();
                        }
                    }, "بستن");
                }
            }
        });

        payFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "login" flag counts as false, so that user gets the register dialog
                // instead of a request.
                if (G.preferences.getBoolean("login", false)) {
                    if (isNetworkAvailable()) {
                        // The loading overlay is shown before the request, and the success branch
                        // hides it.
                        loadingFrame.setVisibility(View.VISIBLE);
                        final OkHttpClient client = new OkHttpClient().newBuilder()
                                .connectTimeout(8L, TimeUnit.SECONDS)
                                .readTimeout(8L, TimeUnit.SECONDS)
                                .writeTimeout(8L, TimeUnit.SECONDS).build();

                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("UUID", G.uuid);
                        mapData.put("pay_type", defaultPayType);
                        Log.i("fetch", getClass().getName() + "1");
                        // Always sends pay_type "5", whatever typ the plan passed in.
                        AndroidNetworking.post(G.baseUrl + G.apiVersionPath + "FreeActive.php")
                                .addBodyParameter("UUID", G.uuid)
                                .addBodyParameter("id", G.userId + "")
                                .addBodyParameter("pay_type", "5")
                                .setPriority(Priority.MEDIUM).setOkHttpClient(client)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onError(ANError error) {
                                        G.showMessage("اینترنت متصل نیست");
                                    }

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.i("Active", response.toString());
                                        int success = 0;
                                        String ex_vip = "", start_vip = "";
                                        int isVip = 0;
                                        try {
                                            success = response.getInt("success");
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                        // On success, the three VIP values are read. If any is
                                        // missing, it keeps its default ("" or 0) and is still
                                        // stored. The dialog is then dismissed and the activity
                                        // finished, which closes the plans screen.
                                        if (success == 1) {
                                            try {
                                                isVip = response.getInt("isVIP");
                                                ex_vip = response.getString("ex_vip");
                                                start_vip = response.getString("start_vip");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Each value goes through its own edit and apply.
                                            // G.isVip is set directly as well, so code reading it
                                            // sees the new value straight away.
                                            G.preferences.edit().putString("ex_vip", ex_vip).apply();
                                            G.preferences.edit().putString("start_vip", start_vip).apply();
                                            G.preferences.edit().putInt("isVIP", isVip).apply();
                                            G.isVip = isVip;
                                            payDialog.dismiss();
                                            loadingFrame.setVisibility(View.GONE);
                                            finish();
                                        } else {
                                            Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG).show();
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

        // Opens the payment page in whatever app handles ACTION_VIEW for the URL. UUID and typ are
        // URL-encoded, while id and app are appended as they are. Example: typ 13 and appId 1 with
        // no code give "?UUID=…&pay_type=13&id=…&app=1". An accepted code with rowid "57" and type
        // 2 adds "&gift_id=57&type_gift=2".
        payOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.preferences.getBoolean("login", false)) {
                    if (G.storeType != 1) {
                        try {
                            // UTF-8 is a charset that every Java platform must support, so the
                            // UnsupportedEncodingException caught below does not occur in
                            // practice.
                            String url = G.siteUrl + "PaymentCore/v1/";

                            String newUrl = url + "?UUID=" + URLEncoder.encode(G.uuid, "UTF-8")
                                    + "&pay_type=" + URLEncoder.encode(String.valueOf(typ), "UTF-8")
                                    + "&id=" + G.userId + "&app=" + appId;


                            if (!giftId.equals("0")) {
                                newUrl = newUrl + "&gift_id=" + giftId + "&type_gift=" + giftType;
                            }

                            // Parsing and rebuilding the Uri keeps the same query. The string is
                            // then parsed again to build the intent.
                            Uri uri = Uri.parse(newUrl).buildUpon().build();
                            String finalUrl = uri.toString();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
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

        payMonyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works out the amount due and sends a request only when walletBalance covers it.
                // Example: selectedPrice 30000 with an accepted 10 gives 30000 − 30000 × 10 / 100
                // = 27000. A balance of 25000 then gets the low-balance message and no request is
                // made.
                if (G.preferences.getBoolean("login", false)) {
                    int tmpPrice;
                    if (!giftId.equals("0")) {
                        tmpPrice = Math.abs(Integer.valueOf(selectedPrice) - giftPrice * Integer.valueOf(selectedPrice) / 100);
                    } else {
                        tmpPrice = Integer.valueOf(selectedPrice);
                    }
                    if (walletBalance >= tmpPrice) {
                        if (isNetworkAvailable()) {
                            loadingFrame.setVisibility(View.VISIBLE);
                            final OkHttpClient client = new OkHttpClient().newBuilder()
                                    .connectTimeout(8L, TimeUnit.SECONDS)
                                    .readTimeout(8L, TimeUnit.SECONDS)
                                    .writeTimeout(8L, TimeUnit.SECONDS).build();

                            Map<String, String> mapData = new HashMap<>();
                            mapData.put("UUID", G.uuid);
                            mapData.put("pay_type", defaultPayType);
                            Log.i("fetch", getClass().getName() + "1");
                            String urlform = "";
                            // Plans 4 to 6 (appId 1) use the accounting endpoint, and plans 1 to 3
                            // use the plain one.
                            if (appId == 1) {
                                urlform = "WalletActiveAccounting.php";

                            } else {
                                urlform = "WalletActive.php";

                            }
                            // With no accepted code, gift_id is sent as "0" and type_gift as 0.
                            AndroidNetworking.post(G.baseUrl + G.apiVersionPath + urlform)
                                    .addBodyParameter("UUID", G.uuid)
                                    .addBodyParameter("id", G.userId + "")
                                    .addBodyParameter("pay_type", typ + "")
                                    .addBodyParameter("gift_id", giftId + "")
                                    .addBodyParameter("type_gift", giftType + "")
                                    .addBodyParameter("app", appId + "")
                                    .setPriority(Priority.MEDIUM).setOkHttpClient(client)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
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
                                            // Only success 1 closes the dialog. On any other value
                                            // the dialog stays open. The overlay is hidden after
                                            // every parsed response.
                                            if (success == 1) {

                                                payDialog.dismiss();

                                            } else {
                                                Toast.makeText(MainActivity.this, "", Toast.LENGTH_LONG).show();
                                            }
                                            loadingFrame.setVisibility(View.GONE);
                                        }
                                    });
                        } else {
                            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
                        }
                    } else {
                        G.showMessage("مبلغ موجود در کیف پول کم می باشد.");
                    }
                } else {
                    showRegisterDialog();
                }
            }
        });

        payDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main22);

        G.initActivity(this);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_t));
        }

        // Set before any click can build a dialog, since both dialogs are created from context.
        context = this;

        final LinearLayout blueHeaderBack = findViewById(R.id.blueHeaderBack);
        G.scaleHeight(blueHeaderBack, 1.9723866f);
        G.scaleWidth(blueHeaderBack, 1f, true);

        backButton = findViewById(R.id.backbtn);
        giftList = findViewById(R.id.gif_recycle);
        // The layout manager is attached here, before loadGiftCodes can set an adapter on the
        // list.
        giftList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.lbl_price1)).setText(G.formatNumber(G.price1) + " تومان");
        ((TextView) findViewById(R.id.lbl_price2)).setText(G.formatNumber(G.price2) + " تومان");
        ((TextView) findViewById(R.id.lbl_price3)).setText(G.formatNumber(G.price3) + " تومان");
        ((TextView) findViewById(R.id.lbl_price4)).setText(G.formatNumber(G.price4) + " تومان");
        ((TextView) findViewById(R.id.lbl_price5)).setText(G.formatNumber(G.price5) + " تومان");
        ((TextView) findViewById(R.id.lbl_price6)).setText(G.formatNumber(G.price6) + " تومان");

        // A maximum of 1 and a current value of 1 draw the ring fully filled.
        CircularProgressIndicator circularProgress = findViewById(R.id.circular_progress);
        circularProgress.setMaxProgress(1d);
        circularProgress.setCurrentProgress(1d);

        plan1Button = findViewById(R.id.btn_a1);
        plan2Button = findViewById(R.id.btn_a2);
        plan3Button = findViewById(R.id.btn_a3);
        plan4Button = findViewById(R.id.btn_a4);
        plan5Button = findViewById(R.id.btn_a5);
        plan6Button = findViewById(R.id.btn_a6);
        walletText = findViewById(R.id.day_use);
        giftListFrame = findViewById(R.id.frm_list_gift);

        // Called only after giftListFrame is found, because the response callback changes that
        // frame's visibility.
        loadGiftCodes();

        // The six plans follow one pattern and set months, payType, selectedPrice and appId before
        // opening the dialog. Plans 1 to 3 use 12, 6 and 3 with pay types 10, 11 and 12 and appId
        // 0. Plans 4 to 6 use 12, 6 and 3 with pay types 13, 14 and 15 and appId 1. The fields
        // have to be set first because the dialog's handlers read them.
        plan1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 12;
                payType = 10;
                selectedPrice = G.price1;
                appId = 0;
                showBuyDialog(selectedPrice, 12, 10);
            }
        });

        plan2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 6;
                payType = 11;
                selectedPrice = G.price2;
                appId = 0;

                showBuyDialog(selectedPrice, 6, 11);
            }
        });

        plan3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 3;
                payType = 12;
                selectedPrice = G.price3;
                appId = 0;

                showBuyDialog(selectedPrice, 3, 12);
            }
        });

        plan4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 12;
                payType = 13;
                selectedPrice = G.price4;
                appId = 1;

                showBuyDialog(selectedPrice, 12, 13);
            }
        });

        plan5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 6;
                payType = 14;
                selectedPrice = G.price5;
                appId = 1;

                showBuyDialog(selectedPrice, 6, 14);
            }
        });

        plan6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                months = 3;
                payType = 15;
                selectedPrice = G.price6;
                appId = 1;

                showBuyDialog(selectedPrice, 3, 15);
            }
        });

        // Fetches the wallet balance from G.baseUrl directly, without apiVersionPath, sending the
        // user id, store type and versionName. When offline, nothing is requested and no message
        // is shown, so walletBalance stays 0.
        if (isNetworkAvailable()) {
            final OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(8L, TimeUnit.SECONDS)
                    .readTimeout(8L, TimeUnit.SECONDS)
                    .writeTimeout(8L, TimeUnit.SECONDS).build();

            Log.i("fetch", MainActivity.class.getName() + "1");
            AndroidNetworking.post(G.baseUrl + "get_wallet.php")
                    .addBodyParameter("id", String.valueOf(G.userId))
                    .addBodyParameter("type_ISP", String.valueOf(G.storeType))
                    .addBodyParameter("current_version", G.versionName)
                    .setPriority(Priority.MEDIUM).setOkHttpClient(client)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError error) {
                            Log.i("wallet", error.toString());
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("wallet", G.userId + "|" + response.toString());
                            int success = 0;
                            try {
                                success = response.getInt("success");
                                // Only success 1 updates walletBalance and walletText. A missing
                                // "wallet" field goes to the catch and leaves both unchanged.
                                if (success == 1) {
                                    walletBalance = response.getInt("wallet");
                                    walletText.setText(G.formatNumber(walletBalance + ""));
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
