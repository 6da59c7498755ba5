/*
 * Lists the installments of one contract as rows numbered from 1. Each row shows the due date, the
 * amount, the payment date and a day count. For a paid row the count is how many days the payment
 * came after the due date; for an unpaid row that is past due it is the days overdue, shown in
 * red. Tapping a paid row marks it unpaid at once. Tapping an unpaid row opens a Jalali date
 * picker, and its OK button saves the chosen date as the Gregorian payment date. Both paths update
 * InstallmentDatabase, flip the shared Installment object, redraw the list and call reloadItems on
 * the host, so the context must be a Show_installment.
 */
package com.norsavan.book.accounting.installments.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.activity.Show_installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InstallmentAdapter extends RecyclerView.Adapter<InstallmentAdapter.InstallmentHolder> {
    private List<Installment> installments;
    private Context context;
    /**
     * Holds the most recently opened payment dialog so its OK handler can dismiss it. Each tap on
     * an unpaid row replaces it.
     */
    private Dialog dialog = null;
    public InstallmentAdapter(Context context, List<Installment> installments){
        this.context=context;
        this.installments=installments;
    }

    @Override
    public InstallmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.install_item, null);
        return new InstallmentHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final InstallmentHolder holder, final int position) {
        G.dpToPx(10);

        final float scale = context.getResources().getDisplayMetrics().density;
        // The last row gets 30dp of bottom room only when there are at least four rows; every
        // other row gets 5dp. At density 3.0 this is 90 px against 15 px.
        int padding_30 = (int) (30 * scale + 0.5f);
        int padding_5 = (int) (5 * scale + 0.5f);
        if (position == installments.size() - 1 && position>=3) {
            holder.itemLayout.setPadding(0, 0, 0,padding_30);
        } else {
            holder.itemLayout.setPadding(0, 0, 0,padding_5);
        }
        // dueDate must be Gregorian "yyyy-MM-dd"; it is shown converted to Jalali with "/"
        // separators.
        String[] spdate=installments.get(position).dueDate.split("-");
        String date= DateConverter.toJalaliString(Integer.parseInt(spdate[0]),Integer.parseInt(spdate[1]),Integer.parseInt(spdate[2]),"/");
        holder.dueDateView.setText(date);
        holder.priceView.setText(G.formatNumber(installments.get(position).amount));
        holder.rowNumberView.setText((position+1)+"");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Reset on every bind because holders are recycled. The "-" stays when a row was paid on
        // or before its due date, or is unpaid and not yet due.
        holder.delayView.setText("-");
        try {
            // A paid row needs paidDate in "yyyy-MM-dd". It gets a cyan fill and white text, while
            // the unpaid branch sets gray text and the empty border, so a recycled holder never
            // keeps the other state's styling.
            if(installments.get(position).paid){
                spdate=installments.get(position).paidDate.split("-");
                date= DateConverter.toJalaliString(Integer.parseInt(spdate[0]),Integer.parseInt(spdate[1]),Integer.parseInt(spdate[2]),"/");
                holder.payDateView.setText(date);
                holder.installLayout.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_fill));
                holder.rowNumberView.setBackground(context.getResources().getDrawable(R.drawable.circle_white));
                holder.rowNumberView.setTextColor(context.getResources().getColor(R.color.cyan));
                holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.install_ok));

                holder.dueDateView.setTextColor(context.getResources().getColor(R.color.white));
                holder.delayView.setTextColor(context.getResources().getColor(R.color.white));
                holder.payDateView.setTextColor(context.getResources().getColor(R.color.white));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.white));



                Date d1 = sdf.parse(installments.get(position).dueDate);
                Date d2= sdf.parse(installments.get(position).paidDate);
                // days the payment came after the due date
                if(d2.after(d1)){
                    long diff = d2.getTime() - d1.getTime();
                    long dayCount = TimeUnit.MILLISECONDS.toDays(diff);
                    holder.delayView.setText(dayCount + "");
                }
            }else{
                holder.payDateView.setText("-");
                holder.installLayout.setBackground(context.getResources().getDrawable(R.drawable.border_button_cyan_empty));
                holder.rowNumberView.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                holder.rowNumberView.setTextColor(context.getResources().getColor(R.color.white));
                holder.stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.install_no));

                holder.dueDateView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                holder.delayView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                holder.payDateView.setTextColor(context.getResources().getColor(R.color.gray_dark));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.gray_dark));

                Date d1 = sdf.parse(installments.get(position).dueDate);
                // unpaid and overdue: days since the due date
                if(new Date().after(d1)){
                    long diff = new Date().getTime() - d1.getTime();
                    long dayCount = TimeUnit.MILLISECONDS.toDays(diff);
                    holder.delayView.setText(dayCount + "");
                    holder.delayView.setTextColor(context.getResources().getColor(R.color.lightred));
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.installLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Declared final so the OK handler inside the dialog can reuse the same database
                // object.
                final InstallmentDatabase db  = new InstallmentDatabase(context);
                if(installments.get(position).paid){
                    // Un-paying saves the flipped flag with an empty date. The local paidDate is
                    // left unchanged because it is only read for paid rows.
                    db.updatePayment(""+installments.get(position).id, !installments.get(position).paid ,"");
                   installments.get(position).paid= !installments.get(position).paid;
                   notifyDataSetChanged();
                   ((Show_installment)context).reloadItems();
                }else{
                    dialog =new Dialog(context) ;
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.popup_date_pay_installment);
                    LinearLayout rootLayout=dialog.findViewById(R.id.rootLayout);
                    Animation zoomin = AnimationUtils.loadAnimation(context, R.anim.zoomin);
                    NumberPicker month=dialog.findViewById(R.id.month_picker);
                    NumberPicker year=dialog.findViewById(R.id.year_picker);
                    NumberPicker day=dialog.findViewById(R.id.day_picker);
                    RelativeLayout ll= dialog.findViewById(R.id.rel_sec);
                    Button okBtn= dialog.findViewById(R.id.ok_btn);
                    zoomin.setDuration(200);
                    rootLayout.startAnimation(zoomin);
                    G.scaleWidth(rootLayout,(float)20/(float)17,true);
                    // Pads month and day to two digits in the pickers, so 5 is shown as "05".
                    android.widget.NumberPicker.Formatter fmt = new android.widget.NumberPicker.Formatter() {
                        @Override
                        public String format(int val) {
                            return String.format("%02d", val);
                        }
                    };
                    // The year picker accepts Jalali years 1399 to 1430. Month and day are first
                    // set to 1–12 and 1–31.
                    year.setMinValue(1399);
                    year.setMaxValue(1430);
                    month.setMinValue(1);
                    month.setMaxValue(12);
                    month.setFormatter(fmt);
                    day.setMinValue(1);
                    day.setMaxValue(31);
                    day.setFormatter(fmt);
                    Calendar calendar=Calendar.getInstance();
                    // Calendar.MONTH is 0-based, hence the +1. Today's date is converted to a
                    // Jalali "y/m/d" string and split to preset the three pickers.
                    String date=DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),"/");
                    year.setValue(Integer.parseInt(date.split("/")[0]));
                    month.setValue(Integer.parseInt(date.split("/")[1]));
                    day.setValue(Integer.parseInt(date.split("/")[2]));
                    DateConverter.limitDayPicker(year, month, day);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Converts the chosen Jalali date to Gregorian with "-" separators,
                            // matching the yyyy-MM-dd format that bind parses.
                            String date1= DateConverter.jalaliToGregorian(year.getValue(),month.getValue(),day.getValue(),"-");
                            db.updatePayment(""+installments.get(position).id, !installments.get(position).paid ,date1);
                            // Updating the shared object to match what was saved lets the redraw
                            // show the paid styling and delay without reloading from the database.
                            installments.get(position).paid= !installments.get(position).paid;
                            installments.get(position).paidDate= date1;
                            notifyDataSetChanged();
                            ((Show_installment)context).reloadItems();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return installments.size();
    }

    class InstallmentHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        LinearLayout installLayout;
        ImageView stateIcon;
        TextView priceView;
        TextView payDateView;
        TextView delayView;
        TextView dueDateView;
        TextView rowNumberView;
        public InstallmentHolder(View view) {
            super(view);
            itemLayout= view.findViewById(R.id.btn_item);
            installLayout= view.findViewById(R.id.frm_install);
            stateIcon= view.findViewById(R.id.state);
            priceView = view.findViewById(R.id.price);
            payDateView = view.findViewById(R.id.date_pay);
            delayView = view.findViewById(R.id.delay);
            dueDateView = view.findViewById(R.id.date_installment);
            rowNumberView = view.findViewById(R.id.rowid);
        }
    }
}
