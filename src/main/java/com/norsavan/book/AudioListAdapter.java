/*
 * Binds AudioActivity.AudioItem entries to rows of item_audio_list. Each row shows the title,
 * chapter, icon and duration. The play marker and lock icon depend on the global state in G:
 * G.currentAudio and G.isAlwaysEnabled(). Each bound row stores its item as the view tag. The
 * holder's click listener reads that tag and opens ActivityPlayAudio for that item, so binding
 * must run before a click can resolve an item.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    private Context context;
    private List<AudioActivity.AudioItem> items;

    public AudioListAdapter(Context context, List<AudioActivity.AudioItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // The click listener reads the item from this tag, and it is reset on every bind because
        // holders are reused for other positions.
        holder.itemView.setTag(items.get(position));

        String name = items.get(position).title;
        String season = items.get(position).chapter;
        // The marker is hidden first so that a recycled row never keeps a marker from its previous
        // item, and it is shown again below only on a match.
        holder.playImage.setVisibility(View.INVISIBLE);

        // A null, empty or "0" currentAudio means nothing is playing, so no row gets the marker.
        if (G.currentAudio != null && !G.currentAudio.equals("") && !G.currentAudio.equals("0")) {

            // With isAlwaysEnabled the current audio is matched against trackName, and otherwise
            // against demoFile in string form. This is the same choice the click listener makes
            // for AUDIO_NAME and AUDIO_ID.
            if (G.isAlwaysEnabled()) {
                if (items.get(position).trackName.equals(G.currentAudio)) {
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (G.currentAudio.equals("" + items.get(position).demoFile)) {
                    holder.playImage.setVisibility(View.VISIBLE);
                }
            }
        }

        holder.titleText.setText(name);

        if (season != null) {
            holder.seasonText.setText(season);
            if (holder.seasonText.getVisibility() != View.VISIBLE) {
                holder.seasonText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the chapter line's space in the layout when there
            // is no chapter.
            holder.seasonText.setVisibility(View.INVISIBLE);
        }

        int imageResourceId = items.get(position).imageResId;

        Drawable drawable = ContextCompat.getDrawable(context, imageResourceId);
        holder.iconImage.setImageDrawable(drawable);

        String length = items.get(position).duration;
        // The duration text is shown after a fixed label prefix.
        holder.lengthText.setText("مدت: " + length);
        try {

            // The lock is hidden when demoFile is longer than one character or when
            // isAlwaysEnabled is true, and shown otherwise. If demoFile is null, the exception is
            // swallowed and the lock keeps the visibility this reused holder already had.
            if (items.get(position).demoFile.length() > 1 || G.isAlwaysEnabled()) {
                holder.lockedIcon.setVisibility(View.INVISIBLE);

            } else {
                holder.lockedIcon.setVisibility(View.VISIBLE);

            }
        } catch (Exception ignored) {
        }
        Animation top_bottom;
        // Every bind plays the zoomin animation for 500 ms, so rows animate again each time they
        // scroll back into view.
        top_bottom = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        top_bottom.setDuration(500);
        holder.itemView.startAnimation(top_bottom);
        final View view = holder.itemView;
        top_bottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation at the end leaves the row in its plain layout state.
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


    }


    /**
     * The holder is an inner class so its click listener can use the adapter's context.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView lengthText;
        public TextView seasonText;
        public ImageView iconImage;
        public ImageView lockedIcon;
        public ImageView playImage;
        public LinearLayout textLayout;

        public AudioViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.txtTitle);
            lengthText = view.findViewById(R.id.txtLength);
            seasonText = view.findViewById(R.id.txtSeason);
            iconImage = view.findViewById(R.id.imgIcon);
            lockedIcon = view.findViewById(R.id.lockedIcon);
            playImage = view.findViewById(R.id.imgPlay);
            LinearLayout rootItem = view.findViewById(R.id.rootItem);
            LinearLayout backColor = view.findViewById(R.id.backColor);
            textLayout = view.findViewById(R.id.textLayout);

            // Row, background and icon sizes are set through G's scale helpers with fixed factors,
            // and the width calls also pass true.
            G.scaleHeight(rootItem, 5.5555553F);
            G.scaleHeight(backColor, 7.0422535F);
            // آیکون
            G.scaleHeight(iconImage, 5.714286F);
            G.scaleWidth(iconImage, 5.714286F, true);
            // قفل
            G.scaleHeight(lockedIcon, 18.518518F);
            G.scaleWidth(lockedIcon, 23.809525F, true);
// نماد پخش
            G.scaleHeight(playImage, 15.384615F);
            G.scaleWidth(playImage, 15.384615F, true);


            lengthText.post(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int height1 = textLayout.getHeight();
                            int height2 = titleText.getHeight();
                            int height3 = textLayout.getHeight();
                            int height4 = seasonText.getHeight();
                        }
                    }, 20);
                }
            });


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the item set in onBindViewHolder, so it matches the row's
                    // current position.
                    AudioActivity.AudioItem item = (AudioActivity.AudioItem) view.getTag();
                    Intent in ;
                    // Both branches open ActivityPlayAudio with COVER. With isAlwaysEnabled the
                    // extra is AUDIO_NAME from trackName, and otherwise it is AUDIO_ID from
                    // demoFile.
                    if (G.isAlwaysEnabled()) {
                        in = new Intent(context, ActivityPlayAudio.class);
                        in.putExtra("AUDIO_NAME", item.trackName);
                        in.putExtra("COVER", item.coverFile);

                    } else {
                        in = new Intent(context, ActivityPlayAudio.class);
                        in.putExtra("AUDIO_ID", item.demoFile);
                        in.putExtra("COVER", item.coverFile);

                    }

                    context.startActivity(in);
                }
            });


        }
    }
}
