/*
 * Lists snooze intervals, one row per string of minutes, wrapping each value in a fixed prefix and
 * suffix and hiding the dash separator on the last row. Tapping a row posts a NoteHolder on the
 * default EventBus carrying the bare interval string, so the subscriber receives the number rather
 * than the label.
 */
package com.norsavan.book.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.model2.NoteHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SnoozeAdapter extends RecyclerView.Adapter<SnoozeAdapter.SnoozeViewHolder> {

    Context context;
    List<String> items;

    public SnoozeAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SnoozeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_snooze, parent, false);
        return new SnoozeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SnoozeViewHolder holder, final int position) {

        holder.title.setText("هر "+items.get(position)+" دقیقه");
        // The last row hides its dash, so no separator trails the final interval.
        if (items.size() - 1 == position)
            holder.dash.setVisibility(View.GONE);


        // Posts the raw item, such as "5", not the wrapped label shown on screen.
        holder.title.setOnClickListener(v -> EventBus.getDefault().post(new NoteHolder(items.get(position))));
    }

    public class SnoozeViewHolder extends RecyclerView.ViewHolder {
        TextView title,dash;

        public SnoozeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_item_snooze);
            dash = itemView.findViewById(R.id.dash);
        }
    }
}
