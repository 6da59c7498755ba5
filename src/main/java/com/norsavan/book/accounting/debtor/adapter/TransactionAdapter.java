/*
 * Lists transactions in a RecyclerView with the name field, the absolute amount, a converted date,
 * and an icon chosen by the amount's sign. Each row also shows an avatar loaded from the app's
 * databases folder. Binding follows the same padding and date steps as DebtorAdapter, but the icon
 * depends on amount alone, not amount times multiplier. Tapping the type button starts the
 * Show_Debtor activity with the entry's personId as the "id" extra.
 */
package com.norsavan.book.accounting.debtor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    private List<Transaction> transactions;
    private Context context;

    public TransactionAdapter(Context context, List<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        G.dpToPx(10);
        float s = context.getResources().getDisplayMetrics().density;

        int padding = (int) (10 * s + 0.5f);

        int paddingDp = (int) (30 * s + 0.5f);

        // The last item (from the fourth on) gets extra bottom padding
        holder.itemLayout.setPadding(padding, padding, padding, 0);
        // Resetting the bottom padding to zero first clears a gap left by recycling. Only the last
        // row gets 30dp, and only when it is at position 3 or later, e.g. 60px at density 2.0.
        if (position == transactions.size() - 1 && position >= 3) {
            holder.itemLayout.setPadding(padding, padding, padding, paddingDp);
        }

        holder.nameText.setText(transactions.get(position).name);
        holder.priceText.setText(G.formatNumber(Math.abs(transactions.get(position).amount) + ""));
        String date = DateConverter.toJalaliString(
                Integer.parseInt(transactions.get(position).date.split("-")[0]),
                Integer.parseInt(transactions.get(position).date.split("-")[1]),
                Integer.parseInt(transactions.get(position).date.split("-")[2]), "/");
        holder.dateText.setText(date);
        // The sign of amount alone picks the icon: 500 shows wallet_charge, -500 wallet_cash and 0
        // in_com_ic. The amount must not be null since it is unboxed.
        if (transactions.get(position).amount > 0) {
            holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_charge));
        } else {
            if (transactions.get(position).amount < 0) {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallet_cash));
            } else {
                holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.in_com_ic));
            }
        }
        // imagePath must be non-null; an empty path means no avatar, and the else branch clears
        // the bitmap so a recycled row does not keep a previous row's picture.
        if (!transactions.get(position).imagePath.equals(""))
        {
            // The path is relative to the databases folder under the app's data directory;
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
            // the avatar empty.
            Bitmap bitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + transactions.get(position).imagePath);
            holder.avatarImage.setImageBitmap(bitmap);
        } else {
            holder.avatarImage.setImageBitmap(null);
        }
        holder.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // personId is sent as a string extra under the key "id"; a null personId becomes
                // the text "null".
                context.startActivity(new Intent(context, Show_Debtor.class).putExtra("id", transactions.get(position).personId + ""));
            }
        });
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.debtor_cardview, null);
        TransactionViewHolder viewHolder = new TransactionViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        FrameLayout typeButton;
        RelativeLayout itemLayout;
        TextView nameText;
        TextView priceText;
        TextView dateText;
        ImageView typeImage;
        CircleImageView avatarImage;
        public TransactionViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.btn_item);
            typeButton = itemView.findViewById(R.id.btn_type);
            priceText = itemView.findViewById(R.id.price);
            nameText = itemView.findViewById(R.id.namefamily);
            dateText = itemView.findViewById(R.id.date_pay);
            ImageView imageView = itemView.findViewById(R.id.image);
            typeImage = itemView.findViewById(R.id.type_trans);
            avatarImage = itemView.findViewById(R.id.avatar_info_user);
        }
    }
}
