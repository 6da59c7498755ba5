/*
 * Binds a list of MediaItem entries to a RecyclerView as two kinds of rows: promotional banner
 * rows and media rows for images, videos and sounds. getItemViewType picks the kind from each
 * item's isAd flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * and attaches click handlers. A banner tap reads the item's numeric typeMedia and opens an app
 * screen, an external link, a store page or a share chooser. Sound rows of type "2" drive the
 * single app-wide MediaPlayer kept in G and share this adapter's list and its playing flags
 * through MediaData.mediaItems, so completion callbacks and the detail screen see the same state.
 */
package com.norsavan.book.mediacollection.adapter;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityAparat;
import com.norsavan.book.ActivityBookList;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityDoList;
import com.norsavan.book.AudioActivity;
import com.norsavan.book.BookHomeActivity;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.dialogType;
import com.norsavan.book.gifCode;
import com.norsavan.book.mediacollection.MainActivity;
import com.norsavan.book.mediacollection.ShowSound;
import com.norsavan.book.mediacollection.data.MediaData;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.webShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Two view types share one adapter, so the holder type is RecyclerView.ViewHolder and binding
 * checks the concrete class with instanceof.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for every row; the constructor keeps the caller's list rather than copying it,
     * and play clicks later publish this same list to MediaData.mediaItems.
     */
    private List<MediaItem> items;
    /**
     * Used to start activities, load drawables and colors, create players and give Glide its
     * request scope.
     */
    Context context;

    /**
     * The list must be non-null, because getItemCount reads its size straight away.
     */
    public MediaAdapter(Context context, ArrayList<MediaItem> mainCategories) {
        this.context = context;
        this.items = mainCategories;
    }


    /**
     * Holds the views of a media row; a row's type decides which of these views are visible, so
     * every bind must set the visibility of each view it depends on.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, defaultImage, mediaBadge1, mediaBadge2, soundIcon, actionButton;
        public FrameLayout videoContainer;
        public TextView thirdLabel, secondLabel, firstLabel, idText, videoLength;
        public RelativeLayout cardRow;
        LinearLayout soundTags;

        /**
         * Looks up each view once when the row is inflated, so later binds reuse the references
         * instead of searching the view tree again.
         */
        public MediaViewHolder(View v) {
            super(v);

            image = v.findViewById(R.id.picture);
            defaultImage = v.findViewById(R.id.def_img);
            mediaBadge1 = v.findViewById(R.id.media_badg);
            mediaBadge2 = v.findViewById(R.id.media_badg1);
            soundIcon = v.findViewById(R.id.is_sound);
            actionButton = v.findViewById(R.id.action_sound);
            videoContainer = v.findViewById(R.id.is_video);
            videoLength = v.findViewById(R.id.video_len);
            idText = v.findViewById(R.id.id);
            thirdLabel = v.findViewById(R.id.label3);
            secondLabel = v.findViewById(R.id.label2);
            firstLabel = v.findViewById(R.id.label1);
            cardRow = v.findViewById(R.id.card_row);
            soundTags = v.findViewById(R.id.sound_tags);
        }
    }

    /**
     * Holds a banner row, of which only the picture is used when binding.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public AdViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.picture);
            RelativeLayout pad = v.findViewById(R.id.card_row);
        }
    }

    /**
     * One row per list entry; banner entries sit in the same list as media entries and are counted
     * the same way.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Banner rows reuse MediaItem fields: lenTime holds a height scale factor, media holds the
        // image path and coverVideo holds a link.
        if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // lenTime must parse as a float here, or Float.parseFloat throws; a value such as
            // "0.5" is handed to G.scaleHeight with the picture view.
            G.scaleHeight(adViewHolder.image, Float.parseFloat(items.get(position).lenTime));
            // The banner image comes from G.siteUrl plus "movafaghiat/" plus the item's media
            // path.
            com.bumptech.glide.Glide.with(context).load(G.siteUrl + "movafaghiat/" + items.get(position).media).into(adViewHolder.image);
            // The listener captures position from this bind, so a tap reads the entry that was at
            // that index when the row was bound.
            adViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a banner does nothing unless its adFlag is set.
                    if (items.get(position).adFlag) {
                        Intent i3 = null;
                        boolean ok = false;
                        // typeMedia must parse as an integer or the tap throws; numbers with no
                        // case below fall through, leaving ok false, so nothing opens.
                        switch (Integer.parseInt(items.get(position).typeMedia)) {
                            // Cases that only need a plain screen set i3 and ok and leave the
                            // launch to the shared startActivity after the switch.
                            case 1:
                                i3 = new Intent(context, RadioMainActivity.class);
                                ok = true;
                                break;
                            case 2:
                                i3 = new Intent(context, MainActivity.class);
                                ok = true;
                                break;
                            case 3:
                                i3 = new Intent(context, MainTicket_n.class);
                                ok = true;
                                break;
                            case 4:
                                i3 = new Intent(context, gifCode.class);
                                ok = true;
                                break;
                            // The banner's coverVideo is passed to the in-app web screen under the
                            // "link" extra.
                            case 5:
                                i3 = new Intent(context, webShow.class);
                                i3.putExtra("link", items.get(position).coverVideo);
                                ok = true;
                                break;
                            // This case launches its own ACTION_VIEW intent and leaves ok false,
                            // so the shared launch after the switch is skipped.
                            case 6:
                                Uri uri = Uri.parse(items.get(position).coverVideo);
                                // Parsing, rebuilding and parsing again yields the same URI, so
                                // the intent carries coverVideo unchanged.
                                uri = uri.buildUpon().build();
                                String uriAsString = uri.toString();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAsString));
                                context.startActivity(intent);
                                break;
                            case 7:
                                i3 = new Intent(context, BookHomeActivity.class);
                                ok = true;
                                break;
                            case 8:
                                i3 = new Intent(context, AudioActivity.class);
                                ok = true;
                                break;
                            case 9:
                                i3 = new Intent(context, ActivityBookList.class);
                                ok = true;
                                break;
                            case 10:
                                i3 = new Intent(context, com.norsavan.book.hadaf.activity.MainActivity.class);
                                ok = true;
                                break;
                            case 11:
                                i3 = new Intent(context, com.norsavan.book.alarmclock.Activity.MainActivity.class);
                                ok = true;
                                break;
                            case 12:
                                i3 = new Intent(context, com.norsavan.book.reminder.activity.MainActivity.class);
                                ok = true;
                                break;
                            case 13:
                                i3 = new Intent(context, com.norsavan.book.emphasis.MainActivity.class);
                                ok = true;
                                break;
                            case 14:
                                i3 = new Intent(context, com.norsavan.book.thanks.MainActivity.class);
                                ok = true;
                                break;
                            case 15:
                                i3 = new Intent(context, ActivityDoList.class);
                                ok = true;
                                break;
                            case 16:
                                i3 = new Intent(context, com.norsavan.book.success.MainActivity.class);
                                ok = true;
                                break;
                            // Which way the fixed live-TV address opens depends on G.storeType: 1
                            // hands it to an external viewer, and any other value opens it inside
                            // webShow.
                            case 17:
                                if (G.storeType == 1) {
                                    Uri uri4 = Uri.parse("https://www.telewebion.com/live/tv1");
                                    uri4 = uri4.buildUpon().build();
                                    String uriAsString4 = uri4.toString();
                                    Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriAsString4));
                                    context.startActivity(intent4);
                                } else {
                                    // Offer a pinned home-screen shortcut only the first time
                                    if (!G.preferences.getBoolean("hasCreatedShortcutlivetv", false)) {
                                        // The flag is written before the Android version and
                                        // pin-support checks, so the pin request is tried at most
                                        // once even on devices that cannot pin.
                                        G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();
                                        // ShortcutManager and pinned shortcuts exist only from
                                        // Android 8.0 (API 26), so older devices skip straight to
                                        // opening the page.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

                                            // Some launchers do not support pinning; in that case
                                            // no request is made, but the flag stays set.
                                            if (shortcutManager.isRequestPinShortcutSupported()) {

                                                Intent intent22 = new Intent(context, webShow.class);
                                                intent22.putExtra("link", "https://www.telewebion.com/live/tv1");
                                                intent22.setAction(Intent.ACTION_MAIN);

                                                // Shortcut id "24" identifies the pinned shortcut to
                                                // the system; the shortcut opens webShow with the
                                                // same link.
                                                ShortcutInfo shortcut = new ShortcutInfo.Builder(G.appContext, "24")
                                                        .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                                        .setIntent(intent22)
                                                        .setShortLabel("پخش زنده تلویزیون")
                                                        .build();

                                                // The result intent from ShortcutManager is wrapped
                                                // in a broadcast PendingIntent, and the system sends
                                                // it once the user confirms the pin.
                                                Intent pinnedShortcutCallbackIntent =
                                                        shortcutManager.createShortcutResultIntent(shortcut);

                                                PendingIntent successCallback = PendingIntent.getBroadcast(G.appContext, 24,
                                                        pinnedShortcutCallbackIntent, 0);

                                                shortcutManager.requestPinShortcut(shortcut,
                                                        successCallback.getIntentSender());
                                            }

                                        }


                                    }

                                    // This runs whether or not a shortcut was requested, so the
                                    // live page opens on every tap in this branch.
                                    Intent i4 = new Intent(context, webShow.class);
                                    i4.putExtra("link", "https://www.telewebion.com/live/tv1");
                                    context.startActivity(i4);
                                }
                                break;
                            // dialogType is opened with type "pay" so that screen can tell which
                            // dialog to show.
                            case 18:
                                i3 = new Intent(context, dialogType.class);
                                i3.putExtra("type", "pay");
                                ok = true;
                                break;
                            // shareApp starts its own chooser and leaves ok false.
                            case 19:
                                shareApp();
                                break;
                            case 20:
                                i3 = new Intent(context, ActivityContactUs.class);
                                ok = true;
                                break;
                            case 21:
                                i3 = new Intent(context, ActivityAboutUs.class);
                                ok = true;
                                break;
                            case 22:
                                i3 = new Intent(context, ActivityAparat.class);
                                ok = true;
                                break;
                            // Opens the app's store listing; every branch launches its own intent,
                            // so ok stays false.
                            case 23:
                                try {
                                    // storeType 1 and 0 send the same ACTION_EDIT intent with a
                                    // store URI for this package, restricted to the store app's
                                    // package; if that app is missing, startActivity throws and
                                    // the outer catch shows a message.
                                    if (G.storeType == 1) {
                                        Intent intent2 = new Intent(Intent.ACTION_EDIT);
                                        intent2.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
                                        intent2.setPackage("com.farsitel.bazaar");
                                        context.startActivity(intent2);
                                    } else if (G.storeType == 0) {
                                        Intent intent2 = new Intent(Intent.ACTION_EDIT);
                                        intent2.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
                                        intent2.setPackage("com.farsitel.bazaar");
                                        context.startActivity(intent2);
                                    } else if (G.storeType == 2) {
                                        String appPackageName = context.getPackageName();
                                        try {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }

                                } catch (Exception e) {
                                    G.showMessage("برنامه کافه بازار یافت نشد.");
                                }
                                break;
                        }
                        // i3 is non-null whenever ok is true, because each case that sets ok also
                        // builds i3.
                        if (ok)
                            context.startActivity(i3);

                    }

                }
            });
        } else if (holder instanceof MediaViewHolder) {
            // Media rows choose their look from typeMedia: "0" is an image, "1" is a video, and
            // any other value is shown as a sound row.
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            viewHolder.idText.setText(items.get(position).rowId);
            // A recycled holder must not keep a sound row's card listener.
            viewHolder.cardRow.setOnClickListener(null);
            // Image row: default icon, a thumbnail from the cover/thumbnail path, and every badge,
            // sound view and video overlay hidden.
            if (items.get(position).typeMedia.equals("0")) {
                viewHolder.defaultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_ic_green));
                com.bumptech.glide.Glide.with(context).load(G.siteUrl + "movafaghiat/media/appmedia/cover/thumbnail/" + items.get(position).media).into(viewHolder.image);
                viewHolder.mediaBadge1.setVisibility(View.GONE);
                viewHolder.mediaBadge2.setVisibility(View.GONE);
                // The badge is given the image drawable but stays hidden, because its visibility
                // is set to GONE above.
                viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.image_badg));
                viewHolder.soundIcon.setVisibility(View.GONE);
                viewHolder.videoLength.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.soundTags.setVisibility(View.GONE);
                viewHolder.videoContainer.setVisibility(View.GONE);
            } else if (items.get(position).typeMedia.equals("1")) {
                viewHolder.defaultImage.setImageDrawable(context.getResources().getDrawable(R.drawable.video_ic_green));
                com.bumptech.glide.Glide.with(context).load(G.siteUrl + "movafaghiat/media/appmedia/cover/video/thumbnail/" + items.get(position).coverVideo).into(viewHolder.image);
                viewHolder.mediaBadge1.setVisibility(View.VISIBLE);
                viewHolder.mediaBadge2.setVisibility(View.GONE);
                viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.video_badg));
                viewHolder.videoLength.setText(items.get(position).lenTime);
                // Enlarges the thumbnail to 1.1 times its size in both directions.
                viewHolder.image.setScaleX((float) 1.1);
                viewHolder.image.setScaleY((float) 1.1);
                viewHolder.soundIcon.setVisibility(View.GONE);
                viewHolder.videoLength.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.soundTags.setVisibility(View.GONE);
                viewHolder.videoContainer.setVisibility(View.VISIBLE);
            } else {
                // categories is a "|" separated list of badge codes; for example "2|3" gives tags
                // ["2","3"]. It must be non-null, because trim() is called on it.
                String[] tags = items.get(position).categories.trim().split("\\|");
                // tag is a "-" separated list of up to three labels; for example "a-b" gives
                // labels ["a","b"].
                String[] labels = items.get(position).tag.trim().split("\\-");
                // String.split returns at least one element even for an empty string, so this
                // branch always runs and the first badge is always shown on sound rows.
                if (tags.length > 0) {
                    viewHolder.mediaBadge1.setVisibility(View.VISIBLE);
                    // Codes "1" to "4" map to four icons; any other code leaves the drawable as it
                    // is.
                    switch (tags[0]) {
                        case "1":
                            viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.mobile_white_media));
                            break;
                        case "2":
                            viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_white_media));
                            break;
                        case "3":
                            viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_white_media));
                            break;
                        case "4":
                            viewHolder.mediaBadge1.setImageDrawable(context.getResources().getDrawable(R.drawable.other_white_media));
                            break;
                    }
                }
                // The second badge shows only when categories has a second code; for example "1"
                // alone hides it.
                if (tags.length > 1) {
                    viewHolder.mediaBadge2.setVisibility(View.VISIBLE);
                    switch (tags[1]) {
                        case "1":
                            viewHolder.mediaBadge2.setImageDrawable(context.getResources().getDrawable(R.drawable.mobile_white_media));
                            break;
                        case "2":
                            viewHolder.mediaBadge2.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_white_media));
                            break;
                        case "3":
                            viewHolder.mediaBadge2.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_white_media));
                            break;
                        case "4":
                            viewHolder.mediaBadge2.setImageDrawable(context.getResources().getDrawable(R.drawable.other_white_media));
                            break;
                    }
                } else {
                    viewHolder.mediaBadge2.setVisibility(View.GONE);
                }
                // Sound rows reuse the video overlay to show lenTime as the clip length.
                viewHolder.videoLength.setText(items.get(position).lenTime);
                viewHolder.videoContainer.setVisibility(View.VISIBLE);
                // Sound rows show no picture: the drawable is cleared and only the dark green
                // background remains.
                viewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
                viewHolder.image.setImageDrawable(null);

                viewHolder.soundIcon.setVisibility(View.VISIBLE);
                viewHolder.videoLength.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.soundTags.setVisibility(View.VISIBLE);

                // All three labels are hidden first, so a recycled holder cannot keep labels from
                // a row that had more of them.
                viewHolder.firstLabel.setVisibility(View.GONE);
                viewHolder.secondLabel.setVisibility(View.GONE);
                viewHolder.thirdLabel.setVisibility(View.GONE);
                // The first label is skipped when it is empty, which happens when tag is blank;
                // with "a-b" the first and second labels show and the third stays hidden.
                if (labels.length > 0) {
                    if (labels[0].length() > 0) {
                        viewHolder.firstLabel.setText(labels[0]);
                        viewHolder.firstLabel.setVisibility(View.VISIBLE);
                    }
                }
                if (labels.length > 1) {
                    viewHolder.secondLabel.setText(labels[1]);
                    viewHolder.secondLabel.setVisibility(View.VISIBLE);
                }
                if (labels.length > 2) {
                    viewHolder.thirdLabel.setText(labels[2]);
                    viewHolder.thirdLabel.setVisibility(View.VISIBLE);
                }
                // The item's playing flag picks the pause or play icon, so a refresh after
                // playback changes redraws the correct state.
                if (items.get(position).playing)
                    viewHolder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
                else
                    viewHolder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.play_white_));
                // Only type "2" gets playback and a detail screen; other sound-like types hide the
                // action button and keep the card listener cleared above.
                if (items.get(position).typeMedia.equals("2")) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    // Toggles playback through G.mediaPlayer; nothing happens unless some player
                    // has already been stored there.
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MediaPlayer mp;
                            try {
                                if (G.mediaPlayer != null) {
                                    // When nothing is playing, a new player is created for this
                                    // row and swapped into G.
                                    if (!G.mediaPlayer.isPlaying()) {
                                        G.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        Uri featuredSongFileUri = Uri.parse(G.siteUrl + "media/appmedia/audio/" + items.get(position).media);
                                        // The audio URL is G.siteUrl plus "media/appmedia/audio/"
                                        // plus media; MediaPlayer.create returns null if it cannot
                                        // prepare that source, so start() then throws and the
                                        // catch below shows the exception text.
                                        MediaPlayer created = MediaPlayer.create(context, featuredSongFileUri);
                                        created.start();
                                        // The new player is started before the old one is
                                        // released, and then replaces it as the single shared
                                        // player.
                                        G.mediaPlayer.release();
                                        G.mediaPlayer = created;
                                        // playingMediaId records which row owns the shared player;
                                        // the branch below compares against it to decide whether a
                                        // tap stops playback or switches tracks.
                                        G.playingMediaId = items.get(position).rowId;
                                        // Publishes this adapter's list so that other code and the
                                        // completion listener work on the same items and playing
                                        // flags.
                                        MediaData.mediaItems = items;
                                        MediaData.mediaItems.get(position).playing = true;
                                        viewHolder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
                                        mp = G.mediaPlayer;
                                        // When playback ends, every playing flag is cleared, the
                                        // list is redrawn with play icons, and playingMediaId is
                                        // reset to "0" so no row counts as playing.
                                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                for (int i = 0; i < MediaData.mediaItems.size(); i++) {
                                                    MediaData.mediaItems.get(i).playing = false;
                                                }
                                                notifyDataSetChanged();
                                                G.mediaPlayer.stop();
                                                G.playingMediaId = "0";
                                            }
                                        });
                                    } else {
                                        // While something is playing, every tap first stops it and
                                        // clears all playing flags.
                                        G.mediaPlayer.stop();
                                        for (int i = 0; i < MediaData.mediaItems.size(); i++) {
                                            MediaData.mediaItems.get(i).playing = false;
                                        }
                                        notifyDataSetChanged();
                                        // Tapping the row that is already playing only stops it;
                                        // tapping a different row continues below and starts that
                                        // row's audio.
                                        if (items.get(position).rowId.equals(G.playingMediaId)) {
                                            return;
                                        }
                                        G.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        Uri featuredSongFileUri = Uri.parse(G.siteUrl + "media/appmedia/audio/" + items.get(position).media);
                                        MediaPlayer created = MediaPlayer.create(context, featuredSongFileUri);
                                        created.start();
                                        G.mediaPlayer.release();
                                        G.mediaPlayer = created;
                                        G.playingMediaId = items.get(position).rowId;
                                        MediaData.mediaItems = items;
                                        MediaData.mediaItems.get(position).playing = true;
                                        viewHolder.actionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_white_));
                                        mp = G.mediaPlayer;
                                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                for (int i = 0; i < MediaData.mediaItems.size(); i++) {
                                                    MediaData.mediaItems.get(i).playing = false;
                                                }
                                                notifyDataSetChanged();
                                                G.mediaPlayer.stop();
                                                G.playingMediaId = "0";
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while creating or starting playback is shown to the
                                // user as the exception text.
                                G.showMessage(e.toString());
                            }
                        }
                    });
                    // Opens the detail screen for this sound; the intent carries only the
                    // position, so the list itself is shared through MediaData.mediaItems.
                    viewHolder.cardRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared player is stopped only when it is not currently playing.
                            if (G.mediaPlayer != null)
                                if (!G.mediaPlayer.isPlaying())
                                    G.mediaPlayer.stop();
                            // This must run before startActivity, so that the position passed in
                            // the intent indexes this adapter's list.
                            MediaData.mediaItems = items;
                            Intent i3 = new Intent(context, ShowSound.class).putExtra("position", position);
                            context.startActivity(i3);
                        }
                    });
                } else {
                    // Sound-like rows whose type is not "2" get no play button.
                    viewHolder.actionButton.setVisibility(View.GONE);
                }

            }
        }


    }

    /**
     * viewType comes from getItemViewType: 0 inflates the media row layout and 1 inflates the
     * banner layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("typeview", viewType + "");
        if (viewType == 0) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.media_cardview_hor, parent, false);
            return new MediaViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.media_cardview_ad, parent, false);

            return new AdViewHolder(v);
        }
        return null;
    }

    /**
     * rowId must be a decimal number, or Long.valueOf throws NumberFormatException; for example
     * "42" gives id 42.
     */
    @Override
    public long getItemId(int position) {
        return Long.valueOf(items.get(position).rowId);
    }

    /**
     * Banner entries (isAd) get type 1 and all other entries get type 0, matching the layouts in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isAd)
            return 1;
        else
            return 0;
    }

    /**
     * Builds a plain-text share invitation and lets the user pick the target app through a
     * chooser.
     */
    private void shareApp() {
        try {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String title = "MotiveBook";
            String s = "";
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            // storeType 1 uses the text that links to the store page; every other value uses the
            // text that points to the website.
            if (G.storeType == 1) {
                s = "\n" +
                        "سلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:\n\n" +
                        "https://cafebazaar.ir/app/com.norsavan.book/\n\n";
            } else {
                s = "\n" +
                        "سلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:\n\n" +
                        "www.ghab20.ir\n\n";
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, s);
            // Wrapping the intent in a chooser makes the system show an app picker each time
            // instead of using a saved default.
            context.startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
            // Any failure is logged and the user sees a generic error message, so the banner tap
            // does not crash the list.
            e.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }
}
