/*
 * Binds a list of entries (a title plus '#'-joined image file names) to a RecyclerView. Position 0
 * is always drawn as a summary header, and every later position is drawn as an entry card. The
 * header rereads counts from four separate databases, plus the saved name and bio, each time it
 * binds. Each card shows its first image as a thumbnail and opens a view screen on tap. A long
 * press reveals an overlay whose delete path removes the entry's image files, its database row and
 * its list element, then redraws the list.
 */
package com.norsavan.book.thanks.adapter;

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
import com.norsavan.book.DialogHelper;
import com.norsavan.book.R;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.thanks.ViewThanks;
import com.norsavan.book.thanks.add_thanks_page;
import com.norsavan.book.thanks.cache.ThanksDatabase;

import java.io.File;
import java.util.List;

public class ThanksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, so a delete shrinks the caller's list too. Index 0 is taken by the
     * header, so only elements from index 1 on are shown as cards.
     */
    private List<ThanksItem> items;
    private Context context;

    public ThanksAdapter(Context context , List<ThanksItem> items)
    {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount()
    {
        // The header slot is counted here because it occupies index 0 of items rather than being
        // added on top: a list of 5 gives the header plus 4 cards.
        return items.size();
    }

    // This method determines which type of view will be used
    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 is the header (type 0). onCreateViewHolder and the fragments' span
        // lookup both key off these two values.
        if (position == 0) {
            return 0; // Header type
        } else {
            return 1; // Regular item type
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Each header bind opens new database helpers and queries again, so the numbers reflect
        // the stores at bind time.
        if (holder instanceof HeaderViewHolder)
        {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            SuccessDatabase sd =new SuccessDatabase(context);
            headerHolder.countSuccess.setText(""+sd.countAll());

            HadafDatabase hd =new HadafDatabase(context);
            headerHolder.countTarget.setText(""+hd.count());

            ThanksDatabase td =new ThanksDatabase(context);
            headerHolder.countThanks.setText(""+td.countThanks());

            IdeaDatabase id =new IdeaDatabase(context);
            headerHolder.countIdeas.setText(""+id.getIdeaCount());

            // Falls back to G.defaultName and G.defaultBio when these keys were never saved.
            String name= G.preferences.getString("namefamily",G.defaultName);
            headerHolder.nameFamily.setText(name);

            String bio= G.preferences.getString("bio",G.defaultBio);
            headerHolder.bio.setText(bio);


        }
        else if (holder instanceof ThanksViewHolder)
        {
            final ThanksViewHolder thanksHolder= (ThanksViewHolder) holder;

            thanksHolder.titleText.setText(items.get(position).title);
            // Holders are recycled, so the overlay is hidden on every bind; otherwise an overlay
            // opened on one card would reappear on whichever entry reuses that holder.
            thanksHolder.editOverlay.setVisibility(View.GONE);

            // For example, "a.jpg#b.jpg" splits to ["a.jpg", "b.jpg"].
            String[] names = items.get(position).imagePaths.split("#");

            // An empty imagePaths still splits to one empty element, so the equals("") test is
            // what sends it to the placeholder drawable.
            if (names.length>0 && (items.get(position) != null && !items.get(position).imagePaths.equals("")) )
            {
                // Image files sit under the app data dir's databases folder, and only the first
                // name is used for the thumbnail.
                Bitmap myBitmap = BitmapFactory.decodeFile( context.getApplicationInfo().dataDir + "/databases/" + names[0] );

                thanksHolder.thumbnail.setImageBitmap(myBitmap);
            }
            else
            {
                thanksHolder.thumbnail.setImageDrawable(context.getDrawable(R.drawable.nopictur_green));
            }

            // The id travels as a string extra named "id"; the edit button passes it the same way
            // to add_thanks_page.
            thanksHolder.cardRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    context.startActivity(new Intent(context, ViewThanks.class).putExtra("id", "" + items.get(position).id));
                }
            });

            // Returning true consumes the long press, so the tap listener does not also fire.
            thanksHolder.cardRow.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    thanksHolder.editOverlay.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            thanksHolder.cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    thanksHolder.editOverlay.setVisibility(View.GONE);
                }
            });

            thanksHolder.editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    context.startActivity(new Intent(context, add_thanks_page.class).
                            putExtra("id", "" + items.get(position).id));
                }
            });

            thanksHolder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The confirm listener deletes the entry's image files, then its row by id.
                    // Only on success is the overlay hidden, the element removed and the list
                    // redrawn; otherwise a short toast is shown. The dialog is dismissed in both
                    // outcomes.
                    DialogHelper dialog = new DialogHelper(context);
                    dialog.showDeleteDialog("آیا میخواهید شکرگزاری را حذف کنید؟",
                            6, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view) {

                                    String[] names = items.get(position).imagePaths.split("#");

                                    // Delete the stored image files of this entry
                                    if (names.length > 0 && (items.get(position).imagePaths != null && !items.get(position).imagePaths.equals(""))) {
                                        for (int i = 0; i < names.length; i++) {
                                            final File imageF = new File(context.getApplicationInfo().dataDir + "/databases/" + names[i]);

                                            // Names with no file on disk are skipped, so a partly
                                            // cleaned entry can still be deleted.
                                            if (imageF.exists()) {
                                                imageF.delete();
                                            }
                                        }

                                    }

                                    // Delete Database Data
                                    ThanksDatabase db = new ThanksDatabase(context);
                                    boolean flag = db.deleteThank("" + items.get(position).id);

                                    if (flag) {
                                        thanksHolder.editOverlay.setVisibility(View.GONE);

                                        //refresh
                                        items.remove(position);
                                        // A full redraw rebinds every position, so the cards after
                                        // the removed one get listeners built with their new
                                        // indexes.
                                        notifyDataSetChanged();

                                    } else {
                                        Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismissDialog();

                                }
                            }, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // Declining also hides the overlay, returning the card to its
                                    // plain state.
                                    thanksHolder.editOverlay.setVisibility(View.GONE);
                                    dialog.dismissDialog();
                                }
                            }, "حذف");
                }
            });

            G.dpToPx(10);
            // Converts 15dp to pixels with rounding: at density 2.0, 15*2+0.5 = 30.5, which
            // truncates to 30px.
            int padding_in_dp = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);

            // The last card gets bottom padding, but only when its position is above 3.
            if (position == (items.size()-1) && (position >3) )
                thanksHolder.cardRow.setPadding(0, 0, 0, padding_in_dp);

            // The cards number items.size()-1. When that count is even, the last grid row holds
            // two cards, so the second-to-last card is padded too. With size 9 there are 8 cards
            // at positions 1 to 8, and position 7 qualifies because 7 > 5 and 8 % 2 == 0.
            if (position == (items.size()-2) && (position >5) && (((items.size()-1)%2) == 0) )
                thanksHolder.cardRow.setPadding(0, 0, 0, padding_in_dp);

        }
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 cards and the type 0 header use separate layouts.
        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.success_cardview, parent, false);
            return new ThanksAdapter.ThanksViewHolder(view);
        }
        else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_success, parent, false);
            return new ThanksAdapter.HeaderViewHolder(view);
        }
            return null;
    }

    // ------ ViewHolders
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView countSuccess;
        TextView countThanks;
        TextView countTarget;
        TextView countIdeas;
        TextView nameFamily;
        TextView bio;

        /**
         * Looks up the six header TextViews once, so each bind only sets their text.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            countThanks = itemView.findViewById(R.id.count_thanks);
            countIdeas = itemView.findViewById(R.id.count_ideas);
            countTarget = itemView.findViewById(R.id.count_target);
            countSuccess = itemView.findViewById(R.id.count_success);
            nameFamily = itemView.findViewById(R.id.namefamily);
            bio = itemView.findViewById(R.id.bio);

        }

    }

    /**
     * Holds the card's title, thumbnail and long-press overlay together with the overlay's cancel,
     * delete and edit buttons.
     */
    class ThanksViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleText;
        ImageView thumbnail;
        RelativeLayout cardRow;
        FrameLayout editOverlay;
        FrameLayout cancelButton;
        FrameLayout deleteButton;
        FrameLayout editButton;

        public ThanksViewHolder(View itemView)
        {
            super(itemView);
            titleText = itemView.findViewById(R.id.target_txt);
            thumbnail = itemView.findViewById(R.id.target_img);

            cardRow = itemView.findViewById(R.id.card_row);

            // The container shown on long press and hidden again by cancel, decline or a
            // successful delete.
            editOverlay = itemView.findViewById(R.id.frm_mobify);

            cancelButton = itemView.findViewById(R.id.cancel_btn);
            deleteButton = itemView.findViewById( R.id.delete_btn);
            editButton = itemView.findViewById( R.id.edit_btn);
        }
    }
}
