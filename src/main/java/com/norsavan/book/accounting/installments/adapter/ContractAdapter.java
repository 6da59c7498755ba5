/*
 * Binds each Contract to a card that sums up its installment schedule. On every bind it opens
 * InstallmentDatabase and loads that contract's installments in rowid order. From them it works
 * out paid, remaining and overdue totals and counts, then fills the text, the icon and a two-layer
 * progress bar. A long press shows an edit panel whose buttons open the editor, hide the panel, or
 * ask through DialogHelper to delete the contract. A plain tap calls showLoading on the context
 * cast to MainActivity and opens the detail screen, so the context must be a MainActivity. The
 * contracts list is shared with the caller and is changed in place when a delete succeeds.
 */
package com.norsavan.book.accounting.installments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.installments.MainActivity;
import com.norsavan.book.accounting.installments.activity.Add_installment;
import com.norsavan.book.accounting.installments.activity.Show_installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.util.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ContractHolder> {
    private List<Contract> contracts;
    /**
     * Overwritten on every bind with the current card's installments; it is only meaningful inside
     * that bind.
     */
    private List<Installment> installments;
    private Context context;
    /**
     * Replaced by a new InstallmentDatabase on each bind. The delete handler reads this field when
     * it is clicked, so it uses whichever instance the most recent bind created.
     */
    InstallmentDatabase db;
    public ContractAdapter(Context context,List<Contract> contracts){
        this.context=context;
        this.contracts=contracts;
    }
    @Override
    public ContractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.installment_cardview, null);
        return new ContractHolder(view);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ContractHolder holder, final int position) {
        // Holders are recycled, so an edit panel left open on another card must be hidden before
        // this card is shown.
        holder.editPanel.setVisibility(View.GONE);
        G.dpToPx(10);
        // Converts dp to px by multiplying by density and rounding with +0.5 before truncating. At
        // density 2.0 the paddings come out as 20, 50 and 200 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        int padding_10 = (int) (10 * scale + 0.5f);
        int padding_25 = (int) (25 * scale + 0.5f);
        int padding_100 = (int) (100 * scale + 0.5f);
        db=new InstallmentDatabase(context);
        // Ordering by rowid ascending makes the last element the final installment, which the
        // end-date step reads. Each contract must therefore have at least one installment, or that
        // read fails.
        installments= db.listPayments("install_rowid="+contracts.get(position).contractId,"state0"," rowid ASC","");

        // Only the first card gets the larger 25dp top padding.
        if (position == 0) {
            holder.cardLayout.setPadding(padding_10, padding_25, padding_10,0);
        } else {
            holder.cardLayout.setPadding(padding_10, padding_10, padding_10,0);
        }
        // The last card gets 100dp of bottom room only when there are at least three cards, and
        // this overrides the padding set just above. With two cards, the last one at position 1
        // keeps a bottom padding of 0.
        if (position == contracts.size() - 1  && position>=2) {
            holder.cardLayout.setPadding(padding_10, padding_10, padding_10,padding_100);
        }
        holder.titleView.setText(contracts.get(position).title);
        holder.giveView.setText("مبلغ وام: "+G.formatNumber(contracts.get(position).totalPrice) +" تومان");
        holder.numInstallView.setText("بازپرداخت: "+contracts.get(position).installmentCount+" قسط");
        // startDate must be Gregorian "yyyy-MM-dd". It is split into year, month and day and
        // converted to a Jalali string joined with "/".
        String date=DateConverter.toJalaliString(Integer.parseInt(contracts.get(position).startDate.split("-")[0]),Integer.parseInt(contracts.get(position).startDate.split("-")[1]),Integer.parseInt(contracts.get(position).startDate.split("-")[2]),"/");
        holder.startDateView.setText("شروع: "+date);
        date=DateConverter.toJalaliString(Integer.parseInt(installments.get(installments.size()-1).dueDate.split("-")[0]),Integer.parseInt(installments.get(installments.size()-1).dueDate.split("-")[1]),Integer.parseInt(installments.get(installments.size()-1).dueDate.split("-")[2]),"/");
        holder.endDateView.setText("پایان: "+date);

        // Sums are kept as Long and amounts are parsed with Long.parseLong, so every amount must
        // be a plain integer string. first_mov_date stays empty until an overdue installment is
        // found.
        Long price_all_pay=0l;
        Long price_all_remain=0l;
        Long price_all_mov=0l;
        Integer payinstall_num=0;
        Integer remaininstall_num=0;
        Integer movinstall_num=0;
        String first_mov_date="";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // A paid row adds only to the paid totals. An unpaid row always adds to the remaining
            // totals and also to the overdue totals if its due date has passed. For example, with
            // amounts 100 paid, 200 unpaid and past due, and 300 unpaid and not yet due: paid is
            // 100/1, remaining is 500/2, overdue is 200/1.
            for (int i = 0; i < installments.size(); i++) {
                if(installments.get(i).paid){
                    price_all_pay+=Long.parseLong(installments.get(i).amount);
                    payinstall_num++;
                }else{
                try {
                    Date d1 = sdf.parse(installments.get(i).dueDate);
                    // unpaid installment past its due date counts as overdue
                    if(new Date().after(d1)){
                        // Only the first overdue row in rowid order sets the date. Formatting it
                        // back through sdf keeps it as yyyy-MM-dd for the split below.
                        if(first_mov_date.length()==0){
                            first_mov_date=sdf.format(d1);
                        }
                        movinstall_num++;
                        price_all_mov+=Long.parseLong(installments.get(i).amount);
                    }
                    } catch (ParseException e) {
                    // If a due date fails to parse, a message is shown and the row is still
                    // counted as remaining, but never as overdue.
                    G.showMessage(e.toString());
                    }
                    remaininstall_num++;
                    price_all_remain+=Long.parseLong(installments.get(i).amount);
                }
            }
        holder.payPriceView.setText(G.formatNumber(""+price_all_pay)+" تومان");
        holder.payCountView.setText("پرداختی: "+payinstall_num+" قسط");
        holder.monthPriceView.setText(G.formatNumber(""+price_all_remain)+" تومان");
        holder.remainCountView.setText("مانده: "+remaininstall_num+" قسط");
        // The overdue fields appear only when at least one installment is overdue. INVISIBLE keeps
        // their space in the card, so the layout does not shift between cards.
        if(first_mov_date.length()>0) {
            holder.movDateView.setVisibility(View.VISIBLE);
            holder.movPriceView.setVisibility(View.VISIBLE);
            holder.movCountView.setVisibility(View.VISIBLE);
            date=DateConverter.toJalaliString(Integer.parseInt(first_mov_date.split("-")[0]),Integer.parseInt(first_mov_date.split("-")[1]),Integer.parseInt(first_mov_date.split("-")[2]),"/");
            holder.movDateView.setText(date);
            holder.movPriceView.setText(G.formatNumber("" + price_all_mov) + " تومان");
            holder.movCountView.setText("معوق: " + movinstall_num + " قسط");
        }else{
            holder.movDateView.setVisibility(View.INVISIBLE);
            holder.movPriceView.setVisibility(View.INVISIBLE);
            holder.movCountView.setVisibility(View.INVISIBLE);
        }
        // The maximum comes from the contract's installmentCount, not from the loaded list size.
        // With 12 installments, 4 paid and 2 overdue, the primary progress is 4 and the secondary
        // is 6. With no overdue rows the secondary layer is 0.
        holder.progressBar.setMax(contracts.get(position).installmentCount);
        holder.progressBar.setProgress(payinstall_num);
        // secondary progress covers paid plus overdue installments
        holder.progressBar.setSecondaryProgress((movinstall_num>0)?(payinstall_num+movinstall_num):0);
            // kind 1 takes its icon from G.bankIcons using iconIndex as a 1-based index, so
            // iconIndex 1 reads element 0. Kinds 3 and 4 hide the loan amount. Any other kind
            // leaves the icon and the amount visibility as the recycled holder had them.
            switch (contracts.get(position).kind) {
                case 1:
                    holder.iconView.setImageResource(G.bankIcons[contracts.get(position).iconIndex-1]);
                    holder.giveView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.lizing_ic));
                    holder.giveView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.komak_ic));
                    holder.giveView.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.shahrie_ic));
                    holder.giveView.setVisibility(View.GONE);
                    break;
            }

            // Returning true consumes the long press, so the card's plain click does not also
            // fire.
            holder.cardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    holder.editPanel.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.editPanel.setVisibility(View.GONE);
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor receives the contract id as a String extra under "id"; the detail
                    // screen opened on tap gets it the same way.
                    context.startActivity(new Intent(context, Add_installment.class)
                            .putExtra("id", "" +contracts.get(position).contractId));
                }
            });
            // The handlers capture the position from bind time. On a successful delete the entry
            // is removed and notifyDataSetChanged rebinds every card, so the remaining cards get
            // fresh positions.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                        final DialogHelper dialog = new DialogHelper(context);
                        dialog.showDeleteDialog("آیا میخواهید قسط را حذف کنید؟", 6,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The list entry is removed only when deleteInstallment
                                        // returns true; otherwise a toast is shown and the list
                                        // stays as it was.
                                        if (db.deleteInstallment("" + contracts.get(position).contractId)) {
                                            holder.editPanel.setVisibility(View.GONE);
                                            contracts.remove(position);
                                            notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();

                                        }
                                        dialog.dismissDialog();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling the dialog also closes the card's edit panel.
                                        holder.editPanel.setVisibility(View.GONE);
                                        dialog.dismissDialog();
                                    }
                                }, "حذف"
                        );
                }
            });
            // The cast needs the adapter's context to be a MainActivity.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        ((MainActivity)context).showLoading();
                        context.startActivity(new Intent(context, Show_installment.class)
                                .putExtra("id", "" + contracts.get(position).contractId));

                }
            });
    }
    @Override
    public int getItemCount() {
        return contracts.size();
    }
    /**
     * Caches the card's views once per inflated item so each bind only sets their values.
     */
    class ContractHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardLayout;
        ImageView iconView;
        TextView titleView;
        TextView giveView;
        TextView numInstallView;
        TextView startDateView;
        TextView endDateView;
        TextView payCountView;
        TextView payPriceView;
        TextView remainCountView;
        TextView monthPriceView;
        TextView movCountView;
        TextView movPriceView;
        TextView movDateView;
        ProgressBar progressBar;
        FrameLayout editPanel;
        FrameLayout cancelButton;
        FrameLayout deleteButton;
        FrameLayout editButton;
        public ContractHolder(View Item) {
            super(Item);
            cardLayout= Item.findViewById(R.id.frm_cardview);
            iconView= Item.findViewById(R.id.smallimage);
            titleView= Item.findViewById(R.id.title);
            giveView= Item.findViewById(R.id.price_give);
            numInstallView= Item.findViewById(R.id.num_install);
            ImageView stateView= Item.findViewById(R.id.state);
            startDateView= Item.findViewById(R.id.date_start);
            movDateView= Item.findViewById(R.id.date_mov);
            endDateView= Item.findViewById(R.id.date_end);
            payPriceView= Item.findViewById(R.id.price_pay);
            movPriceView= Item.findViewById(R.id.price_mov);
            monthPriceView= Item.findViewById(R.id.price_mond);
            payCountView= Item.findViewById(R.id.num_pay);
            movCountView= Item.findViewById(R.id.num_mov);
            remainCountView= Item.findViewById(R.id.num_mand);
            progressBar= Item.findViewById(R.id.progressBar_percent);
            editPanel= Item.findViewById(R.id.frm_mobify);
            cancelButton= Item.findViewById(R.id.cancel_btn);
            deleteButton= Item.findViewById(R.id.delete_btn);
            editButton= Item.findViewById(R.id.edit_btn);
        }
    }
}
