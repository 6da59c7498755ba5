/*
 * Binds one summary card per installment contract in a RecyclerView. For each position,
 * onBindViewHolder queries that contract's payment rows, shows the start and end dates, picks an
 * icon from the contract kind and totals the paid, unpaid and overdue payments. It then renders a
 * pie chart of those counts in the card's WebView. The counters are adapter fields that are shared
 * by all positions and reset on each bind, so after a bind they hold only the values of the card
 * bound most recently.
 */
package com.norsavan.book.accounting.installments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Takes its list of contracts from the caller and reads the payments of each contract from the
 * database while binding.
 */
public class InstallmentDetailAdapter extends RecyclerView.Adapter<InstallmentDetailAdapter.InstallmentViewHolder> {
    private Context context;
    /**
     * One card is shown per entry, and the entry's contractId selects its payments.
     */
    private List<Contract> summaries;
    private List<Installment> items;
    InstallmentDatabase repository;
    /**
     * Scratch totals for the card being bound; they are boxed types, so each addition unboxes and
     * reboxes.
     */
    Long paidTotal = 0L;
    Integer paidCount = 0;
    Long unpaidTotal = 0L;
    Integer unpaidCount = 0;
    Long overdueTotal = 0L;
    Integer overdueCount = 0;
    String firstOverdueDate = "";

    public InstallmentDetailAdapter(Context context, List<Contract> summaries) {

        this.context = context;
        this.summaries = summaries;

    }

    @Override
    public InstallmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so RecyclerView supplies its own layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.report_installment_cardview, null);

        return new InstallmentViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(InstallmentViewHolder holder, int position) {
        G.dpToPx(10);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, rounding to the nearest whole pixel; at density 2.0 this gives
        // (int)(20.5) = 20.
        int pixels = (int) (10 * scale + 0.5f);
        // 50dp gives the extra bottom space of the last card; at density 2.625 this is
        // (int)(131.75) = 131.
        int pixels_bottom = (int) (50 * scale + 0.5f);

        // A new repository is created on every bind, and the query runs on the thread that does
        // the binding.
        repository = new InstallmentDatabase(context);
        items = repository.listPayments("install_rowid=" + summaries.get(position).contractId, "state0", " rowid ASC", "");

        // Padding is set on every bind because holders are recycled, and a holder that last showed
        // the final card would otherwise keep its large bottom padding.
        holder.cardFrame.setPadding(pixels, pixels, pixels, 0);
        // Only the last card gets the 50dp bottom padding, and only if the list has two or more
        // cards; a single card keeps a zero bottom padding.
        if (position == summaries.size() - 1) {
            if (position >= 1)
                holder.cardFrame.setPadding(pixels, pixels, pixels, pixels_bottom);
        }
        holder.titleView.setText(summaries.get(position).title);


        // Start and end dates come from the first and last rows in rowid order, and each
        // yyyy-MM-dd date is converted to Jalali with "/". A contract with no payment rows throws
        // IndexOutOfBoundsException here.
        String start_date = DateConverter.toJalaliString(Integer.parseInt(items.get(0).dueDate.split("-")[0]),
                Integer.parseInt(items.get(0).dueDate.split("-")[1]),
                Integer.parseInt(items.get(0).dueDate.split("-")[2]), "/");
        holder.startDateView.setText("تاریخ شروع اقساط: " + start_date);
        String end_date = DateConverter.toJalaliString(Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[0]),
                Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[1]),
                Integer.parseInt(items.get(items.size() - 1).dueDate.split("-")[2]), "/");
        holder.endDateView.setText("تاریخ پایان اقساط: " + end_date);

        // Kind 1 uses a one-based index into G.bankIcons; kinds 2 to 4 use fixed drawables; other
        // kinds leave the recycled holder's previous image in place.
        switch (summaries.get(position).kind) {
            case 1:
                holder.typeImage.setImageResource(G.bankIcons[summaries.get(position).iconIndex - 1]);
                break;
            case 2:
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.lizing_ic));

                break;
            case 3:
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.komak_ic));

                break;
            case 4:
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.shahrie_ic));

                break;
        }
        // The counters are reset before each card because they are adapter fields reused across
        // positions.
        paidTotal = 0L;
        paidCount = 0;
        unpaidTotal = 0L;
        unpaidCount = 0;
        overdueTotal = 0L;
        overdueCount = 0;
        firstOverdueDate = "";
        SimpleDateFormat dateformatJavaSQL = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).paid) {
                paidTotal = paidTotal + Long.parseLong(items.get(i).amount);
                ++paidCount;
            } else {
                try {
                    Date db_date = dateformatJavaSQL.parse(items.get(i).dueDate);

                    // A row becomes overdue from midnight of its due date, so it counts as overdue
                    // during the due day itself.
                    if (new Date().after(db_date)) {
                        if (firstOverdueDate.length() == 0)
                            firstOverdueDate = dateformatJavaSQL.format(db_date);
                        ++overdueCount;
                        overdueTotal = overdueTotal + Long.parseLong(items.get(i).amount);
                    }

                } catch (ParseException e) {
                    // A date that fails to parse is reported but still counted as unpaid, without
                    // being counted as overdue.
                    G.showMessage(e.toString());
                }
                // Overdue rows are included here too, so the unpaid totals cover the overdue ones.
                unpaidTotal = unpaidTotal + Long.parseLong(items.get(i).amount);
                ++unpaidCount;
            }
        }

        holder.unpaidAmountView.setText(G.formatNumber("" + unpaidTotal) + " تومان");
        holder.unpaidCountView.setText("جمع مانده (" + unpaidCount + " قسط)");
        holder.paidAmountView.setText(G.formatNumber("" + paidTotal) + " تومان");
        holder.paidCountView.setText("جمع پرداخت شده (" + paidCount + " قسط)");
        holder.overdueAmountView.setText(G.formatNumber("" + overdueTotal) + " تومان");
        holder.overdueCountView.setText("جمع معوق (" + overdueCount + " قسط)");
        holder.totalDueView.setText("کل بدهی " + G.formatNumber("" + unpaidTotal) + " تومان");

        ///////////////////webChart
        holder.chartView.getSettings().setJavaScriptEnabled(true); // enable javascript
        holder.chartView.getSettings().setAllowContentAccess(true);
        holder.chartView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        holder.chartView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String newUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0";
        holder.chartView.getSettings().setUserAgentString(newUA);
        holder.chartView.getSettings().setLoadWithOverviewMode(true);
        holder.chartView.getSettings().setUseWideViewPort(false);
        holder.chartView.getSettings().setAllowFileAccess(true);
        holder.chartView.getSettings().setAllowContentAccess(true);
        holder.chartView.getSettings().setAllowFileAccessFromFileURLs(true);
        holder.chartView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        holder.chartView.getSettings().setDomStorageEnabled(true);
        holder.chartView.setVerticalScrollBarEnabled(false);
        holder.chartView.setHorizontalScrollBarEnabled(false);
        // The chart data follows the order unpaid, paid, overdue, in line with the three
        // background colors.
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
                "      labels: [\"مانده\", \" پرداخت شده\", \"معوق\", \" z\", \" e\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#d2f8f9\", \"#02beca\",\"#018d9e\"],\n" +
                "        data: ["+unpaidCount+","+paidCount+","+overdueCount+"]\n" +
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

        // With this base URL, the relative Chart.min.js resolves to the chart asset folder.
        // Loading replaces any chart left in a recycled holder.
        holder.chartView.loadDataWithBaseURL("file:///android_asset/chart/", text, "text/html", "UTF-8", null);

    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    class InstallmentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, startDateView, endDateView, unpaidCountView, unpaidAmountView, paidCountView, paidAmountView, overdueCountView, overdueAmountView, totalDueView;
        ImageView typeImage;
        WebView chartView;
        RelativeLayout cardFrame;


        /**
         * Finds every child view once, so that binding only sets values.
         */
        public InstallmentViewHolder(View itemView) {
            super(itemView);

            cardFrame = itemView.findViewById(R.id.frm_cardview);
            startDateView = itemView.findViewById(R.id.date_start);
            endDateView = itemView.findViewById(R.id.date_end);
            typeImage = itemView.findViewById(R.id.smallimage);
            unpaidCountView = itemView.findViewById(R.id.num_mand);
            unpaidAmountView = itemView.findViewById(R.id.price_mand);
            paidCountView = itemView.findViewById(R.id.num_pay);
            paidAmountView = itemView.findViewById(R.id.price_pay);
            overdueCountView = itemView.findViewById(R.id.num_mov);
            overdueAmountView = itemView.findViewById(R.id.price_mov);
            totalDueView = itemView.findViewById(R.id.price_all_mand);
            titleView = itemView.findViewById(R.id.title);
            chartView = itemView.findViewById(R.id.WebView);
        }

    }

}
