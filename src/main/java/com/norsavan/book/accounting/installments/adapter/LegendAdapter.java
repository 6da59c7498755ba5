/*
 * Builds one legend row per installment contract. Each row shows the contract title with the sum
 * of its unpaid payment amounts, read from InstallmentDatabase while binding. A colored swatch in
 * the row takes its color from G.chartColors, chosen by contractId.
 */
package com.norsavan.book.accounting.installments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;

import java.util.List;

public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.LegendViewHolder> {
    private Context context;
    private List<Contract> summaries;
    private List<Installment> items;
    InstallmentDatabase repository;

    public LegendAdapter(Context context, List<Contract> summaries) {

        this.context = context;
        this.summaries = summaries;

    }

    @Override
    public LegendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.report_item_installment_cardview, null);

        return new LegendViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LegendViewHolder holder, int position) {
        G.dpToPx(10);
        float scale = context.getResources().getDisplayMetrics().density;

        repository = new InstallmentDatabase(context);

        // Payments are queried per contract on each bind, using a new repository for every row.
        items = repository.listPayments("install_rowid=" + summaries.get(position).contractId, "state0", " rowid ASC", "");
        Long unpaid = 0L;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).paid) {
                // Only unpaid rows are summed; a non-numeric amount throws NumberFormatException.
                unpaid = unpaid + Long.parseLong(items.get(i).amount);
            }
        }
        holder.passedView.setText(summaries.get(position).title + "\n(" + G.formatNumber("" + unpaid) + " تومان)");
        // The color index is contractId modulo (length - 1), so it ranges from 0 to length - 2.
        // For example, with five colors, contractId 7 gives index 3.
        holder.legendView.setBackgroundColor(Color.parseColor(G.chartColors[summaries.get(position).contractId % (G.chartColors.length - 1)]));

    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }

    class LegendViewHolder extends RecyclerView.ViewHolder {
        TextView passedView, legendView;
        RelativeLayout cardFrame;


        public LegendViewHolder(View itemView) {
            super(itemView);

            cardFrame = itemView.findViewById(R.id.frm_cardview);
            legendView = itemView.findViewById(R.id.legend);
            passedView = itemView.findViewById(R.id.p_pas);
        }

    }

}
