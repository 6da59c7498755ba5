/*
 * Binds a list of Target records into a RecyclerView whose position 0 is a header of profile text
 * and four database counts, and whose other positions are target cards. Each card shows the first
 * stored image, the days until the target's start date and time, a time-based progress bar, and
 * the stored completion percent, whose bar turns red when that percent lags the elapsed share. A
 * tap opens the target view, and a long press reveals an edit panel whose buttons cancel, open the
 * edit page, or confirm deletion of the image files and the database row. The click handlers read
 * targets by the bound position, so the list must stay aligned with adapter positions.
 */
package com.norsavan.book.adapter3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.hadaf.activity.add_target_page;
import com.norsavan.book.hadaf.activity.viewTarget;
import com.norsavan.book.database.IdeaDatabase;
import com.norsavan.book.success.stats.SuccessDatabase;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.data2.PersianDateFormatter;
import com.norsavan.book.model3.Target;
import com.norsavan.book.thanks.cache.ThanksDatabase;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class TargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so removing a deleted target here also changes the caller's
     * list.
     */
    private List<Target> targets;
    private Context context;

    public TargetAdapter(Context ctx, List<Target> targets) {
        context = ctx;
        this.targets = targets;
    }

    @Override
    public int getItemCount() {
        // header view not include in item count
        return targets.size();
    }

    /**
     * Position 0 is always header type 0 and every other position is card type 1, the two values
     * onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position1) {

        // Dispatches on the holder class built by onCreateViewHolder rather than on position.
        if (holder instanceof HeaderViewHolder) {

            final HeaderViewHolder vh = (HeaderViewHolder) holder;

            // Each header bind opens four databases and reads one count from each, shown as
            // decimal text through string concatenation.
            SuccessDatabase db = new SuccessDatabase(context);
            vh.successCount.setText(db.countAll() + "");

            HadafDatabase dbTarget = new HadafDatabase(context);
            vh.targetCount.setText(dbTarget.count() + "");

            ThanksDatabase dbThanks = new ThanksDatabase(context);
            vh.thanksCount.setText(dbThanks.countThanks() + "");

            IdeaDatabase dbIdeas = new IdeaDatabase(context);
            vh.ideasCount.setText(dbIdeas.getIdeaCount() + "");

            // Name and bio come from stored preferences under the keys 'namefamily' and 'bio',
            // falling back to G's default values when absent.
            vh.nameView.setText(G.preferences.getString("namefamily",G.defaultName));

            vh.bioView.setText(G.preferences.getString("bio",G.defaultBio));

        } else if (holder instanceof TargetViewHolder) {

            final TargetViewHolder vh = (TargetViewHolder) holder;
            // Hides the edit panel first, so a recycled holder never shows a panel left open by a
            // long press on an earlier row.
            vh.editPanel.setVisibility(View.GONE);

            vh.titleView.setText(targets.get(position1).getTitle());

            // Images are one '#'-joined string of file names, and only the first is shown. An
            // empty string splits to one empty element, so the length is never zero and the equals
            // check below is what picks the placeholder.
            String[] ImageArray = targets.get(position1).getImages().split("#");

            if (ImageArray.length > 0 && targets.get(position1) != null && !targets.get(position1).getImages().equals("")) {
                // Names are relative to the databases folder under the app's data directory;
                // decodeFile yields null for a missing or undecodable file, leaving the view
                // blank.
                Bitmap myBitmap = BitmapFactory.decodeFile(context.getApplicationInfo().dataDir + "/databases/" + ImageArray[0]);
                vh.imageView.setImageBitmap(myBitmap);
            } else {
                vh.imageView.setImageDrawable(context.getDrawable(R.drawable.nopictur));
            }

            // days left until the target date and time
            Calendar now = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // The stored start date is split on '/' into three parts and passed to
            // PersianDateFormatter, and its '/'-joined result is then read back as year, month and
            // day; a missing part or non-numeric text throws here, outside any try.
            String dr = PersianDateFormatter.formatDate(Integer.parseInt(targets.get(position1).getStartDate().split("/")[0]), Integer.parseInt(targets.get(position1).getStartDate().split("/")[1]),
                    Integer.parseInt(targets.get(position1).getStartDate().split("/")[2]), "/");

            startDate.set(Calendar.YEAR, Integer.parseInt(dr.split("/")[0]));
            // Calendar months are zero-based, so a month of 3 in the string is set as 2.
            startDate.set(Calendar.MONTH, Integer.parseInt(dr.split("/")[1]) - 1);
            startDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dr.split("/")[2]));

            // The target time is parsed as hour:minute on the 24-hour field, and the seconds are
            // zeroed.
            startDate.set(Calendar.HOUR_OF_DAY,Integer.parseInt(targets.get(position1).getTime().split(":")[0]));
            startDate.set(Calendar.MINUTE,Integer.parseInt(targets.get(position1).getTime().split(":")[1]));
            startDate.set(Calendar.SECOND,0);

            // The millisecond difference is divided by 86,400,000, and long division truncates
            // toward zero: 36 hours ahead gives 1, 20 hours ahead gives 0, and 20 hours past also
            // gives 0, so diff turns negative only after a full day has passed.
            long diff = (startDate.getTimeInMillis() - now.getTimeInMillis()) / (1000 * 3600 * 24);

            //calc percent
            int total = 0;
            int remain = 0;
            // If the amount is not a number, total and remain both stay 0; an amount of 0 throws
            // on the division and leaves remain at 0.
            try{
                total = Integer.parseInt(targets.get(position1).getAmount());

                // This is the share of the amount already used up: with an amount of 30 and 12
                // days left, (30 - 12) * 100 / 30 = 60.
                remain = (int) ((total - diff) * 100 / total);

            }catch (Exception e){

            }


            // Past deadlines show the fixed end label and an empty time bar, whatever the finished
            // flag says.
            if (diff < 0)
            {
                vh.timeView.setText("اتمام");
                vh.progressBar.setProgress(0);
            }
            else
            {
                // On the last day, when diff is 0, the time bar is forced full.
                if (diff == 0) remain = 100;

                // Finished targets that are still in date show the end label instead of the day
                // count, but keep their time bar.
                if (targets.get(position1).getFinished()){
                    vh.timeView.setText("اتمام");

                }else{
                    vh.timeView.setText(diff+" روز    ");

                }
                vh.progressBar.setProgress(remain);

            }


            // The completion percent comes straight from the record and is not derived from dates.
            vh.percentView.setText(targets.get(position1).getPercent() + " درصد");
            vh.percentProgressBar.setProgress(targets.get(position1).getPercent());

            // Float division is used here: an amount of 30 and a diff of 12 give 60.0, so a stored
            // percent of 40 picks the red bar and 70 picks the normal one.
            if ( (float)(total - diff) / total * 100 > targets.get(position1).getPercent()){
                vh.percentProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_color_red));

            }else{
                vh.percentProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_color));

            }


            // The id is passed as a String extra under 'id', the same form the edit button sends
            // to the edit page.
            vh.cardRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, viewTarget.class)
                            .putExtra("id", targets.get(position1).getId() + "")
                    );
                }
            });


            //setup click action
            vh.cardRow.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                @Override
                public boolean onLongClick(View view) {

                    vh.editPanel.setVisibility(View.VISIBLE);

                    return true;
                }
            });

            vh.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vh.editPanel.setVisibility(View.GONE);
                }
            });

            vh.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, add_target_page.class)
                            .putExtra("id", targets.get(position1).getId() + "")
                    );
                }
            });

            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Of the two listeners passed, the first runs the delete and the second only
                    // closes the panel and the dialog.
                    DialogHelper dialogHelper = new DialogHelper(context);

                    dialogHelper.showDeleteDialog(
                            "آیا میخواهید هدف را حذف کنید؟",
                            2,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    String delImages = targets.get(position1).getImages();
                                    String[] ImageArray = delImages.split("#");

                                    // Each named file that still exists under the databases folder
                                    // is removed before the row; missing files are skipped, and
                                    // the row delete runs even if none were found.
                                    if (ImageArray.length > 0 && targets.get(position1).getImages() != null && !targets.get(position1).getImages().equals("")) {

                                        for (int i = 0; i < ImageArray.length; i++) {

                                            File file = new File(context.getApplicationInfo().dataDir + "/databases/" + ImageArray[i]);

                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }

                                    HadafDatabase db = new HadafDatabase(context);

                                    // The row is matched on both id and key. Only when the
                                    // database reports success is the target dropped from the list
                                    // and the list redrawn; otherwise a toast reports the failure
                                    // and the row stays.
                                    if (db.deleteById("" + targets.get(position1).getId(), "" + targets.get(position1).getKey())) {
                                        vh.editPanel.setVisibility(View.GONE);
                                        targets.remove(position1);

                                        // A full refresh rather than a single-item removal, so
                                        // every visible row is rebound and its listeners pick up
                                        // the new positions.
                                        notifyDataSetChanged();

                                    } else {
                                        Toast.makeText(context, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                                    }

                                    // Dismissed on both outcomes, so a failed delete also closes
                                    // the dialog.
                                    dialogHelper.dismissDialog();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    vh.editPanel.setVisibility(View.GONE);
                                    dialogHelper.dismissDialog();
                                }
                            },
                            "حذف");

                }
            });


            //add bottom padding to last item
            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 15 dp to pixels with rounding: at density 2.0, 15 * 2.0 + 0.5 = 30.5, which
            // truncates to 30.
            int pixels = (int) (15 * scale + 0.5f);
            int myPadding = G.dpToPx(10);

            // Only the last row gets the bottom padding, and only when it sits at position 4 or
            // later, so a short list gets no extra space.
            if (position1 == targets.size() - 1 && position1 > 3) {
                vh.cardRow.setPadding(0, 0, 0, pixels);
            }

            // The second-to-last row also gets the padding when it is at position 6 or later and
            // the last index is even; with 9 targets, position 7 qualifies because 8 % 2 == 0.
            if (position1 == (targets.size() - 2) && position1 > 5 && (targets.size() - 1) % 2 == 0)
                vh.cardRow.setPadding(0, 0, 0, pixels);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Builds the card layout for type 1 and the header layout for type 0; any other type
        // returns null, which getItemViewType never produces.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_target, parent, false);
            return new TargetViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_success, parent, false);
            return new HeaderViewHolder(v);
        }
        return null;
    }

    /**
     * Looks up each card view once at creation, so binding only sets values.
     */
    class TargetViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, timeView, percentView;
        ImageView imageView;
        ProgressBar progressBar, percentProgressBar;
        RelativeLayout cardRow;
        /**
         * The edit panel and its three buttons are FrameLayouts used as click targets, shown and
         * hidden by the long-press and cancel handlers.
         */
        FrameLayout editPanel, cancelButton, deleteButton, editButton;

        public TargetViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.target_txt);
            imageView = itemView.findViewById(R.id.target_img);
            timeView = itemView.findViewById(R.id.target_time);
            percentView = itemView.findViewById(R.id.target_percent);
            progressBar = itemView.findViewById(R.id.progressBar);
            percentProgressBar = itemView.findViewById(R.id.progressBar_percent);
            cardRow = itemView.findViewById(R.id.card_row);
            ImageView timeImage = itemView.findViewById(R.id.txt_time);

            editPanel = itemView.findViewById(R.id.frm_mobify);
            cancelButton = itemView.findViewById(R.id.cancel_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            editButton = itemView.findViewById(R.id.edit_btn);

        }
    }

    /**
     * Holds the six header text views: four counts, the name and the bio.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView thanksCount, ideasCount, targetCount, successCount,nameView,bioView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            thanksCount = itemView.findViewById(R.id.count_thanks);
            ideasCount = itemView.findViewById(R.id.count_ideas);
            targetCount = itemView.findViewById(R.id.count_target);
            successCount = itemView.findViewById(R.id.count_success);
            nameView = itemView.findViewById(R.id.namefamily);
            bioView = itemView.findViewById(R.id.bio);

        }
    }

}
