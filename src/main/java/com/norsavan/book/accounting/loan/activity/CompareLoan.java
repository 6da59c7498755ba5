/*
 * Shows two loans side by side from one server reply. onCreate binds the back button, the header
 * title and two matching sets of views, the second set's fields ending in 1, then calls
 * loadComparison. loadComparison posts G.compareFirstId and G.compareSecondId to
 * Get_Loan_compare.php. Its success callback copies the reply's keys into the first set, and the
 * same keys with a 1 suffix into the second, so views, fields and reply keys must stay paired by
 * name. The offline path and network errors call G.showMessage and fill nothing.
 */
package com.norsavan.book.accounting.loan.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareLoan extends AppCompatActivity {

    /**
     * Each field of the first set has a twin ending in 1 for the second loan; all stay null until
     * onCreate binds them, so nothing may write to them before that.
     */
    TextView activityTitle, nameFa, title, category, maxAmount, installmentNum, sod, amount, sodKol, installmentAmount,
            blocked, opportunityCost, sepordehNeed, sepordehType, breakVam, guaranteeType, rules, ancillaryCosts,
            nameFa1, title1, category1, maxAmount1, installmentNum1, sod1, amount1, sodKol1, installmentAmount1,
            blocked1, opportunityCost1, sepordehNeed1, sepordehType1, breakVam1, guaranteeType1, rules1, ancillaryCosts1;
    /**
     * image and image1 receive the two loan pictures through Glide.
     */
    ImageView image, image1;

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network getActiveNetworkInfo gives null and the result is false. A connected network can
     * still fail to reach the server, which then lands in onError.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the comparison for the two ids held in G.compareFirstId and G.compareSecondId. All views
     * must be bound before this runs, because the success callback writes to them. onCreate binds
     * them first and calls this last. When offline, no request is made and a message is shown
     * instead.
     */
    public void loadComparison() {
        if (isOnline()) {


            // A new client is built for each call with 8-second limits on connecting, reading and
            // writing, so a stalled server ends in onError after about 8 seconds of silence in any
            // phase instead of hanging.
            OkHttpClient okClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();

            // The int 1 is joined by string concatenation, so the logged text is the class name
            // followed directly by 1.
            Log.i("fetch", CompareLoan.class.getName() + 1);

            // Both ids go as POST body fields rowid01 and rowid02; the reply is one JSON object
            // holding both loans, the second loan's keys ending in 1.
            AndroidNetworking.post(G.baseUrl + "Get_Loan_compare.php")
                    .addBodyParameter("rowid01", G.compareFirstId)
                    .addBodyParameter("rowid02", G.compareSecondId)
                    .setPriority(Priority.MEDIUM)
                    .setOkHttpClient(okClient)
                    .build()

                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A screen left before the reply has nothing to fill, and Glide
                            // refuses to load into a destroyed activity.
                            if (isDestroyed()) return;

                            try {
                                Log.i("MainActivity", response.toString());

                                // Responses of three characters or fewer carry no loan data
                                if (response.toString().length() > 3) {
                                    // getString throws JSONException for any key missing below,
                                    // which jumps to the catch: views filled before that key keep
                                    // their new values and every later one is left as it was.
                                    JSONObject json = new JSONObject(response.toString());

                                    activityTitle.setText(json.getString("title"));
                                    title.setText(json.getString("title"));
                                    // The img value is joined to G.siteUrl and loaded
                                    // asynchronously, so the picture can appear after the text
                                    // fields are already filled.
                                    Glide
                                            .with(CompareLoan.this)
                                            .load(G.siteUrl + json.getString("img"))
                                            .into(image);
                                    nameFa.setText(json.getString("namefa"));
                                    category.setText(json.getString("category"));
                                    // maxamount, sodkol, installment_amount and opportunity_cost
                                    // pass through G.formatNumber; installment_num, sod and amount
                                    // are shown exactly as sent.
                                    maxAmount.setText(G.formatNumber(json.getString("maxamount")));
                                    installmentNum.setText(json.getString("installment_num"));
                                    sod.setText(json.getString("sod"));
                                    amount.setText(json.getString("amount"));
                                    sodKol.setText(G.formatNumber(json.getString("sodkol")));
                                    installmentAmount.setText(G.formatNumber(json.getString("installment_amount")));
                                    // Only the exact string "0" picks the first label in lightred;
                                    // any other value, such as "1" or "", picks the second label
                                    // in green_.
                                    if (json.getString("blocked").equals("0")) {
                                        blocked.setText("ندارد");
                                        blocked.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        blocked.setText("دارد");
                                        blocked.setTextColor(getResources().getColor(R.color.green_));
                                    }
                                    opportunityCost.setText(G.formatNumber(json.getString("opportunity_cost")));

                                    if (json.getString("sepordeh_need").equals("0")) {
                                        sepordehNeed.setText("ندارد");
                                        sepordehNeed.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        sepordehNeed.setText("دارد");
                                        sepordehNeed.setTextColor(getResources().getColor(R.color.green_));
                                    }

                                    sepordehType.setText(json.getString("sepordeh_type"));
                                    breakVam.setText(json.getString("break"));
                                    // These three values are parsed as HTML, so tags in the reply
                                    // render as styled text instead of showing literally.
                                    guaranteeType.setText(Html.fromHtml(json.getString("guarantee_type")));
                                    rules.setText(Html.fromHtml(json.getString("rules")));
                                    ancillaryCosts.setText(Html.fromHtml(json.getString("ancillary_costs")));

                                    // The header joins both titles: titles "A" and "B" give "A &
                                    // B", while an empty title1 leaves just "A".
                                    if (!json.getString("title1").equals("")) {
                                        activityTitle.setText(activityTitle.getText() + " & " + json.getString("title1"));
                                    }
                                    // From here the first block repeats with every key suffixed by
                                    // 1, filling the second set of views.
                                    title1.setText(json.getString("title1"));

                                    Glide
                                            .with(CompareLoan.this)
                                            .load(G.siteUrl + json.getString("img1"))
                                            .into(image1);
                                    nameFa1.setText(json.getString("namefa1"));
                                    category1.setText(json.getString("category1"));
                                    maxAmount1.setText(G.formatNumber(json.getString("maxamount1")));
                                    installmentNum1.setText(json.getString("installment_num1"));
                                    sod1.setText(json.getString("sod1"));
                                    amount1.setText(json.getString("amount1"));
                                    sodKol1.setText(G.formatNumber(json.getString("sodkol1")));
                                    installmentAmount1.setText(G.formatNumber(json.getString("installment_amount1")));
                                    // Same "0" rule as blocked above, applied to the second loan's
                                    // value.
                                    if (json.getString("blocked1").equals("0")) {
                                        blocked1.setText("ندارد");
                                        blocked1.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        blocked1.setText("دارد");
                                        blocked1.setTextColor(getResources().getColor(R.color.green_));
                                    }
                                    opportunityCost1.setText(G.formatNumber(json.getString("opportunity_cost1")));

                                    if (json.getString("sepordeh_need1").equals("0")) {
                                        sepordehNeed1.setText("ندارد");
                                        sepordehNeed1.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        sepordehNeed1.setText("دارد");
                                        sepordehNeed1.setTextColor(getResources().getColor(R.color.green_));
                                    }

                                    sepordehType1.setText(json.getString("sepordeh_type1"));
                                    breakVam1.setText(json.getString("break1"));
                                    guaranteeType1.setText(Html.fromHtml(json.getString("guarantee_type1")));
                                    rules1.setText(Html.fromHtml(json.getString("rules1")));
                                    ancillaryCosts1.setText(Html.fromHtml(json.getString("ancillary_costs1")));
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged; unlike onError and the offline
                                // path, no message reaches the user.
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // Timeouts, HTTP error codes and connection failures all arrive here
                            // and all show the same message.
                            Log.i("main", error.toString());
                            G.showMessage("اینترنت متصل نیست");
                        }
                    });


        } else {
            // Views keep whatever text the layout declares.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_loan);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loan_gray));
        }

        ImageView back_btn = findViewById(R.id.img_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow acts like the system back key.
                onBackPressed();
            }
        });

        nameFa = findViewById(R.id.namefa);
        image = findViewById(R.id.img);
        title = findViewById(R.id.title);
        category = findViewById(R.id.category);
        maxAmount = findViewById(R.id.maxamount);
        installmentNum = findViewById(R.id.installment_num);
        sod = findViewById(R.id.sod);
        amount = findViewById(R.id.amount);
        sodKol = findViewById(R.id.sodkol);
        installmentAmount = findViewById(R.id.installment_amount);
        blocked = findViewById(R.id.blocked);
        opportunityCost = findViewById(R.id.opportunity_cost);
        sepordehNeed = findViewById(R.id.sepordeh_need);
        sepordehType = findViewById(R.id.sepordeh_type);
        breakVam = findViewById(R.id.break_vam);
        guaranteeType = findViewById(R.id.guarantee_type);
        rules = findViewById(R.id.rules);
        ancillaryCosts = findViewById(R.id.ancillary_costs);

        // The second loan's views use the first set's ids with a 1 suffix, matching the reply keys
        // read in the callback.
        nameFa1 = findViewById(R.id.namefa1);
        image1 = findViewById(R.id.img1);
        title1 = findViewById(R.id.title1);
        category1 = findViewById(R.id.category1);
        maxAmount1 = findViewById(R.id.maxamount1);
        installmentNum1 = findViewById(R.id.installment_num1);
        sod1 = findViewById(R.id.sod1);
        amount1 = findViewById(R.id.amount1);
        sodKol1 = findViewById(R.id.sodkol1);
        installmentAmount1 = findViewById(R.id.installment_amount1);
        blocked1 = findViewById(R.id.blocked1);
        opportunityCost1 = findViewById(R.id.opportunity_cost1);
        sepordehNeed1 = findViewById(R.id
                .sepordeh_need1);
        sepordehType1 = findViewById(R.id.sepordeh_type1);
        breakVam1 = findViewById(R.id.break_vam1);
        guaranteeType1 = findViewById(R.id.guarantee_type1);
        rules1 = findViewById(R.id.rules1);
        ancillaryCosts1 = findViewById(R.id.ancillary_costs1);

        activityTitle = findViewById(R.id.title_activity);

        loadComparison();

    }
}
