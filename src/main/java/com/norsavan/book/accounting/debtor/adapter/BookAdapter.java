/*
 * Shows a list of account books in a RecyclerView and turns taps on each row into actions. Tapping
 * the card or the edit control posts a BookSelectedEvent on the default EventBus. The event
 * carries the id as text, the title and a mode of 0 or 1, so a subscriber elsewhere can react. The
 * delete control opens a confirmation dialog. On confirm the book is deleted through
 * DebtorDatabase and, only if that succeeds, removed from the list the adapter shares with its
 * creator.
 */
package com.norsavan.book.accounting.debtor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    private List<Book> books;
    private Context context;

    /**
     * Keeps the caller's list itself, so the removals done on delete change that same list.
     */
    public BookAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        G.dpToPx(10);
        float s = context.getResources().getDisplayMetrics().density;
        holder.titleText.setText(books.get(position).title);
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 marks a plain selection; the edit control below sends the same event with
                // mode 1.
                EventBus.getDefault().post(new BookSelectedEvent(books.get(position).bookId + "", books.get(position).title, 0));

            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BookSelectedEvent(books.get(position).bookId + "", books.get(position).title, 1));
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogHelper dialogHelper = new DialogHelper(context);
                dialogHelper.showDeleteDialog("آیا میخواهید دفتر حساب را حذف کنید؟", 8, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result of deleteBook gates the in-memory removal, so the row only
                        // disappears when the stored book was deleted.
                        DebtorDatabase debtorDatabase = new DebtorDatabase(context);
                        if (debtorDatabase.deleteBook(books.get(position).bookId + ""))
                        {
                            books.remove(position);
                            // A full refresh rebinds every row, so each click listener picks up
                            // its new position after the shift; without it, rows below would still
                            // hold their old index.
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is closed whether the delete succeeded or not.
                        dialogHelper.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissDialog();
                    }
                }, "حذف");
            }
        });
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.book_item_cardview, null);
        BookViewHolder viewHolder = new BookViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout cardLayout;
        TextView editButton, deleteButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so rebinding a recycled row only sets values.
            cardLayout = itemView.findViewById(R.id.frm_cardview);
            titleText = itemView.findViewById(R.id.title);
            editButton = itemView.findViewById(R.id.edit_book);
            deleteButton = itemView.findViewById(R.id.delete_book);
        }
    }
}
