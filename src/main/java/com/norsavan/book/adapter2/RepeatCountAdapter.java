/*
 * Lists repeat counts, one row per string, each shown with a count suffix and a dash separator
 * that is hidden on the last row. Tapping a row posts a LabelHolder on the default EventBus
 * carrying the raw count string without the suffix, so the subscriber gets the plain value.
 */
package com.norsavan.book.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.model2.LabelHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RepeatCountAdapter extends RecyclerView.Adapter<RepeatCountAdapter.RepeatCountViewHolder> {

    Context context;
    List<String> items;

    public RepeatCountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RepeatCountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_count, parent, false);
        return new RepeatCountViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RepeatCountViewHolder holder, final int position) {
        holder.title.setText(items.get(position) + " بار ");
        // The last row hides its dash, so no separator trails the final item.
        if (items.size() - 1 == position)
            holder.dash.setVisibility(View.GONE);


        // Sends items.get(position) unchanged; the suffix shown on screen is not part of the
        // posted value.
        holder.title.setOnClickListener(v -> EventBus.getDefault().post(new LabelHolder(items.get(position))));
    }

    public class RepeatCountViewHolder extends RecyclerView.ViewHolder {
        TextView title,dash;

        public RepeatCountViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_count_item);
            dash = itemView.findViewById(R.id.dash);
        }
    }
}
