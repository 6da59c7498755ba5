/*
 * Builds a cheque report screen from six WebView charts and a set of summary TextViews, all filled
 * from ChequeDatabase queries over a Jalali date range the user picks. Each loader runs its
 * queries, copies counts and totals out of the string fields of the returned Cheque objects, and
 * writes them into text labels or into an HTML page. That page draws the chart with the bundled
 * Chart.min.js script. The fragment shares two one-element arrays, fromDate and toDate, that hold
 * a "year/month/day" picker string or an empty string. The date picker writes into them, and every
 * loader reads them. onViewCreated must bind the views and create chequeRepository before the
 * first round of loads, and the filter dialog's search and clear buttons rerun all six loaders
 * against rootView.
 */
package com.norsavan.book.accounting.cheque.archive;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.util.DateConverter;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every loader reads the shared range arrays and chequeRepository, so none may run before
 * onViewCreated has set them. loadPieChart also writes into the summary TextViews bound there.
 */
public class ChequeReportFragment extends Fragment {

    /**
     * Only loadPieChart fills these labels. numPay and pricePay take the status count and the
     * holderName total, numGive and priceGive take the personId count and the amount total, and
     * priceDif gets the signed difference of the two totals.
     */
    TextView numPay;
    TextView pricePay;
    TextView numGive;
    TextView priceGive;
    TextView priceDif;
    /**
     * Opens the filter dialog. Its caption is replaced after search with the chosen range, and
     * after clear with the default prompt.
     */
    Button filterButton;
    /**
     * Created once in onViewCreated and null before that, so calling any load method earlier would
     * fail on the first query.
     */
    ChequeDatabase chequeRepository;

    /**
     * Stores param1 in the argument bundle under the key "Key" before the fragment is handed back.
     */
    public static ChequeReportFragment newInstance(String param1) {
        ChequeReportFragment fragment = new ChequeReportFragment();
        Bundle args = new Bundle();
        args.putString("Key", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view passed to onViewCreated, kept so the filter dialog's buttons can reload the charts
     * later. It is assigned only after the first round of loads, so it is still null while they
     * run.
     */
    View rootView;

    /**
     * Fills WebView1 with a grouped bar chart covering six consecutive months. The range starts at
     * the month of fromDate, or at the current Jalali month when fromDate is empty, and moves
     * forward. Each month gets one getMonthPayReceiveTotals call. The returned object supplies two
     * numeric series in bankName and accountNumber, and the month name is written into its
     * holderName to serve as the bar label.
     */
    private void loadBarChart(View view) {
        WebView web_view = view.findViewById(R.id.WebView1);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // A fixed desktop-browser user-agent string is reported for any request the page makes.
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        // Six slots, one per month in walk order. The loop overwrites every slot in each of its
        // three branches, so these default objects never reach the HTML.
        Cheque record[]={new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque()};
        // Indexed by month-1, so month must stay within 1..12. The wrap step at the end of each
        // loop pass keeps it there.
        String[] monthNames = {"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان",
                "آذر","دی","بهمن","اسفند"};
        Calendar cal=Calendar.getInstance();
        // Today's Gregorian date is converted to a Jalali string whose parts are separated by "-"
        // as year-month-day. Calendar.MONTH is zero-based, hence the +1 before conversion.
        String date = DateConverter.toJalaliString(cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DATE),"-");
        int month=Integer.valueOf(date.split("-")[1]);
        int year=Integer.valueOf(date.split("-")[0]);
        // An empty fromDate means no filter, and the walk starts from today. Otherwise it holds
        // the picker's unpadded "year/month/day" text: "1402/11/5" gives month 11 and year 1402,
        // and the day is ignored. A non-numeric part would make Integer.valueOf throw
        // NumberFormatException.
        if(fromDate[0].length()>0){
            month=Integer.valueOf(fromDate[0].split("/")[1]);
            year=Integer.valueOf(fromDate[0].split("/")[0]);
        }
        // months 1-6 have 31 days, 7-11 have 30, month 12 is queried up to day 29
        for(int j=0;j<6;j++){
            // The three branches differ only in the last day passed as the query's upper bound.
            // Both bounds are Jalali dates of the same month, converted to Gregorian strings
            // before they reach the query.
            if(month>=1 && month<=6){
                // Example: month 3 of 1402 queries the Jalali range 1402/3/1 to 1402/3/31 in
                // converted form.
                record[j]=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,31,"-"));
                Cheque tm=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,31,"-"));
                Log.i("sql",tm.bankName+"  |   "+tm.accountNumber);
                // The month name overwrites holderName on the object the query returned. The chart
                // labels are read from that field, so this assignment must follow the assignment
                // to record[j].
                record[j].holderName=monthNames[month-1];
            }
            else if(month>=7 && month<=11){
                // Months 7 to 11 end the query range on day 30. Example: month 9 of 1402 covers
                // 1402/9/1 to 1402/9/30.
                record[j]=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,30,"-"));
                Cheque tm=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,30,"-"));
                Log.i("sql",tm.bankName+"  |   "+tm.accountNumber);
                record[j].holderName=monthNames[month-1];
            }
            else
            {
                // Reached for month 12. The range ends on day 29, so a day-30 entry in that month
                // falls outside this chart.
                record[j]=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Cheque tm=chequeRepository.getMonthPayReceiveTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Log.i("sql",tm.bankName+"  |   "+tm.accountNumber);
                record[j].holderName=monthNames[month-1];
            }

            // Moves to the next month. After month 12 it wraps to 1 and the year increases.
            // Starting at month 10 of 1402, the six slots hold months 10, 11 and 12 of 1402, then
            // months 1, 2 and 3 of 1403.
            month++;
            if(month>12){
                month=1;
                year++;
            }
        }
        // Built by plain concatenation. Month names go inside single-quoted JS strings, and
        // bankName and accountNumber go in unquoted, so each must be a JS number literal for the
        // data arrays to parse. A null field is concatenated as the text null. The y-axis callback
        // prints 0 for values from -1 to 1, and otherwise prints the value divided by 1,000,000
        // followed by a Persian word, so 2500000 shows as 2.5 and that word.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"450\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'bar',\n" +
                "    data: {\n" +
                "      labels: ['"+record[0].holderName+"', '"+
                record[1].holderName+"', '"+record[2].holderName+"', '"+record[3].holderName+"', '"+record[4].holderName+"', '"+record[5].holderName+"'],\n" +
                "      datasets: [\n" +
                "        {\n" +
                "          label: \"دریافتی\",\n" +
                "          backgroundColor: \"#209d03\",\n" +
                "          data: ["+record[0].bankName+","+record[1].bankName+","+record[2].bankName+","+record[3].bankName+","+record[4].bankName+","+record[5].bankName+"]\n" +
                "        }, {\n" +
                "          label: \"پرداختی\",\n" +
                "          backgroundColor: \"#fe0000\",\n" +
                "          data: ["+record[0].accountNumber+","+record[1].accountNumber+","+record[2].accountNumber+","+record[3].accountNumber+","+record[4].accountNumber+","+record[5].accountNumber+"]\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Population growth (millions)'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  }\n"+
                ",\n" +
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        },"+
                "scales: {\n" +
                "            yAxes: [{\n" +
                "                ticks: {\n" +
                "                    // Include a dollar sign in the ticks\n" +
                "                    callback: function(value, index, values) {\n" +
                "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000+'میلیون ';\n" +
                "                    }\n" +
                "                }\n" +
                "            }]\n" +
                "        }"+
                "    }\n" +
                "});\n"+
                "\n"+
                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }

    /**
     * Fills WebView3 with a five-series line chart covering six months that end at the month of
     * toDate, or at the current Jalali month when toDate is empty. Months are gathered newest
     * first into record[0..5]. Each month's getPaidMonthStatusTotals result supplies the five
     * series from bankName, serial, accountNumber, branch and phone, and holderName carries the
     * month label.
     */
    private void loadLineChart(View view) {
        WebView web_view = view.findViewById(R.id.WebView3);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        Cheque record[]={new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque()};
        String[] monthNames = {"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان",
                "آذر","دی","بهمن","اسفند"};
        Calendar cal=Calendar.getInstance();
        String date = DateConverter.toJalaliString(cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DATE),"-");
        int month=Integer.valueOf(date.split("-")[1]);
        int year=Integer.valueOf(date.split("-")[0]);
        // Keyed on toDate rather than fromDate, because this chart counts backwards from the end
        // of the range. Only the year and month parts are read.
        if(toDate[0].length()>0){
            month=Integer.valueOf(toDate[0].split("/")[1]);
            year=Integer.valueOf(toDate[0].split("/")[0]);
        }
        for(int j=0;j<6;j++){
            if(month>=1 && month<=6){
                // The upper bound follows the same three-way month-length split as loadBarChart.
                // Here month 5 of 1403 covers 1403/5/1 to 1403/5/31.
                record[j]=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,31,"-"));
                Cheque tm=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,31,"-"));
                // Sets the label after the query result has replaced the slot, for the same reason
                // as in loadBarChart.
                record[j].holderName=monthNames[month-1];
            }
            else if(month>=7 && month<=11){
                record[j]=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,30,"-"));
                Cheque tm=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,30,"-"));
                record[j].holderName=monthNames[month-1];
            }
            else
            {
                record[j]=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Cheque tm=chequeRepository.getPaidMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Log.i("sql",tm.bankName+"  |   "+tm.accountNumber);
                record[j].holderName=monthNames[month-1];
            }

            // Steps back one month. Below 1 it wraps to 12 and the year decreases. Starting at
            // month 2 of 1403, the slots hold months 2 and 1 of 1403, then months 12, 11, 10 and 9
            // of 1402.
            month--;
            if(month<1){
                month=12;
                year--;
            }
        }
        // Labels and every data array are written from record[5] down to record[0], so the x-axis
        // runs from the oldest month to the newest. The numeric fields go in unquoted, so each
        // must be a number literal. Series order, labels and colours are the same as in
        // loadLineChartPeriods.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"450\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "  type: 'line',\n" +
                "  data: {\n" +
                "    labels: ['"+record[5].holderName+"', '"+
                record[4].holderName+"', '"+record[3].holderName+"', '"+record[2].holderName+"', '"+record[1].holderName+"', '"+record[0].holderName+"'],\n" +
                "    datasets: [{ \n" +
                "        data: ["+record[5].bankName+","+record[4].bankName+","+record[3].bankName+","+record[2].bankName+","+record[1].bankName+","+record[0].bankName+"],\n" +
                "        label: \"پاس شده\",\n" +
                "        borderColor: \"#0f7801\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].serial+","+record[4].serial+","+record[3].serial+","+record[2].serial+","+record[1].serial+","+record[0].serial+"],\n" +
                "        label: \"تاریخ گذشته\",\n" +
                "        borderColor: \"#a700fe\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].accountNumber+","+record[4].accountNumber+","+record[3].accountNumber+","+record[2].accountNumber+","+record[1].accountNumber+","+record[0].accountNumber+"],\n" +
                "        label: \"برگشتی\",\n" +
                "        borderColor: \"#c20404\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].branch+","+record[4].branch+","+record[3].branch+","+record[2].branch+","+record[1].branch+","+record[0].branch+"],\n" +
                "        label: \"ضمانت\",\n" +
                "        borderColor: \"#ffc001\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].phone+","+record[4].phone+","+record[3].phone+","+record[2].phone+","+record[1].phone+","+record[0].phone+"],\n" +
                "        label: \"ابطال\",\n" +
                "        borderColor: \"#676767\",\n" +
                "        fill: false\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                " options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Population growth (millions)'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  },\n"+
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        },\n"+
                "scales: {\n" +
                "            yAxes: [{\n" +
                "                ticks: {\n" +
                "                    // Include a dollar sign in the ticks\n" +
                "                    callback: function(value, index, values) {\n" +
                "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000+'میلیون ';\n" +
                "                    }\n" +
                "                }\n" +
                "            }]\n" +
                "        }"+
                "    }\n" +
                "});\n"+
                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        // Loading new content replaces the page WebView3 showed before, which is how a filter
        // change redraws this chart.
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }

    /**
     * Uses the same six-month backward walk and page template as loadLineChart, but draws into
     * WebView5 and takes its numbers from getReceivedMonthStatusTotals.
     */
    private void loadLineChartPeriods(View view) {
        WebView web_view = view.findViewById(R.id.WebView5);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        Cheque record[]={new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque(),
                new Cheque()};
        String[] monthNames = {"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان",
                "آذر","دی","بهمن","اسفند"};
        Calendar cal=Calendar.getInstance();
        String date = DateConverter.toJalaliString(cal.get(Calendar.YEAR),(cal.get(Calendar.MONTH)+1),cal.get(Calendar.DATE),"-");
        int month=Integer.valueOf(date.split("-")[1]);
        int year=Integer.valueOf(date.split("-")[0]);
        // Also keyed on toDate, so if only fromDate is set this chart still ends at the current
        // month.
        if(toDate[0].length()>0){
            month=Integer.valueOf(toDate[0].split("/")[1]);
            year=Integer.valueOf(toDate[0].split("/")[0]);
        }
        for(int j=0;j<6;j++){
            if(month>=1 && month<=6){
                // Months 1 to 6 are bounded by day 31, with the same three-way split as the other
                // monthly loaders.
                record[j]=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,31,"-"));
                Cheque tm=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,31,"-"));
                record[j].holderName=monthNames[month-1];
            }
            else if(month>=7 && month<=11){
                record[j]=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,30,"-"));
                Cheque tm=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,30,"-"));
                record[j].holderName=monthNames[month-1];
            }
            else
            {
                record[j]=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),
                        DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Cheque tm=chequeRepository.getReceivedMonthStatusTotals(DateConverter.toGregorianPaddedString(year,month,1,"-"),DateConverter.toGregorianPaddedString(year,month,29,"-"));
                Log.i("sql",tm.bankName+"  |   "+tm.accountNumber);
                // The month name replaces holderName on the returned object, which supplies the
                // x-axis labels.
                record[j].holderName=monthNames[month-1];
            }

            // Backward wrap from month 1 to month 12 of the previous year, matching loadLineChart.
            month--;
            if(month<1){
                month=12;
                year--;
            }
        }
        // The template matches loadLineChart's line for line, so only this method's records differ
        // between WebView3 and WebView5. Index 0 of each data array is record[5], the oldest
        // month.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"450\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "  type: 'line',\n" +
                "  data: {\n" +
                "    labels: ['"+record[5].holderName+"', '"+
                record[4].holderName+"', '"+record[3].holderName+"', '"+record[2].holderName+"', '"+record[1].holderName+"', '"+record[0].holderName+"'],\n" +
                "    datasets: [{ \n" +
                "        data: ["+record[5].bankName+","+record[4].bankName+","+record[3].bankName+","+record[2].bankName+","+record[1].bankName+","+record[0].bankName+"],\n" +
                "        label: \"پاس شده\",\n" +
                "        borderColor: \"#0f7801\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].serial+","+record[4].serial+","+record[3].serial+","+record[2].serial+","+record[1].serial+","+record[0].serial+"],\n" +
                "        label: \"تاریخ گذشته\",\n" +
                "        borderColor: \"#a700fe\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].accountNumber+","+record[4].accountNumber+","+record[3].accountNumber+","+record[2].accountNumber+","+record[1].accountNumber+","+record[0].accountNumber+"],\n" +
                "        label: \"برگشتی\",\n" +
                "        borderColor: \"#c20404\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].branch+","+record[4].branch+","+record[3].branch+","+record[2].branch+","+record[1].branch+","+record[0].branch+"],\n" +
                "        label: \"ضمانت\",\n" +
                "        borderColor: \"#ffc001\",\n" +
                "        fill: false\n" +
                "      }, { \n" +
                "        data: ["+record[5].phone+","+record[4].phone+","+record[3].phone+","+record[2].phone+","+record[1].phone+","+record[0].phone+"],\n" +
                "        label: \"ابطال\",\n" +
                "        borderColor: \"#676767\",\n" +
                "        fill: false\n" +
                "      }\n" +
                "    ]\n" +
                "  },\n" +
                " options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Population growth (millions)'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  },\n"+
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        },\n"+
                "scales: {\n" +
                "            yAxes: [{\n" +
                "                ticks: {\n" +
                "                    // Include a dollar sign in the ticks\n" +
                "                    callback: function(value, index, values) {\n" +
                "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000+'میلیون ';\n" +
                "                    }\n" +
                "                }\n" +
                "            }]\n" +
                "        }"+
                "    }\n" +
                "});\n"+
                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        // Loads into WebView5 with the asset chart folder as the base, so Chart.min.js resolves as
        // in the other charts.
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }

    /**
     * Builds the pay/receive summary. A single getPayReceiveSummary call over the selected range
     * fills the four summary TextViews, the coloured balance label and a four-slice pie chart in
     * WebView.
     */
    private void loadPieChart(View view) {
        WebView web_view = view.findViewById(R.id.WebView);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        // A date clause is built only when both ends are set; otherwise it is empty and this
        // method adds no date restriction. Each picker date is split into year, month and day and
        // converted to a Gregorian string. The column's slashes become dashes so BETWEEN compares
        // text of the same form, and BETWEEN includes both ends. For example, "1402/1/1" to
        // "1402/12/29" becomes a BETWEEN over the two converted strings.
        String dateCondition = (fromDate[0].length() > 0 && toDate[0].length() > 0) ?
                " replace(cheque.date_check,'/','-') BETWEEN '"+ DateConverter.toGregorianPaddedString(Integer.valueOf(fromDate[0].split("/")[0]),
                 Integer.valueOf(fromDate[0].split("/")[1]), Integer.valueOf(fromDate[0].split("/")[2]),"-")+
                "' and '"+DateConverter.toGregorianPaddedString(Integer.valueOf(toDate[0].split("/")[0]),
                Integer.valueOf(toDate[0].split("/")[1]),
                Integer.valueOf(toDate[0].split("/")[2]),"-")+"'" : "";
        // The result carries its figures in string fields. status and personId are printed as item
        // counts, holderName and amount are the two totals, and bankName and accountNumber only
        // feed the last two pie slices.
        Cheque record = chequeRepository.getPayReceiveSummary(dateCondition);

        // The count is printed as returned, while the total goes through G.formatNumber before the
        // currency word is appended.
        numPay.setText("جمع چک های پرداختی ("+record.status+" فقره)");
        pricePay.setText(G.formatNumber(record.holderName)+" ریال ");

        numGive.setText("جمع چک های دریافتی ("+record.personId+" فقره)");
        priceGive.setText(G.formatNumber(record.amount)+" ریال ");

        // holderName and amount must parse as whole numbers, or Long.valueOf throws
        // NumberFormatException. Example: 500000 and 200000 give a total of 300000. Equal totals
        // give 0, which counts as non-positive.
        long total = Long.valueOf(record.holderName) - Long.valueOf(record.amount);
        // A positive difference selects the red rounded background, and zero or negative selects
        // the green one. The decision uses the same total as the text below, so colour and sign
        // always agree.
        priceDif.setBackground(getActivity()
                .getResources().getDrawable(total > 0 ?
                        R.drawable.bg_round_red__ : R.drawable.bg_round_green_));
        // The positive branch prints the difference followed by " -". The other branch negates the
        // difference, so the printed figure is never negative. For example, 200000 and 500000 give
        // -300000, which is printed as 300000 with no sign.
        priceDif.setText("تراز "+(total > 0 ?
                G.formatNumber((""+(Long.valueOf(record.holderName).longValue()-Long.valueOf(record.amount).longValue())))+" -" :
                G.formatNumber(""+(((Long.valueOf(record.holderName)-Long.valueOf(record.amount)) * (-1))))+"")
        );

        // Slice data are holderName, amount, bankName and accountNumber, matched by position to
        // the four labels and four colours. These values are also inserted unquoted, so they must
        // be numeric for the array to parse. The canvas is square (1000 by 1000), unlike the 1000
        // by 450 canvas used by the bar and line charts.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"1000\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: [\"پرداختی\", \"دریافتی\", \"گذشته\", \" گذشته\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#fe0000\", \"#209d03\",\"#7ccc69\",\"#ff6c6c\"],\n" +
                "        data: ["+record.holderName+","+record.amount+","+record.bankName+","+record.accountNumber+"]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  }\n"+
                ",\n" +
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        }"+
                "    }\n" +
                "});\n"+

                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        // Uses the same asset base as the other charts, so the relative script and the font path
        // resolve the same way.
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }

    /**
     * Builds the status breakdown from getPaidStatusSummary. Five TextViews each receive a count
     * and a total, and a five-slice pie chart in WebView2 shows the five totals.
     */
    private void loadStatusChart(View view) {
        WebView web_view = view.findViewById(R.id.WebView2);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        // When both ends are set this builds the same inclusive BETWEEN as loadPieChart. Unlike
        // loadPieChart, the no-filter case still restricts rows: it keeps cheques whose dash-form
        // date sorts before SQLite's date('now'), which is a YYYY-MM-DD string. The comparison is
        // textual, so it depends on the stored dates being zero-padded the same way.
        String dateCondition = (fromDate[0].length() > 0 && toDate[0].length() > 0) ?
                " replace(cheque.date_check,'/','-') BETWEEN '" + DateConverter.toGregorianPaddedString(Integer.valueOf(fromDate[0].split("/")[0]),
                        Integer.valueOf(fromDate[0].split("/")[1]), Integer.valueOf(fromDate[0].split("/")[2]),"-")+
                        "' and '"+DateConverter.toGregorianPaddedString(Integer.valueOf(toDate[0].split("/")[0]),
                        Integer.valueOf(toDate[0].split("/")[1]),
                        Integer.valueOf(toDate[0].split("/")[2]),"-")+"'" :
                " replace(cheque.date_check,'/','-')<date('now') ";
        // The returned object uses five pairs of string fields as counts and totals, read in the
        // next few statements.
        Cheque record = chequeRepository.getPaidStatusSummary(dateCondition);

        // Views are looked up in the passed view on each call rather than kept in fields. When the
        // filter dialog passes rootView, the same widgets are found again.
        TextView clearedText = view.findViewById(R.id.p_pas);
        TextView pastDueText = view.findViewById(R.id.p_last);
        TextView returnedText = view.findViewById(R.id.p_bar);
        TextView guaranteeText = view.findViewById(R.id.p_zem);
        TextView cancelledText = view.findViewById(R.id.p_ebt);

        // Each line pairs a count field with a total field: personId/amount, serial/owner,
        // status/holderName, bankName/accountNumber and phone/branch. Totals go through
        // G.formatNumber, and counts are printed as returned.
        clearedText.setText("پاس شده ("+record.personId+" فقره) "+
                G.formatNumber(record.amount)+" ریال");

        pastDueText.setText("گذشته ("+record.serial+" فقره) "+
                G.formatNumber(record.owner)+" ریال");

        returnedText.setText("برگشتی ("+record.status+" فقره) "+
                G.formatNumber(record.holderName)+" ریال");

        guaranteeText.setText("ضمانت ("+record.bankName+" فقره) "+
                G.formatNumber(record.accountNumber)+" ریال");

        cancelledText.setText("ابطال ("+record.phone+" فقره) "+
                G.formatNumber(record.branch)+" ریال");

        // The five slices use the five totals in the same order as the text lines above, with the
        // same five colours as the line-chart series. Their labels are the single letters written
        // in the template, and the totals must be numeric literals.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"1000\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: [\"p\", \" t\", \"b\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#0f7801\", \"#a700fe\",\"#c20404\",\"#ffc001\",\"#676767\"],\n" +
                "        data: ["+record.amount+","+record.owner+","+record.holderName+","+record.accountNumber+","+record.branch+"]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  }\n"+
                ",\n" +
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        }"+
                "    }\n" +
                "});\n"+
                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        // Replaces WebView2's page, so a reload after a filter change redraws the slices.
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }
    /**
     * Same queries-to-text-and-pie flow as loadStatusChart, but reads getReceivedStatusSummary and
     * writes to the d_ TextViews and to WebView4.
     */
    private void loadStatusChartAlt(View view) {
        WebView web_view = view.findViewById(R.id.WebView4);
        web_view.getSettings().setJavaScriptEnabled(true); // enable javascript
        web_view.getSettings().setAllowContentAccess(true);

        web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web_view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        web_view.getSettings().setLoadWithOverviewMode(true);
        web_view.getSettings().setUseWideViewPort(false);
        web_view.getSettings().setAllowFileAccess(true);
        web_view.getSettings().setAllowContentAccess(true);
        web_view.getSettings().setAllowFileAccessFromFileURLs(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.getSettings().setDomStorageEnabled(true);

        web_view.setVerticalScrollBarEnabled(false); //for not showing vertical scroll bar
        web_view.setHorizontalScrollBarEnabled(false); //for not showing horizontal scroll bar
        // Same two-way date rule as loadStatusChart: an inclusive range when both ends are set,
        // otherwise only dates before today.
        String dateCondition = (fromDate[0].length() > 0 && toDate[0].length() > 0) ?
                " replace(cheque.date_check,'/','-') BETWEEN '" + DateConverter.toGregorianPaddedString(Integer.valueOf(fromDate[0].split("/")[0]),
                        Integer.valueOf(fromDate[0].split("/")[1]), Integer.valueOf(fromDate[0].split("/")[2]),"-")+
                        "' and '"+DateConverter.toGregorianPaddedString(Integer.valueOf(toDate[0].split("/")[0]),
                        Integer.valueOf(toDate[0].split("/")[1]),
                        Integer.valueOf(toDate[0].split("/")[2]),"-")+"'" :
                " replace(cheque.date_check,'/','-')<date('now') ";

        // Fields are read with the same pair mapping as in loadStatusChart.
        Cheque record = chequeRepository.getReceivedStatusSummary(dateCondition);

        // Looked up again from the given view on each call, matching the d_ ids in the layout.
        TextView clearedText = view.findViewById(R.id.d_pas);
        TextView pastDueText = view.findViewById(R.id.d_last);
        TextView returnedText = view.findViewById(R.id.d_bar);
        TextView guaranteeText = view.findViewById(R.id.d_zem);
        TextView cancelledText = view.findViewById(R.id.d_ebt);

        // Each count and total pair is printed with the same field mapping as in loadStatusChart.
        clearedText.setText("پاس شده ("+record.personId+" فقره) "+
                G.formatNumber(record.amount)+" ریال");

        pastDueText.setText("گذشته ("+record.serial+" فقره) "+
                G.formatNumber(record.owner)+" ریال");

        returnedText.setText("برگشتی ("+record.status+" فقره) "+
                G.formatNumber(record.holderName)+" ریال");

        guaranteeText.setText("ضمانت ("+record.bankName+" فقره) "+
                G.formatNumber(record.accountNumber)+" ریال");

        cancelledText.setText("ابطال ("+record.phone+" فقره) "+
                G.formatNumber(record.branch)+" ریال");

        // The template is identical to loadStatusChart's, so the slice order is amount, owner,
        // holderName, accountNumber, branch.
        String myHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n"+
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}"+
                "body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;" +
                "}\n"+
                "</style>\n"+
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"1000\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n"+
                "<script type=\"text/javascript\">\n"+
                "window.onload = function() {\n"+
                "\n"+
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: [\"p\", \" t\", \"b\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#0f7801\", \"#a700fe\",\"#c20404\",\"#ffc001\",\"#676767\"],\n" +
                "        data: ["+record.amount+","+record.owner+","+record.holderName+","+record.accountNumber+","+record.branch+"]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n"+
                "\t  legend:{\n"+
                "\t\tdisplay:false\n"+
                "\t  }\n"+
                ",\n" +
                "\t  animation: {\n"+
                "            duration:200\n"+
                "        }"+
                "    }\n" +
                "});\n"+
                "\n"+
                "\n"+
                "}\n"+
                "</script>\n"+
                "</body>\n" +
                "</html>";
        // Loads into WebView4 with the shared asset base.
        web_view.loadDataWithBaseURL( "file:///android_asset/chart/", myHtml, "text/html", "UTF-8", null);
    }

    /**
     * Holds the most recent filter dialog. The button listeners dismiss through this field, so
     * they close whichever dialog was created last.
     */
    Dialog filterDialog = null;

    /**
     * Opens a Jalali date picker, with an optional time section. On OK it writes the date as
     * "year/month/day" into selectedDate[0] and, when hasTime is true, "hour:minute" into
     * selectedTime[0]. The one-element arrays let a click listener change the caller's state.
     * selectedTime may be null only when hasTime is false, because only the timed branch writes to
     * it.
     */
    public void showDateTimePicker(boolean hasTime, final TextView dateTxt, final String[] selectedDate, final String[] selectedTime, SwitchButton switchButton){

        // Each call creates a new dialog and stores it in dateDialog, which the OK listener later
        // dismisses.
        dateDialog = new Dialog(getActivity());
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime);

        // The dialog's views are looked up after setContentView, which must come first or these
        // lookups find nothing.
        LinearLayout root =dateDialog.findViewById(R.id.rootLayout);
        Animation zoomInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        final NumberPicker month = dateDialog.findViewById(R.id.month_picker);
        final NumberPicker year = dateDialog.findViewById(R.id.year_picker);
        final NumberPicker day = dateDialog.findViewById(R.id.day_picker);
        final NumberPicker hour = dateDialog.findViewById(R.id.houre_picker);
        final NumberPicker minute = dateDialog.findViewById(R.id.min_picker);
        RelativeLayout sec1 =dateDialog.findViewById(R.id.rel_sec1);
        Button ok=dateDialog.findViewById(R.id.ok_btn);
        zoomInAnim.setDuration(200);
        root.startAnimation(zoomInAnim);
        G.scaleWidth(root,1.1764706f,true);
        // The formatter pads only the displayed values to two digits. The values written out on OK
        // are the raw ints, so month 5 is stored as "5", not "05".
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        // Years are limited to 1399..1430 of the Jalali calendar, months to 1..12 and days to
        // 1..31, before the day limit is applied below.
        year.setMinValue(1399);
        year.setMaxValue(1430);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setFormatter(formatter);
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setFormatter(formatter);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setFormatter(formatter);
        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setFormatter(formatter);
        // Without time, the hour and minute section is hidden, and the OK handler does not read
        // those pickers.
        if(!hasTime)
            sec1.setVisibility(View.GONE);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        // Presets the pickers to today's Jalali date. The string is split on "/" into year, month
        // and day, in that order.
        String formattedDate = DateConverter.toJalaliString(c.get(Calendar.YEAR),(c.get(Calendar.MONTH)+1),
                c.get(Calendar.DATE),"/");
        year.setValue(Integer.parseInt(formattedDate.split("/")[0]));
        month.setValue(Integer.parseInt(formattedDate.split("/")[1]));
        day.setValue(Integer.parseInt(formattedDate.split("/")[2]));
        // Called after year, month and day are all set, so it sees today's final values.
        DateConverter.limitDayPicker(year, month, day);
        // The current time is formatted as HH-mm and split on "-" to preset the hour and minute
        // pickers. For example, 09-05 gives hour 9 and minute 5.
        SimpleDateFormat timeOnlyFormat = new SimpleDateFormat("HH-mm");
        String timeStr=timeOnlyFormat.format(new Date());
        minute.setValue(Integer.parseInt(timeStr.split("-")[1]));
        hour.setValue(Integer.parseInt(timeStr.split("-")[0]));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches build the same date string: year 1402, month 7 and day 3 give
                // "1402/7/3". The label shows the same text, with the time appended after a
                // Persian word in the timed branch.
                if(!hasTime){
                    selectedDate[0] =year.getValue()+"/"+month.getValue()+"/"+day.getValue();
                    dateTxt.setText(year.getValue()+"/"+month.getValue()+"/"+day.getValue());
                }
                else {
                    selectedDate[0] =year.getValue()+"/"+month.getValue()+"/"+day.getValue();
                    // Time is unpadded too, so hour 9 and minute 5 give "9:5".
                    selectedTime[0] =hour.getValue()+":"+minute.getValue();
                    dateTxt.setText(year.getValue()+"/"+month.getValue()+"/"+day.getValue()+
                            " ساعت "+hour.getValue()+":"+minute.getValue());
                }
                // The dialog closes only through OK or a cancel. A cancel leaves selectedDate
                // unchanged.
                dateDialog.dismiss();
            }
        });

        dateDialog.show();
    }

    /**
     * Shows the range filter dialog. The two date fields open showDateTimePicker, which writes
     * directly into this.fromDate and this.toDate. A picked date therefore changes the shared
     * state at once, even if the dialog is then closed with the back image. The charts are rebuilt
     * only when search or clear is pressed.
     */
    public void showFilterDialog(String type) {

        // A new dialog is created on every call and stored in filterDialog, which all of its
        // button listeners dismiss.
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        filterDialog.setCancelable(true);
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.setContentView(R.layout.popup_cheque_filter);

        LinearLayout root =filterDialog.findViewById(R.id.rootLayout);
        Animation zoomInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoomInAnim.setDuration(200);
        root.startAnimation(zoomInAnim);
        G.scaleWidth(root,1.1764706f,true);

        // These locals shadow the fromDate and toDate fields, which is why the arrays are reached
        // through this. and ChequeReportFragment.this. below.
        final TextView fromDate=filterDialog.findViewById(R.id.edit_from_date_check);
        final TextView toDate=filterDialog.findViewById(R.id.edit_to_date_check);
        final ImageView remove=filterDialog.findViewById(R.id.img_back);
        final Button search=filterDialog.findViewById(R.id.search);
        final Button clear=filterDialog.findViewById(R.id.cancel_search);
        // Shows the current range, which is empty text when that end is unset.
        fromDate.setText(this.fromDate[0]);
        toDate.setText(this.toDate[0]);
        // Clear is offered only when at least one end of the range is set.
        clear.setVisibility(this.fromDate[0].length()>0 || this.toDate[0].length()>0 ? View.VISIBLE : View.GONE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds all six views from the arrays as they stand, whatever subset is filled.
                // The bar chart uses only fromDate, the two line charts use only toDate, and the
                // pie and status loaders apply a range only when both ends are set.
                loadBarChart(rootView);
                loadLineChart(rootView);
                loadLineChartPeriods(rootView);
                loadPieChart(rootView);
                loadStatusChart(rootView);
                loadStatusChartAlt(rootView);
                // The caption shows both raw picker strings, so an unset end appears as blank
                // text.
                filterButton.setText("گزارش از تاریخ "+ChequeReportFragment.this.fromDate[0]+" تا تاریخ "+ChequeReportFragment.this.toDate[0]+"");
                filterDialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ends are emptied before reloading, so each loader falls back to its
                // default. The monthly charts use the current month, the pay/receive pie drops its
                // date clause, and the status charts keep dates before today.
                ChequeReportFragment.this.toDate[0] ="";
                ChequeReportFragment.this.fromDate[0] ="";
                loadBarChart(rootView);
                loadLineChart(rootView);
                loadLineChartPeriods(rootView);
                loadPieChart(rootView);
                loadStatusChart(rootView);
                loadStatusChartAlt(rootView);
                filterButton.setText("انتخاب محدوده گزارش گیری");
                filterDialog.dismiss();
            }
        });
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field array as the target, so OK in the picker writes straight into
                // the shared state. A null selectedTime is allowed because hasTime is false.
                showDateTimePicker(false,fromDate, ChequeReportFragment.this.fromDate,null,null);
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the from field, but writes into the toDate array that the line charts
                // and range filters read.
                showDateTimePicker(false,toDate, ChequeReportFragment.this.toDate,null,null);
            }
        });
        // Closes without reloading. Any dates already picked stay in the arrays and take effect at
        // the next search or clear.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });
        // Shown last, after every listener is attached, so no click can reach an unset handler.
        filterDialog.show();
    }

    /**
     * One-element arrays, so the picker's listener can write the chosen Jalali date into element
     * 0. An empty string means that end of the range is unset, and every loader checks length()>0
     * before parsing.
     */
    public String[] fromDate={""};
    public String[] toDate={""};

    /**
     * The most recent date picker dialog, replaced on every showDateTimePicker call.
     */
    Dialog dateDialog=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. Binding views and loading charts wait for onViewCreated, when the
     * view hierarchy exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report, container, false);
        return v;
    }

    /**
     * Order matters: the summary views and chequeRepository are set before the six loaders run,
     * since the loaders read both. rootView is stored afterwards and is used only by the filter
     * dialog's buttons.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numPay = view.findViewById(R.id.num_pay);
        pricePay = view.findViewById(R.id.price_pay);
        numGive = view.findViewById(R.id.num_give);
        priceGive = view.findViewById(R.id.price_give);
        priceDif = view.findViewById(R.id.price_dif);
        filterButton = view.findViewById(R.id.report_filter);

        // Built with the hosting activity as its context, which is attached while the view is
        // being created.
        chequeRepository = new ChequeDatabase(getActivity());

        // The first load runs with both ends empty, so each chart shows its default period.
        loadBarChart(view);
        loadLineChart(view);
        loadLineChartPeriods(view);
        loadPieChart(view);
        loadStatusChart(view);
        loadStatusChartAlt(view);
        // Set before the filter button becomes clickable, so the dialog's reloads always receive a
        // bound view.
        rootView = view;
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is opened with an empty string as its argument.
                ChequeReportFragment.this.showFilterDialog("");
            }
        });
    }
}
