/*
 * Binds AccountCard records into cards showing bank name, icon and up to three numbers. Any number
 * row whose string is empty is hidden. Taps are not handled here: the delete icon posts a
 * DeleteAccountEvent and the card body posts an OpenAccountEvent on the default EventBus. Both
 * events carry the record id as a string, so a subscriber elsewhere performs the action.
 */
package com.norsavan.book.accounting.people.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AccountCardAdapter extends RecyclerView.Adapter<AccountCardAdapter.AccountViewHolder> {

    private Context context;
    private List<AccountCard> accounts;

    public AccountCardAdapter(Context context, List<AccountCard> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated with a null parent, so layout params on the item layout's root are
        // not applied against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hesab_carview_manage, null);
        AccountViewHolder viewHolder = new AccountViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AccountViewHolder holder, final int position) {

        // bankIndex is 1-based, so it must lie between 1 and the array length. A value of 1
        // selects element 0 of both G.bankNames and G.bankIcons.
        holder.bankName.setText(G.bankNames[accounts.get(position).bankIndex - 1]);
        holder.bankIcon.setImageResource(G.bankIcons[accounts.get(position).bankIndex - 1]);

        holder.accountNumber.setText(accounts.get(position).accountNumber);
        // Inserts " - " after every four characters. Each insert adds three characters, so the
        // step is 7. For example "1234567812345678" gets inserts at 4, 11 and 18, giving "1234 -
        // 5678 - 1234 - 5678". An 8-character number becomes "1234 - 5678" with no trailing
        // separator, and an empty one is left as is.
        StringBuilder stringBuilder = new StringBuilder(accounts.get(position).cardNumber);

        for (int i = 4; i < stringBuilder.length(); i = i + 7) {
            stringBuilder.insert(i, " - ");
        }
        holder.cardNumber.setText(stringBuilder);

        holder.shebaNumber.setText(accounts.get(position).shebaNumber);

        // Both branches set visibility because holders are recycled; a row hidden for one account
        // must be shown again for the next. All three strings must be non-null.
        if(accounts.get(position).accountNumber.length()>0)
            holder.accountLayout.setVisibility(View.VISIBLE);
        else
            holder.accountLayout.setVisibility(View.GONE);

        if(accounts.get(position).cardNumber.length()>0)
            holder.cardNumberLayout.setVisibility(View.VISIBLE);
        else
            holder.cardNumberLayout.setVisibility(View.GONE);

        if(accounts.get(position).shebaNumber.length()>0)
            holder.shebaLayout.setVisibility(View.VISIBLE);
        else
            holder.shebaLayout.setVisibility(View.GONE);



        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the final value captured at bind time. The id is turned into a
                // string by appending "".
                EventBus.getDefault().post(new DeleteAccountEvent(accounts.get(position).id+""));

            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OpenAccountEvent(accounts.get(position).id+""));
            }
        });
    }


    /**
     * Holds the views looked up once per inflated card; cardView is the tappable card body.
     */
    class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView bankName, accountNumber, cardNumber, shebaNumber;
        ImageView bankIcon,deleteButton;
        LinearLayout cardNumberLayout, accountLayout, shebaLayout,cardView;

        public AccountViewHolder(View view) {
            super(view);
            cardView=view.findViewById(R.id.frm_cardview);
            bankName = view.findViewById(R.id.bank_name);
            bankIcon = view.findViewById(R.id.bank_ico);
            accountLayout = view.findViewById(R.id.frm_hesab);
            accountNumber = view.findViewById(R.id.numhesab);
            cardNumberLayout = view.findViewById(R.id.frm_card);
            cardNumber = view.findViewById(R.id.numcard);
            shebaLayout = view.findViewById(R.id.frm_sheba);
            shebaNumber = view.findViewById(R.id.numsheba);
            deleteButton = view.findViewById(R.id.del_btn);
        }
    }
}
