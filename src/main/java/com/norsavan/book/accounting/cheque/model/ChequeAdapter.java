/*
 * Binds a list of Cheque objects to cheque_cardview rows in a RecyclerView. Each row shows the
 * holder, the amount with commas, the Jalali due date, the bank and type icons, an alarm indicator
 * and a status badge. A pending cheque whose due date has passed gets an overdue badge. The list
 * is held by reference, so a caller's later changes appear after a notify call. Tapping a row's
 * type area calls showChequeDialog, so the context must be a MainActivity.
 */
package com.norsavan.book.accounting.cheque.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.MainActivity;
import com.norsavan.book.util.DateConverter;

import java.util.Calendar;
import java.util.List;

public class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.ChequeViewHolder> {
    private List<Cheque> cheques;
    private Context context;

    public ChequeAdapter(Context context, List<Cheque> cheques) {
        this.context = context;
        this.cheques = cheques;
    }

    @NonNull
    @Override
    public ChequeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout parameters on the XML root are not applied to
        // the row.
        View root = LayoutInflater.from(context).inflate(R.layout.cheque_cardview, null);
        return new ChequeViewHolder(root);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChequeViewHolder holder, final int position) {
        int p10dp = G.dpToPx(10);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2.0 this gives 20 px, and 30 dp gives 60
        // px.
        int padding_10dp = (int) (10 * scale + 0.5f);
        int padding_30dp = (int) (30 * scale + 0.5f);
        // The padding is reset on every bind, because a recycled holder may still carry the extra
        // bottom padding of a former last row.
        holder.itemLayout.setPadding(padding_10dp, padding_10dp, padding_10dp, 0);
        // Only the last row of a list with at least four rows gets 30 dp of bottom padding.
        if (position == cheques.size() - 1 && position >= 3)
            holder.itemLayout.setPadding(padding_10dp, padding_10dp, padding_10dp, padding_30dp);
        holder.nameText.setText(cheques.get(position).holderName);
        // Commas are added by reversing the digits, inserting a comma every third digit, and
        // reversing back. The step is 4 because each insert lengthens the string. "1234567"
        // reversed is "7654321", which becomes "765,4321" and then "765,432,1", and that reverses
        // to "1,234,567". This assumes amount holds plain digits.
        StringBuilder sum = new StringBuilder(cheques.get(position).amount).reverse();
        for (int i = 3; i < sum.length(); i += 4)
            sum.insert(i, ",");
        sum = sum.reverse();
        holder.priceText.setText(sum);
        String dateString = DateConverter.toJalaliString(Integer.parseInt(cheques.get(position).dueDate.split("-")[0]), Integer.parseInt(cheques.get(position).dueDate.split("-")[1]), Integer.parseInt(cheques.get(position).dueDate.split("-")[2]), "/");
        holder.dateText.setText(dateString);
        // bankIndex is 1-based, so the icon at index bankIndex minus one is used.
        holder.bankImage.setImageResource(G.bankIcons[cheques.get(position).bankIndex - 1]);
        if (cheques.get(position).kind.intValue() == 0)
            holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_give));
        else
            holder.typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_pay));

        // Both Boolean fields are unboxed here, so both must be non-null.
        if (cheques.get(position).alarmEnabled || cheques.get(position).notifyEnabled)
            holder.notifImage.setImageDrawable(context.getResources().getDrawable(R.drawable.check_notif_on));
        else
            holder.notifImage.setImageDrawable(context.getResources().getDrawable(R.drawable.check_notif_off));

        // Status codes: 0 is pending, 1 is passed, 2 is returned, 3 is cancelled and 4 is a
        // guarantee. Each code has its own badge background.
        switch (cheques.get(position).status) {
            case 0:
                holder.stateText.setText("در انتظار");
                   holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check_0));

                Calendar CalendarNow = Calendar.getInstance();
                Calendar CalendarCheque = Calendar.getInstance();
                Calendar Now = Calendar.getInstance();

                CalendarNow.set(Calendar.SECOND, 0);
                CalendarNow.set(Calendar.MILLISECOND, 0);
                CalendarNow.set(Calendar.MONTH, Now.get(Calendar.MONTH));

                CalendarCheque.set(Calendar.YEAR, Integer.parseInt(cheques.get(position).dueDate.split("-")[0]));
                CalendarCheque.set(Calendar.MONTH, Integer.parseInt(cheques.get(position).dueDate.split("-")[1]) - 1);
                CalendarCheque.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cheques.get(position).dueDate.split("-")[2]));
                CalendarCheque.set(Calendar.SECOND, 0);
                CalendarCheque.set(Calendar.MILLISECOND, 0);

                // Both calendars keep the current time of day with seconds zeroed, so the
                // difference is counted in whole days. A cheque due today gives 0 and stays
                // pending, while one due yesterday gives about 86,400,000 and is shown as overdue.
                Long diff = CalendarNow.getTimeInMillis() - CalendarCheque.getTimeInMillis();

                // A pending cheque whose date has passed is shown as overdue.
                if (diff > 0) {
                    holder.stateText.setText("گذشته");
                    holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check__1));
                }
                break;
            case 1:
                holder.stateText.setText("پاس شده");
                holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check_1));
                break;
            case 2:
                holder.stateText.setText("برگشتی");
                holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check_2));
                break;
            case 3:
                holder.stateText.setText("ابطال");
                holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check_3));
                break;
            case 4:
                holder.stateText.setText("ضمانت");
                holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.check_4));
                break;
        }
        // The click handler captures the bind-time position and reads the cheque at that index
        // when tapped.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ((MainActivity)context).showChequeDialog(""+cheques.get(position).chequeId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.cheques.size();
    }

    /**
     * Caches the row's views so that each bind only sets content on them.
     */
    class ChequeViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, nameText, stateText, priceText;
        ImageView typeImage;
        ImageView notifImage;
        ImageView bankImage;
        FrameLayout typeLayout;

        RelativeLayout itemLayout;

        public ChequeViewHolder(View v) {
            super(v);

            itemLayout = v.findViewById(R.id.btn_item);
            typeLayout = v.findViewById(R.id.btn_type);
            dateText = v.findViewById(R.id.date_check);
            nameText = v.findViewById(R.id.namefamily);
            stateText = v.findViewById(R.id.state_check);
            priceText = v.findViewById(R.id.price_check);
            typeImage = v.findViewById(R.id.type_check);
            bankImage = v.findViewById(R.id.bankid);
            notifImage = v.findViewById(R.id.is_notif);
        }

    }

}
