/*
 * Binds chapter items to rows and decides, for each row, between the full file, the demo file and
 * the shop dialog. The VIP check from G is taken at bind time, and the click handler reuses that
 * value, so a row shows and acts on the same state until it is bound again. A tap starts
 * ActivityBook with the chosen file id, a demo flag and the item's four image names.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The chapter rows of ActivityBookList. A tap opens the reader at the chapter's raw file; without
 * the motivation plan (which ActiveBook sells) it opens the chapter's demo file, and a chapter with
 * no demo opens the shop dialog.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ChapterViewHolder> {
    private final Context context;
    /**
     * Held as given and read on every bind and count, so changes to it appear once the adapter is
     * notified.
     */
    private final List<ActivityBookList.BookItem> items;

    public BookListAdapter(Context context, List<ActivityBookList.BookItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_book_list, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        final ActivityBookList.BookItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);
        holder.chapter.setText(item.chapterTitle);
        final boolean unlocked = G.isVipActive();
        // INVISIBLE rather than GONE keeps the row's layout the same either way. The lock shows
        // only when the user is not VIP and the chapter has no demo (demoAudio 0).
        holder.locked.setVisibility(unlocked || item.demoAudio != 0 ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!unlocked && item.demoAudio == 0) {
                    new DialogHelper(context).showShopTwoDialog(null, null);
                    return;
                }
                Intent intent = new Intent(context, ActivityBook.class);
                // With VIP the full file goes out and isDemo is false, even when demoAudio is 0.
                // Without VIP only a nonzero demoAudio reaches this line, because the check above
                // has already returned for the rest.
                intent.putExtra("FILE_ID", unlocked ? item.audio : item.demoAudio);
                intent.putExtra("isDemo", !unlocked);
                intent.putExtra("CurrentIndex", 0);
                intent.putExtra("IMAGE_ID1", item.imageName);
                intent.putExtra("IMAGE_ID2", item.secondImageName);
                intent.putExtra("IMAGE_ID3", item.thirdImageName);
                intent.putExtra("IMAGE_ID4", item.fourthImageName);
                context.startActivity(intent);
            }
        });
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView locked;
        final TextView title;
        final TextView chapter;

        ChapterViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgIcon);
            locked = view.findViewById(R.id.lockedIcon);
            title = view.findViewById(R.id.txtTitle);
            chapter = view.findViewById(R.id.txtSeason);
        }
    }
}
