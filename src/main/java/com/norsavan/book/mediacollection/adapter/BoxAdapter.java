/*
 * Shows CategoryItem rows as media_box_cardview cards in a RecyclerView. Each bind loads the cover
 * with Glide from G.siteUrl, a fixed category-cover path and the item's cover name, then sets the
 * title. BoxHolder finds both views once per inflated card, so binding only fills them in.
 */
package com.norsavan.book.mediacollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;

import java.util.List;

public class BoxAdapter extends RecyclerView.Adapter<BoxAdapter.BoxHolder> {
    /**
     * The list is kept by reference, so getItemCount and binding see the caller's later changes
     * once the adapter is notified.
     */
    private List<CategoryItem> items;
    private Context context;

    public BoxAdapter(Context context, List<CategoryItem> itemsList) {
        this.context = context;
        this.items = itemsList;
    }

    @Override
    public BoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.media_box_cardview, null);
        return new BoxHolder(view);
    }

    @Override
    public void onBindViewHolder(BoxHolder holder, int position) {
        // The URL is plain string concatenation, so a null cover ends the path with the text
        // "null".
        Glide.with(context)
                .load(G.siteUrl + "movafaghiat/media/appmedia/cover/category/" + items.get(position).cover)
                .into(holder.picture);
        holder.title.setText(items.get(position).title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BoxHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;

        public BoxHolder(View v) {
            super(v);
            picture = v.findViewById(R.id.picture);
            title = v.findViewById(R.id.title);
        }
    }
}
