/*
 * Builds an installment report for the contracts found under a key: a detail list, a legend list,
 * a pie chart, a stacked bar chart, text totals and the time left until the last due date.
 * onCreate reads the key that newInstance stored in the arguments. onViewCreated opens the
 * database, loads the contracts into arr and wires the views. onActivityCreated, which the
 * platform calls after that, queries each contract's installments and builds both charts as HTML
 * pages with inline Chart.js scripts, splicing the data in as JavaScript array text. The sum and
 * count fields are scratch state shared by both chart loops, so what they hold depends on which
 * loop ran last.
 */
package com.norsavan.book.accounting.installments.lists;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.Installment;
import com.norsavan.book.accounting.installments.adapter.InstallmentDetailAdapter;
import com.norsavan.book.accounting.installments.adapter.LegendAdapter;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InstallmentReportFragment extends Fragment {
    RecyclerView installRecycler;
    RecyclerView allRecycler;

    WebView installChartWebView,allChartWebView;
    Button  allReportButton,installReportButton;
    ScrollView allReportScrollView;
    TextView totalPaidText,totalDueText,remainingTimeText;
    InstallmentDatabase helper;
    /**
     * Contract filter key, empty until onCreate copies it from the arguments; onViewCreated passes
     * it to getContracts.
     */
    String key = "";
    /**
     * Reassigned for each contract in both loops of onActivityCreated, so after the loops it holds
     * only the last contract's installments.
     */
    private List<Installment> installments;

    /**
     * Contracts used by both adapters and both chart loops, loaded once in onViewCreated; onResume
     * reuses this list without querying again.
     */
    private List<Contract> arr;


    /**
     * Running totals parsed with Long.parseLong from the installment amount strings: paid, unpaid
     * (all) and overdue (expire). The pie loop adds across every contract, while the bar loop
     * resets them for each contract.
     */
    Long paidSum = 0L;
    Integer paidCount = 0;

    Long allSum = 0L;
    Integer allCount = 0;

    Long expireSum = 0L;
    Integer expireCount = 0;
    /**
     * Latest end date found, as yyyy-MM-dd text; the empty string marks that no date has been
     * stored yet, which the first comparison in the pie loop checks.
     */
    String maxDate = "";

    @SuppressLint("NewApi")
    private void initViews(View view){
        installRecycler=view.findViewById(R.id.recycle);
        allRecycler=view.findViewById(R.id.all_recycle);

        allReportButton=view.findViewById(R.id.all_report);
        installReportButton=view.findViewById(R.id.install_report);

        allReportScrollView=view.findViewById(R.id.all_r_frm);
        installChartWebView=view.findViewById(R.id.WebView);
        remainingTimeText=view.findViewById(R.id.time_end);
        allChartWebView=view.findViewById(R.id.WebView1);

        totalPaidText=view.findViewById(R.id.all_mov);
        totalDueText=view.findViewById(R.id.price_all_mand);


        // Both lists scroll vertically in normal order, not reversed.
        installRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager. VERTICAL,false));
        allRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager. VERTICAL,false));


           // Shows the overall report and hides the installment list, then swaps the filled and
           // outline styles so that the filled button marks the active tab.
           allReportButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   installRecycler.setVisibility(View.GONE);
                   allReportScrollView.setVisibility(View.VISIBLE);


                   installReportButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_cyan_empty));
                   installReportButton.setTextColor(getActivity().getResources().getColor(R.color.cyan));

                   allReportButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_cyan_fill));
                   allReportButton.setTextColor(getActivity().getResources().getColor(R.color.white));
               }
           });

        // Mirror of the other listener: shows the installment list, hides the overall report and
        // gives this button the filled style.
        installReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installRecycler.setVisibility(View.VISIBLE);
                allReportScrollView.setVisibility(View.GONE);


                installReportButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_cyan_fill));
                installReportButton.setTextColor(getActivity().getResources().getColor(R.color.white));

                allReportButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_cyan_empty));
                allReportButton.setTextColor(getActivity().getResources().getColor(R.color.cyan));
            }
        });
    }

    /**
     * The key goes under "Key", the name onCreate reads back; arguments are restored when the
     * platform recreates the fragment, which constructor parameters would not be.
     */
    public static InstallmentReportFragment newInstance(String key) {
        InstallmentReportFragment fragment = new InstallmentReportFragment();
        Bundle args = new Bundle();
        args.putString("Key", key);
        fragment.setArguments(args);
        return fragment;
    }

    // Makes text safe to place inside a double-quoted JavaScript string in the chart page
    private static String escapeJs(String value) {
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("<", "\\u003c")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The detail adapter and the legend adapter both read the same arr list.
        installRecycler.setAdapter(new InstallmentDetailAdapter(getActivity(),arr));
        allRecycler.setAdapter(new LegendAdapter(getActivity(),arr));

        // JavaScript is needed for the inline Chart.js script. File access lets the page load
        // Chart.min.js from the base URL folder and the font named in the @font-face rule.
        installChartWebView.getSettings().setJavaScriptEnabled(true);
        installChartWebView.getSettings().setAllowContentAccess(true);
        installChartWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        installChartWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        installChartWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        installChartWebView.getSettings().setLoadWithOverviewMode(true);
        installChartWebView.getSettings().setUseWideViewPort(false);
        installChartWebView.getSettings().setAllowFileAccess(true);
        installChartWebView.getSettings().setAllowContentAccess(true);
        installChartWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        installChartWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        installChartWebView.getSettings().setDomStorageEnabled(true);
        installChartWebView.setVerticalScrollBarEnabled(false);
        installChartWebView.setHorizontalScrollBarEnabled(false);

        // Reset so that a repeat call on the same instance does not add onto totals left from an
        // earlier run.
        paidSum=0L;paidCount=0;
        allSum=0L;allCount=0;
        expireSum=0L;expireCount=0;
        maxDate="";

        // Due dates are parsed as yyyy-MM-dd into midnight local time of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // pie chart
        String chartLabels="";
        String chartValues="";
        String chartNames="";
        // One pie slice per contract: the title is the label, the colour is picked from the
        // contractId, and the size is arsum, the contract's unpaid total. The shared sums add up
        // across all contracts for the text totals further down.
        for(int i =0;i<arr.size();i++){

            Long arsum=0L;
            // Loads the installments whose install_rowid equals this contract's id, ordered by
            // rowid ascending; the maxDate step below relies on that order.
            installments = helper.listPayments("install_rowid="+arr.get(i).contractId, "state0", " rowid ASC", "");
            for(int j =0;j<installments.size();j++){
                if(installments.get(j).paid) {
                    paidSum = paidSum + Long.parseLong(installments.get(j).amount);
                    paidCount += 1;
                }
                else{
                    try {
                        Date d = sdf.parse(installments.get(j).dueDate);
                        Date n = new Date();
                        // Because d is midnight of the due day, an unpaid installment counts as
                        // overdue from the start of its due day onward.
                        if(n.after(d)){
                            expireCount +=1;
                            expireSum = expireSum + Long.parseLong(installments.get(j).amount);
                        }
                    }catch (ParseException e){G.showMessage(e.toString());}

                    // Every unpaid installment adds to the remaining totals, whether it is overdue
                    // or not, and even when its date failed to parse.
                    allSum = allSum + Long.parseLong(installments.get(j).amount);
                    arsum = arsum + Long.parseLong(installments.get(j).amount);
                    allCount += 1;
                }
            }

            chartLabels = chartLabels+"\""+escapeJs(arr.get(i).title)+"\",";
            // The index is contractId modulo (length minus one), so indices run from 0 to
            // length-2. For example, with 10 colours a contractId of 23 gives 23 % 9 = 5.
            chartValues = chartValues+"\""+G.chartColors[arr.get(i).contractId%(G.chartColors.length-1)]+"\",";
            // A contract with no unpaid installments adds 0, which gives a slice of zero size.
            chartNames = chartNames+arsum+",";

            try {
                // The due date of the last installment in rowid order, paid or not, is taken as
                // the contract's end date. maxDate keeps the latest of these across contracts;
                // formatting it back keeps it in yyyy-MM-dd form for the next parse.
                Date d = sdf.parse(installments.get(installments.size()-1).dueDate);
                if(maxDate.length()==0)
                    maxDate=sdf.format(d);
                else {
                    if(sdf.parse(maxDate).before(d))
                        maxDate=sdf.format(d);
                }
            }catch (ParseException e){G.showMessage(e.toString());}
        }
        // allSum greater than 0 means at least one unpaid installment exists across all contracts;
        // otherwise the remaining-time line is hidden.
        if(allSum>0){
            remainingTimeText.setVisibility(View.VISIBLE);
            try {
                Date d = sdf.parse(maxDate);
                Date n = new Date();

                // This is the difference from now to the latest end date, and toDays truncates it
                // to whole days. An end date in the past gives a negative count.
                long diffInMilli = d.getTime() -  n.getTime();
                long days = TimeUnit.MILLISECONDS.toDays(diffInMilli);

                long years=0;
                // Example: 800 days gives years = 800 / 365 = 2 and days = 800 % 365 = 70. Exactly
                // 365 days stays as 365 days with no year part, because the test is strictly
                // greater than.
                if(days>365){
                    years=days/365;
                    days=days%365;
                }
                if(years>0) {
                    // The label reads as time left until the end of installments, followed by the
                    // years and days.
                    remainingTimeText.setText("زمان مانده تا پایان اقساط: " + years + " سال " + days + " روز");
                }
                else
                    remainingTimeText.setText("زمان مانده تا پایان اقساط: " + days + " روز");
            }catch (ParseException e){G.showMessage(e.toString());}
        }
        else{
            remainingTimeText.setVisibility(View.GONE);
        }
        // totalPaidText shows the overdue sum and totalDueText shows the whole unpaid sum, each
        // labelled in toman. Both are set here because the bar loop below resets these fields.
        totalPaidText.setText("جمع اقساط معوق: "+G.formatNumber(expireSum+"")+" تومان");
        totalDueText.setText("جمع کل مانده بدهی: "+G.formatNumber(allSum+"")+" تومان");
        // Each accumulated string ends with a comma, which JavaScript array literals accept.
        // chartValues fills backgroundColor and chartNames fills data. The title and legend are
        // hidden, so contract names appear only through the legend list.
        String html="<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n" +
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}" +
                "body{\n" +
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
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: ["+chartLabels+"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: ["+chartValues+"],\n" +
                "        data: ["+chartNames+"]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n" +
                "\t  legend:{\n" +
                "\t\tdisplay:false\n" +
                "\t  }\n,\n" +
                "\t  animation: {\n" +
                "            duration:200\n" +
                "        }" +
                "    }\n" +
                "});\n"+
                "\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";
        // With this base URL, the relative src Chart.min.js resolves to the chart folder inside
        // the app assets.
        installChartWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);

//bar chart

        String barLabels="";
        String paidValues="";
        String expireValues="";
        String remainValues="";
        // In this second pass the shared fields are reset at the start of each contract, so each
        // bar holds only that contract's figures. After the loop, the fields hold only the last
        // contract's values.
        for(int i =0;i<arr.size();i++){

            paidSum = 0L;paidCount = 0;
            allSum = 0L;allCount = 0;
            expireSum = 0L;expireCount = 0;
            maxDate="";
            // This repeats the pie loop's query for the same contract.
            installments = helper.listPayments("install_rowid="+arr.get(i).contractId, "state0", " rowid ASC", "");
            for(int j =0;j<installments.size();j++){
                if(installments.get(j).paid) {
                    paidSum = paidSum + Long.parseLong(installments.get(j).amount);
                    paidCount += 1;
                }
                else{
                    try {
                        Date d = sdf.parse(installments.get(j).dueDate);
                        Date n = new Date();

                        if(n.after(d)){
                            if(maxDate.length()==0)
                                maxDate = sdf.format(d);
                            expireCount +=1;

                            expireSum = expireSum + Long.parseLong(installments.get(j).amount);
                        }
                    }catch (ParseException e){
                        G.showMessage(e.toString());
                    }

                    // As in the pie loop, allSum includes the overdue amounts as well as those not
                    // yet due.
                    allSum = allSum + Long.parseLong(installments.get(j).amount);
                    allCount += 1;
                }
            }

            barLabels = barLabels+"\""+escapeJs(arr.get(i).title)+"\",";
            expireValues = expireValues+expireSum+",";
            paidValues = paidValues+paidSum+",";
            remainValues = remainValues+allSum+",";

        }

         // Three stacked datasets in fixed colours (paid, overdue, remaining), with one bar per
         // contract in arr order. The y-axis callback shows 0 for values from -1 to 1 and divides
         // every other value by 1,000,000, so 2,500,000 is shown as 2.5.
         html="<!DOCTYPE html>\n" +
                    "    <html>\n" +
                    "    <head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <style >\n" +
                    "    @font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}" +
                    "body{\n" +
                    "    \tdirection:rtl;\n" +
                    "    \tfont-family:'sans';\n" +
                    "    \tfont-size:12px;}\n" +
                    "    </style>\n" +
                    "    </head>\n" +
                    "    <body>\n" +
                    "    <canvas id=\"bar-chart-grouped\" width=\"900\" height=\"500\"></canvas>\n" +
                    "    <script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n" +
                    "    <script type=\"text/javascript\">\n" +
                    "    window.onload = function() {\n" +
                    "    \n"+
                    "    Chart.defaults.global.defaultFontFamily = 'sans';" +
                    "Chart.defaults.global.defaultFontSize = 10;" +
                    "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                    "  type: 'bar',\n" +
                    "  data: {\n" +
                    "    labels: ["+barLabels+"],\n" +
                    "    datasets: [{\n" +
                    "      label: 'پرداختی',\n" +
                    "      backgroundColor: \"#02beca\",\n" +
                    "      data: ["+paidValues+"],\n" +
                    "    }, {\n" +
                    "      label: 'معوق',\n" +
                    "      backgroundColor: \"#018d9e\",\n" +
                    "      data: ["+expireValues+"],\n" +
                    "    },{\n" +
                    "      label: 'مانده',\n" +
                    "      backgroundColor: \"#d2f8f9\",\n" +
                    "      data: ["+remainValues+"],\n" +
                    "    } ],\n" +
                    "  },\n" +
                    "options: {\n" +
                    "      title: {\n" +
                    "        display: false,\n" +
                    "        text: 'Population growth (millions)'\n" +
                    "      },\n" +
                    "    tooltips: {\n" +
                    "      displayColors: true,\n" +
                    "      callbacks:{\n" +
                    "        mode: 'x',\n" +
                    "      },\n" +
                    "    },\n" +
                    "    scales: {\n" +
                    "      xAxes: [{\n" +
                    "        stacked: true,\n" +
                    "        gridLines: {\n" +
                    "          display: false,\n" +
                    "        },\n" +
                    "        barPercentage: 0.3" +
                    "      }],\n" +
                    "      yAxes: [{\n" +
                    "        stacked: true,\n" +
                    "        ticks: {\n" +
                    "          beginAtZero: true,\n" +
                    "                    // Include a dollar sign in the ticks\n" +
                    "                    callback: function(value, index, values) {\n" +
                    "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000;\n"+
                    "                    }\n"+
                    "        },\n" +
                    "        type: 'linear',\n" +
                    "      }]\n" +
                    "    },\n" +
                    "    legend: { display:false},\n" +
                    "  }\n" +
                    "});\n"+
                    "\n" +
                    "    \n" +
                    "    }\n" +
                    "    </script>\n" +
                    "    </body>\n" +
                    "    </html>";
            // Writes the whole bar page to the log under the tag "chart".
            Log.i("chart",html);

        // The same settings as the pie view, because this page also runs Chart.js and loads the
        // script and font from assets.
        allChartWebView.getSettings().setJavaScriptEnabled(true);
        allChartWebView.getSettings().setAllowContentAccess(true);
        allChartWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        allChartWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        allChartWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        allChartWebView.getSettings().setLoadWithOverviewMode(true);
        allChartWebView.getSettings().setUseWideViewPort(false);
        allChartWebView.getSettings().setAllowFileAccess(true);
        allChartWebView.getSettings().setAllowContentAccess(true);
        allChartWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        allChartWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        allChartWebView.getSettings().setDomStorageEnabled(true);
        allChartWebView.setVerticalScrollBarEnabled(false);
        allChartWebView.setHorizontalScrollBarEnabled(false);

        allChartWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on creation through newInstance, since getArguments() returns null for a
        // fragment built without arguments; the empty default covers a bundle that lacks "Key".
        key=getArguments().getString("Key", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the platform adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_report2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds both adapters each time the fragment resumes, reusing the arr list loaded in
        // onViewCreated.
        installRecycler.setAdapter(new InstallmentDetailAdapter(getActivity(),arr));
        allRecycler.setAdapter(new LegendAdapter(getActivity(),arr));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // helper and arr must be set before onActivityCreated runs, because that callback queries
        // through helper for each contract in arr.
        helper= new InstallmentDatabase(getActivity());
        arr = helper.getContracts(key, "2", " rowid DESC", "");
        initViews(view);
    }
}
