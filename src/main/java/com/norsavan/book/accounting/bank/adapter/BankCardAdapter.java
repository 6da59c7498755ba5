/*
 * Shows a list of BankItem entries as cards, each with a title and icon, and opens webShow with a
 * bank-specific web link when a card is tapped. The adapter holds the caller's list by reference,
 * so getItemCount and each bind read whatever that list contains at the moment. Each holder is
 * inflated from bank_carview once, its child views are found once, and the holder is then reused
 * across binds.
 */
package com.norsavan.book.accounting.bank.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.webShow;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.CardHolder> {

    Context context;
    private List<BankItem> items;

    /**
     * Both arguments are kept as given; items must be non-null because getItemCount calls size on
     * it.
     */
    public BankCardAdapter(Context context, List<BankItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.bank_carview, null);
        CardHolder viewHolder = new CardHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CardHolder holder, final int position) {
        G.dpToPx(10);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        holder.title.setText(items.get(position).title);
        holder.icon.setImageResource(items.get(position).iconRes);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With code "abc" the link is G.siteUrl + "hesabdari/bank/abc?isapp=1". The color
                // extras carry resource ids, not resolved color values.
                context.startActivity(new Intent(context, webShow.class)
                        .putExtra("link"
                                , G.siteUrl + "hesabdari/bank/" + items.get(position).code +
                                        "?isapp=" + 1)
                        .putExtra("color", R.color.darkcyan)
                        .putExtra("bcolor", R.color.dark_lightcyan));
            }
        });
    }

    /**
     * Caches the three child views so that binding does not search the layout each time.
     */
    class CardHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        RelativeLayout card;

        public CardHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.bankico);
            title = itemView.findViewById(R.id.banktitle);
            card = itemView.findViewById(R.id.card_row);
        }
    }
}
