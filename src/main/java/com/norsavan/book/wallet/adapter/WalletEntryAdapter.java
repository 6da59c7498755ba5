/*
 * RecyclerView adapter that renders each WalletEntry as one item_wallet_list row.
 * onCreateViewHolder inflates the row, and WalletEntryHolder keeps its views. onBindViewHolder
 * then fills those views from the entry at the position, choosing colour and icon by the entry's
 * type and converting its stored date with DateConverter.toJalaliString.
 */
package com.norsavan.book.wallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;

import java.util.List;

public class WalletEntryAdapter extends RecyclerView.Adapter<WalletEntryAdapter.WalletEntryHolder> {

    private Context context;
    /**
     * The caller's list object itself, indexed directly by position.
     */
    private List<WalletEntry> entries;


    public WalletEntryAdapter(Context context, List<WalletEntry> entries) {
        this.context = context;
        this.entries = entries;
    }


    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(WalletEntryHolder holder, int position) {

        // Row numbers are one-based: position 0 shows 1.
        holder.rowIdText.setText((position + 1) + "");
        holder.descriptionText.setText(entries.get(position).description);


        // Type "1" gives a green price and the charge icon; any other numeric type gives a red
        // price and the cash icon.
        if (Integer.valueOf(entries.get(position).type) == 1) {
            holder.priceText.setText(G.formatNumber(entries.get(position).price) + " تومان");
            holder.priceText.setTextColor(Color.parseColor("#019f1c"));

            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_charge));

        } else {
            holder.priceText.setText(G.formatNumber(entries.get(position).price) + " تومان");
            holder.priceText.setTextColor(Color.parseColor("#ef0404"));
            holder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_cash));

        }
        // Any parse failure, such as a null date or fewer than three dash-separated parts, is
        // ignored, and the date view keeps whatever text it had.
        try {
            // Expects year-month-day before the first space; only that part is converted and shown
            // with slashes.
            String[] one = entries.get(position).date.split(" ");
            String[] data = one[0].split("-");
            int year = Integer.parseInt(data[0]);
            int month = Integer.parseInt(data[1]);
            int day = Integer.parseInt(data[2]);
            holder.dateText.setText(DateConverter.toJalaliString(year, month, day, "/"));
        } catch (Exception ignored) {
        }

    }

    @Override
    public WalletEntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_list, parent, false);
        return new WalletEntryHolder(view);
    }

    public class WalletEntryHolder extends RecyclerView.ViewHolder {

        TextView rowIdText, priceText, descriptionText, dateText;
        ImageView iconImage;


        public WalletEntryHolder(View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.price);
            descriptionText = itemView.findViewById(R.id.description);
            dateText = itemView.findViewById(R.id.dateentry);
            rowIdText = itemView.findViewById(R.id.rowid);

            iconImage = itemView.findViewById(R.id.img);
        }
    }
}
