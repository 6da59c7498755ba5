/*
 * Shows each TagItem's text as a media_tag_cardview label. Unlike the other adapters in this
 * package, it inflates from the parent's context with the parent passed in, and it does not keep
 * the Context given to its constructor.
 */
package com.norsavan.book.mediacollection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {
    private List<TagItem> tags;

    public TagAdapter(Context context, ArrayList<TagItem> itemsList) {
        this.tags = itemsList;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the card's root layout attributes become its
        // layout params, while RecyclerView still does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_tag_cardview, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        holder.tagLabel.setText(tags.get(position).text);

        holder.tagLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Being a static nested class, the holder keeps no reference to the adapter.
     */
    public static class TagHolder extends RecyclerView.ViewHolder {
        public TextView tagLabel;

        public TagHolder(View v) {
            super(v);
            tagLabel = v.findViewById(R.id.tag);
        }
    }
}
