/*
 * Shows a list of strings as tappable rows in a RecyclerView. When a row's text is tapped, it
 * posts that string wrapped in a NoteHolder on the default EventBus, so whichever screen
 * registered a subscriber learns the choice without a direct callback.
 */
package com.norsavan.book.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;

import com.norsavan.book.model2.NoteHolder;

import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class SnoozeAdapter extends RecyclerView.Adapter<SnoozeAdapter.SnoozeViewHolder> {
    Context context;
    List<String> items;

    public SnoozeAdapter(Context context, List<String> litems) {
        this.context = context;
        items = litems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SnoozeViewHolder holder, final int position) {
        holder.snoozeText.setText(items.get(position));
        // The last row hides its dash view, so separators appear only between rows.
        if (items.size()-1 == position){
            holder.dash.setVisibility(View.GONE);
        }
        holder.snoozeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The posted value is the label text itself, and subscribers match on that text,
                // so label wording must stay in step with their checks.
                EventBus.getDefault().post(new NoteHolder(items.get(position)));

            }
        });

    }

    @Override
    public SnoozeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        SnoozeViewHolder viewHolder = new SnoozeViewHolder(LayoutInflater.
                from(context).inflate(R.layout.item_snooze, parent, false));
        return viewHolder;
    }

    public class SnoozeViewHolder extends RecyclerView.ViewHolder {
        TextView snoozeText, dash;

        public SnoozeViewHolder(View v) {
            super(v);
            snoozeText = (TextView) v.findViewById(R.id.txt_item_snooze);
            dash = (TextView) v.findViewById(R.id.dash);

        }
    }

}
