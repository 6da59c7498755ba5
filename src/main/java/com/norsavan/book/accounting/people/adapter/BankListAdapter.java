/*
 * Lists banks for selection. The row count comes from bankIds, but the name and icon come from
 * G.bankNames and G.bankIcons at the same position. Tapping a name posts a BankSelectedEvent with
 * the id and name for that position on the default EventBus.
 */
package com.norsavan.book.accounting.people.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;

import org.greenrobot.eventbus.EventBus;

public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> {

    Context context;
    Integer[] bankIds;

    public BankListAdapter(Context context, Integer[] bankIds) {
        this.context = context;
        this.bankIds = bankIds;
    }

    @NonNull
    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BankViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bank_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BankViewHolder viewHolder, final int position) {
            try {
                // Positions at or past the length of G.bankNames are left unbound. Any exception
                // thrown while binding is caught and ignored.
                if(position<G.bankNames.length) {
                    viewHolder.bankName.setText(G.bankNames[position]);
                    viewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(G.bankIcons[position]));
                    viewHolder.bankName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The listener is on the name text only, not the whole row. The event
                            // pairs bankIds[position] with G.bankNames[position], so both arrays
                            // must list banks in the same order.
                            EventBus.getDefault().post(
                                    new BankSelectedEvent(bankIds[position],G.bankNames[position])
                            );
                        }
                    });
                }
            } catch (Exception e) {

            }
    }

    @Override
    public int getItemCount() {
        // The row count follows bankIds, which may differ from the number of names in G.
        return bankIds.length;
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {

        TextView bankName;
        ImageView bankIcon;

        public BankViewHolder(View itemView) {
            super(itemView);
            bankName = itemView.findViewById(R.id.textView);
            bankIcon= itemView.findViewById(R.id.bank_ico);
        }
    }
}
