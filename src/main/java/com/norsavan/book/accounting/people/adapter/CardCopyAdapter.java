/*
 * Shows the same account card as AccountCardAdapter, with the same 1-based bank lookup, card
 * grouping and hiding of empty rows. Each card also has four copy buttons: one copies all three
 * numbers and the others copy one number each. Every copy is a multi-line text that starts with
 * headerText, and each number follows a label line. After writing to the clipboard, each button
 * shows the same confirmation through G.showMessage.
 */
package com.norsavan.book.accounting.people.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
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

import java.util.List;

public class CardCopyAdapter extends RecyclerView.Adapter<CardCopyAdapter.CardCopyViewHolder> {

    private Context context;
    private List<AccountCard> accounts;
    /**
     * Becomes the first line of every text copied from any card.
     */
    private String headerText;

    public CardCopyAdapter(Context context, List<AccountCard> accounts, String headerText,String notUsedId) {
        this.context = context;
        this.accounts = accounts;
        this.headerText = headerText;
    }

    /**
     * Inflated with a null parent, as in AccountCardAdapter.
     */
    public CardCopyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hesab_copy_cardview, null);
        CardCopyViewHolder viewHolder = new CardCopyViewHolder(view);
        return viewHolder;
    }

    public int getItemCount() {
        return accounts.size();
    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(CardCopyViewHolder holder, final int position) {

        // bankIndex is 1-based and must lie between 1 and the length of the G arrays.
        holder.bankName.setText(G.bankNames[accounts.get(position).bankIndex - 1]);
        holder.bankIcon.setImageResource(G.bankIcons[accounts.get(position).bankIndex - 1]);
        holder.accountNumber.setText(accounts.get(position).accountNumber);
        // Same grouping as AccountCardAdapter: inserts at 4, 11, 18 and so on. For example
        // "12345678" becomes "1234 - 5678". Only the displayed text is grouped; copies use the raw
        // number.
        StringBuilder stringBuilder = new StringBuilder(accounts.get(position).cardNumber);
        for (int i = 4; i < stringBuilder.length(); i = i + 7) {
            stringBuilder.insert(i, " - ");
        }
        holder.cardNumber.setText(stringBuilder);
        holder.shebaNumber.setText(accounts.get(position).shebaNumber);

        // Each row is shown only for a non-empty string, and visibility is set in both branches
        // for recycled holders.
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


        // The full copy always includes all three labelled numbers, even those whose rows are
        // hidden because they are empty.
        holder.copyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is the header line, then, for each field, a label line ending in " : "
                // followed by the number on its own line. With header "H" and account "12", the
                // account part reads "H", then the label, then "12".
                ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                cb.setText(headerText + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u062d\u0633\u0627\u0628" + " : "+"\n"+accounts.get(position).accountNumber + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a" +" : "+"\n"+ accounts.get(position).cardNumber + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u0634\u0628\u0627" + " : "+"\n"+accounts.get(position).shebaNumber);
                // The same confirmation string is shown by all four copy buttons.
                G.showMessage("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a.");
            }
        });
        // Copies only the header and the labelled account number.
        holder.copyAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                cb.setText(headerText + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u062d\u0633\u0627\u0628" + " : " + "\n"+accounts.get(position).accountNumber);
                G.showMessage("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a.");
            }
        });
        // Copies the header and the labelled card number without the display separators.
        holder.copyCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

                cb.setText( headerText + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a" + " : "+"\n" + accounts.get(position).cardNumber);

                G.showMessage("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a.");
            }
        });

        // Copies only the header and the labelled sheba number.
        holder.copyShebaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                cb.setText( headerText + "\n" +
                        "\u0634\u0645\u0627\u0631\u0647 \u0634\u0628\u0627" + " : "+"\n"+ accounts.get(position).shebaNumber);
                G.showMessage("\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062f\u0631 \u062d\u0627\u0641\u0638\u0647 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a.");
            }
        });
    }


    /**
     * All four copy buttons are TextViews, looked up alongside the display rows.
     */
    class CardCopyViewHolder extends RecyclerView.ViewHolder {
        TextView bankName, accountNumber, cardNumber, shebaNumber,copyAllButton,copyAccountButton,copyCardButton,copyShebaButton;
        ImageView bankIcon;
        LinearLayout cardNumberLayout, accountLayout, shebaLayout;

        public CardCopyViewHolder(View view) {
            super(view);

            bankName = view.findViewById(R.id.bank_name);
            bankIcon = view.findViewById(R.id.bank_ico);
            accountLayout = view.findViewById(R.id.frm_hesab);
            accountNumber = view.findViewById(R.id.numhesab);
            cardNumberLayout = view.findViewById(R.id.frm_card);
            cardNumber = view.findViewById(R.id.numcard);
            shebaLayout = view.findViewById(R.id.frm_sheba);
            shebaNumber = view.findViewById(R.id.numsheba);
            copyAllButton = view.findViewById(R.id.copy_all_btn);
            copyAccountButton = view.findViewById(R.id.copy_hesab_btn);
            copyCardButton = view.findViewById(R.id.copy_card_btn);
            copyShebaButton = view.findViewById(R.id.copy_shaba_btn);
        }
    }
}
