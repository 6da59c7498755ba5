/*
 * Binds a list of VisitCard records to RecyclerView rows. Each row shows a title, an image read
 * from the app's databases directory, and a bookmark marker that is dimmed unless the card is
 * active. A long press reveals an action frame with cancel, edit and delete buttons. Edit opens
 * Add_visit_card with the card id, and delete removes the card's image files and its CardDatabase
 * row after a confirmation dialog. A plain tap hands the id to the hosting List_of_Visits
 * activity, and deletions change the list the adapter was given.
 */
package com.norsavan.book.accounting.visitcard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.accounting.visitcard.activity.Add_visit_card;
import com.norsavan.book.accounting.visitcard.activity.List_of_Visits;
import com.norsavan.book.accounting.visitcard.database.CardDatabase;

import java.io.File;
import java.util.List;

public class VisitCardAdapter extends RecyclerView.Adapter<VisitCardAdapter.ViewHolder> {
    /**
     * The caller's own list, stored by reference, so removals made on delete are visible to
     * whoever passed it in.
     */
    private List<VisitCard> cards;
    private Context context;


    public VisitCardAdapter(Context context, List<VisitCard> contacts) {
        this.context = context;
        this.cards = contacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.visit_card_cardview, null);
        return new VisitCardAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Rows are recycled, so the action frame is hidden on every bind; otherwise a frame opened
        // on one card would reappear on another.
        holder.mobifyFrame.setVisibility(View.GONE);
        G.dpToPx(10);
        float density = context.getResources().getDisplayMetrics().density;

        holder.title.setText(cards.get(position).title);
        StringBuilder absolutePathOfImage;
        // The image path is dataDir/databases/ plus databaseFileName, or plus backupFileName when
        // databaseFileName is empty; e.g. databaseFileName "" and backupFileName "b.jpg" gives
        // dataDir/databases/b.jpg. A null databaseFileName throws here.
        if (!cards.get(position).databaseFileName.equals("")){
             absolutePathOfImage = new StringBuilder().append(context.getApplicationInfo().dataDir)
                    .append("/databases/")
                    .append(cards.get(position).databaseFileName);
        } else {
            absolutePathOfImage = new StringBuilder().append(context.getApplicationInfo().dataDir)
                    .append("/databases/")
                    .append(cards.get(position).backupFileName);

        }
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // ImageView without a bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(absolutePathOfImage.toString());
        holder.image.setImageBitmap(bitmap);

        holder.cardRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.mobifyFrame.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire and open the popup.
                return true;
            }
        });

        // Only the exact string "1" counts as active; any other value, including the default "0",
        // draws the marker at half opacity.
        if (cards.get(position).active.equals("1")) {
            holder.bookmarkButton.setAlpha(1f);
        } else {
            holder.bookmarkButton.setAlpha(0.5f);
        }
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.mobifyFrame.setVisibility(View.GONE);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mobifyFrame.setVisibility(View.GONE);
                // The id travels as a string extra named "id", built by appending cardId to an
                // empty string.
                context.startActivity(new Intent(context, Add_visit_card.class)
                        .putExtra("id", "" + cards.get(position).cardId));

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogHelper dialogHelper = new DialogHelper(context);
                // The first listener confirms and the second cancels; both dismiss the dialog, and
                // cancel also hides the action frame.
                dialogHelper.showDeleteDialog("آیا میخواهید کارت ویزیت را حذف کنید؟", 10,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each stored file is deleted only when its name is non-empty and
                                // the file exists, and this happens before, and independently of,
                                // the row deletion below.
                                if (cards.get(position).databaseFileName.length() > 0) {
                                    File file = new File(context.getApplicationInfo().dataDir
                                            + "/databases/"
                                            + cards.get(position).databaseFileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                if (cards.get(position).backupFileName.length() > 0) {
                                    File file = new File(context.getApplicationInfo().dataDir
                                            + "/databases/"
                                            + cards.get(position).backupFileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                // Only a successful row deletion removes the card from the list;
                                // notifyDataSetChanged then rebinds every visible row, so each
                                // listener captures its new position.
                                if (new CardDatabase(context).deleteCard("" + cards.get(position).cardId)) {
                                    holder.mobifyFrame.setVisibility(View.GONE);
                                    cards.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    // On failure the list and the action frame stay as they were,
                                    // and a short toast is shown.
                                    Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                                }
                                dialogHelper.dismissDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.mobifyFrame.setVisibility(View.GONE);
                                dialogHelper.dismissDialog();
                            }
                        },
                        "حذف"
                );
            }
        });

        // Asks the hosting activity to show its popup for this card id; the cast fails if context
        // is not a List_of_Visits.
        holder.cardRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((List_of_Visits) context).showVisitPopup("" + cards.get(position).cardId);

            }
        });

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Holds each row's view look-ups, made once per inflated row, so each bind only sets data and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardRow;
        TextView title;
        ImageView image;
        ImageView bookmarkButton;
        FrameLayout mobifyFrame, cancelButton, deleteButton, editButton;

        public ViewHolder(View itemView) {
            super(itemView);
            cardRow = itemView.findViewById(R.id.card_row);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.img);
            mobifyFrame = itemView.findViewById(R.id.frm_mobify);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            editButton = itemView.findViewById(R.id.edit_btn);
            bookmarkButton = itemView.findViewById(R.id.bookmark_btn);
        }
    }
}
