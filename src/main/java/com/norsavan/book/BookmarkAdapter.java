/*
 * Shows each bookmark's title and text in an item_bookmark row, in list order.
 */
package com.norsavan.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The rows of the reader's highlights dialog: the chapter title and the highlighted text. The
 * reader handles the taps through RecyclerItemClickListener.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
    private final List<ActivityBook.Bookmark> items;

    /**
     * Only the list is stored; it is held as given, so edits to it show after the adapter is
     * notified.
     */
    public BookmarkAdapter(Context context, List<ActivityBook.Bookmark> items) {
        this.items = items;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bookmark, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        // Each bind reads the item at this position again, while the holder keeps the two
        // TextViews it found once for each inflated row.
        holder.title.setText(items.get(position).title);
        holder.text.setText(items.get(position).text);
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        BookmarkViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);
            text = view.findViewById(R.id.txtText);
        }
    }
}
