/*
 * Binds loan rows to card views and handles the actions on each card. onBindViewHolder fills in
 * the texts and bank image, adds bottom padding to the last card of a long list, and attaches
 * listeners. A tap opens ShowLoan for the row; a long press shows an action panel whose buttons
 * compare the loan or toggle its bookmark. Each LoanItem's type decides which activity the context
 * is cast to: 0 means MainActivity and any other value means Bookmarks, so the context passed in
 * must be that activity. The list is held by reference, and unbookmarking a row on Bookmarks
 * removes it from that list directly.
 */
package com.norsavan.book.accounting.loan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.loan.MainActivity;
import com.norsavan.book.accounting.loan.activity.Bookmarks;
import com.norsavan.book.accounting.loan.activity.ShowLoan;

import java.util.List;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanViewHolder> {

    private Context context;
    private List<LoanItem> loans ;


    /**
     * Keeps the given list itself rather than a copy. Changes the caller makes and removals made
     * here are therefore seen by both sides.
     */
    public LoanAdapter(Context context, List<LoanItem> loanList) {
        this.context = context;
        this.loans = loanList;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final LoanViewHolder holder, final int position) {

        G.dpToPx(10);

        Resources r = context.getResources();

        // Converts 30 dp to pixels, rounded to the nearest whole pixel. At density 2.0, 30 × 2.0 +
        // 0.5 = 60.5, which the cast turns into 60.
        float px = 30*(r.getDisplayMetrics().density);
        int size30= (int)(px + 0.5f);

         px = 10*(r.getDisplayMetrics().density);
        int size10= (int)(px + 0.5f);

        // Reset on every bind because holders are reused. Without this, a recycled card that was
        // last before would keep its extra bottom space.
        holder.itemLayout.setPadding(0,size10,0,0);
        // Adds extra bottom space only to the last card, and only when there are at least four
        // cards.
        if(position==loans.size()-1 && position>=3) holder.itemLayout.setPadding(0, size10, 0, size30);



        holder.categoryText.setText(loans.get(position).category);
        holder.installmentText.setText(loans.get(position).installmentNum);
        holder.sodText.setText(loans.get(position).sod);

        // group the digits of the amount in threes
        StringBuilder x=new StringBuilder(loans.get(position).maxAmount).reverse();
        // Works on the reversed digits, stepping by 4 to skip each comma already inserted.
        // "1500000" reversed is "0000051"; commas go in at 3 and then 7, giving "000,005,1", and
        // reversing back gives "1,500,000". Three digits or fewer get no comma.
        for(int i=3;i<x.length();i+=4)
            x.insert(i,",");
        x.reverse();

        holder.priceText.setText(x);

        // The stored image path is appended to G.siteUrl.
        Glide.with(context)
                .load( G.siteUrl + loans.get(position).image)
                .into(holder.bankImage);

        // Only "0" takes the first label in light red; any other value takes the second label in
        // green.
        if(loans.get(position).sepordehNeed.equals("0"))
        {
            holder.sepordehNeedText.setText("ندارد");
            holder.sepordehNeedText.setTextColor(context.getResources().getColor(R.color.lightred));
        }
        else
        {
            holder.sepordehNeedText.setText("دارد");
            holder.sepordehNeedText.setTextColor(context.getResources().getColor(R.color.green_));
        }


        // Uses the same "0" rule and colours as the field above.
        if(loans.get(position).blocked.equals("0"))
        {
            holder.blockedText.setText("ندارد");
            holder.blockedText.setTextColor(context.getResources().getColor(R.color.lightred));
        }
        else
        {
            holder.blockedText.setText("دارد");
            holder.blockedText.setTextColor(context.getResources().getColor(R.color.green_));
        }

        // The icon is set on every bind so a recycled holder never keeps the previous row's
        // bookmark state.
        if(loans.get(position).bookmarked)
            holder.bookmarkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_bookmark_main_btn));
        else
            holder.bookmarkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_unmark));



        // Listeners capture the position at bind time. After a removal, notifyDataSetChanged
        // rebinds every card, so these captured positions stay in step with the list.
        holder.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                context.startActivity(new Intent(context, ShowLoan.class)
                .putExtra("id",""+loans.get(position).rowId));
            }
        });

        // Returning true consumes the long press, so no tap is delivered after it.
        holder.typeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                holder.actionPanel.setVisibility(View.VISIBLE);

                return true;
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.actionPanel.setVisibility(View.GONE);

            }
        });

        // Only the loan list (type 0) holds the compare slots; on Bookmarks the button just closes.
        holder.compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.actionPanel.setVisibility(View.GONE);
                if(loans.get(position).type==0) ((MainActivity)context).updateCompare(""+loans.get(position).rowId);


            }
        });

        holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.actionPanel.setVisibility(View.GONE);
                if(loans.get(position).bookmarked)
                {
                    // On Bookmarks, the unbookmarked row is removed and the method returns early.
                    // Without the return, the lines below would index the list at a position that
                    // may now hold another item or lie past the end.
                    if(loans.get(position).type==0)
                        ((MainActivity)context).setBookmark(""+loans.get(position).rowId,false);
                    else
                    {
                        ((Bookmarks)context).setBookmark(""+loans.get(position).rowId,false);
                        loans.remove(position);
                        LoanAdapter.this.notifyDataSetChanged();
                        return;
                    }

                    // On MainActivity the row stays in the list; only its flag and icon change,
                    // without a rebind.
                    loans.get(position).bookmarked=false;
                    holder.bookmarkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_unmark));
                }

                else
                {
                    // Marking uses the same type-based cast as unmarking.
                    if(loans.get(position).type==0)
                        ((MainActivity)context).setBookmark(""+loans.get(position).rowId,true);
                    else
                        ((Bookmarks)context).setBookmark(""+loans.get(position).rowId,true);

                    loans.get(position).bookmarked=true;
                    holder.bookmarkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.radio_bookmark_main_btn));
                }

            }
        });

    }


    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the card layout without a parent view.
        View v = LayoutInflater.from(context).inflate(R.layout.loan_cardview, null);
        LoanViewHolder osh = new LoanViewHolder(v);
        return osh;
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    /**
     * Looks up each child view once, so every later bind reuses the stored references.
     */
    class LoanViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView categoryText,installmentText,sodText,priceText,sepordehNeedText,blockedText;
        ImageView bankImage,cancelButton,bookmarkImage;
        FrameLayout typeButton,actionPanel;
        LinearLayout compareButton,bookmarkButton;


        public LoanViewHolder(View itemView) {

            super(itemView);

            itemLayout = itemView.findViewById(R.id.btn_item);
            typeButton= itemView.findViewById(R.id.btn_type);
            priceText =  itemView.findViewById(R.id.price);
            categoryText =  itemView.findViewById(R.id.category);
            installmentText =  itemView.findViewById(R.id.installment_num);
            sepordehNeedText =  itemView.findViewById(R.id.sepordeh_need);
            sodText =  itemView.findViewById(R.id.sod);
            bankImage = itemView.findViewById(R.id.bankid);
            blockedText =  itemView.findViewById(R.id.blocked);

            actionPanel= itemView.findViewById(R.id.btn_type_action);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            compareButton = itemView.findViewById(R.id.compare_to);
            bookmarkButton = itemView.findViewById(R.id.bookmark_btn);

            bookmarkImage = itemView.findViewById(R.id.bookmark_img);

        }
    }

}
