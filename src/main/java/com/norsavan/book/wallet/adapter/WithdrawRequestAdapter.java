/*
 * RecyclerView adapter that renders each WithdrawRequest as an item_wallet_requesy_list row with
 * amount, bank details, a state label and a date. onBindViewHolder maps the numeric state to a
 * coloured label and to the visibility of the description frame. It converts the date with
 * DateConverter.toJalaliString and keeps the time part. WithdrawRequestHolder looks up each
 * inflated row's views once.
 */
package com.norsavan.book.wallet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;

import java.util.List;

public class WithdrawRequestAdapter extends RecyclerView.Adapter<WithdrawRequestAdapter.WithdrawRequestHolder> {

    /**
     * The caller's list, indexed directly by position.
     */
    private List<WithdrawRequest> requests;
  public WithdrawRequestAdapter(Context context, List<WithdrawRequest> requests) {
        this.requests = requests;

    }
    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(WithdrawRequestHolder holder, int position) {

        holder.descriptionText.setText(requests.get(position).description);
        holder.bankNameText.setText(requests.get(position).bankName);
        // The stored account value gets a fixed "IR" prefix before display.
        holder.bankAccountText.setText("IR"+requests.get(position).bankAccount);

        holder.priceText.setText(G.formatNumber(requests.get(position).price) + " تومان");

        // Example: state "-1" shows the red label and makes the description frame visible, while 0
        // and 1 hide it with INVISIBLE, which still keeps its space. Any other value matches no
        // case and leaves the label and frame as this holder last had them.
        switch (Integer.valueOf(requests.get(position).state))
        {
            case -1:
                holder.stateText.setTextColor(Color.parseColor("#f00001"));
                holder.stateText.setText("رد شده");
                holder.descriptionFrame.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.stateText.setTextColor(Color.parseColor("#02bfc5"));
                holder.stateText.setText("در انتظار");
                holder.descriptionFrame.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.stateText.setTextColor(Color.parseColor("#029f1c"));
                holder.stateText.setText("واریز شده");
                holder.descriptionFrame.setVisibility(View.INVISIBLE);
                break;

        }



        try {
            // Splits on the first space: the date part before it is converted, and the text after
            // it is appended unchanged. A value with no space makes one[1] throw, which the catch
            // swallows, leaving the date view untouched.
            String[] one = requests.get(position).date.split(" ");
            String[] data = one[0].split("-");
            int year = Integer.parseInt(data[0]);
            int month = Integer.parseInt(data[1]);
            int day = Integer.parseInt(data[2]);
            holder.dateText.setText(DateConverter.toJalaliString(year, month, day, "/")+" "+one[1]);
        } catch (Exception ignored) {
        }

    }

    @Override
    public WithdrawRequestAdapter.WithdrawRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_requesy_list, parent, false);
        return new WithdrawRequestAdapter.WithdrawRequestHolder(view);
    }

    public class WithdrawRequestHolder extends RecyclerView.ViewHolder {

        TextView priceText, descriptionText, dateText, stateText,bankNameText, bankAccountText ;
        FrameLayout descriptionFrame;
        public WithdrawRequestHolder(View itemView) {
            super(itemView);

            priceText = itemView.findViewById(R.id.price);
            descriptionText = itemView.findViewById(R.id.description);
            dateText = itemView.findViewById(R.id.date_request);
            stateText = itemView.findViewById(R.id.state);

            bankNameText = itemView.findViewById(R.id.bank_name);
            bankAccountText = itemView.findViewById(R.id.bank_hesab);
            // Frame around the description, shown or hidden per state in onBindViewHolder.
            descriptionFrame = itemView.findViewById(R.id.frm_description);


        }
    }
}
