/*
 * Shows one item from a media list passed in by the caller: a still image, a streamed video or a
 * streamed audio track, depending on the item's typeMedia. The list arrives as the serializable
 * "allItem" extra and the item's index as "position"; the handlers keep reading both from the
 * intent. Swipes move through the list by starting a fresh instance at a new index and finishing
 * this one. An expandable menu leads to tag and category browsing, sharing and setting the
 * wallpaper. Those actions go through handleMediaAction, which uses a copy already saved under
 * Downloads/ghab/media or downloads one first, and a bookmark toggle keeps ids in one preference
 * string.
 */
package com.norsavan.book.mediacollection;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.PageFlipTouchListener;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Each instance is tied to one index of the list it receives, and the shown item never changes
 * while the activity lives. Moving to another item is done by launching a new instance with a
 * different "position".
 */
public class ShowMediaTag extends AppCompatActivity {
    RecyclerView recyclerView ;

    private TagAdapter tagAdapter;
    /**
     * Holds one chip per piece of the current item's tag string and is filled once in onCreate.
     * The adapter shares this same list, so the tag click handler can read the tapped text by
     * adapter position.
     */
    public ArrayList<TagItem> tagItems = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Only assigned for audio items and stays null for images and videos. The refresh loop, the
     * play toggle, onPause and onDestroy all test it before use for that reason.
     */
    MediaPlayer mediaPlayer;
    FrameLayout expandButton;
    /**
     * Records whether the option rows are open. The expand handler flips it at the end of each
     * click, before the animations that click started have finished.
     */
    Boolean menuExpanded = false;
    private FrameLayout muteButton;
    FrameLayout swipeLayout;
    VideoView videoView;
    /**
     * The whole list from the caller, handed on unchanged to the next or previous instance on a
     * swipe. Bookmark flags flipped here therefore travel with it.
     */
    public ArrayList<MediaItem> mediaItems;
    ImageView coverImage;

    private SeekBar seekBar;
    private TextView positionText, durationText;
    /**
     * Audio length in whole seconds. It is also the seek bar's maximum, so one step of the bar is
     * one second.
     */
    private int durationSeconds;
    /**
     * Drives the once-a-second seek bar refresh. Its queue is cleared in onDestroy, and that is
     * what ends the loop.
     */
    private Handler handler = new Handler();


    Map<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
    /**
     * Gets control back from the all-files-access settings screen on Android 11 and above. The
     * result code is not read: the grant is asked of the system directly, and on success the two
     * download folders are made. The action the user first tapped is not rerun, so they must tap
     * it again.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Log.d("permission", "onActivityResult: ");

            // Below API 30 requestStoragePermission never launches this launcher, so this branch
            // only matters on Android 11 and up.
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");

                    // The exists checks make repeat visits harmless. The parent folder is made
                    // before ghab/media, though mkdirs on the inner path would create both.
                    File folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File folder1 = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                    if (!folder1.exists()) {
                        folder1.mkdirs();
                    }
                } else {
                    // Access is not granted, inform the user
                    Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                    Toast.makeText(ShowMediaTag.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();

                }
            }
        }
    });    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media_tag);

        // The caller must supply both extras. A missing list or an index outside it fails here or
        // on the next line, before any view is set up.
        mediaItems = (ArrayList<MediaItem>) getIntent().getSerializableExtra("allItem");

        // Type "2" items get a black status bar. Every other type gets the dark green status and
        // navigation bars. Both colour calls need API 21 or later.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("2")){
            if (Build.VERSION.SDK_INT >= 21) {

                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }else {

            if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_dark));

            }
        }

        coverImage = findViewById(R.id.cover);
        videoView = findViewById(R.id.videoView);
        swipeLayout = findViewById(R.id.swipe);
     recyclerView = findViewById(R.id.recycle);
         muteButton = findViewById(R.id.mute_btn);
        seekBar = findViewById(R.id.seekBar);

        positionText = findViewById(R.id.txtPos);
        durationText = findViewById(R.id.txtDur);

        // Create the adapter
        tagAdapter = new TagAdapter(this, tagItems);

        // Set the adapter to the recycler view
        recyclerView.setAdapter(tagAdapter);

        // Set a layout manager (required)
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,true);
        // Reverse layout is on, so the first tag is placed at the end side of the horizontal row
        // and later tags run back toward the start.
        recyclerView.setLayoutManager(layoutManager);

        // The tag string is split on hyphens, one chip per piece, so "sea-sky" gives two chips. An
        // empty string still yields one empty piece, but the tags row is then set GONE further
        // down and never shows.
        String[] tags = mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        for (int i = 0; i< tags.length; i++){
            TagItem tagItem = new TagItem();
            tagItem.text = tags[i];
            tagItems.add(tagItem);

        }

        // The bookmark icon is fully opaque when the item is bookmarked and dimmed to 0.3
        // otherwise. The bookmark button handler applies the same rule after toggling.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1.0f);
        }else{
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);

        }
        // The adapter was attached while the list was still empty, so it must be told that the
        // data changed.
        tagAdapter.notifyDataSetChanged();
        String mediaId = mediaItems.get(getIntent().getExtras().getInt("position")).rowId;

        // Type "0" is a still image. The window may draw under the system bars (API 19 and up) and
        // the medium cover is loaded. The video view, mute button, sound view and seek bar stay
        // hidden.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")){
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
Glide.with(this).load(G.siteUrl+"movafaghiat/media/appmedia/cover/medium/"+mediaItems.get(getIntent().getExtras().getInt("position")).media).into(coverImage);
            videoView.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.cateroty_title)).setText(mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle);
            muteButton.setVisibility(View.INVISIBLE);
            ((FrameLayout) findViewById(R.id.sound_view)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.player_seekbar)).setVisibility(View.GONE);

        }else {
            // Type "1" streams video. The video cover and a loading animation show until the
            // VideoView reports that it is prepared, and the length label is shown meanwhile.
            if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")) {
                Glide.with(this).load(G.siteUrl+"movafaghiat/media/appmedia/cover/video/medium/"+mediaItems.get(getIntent().getExtras().getInt("position")).coverVideo).into(coverImage);
                muteButton.setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.video_logo)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.video_len)).setText(mediaItems.get(getIntent().getExtras().getInt("position")).lenTime);

                // The stream path is the site URL plus the video folder plus the item's media
                // field. Nothing plays until the prepared callback below runs.
                Uri uri = Uri.parse(G.siteUrl+"movafaghiat/media/appmedia/video/"+mediaItems.get(getIntent().getExtras().getInt("position")).media);
                videoView.setVideoURI(uri);
                ((LottieAnimationView) findViewById(R.id.videoloading)).setVisibility(View.VISIBLE);


                // When the video is prepared, the cover is hidden and playback starts. The pause
                // icon flashes at 0.3 alpha and fades out after a 1.5 second delay, and when that
                // fade ends the length label is hidden too.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        coverImage.setVisibility(View.INVISIBLE);
                        videoView.requestFocus();
                        videoView.start();
                        ((LottieAnimationView) findViewById(R.id.videoloading)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.pause_ico)).setAlpha(0.3f);
                        ((ImageView) findViewById(R.id.pause_ico)).animate().alpha(0f).setStartDelay(1500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ((TextView) findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);

                            }
                        });
                    }
                });

                ((TextView) findViewById(R.id.cateroty_title)).setText("ویدیو");
                ((FrameLayout) findViewById(R.id.sound_view)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.player_seekbar)).setVisibility(View.GONE);



            }else {
                ((FrameLayout) findViewById(R.id.sound_view)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.player_seekbar)).setVisibility(View.VISIBLE);
                // Every type other than "0" and "1" lands here and is played as audio, with the
                // sound view and the seek bar visible. The bar's track and thumb get fixed tints.
                seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"), android.graphics.PorterDuff.Mode.SRC_IN);
                seekBar.getThumb().setColorFilter(Color.parseColor("#04f5ff"), android.graphics.PorterDuff.Mode.SRC_IN);

                // Update the SeekBar and position text every second
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs at once on the UI thread and then reposts itself
                        // through handler every 1000 ms. It keeps ticking while mediaPlayer is
                        // null and stops only when onDestroy clears the handler. Positions are cut
                        // to whole seconds, so 83500 ms shows as 83 and "01:23".
                        if (mediaPlayer != null) {
                            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;

                            seekBar.setProgress(currentPosition);
                            positionText.setText(formatTime(currentPosition));
                        }

                        handler.postDelayed(this, 1000);
                    }
                });  seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The refresh loop's setProgress also fires this callback, so the fromUser
                        // check keeps it from seeking again. A user drag to 42 seeks to 42000 ms.
                        if (mediaPlayer != null && fromUser) {
                            mediaPlayer.seekTo(progress * 1000);
                            positionText.setText(formatTime(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // Audio is fetched from a different server folder than images and video.
                // MediaPlayer.create returns a prepared player, or null if creation fails. On null
                // the seek bar keeps its default maximum and the controls stay idle.
                mediaPlayer = MediaPlayer.create(this, Uri.parse(G.siteUrl+"media/appmedia/audio/"+mediaItems.get(getIntent().getExtras().getInt("position")).media));
                if (mediaPlayer != null) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // getDuration is in milliseconds, so 185400 becomes 185 seconds. That is the seek
                // maximum, shown as "03:05".
                durationSeconds = mediaPlayer.getDuration() / 1000;
                seekBar.setMax(durationSeconds);
                durationText.setText(formatTime(durationSeconds));
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                }
                ((ImageView) findViewById(R.id.player_eq)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the equaliser image switches between pause and start. With no
                        // player the tap does nothing.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else {
                                mediaPlayer.start();
                            }
                        }
                    }
                });
            }
        }
        expandButton = findViewById(R.id.expanded);
        // The starting mute icon follows the current music stream volume: zero shows sound off,
        // anything else shows sound on.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
        }else{
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));

        }
        // Mute works on the system music stream, not on the player, so it changes the volume for
        // every app. From zero it sets five below the stream maximum, so a maximum of 15 gives 10.
        // Any nonzero volume drops to 0.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // for adding volume
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 5,
/* flags*/                   0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));

                }else {
// for removing the volume
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            0,
/* flags*/                   0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));

                }
            }
        });

        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

// A plain tap toggles playback only for type "1" and does nothing for other types. Pausing dims
// the play button to 0.3. Resuming hides the button and flashes the pause icon as on first
// prepare.
if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")){

    if (videoView.isPlaying()) {
        videoView.pause();
        ((LottieAnimationView) findViewById(R.id.btn_paly_video)).setAlpha(0.3f);

    } else {
        videoView.start();
        ((LottieAnimationView) findViewById(R.id.btn_paly_video)).setAlpha(0);
        ((ImageView) findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.pause_ico)).setAlpha(0.3f);
        ((ImageView) findViewById(R.id.pause_ico)).animate().alpha(0f).setStartDelay(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                ((TextView) findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
            }
        });
    }
    }

            }
        });



        // The same view also receives gestures. Only left and right swipes are handled; the taps
        // and the vertical swipes are left empty.
        swipeLayout.setOnTouchListener(new PageFlipTouchListener(ShowMediaTag.this) {
            @Override
            public void onLeftTap() {

            }

            @Override
            public void onRightTap() {

            }

            @Override
            public void onCenterTap() {

            }

            @Override
            public void onSwipeLeft() {

                // Swipe left opens the next position, or the one after it when the next item is
                // marked skipOnSwipe. For example, at position 3 with item 4 skipped, position 5
                // opens.
                // An ad last in the list has nothing after it to step to: it counts as the end.
                if (getIntent().getExtras().getInt("position")<mediaItems.size() - (mediaItems.get(mediaItems.size() - 1).isAd ? 2 : 1)){
                    // Example of the bound: with 10 items and an ad last, the limit is 8, so
                    // positions 0 to 7 move on. Where the next item is an ad, position+2 is
                    // passed, so position 6 with item 7 an ad opens item 8.
                    if (mediaItems.get(getIntent().getExtras().getInt("position")+1).isAd){
                        // The whole list is put into the new intent again, carrying any bookmark
                        // flags changed on this screen.
                        startActivity(new Intent(ShowMediaTag.this, ShowMediaTag.class)
                                .putExtra("position",getIntent().getExtras().getInt("position")+2)
                                .putExtra("allItem",mediaItems));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else {
                        startActivity(new Intent(ShowMediaTag.this, ShowMediaTag.class)
                                .putExtra("position",getIntent().getExtras().getInt("position")+1)
                                .putExtra("allItem",mediaItems));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }


                }
                // finish runs whether or not a new screen was started. A left swipe on the last
                // reachable item therefore just closes this screen and returns to whatever
                // launched it.
                finish();
            }

            @Override
            public void onSwipeRight() {
                // Swipe right mirrors swipe left. On the first item it does nothing, because
                // finish sits inside this check.
                // An ad first in the list has nothing before it to step to: it counts as the start.
                if (getIntent().getExtras().getInt("position")>(mediaItems.get(0).isAd ? 1 : 0)){
                    // Where the previous item is an ad it is stepped over, so position 5 with item
                    // 4 an ad opens item 3. Otherwise the previous index is opened.
                    if (mediaItems.get(getIntent().getExtras().getInt("position")-1).isAd){
                        startActivity(new Intent(ShowMediaTag.this, ShowMediaTag.class)
                                .putExtra("position",getIntent().getExtras().getInt("position")-2)
                                .putExtra("allItem",mediaItems));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }else {
                        startActivity(new Intent(ShowMediaTag.this, ShowMediaTag.class)
                                .putExtra("position",getIntent().getExtras().getInt("position")-1)
                                .putExtra("allItem",mediaItems));
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }

                    finish();
                }            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {

            }
        });

        //#----------------#set init animation -------------------------#
        ((FrameLayout) findViewById(R.id.tags_row)).setAlpha(0.0f);
        ((FrameLayout) findViewById(R.id.category_row)).setAlpha(0.0f);
        ((FrameLayout) findViewById(R.id.share_row)).setAlpha(0.0f);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setAlpha(0.0f);
        // All four option rows start transparent. The tags row is INVISIBLE, keeping its space,
        // when the trimmed tag text is not empty, and GONE otherwise. The expand and collapse
        // handlers repeat the same test, so an item without tags never shows the row.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
        ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
        }else {
        ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);
        }
        ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);


        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening rotates the button to 135 degrees and makes the rows visible only when
                // that rotation ends. The rows' alpha fades are started at once with 20 to 300 ms
                // stagger, so they may already be partly faded in when they appear.
                if (!menuExpanded) {
                    //*** drop dow the options**********
                    view.animate().rotation(135).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){

                            ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
                            }
                            ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.VISIBLE);
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.VISIBLE);
                            // The wallpaper row appears only for images. For type "2" the category
                            // row is made visible just above and then removed again here.
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {

                                ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE);
                            }
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("2")) {

                                ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.GONE);
                            }
                        }
                    });
                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(1).setStartDelay(20);
                    ((FrameLayout) findViewById(R.id.category_row)).animate().alpha(1).setStartDelay(100);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(1).setStartDelay(200);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(1).setStartDelay(300);
                } else {
                    //*** hide the options**********
                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(0).setStartDelay(300);
                    ((FrameLayout) findViewById(R.id.category_row)).animate().alpha(0).setStartDelay(200);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(0).setStartDelay(100);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(0).setStartDelay(0);
                    // Closing fades the rows out in reverse order and resets the rotation after
                    // 350 ms. When the rotation ends the rows go INVISIBLE, which keeps their
                    // space in the layout. The tags row keeps the empty-tag rule.
                    view.animate().rotation(0).setStartDelay(350).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){

                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
                                }else {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);
                            }
                            ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
                            ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
                        }
                    });
                }
                // Because the flag flips at once, a second tap during an animation takes the other
                // branch and starts new animations on the same views.
                menuExpanded = !menuExpanded;
            }
        });

        //---setwallpaper--------
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 1 sets the wallpaper, 2 shares and 3 only saves the file. All three
                // pass the current item's media file name and type.
                handleMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media,1,mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }

        });
//        ---download_media----
        ((FrameLayout) findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media,3,mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }

        });



        // -------------share----
        ((FrameLayout) findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media,2,mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }

        });
//        --------category-----
        ((FrameLayout) findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Browsing the category passes the item's category with an empty tag, so that
                // screen lists by category alone.
                startActivity(new Intent(ShowMediaTag.this,TagCategory.class).putExtra("category",mediaItems.get(getIntent().getExtras().getInt("position")).category).putExtra("typemedia",mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle",mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag",""));
            }
        });

        // --------tag row click------------
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // A tag tap passes category "0" with the tapped chip's text, so that screen lists
                // by tag instead of by category.
                startActivity(new Intent(ShowMediaTag.this,TagCategory.class).putExtra("category","0").putExtra("typemedia",mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle",mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag",tagItems.get(position).text));
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        })); ((FrameLayout) findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bookmarks live in one preference string of row ids joined by "|", seeded with
                // "0" as its first entry, for example "0|12|34". bookmarkIndex ends at the last
                // matching entry, or stays -1 when the id is absent.
                String[] all_bookmark = G.preferences.getString("media_bookmark","0").split("\\|");
                int bookmarkIndex = -1;
                for (int i = 0 ; i < all_bookmark.length ; i++){
                    if (all_bookmark[i].equals(mediaItems.get(getIntent().getExtras().getInt("position")).rowId)){

                        bookmarkIndex =i;
                    }
                }

                // Adding appends "|rowId" only when the id is not yet present, so "0|12" with 34
                // added becomes "0|12|34".
                if (!mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    if (bookmarkIndex == -1) {
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();
                    }
                }else{
                    // Removing rebuilds the string from "0" and re-appends every entry that is
                    // neither this id nor "0". Each pass reads the value back, and apply updates
                    // the in-memory preferences at once, so earlier appends are seen. "0|12|34"
                    // without 12 becomes "0|34".
                    G.preferences.edit().putString("media_bookmark", "0").apply();

                    for(int i = 0 ; i < all_bookmark.length ; i ++){
                        if (!all_bookmark[i].equals(mediaItems.get(getIntent().getExtras().getInt("position")).rowId)){
                            if (!all_bookmark[i].equals("0")){
                                G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + all_bookmark[i]).apply();
                            }
                        }
                    }
                    Log.i("bookmark",G.preferences.getString("media_bookmark","0"));

                }

                // The flag is flipped on the list item itself, so the list handed on by a later
                // swipe carries it.
                mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked =!mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked ;
                if (mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1.0f);
                } else {
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);

                }
                tagAdapter.notifyDataSetChanged();

            }
        });
    }
    /**
     * On Android 11 and above the user is sent to this app's all-files-access settings page. If
     * that intent cannot be launched, the general all-files-access screen opens instead; both
     * return through permissionLauncher. Older versions ask for write and read at runtime with
     * request code 100, answered in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            // Launch the permission request activity.
            try {

            Log.d("permission", "requestPermission: try");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
                permissionLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch",e);

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else { //Below Android 11
            ActivityCompat.requestPermissions(ShowMediaTag.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // pause() keeps the player prepared, so start() can resume playback later.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending refresh runnable. Without this it would keep reposting itself after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // Frees the native player. The null assignment makes the later null checks skip it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our storage permission request
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                // Results follow the order of the request array: index 0 is write and index 1 is
                // read. Both must be granted before the folders are made.
                boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (writeStorage && readStorage) {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");

                    File folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File folder1 = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                    if (!folder1.exists()) {
                        folder1.mkdirs();
                    }
                } else {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");

                    // any other case
                    Toast.makeText(ShowMediaTag.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Without storage access this only starts the permission request and returns; the action does
     * not run after the grant. With access it looks for the file under Downloads/ghab/media and,
     * if it is there, acts on it at once. Otherwise, when online, it shows a progress dialog,
     * reports the download to the server and downloads the file, running the same action when the
     * download completes.
     */
    public void handleMediaAction(String addres_addres, Integer type_share, String typemedia) {
        if (hasStoragePermission()) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File folder1 = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
            if (!folder1.exists()) {
                folder1.mkdirs();
            }

            // The local copy keeps the server's file name, so a second request for the same item
            // finds it and skips the download.
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + addres_addres;
            File mediaFile = new File(filePath);
            if (mediaFile.exists()) {
                switch (type_share) {
                    // The loading overlay fades in first. Only when that fade ends is the file
                    // decoded and set as the wallpaper, on the UI thread, after which the overlay
                    // fades out and a message is shown.
                    case 1:
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager wpm = WallpaperManager.getInstance(getApplicationContext());
                                Bitmap mybitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + addres_addres);
                                try {
                                    wpm.setBitmap(mybitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);
                                    }
                                });
                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });
                        break;
                    case 2:
                        String filePathShare = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + addres_addres;
                        File file = new File(filePathShare);
                        // The file is exposed through the FileProvider authority package name plus
                        // ".provider". getUriForFile throws if that provider's paths do not cover
                        // this folder.
                        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        if (typemedia.equals("0")) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Image File"));
                        } else {
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Video File"));
                        }
                        break;
                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }
            } else {
if (isNetworkConnected()) {
                // The dialog ends up determinate and horizontal with a 0 to 100 range, because the
                // later setIndeterminate(false) overrides the earlier true. Back can cancel it but
                // an outside touch cannot.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                progressDialog.setIndeterminate(true);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(100);
                progressDialog.show();
                // The server is told about the download, keyed by file name, before the file is
                // fetched. Its reply is not used.
                requestMediaDownload(addres_addres);

                // Images come from the image directory; videos from the video directory and
                // sounds from the audio directory.
                String filePathDownload = typemedia.equals("0")
                        ? G.siteUrl + "movafaghiat/media/appmedia/image/"
                        : typemedia.equals("1") ? G.siteUrl + "movafaghiat/media/appmedia/video/"
                        : G.siteUrl + "media/appmedia/audio/";
                // The folders made above are where downloadMedia writes the file, under the same
                // name this method checked.
                downloadMedia(filePathDownload, addres_addres, type_share, typemedia);

                // Cancelling the dialog cancels by the tag "DownloadAudio". downloadMedia sets
                // that same tag on every download, whatever the media type.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AndroidNetworking.cancel("DownloadAudio");
                    }
                });
            }else {
    Toast.makeText(this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();
            }
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * On Android 11 and above only all-files access counts. Below that, both the write and the
     * read runtime permission must be granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int write = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The download URL is the folder URL plus the file name, and the file is saved under that name
     * in Downloads/ghab/media. This is what lets handleMediaAction find it next time.
     */
    public void downloadMedia(String ads, String file_name, Integer type_share, String typemedia) {
        Log.i("dowload_error",ads+file_name);
        ANRequest.DownloadBuilder
                anDownload = AndroidNetworking.download(ads + file_name, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/", file_name);
        anDownload.setTag("DownloadAudio");
        anDownload.setPriority(Priority.MEDIUM);
        ANRequest downloadAudio = anDownload.build();
        downloadAudio.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // The fraction is scaled to a rounded percent, so 512000 of 2048000 bytes is 0.25
                // and sets the dialog to 25.
                double percentD = (double) currentBytes / (double) totalBytes;

                percentD *= 100.0D;
                int percent = (int) Math.round(percentD);
                progressDialog.setProgress(percent);
            }
        });        downloadAudio.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The finished file is passed to the media scanner so that gallery and media apps
                // can list it; the scan callback only logs.
                progressDialog.dismiss();
                MediaScannerConnection.scanFile(ShowMediaTag.this,
                        new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + file_name }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // The same three actions as for an already saved file run here, on the newly
                // downloaded copy.
                switch (type_share){
                    case 1:
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                        + "/ghab/media/"+file_name);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);
                                    }
                                });
                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });
                        break;
                    case 2:
                        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + file_name;
                        File file = new File(filePath);
                        Uri uri = FileProvider.getUriForFile(ShowMediaTag.this, getPackageName() + ".provider", file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        if (typemedia.equals("0")) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Image File"));
                        } else {
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Video File"));

                        }

                        break;
                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");

                        break;
                }


            }



            @Override
            public void onError(ANError anError) {
                Log.i("dowload_error",anError.toString()+"");
                progressDialog.dismiss();
                // On failure the partial file is deleted. Otherwise a later tap would find it and
                // treat it as a complete copy.
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + file_name).delete();
                Toast.makeText(ShowMediaTag.this, "خطا در دریافت فایل", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the file name as "key" with 8 second connect, read and write timeouts. The response
     * body is ignored and errors are only logged. Offline it sends nothing.
     */
    public void requestMediaDownload(String addr) {
        if (isNetworkConnected()){
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(8L, TimeUnit.SECONDS)
                    .readTimeout(8L, TimeUnit.SECONDS)
                    .writeTimeout(8L, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", ShowMediaTag.class.getName() + "1");
            ANRequest.PostRequestBuilder pri_app = AndroidNetworking.post(G.baseUrl + "Get_media_download.php");
            pri_app.addBodyParameter("key", addr);
            pri_app.setPriority(Priority.MEDIUM);
            pri_app.setOkHttpClient(okHttpClient);
            pri_app.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                }

                @Override
                public void onError(ANError anError) {
                    Log.i("main", anError.toString() + "");
                }
            });
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Builds a mm:ss label with at least two digits of minutes: 9 gives "00:09", 45 gives "00:45",
     * 125 gives "02:05" and 605 gives "10:05". There is no hours field, so 3725 gives "62:05".
     */
    public String formatTime(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        if (seconds >=60){
            if (minutes >=10){
                if (remainingSeconds <10){
                    return minutes + ":0" + remainingSeconds;
                }else{
                    return minutes + ":" + remainingSeconds;
                }
            }else{
                if (remainingSeconds <10){
                    return "0"+minutes + ":0" + remainingSeconds;
                }else{
                    return "0"+minutes + ":" + remainingSeconds;
                }
            }
        }else{
            if (seconds <10){
                return "00:0" + seconds;
            }else{
                return "00:" + seconds;
            }
        }
    }

}
