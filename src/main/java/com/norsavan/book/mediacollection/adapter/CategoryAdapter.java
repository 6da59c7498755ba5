/*
 * Follows the same flow as the box adapter but with media_cardview_category cards. Each
 * CategoryItem position gets its cover loaded by Glide from G.siteUrl, the category-cover path and
 * its cover name, and gets its title set. CategoryHolder finds the views once, and no click
 * handling is attached.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    private List<CategoryItem> items;
    private Context context;

    public CategoryAdapter(Context context, List<CategoryItem> itemsList) {
        this.context = context;
        this.items = itemsList;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the context given to the constructor, not from the parent's
        // context.
        View view = LayoutInflater.from(context).inflate(R.layout.media_cardview_category, null);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Glide loads the image asynchronously, so the title set just below usually appears before
        // the picture.
        Glide.with(context)
                .load(G.siteUrl + "movafaghiat/media/appmedia/cover/category/" + items.get(position).cover)
                .into(holder.picture);
        holder.title.setText(items.get(position).title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView title;

        public CategoryHolder(View v) {
            super(v);
            picture = v.findViewById(R.id.picture);
            title = v.findViewById(R.id.title);
        }
    }
}
