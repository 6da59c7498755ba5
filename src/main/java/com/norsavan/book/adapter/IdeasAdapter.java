/*
 * Renders a list of ContentItem entries in a RecyclerView where adapter position 0 is a header and
 * every later position is an idea card. The header shows counts read from four separate databases
 * plus a name and bio from preferences. Each card shows a title, a cover image decoded from a file
 * under the app's databases directory, and a percentage bar. Tapping a card opens the viewer with
 * the item's rank, and a long-press reveals an overlay with cancel, edit and delete. Delete
 * removes the image files and the database record, then drops the item from the shared list and
 * refreshes the grid.
 */
package com.norsavan.book.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.model.ContentItem;
import com.norsavan.book.ideas.activity.add_ideas_page;
import com.norsavan.book.ideas.activity.viewideas;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.thanks.cache.ThanksDatabase;

import java.io.File;
import java.util.List;

public class IdeasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list held by reference and indexed directly by adapter position, so the element at
     * index 0 occupies the header slot and is never drawn as a card. Delete removes entries from
     * this same list in place.
     */
    private List<ContentItem> items;
    private Context context;

    public IdeasAdapter(Context context, List<ContentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The count includes the header slot because the header shares position 0 of the list, so
        // an empty list shows no header either.
        return items.size();
    }

    // the first row is the stats header, every other row is an idea card
    @Override
    public int getItemViewType(int position) {
        // Type 0 must match the header branch in onCreateViewHolder and the span lookup in the
        // fragments, which gives type 0 the full grid width.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The header rebinds by opening each database fresh and asking for its count; appending ""
        // turns the number into text for setText.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            SuccessDatabase successDatabase = new SuccessDatabase(context);
            headerViewHolder.successCount.setText(successDatabase.countAll() + "");

            HadafDatabase hadafDatabase = new HadafDatabase(context);
            headerViewHolder.targetCount.setText(hadafDatabase.count() + "");

            ThanksDatabase thanksDatabase = new ThanksDatabase(context);
            headerViewHolder.thanksCount.setText(thanksDatabase.countThanks() + "");

            IdeaDatabase ideaDatabase = new IdeaDatabase(context);
            headerViewHolder.ideasCount.setText(ideaDatabase.getIdeaCount() + "");

            // Preference keys fall back to defaults held in G when nothing has been saved yet.
            headerViewHolder.nameFamily.setText(G.preferences.getString("namefamily", G.defaultName));
            headerViewHolder.bio.setText(G.preferences.getString("bio", G.defaultBio));
            return;
        }

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Holders are recycled, so the overlay is hidden on every bind; otherwise a card
            // reused from one whose overlay was open would still show it.
            itemViewHolder.mobifyFrame.setVisibility(View.GONE);

            itemViewHolder.titleText.setText(items.get(position).getTitle());

            // The link holds '#'-joined file names and the first is the cover, e.g. "a.jpg#b.jpg"
            // gives dataDir/databases/a.jpg. An empty link still splits to one empty element, so
            // the equals("") test is what routes it to the placeholder drawable.
            String[] arrayname = items.get(position).getLink().split("#");
            if (arrayname.length > 0 && items.get(position) != null &&
                    !items.get(position).getLink().equals("")) {
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves the image view empty rather than showing the placeholder.
                Bitmap bmp = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + arrayname[0]);
                itemViewHolder.image.setImageBitmap(bmp);
            } else {
                Drawable myDrawable = context.getDrawable(R.drawable.nopicturyellow);
                itemViewHolder.image.setImageDrawable(myDrawable);
            }

            // The page number doubles as the percentage, e.g. 40 shows "40 درصد" and sets the
            // bar's progress to 40.
            itemViewHolder.percentText.setText(items.get(position).getPageNumber() + " درصد");
            itemViewHolder.progressBar.setProgress(items.get(position).getPageNumber());

            // Listeners are replaced on every bind and capture this bind's position; the rank
            // travels as a string extra under "id".
            itemViewHolder.cardRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, viewideas.class)
                            .putExtra("id", items.get(position).getRank() + ""));
                }
            });

            // Returning true consumes the long-press so the normal click does not also fire and
            // open the viewer.
            itemViewHolder.cardRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemViewHolder.mobifyFrame.setVisibility(View.VISIBLE);
                    return true;
                }
            });


            itemViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewHolder.mobifyFrame.setVisibility(View.GONE);
                }
            });

            itemViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit reuses the add screen, passing the same "id" extra so it can load the
                    // existing idea.
                    context.startActivity(new Intent(context, add_ideas_page.class)
                            .putExtra("id", items.get(position).getRank() + ""));
                }
            });

            itemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog takes a message, a number, a confirm listener, a cancel listener
                    // and a button label; both listeners dismiss it themselves.
                    DialogHelper dialogHelper = new DialogHelper(context);
                    dialogHelper.showDeleteDialog("آیا میخواهید ایده را حذف کنید؟", 7,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // remove the idea's stored images before deleting the record
                                    String[] arrayname = items.get(position).getLink().split("#");
                                    if (arrayname.length > 0 && items.get(position).getLink() != null &&
                                            !items.get(position).getLink().equals("")) {

                                        // Every name in the link is tried, not just the cover, and
                                        // names whose files are already gone are skipped.
                                        for (int i = 0; i < arrayname.length; i++) {
                                            File file = new File(context.getApplicationInfo().dataDir + "/databases/" + arrayname[i]);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }


                                    IdeaDatabase ideaDatabase = new IdeaDatabase(context);
                                    // On success the overlay closes, the item leaves the list and
                                    // a full refresh rebinds every card so later cards pick up
                                    // their shifted positions. On failure the list stays as it was
                                    // and a toast is shown.
                                    if (ideaDatabase.deleteIdea(items.get(position).getRank() + "", items.get(position).getImageUrl() + "")) {
                                        itemViewHolder.mobifyFrame.setVisibility(View.GONE);
                                        items.remove(position);
                                        IdeasAdapter.this.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                                    }

                                    // The dialog is dismissed whether or not the delete succeeded.
                                    dialogHelper.dismissDialog();

                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling the dialog also closes the card's overlay,
                                    // returning the card to its normal state.
                                    itemViewHolder.mobifyFrame.setVisibility(View.GONE);
                                    dialogHelper.dismissDialog();
                                }
                            },
                            "حذف");
                }
            });


            G.dpToPx(10);

            // Converts 15dp to pixels, rounding to nearest: at density 2.0, 15 * 2.0 + 0.5 = 30.5,
            // which truncates to 30 px.
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (15 * scale + 0.5f);

            // The last card gets extra bottom padding only when the list is long enough, e.g. with
            // size 8 position 7 is padded; short lists are left alone.
            if (position == items.size() - 1 && position > 3) {
                itemViewHolder.cardRow.setPadding(0, 0, 0, dpAsPixels);
            }

            // When size - 1 is even the cards fill whole two-column rows, so the second-to-last
            // card sits beside the last and gets the same padding. With size 9, positions 7 and 8
            // share the final row and both are padded.
            if (position == items.size() - 2 && position > 5 && (items.size() - 1) % 2 == 0) {
                itemViewHolder.cardRow.setPadding(0, 0, 0, dpAsPixels);
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        // getItemViewType only yields 0 or 1, so one of these two branches always matches and the
        // trailing null return is not reached.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ideas, parent, false);
            return new ItemViewHolder(view);
        }
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_success, parent, false);
            return new HeaderViewHolder(view);
        }
        return null;
    }

    /**
     * Looks up the card's views once per holder; only the fields are read later by
     * onBindViewHolder and its listeners.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView image;
        TextView percentText;
        ProgressBar progressBar;
        RelativeLayout cardRow;
        /**
         * The overlay toggled by long-press, by cancel, and by the delete outcome.
         */
        FrameLayout mobifyFrame;
        FrameLayout cancelButton, deleteButton, editButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.target_txt);
            image = itemView.findViewById(R.id.target_img);
            TextView timeText = itemView.findViewById(R.id.target_time);
            percentText = itemView.findViewById(R.id.target_percent);

            ProgressBar progressBar1 = itemView.findViewById(R.id.progressBar);
            progressBar = itemView.findViewById(R.id.progressBar_percent);
            cardRow = itemView.findViewById(R.id.card_row);

            ImageView timeLogoImg = itemView.findViewById(R.id.txt_time);

            mobifyFrame = itemView.findViewById(R.id.frm_mobify);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            editButton = itemView.findViewById(R.id.edit_btn);
        }
    }

    /**
     * Holds the header's text views, which onBindViewHolder fills on each bind of position 0.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView thanksCount;
        TextView ideasCount;
        TextView targetCount;
        TextView successCount;
        TextView nameFamily;
        TextView bio;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            thanksCount = itemView.findViewById(R.id.count_thanks);
            ideasCount = itemView.findViewById(R.id.count_ideas);
            targetCount = itemView.findViewById(R.id.count_target);
            successCount = itemView.findViewById(R.id.count_success);
            nameFamily = itemView.findViewById(R.id.namefamily);
            bio = itemView.findViewById(R.id.bio);
        }
    }
}
