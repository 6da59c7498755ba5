/*
 * Shows one entry of MediaListFragment2.mediaItems, picked by the "position" intent extra, as an
 * image, a streamed video or a streamed audio track, chosen by its typeMedia code. Around the
 * media it shows the entry's tag chips, its bookmark state and an expandable menu. A left or right
 * swipe starts a new ShowMedia4 on a neighbouring index, stepping over entries flagged isAd, and
 * finishes this one. The wallpaper, share and download buttons all go through performMediaAction.
 * That method checks storage access, then either uses a copy already in Download/ghab/media or
 * fetches one with downloadMedia, which repeats the same action when the download completes. The
 * audio player, the seek-bar Handler and progressDialog are fields shared by onCreate, the
 * download callbacks, onPause and onDestroy.
 */
package com.norsavan.book.mediacollection;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.PageFlipTouchListener;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;
import com.norsavan.book.mediacollection.list.MediaListFragment2;
import com.norsavan.book.mediacollection.list.SoundFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import okhttp3.OkHttpClient;

/**
 * Almost every lookup reads MediaListFragment2.mediaItems at the index from the "position" extra,
 * so that static list must keep the same entries while this screen is open. The mediaItems field
 * declared here is a separate list of TagItem chips built from the entry's tag string. mediaPlayer
 * is only created in the audio branch, so it stays null for images and videos, and every use of it
 * checks for that.
 */
public class ShowMedia4 extends AppCompatActivity {
    ImageView coverImage;
    VideoView videoView;
    FrameLayout swipeLayout, expandedLayout;
    MediaPlayer mediaPlayer;
    Boolean expanded = false;
    RecyclerView recyclerView;
    private int duration;
    private FrameLayout muteButton;
    private TextView durationText, positionText;
    private SeekBar seekBar;
    public ArrayList<TagItem> mediaItems = new ArrayList<>();
    private TagAdapter adapter;
    /**
     * Built with no looper argument while the activity is constructed on the main thread, so it
     * posts to the UI thread; the seek-bar refresh reschedules itself on it every second until
     * onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * A new dialog is created for each download in performMediaAction; the progress, completion
     * and error listeners in downloadMedia reach it through this field.
     */
    private ProgressDialog progressDialog;

    // Launcher modern برای permission وقتی SDK>=30
    private final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        // Registered as a field initializer, which satisfies the AndroidX rule
                        // that registerForActivityResult runs before the activity is started. It
                        // runs when the user comes back from the all-files-access settings screen,
                        // and it reads the outcome from Environment.isExternalStorageManager()
                        // rather than from the ActivityResult.
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Log.d("permission", "onActivityResult: ");

                            // isExternalStorageManager exists only from API 30 (R), which is why
                            // it sits behind this check; on older versions the callback only logs.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                                if (Environment.isExternalStorageManager()) {

                                    Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");

                                    // java.io.File collapses the doubled slashes, so this resolves
                                    // to Download/ghab and direct2 to Download/ghab/media, the
                                    // folder that downloadMedia writes into and performMediaAction
                                    // checks.
                                    File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
                                    if (!direct.exists()) {
                                        direct.mkdirs();
                                    }
                                    File direct2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
                                    if (!direct2.exists()) {
                                        direct2.mkdirs();
                                    }



                                } else {

                                    // A denial only logs and shows a toast; the action the user
                                    // tapped is not retried, so they must tap it again after
                                    // granting access.
                                    Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                                            Toast.makeText(ShowMedia4.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();

                                }
                            }

                        }
                    });

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network getActiveNetworkInfo returns null and the result is false. performMediaAction and
     * requestMediaDownload both check it before any network call.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    // اگر پرمیشن داده نشده درخواست بده (نمایش صفحه تنظیمات)
    private void requestManageStoragePermission() {
        // From Android 11 (R), access to the shared Download folder is requested as all-files
        // access through a settings screen whose result arrives in permissionLauncher. Older
        // versions show the runtime dialog with request code 100, which is answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d("permission", "requestPermission: try");

                // The first attempt opens the settings page for this package only, identified by a
                // package: URI. If launching it throws, the catch opens the general
                // all-files-access list instead, where the user must find the app.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                permissionLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch", e);

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {
            // اگر SDK < 30 از permission قدیمی استفاده کن
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 100);
        }
    }

    // Callback برای پاسخ به درخواست permission (برای SDK<30)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100 is handled here, the code requestManageStoragePermission sends
        // with WRITE first and READ second. grantResults follows that order, so index 0 is write
        // and index 1 is read, and both must be granted before the two media folders are created.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean isGranted2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (isGranted&&isGranted2) {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                File direct2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
                if (!direct2.exists()) {
                    direct2.mkdirs();
                }
            } else {
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                        Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Builds the whole screen in one pass: window colours, views, tag chips and bookmark state,
     * then one of three media branches, then the listeners for mute, tap, swipe, menu, actions,
     * tag chips and bookmark. getExtras() is dereferenced directly on every lookup, so the
     * activity must always be started with a "position" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_media4);

        // The entry's type code picks the window colours: audio ("2") gets a dark green status bar
        // and navigation bar, and any other type gets a black status bar. setStatusBarColor only
        // exists from Lollipop, which is why both calls sit behind version checks.
        if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("2")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_dark));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            }
        }


        // Views's init

        coverImage = findViewById(R.id.cover);
        videoView = findViewById(R.id.videoView);
        swipeLayout = findViewById(R.id.swipe);
        recyclerView = findViewById(R.id.recycle);
        muteButton = findViewById(R.id.mute_btn);
        seekBar = findViewById(R.id.seekBar);
        positionText = findViewById(R.id.txtPos);
        durationText = findViewById(R.id.txtDur);

        //RecyclerView

        adapter = new TagAdapter(this, mediaItems);
        // A horizontal layout with reverseLayout set to true, so the first tag chip is drawn at
        // the right edge and later chips extend to the left.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));

        //Data

        String[] tags = MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        // The tag string is split on '-', so "a-b-c" gives three chips. An empty tag string still
        // gives one chip with empty text; tags_row is set GONE further down in that case, so that
        // chip is never shown.
        for(int i=0; i<tags.length; i++){
            TagItem item = new TagItem();
            item.text = tags[i];
            mediaItems.add(item);
        }
        // Full opacity marks a bookmarked entry and 0.3 an unbookmarked one; the bookmark click
        // handler applies the same rule after it toggles the flag.
        if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1f);
        }else{
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
        }
        // The chips were added to mediaItems after the adapter was attached, so the adapter is
        // told to redraw.
        adapter.notifyDataSetChanged();

        String url = MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId;


        // Choosing the branch: "0" loads the medium-size cover for the media name, "1" loads
        // coverVideo as a poster and streams the video, and any other code is treated as audio
        // with its own player and seek bar.
        if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {

            // FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars, so the cover image
            // can fill the screen; only the image branch sets it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            // Load image

            Glide.with(this).load(G.siteUrl+"movafaghiat/media/appmedia/cover/medium/"+MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media).into(coverImage);

            // An image has no video, so the VideoView is hidden, and the mute button, audio panel
            // and seek bar are taken away. INVISIBLE keeps a view's space in the layout, while
            // GONE frees it.
            videoView.setVisibility(View.INVISIBLE);

            // Specify cat title

            ((TextView)findViewById(R.id.cateroty_title)).setText(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle);

            // Set visibility

            muteButton.setVisibility(View.INVISIBLE);
            ((FrameLayout)findViewById(R.id.sound_view)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.player_seekbar)).setVisibility(View.GONE);


        } else if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")) {


            // Load image

            Glide.with(this).load(G.siteUrl+"movafaghiat/media/appmedia/cover/video/medium/"+MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).coverVideo).into(coverImage);

            // Set visibility

            muteButton.setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.video_logo)).setVisibility(View.VISIBLE);

            // Set video length

            ((TextView)findViewById(R.id.video_len)).setText(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).lenTime);


            //Set video link

            Uri uri = Uri.parse(G.siteUrl+"movafaghiat/media/appmedia/video/"+MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media);
            // setVideoURI starts preparing the stream in the background. The cover image and the
            // loading animation stay on screen until onPrepared below swaps them out.
            videoView.setVideoURI(uri);

            // Loading animation

            ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.VISIBLE);

            // Play video automatically

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Once the video is prepared, the cover is hidden and playback starts. The pause
                // icon flashes at alpha 0.3 and fades to 0 after a 1500 ms delay, and when that
                // fade ends the length label is hidden as well.
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    coverImage.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.start();
                    ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                    (findViewById(R.id.pause_ico)).setAlpha(0.3f);
                    (findViewById(R.id.pause_ico)).animate().alpha(0.0f).setStartDelay(1500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ((TextView)findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });

            ((TextView)findViewById(R.id.cateroty_title)).setText("ویدیو");

            ((FrameLayout)findViewById(R.id.sound_view)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.player_seekbar)).setVisibility(View.GONE);

        } else {

            ((FrameLayout)findViewById(R.id.sound_view)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.player_seekbar)).setVisibility(View.VISIBLE);


            // SRC_IN tints the track white and the thumb cyan while keeping each drawable's shape.
            seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(Color.parseColor("#04f5ff"), PorterDuff.Mode.SRC_IN);

            // onCreate already runs on the UI thread, so runOnUiThread runs this at once. Each run
            // then reposts itself through handler one second later, giving a loop that updates the
            // seek bar and position label once a second. The loop keeps going while mediaPlayer is
            // null and stops only when onDestroy clears the handler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        // getCurrentPosition is in milliseconds, while the seek bar counts
                        // seconds: 83500 ms becomes 83, shown as 01:23.
                        int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                        seekBar.setProgress(currentPosition);
                        positionText.setText(formatTime(currentPosition));
                    }
                    handler.postDelayed(this, 1000);
                }
            });

            // Only drags by the user seek the player. The fromUser check keeps the once-a-second
            // setProgress above from seeking the player onto its own position. Progress is in
            // seconds, so a progress of 90 seeks to 90000 ms.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer.seekTo(progress * 1000);
                        positionText.setText(formatTime(progress));
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override public void onStopTrackingTouch(SeekBar seekBar) { }
            });


            // The "position" extra indexes MediaListFragment2.mediaItems, as everywhere here.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(G.siteUrl+"media/appmedia/audio/" + MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media));
            // MediaPlayer.create prepares the player synchronously and returns null when the
            // stream cannot be opened, which is why every use of mediaPlayer checks for null. The
            // duration is read at once in milliseconds and turned into seconds: 185000 becomes
            // 185, which is the seek bar maximum and is shown as 03:05.
            if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            duration = mediaPlayer.getDuration() / 1000;
            seekBar.setMax(duration);
            durationText.setText(formatTime(duration));

            // ---------- شروع پخش خودکار ----------
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start(); // شروع پخش صدا
                }
            });
            }

            // Each tap switches between pause and start. pause keeps the player prepared, so start
            // resumes from the same position. With no player the tap does nothing.
            ImageView playPauseBtn = findViewById(R.id.player_eq);
            playPauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();                      } else {
                            mediaPlayer.start();
                        }
                    }
                }
            });

        }


        // Expand layout

        expandedLayout = findViewById(R.id.expanded);


        // Audio manager

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The mute icon reflects the device's music-stream volume when the screen opens, not the
        // state of this screen's player.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
            ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
        }else{
            ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
        }



        // Mute audio

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muting sets the whole music stream to 0. Unmuting sets it to five steps below
                // the stream maximum, for example 10 when the maximum is 15, not to the earlier
                // volume. The flags argument 0 means no system volume UI is shown.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 5, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
                }else{
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
                }
            }
        });

        // Tap to play/pause video

        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only videos react to a tap. Pausing dims the play overlay to 0.3. Resuming hides
                // the overlay and flashes the pause icon the same way onPrepared does, fading it
                // out after 1500 ms.
                if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")) {

                    if (videoView.isPlaying()) {
                        videoView.pause();
                        ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha(0.3f);;

                    } else {
                        videoView.start();
                        ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha(0.0f);
                        ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                        (findViewById(R.id.pause_ico)).setAlpha(0.3f);
                        (findViewById(R.id.pause_ico)).animate().alpha(0.0f).setStartDelay(1500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ((TextView)findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }
        });

        // Swipe navigation between media

        swipeLayout.setOnTouchListener(new PageFlipTouchListener(ShowMedia4.this) {


            @Override
            public void onSwipeLeft() {
                // If the next item is marked skip, the jump is two positions instead of one. Each
                // move starts a fresh ShowMedia4 and finishes this one, so the back stack does not
                // grow.
                // An ad last in the list has nothing after it to step to: it counts as the end.
                if (getIntent().getExtras().getInt("position") + 1 < MediaListFragment2.mediaItems.size() - (MediaListFragment2.mediaItems.get(MediaListFragment2.mediaItems.size() - 1).isAd ? 1 : 0)) {
                    // With 10 entries whose last one is an ad, the limit is 9: from position 7 the
                    // next index, 8, is allowed, but from position 8 it is not. When index p+1 is
                    // an ad, p+2 is opened, so position 3 jumps to 5 when 4 is an ad.
                    if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")+1).isAd) {
                        startActivity(new Intent(ShowMedia4.this, ShowMedia4.class).putExtra("position", getIntent().getExtras().getInt("position") + 2));
                    }else{
                        startActivity(new Intent(ShowMedia4.this, ShowMedia4.class).putExtra("position", getIntent().getExtras().getInt("position") + 1));
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                    // finish() sits outside the if, so a left swipe at the end of the list closes
                    // this screen without opening another entry.
                    finish();

            }

            @Override
            public void onSwipeRight() {
                // A previous item is opened only when one exists, and finish() runs only in that
                // case.
                // An ad first in the list has nothing before it to step to: it counts as the start.
                if(getIntent().getExtras().getInt("position")>(MediaListFragment2.mediaItems.get(0).isAd ? 1 : 0)){
                    // From position 5, with index 4 an ad, index 3 is opened. When the first entry
                    // is an ad, position 1 counts as the start, so a right swipe there does
                    // nothing and the screen stays open.
                    if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")-1).isAd) {
                        startActivity(new Intent(ShowMedia4.this, ShowMedia4.class).putExtra("position", getIntent().getExtras().getInt("position") - 2));
                    }else {
                        startActivity(new Intent(ShowMedia4.this, ShowMedia4.class).putExtra("position", getIntent().getExtras().getInt("position") - 1));
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                }
            }

            @Override
            public void onCenterTap() {

            }

            @Override
            public void onRightTap() {

            }

            @Override
            public void onLeftTap() {

            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {

            }

        });

        // Expanded action


        (findViewById(R.id.tags_row)).setAlpha(0.0f);
        (findViewById(R.id.category_row)).setAlpha(0.0f);
        (findViewById(R.id.share_row)).setAlpha(0.0f);
        (findViewById(R.id.setwallpaper_row)).setAlpha(0.0f);

        // Before the first expansion every menu row is transparent. The rows start INVISIBLE so
        // they keep their place, but an entry with no tags has tags_row GONE so it takes no space.
        if(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
            (findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
        }else {
            (findViewById(R.id.tags_row)).setVisibility(View.GONE);
        }
        (findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
        (findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);

        // Wallpaper
        
        (findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        
        (findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);


        expandedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // expanded is flipped at the end of every click, not when the animations finish,
                // so taps alternate between expand and collapse whatever the animation state.
                if (!expanded)
                {

                    // Expanding rotates the toggle 135 degrees. The rows are made visible only in
                    // onAnimationEnd, but their fades start at once with delays of 20, 100, 200
                    // and 300 ms, in the order tags, category, share, wallpaper.
                    view.animate().rotation(135).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
                                (findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
                            }
                            (findViewById(R.id.category_row)).setVisibility(View.VISIBLE);
                            (findViewById(R.id.share_row)).setVisibility(View.VISIBLE);

                            // The wallpaper row appears only for images, and the category row is
                            // hidden again for audio, so an audio entry shows at most the tags and
                            // share rows.
                            if(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {
                                (findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE);
                            }

                            if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("2")){
                                (findViewById(R.id.category_row)).setVisibility(View.GONE);
                            }

                        }
                    });


                    (findViewById(R.id.tags_row)).animate().alpha(1.0f).setStartDelay(20);
                    (findViewById(R.id.category_row)).animate().alpha(1.0f).setStartDelay(100);
                    (findViewById(R.id.share_row)).animate().alpha(1.0f).setStartDelay(200);
                    (findViewById(R.id.setwallpaper_row)).animate().alpha(1.0f).setStartDelay(300);

                }
                else
                {


                    (findViewById(R.id.tags_row)).animate().alpha(0.0f).setStartDelay(300);
                    (findViewById(R.id.category_row)).animate().alpha(0.0f).setStartDelay(200);
                    (findViewById(R.id.share_row)).animate().alpha(0.0f).setStartDelay(100);
                    (findViewById(R.id.setwallpaper_row)).animate().alpha(0.0f).setStartDelay(0);

                    // Collapsing reverses the delays (300, 200, 100, 0 ms) and waits 350 ms before
                    // rotating back. The rows return to INVISIBLE, or GONE for empty tags, only
                    // when that rotation ends.
                    view.animate().rotation(0).setStartDelay(350).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
                                (findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
                            }else {
                                (findViewById(R.id.tags_row)).setVisibility(View.GONE);
                            }
                            (findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
                            (findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);

                            (findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

                        }
                    });

                }

                expanded = !expanded;
            }
        });

        // Set wallpaper

        (findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performMediaAction's action codes are 1 for wallpaper, 2 for share and 3 for
                // download. The entry's media field is passed as the file name, and it is also the
                // name used under Download/ghab/media.
                performMediaAction(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 1, MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });


        // Download media
        (findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performMediaAction(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 3, MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });

        // Share media

        (findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMediaAction(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 2, MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });

        // Category action

        (findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category row opens TagCategory for the entry's own category with an empty
                // tag. A tap on a tag chip instead passes category "0" together with the tag text.
                startActivity(new Intent(ShowMedia4.this, TagCategory.class)
                        .putExtra("category", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).category)
                        .putExtra("typemedia", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia)
                        .putExtra("categorytitle", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle)
                        .putExtra("tag", ""));
            }
        });


        // RecyclerView OnItemTouch listener

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView , new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {


                // Audio tags open TagSound with data from this item. Other types open
                // TagCategory. Both use category "0" and the tapped tag's text.
                if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("2")){
                    startActivity(new Intent(ShowMedia4.this, TagSound.class)
                            .putExtra("category", "0")
                            .putExtra("typemedia", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia)
                            .putExtra("categorytitle", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle)
                            .putExtra("tag", mediaItems.get(position).text));
                }else {
                    startActivity(new Intent(ShowMedia4.this, TagCategory.class)
                            .putExtra("category", "0")
                            .putExtra("typemedia", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia)
                            .putExtra("categorytitle", MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle)
                            .putExtra("tag", mediaItems.get(position).text));
                }

            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));



        // Wishlist media

        (findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark list is a single string of row ids joined by '|', which starts with
                // "0" when the default is used, for example "0|12|34". After the loop, removed
                // holds the index of the last entry equal to this rowId, or -1 if the id is
                // absent.
                String[] items = G.preferences.getString("media_bookmark", "0").split("\\|");

                int removed = -1;
                for(int i=0;i<items.length; i++){
                    if(items[i].equals(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId)){
                        removed = i;
                    }
                }

                // Adding appends "|rowId" only when the id is not already in the string, so "0|12"
                // becomes "0|12|34" for row 34, and a repeated add does not duplicate it.
                if(!MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) { // Add to wishlist
                    if(removed==-1) {
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();
                    }
                }else{ // Remove from wishlist
                    // Removing rebuilds the string from scratch. It resets the string to "0", then
                    // appends every entry that is neither this rowId nor "0", reading back the
                    // value written by the step before. For example, "0|12|34" without 12 becomes
                    // "0|34".
                    G.preferences.edit().putString("media_bookmark", "0").apply();
                    for(int i=0;i<items.length; i++) {
                        if(!items[i].equals(MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId)&&!items[i].equals("0")){
                            G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + items[i]).apply();
                        }
                    }
                    Log.i("bookmark", G.preferences.getString("media_bookmark", "0"));
                }
                // The flag on the shared list entry is flipped after the string is updated, so
                // other screens reading MediaListFragment2.mediaItems see the new state, and the
                // icon opacity below follows it.
                MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked = !MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked;

                if (MediaListFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1f);
                }else{
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
                }
                adapter.notifyDataSetChanged();
            }
        });





    }

    @Override
    public void onPause() {
        super.onPause();
        // pause() keeps the player prepared, so start() can resume playback later.
        // Only the audio player is handled here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every callback with a null token stops the once-a-second seek-bar loop, which
        // would otherwise keep reposting itself after the activity is gone. The player is then
        // released and set to null, so no later code touches a released instance.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }






    // متد مخصوص جهت اجرای تابع پس از گرفتن مجوز (سازگار با همه نسخه‌ها)
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * requestCode hands out increasing request codes starting at 0, and pendingCallbacks keeps
     * each callback under the code its permission request was sent with.
     */
    private int requestCode =0;

    private interface PermissionCallback {
        void onGranted();
    }

    /**
     * TargetApi covers checkSelfPermission and requestPermissions, which exist only from API 23.
     * The else branches run only when SDK >= M, because the first condition already takes every
     * older version.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithStoragePermission(PermissionCallback callback) {
        // Below Android 6, permissions are granted at install, so the callback runs at once. From
        // 6 on, it also runs at once when hasStoragePermission() holds; otherwise
        // WRITE_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasStoragePermission()) {
            // اندروید کمتر از 6: همیشه اجازه داده
            callback.onGranted();
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // مجوز داده نشده، درخواست بده
            int code = requestCode++;
            pendingCallbacks.put(code, callback);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
        } else {
            // مجوز داده شده
            callback.onGranted();
        }
    }



    // تابع اصلی مدیریت اکشن مدیا
    public void performMediaAction(String filename, Integer action, String type) {
        // A one-element array lets the anonymous callback below set a flag that this method reads
        // afterwards, since a local variable captured by an anonymous class must be effectively
        // final.
        Boolean[] granted = {false};

        // Without storage access, the only thing done is to ask for it. The tapped action is not
        // queued, so the user must tap again after granting.
        if(hasStoragePermission()) {
            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            File direct2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
            if (!direct2.exists()) {
                direct2.mkdirs();
            }

            // The local copy is looked up by its bare file name in Download/ghab/media. When it
            // exists, no network is used and the action runs on it directly; these are the same
            // three actions that downloadMedia runs after a fetch.
            String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/"+filename;
            File file = new File(path2);
            if (file.exists()) {
                switch (action) {
                    // The loading overlay fades in first, and the wallpaper is set in its
                    // onAnimationEnd, so the overlay is on screen before the decode and setBitmap
                    // work that runs on the main thread.
                    case 1:

                        //setwallpaper
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation){
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/"+filename;

                                Bitmap bitmap = BitmapFactory.decodeFile(path2);

                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation){
                                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);
                                    }
                                });

                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });



                        break;
                    case 2:
                        //share
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/"+filename;
                        File file_a = new File(path);
                        Uri photoURI = FileProvider.getUriForFile(this,
                                getPackageName() + ".provider", file_a);

                        // Create the share intent
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("0")) {
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن" + "\n" + "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Image File"));
                        } else {
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن" + "\n" + "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent, "Share Video File"));
                        }
                        break;

                    // When the file is already present, the download action only reports where the
                    // file is.
                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }
            } else {
                if(isNetworkConnected()) {
                    // On this path hasStoragePermission() has just returned true, so
                    // runWithStoragePermission calls the callback synchronously and granted[0] is
                    // true when it is checked. If a permission request was issued instead, the
                    // method returns here without downloading.
                    runWithStoragePermission(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            granted[0] =true;
                        }
                    });

                    if(granted[0] ==false ){
                        return;
                    }
                    // The dialog is a horizontal bar from 0 to 100, and calling
                    // setIndeterminate(false) after true leaves it determinate so onProgress can
                    // move it. Back can cancel it but a touch outside cannot, and cancelling
                    // aborts requests tagged DownloadAudio.
                    progressDialog = new ProgressDialog(ShowMedia4.this);
                    progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax(100);
                    progressDialog.show();



                    //download
                    requestMediaDownload(filename);
                    // requestMediaDownload above sends a separate POST with the file name. It runs
                    // independently of the download itself, and this method does not use its
                    // result.
                    String downloadLink = "";
                    // Images come from the image folder, videos from the video folder and sounds
                    // from the audio folder.
                    if (type.equals("0")) {
                        downloadLink = G.siteUrl+"movafaghiat/media/appmedia/image/";
                    } else if (type.equals("1")) {
                        downloadLink = G.siteUrl+"movafaghiat/media/appmedia/video/";
                    } else {
                        downloadLink = G.siteUrl+"media/appmedia/audio/";
                    }
                    // The URL is the base folder plus the file name, for example
                    // .../appmedia/image/ followed by a.jpg. downloadMedia saves the file under
                    // the same name, so the exists check above finds it next time.
                    downloadMedia(downloadLink, filename, action, type);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AndroidNetworking.cancel("DownloadAudio");
                        }
                    });

                }else {
                    Toast.makeText(ShowMedia4.this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            requestManageStoragePermission();
        }
    }

    /**
     * From R on, all-files access is the only check. Below R both WRITE and READ must be granted,
     * the same two permissions that requestManageStoragePermission asks for.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager(); // برای Android 11 و بالاتر
        } else {
            int result = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read_result = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED&&read_result == PackageManager.PERMISSION_GRANTED;
        }
    }
// تابع دانلود مدیا فقط بدون گرفتن مجوز اینجا! (مجوز قبل از فراخوانی گرفته می‌شود)
public void downloadMedia(String downloadLink, String filename, Integer action, String type) {
    // The file is written to Download/ghab/media under the same name it has on the server. The tag
    // lets the progress dialog's cancel handler abort the download through
    // AndroidNetworking.cancel.
    ANRequest.DownloadBuilder downloadRequestBuilder =
            AndroidNetworking.download(downloadLink + filename, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/", filename);
    downloadRequestBuilder.setTag("DownloadAudio");
    downloadRequestBuilder.setPriority(Priority.MEDIUM);
    ANRequest request = downloadRequestBuilder.build();

    request.setDownloadProgressListener(new DownloadProgressListener() {
        @Override
        public void onProgress(long bytesDownloaded, long totalBytes) {
            // Multiplying by 1.0 forces floating-point division, because long division would give
            // 0 for any partial download. For example, 512 of 2048 bytes gives 0.25 × 100, which
            // rounds to 25.
            int progress = (int) Math.round(bytesDownloaded / (totalBytes * 1.0) * 100);
            progressDialog.setProgress(progress);
        }
    });

    request.startDownload(new DownloadListener() {
        @Override
        public void onDownloadComplete() {
            // On completion the dialog is closed and the file is passed to the media scanner so
            // that gallery and file apps index it; the scan result is only logged.
            progressDialog.dismiss();
            MediaScannerConnection.scanFile(ShowMedia4.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/"+filename},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

            // The same action switch as the existing-file branch of performMediaAction, now run on
            // the freshly downloaded file.
            switch (action) {
                case 1:
                    //wallpaper
                    ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                    ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation){
                            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                            String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/"+filename;

                            Bitmap bitmap = BitmapFactory.decodeFile(path2);

                            //convert to drawable object
                            BitmapDrawable ob = new BitmapDrawable(bitmap);

                            try {
                                myWallpaperManager.setBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation){
                                    ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);
                                }
                            });

                            G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                        }
                    });

                    break;
                case 2:
                    //share
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/"+filename;
                    File file_a = new File(path);
                    Uri photoURI = FileProvider.getUriForFile(ShowMedia4.this,
                            getPackageName() + ".provider", file_a);

                    // Create the share intent
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (type.equals("0")) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن" + "\n" + "دریافت از www.media-app.example");
                        startActivity(Intent.createChooser(intent, "Share Image File"));
                    } else {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن" + "\n" + "دریافت از www.media-app.example");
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
            progressDialog.dismiss();
            // A failed download deletes any partial file that was written, so a later tap does not
            // find it through file.exists() and treat it as complete.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + filename).delete();
            Toast.makeText(ShowMedia4.this, "خطا در دریافت فایل", Toast.LENGTH_SHORT).show();
        }
    });
}


    /**
     * Posts the file name as "key" to Get_media_download.php using a client built for this call,
     * with 8-second connect, read and write timeouts. Errors are only logged and the JSON response
     * is ignored. Nothing is sent when there is no network.
     */
    public void requestMediaDownload(String mediafile){
        if(isNetworkConnected()) {
            int allTimeout = 8;
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(allTimeout, TimeUnit.SECONDS)
                    .readTimeout(allTimeout, TimeUnit.SECONDS)
                    .writeTimeout(allTimeout, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", ShowMedia4.class.getName() + "1");
            ANRequest.PostRequestBuilder rb = AndroidNetworking.post(G.baseUrl + "Get_media_download.php");
            rb.addBodyParameter("key", mediafile);
            rb.setPriority(Priority.MEDIUM);
            rb.setOkHttpClient(client);
            rb.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError anError) {

                    Log.i("main", anError.toString());
                }

                @Override
                public void onResponse(JSONObject response) {
                }
            });
        }
    }

    /**
     * Formats seconds as mm:ss with both fields padded to two digits and no hours field: 45 gives
     * 00:45, 125 gives 02:05, 605 gives 10:05, and 3725 gives 62:05.
     */
    public String formatTime(int sec) {
        String output = "";
        int min = sec / 60;
        int rest = sec % 60;
        if (sec >= 60) {
            if (min >= 10) {
                if (rest < 10) {
                    output = min + ":" + "0" + rest;
                } else {
                    output = min + ":" + rest;
                }
            } else {
                if (rest < 10) {
                    output = "0" + min + ":" + "0" + rest;
                } else {
                    output = "0" + min + ":" + rest;
                }
            }
        } else {
            // Under a minute the minute field is a fixed "00", and only the seconds need padding,
            // so 7 gives 00:07.
            if (sec < 10) {
                output = "00:" + "0" + sec;
            } else {
                output = "00:" + sec;
            }
        }
        return output;
    }
}
