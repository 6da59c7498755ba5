/*
 * Shows the details of one loan fetched by id, with a report button that opens a popup. onCreate
 * stores the activity in context, binds the views, reads the id extra from the launching intent
 * and, when extras exist, calls loadLoanInfo. loadLoanInfo posts the id to Get_Loan_info.php and
 * fills the views from the JSON reply. The report button calls showReportDialog, which builds,
 * animates and shows a dialog from popup_vam_report and relies on context having been set first.
 */
package com.norsavan.book.accounting.loan.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ShowLoan extends AppCompatActivity {

    /**
     * One loan is shown, so there is a single set of views, which, unlike the compare screen,
     * includes date.
     */
    TextView activityTitle, nameFa, date, title, category, maxAmount, installmentNum, sod, amount, sodKol, installmentAmount,
            blocked, opportunityCost, sepordehNeed, sepordehType, breakVam, guaranteeType, rules, ancillaryCosts;
    ImageView image;
    /**
     * Holds this activity, set at the start of onCreate; showReportDialog uses it to build the
     * dialog and load the animation.
     */
    Context context;
    LinearLayout reportButton;
    /**
     * Replaced by a new Dialog on every showReportDialog call; stays null until the first one.
     */
    Dialog dialog = null;
    /**
     * Id from the launching intent; stays null when the intent carries no extras.
     */
    String loanId;

    /**
     * True only for an active, connected network; a null network info counts as offline.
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
     * Builds a new dialog on each call: no title bar, a transparent window background so the popup
     * layout draws its own shape, and dismissal by the back key or a touch outside.
     */
    public void showReportDialog(String status) {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.popup_vam_report);

        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);

        // The zoomin animation is set to 200 ms whatever the resource declares, then G.scaleWidth
        // is applied to the same root layout.
        Animation ZoomIn = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        ZoomIn.setDuration(200);
        rootLayout.startAnimation(ZoomIn);
        G.scaleWidth(rootLayout, 1.1235955f, true);

        EditText name_family = dialog.findViewById(R.id.namefamily);
        Button search = dialog.findViewById(R.id.search);


        dialog.show();
    }


    /**
     * Posts id as the rowid body field and fills the single set of views from the reply; an
     * offline device gets a message and no request is made.
     */
    public void loadLoanInfo(String id) {
        if (isOnline()) {
            // Same 8-second connect, read and write limits as the compare screen; a stalled server
            // ends in onError.
            OkHttpClient okClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();

            Log.i("fetch", ShowLoan.class.getName() + 1);

            AndroidNetworking.post(G.baseUrl + "Get_Loan_info.php")
                    .addBodyParameter("rowid", id)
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
                                    // A key missing from the reply makes getString throw, skipping
                                    // to the catch and leaving that view and every later one as it
                                    // was.
                                    JSONObject json = new JSONObject(response.toString());
                                    activityTitle.setText(json.getString("title"));
                                    title.setText(json.getString("title"));
                                    Glide
                                            .with(ShowLoan.this)
                                            .load(G.siteUrl + json.getString("img"))
                                            .into(image);
                                    nameFa.setText(json.getString("namefa"));
                                    // date is shown as sent, with no formatting.
                                    date.setText(json.getString("date"));
                                    category.setText(json.getString("category"));
                                    maxAmount.setText(G.formatNumber(json.getString("maxamount")));
                                    installmentNum.setText(json.getString("installment_num"));
                                    sod.setText(json.getString("sod"));
                                    amount.setText(json.getString("amount"));
                                    sodKol.setText(G.formatNumber(json.getString("sodkol")));
                                    installmentAmount.setText(G.formatNumber(json.getString("installment_amount")));
                                    // Only the exact string "0" picks the first label in lightred;
                                    // any other value picks the second label in green_.
                                    if (json.getString("blocked").equals("0")) {
                                        blocked.setText("ندارد");
                                        blocked.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        blocked.setText("دارد");
                                        blocked.setTextColor(getResources().getColor(R.color.green_));
                                    }
                                    // opportunity_cost is shown as sent here, without
                                    // G.formatNumber.
                                    opportunityCost.setText(json.getString("opportunity_cost"));

                                    if (json.getString("sepordeh_need").equals("0")) {
                                        sepordehNeed.setText("ندارد");
                                        sepordehNeed.setTextColor(getResources().getColor(R.color.lightred));
                                    } else {
                                        sepordehNeed.setText("دارد");
                                        sepordehNeed.setTextColor(getResources().getColor(R.color.green_));
                                    }

                                    sepordehType.setText(json.getString("sepordeh_type"));
                                    breakVam.setText(json.getString("break"));
                                    // These values are parsed as HTML, so their tags render as
                                    // styling.
                                    guaranteeType.setText(Html.fromHtml(json.getString("guarantee_type")));
                                    rules.setText(Html.fromHtml(json.getString("rules")));
                                    ancillaryCosts.setText(Html.fromHtml(json.getString("ancillary_costs")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.i("main", error.toString());
                            // The same message covers timeouts, HTTP errors and connection
                            // failures.
                            G.showMessage("اینترنت متصل نیست");
                        }
                    });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_loan);
        context = this;

        // setStatusBarColor exists only from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loan_gray));
        }

        activityTitle = findViewById(R.id.title_activity);
        nameFa = findViewById(R.id.namefa);
        date = findViewById(R.id.date);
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
        reportButton = findViewById(R.id.btn_report);

        ImageView back_btn = findViewById(R.id.img_back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // A launch with no extras loads nothing, and the views keep their layout text; with extras
        // but no "id" key, loanId is null and loadLoanInfo is still called.
        if (getIntent().getExtras() != null) {
            loanId = getIntent().getExtras().getString("id");
            loadLoanInfo(loanId);
        }

        // The request is asynchronous, so this listener is attached right away and the report
        // button works whether or not the reply has arrived.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog("");
            }
        });

    }
}
