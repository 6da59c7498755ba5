/*
 * Binds MediaItem rows into media_cardview_hr cards and plays sound rows through G.mediaPlayer.
 * onBindViewHolder picks the card's look from typeMedia: "0" is an image thumbnail, "1" is a video
 * thumbnail with its length, and anything else is a sound card with up to two category badges, up
 * to three labels and a play/pause icon. A sound-icon tap starts a new MediaPlayer for the row,
 * swaps it into G.mediaPlayer, stores the row id in G.playingMediaId and sets the row's playing
 * flag. Completion or a later tap clears all flags and rebinds. A card tap opens ShowSoundTag with
 * the whole list and the position.
 */
package com.norsavan.book.mediacollection.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.ShowSoundTag;
import com.norsavan.book.mediacollection.list.SoundFragment;

import java.io.Serializable;
import java.util.List;

public class MediaAdapter2 extends RecyclerView.Adapter<MediaAdapter2.MediaHolder> {
    /**
     * This is the caller's list itself, not a copy: playing flags are written into its items. The
     * card click handler casts it to Serializable for ShowSoundTag, so its runtime class must
     * implement Serializable.
     */
    private List<MediaItem> items;
    private Context context;

    public MediaAdapter2(Context context, List<MediaItem> itemsList) {
        this.context = context;
        this.items = itemsList;
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the constructor's context without a parent. Every row type shares this one
        // layout and differs only in which child views are shown.
        View view = LayoutInflater.from(context).inflate(R.layout.media_cardview_hr, null);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, final int position) {
        // A recycled holder must not keep a sound row's card listener.
        holder.cardRow.setOnClickListener(null);
        // type "0": image
        if (items.get(position).typeMedia.equals("0")) {
            // Image rows load the thumbnail named by media; video rows below use coverVideo from a
            // separate video path.
            Glide.with(context)
                    .load(G.siteUrl + "movafaghiat/media/appmedia/cover/thumbnail/" + items.get(position).media)
                    .into(holder.picture);
            holder.badge1.setVisibility(View.GONE);
            holder.badge2.setVisibility(View.GONE);
            holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.image_badg));
            holder.soundIcon.setVisibility(View.GONE);
            holder.videoLength.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            holder.soundTags.setVisibility(View.GONE);
            holder.videoFrame.setVisibility(View.GONE);
        // type "1": video
        } else if (items.get(position).typeMedia.equals("1")) {
            Glide.with(context)
                    .load(G.siteUrl + "movafaghiat/media/appmedia/cover/video/thumbnail/" + items.get(position).coverVideo)
                    .into(holder.picture);
            holder.badge1.setVisibility(View.VISIBLE);
            holder.badge2.setVisibility(View.GONE);
            holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.video_badg));
            holder.videoLength.setText(items.get(position).lenTime);
            holder.picture.setScaleX(1.1F);
            holder.picture.setScaleY(1.1F);
            holder.soundIcon.setVisibility(View.GONE);
            holder.videoLength.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.soundTags.setVisibility(View.GONE);
            holder.videoFrame.setVisibility(View.VISIBLE);
        // any other type: sound
        } else {
            // categories and tag must be non-null because trim is called on them. split takes a
            // regex, so | and - are escaped: categories "3|1" gives ["3","1"], and tag "a-b-c"
            // gives three labels. A blank string still splits into one empty element, so
            // tagCodes.length > 0 always holds; trailing empty parts are dropped.
            String tagCodes[] = items.get(position).categories.trim().split("\\|");
            String labelParts[] = items.get(position).tag.trim().split("\\-");

            if (tagCodes.length > 0) {

                holder.badge1.setVisibility(View.VISIBLE);
                int resourceId;
                // The first switch maps codes "1" to "4" onto 0 to 3 and anything else onto -1.
                // The second switch turns that index into the mobile, sms, alarm or other icon.
                // For -1 no drawable is set, and the badge keeps the image it already had. With
                // "3|1", badge1 gets the alarm icon and badge2 the mobile one.
                switch (items.get(position).categories.trim().split("\\|")[0]) {
                    case "1":
                        resourceId = 0;
                        break;
                    case "2":
                        resourceId = 1;
                        break;
                    case "3":
                        resourceId = 2;
                        break;
                    case "4":
                        resourceId = 3;
                        break;
                    default:
                        resourceId = -1;
                }
                switch (resourceId) {
                    case 0:
                        holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.mobile_white_media));
                        break;
                    case 1:
                        holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_white_media));
                        break;
                    case 2:
                        holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_white_media));
                        break;
                    case 3:
                        holder.badge1.setImageDrawable(context.getResources().getDrawable(R.drawable.other_white_media));
                        break;
                    default:
                }
            }
            // A second code shows badge2; codes after the second are never read.
            if (tagCodes.length > 1) {
                holder.badge2.setVisibility(View.VISIBLE);
                int resourceId;
                switch (items.get(position).categories.trim().split("\\|")[1]) {
                    case "1":
                        resourceId = 0;
                        break;
                    case "2":
                        resourceId = 1;
                        break;
                    case "3":
                        resourceId = 2;
                        break;
                    case "4":
                        resourceId = 3;
                        break;
                    default:
                        resourceId = -1;
                }
                switch (resourceId) {
                    case 0:
                        holder.badge2.setImageDrawable(context.getResources().getDrawable(R.drawable.mobile_white_media));
                        break;
                    case 1:
                        holder.badge2.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_white_media));
                        break;
                    case 2:
                        holder.badge2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_white_media));
                        break;
                    case 3:
                        holder.badge2.setImageDrawable(context.getResources().getDrawable(R.drawable.other_white_media));
                        break;
                    default:
                }
            } else {
                holder.badge2.setVisibility(View.GONE);
            }

            holder.videoLength.setText(items.get(position).lenTime);

            holder.videoFrame.setVisibility(View.VISIBLE);
            // Clearing Glide's request drops any thumbnail this holder loaded for an image or
            // video row and cancels a pending load, so the green background shows instead.
            Glide.with(context).clear(holder.picture);
            holder.picture.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
            holder.soundIcon.setVisibility(View.VISIBLE);
            holder.videoLength.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space in the layout, while its icon below still tracks
            // the playing flag.
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.soundTags.setVisibility(View.VISIBLE);
            // All three labels are hidden first, so a recycled holder shows only the labels this
            // row supplies.
            holder.firstLabel.setVisibility(View.GONE);
            holder.secondLabel.setVisibility(View.GONE);
            holder.thirdLabel.setVisibility(View.GONE);
            if (labelParts.length > 0) {
                // Only the first part is checked for emptiness, since a blank tag yields one empty
                // string. Later parts are shown as they come, so "a--b" shows "a", an empty label
                // and "b".
                if (!labelParts[0].isEmpty() && labelParts[0].length() > 0) {
                    holder.firstLabel.setText(labelParts[0]);
                    holder.firstLabel.setVisibility(View.VISIBLE);
                }
            }
            if (labelParts.length > 1) {
                holder.secondLabel.setText(labelParts[1]);
                holder.secondLabel.setVisibility(View.VISIBLE);
            }
            if (labelParts.length > 2) {
                holder.thirdLabel.setText(labelParts[2]);
                holder.thirdLabel.setVisibility(View.VISIBLE);
            }

            // The icon follows the playing flag. The tap and completion handlers change flags and
            // then either call notifyDataSetChanged or set the icon on this holder, so a rebind
            // draws the same state.
            if (items.get(position).playing) {
                holder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
            } else {
                holder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play_white_));
            }
            // There are three cases. With nothing playing, this row starts. With another row
            // playing, that one stops and this row starts. With this row playing, it only stops.
            // When G.mediaPlayer is null the tap does nothing, so a player must already be set
            // there.
            holder.soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (G.mediaPlayer != null) {
                            if (!G.mediaPlayer.isPlaying()) {
                                G.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                Uri myUri = Uri.parse(G.siteUrl + "media/appmedia/audio/" + items.get(position).media);
                                // MediaPlayer.create returns null when it fails. The next call
                                // then throws, the shared player is kept and the catch below reports it.
                                MediaPlayer created = MediaPlayer.create(context, myUri);
                                created.start();
                                G.mediaPlayer.release();
                                G.mediaPlayer = created;
                                // The stored row id lets the stop branch tell a tap on the playing
                                // row from a tap on another row.
                                G.playingMediaId = items.get(position).rowId;
                                // The flag is set on this adapter's own row.
                                items.get(position).playing = true;
                                // The icon is set directly on this holder because this path calls
                                // no notifyDataSetChanged.
                                holder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
                                // When the sound ends, every flag is cleared and the list is
                                // rebound. Then G.mediaPlayer is stopped and G.playingMediaId is
                                // reset to "0", so the next tap takes the not-playing path.
                                G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        for (int ii = 0; ii < items.size(); ii++) {
                                            items.get(ii).playing = false;
                                        }
                                        notifyDataSetChanged();
                                        G.mediaPlayer.stop();
                                        G.playingMediaId = "0";
                                    }
                                });
                            } else {
                                // For example, with row "7" playing, a tap on row "7" stops it and
                                // shows the play icon on every sound row. A tap on row "9" does
                                // the same and then starts row "9".
                                G.mediaPlayer.stop();
                                for (int ii = 0; ii < items.size(); ii++) {
                                    items.get(ii).playing = false;
                                }
                                notifyDataSetChanged();
                                // tapping the sound that is already playing only stops it
                                if (!items.get(position).rowId.equals(G.playingMediaId)) {
                                    G.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    Uri myUri = Uri.parse(G.siteUrl + "media/appmedia/audio/" + items.get(position).media);
                                    MediaPlayer created = MediaPlayer.create(context, myUri);
                                    created.start();
                                    // As in the first path, the old player is released only after
                                    // the new one has started.
                                    G.mediaPlayer.release();
                                    G.mediaPlayer = created;
                                    G.playingMediaId = items.get(position).rowId;
                                    items.get(position).playing = true;
                                    holder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
                                    G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            for (int ii = 0; ii < items.size(); ii++) {
                                                items.get(ii).playing = false;
                                            }
                                            notifyDataSetChanged();
                                            G.mediaPlayer.stop();
                                            G.playingMediaId = "0";
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a null result from MediaPlayer.create, is shown
                        // as a message. State changed before the throw is kept, so in the stop
                        // path the old player stays stopped and G.playingMediaId still names the
                        // old row.
                        G.showMessage(e.toString());
                    }
                }
            });
            // Before ShowSoundTag opens, a player that exists but is not playing is stopped; a
            // sound that is playing keeps playing. The activity gets the bind-time position and
            // the whole list.
            holder.cardRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (G.mediaPlayer != null) {
                        if (!G.mediaPlayer.isPlaying()) {
                            G.mediaPlayer.stop();
                        }
                    }
                    Intent myintent = new Intent(context, ShowSoundTag.class);
                    myintent.putExtra("position", position);
                    myintent.putExtra("allItem", (Serializable) items);
                    context.startActivity(myintent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Child views are looked up once when the card is inflated and reused on every bind.
     */
    class MediaHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public ImageView badge1;
        public ImageView badge2;
        ImageView soundIcon;
        public ImageView actionButton;
        public FrameLayout videoFrame;
        public TextView videoLength;
        public RelativeLayout cardRow;
        public TextView thirdLabel;
        public TextView secondLabel;
        public TextView firstLabel;
        LinearLayout soundTags;

        public MediaHolder(View v) {
            super(v);
            picture = v.findViewById(R.id.picture);
            ImageView defImage = v.findViewById(R.id.def_img);
            badge1 = v.findViewById(R.id.media_badg);
            badge2 = v.findViewById(R.id.media_badg1);
            soundIcon = v.findViewById(R.id.is_sound);
            actionButton = v.findViewById(R.id.action_sound);
            videoFrame = v.findViewById(R.id.is_video);
            videoLength = v.findViewById(R.id.video_len);
            cardRow = v.findViewById(R.id.card_row);
            thirdLabel = v.findViewById(R.id.label3);
            secondLabel = v.findViewById(R.id.label2);
            firstLabel = v.findViewById(R.id.label1);
            soundTags = v.findViewById(R.id.sound_tags);
        }
    }
}
