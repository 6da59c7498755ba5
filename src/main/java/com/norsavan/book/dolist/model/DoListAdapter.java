/*
 * Shows a list of to-do items as recycler rows and styles each row by its type letter and done
 * flag. Each row's buttons first change the stored item through DoListStore, then change the
 * in-memory list, then refresh every row with notifyDataSetChanged. Tapping an item toggles
 * whether it is done and re-sorts the list so undone items come first. Long-pressing it opens an
 * action panel with delete, edit and move-to-next-day. Edit and move only work when the item's
 * date is today or later. Once an item is toggled, the adapter works on a new sorted list rather
 * than the list passed to the constructor.
 */
package com.norsavan.book.dolist.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.dolist.add_do_page;
import com.norsavan.book.dolist.database.DoListStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DoListAdapter extends RecyclerView.Adapter<DoListAdapter.ItemViewHolder> {
    private List<TodoItem> items;
    private Context context;


    public DoListAdapter(Context context, List<TodoItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.docardview, null);
        return new ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        G.dpToPx(10);
        final DoListStore doListStore = new DoListStore(context);

        // Converts dp to pixels, and the +0.5 rounds to the nearest pixel. At density 2.0, 30dp
        // gives 60.5, which becomes 60px. At density 2.625, 5dp gives 13.625, which becomes 13px.
        int marginBottom = (int) (30*context.getResources().getDisplayMetrics().density+0.5f);
        // The last row gets the larger padding only at index 3 or higher, that is, when the list
        // has four or more items. With three items, every row keeps the 5dp padding.
        int marginBottomSmall = (int) (5*context.getResources().getDisplayMetrics().density+0.5f);

        // extra bottom padding on the last item of a longer list
        if (position == items.size()-1 && position >= 3)
            holder.itemContainer.setPadding(0,0,0, marginBottom);
        else
            holder.itemContainer.setPadding(0,0,0, marginBottomSmall);

        // The spaces on each side add room between the title and the edges of its background.
        holder.typeText.setText("  " + items.get(position).title + "  ");

        if (items.get(position).done) {
            // Holders are reused for other rows, so the strike-through flag is added here and
            // cleared again in the undone branch. Without the clearing, a reused row could stay
            // struck through.
            holder.typeText.setPaintFlags(holder.typeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // A done row only varies its fill image by type; background, ring and text colour are
            // the same for every type. A type outside A to D leaves the image from the holder's
            // previous binding.
            switch (items.get(position).type){
                case "A":
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.a_deactive));
                    break;
                case "B":
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.b_deactive));
                    break;

                case "C":
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.c_deactive));
                    break;

                case "D":
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.d_deactive));
                    break;

            }

            holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_c_deactive));
            holder.circle.setBackground(context.getResources().getDrawable(R.drawable.circel_c_dactive));
            holder.typeText.setTextColor(context.getResources().getColor(R.color.c_work));
        }
        else{
            holder.typeText.setPaintFlags(holder.typeText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            // An undone row takes its background, ring, fill and white text colour from its type.
            // A type outside A to D changes none of these, so the row keeps what it showed before.
            switch (items.get(position).type){
                case "A":
                    holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_a_active));
                    holder.circle.setBackground(context.getResources().getDrawable(R.drawable.circel_a_active));
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.a_active));
                    holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
                    break;
                case "B":
                    holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_b_active));
                    holder.circle.setBackground(context.getResources().getDrawable(R.drawable.circel_b_active));
                    holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.b_active));
                    holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
                    break;

                    case "C":
                        holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_c_active));
                        holder.circle.setBackground(context.getResources().getDrawable(R.drawable.circel_c_active));
                        holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.c_active));
                        holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
                        break;

                    case "D":
                        holder.typeButton.setBackground(context.getResources().getDrawable(R.drawable.bg_d_active));
                        holder.circle.setBackground(context.getResources().getDrawable(R.drawable.circel_d_active));
                        holder.circleFill.setImageDrawable(context.getResources().getDrawable(R.drawable.d_active));
                        holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
                        break;
            }


        }

        // true while the item's date is today or later; past items can't be edited or moved
        boolean overTime = false;
        // Expects the date as year-month-day numbers separated by '-' and builds a Calendar from
        // those parts.
        try {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.YEAR, Integer.parseInt(items.get(position).date.split("-")[0]));
            day.set(Calendar.MONTH, Integer.parseInt(items.get(position).date.split("-")[1]) - 1);
            day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(items.get(position).date.split("-")[2]));
            // Both calendars are set to 01:01:00.000, so only the calendar day affects the
            // comparison. An item dated today gives equal milliseconds, which is not less, so it
            // counts as editable.
            day.set(Calendar.HOUR_OF_DAY, 1);
            day.set(Calendar.MINUTE, 1);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);

            Calendar dayCompare = Calendar.getInstance();
            dayCompare.set(Calendar.HOUR_OF_DAY, 1);
            dayCompare.set(Calendar.MINUTE, 1);
            dayCompare.set(Calendar.SECOND, 0);
            dayCompare.set(Calendar.MILLISECOND, 0);


            if (day.getTimeInMillis() < dayCompare.getTimeInMillis())
                overTime = false;
            else
                overTime = true;

        } catch (Exception e) {
            e.printStackTrace();
            // A missing or malformed date, such as null, fewer than three parts or non-numeric
            // text, lands here, and the item is treated as editable.
            overTime = true;
        }

        // Past items get their move and edit buttons dimmed to 30% opacity.
        float alpha = overTime ? 1f : 0.3f;

        holder.sendToButton.setAlpha(alpha);
        holder.editButton.setAlpha(alpha);


        // Anonymous listeners capture these values as they were at bind time. notifyDataSetChanged
        // rebinds every row, so captured positions are refreshed after each list change.
        final int position_final = position;
        final boolean overTime_final = overTime;
        // This refers to the same store instance as doListStore and is used by the move handler.
        final DoListStore doListStore1_final = doListStore;

        holder.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store receives the inverted flag before the in-memory flag is flipped, so
                // both end up with the same new value. The id is passed as a string.
                doListStore.setDone(!items.get(position_final).done, "" + items.get(position_final).id);
                items.get(position_final).done = !items.get(position_final).done;

                // Re-sorting moves the toggled item into its new group, and the full refresh
                // redraws every row in the new order.
                items = sortItemsByType(items);
                notifyDataSetChanged();

            }
        });


        // Returning true marks the long press as handled, so releasing it does not also trigger
        // the tap that toggles done.
        holder.typeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.typeActionLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.typeActionLayout.setVisibility(View.GONE);
            }
        });


        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DialogHelper dialogHelper = new DialogHelper(context);

                // Only the confirm listener deletes anything. The cancel listener just hides the
                // action panel and closes the dialog.
                dialogHelper.showDeleteDialog("آیا میخواهید کار را حذف کنید؟", 8, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is removed from the list only if the store reports that
                        // deletion succeeded. Otherwise it stays and a toast is shown.
                        if (new DoListStore(context).delete("" + items.get(position_final).id)) {
                            holder.typeActionLayout.setVisibility(View.GONE);
                            items.remove(position_final);

                            notifyDataSetChanged();
                        }else
                            Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();

                        // The dialog closes whether or not the delete succeeded.
                        dialogHelper.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.typeActionLayout.setVisibility(View.GONE);
                        dialogHelper.dismissDialog();
                    }
                }, "حذف");
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens add_do_page with the item id as a string extra. For past items the tap
                // does nothing.
                if (overTime_final)
                    context.startActivity(new Intent(context, add_do_page.class)
                            .putExtra("id", "" + items.get(position_final).id));
            }
        });

        holder.sendToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (overTime_final) {
                    // Moves the item one day forward. Calendar carries the date across month and
                    // year ends, so the last day of a month becomes the 1st of the next.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//date format
                    Calendar calendar = Calendar.getInstance();//get a calendar
                    try {
                        calendar.setTime(dateFormat.parse(items.get(position_final).date));//set date to calendar

                    } catch (ParseException e) {
                        // If parsing fails, the calendar keeps the current time, so the saved date
                        // becomes tomorrow.
                        e.printStackTrace();
                    }

                    calendar.add(Calendar.DAY_OF_MONTH, 1);//add one day to the date/calendar
                    String resultDate = dateFormat.format(calendar.getTime());

                    doListStore1_final.setDate(resultDate, "" + items.get(position_final).id);

                    // After its date is changed in the store, the item is removed from this list,
                    // so the row disappears from the view.
                    items.remove(position_final);
                    holder.typeActionLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }

        });

    }

    /**
     * Sorts by bucketing: undone items in type order A, B, C, D come first, then done items in the
     * same type order. Items keep their relative order within a bucket. Any type outside A to D is
     * left out of the result. For example, [C done, A, B done, D] becomes [A, D, B done, C done].
     */
    private List<TodoItem> sortItemsByType(List<TodoItem> todoItems){
        List<TodoItem> temp = new ArrayList<>();
        List<TodoItem> aUnDone = new ArrayList<>();
        List<TodoItem> bUnDone = new ArrayList<>();
        List<TodoItem> cUnDone = new ArrayList<>();
        List<TodoItem> dUnDone = new ArrayList<>();

        List<TodoItem> aDone = new ArrayList<>();
        List<TodoItem> bDone = new ArrayList<>();
        List<TodoItem> cDone = new ArrayList<>();
        List<TodoItem> dDone = new ArrayList<>();


        // Each item goes into exactly one of the eight buckets, chosen by its done flag and type.
        for (int i=0;i<todoItems.size();i++) {

            if (todoItems.get(i).done){
                switch (todoItems.get(i).type){
                    case "A":
                        aDone.add(todoItems.get(i));
                        break;
                    case "B":
                        bDone.add(todoItems.get(i));
                        break;

                    case "C":
                        cDone.add(todoItems.get(i));
                        break;

                    case "D":
                        dDone.add(todoItems.get(i));
                        break;
                }
            }else{
                switch (todoItems.get(i).type){
                    case "A":
                        aUnDone.add(todoItems.get(i));
                        break;
                    case "B":
                        bUnDone.add(todoItems.get(i));
                        break;

                    case "C":
                        cUnDone.add(todoItems.get(i));
                        break;

                    case "D":
                        dUnDone.add(todoItems.get(i));
                        break;
                }
            }

        }

        temp.addAll(aUnDone);
        temp.addAll(bUnDone);
        temp.addAll(cUnDone);
        temp.addAll(dUnDone);

        temp.addAll(aDone);
        temp.addAll(bDone);
        temp.addAll(cDone);
        temp.addAll(dDone);

        return temp;
    }


    @Override
    public int getItemCount() {
        // Counts whichever list is current, including after sorting or removals.
        return items.size();
    }

    /**
     * Finds each child view once per inflated row, so binding can reuse the references without
     * searching the layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        FrameLayout typeButton, circle;
        RelativeLayout itemContainer;
        TextView typeText;
        /**
         * This is the action panel holding delete, edit, move and cancel. A long press shows it,
         * and cancel, delete or move hides it.
         */
        FrameLayout typeActionLayout;

        LinearLayout deleteButton;
        LinearLayout editButton;
        LinearLayout sendToButton;
        ImageView cancelButton;
        ImageView circleFill;


        public ItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.btn_item);
            typeButton = itemView.findViewById(R.id.btn_type);
            circle = itemView.findViewById(R.id.cir);
            circleFill = itemView.findViewById(R.id.cir_fill);
            typeText = itemView.findViewById(R.id.type_txt);
            typeActionLayout = itemView.findViewById(R.id.btn_type_action);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            editButton = itemView.findViewById(R.id.edit_btn);
            sendToButton = itemView.findViewById(R.id.send_to);
        }
    }
}
