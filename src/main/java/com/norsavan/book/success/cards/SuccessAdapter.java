/*
 * Feeds a two-column success grid. Position 0 is a header showing totals from four databases plus
 * the saved name and bio; every later position is a card for the matching element of the item
 * list. A card shows its title and first stored image and opens a detail screen on tap. A long
 * press reveals an overlay with cancel, edit and delete. Delete asks for confirmation, removes the
 * card's image files and database row, then drops the element from the shared list and redraws.
 * getItemViewType and onCreateViewHolder must agree on the type numbers 0 and 1.
 */
package com.norsavan.book.success.cards;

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

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.success.ViewSuccess;
import com.norsavan.book.success.add_success_page;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.thanks.cache.ThanksDatabase;

import java.io.File;
import java.util.List;

public class SuccessAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's own list object, not a copy, so deleting a card also removes the element from
     * the list the caller holds.
     */
    private List<SuccessItem> items;

    public SuccessAdapter(Context context, List<SuccessItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a header. Because getItemCount is items.size(), the header takes the
        // slot of items.get(0), which is never shown as a card; with 5 items, positions 1 to 4 are
        // cards.
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One card's views. The overlay and its three buttons stay hidden until a long press on the
     * card body.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView image;
        RelativeLayout card;
        FrameLayout overlay, cancelButton, deleteButton, editButton;


        public CardViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.target_txt);
            image = view.findViewById(R.id.target_img);
            card = view.findViewById(R.id.card_row);

            overlay = view.findViewById(R.id.frm_mobify);
            cancelButton = view.findViewById(R.id.cancel_btn);
            deleteButton = view.findViewById(R.id.delete_btn);
            editButton = view.findViewById(R.id.edit_btn);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView thanksCount;
        TextView ideasCount;
        TextView targetCount;
        TextView successCount;
        TextView nameFamily;
        TextView bio;

        public HeaderViewHolder(View view) {
            super(view);

            thanksCount = view.findViewById(R.id.count_thanks);
            ideasCount = view.findViewById(R.id.count_ideas);
            targetCount = view.findViewById(R.id.count_target);
            successCount = view.findViewById(R.id.count_success);
            nameFamily = view.findViewById(R.id.namefamily);
            bio = view.findViewById(R.id.bio);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header binds ignore the item list and query each database again every time, so the
        // counts include changes made since the last bind.
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            SuccessDatabase successDb = new SuccessDatabase(context);

            viewHolder.successCount.setText("" + successDb.countAll());

            HadafDatabase targetDatabase = new HadafDatabase(context);
            viewHolder.targetCount.setText("" + targetDatabase.count());

            ThanksDatabase thanksDb = new ThanksDatabase(context);
            viewHolder.thanksCount.setText("" + thanksDb.countThanks());
            IdeaDatabase ideaDb = new IdeaDatabase(context);
            viewHolder.ideasCount.setText("" + ideaDb.getIdeaCount());

            // Falls back to G.defaultName and G.defaultBio while the preference keys have never
            // been written.
            viewHolder.nameFamily.setText(G.preferences.getString("namefamily", G.defaultName));
            viewHolder.bio.setText(G.preferences.getString("bio", G.defaultBio));

        } else if (holder instanceof CardViewHolder) {
            final CardViewHolder viewHolder = (CardViewHolder) holder;

            viewHolder.titleText.setText(items.get(position).title);
            // A recycled holder may still have the overlay open from another card, so every bind
            // hides it.
            viewHolder.overlay.setVisibility(View.GONE);

            // imagePath is '#'-joined file names, and only the first is shown: "a.jpg#b.jpg"
            // decodes dataDir/databases/a.jpg. An empty path splits to one empty string, so the
            // equals("") test is what sends it to the placeholder.
            final String images[] = items.get(position).imagePath.split("#");
            if (images.length > 0 && items.get(position) != null && !items.get(position).imagePath.equals("")) {
                Bitmap selectedImage = BitmapFactory.decodeFile(
                        context.getApplicationInfo().dataDir + "/databases/" + images[0]);
                viewHolder.image.setImageBitmap(selectedImage);
            } else
                viewHolder.image.setImageDrawable(context.getDrawable(R.drawable.nopictur_red));

            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ViewSuccess.class)
                            .putExtra("id", items.get(position).id + ""));
                }
            });
            viewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the detail screen.
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.overlay.setVisibility(View.GONE);
                }
            });
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same String "id" extra as the detail screen, built by appending ""
                    // to the Integer id.
                    context.startActivity(new Intent(context, add_success_page.class)
                            .putExtra("id", items.get(position).id + ""));
                }
            });
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final DialogHelper d = new DialogHelper(context);
                    // Both listeners below dismiss the dialog themselves. The first deletes the
                    // record; the second only hides the overlay.
                    d.showDeleteDialog("آیا میخواهید موفقیت را حذف کنید؟"
                            , 5, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes every name in the '#'-joined path, not only the
                                    // first one shown. Names whose file no longer exists are
                                    // skipped.
                                    final String images[] = items.get(position).imagePath.split("#");
                                    if (images.length > 0 && items.get(position).imagePath != null && !items.get(position).imagePath.equals(""))
                                        for (int i = 0; i < images.length; i++) {
                                            File dir = new File(context.getApplicationInfo().dataDir + "/databases/" + images[i]);
                                            if (dir.exists())
                                                dir.delete();
                                        }

                                    SuccessDatabase sd = new SuccessDatabase(context);
                                    boolean b = sd.deleteById(items.get(position).id + "");
                                    if (b) {
                                        viewHolder.overlay.setVisibility(View.GONE);
                                        // Removes by the position given to this bind call.
                                        // notifyDataSetChanged then rebinds every row, so the
                                        // remaining cards get new positions and listeners.
                                        items.remove(position);
                                        notifyDataSetChanged();
                                    } else
                                        Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();

                                    d.dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    viewHolder.overlay.setVisibility(View.GONE);
                                    d.dismissDialog();
                                }
                            }, "حذف");
                }
            });

            G.dpToPx(10);
            // Converts 15 dp to whole pixels with rounding. At density 2.0, 15*2.0+0.5 = 30.5,
            // which casts to 30 px; at 1.5 the result is 23.
            int good = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);

            // extra bottom padding on the cards of the last row
            if (position == items.size() - 1 && position > 3)
                viewHolder.card.setPadding(0, 0, 0, good);
            // Cards fill positions 1 to size-1, two per row. When size-1 is even the last row is
            // full, so the second-to-last card is padded too. For size 9, positions 7 and 8 share
            // the last row and both are padded. For size 8 only position 7 is padded, since it
            // sits alone. Lists with size 4 or fewer get no padding.
            if (position == items.size() - 2 && position > 5)
                if ((items.size() - 1) % 2 == 0)
                    viewHolder.card.setPadding(0, 0, 0, good);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a card and type 0 the full-width header. Any other type returns null,
        // which getItemViewType never produces.
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.success_cardview, parent, false);
                return new CardViewHolder(view);
            case 0:
                final View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_success, parent, false);
                return new HeaderViewHolder(headerView);
        }
        return null;
    }


}
