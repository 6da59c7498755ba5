/*
 * Lists one title per row and reports a tapped title by posting a TitleHolder on the default
 * EventBus. The adapter keeps no selection, so whichever subscriber receives the event decides
 * what the choice does.
 */
package com.norsavan.book.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;
import com.norsavan.book.model2.TitleHolder;

import org.greenrobot.eventbus.EventBus;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    Context context;
    String[] titles;

    public MusicAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The array is held as given, so its length fixes the row count.
        return titles.length;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, final int position) {
        holder.title.setText(titles[position]);
        // Sends the title string itself, the same text the row shows.
        holder.title.setOnClickListener(v -> EventBus.getDefault().post(new TitleHolder(titles[position])));

    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MusicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
        }
    }
}
