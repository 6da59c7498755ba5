/*
 * Lists debt entries in a RecyclerView, one row per Transaction, showing the familyName, the
 * absolute amount and a converted date. Each row also gets a colour scheme chosen by the entry's
 * direction. Each bind resets the row's padding, fills the texts and picks green, red or blue
 * resources from the sign of amount times multiplier. Tapping the type button calls
 * showDetailDialog on the hosting Show_Debtor activity with the entry's debtorId, so the adapter's
 * context must be that activity.
 */
package com.norsavan.book.accounting.debtor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.debtor.activity.Show_Debtor;
import com.norsavan.book.util.DateConverter;

import java.util.List;

public class DebtorAdapter extends RecyclerView.Adapter<DebtorAdapter.DebtorViewHolder> {

    private List<Transaction> transactions;
    private Context context;

    public DebtorAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final DebtorViewHolder holder, final int position) {
        G.dpToPx(10);
        // Pixel sizes are dp times screen density; adding 0.5f before the int cast rounds to
        // nearest instead of truncating.
        float s = context.getResources().getDisplayMetrics().density;

        int padding = (int) (10 * s + 0.5f);

        // With density 2.0 this gives 20px for padding and 60px here; with 1.5 it gives 15px and
        // 45px.
        int paddingDp = (int) (30 * s + 0.5f);

        // The last item (from the fourth on) gets extra bottom padding
        holder.itemLayout.setPadding(padding, padding, padding, 0);
        // The zero bottom padding is set first because holders are recycled, and a row that was
        // once last would otherwise keep its 30dp gap. In a list of five the row at position 4
        // gets the gap, while in a list of three none does.
        if (position == transactions.size() - 1 && position >= 3) {
            holder.itemLayout.setPadding(padding, padding, padding, paddingDp);
        }

        holder.nameText.setText(transactions.get(position).familyName);
        // Only the magnitude is shown; the sign is conveyed by the colours chosen below.
        holder.priceText.setText(G.formatNumber(Math.abs(transactions.get(position).amount) + ""));
        // The stored date is split on '-' and the first three parts are parsed as ints, then
        // passed to DateConverter with '/' as separator; fewer than three parts or a non-numeric
        // part throws at bind time.
        String date = DateConverter.toJalaliString(
                Integer.parseInt(transactions.get(position).date.split("-")[0]),
                Integer.parseInt(transactions.get(position).date.split("-")[1]),
                Integer.parseInt(transactions.get(position).date.split("-")[2]), "/");
        holder.dateText.setText(date);
        // The sign of amount * multiplier picks the green, red or blue style
        if (transactions.get(position).amount * transactions.get(position).multiplier > 0) {
            holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.in_com_ic));
            holder.typeFrame.setBackground(context.getResources().getDrawable(R.drawable.border_button_green_fill_));
            holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.border_button_green_empty));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.green_b));
            holder.priceText.setTextColor(context.getResources().getColor(R.color.green_b));
            holder.dateText.setTextColor(context.getResources().getColor(R.color.green_b));
        } else {
            if (transactions.get(position).amount * transactions.get(position).multiplier < 0) {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.debtor_out_white));
                holder.typeFrame.setBackground(context.getResources().getDrawable(R.drawable.border_button_red_fill_));
                holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.border_button_red_empty));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.red_b));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.red_b));
                holder.dateText.setTextColor(context.getResources().getColor(R.color.red_b));
            } else {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.in_com_ic));
                holder.typeFrame.setBackground(context.getResources().getDrawable(R.drawable.border_button_blue_fill));
                holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.border_button_blue_empty));
                holder.nameText.setTextColor(context.getResources().getColor(R.color.work_color));
                holder.priceText.setTextColor(context.getResources().getColor(R.color.work_color));
                holder.dateText.setTextColor(context.getResources().getColor(R.color.work_color));
            }
        }

        holder.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to have been built with a Show_Debtor activity as
                // context; any other context throws ClassCastException on tap.
                Show_Debtor show_debtor = (Show_Debtor)context;
                show_debtor.showDetailDialog(transactions.get(position).debtorId + "");
            }
        });
    }

    @Override
    public DebtorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_debtor_cardview, null);
        DebtorViewHolder viewHolder = new DebtorViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    class DebtorViewHolder extends RecyclerView.ViewHolder {
        FrameLayout typeButton;
        RelativeLayout itemLayout;
        TextView nameText;
        TextView priceText;
        TextView dateText;
        ImageView typeImage;
        FrameLayout typeFrame;
        public DebtorViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.btn_item);
            typeButton = itemView.findViewById(R.id.btn_type);
            priceText = itemView.findViewById(R.id.price);
            nameText = itemView.findViewById(R.id.namefamily);
            dateText = itemView.findViewById(R.id.date_pay);
            ImageView imageView = itemView.findViewById(R.id.image);
            typeImage = itemView.findViewById(R.id.type_trans);
            typeFrame = itemView.findViewById(R.id.frm_type);
        }
    }
}
