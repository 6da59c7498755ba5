/*
 * Builds a debtor report screen for one account book: five WebView charts drawn by Chart.js from
 * HTML generated here, plus summary text boxes, all filled from DebtorDatabase queries. The SQL
 * fragments bookFilter and statusFilter, set in onCreateView, and the Jalali date range held in
 * fromDate and toDate are shared state that the loaders read. onResume and the filter dialog's
 * buttons rerun all five loaders together. Picking a book arrives as a BookSelectedEvent over
 * EventBus, which reaches the fragment only between onStart and onStop; the handler stores the new
 * book id and title and reloads. Dialogs for choosing or editing a book and for picking a date
 * range write their results back into these fields.
 */
package com.norsavan.book.accounting.debtor.debtorlist;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.R;
import com.norsavan.book.accounting.debtor.MainActivity;
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.adapter.BookAdapter;
import com.norsavan.book.accounting.debtor.adapter.BookSelectedEvent;
import com.norsavan.book.accounting.debtor.adapter.Transaction;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.suke.widget.SwitchButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class DebtorReportFragment extends Fragment {
    /**
     * Summary text views for the debt and credit counts, their sums and the net balance. They are
     * bound in onViewCreated and filled by loadTotals, so they must be bound before the first
     * onResume.
     */
    TextView payCountView,pricePayView,giveCountView,priceGiveView,priceDiffView;
    Button filterButton;
    /**
     * Frame, icon and text for the net balance; loadTotals picks the frame background and the icon
     * from the sign of the total.
     */
    FrameLayout sumFrame;
    ImageView sumImageView;
    TextView sumPriceView;
    /**
     * Assigned each time showBookSelectDialog builds its dialog; showAddBookDialog refreshes the
     * book list through it after a successful insert or update.
     */
    RecyclerView bookRecycler;
    TextView bookTitleView;

    /**
     * Stores the given string in the arguments bundle under "Key"; the framework keeps these
     * arguments when it recreates the fragment.
     */
    public static DebtorReportFragment newInstance(String index) {
        DebtorReportFragment f = new DebtorReportFragment();
        Bundle args = new Bundle();
        args.putString("Key", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fragmentView for onResume; the framework passes this same view to onViewCreated,
        // which keeps it as rootView.
        fragmentView = inflater.inflate(R.layout.fragment_report3, container, false);

        // bookFilter is the leading WHERE clause for every query, built from the saved book id,
        // which is 0 when none is stored. The loaders append " and ..." conditions to it, e.g. "
        // where book_id=3 and date_last between ...".
        bookFilter=" where book_id="+G.preferences.getInt("debtor_book_id",0);
        // statusFilter is a HAVING clause that drops debtors whose summed balance is zero. The
        // monthly chart and the totals pass it; the top-five loaders use their own sign conditions
        // and the line chart uses none.
        statusFilter="having sum_price<>0 ";
        return fragmentView;
    }


    /**
     * Runs on the main thread because it touches views. Action 0 is a book selection and action 1
     * a request to edit a book; the event's id must be a decimal integer string, since it is
     * parsed with Integer.parseInt and Integer.valueOf.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookSelectedEvent event) {

        if (event.getAction() == 0) {
            // bookDialog is never reset to null in this class, so once the select dialog has been
            // shown, any later action-0 event passes this check.
            if (bookDialog != null) {
                bookDialog.dismiss();
                bookTitleView.setText(event.getTitle());
                ((MainActivity)getActivity()).debtorBookTitle=event.getTitle();
                ((MainActivity) getActivity()).debtorBookId = Integer.parseInt(event.getId());
                // Persisting the id and title lets onCreateView and onViewCreated restore the same
                // book the next time the view is built.
                G.preferences.edit().putInt("debtor_book_id", Integer.parseInt(event.getId())).apply();
                G.preferences.edit().putString("debtor_book_title", event.getTitle()).apply();

                // The filter is rebuilt from the preference just saved, so every loader queries
                // the newly chosen book.
                bookFilter=" where book_id="+G.preferences.getInt("debtor_book_id",0)+" ";
                // Calls onResume directly to rerun all five loaders with the new filter.
                onResume();

            }

        } else if (event.getAction() == 1) {
            // Opens the edit dialog prefilled with the book's title; a positive id makes that
            // dialog update rather than insert.
            showAddBookDialog(Integer.valueOf(event.getId()), event.getTitle());
        }
    }

    /**
     * Scratch result list that each query in the loaders overwrites; after any call it holds only
     * the result of the last query run.
     */
    private List<Transaction> debtors;

    /**
     * Reloads every chart and summary each time the fragment resumes, so changes made elsewhere
     * and any stored date range show up. It needs fragmentView, the bound views and the database
     * from onCreateView and onViewCreated, which the lifecycle runs first.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMonthlyChart(fragmentView);
        loadDebtChart(fragmentView);
        loadTotals(fragmentView);
        loadGiveTopFive(fragmentView);
        loadPayTopFive(fragmentView);
    }

    /**
     * Registering here and unregistering in onStop limits book events to the time the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the summary views, attaches the book-title and filter click handlers, and opens the
     * database; all of these must exist before onResume runs the loaders.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        payCountView = view.findViewById(R.id.num_pay);
        pricePayView = view.findViewById(R.id.price_pay);
        giveCountView = view.findViewById(R.id.num_give);
        priceGiveView = view.findViewById(R.id.price_give);
        priceDiffView = view.findViewById(R.id.price_dif);
        filterButton = view.findViewById(R.id.report_filter);
        sumFrame= view.findViewById(R.id.frm_sum);
        sumImageView= view.findViewById(R.id.img_sum);
        sumPriceView= view.findViewById(R.id.sum_price);
        bookTitleView= view.findViewById(R.id.book_title);

        bookTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookSelectDialog();
            }
        });

        // The single database handle used by every loader and dialog in this class.
        database = new DebtorDatabase(getActivity());
        // rootView is the same view as fragmentView; the filter dialog's buttons reload through
        // it.
        rootView=view;
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog("");
            }
        });

        // Shows the saved book title, or empty text when none has been stored.
        bookTitleView.setText(G.preferences.getString("debtor_book_title",""));
    }

    View rootView;

    DebtorDatabase database;
    /**
     * SQL fragments concatenated into every query; onCreateView and onMessageEvent set their
     * values.
     */
    String bookFilter = "" ;
    String statusFilter = "" ;
    /**
     * Jalali month names in calendar order, indexed by month number minus one.
     */
    String[] monthNames={"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان","آذر","دی","بهمن","اسفند"};
    /**
     * Single-element arrays, so that showDateTimePicker can write the picked date into them by
     * reference. The value is "year/month/day" without zero padding, e.g. "1402/3/5", or empty
     * when unset.
     */
    public String[] fromDate = {""};
    public String[] toDate = {""};
    /**
     * Dialogs are kept in fields so click handlers and the event handler can dismiss them; each
     * show method replaces the previous instance.
     */
    Dialog filterDialog = null;
    Dialog dateDialog = null;
    Dialog bookDialog = null;
    View fragmentView;
    Dialog addBookDialog=null;

    // Escapes a value placed inside a double-quoted JavaScript string of the chart page.
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled. Turning '<' into \x3c keeps a name that contains a closing script tag from
        // ending the script block. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3c");
    }

    /**
     * Draws a grouped bar chart of six consecutive Jalali months. For each month it shows the
     * total credit (positive balances) and the total debt (absolute negative balances) of debtors
     * whose last activity date falls in that month. The newest month is the current one, or the
     * month of fromDate when a range is set.
     */
    private void loadMonthlyChart(View root){

        WebView myWebView = root.findViewById(R.id.WebView1);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);


        // Slot 0 is the newest month and slot 5 the oldest; the HTML later lists the slots in
        // reverse.
        Transaction[] chats=new Transaction[6];
        for (int i = 0; i <6; i++) chats[i] = new Transaction();

        Calendar cal = Calendar.getInstance();
        // Today's date in Jalali as "year-month-day"; its month and year start the walk backwards.
        String persianDate = DateConverter.toJalaliString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), "-");
        Integer monthNum = Integer.valueOf(persianDate.split("-")[1]);
        Integer yearNum = Integer.valueOf(persianDate.split("-")[0]);
        // With a range set, only the start date matters here: its month becomes the newest bar,
        // and toDate is not read.
        if(fromDate[0].length()>0){
            monthNum = Integer.valueOf(fromDate[0].split("/")[1]);
            yearNum = Integer.valueOf(fromDate[0].split("/")[0]);
        }
        Date dateFrom=null,dateTo=null;
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
        // Persian months 1-6 have 31 days, 7-11 have 30 and the last one 29.
        for (int i = 0; i < chats.length; i++) {
            // Both sums restart for each month; sumPay stays zero or negative because only
            // negative amounts are added to it.
            Long sumGet=0L,sumPay=0L;
            // The month's last day depends on its position in the year, as the comment above
            // states. Each branch queries from day 1 through that day, and SQL BETWEEN includes
            // both ends.
            if(monthNum>=1 && monthNum<=6) {

                try {
                    // Converting through the padded Gregorian string and back through
                    // SimpleDateFormat yields yyyy-MM-dd text, which the query compares with
                    // date_last as text.
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 31, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    // For book id 3 the clause reads " where book_id=3 and date_last between
                    // 'start' and 'end'", and statusFilter then drops zero balances.
                    String dateWhere = bookFilter+" and date_last between '" + strFrom + "' and '" + strTo + "'";
                    debtors= database.getDebtors(dateWhere, statusFilter," date_last ASC","");
                    Integer giveCount=0;
                    Integer payCount=0;

                    for (int j = 0; j <debtors.size() ; j++) {

                        // Amounts above zero count toward credit and amounts below zero toward
                        // debt; a zero balance adds to neither.
                        if(debtors.get(j).amount>0 ){
                            sumGet+=debtors.get(j).amount;
                            giveCount++;
                        }
                        if(debtors.get(j).amount<0){
                            sumPay+=debtors.get(j).amount;
                            payCount++;
                        }
                    }

                    // sumGet is never negative, so Math.abs leaves it unchanged; the other two
                    // branches store it directly.
                    chats[i].amount = Math.abs(sumGet);
                    // familyName is reused to carry the month's debt total as text for the red
                    // dataset.
                    chats[i].familyName=Math.abs(sumPay)+"";

                } catch (ParseException e) {
                    // On a parse failure the message is shown and the slot keeps the values of a
                    // fresh Transaction. The month name is still set on the next line.
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];

            }else if(monthNum>=7 && monthNum<=11) {
                try {
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 30, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    String dateWhere = bookFilter+" and date_last between '" + strFrom + "' and '" + strTo + "'";
                    debtors= database.getDebtors(dateWhere, statusFilter," date_last ASC","");
                    Integer giveCount=0;
                    Integer payCount=0;
                    for (int j = 0; j <debtors.size() ; j++) {

                        if(debtors.get(j).amount>0 ){
                            sumGet+=debtors.get(j).amount;
                            giveCount++;
                        }
                        if(debtors.get(j).amount<0){
                            sumPay+=debtors.get(j).amount;
                            payCount++;
                        }
                    }

                    chats[i].amount = sumGet;
                    chats[i].familyName=Math.abs(sumPay)+"";
                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];

            }else {
                try {
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 29, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    String dateWhere = bookFilter+" and date_last between '" + strFrom + "' and '" + strTo + "'";
                    debtors= database.getDebtors(dateWhere, statusFilter," date_last ASC","");
                    Integer giveCount=0;
                    Integer payCount=0;
                    for (int j = 0; j <debtors.size() ; j++) {

                        if(debtors.get(j).amount>0 ){
                            sumGet+=debtors.get(j).amount;
                            giveCount++;
                        }
                        if(debtors.get(j).amount<0){
                            sumPay+=debtors.get(j).amount;
                            payCount++;
                        }
                    }
                    chats[i].amount = sumGet;
                    chats[i].familyName=Math.abs(sumPay)+"";
                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];
            }

            // Steps back one month, wrapping month 1 to month 12 of the previous year. Starting at
            // month 2 of 1402, the slots are months 2 and 1 of 1402, then 12, 11, 10 and 9 of
            // 1401.
            monthNum--;
            if(monthNum<1){
                yearNum--;
                monthNum=12;
            }
        }



        // Labels and both datasets list slots 5 down to 0, so the oldest month comes first in each
        // array. The y-axis tick callback shows '0' for values from -1 to 1; otherwise it divides
        // by one million and adds a unit suffix, so 2500000 appears as 2.5 followed by the suffix.
        String html="<!DOCTYPE html>\n" +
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
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"450\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n" +
                "<script type=\"text/javascript\">\n" +
                "window.onload = function() {\n" +
                "\n" +
                "Chart.defaults.global.defaultFontFamily = 'sans';Chart.defaults.global.defaultFontSize = 10;new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'bar',\n" +
                "    data: {\n" +
                "      labels: ['" + chats[5].name + "', '" + chats[4].name + "', '" + chats[3].name + "', '" + chats[2].name + "', '" + chats[1].name + "', '" + chats[0].name + "'],\n" +
                "      datasets: [\n" +
                "        {\n" +
                "          label: \"طلب\",\n" +
                "          backgroundColor: \"#209d03\",\n" +
                "          data: [" + chats[5].amount + "," + chats[4].amount + "," + chats[3].amount + "," + chats[2].amount + "," + chats[1].amount + "," + chats[0].amount + "]\n" +
                "        }, {\n" +
                "          label: \"بدهی\",\n" +
                "          backgroundColor: \"#fe0000\",\n" +
                "          data: [" + chats[5].familyName + "," + chats[4].familyName + "," + chats[3].familyName + "," + chats[2].familyName + "," + chats[1].familyName + "," + chats[0].familyName + "]\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Population growth (millions)'\n" +
                "      },\n" +
                "\t  legend:{\n" +
                "\t\tdisplay:false\n" +
                "\t  }\n" +
                ",\n" +
                "\t  animation: {\n" +
                "            duration:200\n" +
                "        },scales: {\n" +
                "            yAxes: [{\n" +
                "                ticks: {\n" +
                "                    // Include a dollar sign in the ticks\n" +
                "                    callback: function(value, index, values) {\n" +
                "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000+'میلیون ';\n" +
                "                    }\n" +
                "                }\n" +
                "            }]\n" +
                "        }    }\n" +
                "});\n" +
                "\n" +
                "\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";
        // The base URL makes the relative Chart.min.js reference resolve inside the chart asset
        // folder.
        myWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }
    /**
     * Draws a line chart for up to six debtors, taken from the book's debtors ordered by latest
     * activity. Each line shows a running total over the last six Jalali months, ending with the
     * current month. Unlike the other loaders, it reads neither statusFilter nor the date range.
     */
    private void loadDebtChart(View root){

        WebView myWebView = root.findViewById(R.id.WebView5);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);


        Transaction[] chats=new Transaction[6];
        for (int i = 0; i <6; i++) chats[i] = new Transaction();

        Calendar cal = Calendar.getInstance();
        String persianDate = DateConverter.toJalaliString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), "-");
        Integer monthNum = Integer.valueOf(persianDate.split("-")[1]);
        Integer yearNum = Integer.valueOf(persianDate.split("-")[0]);

        // No status filter is passed here, so debtors with a zero balance can be among the six.
        List<Transaction> activeDebtors = database.getDebtors(bookFilter, "", " date_last DESC", "");

        Date dateFrom=null,dateTo=null;
        SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
        // chartPoints accumulates the JavaScript dataset objects for all charted debtors.
        String chartPoints="";

        // At most six debtors are charted; G.chartColors is indexed by k to give each line its
        // colour.
        for (int k = 0; k < activeDebtors.size() && k<6; k++) {
        // The month and year are reset from today for each debtor because the inner loop walks
        // them backwards.
        monthNum = Integer.valueOf(persianDate.split("-")[1]);
        yearNum = Integer.valueOf(persianDate.split("-")[0]);

            // Each dataset's text starts from all the datasets before it, so after the loop
            // chartPoints holds the whole array body.
            String dataset=chartPoints+"{ \n        data: [";
            String monthPoints="";

        // The same month walk as in loadMonthlyChart: slot i is i months before the current month,
        // with the same last-day choice per month.
        for (int i = 0; i < chats.length; i++) {

            if(monthNum>=1 && monthNum<=6) {

                try {
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 31, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    // Restricts the payments to this debtor by matching id against the debtor's
                    // personId, within the month's date_pay range.
                    String dateWhere = bookFilter+" and date_pay between '" + strFrom + "' and '" + strTo + "' and id="+activeDebtors.get(k).personId;
                    debtors= database.getPayments(dateWhere, ""," date_pay ASC","");



                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];

            }else if(monthNum>=7 && monthNum<=11) {
                try {
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 30, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    String dateWhere = bookFilter+" and date_pay between '" + strFrom + "' and '" + strTo + "' and id="+activeDebtors.get(k).personId;
                    debtors= database.getPayments(dateWhere, ""," date_pay ASC","");



                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];

            }else {
                try {
                    dateFrom = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 01, "-"));
                    dateTo = formattedDate.parse(DateConverter.toGregorianPaddedString(yearNum, monthNum, 29, "-"));
                    String strFrom = formattedDate.format(dateFrom);
                    String strTo = formattedDate.format(dateTo);

                    String dateWhere = bookFilter+" and date_pay between '" + strFrom + "' and '" + strTo + "' and id="+activeDebtors.get(k).personId;
                    debtors= database.getPayments(dateWhere, ""," date_pay ASC","");


                } catch (ParseException e) {
                    G.showMessage(e.toString());
                }
                chats[i].name=monthNames[monthNum-1];
            }
            // Logs the debtor's name, the amount of the first payment row returned for this month,
            // and the slot index.
            Log.i("chart",activeDebtors.get(k).name+" --------------> price : "+debtors.get(0).amount+"--------------------------:"+i);
            monthNum--;
            if(monthNum<1){
                yearNum--;
                monthNum=12;
            }

            // Only the first row's amount is kept per month. With six slots, monthPoints reads
            // like "a0,a1,a2,a3,a4,a5", newest first, with no comma after the sixth.
            monthPoints+=debtors.get(0).amount;
            if(i<5){
                monthPoints+=",";
            }
        }

        // Turn the newest-first monthly values into oldest-first running totals.
        String[] spl=monthPoints.split(",");
        // Example: "10,20,30,0,0,5" is read from its end, giving the running totals
        // 5,5,5,35,55,65, oldest first to match the labels.
        Long total=0L;
        String reversePoints="";
        for (int i = spl.length-1; i >=0 ; i--) {

            total+=Long.valueOf(spl[i]);
            reversePoints+=total;
            if(i>0){
                reversePoints+=",";
            }
        }

        // The debtor's name goes into a double-quoted JavaScript string, hence escapeJs. A comma
        // follows every dataset except the one for the list's last debtor, to separate the
        // objects.
        chartPoints=dataset+reversePoints+"],\n        label: \""+escapeJs(activeDebtors.get(k).name)+"\",\n        borderColor: \""+ G.chartColors[k]+"\",\n        fill: false\n      }";
            if(k<activeDebtors.size()-1){
                chartPoints+=",";
            }

        }

        // The labels come from the month names the loop stored in chats, listed oldest first like
        // the running totals.
        String html="<!DOCTYPE html>\n" +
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
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"450\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n" +
                "<script type=\"text/javascript\">\n" +
                "window.onload = function() {\n" +
                "\n" +
                "Chart.defaults.global.defaultFontFamily = 'sans';Chart.defaults.global.defaultFontSize = 10;new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "  type: 'line',\n" +
                "  data: {\n" +
                "    labels: ['" + chats[5].name + "', '" + chats[4].name + "', '" + chats[3].name + "', '" + chats[2].name + "', '" + chats[1].name + "', '" + chats[0].name + "'],\n" +
                "    datasets: [\n" +chartPoints+
                "    ]\n" +
                "  },\n" +
                " options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Population growth (millions)'\n" +
                "      },\n" +
                "\t  legend:{\n" +
                "\t\tdisplay:false\n" +
                "\t  },\n" +
                "\t  animation: {\n" +
                "            duration:200\n" +
                "        },\n" +
                "scales: {\n" +
                "            yAxes: [{\n" +
                "                ticks: {\n" +
                "                    // Include a dollar sign in the ticks\n" +
                "                    callback: function(value, index, values) {\n" +
                "                        if((value/1)>=-1 && (value/1) <=1 ) return '0';else return  value/1000000+'میلیون ';\n" +
                "                    }\n" +
                "                }\n" +
                "            }]\n" +
                "        }    }\n" +
                "});\n" +
                "\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";



        myWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }

    /**
     * Fills the summary boxes and a two-slice pie of total credit against total debt for the book.
     * Zero balances are removed by statusFilter. When both dates are set, only debtors whose last
     * activity falls in the range are counted.
     */
    private void loadTotals(View root){

        WebView myWebView = root.findViewById(R.id.WebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);

        // The range is applied only when both dates are set; a lone from or to date leaves the
        // whole book in scope.
        String dateWhere=bookFilter;

        if(fromDate[0].length()>0 && toDate[0].length()>0) {

            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
            Date dateFrom = null, dateTo = null;
            try {
                // The stored dates are "year/month/day" text from the picker; each part is parsed
                // and converted to Gregorian, so "1402/3/5" passes 1402, 3 and 5.
                dateFrom = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(fromDate[0].split("/")[0]), Integer.parseInt(fromDate[0].split("/")[1]), Integer.parseInt(fromDate[0].split("/")[2]),"-"));
                dateTo = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(toDate[0].split("/")[0]), Integer.parseInt(toDate[0].split("/")[1]), Integer.parseInt(toDate[0].split("/")[2]),"-"));

                String strFrom = formattedDate.format(dateFrom);
                String strTo = formattedDate.format(dateTo);

                 // Appended to a local copy of bookFilter, so the field itself stays unchanged.
                 dateWhere+=" and date_last between '" + strFrom + "' and '" + strTo + "'";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }

        }

        debtors= database.getDebtors(dateWhere, statusFilter," date_last ASC","");
        Long sumPay=0L;
        Long sumGet=0L;
        Long sumTotal=0L;
        Integer giveCount=0;
        Integer payCount=0;
        // Example: balances 500, -200 and -100 give sumGet 500 with giveCount 1, sumPay -300 with
        // payCount 2, and sumTotal 200.
        for (int i = 0; i <debtors.size() ; i++) {

            if(debtors.get(i).amount>0 ){
                sumGet+=debtors.get(i).amount;
                giveCount++;
            }
            if(debtors.get(i).amount<0){
                sumPay+=debtors.get(i).amount;
                payCount++;
            }
            sumTotal+=debtors.get(i).amount;
        }


        payCountView.setText("جمع کل بدهی ("+payCount+" طرف حساب)");
        // Debt is summed as a negative number, so it is shown as an absolute value.
        pricePayView.setText(G.formatNumber(Math.abs(sumPay)+""));
        giveCountView.setText("جمع کل طلب ("+giveCount+" طرف حساب)");
        priceGiveView.setText(G.formatNumber(Math.abs(sumGet)+""));

       // box3 holds the debt summary and box2 the credit summary. Each box is hidden when its sum
       // is zero and shown otherwise, because a reload may change either sum.
       if(sumPay==0){
           LinearLayout boxpay=  root.findViewById(R.id.box3);
           boxpay.setVisibility(View.GONE);
       }else {
           LinearLayout boxpay=  root.findViewById(R.id.box3);
           boxpay.setVisibility(View.VISIBLE);
       }

        if(sumGet==0){
            LinearLayout boxpay=  root.findViewById(R.id.box2);
            boxpay.setVisibility(View.GONE);
        }else {
            LinearLayout boxpay= root.findViewById(R.id.box2);
            boxpay.setVisibility(View.VISIBLE);
        }
        // A negative net balance gets a red background and a trailing minus, e.g. -1500 shows the
        // formatted 1500 followed by " -"; zero or a positive balance gets green.
        if(sumTotal<0){
            priceDiffView.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_round_red__));
            priceDiffView.setText("تراز "+G.formatNumber(Math.abs(sumTotal)+"")+" -");
        }else
        {
            priceDiffView.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_round_green_));
            priceDiffView.setText("تراز "+G.formatNumber(Math.abs(sumTotal)+""));
        }


        // A positive total shows the incoming icon on green. Only a total of exactly zero reaches
        // the middle branch, which hides the icon on blue. A negative total shows the outgoing
        // icon on red with the absolute amount.
        if(sumTotal>0){
            sumImageView.setVisibility(View.VISIBLE);
            sumImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.in_com_ic));
            sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_green_fill_));
            sumPriceView.setText(G.formatNumber("" + Math.abs(sumTotal)+""));
        }else if(sumTotal>=0){
            sumImageView.setVisibility(View.GONE);
            sumPriceView.setText("تراز کل  0");
            sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_blue_fill));

        }else {
            sumImageView.setVisibility(View.VISIBLE);
            sumImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.debtor_out_white));
            sumFrame.setBackground(getActivity().getResources().getDrawable(R.drawable.border_button_red_fill_));
            sumPriceView.setText(G.formatNumber("" + Math.abs( sumTotal)+""));
        }



        // The pie's two slices follow the label order, credit then debt, and are fed from sumGet
        // and sumPay.
        String html="<!DOCTYPE html>\n" +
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
                "      labels: [\"طلب\", \"بدهی\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#209d03\", \"#fe0000\"],\n" +
                "        data: ["+sumGet+","+sumPay+"]\n" +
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
        myWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }

    /**
     * Lists up to five debtors with positive balances, largest first, in five text rows and a pie
     * chart, and shows their combined balance. The date range applies as in loadTotals.
     */
    private void loadGiveTopFive(View root){

        WebView myWebView = root.findViewById(R.id.WebView2);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);

        String dateWhere=bookFilter;
        if(fromDate[0].length()>0 && toDate[0].length()>0) {

            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
            Date dateFrom = null, dateTo = null;
            try {
                dateFrom = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(fromDate[0].split("/")[0]), Integer.parseInt(fromDate[0].split("/")[1]), Integer.parseInt(fromDate[0].split("/")[2]),"-"));
                dateTo = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(toDate[0].split("/")[0]), Integer.parseInt(toDate[0].split("/")[1]), Integer.parseInt(toDate[0].split("/")[2]),"-"));

                String strFrom = formattedDate.format(dateFrom);
                String strTo = formattedDate.format(dateTo);

                dateWhere+=" and date_last between '" + strFrom + "' and '" + strTo + "'";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }

        }

        // The HAVING clause keeps only positive balances, and DESC puts the largest credit first;
        // statusFilter is not used here.
        debtors= database.getDebtors(dateWhere, "having sum_price>0 "," sum_price DESC","");

       TextView[] nameChart=new TextView[5];
        nameChart[0]= root.findViewById(R.id.p_pas);
        nameChart[1]= root.findViewById(R.id.p_last);
        nameChart[2]= root.findViewById(R.id.p_bar);
        nameChart[3]= root.findViewById(R.id.p_zem);
        nameChart[4]= root.findViewById(R.id.p_ebt);

        FrameLayout[] nameColor=new FrameLayout[5];
        nameColor[0]= root.findViewById(R.id.f1);
        nameColor[1]= root.findViewById(R.id.f2);
        nameColor[2]= root.findViewById(R.id.f3);
        nameColor[3]= root.findViewById(R.id.f4);
        nameColor[4]= root.findViewById(R.id.f5);
        // All five colour frames are hidden first, so rows from an earlier load disappear when
        // fewer debtors are found; each filled row shows its frame again.
        for (int i = 0; i <5 ; i++) {
            nameColor[i].setVisibility(View.GONE);
        }

        String chartData="";
        Long sumPrice=0L;
        // Example: balances 900 and 400 fill rows 0 and 1, chartData becomes "900,400,", and the
        // total shown is 1300. The trailing comma is accepted inside a JavaScript array literal.
        for (int i = 0; i < debtors.size() && i<5; i++) {
            nameChart[i].setText(debtors.get(i).name+" : "+G.formatNumber(debtors.get(i).amount+""));
            chartData+=debtors.get(i).amount+",";
            nameColor[i].setVisibility(View.VISIBLE);
            sumPrice+=debtors.get(i).amount;
        }
        TextView purchaseTxt=  root.findViewById(R.id.price_give_all);
        purchaseTxt.setText(G.formatNumber(sumPrice+""));

        String html="<!DOCTYPE html>\n" +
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
                "      labels: [\"p\", \" t\", \"b\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#0f7801\", \"#a700fe\",\"#c20404\",\"#ffc001\",\"#676767\"],\n" +
                "        data: ["+chartData+"]\n" +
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
        myWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }
    /**
     * Mirrors loadGiveTopFive for negative balances: up to five debtors with the largest debts,
     * shown as absolute values.
     */
    private void loadPayTopFive(View root){

        WebView myWebView = root.findViewById(R.id.WebView4);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowContentAccess(true);

        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(false);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAllowContentAccess(true);
        myWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setVerticalScrollBarEnabled(false);
        myWebView.setHorizontalScrollBarEnabled(false);

        String dateWhere=bookFilter;
        if(fromDate[0].length()>0 && toDate[0].length()>0) {

            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
            Date dateFrom = null, dateTo = null;
            try {
                dateFrom = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(fromDate[0].split("/")[0]), Integer.parseInt(fromDate[0].split("/")[1]), Integer.parseInt(fromDate[0].split("/")[2]),"-"));
                dateTo = formattedDate.parse(DateConverter.jalaliToGregorian(Integer.parseInt(toDate[0].split("/")[0]), Integer.parseInt(toDate[0].split("/")[1]), Integer.parseInt(toDate[0].split("/")[2]),"-"));

                String strFrom = formattedDate.format(dateFrom);
                String strTo = formattedDate.format(dateTo);

                dateWhere+=" and date_last between '" + strFrom + "' and '" + strTo + "'";
            } catch (ParseException e) {
                G.showMessage(e.toString());
            }

        }

        // Ascending order on negative sums puts the largest debt first, e.g. -700 before -300.
        debtors= database.getDebtors(dateWhere, "having sum_price<0 "," sum_price ASC","");

        TextView[] nameChart=new TextView[5];
        nameChart[0]= root.findViewById(R.id.d_pas);
        nameChart[1]= root.findViewById(R.id.d_last);
        nameChart[2]= root.findViewById(R.id.d_bar);
        nameChart[3]= root.findViewById(R.id.d_zem);
        nameChart[4]= root.findViewById(R.id.d_ebt);

        FrameLayout[] nameColor=new FrameLayout[5];
        nameColor[0]= root.findViewById(R.id.f_1);
        nameColor[1]= root.findViewById(R.id.f_2);
        nameColor[2]= root.findViewById(R.id.f_3);
        nameColor[3]= root.findViewById(R.id.f_4);
        nameColor[4]= root.findViewById(R.id.f_5);
        for (int i = 0; i <5 ; i++) {
            nameColor[i].setVisibility(View.GONE);
        }

        String chartData="";
        Long sumPrice=0L;
        // Row text and chart data use absolute amounts while sumPrice stays signed, so -700 and
        // -300 give sumPrice -1000, displayed as 1000.
        for (int i = 0; i < debtors.size() && i<5; i++) {
            nameChart[i].setText(debtors.get(i).name+" : "+G.formatNumber(Math.abs(debtors.get(i).amount) +""));
            chartData+=Math.abs(debtors.get(i).amount)+",";
            nameColor[i].setVisibility(View.VISIBLE);
            sumPrice+=debtors.get(i).amount;
        }
        TextView purchaseTxt=  root.findViewById(R.id.price_pay_all);
        purchaseTxt.setText(G.formatNumber(""+Math.abs(sumPrice)));

        String html="<!DOCTYPE html>\n" +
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
                "      labels: [\"p\", \" t\", \"b\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#0f7801\", \"#a700fe\",\"#c20404\",\"#ffc001\",\"#676767\"],\n" +
                "        data: ["+chartData+"]\n" +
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
        myWebView.loadDataWithBaseURL("file:///android_asset/chart/", html, "text/html", "UTF-8", null);
    }






    /**
     * Shows a dialog that creates a book when bookId is 0 or renames the book with a positive id.
     * The title must not be empty. When the database returns a positive result, the list in
     * bookRecycler is rebuilt and the dialog closes; otherwise an error toast appears.
     */
    public void showAddBookDialog(Integer bookId, String bookTitle){

        addBookDialog = new Dialog(getActivity());

        addBookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addBookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addBookDialog.setCancelable(true);
        addBookDialog.setCanceledOnTouchOutside(true);
        addBookDialog.setContentView(R.layout.popup_add_book);

        LinearLayout root = addBookDialog.findViewById(R.id.rootLayout);
        EditText titleInput = addBookDialog.findViewById(R.id.title);
        Button insertDebt = addBookDialog.findViewById(R.id.insert_);

        Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoomin.setDuration(200);
        root.startAnimation(zoomin);
        G.scaleWidth(root, 1.1764706f, true);
        // The current title is prefilled only when editing.
        if (bookId > 0) {

            titleInput.setText(bookTitle);
        }

        insertDebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (titleInput.getText().length() > 0) {
                    Book book = new Book();
                    book.title = titleInput.getText().toString();
                    if (bookId == 0) {
                        long i = database.insertBook(book);
                        // Only a positive result counts as success; the return skips the error
                        // toast below.
                        if (i > 0) {

                            // A fresh adapter reloads every book from the database into the list
                            // built by showBookSelectDialog.
                            bookRecycler.setAdapter(new BookAdapter(getActivity(), database.getBooks()));
                            addBookDialog.dismiss();
                            return;
                        }
                    } else {
                        long i = database.updateBook(String.valueOf(bookId), titleInput.getText().toString());
                if (i > 0) {

                    bookRecycler.setAdapter(new BookAdapter(getActivity(), database.getBooks()));
                    addBookDialog.dismiss();
                    return;
                }

                    }
                    // Reached when the insert or the update returned zero or less.
                    Toast.makeText(getActivity(), "خطائی رخ داد", Toast.LENGTH_SHORT).show();

                } else {
                    G.showMessage("عنوان دفتر حساب را وارد کنید.");
                }
            }
        });
        addBookDialog.show();
    }

    /**
     * Shows the stored books in a list dialog. The dialog and the list are kept in fields so
     * onMessageEvent can dismiss the dialog and showAddBookDialog can refresh the list.
     */
    public void showBookSelectDialog(){

        bookDialog = new Dialog(getActivity());

        bookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bookDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bookDialog.setCancelable(true);
        bookDialog.setCanceledOnTouchOutside(true);
        bookDialog.setContentView(R.layout.popup_select_book);

        LinearLayout root = bookDialog.findViewById(R.id.rootLayout);
        bookRecycler = bookDialog.findViewById(R.id.book_recycle);
        LinearLayout addPeople = bookDialog.findViewById(R.id.add_people);

        Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoomin.setDuration(200);
        root.startAnimation(zoomin);
        G.scaleWidth(root, 1.1111112f, true);
        bookRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        bookRecycler.setAdapter(new BookAdapter(getActivity(), database.getBooks()));

        addPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 0 opens the add dialog in insert mode.
                showAddBookDialog(0, "");

            }
        });
        bookDialog.show();
    }

    /**
     * Shows a Jalali date picker, with hour and minute when hasTime is true, starting at today and
     * the current time. On OK it writes "year/month/day" into dateStr[0], the time into timeStr[0]
     * when hasTime is set, and the same text into edit. Values are not zero-padded, e.g. 1402/3/5.
     */
    public void showDateTimePicker(boolean hasTime, TextView edit, String[] dateStr, String[] timeStr, SwitchButton timeSwitch) {
        dateDialog = new Dialog(getActivity());

        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime_blue);

        LinearLayout root = dateDialog.findViewById(R.id.rootLayout);
        Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        NumberPicker monthPicker = dateDialog.findViewById(R.id.month_picker);
        NumberPicker yearPicker = dateDialog.findViewById(R.id.year_picker);
        NumberPicker dayPicker = dateDialog.findViewById(R.id.day_picker);
        NumberPicker hourPicker = dateDialog.findViewById(R.id.houre_picker);
        NumberPicker minPicker = dateDialog.findViewById(R.id.min_picker);
        RelativeLayout rel_sec1_second = dateDialog.findViewById(R.id.rel_sec1);
        Button ok_btn = dateDialog.findViewById(R.id.ok_btn);
        zoomin.setDuration(200);
        root.startAnimation(zoomin);
        G.scaleWidth(root, 1.1764706f, true);
        // The formatter pads only what the pickers display; the values read on OK are plain ints.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        };
        // Year range is 1399 to 1430. The day picker follows the month.
        yearPicker.setMinValue(1399);
        yearPicker.setMaxValue(1430);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(formatter);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setFormatter(formatter);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);
        minPicker.setMinValue(0);
        minPicker.setMaxValue(59);
        minPicker.setFormatter(formatter);
        // Without time, the hour and minute section is hidden and its pickers are never read.
        if (!hasTime) {
            rel_sec1_second.setVisibility(View.GONE);
        }
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
        // Today's Jalali date, split on "/", seeds the year, month and day pickers.
        String dateNow = DateConverter.toJalaliString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), "/");
        yearPicker.setValue(Integer.parseInt(dateNow.split("/")[0]));
        monthPicker.setValue(Integer.parseInt(dateNow.split("/")[1]));
        dayPicker.setValue(Integer.parseInt(dateNow.split("/")[2]));
        DateConverter.limitDayPicker(yearPicker, monthPicker, dayPicker);

        // Current local time as HH-mm, split into hour and minute.
        String timeNow = (new SimpleDateFormat("HH-mm")).format(new Date());
        minPicker.setValue(Integer.parseInt(timeNow.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(timeNow.split("-")[0]));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Callers in this class pass hasTime false with a null timeStr, so only this
                // branch runs for them.
                if (!hasTime) {
                    dateStr[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    edit.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue());
                } else {
                    dateStr[0] = yearPicker.getValue() + "/" + monthPicker.getValue() + "/" + dayPicker.getValue();
                    timeStr[0] = hourPicker.getValue() + ":" + minPicker.getValue();
                    edit.setText(yearPicker.getValue() + "/" + monthPicker.getValue() + "/" +
                            dayPicker.getValue() + " " + "ساعت " + hourPicker.getValue() + ":" + minPicker.getValue());
                }
                dateDialog.dismiss();
            }
        });
        dateDialog.show();
    }

    /**
     * Shows the range dialog with the current fromDate and toDate. The date fields open pickers
     * that write straight into those arrays, so a picked date is stored even if the dialog is
     * closed with back, and it is used on the next reload. Search reloads all five views with the
     * stored range; reset clears both dates and then reloads.
     */
    public void showFilterDialog(String tel) {

        filterDialog = new Dialog(getActivity());

        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterDialog.setCancelable(true);
        filterDialog.setCanceledOnTouchOutside(true);
        filterDialog.setContentView(R.layout.popup_debtor_filter);

        LinearLayout root = filterDialog.findViewById(R.id.rootLayout);

        Animation zoomin = AnimationUtils.loadAnimation(getActivity(), R.anim.zoomin);
        zoomin.setDuration(200);
        root.startAnimation(zoomin);
        G.scaleWidth(root, 1.1764706f, true);

        final TextView from_date = filterDialog.findViewById(R.id.edit_from_date_check);
        final TextView to_date = filterDialog.findViewById(R.id.edit_to_date_check);
        ImageView back = filterDialog.findViewById(R.id.img_back);
        Button search = filterDialog.findViewById(R.id.search);
        Button resetSearch = filterDialog.findViewById(R.id.cancel_search);
        from_date.setText(fromDate[0]);
        to_date.setText(toDate[0]);

        // The reset button appears only when at least one date is set.
        if (fromDate[0].length() > 0 || toDate[0].length() > 0) {
            resetSearch.setVisibility(View.VISIBLE);
        } else {
            resetSearch.setVisibility(View.GONE);
        }
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reloads through rootView; the pickers have already written the dates, so nothing
                // is read back from the text views.
                loadMonthlyChart(rootView);
                loadDebtChart(rootView);
                loadTotals(rootView);
                loadGiveTopFive(rootView);
                loadPayTopFive(rootView);
                filterButton.setText("گزارش از تاریخ " + fromDate[0] + " تا تاریخ " + toDate[0]);
                filterDialog.dismiss();
            }
        });
        resetSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dates are cleared before reloading so the loaders see no range.
                toDate[0] = "";
                fromDate[0] = "";
                loadMonthlyChart(rootView);
                loadDebtChart(rootView);
                loadTotals(rootView);
                loadGiveTopFive(rootView);
                loadPayTopFive(rootView);
                filterButton.setText("انتخاب محدوده گزارش گیری");
                filterDialog.dismiss();
            }
        });
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes fromDate itself, so the picker's OK updates the field the loaders read.
                showDateTimePicker(false, from_date, fromDate, null, null);
            }
        });
        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDateTimePicker(false, to_date, toDate, null, null);
            }
        });
        // Closes the dialog without reloading.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });
        filterDialog.show();
    }
}
