/*
 * Shows one installment contract, chosen by the "id" string extra: its header, its list of
 * payments, totals for paid, unpaid and overdue payments, and a pie chart of those counts.
 * onCreate loads the payment rows and the contract record from InstallmentDatabase, fills the
 * header, and then calls refreshSummary. refreshSummary recomputes the totals from the items
 * field, shows them, writes a state code back to the database and then calls loadChart, which
 * reads the same counters. reloadItems repeats the query and the refresh.
 */
package com.norsavan.book.accounting.installments.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.Installment;
import com.norsavan.book.accounting.installments.adapter.InstallmentAdapter;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Show_installment extends AppCompatActivity {

    /**
     * Payment rows of the current contract in ascending rowid order; the first and last entries
     * are taken as the start and end of the schedule.
     */
    private List<Installment> items;

    private RecyclerView installmentList;
    TextView titleView, subtitleView, startDateView, endDateView, unpaidCountView, unpaidAmountView, paidCountView, paidAmountView, overdueCountView, overdueAmountView, totalDueView;
    ImageView backButton, typeImage;
    InstallmentDatabase repository;
    Contract summary;
    /**
     * Running totals that refreshSummary rebuilds from zero on each call; loadChart reads the
     * counts, so they must be filled before it runs.
     */
    long paidTotal = 0, unpaidTotal = 0, overdueTotal = 0;
    int paidCount = 0, unpaidCount = 0, overdueCount = 0;
    /**
     * Due date of the first overdue row in list order, as yyyy-MM-dd, or empty when none is
     * overdue.
     */
    String firstOverdueDate = "";

    /**
     * Recomputes every total from items, updates the summary views, stores the contract state and
     * redraws the chart. For example, three payments of 100 where one is paid, one is past due and
     * one is due in the future give paid 100 (1), unpaid 200 (2), overdue 100 (1), and the stored
     * state is -1.
     */
    private void refreshSummary() {
        paidTotal = 0;
        paidCount = 0;
        unpaidTotal = 0;
        unpaidCount = 0;
        overdueTotal = 0;
        overdueCount = 0;
        firstOverdueDate = "";
        // Due dates are stored as yyyy-MM-dd, which this pattern parses and formats.
        SimpleDateFormat dateformatJavaSQL = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).paid) {
                // Amounts are numeric strings; a value that is not a whole number throws
                // NumberFormatException and stops the refresh.
                paidTotal += Long.parseLong(items.get(i).amount);
                ++paidCount;
            } else {

                try {
                    // The parsed date is midnight at the start of the due day.
                    Date db_date = dateformatJavaSQL.parse(items.get(i).dueDate);

                    // Because the due date is midnight, a payment counts as overdue from the start
                    // of its due day onward.
                    if (new Date().after(db_date)) {
                        if (firstOverdueDate.length() == 0)
                            firstOverdueDate = dateformatJavaSQL.format(db_date);
                        ++overdueCount;
                        overdueTotal += Long.parseLong(items.get(i).amount);
                    }

                } catch (ParseException e) {
                    // An unparseable date is reported and the row is not counted as overdue, but
                    // it still adds to the unpaid totals below.
                    G.showMessage(e.toString());
                }
                // Every unpaid row is added here, overdue or not, so the overdue figures are a
                // subset of the unpaid ones.
                unpaidTotal += Long.parseLong(items.get(i).amount);
                ++unpaidCount;

            }
        }

        unpaidAmountView.setText(G.formatNumber("" + unpaidTotal) + " تومان");
        unpaidCountView.setText("جمع مانده (" + unpaidCount + " قسط)");
        paidAmountView.setText(G.formatNumber("" + paidTotal) + " تومان");
        paidCountView.setText("جمع پرداخت شده (" + paidCount + " قسط)");
        overdueAmountView.setText(G.formatNumber("" + overdueTotal) + " تومان");
        overdueCountView.setText("جمع معوق (" + overdueCount + " قسط)");
        // The total debt line shows the same unpaid sum as the unpaid amount view.
        totalDueView.setText("کل بدهی " + G.formatNumber("" + unpaidTotal) + " تومان");
        // -1: has overdue installments, 1: fully paid, 0: in progress
        repository.updateInstallmentState(getIntent().getExtras().getString("id"), overdueTotal > 0 ? -1 : (unpaidTotal == 0 ? 1 : 0));
        // The chart is rebuilt last so that it uses the counts computed above.
        this.loadChart();
    }

    /**
     * Loads an inline HTML page into the layout's WebView that draws a pie chart of unpaid, paid
     * and overdue counts with Chart.js.
     */
    private void loadChart() {
        WebView webview = findViewById(R.id.WebView);
        // API 19 and later use a hardware layer for the WebView; older versions fall back to
        // software rendering.
        if (Build.VERSION.SDK_INT >= 19) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else {

            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The chart is drawn by a script inside the page, so the page will not render without
        // JavaScript.
        webview.getSettings().setJavaScriptEnabled(true); // enable javascript
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String newUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0";
        webview.getSettings().setUserAgentString(newUA);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowContentAccess(true);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // The counts are spliced into the data array in the order unpaid, paid, overdue, matching
        // the three background colors.
        String text = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n" +
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"1000\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n" +
                "<script type=\"text/javascript\">\n" +
                "window.onload = function() {\n" +
                "\n" +
                "Chart.defaults.global.defaultFontFamily = 'sans';Chart.defaults.global.defaultFontSize = 10;new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: [\"پرداخت نشده\", \" پرداختی\", \"مغوق\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#d2f8f9\", \"#02beca\",\"#018d9e\"],\n" +
                "        data: [" + unpaidCount + "," + paidCount + "," + overdueCount + "]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n" +
                "\t  legend:{\n" +
                "\t\tdisplay:false\n" +
                "\t  }\n" +
                ",\n" +
                "\t  animation: {\n" +
                "            duration:200\n" +
                "        }    }\n" +
                "});\n" +
                "\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";

        // With this base URL, the relative Chart.min.js script resolves to the chart folder in the
        // app assets, and the font is loaded from the fonts asset folder.
        webview.loadDataWithBaseURL("file:///android_asset/chart/", text, "text/html", "UTF-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_installment);
        // Status bar color can only be set from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan));
        }
        G.initActivity(Show_installment.this);
        installmentList = findViewById(R.id.recycle);
        titleView = findViewById(R.id.title_activity);
        subtitleView = findViewById(R.id.subtitle_activity);
        backButton = findViewById(R.id.img_back);
        startDateView = findViewById(R.id.date_start);
        endDateView = findViewById(R.id.date_end);
        typeImage = findViewById(R.id.smallimage);
        unpaidCountView = findViewById(R.id.num_mand);
        unpaidAmountView = findViewById(R.id.price_mand);
        paidCountView = findViewById(R.id.num_pay);
        paidAmountView = findViewById(R.id.price_pay);
        overdueCountView = findViewById(R.id.num_mov);
        overdueAmountView = findViewById(R.id.price_mov);
        totalDueView = findViewById(R.id.price_all_mand);


        installmentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        repository = new InstallmentDatabase(this);

        // The filter string is built by appending the id extra to install_rowid=, and the extra
        // must be present, otherwise getExtras or getString yields null.
        items = repository.listPayments("install_rowid=" + getIntent().getExtras().getString("id"), "state0", " rowid ASC", "");
        summary = repository.getInstallment(getIntent().getExtras().getString("id"));
        // The adapter is given the list loaded here.
        installmentList.setAdapter(new InstallmentAdapter(Show_installment.this, items));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.setText(summary.title);
        // The contract total is formatted by G.formatNumber and wrapped in parentheses.
        subtitleView.setText("(" + G.formatNumber(summary.totalPrice) + " تومان)");
        // The first row's due date is split on "-" into year, month and day and converted to a
        // Jalali date joined with "/". This needs at least one row; an empty list throws
        // IndexOutOfBoundsException.
        String start_date = DateConverter.toJalaliString(Integer.parseInt(items.get(0).dueDate.split("-")[0]),
                Integer.parseInt(items.get(0).dueDate.split("-")[1]),
                Integer.parseInt(items.get(0).dueDate.split("-")[2]), "/");
        startDateView.setText("تاریخ شروع اقساط: " + start_date);
        // The last row's due date gives the end date in the same way.
        String end_date = DateConverter.toJalaliString(Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[0]),
                Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[1]),
                Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[2]), "/");
        endDateView.setText("تاریخ پایان اقساط: " + end_date);

        // The kind selects the header icon; any other kind leaves the layout's default image in
        // place.
        switch (summary.kind) {
            case 1:
                // iconIndex is one-based, so 1 selects G.bankIcons[0].
                typeImage.setImageResource(G.bankIcons[summary.iconIndex - 1]);
                break;
            case 2:
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.lizing_ic));

                break;
            case 3:
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.komak_ic));
                // Kinds 3 and 4 hide the subtitle that shows the total price.
                subtitleView.setVisibility(View.GONE);
                break;
            case 4:
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.shahrie_ic));
                subtitleView.setVisibility(View.GONE);
                break;
        }


        // Must run after the views and repository are assigned, since it writes to those views and
        // to the database.
        refreshSummary();

    }

    /**
     * Re-runs the onCreate query for the same contract and recomputes the summary, stored state
     * and chart from the new rows.
     */
    public void reloadItems() {
        items = repository.listPayments("install_rowid=" + getIntent().getExtras().getString("id"), "state0", " rowid ASC", "");
        refreshSummary();
    }
}
