/*
 * Shows one entry of the shared MediaListFragment3.mediaItems list, picked by the "position"
 * intent extra: a still image loaded with Glide, or a streamed video with play, pause and mute
 * controls, plus its tags as horizontal chips and a bookmark toggle. Swiping left or right opens a
 * new instance for the neighbouring entry, skipping ad entries, and finishes this one. A rotating
 * button reveals rows for tags, category, share and set-wallpaper. Wallpaper, share and download
 * clicks go through handleMediaAction, which needs storage permission and either uses the file
 * already in Downloads/ghab/media or downloads it first with downloadMedia and then runs the same
 * action.
 */
package com.norsavan.book.mediacollection;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norsavan.book.mediacollection.list.MediaListFragment3;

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
 * Each instance shows exactly one list entry and reads it again from the static list on every use,
 * so moving to another entry starts a fresh activity instead of rebinding these views.
 */
public class ShowMedia5 extends AppCompatActivity {

    ImageView coverImage;
    VideoView videoView;
    FrameLayout swipeLayout;

    /**
     * True while the action rows are revealed; the click handler on expandedLayout flips it as
     * soon as a click is handled, not when the animation ends, so a quick second tap reverses the
     * state at once.
     */
    Boolean expanded = false;
    FrameLayout expandedLayout;

    RecyclerView recyclerView;

    private TagAdapter adapter;
    /**
     * The adapter is built on this same list object, so tags are added here and then
     * adapter.notifyDataSetChanged() is called, instead of handing over a new list.
     */
    public ArrayList<TagItem> tagList = new ArrayList<>();

    private ProgressDialog progressDialog;
    /**
     * Maps the request code given to requestPermissions by ensureStoragePermission to the callback
     * passed with that request.
     */
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Source of the request codes for ensureStoragePermission, counting up from 0 with each
     * request made there.
     */
    private int requestCounter = 0;

    private FrameLayout muteButton;

    /**
     * Run by ensureStoragePermission at once, on the calling thread, when permission is already
     * held.
     */
    private interface PermissionCallback {
        void onGranted();
    }

    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. The settings screen returns no useful result code, so
     * the callback checks the all-files permission again instead of reading the result.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("permission","onActivityResult: ");
                    // Only Android 11 and above launch this settings screen, so below that the
                    // callback does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()){
                            Log.d("permission","onActivityResult: Manage External Storage Permission is granted");
                            // Creates the ghab folder and its media subfolder as soon as access is
                            // granted, so later downloads already have a target directory;
                            // java.io.File collapses the doubled slashes.
                            File outDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                            if (!outDir.exists()) {
                                outDir.mkdirs();
                            }
                            File outDir2= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                            if (!outDir2.exists()) {
                                outDir2.mkdirs();
                            }
                        }else{
                            Log.d("permission","onActivityResult: Manage External Storage Permission is denied");
                            Toast.makeText(ShowMedia5.this, "اجازه دسترسی به فایل ها داده نشده", android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    /**
     * Asks for broad storage access in the way the running Android version supports: the
     * all-files-access settings screen on Android 11 and above, or the runtime permission dialog
     * below that.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            try {
                Log.d("permission","requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // The app-specific settings screen is tried first; if launching it throws, the
                // catch opens the general all-files-access list, which has no package Uri.
                permissionLauncher.launch(intent);
            }
            catch (Exception e){
                Log.e("permission","requestPermission: catch",e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {
            //Android is below 11 (R)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Asks only when the device is on Android 6 or later, WRITE_EXTERNAL_STORAGE is not granted
     * and hasStoragePermission also says no. Otherwise the callback runs synchronously before this
     * method returns. When a dialog is shown, the callback is stored under a new request code
     * instead of being called.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void ensureStoragePermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !hasStoragePermission()) {
            final int key = requestCounter++;
            pendingCallbacks.put(key, callback);
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, key);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Binds the entry at the "position" extra, sets up image or video playback, and wires every
     * click, swipe and bookmark handler; each handler reads the entry from the static list again
     * when it fires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media5);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        coverImage= findViewById(R.id.cover);
        videoView= findViewById(R.id.videoView);
        swipeLayout=findViewById(R.id.swipe);
        recyclerView=findViewById(R.id.recycle);
        muteButton=findViewById(R.id.mute_btn);

        //recycler
        adapter = new TagAdapter(this, tagList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true));
        // Tags are stored as one dash-separated string, so "sea-sky-sun" becomes three chips. An
        // empty tag string still gives one empty element, which is why the tags row is later
        // hidden by checking the trimmed length.
        String[] tags=MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        for (int i=0;i<tags.length;i++){
            TagItem tagItem=new TagItem();
            tagItem.text=tags[i];
            tagList.add(tagItem);
        }
        //set bookmark alpha
        if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha((float) 1.0);
        }
        else
        {
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha((float) 0.3);
        }
        // The adapter was built on tagList while it was still empty, so it has to be told that the
        // list was filled in place.
        adapter.notifyDataSetChanged();


        String imgUrl=MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).rowId;
        // Type "0" is a still image and takes this branch; any other type is handled as a video.
        if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lets the layout extend under the status and navigation bars, so the image can
                // fill the whole screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            Glide.with(this)
                .load(G.siteUrl+"movafaghiat/media/appmedia/cover/medium/"+MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).media)
                .into(coverImage);
            // The video view stays in the layout but is hidden, because an image entry has nothing
            // to play.
            videoView.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.cateroty_title)).setText(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle);
            //hide mute button
            muteButton.setVisibility(View.INVISIBLE);

        }
        else
        {
            // The video's cover image is loaded first and stays visible until the player reports
            // it is prepared.
            Glide.with(this)
                .load(G.siteUrl+"movafaghiat/media/appmedia/cover/video/medium/"+MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).coverVideo)
                .into(coverImage);

            //show mute button
            muteButton.setVisibility(View.VISIBLE);

            //set video logo
            ((LinearLayout)findViewById(R.id.video_logo)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.video_len)).setText(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).lenTime);
            // The video is streamed straight from the server by file name; nothing is saved to
            // disk unless the user downloads it.
            Uri uri = Uri.parse(G.siteUrl+"movafaghiat/media/appmedia/video/"+MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).media);
            videoView.setVideoURI(uri);

            ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.VISIBLE);

            // Once the stream is ready, the cover is hidden, playback starts, the loading
            // animation is hidden, and the pause icon appears at 0.3 alpha, waits 1.5 seconds,
            // then fades out. When that fade ends, the length label is hidden as well.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    coverImage.setVisibility(View.INVISIBLE);
                    videoView.requestFocus();
                    videoView.start();

                    ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.pause_ico)).setAlpha((float) 0.3);
                    ((ImageView)findViewById(R.id.pause_ico))
                            .animate()
                            .alpha((float)0.0)
                            .setStartDelay(1500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ((TextView)findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
                                }
                            });

                }
            });

            ((TextView) findViewById(R.id.cateroty_title)).setText("ویدیو");
        }


        expandedLayout=findViewById(R.id.expanded);
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The icon reflects the current media-stream volume, so it starts as "off" when the device
        // volume is already 0, even though this screen muted nothing.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0) {
            ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));

        } else {
            ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));

        }
        // Changes the device-wide music stream volume, not only this player, so the change remains
        // after the screen closes.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0) {
                    // Unmuting sets the volume to five steps below the maximum, for example 10
                    // when the maximum is 15; the flags value 0 shows no system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-5, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
                }


            }
        });

        // A tap toggles play and pause only for type "1". While paused, the play button is shown
        // at 0.3 alpha. Resuming hides it and repeats the same delayed pause-icon fade used on
        // first start.
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")){
                  if (videoView.isPlaying()){
                      videoView.pause();
                      ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha((float) 0.3);
                  }
                  else{
                      videoView.start();

                      ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha((float) 0);

                      ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                      ((ImageView)findViewById(R.id.pause_ico)).setAlpha((float) 0.3);
                      ((ImageView)findViewById(R.id.pause_ico))
                              .animate()
                              .alpha((float)0.0)
                              .setStartDelay(1500)
                              .setListener(new AnimatorListenerAdapter() {
                                  @Override
                                  public void onAnimationEnd(Animator animation) {
                                      ((TextView)findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
                                  }
                              });

                  }
                }
            }
        });
        // PageFlipTouchListener sorts touches on the media area into gestures; only the two
        // horizontal swipes do anything here.
        swipeLayout.setOnTouchListener(new PageFlipTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // A left swipe moves forward in the list.
                // An ad last in the list has nothing after it to step to: it counts as the end.
                if (getIntent().getExtras().getInt("position") + 1<MediaListFragment3.mediaItems.size() - (MediaListFragment3.mediaItems.get(MediaListFragment3.mediaItems.size() - 1).isAd ? 1 : 0)) {

                    // If the next entry is an ad, it is skipped by jumping two places. For
                    // example, with 10 entries and the last not an ad, position 7 opens 8, or 9
                    // when 8 is an ad; at position 9 the test 10 < 10 fails and nothing opens.
                    if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position") + 1).isAd) {
                        startActivity(new Intent(ShowMedia5.this, ShowMedia5.class).putExtra("position", getIntent().getExtras().getInt("position") + 2));
                    } else {
                        startActivity(new Intent(ShowMedia5.this, ShowMedia5.class).putExtra("position", getIntent().getExtras().getInt("position") + 1));
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                // Runs whether or not a next entry was opened, so a left swipe on the last shown
                // entry closes the screen and returns to whatever opened it.
                finish();



            }
            @Override
            public void onSwipeRight() {
                // A right swipe moves back. At position 0 nothing happens and the screen stays
                // open.
                // An ad first in the list has nothing before it to step to: it counts as the start.
                if (getIntent().getExtras().getInt("position")>(MediaListFragment3.mediaItems.get(0).isAd ? 1 : 0)) {

                    // Mirrors the left swipe: an ad just before this entry is skipped by stepping
                    // back two places, for example from 5 to 3 when entry 4 is an ad.
                    if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position") - 1).isAd) {
                        startActivity(new Intent(ShowMedia5.this, ShowMedia5.class).putExtra("position", getIntent().getExtras().getInt("position") - 2));

                    } else {
                        startActivity(new Intent(ShowMedia5.this, ShowMedia5.class).putExtra("position", getIntent().getExtras().getInt("position") - 1));

                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    // Unlike the left swipe, this screen finishes only after a previous entry has
                    // been opened.
                    finish();
                }

            }

            // The remaining gestures have no action on this screen.
            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onLeftTap() {

            }

            @Override
            public void onRightTap() {

            }

            @Override
            public void onCenterTap() {

            }
        });

        ((FrameLayout)findViewById(R.id.tags_row)).setAlpha((float)0.0);
        ((FrameLayout)findViewById(R.id.category_row)).setAlpha((float)0.0);
        ((FrameLayout)findViewById(R.id.share_row)).setAlpha((float)0.0);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setAlpha((float)0.0);
        // With no tags, the tags row is GONE so it takes no space; with tags it is INVISIBLE so it
        // keeps its slot until revealed.
        if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
            ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);

        }
        else{
            ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.GONE);

        }
        ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

        // Toggles the action rows: a reveal rotates the button and fades the rows in, and a
        // collapse reverses the order and timing.
        expandedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!expanded) {
                    // The button turns to 135 degrees, and only when that turn finishes are the
                    // rows made visible and clickable.
                    v.animate()
                            .rotation((float) 135)
                            .setStartDelay(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The same empty-tag rule as in setup, so an entry without
                                    // tags never shows an empty tags row.
                                    if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
                                        ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
                                    }

                                    ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.VISIBLE);
                                    ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.VISIBLE);

                                    // Setting a wallpaper only applies to images, so for videos
                                    // this row stays invisible although its alpha is raised with
                                    // the rest.
                                    if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")){
                                        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE);
                                    }

                                }
                            });

                    ((FrameLayout)findViewById(R.id.tags_row)).animate().alpha(1).setStartDelay(20);
                    ((FrameLayout)findViewById(R.id.category_row)).animate().alpha(1).setStartDelay(100);
                    ((FrameLayout)findViewById(R.id.share_row)).animate().alpha(1).setStartDelay(200);
                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).animate().alpha(1).setStartDelay(300);
                } else {

                    ((FrameLayout)findViewById(R.id.tags_row)).animate().alpha(0).setStartDelay(300);
                    ((FrameLayout)findViewById(R.id.category_row)).animate().alpha(0).setStartDelay(200);
                    ((FrameLayout)findViewById(R.id.share_row)).animate().alpha(0).setStartDelay(100);
                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).animate().alpha(0).setStartDelay(0);

                    // The rows fade out in reverse order with delays from 300 down to 0 ms, and
                    // the button turns back after 350 ms, so the rows are already transparent when
                    // they are set invisible or gone.
                    v.animate()
                            .rotation((float)0.0)
                            .setStartDelay(350)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length()>0){
                                        ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
                                    }
                                    else{
                                        ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.GONE);
                                    }
                                    ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
                                    ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
                                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
                                }
                            });
                }
                expanded = !expanded;
            }
        });
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action 1 sets the file as the wallpaper.
                handleMediaAction(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).media, 1, MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });

        ((FrameLayout)findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action 3 makes sure the file is in the downloads folder and tells the user where
                // it is.
                handleMediaAction(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).media, 3, MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout)findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action 2 shares the file through the system chooser.
                handleMediaAction(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).media, 2, MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout)findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the category listing for this entry. The tag is passed empty, so the
                // listing filters by category alone.
                startActivity(new Intent(ShowMedia5.this, TagCategory.class).putExtra("category",MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).category).putExtra("typemedia",MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle",MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag",""));
            }
        });

        //recyclertag
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ShowMedia5.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Opens the listing for the tapped chip. Category "0" is passed with the chip's
                // text, so the listing filters by that tag instead of by category.
                startActivity(new Intent(ShowMedia5.this, TagCategory.class).putExtra("category","0").putExtra("typemedia",MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle",MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag",tagList.get(position).text));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));



        //bookmark
        ((FrameLayout)findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bookmarks are one preference string of "|"-separated row ids that starts with
                // the default "0", for example "0|12|40".
                String[] mediaIds=G.preferences.getString("media_bookmark","0").split("\\|");
                int index=-1;
                for (int i=0;i<mediaIds.length;i++){
                    if (mediaIds[i].equals(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).rowId)) {
                        index=i;
                    }
                }
                if (!MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
                    // The index check keeps an id from being added twice when the stored string
                    // and the in-memory flag disagree; adding 55 to "0|12|40" gives "0|12|40|55".
                    if (index==-1){
                        G.preferences.edit().putString("media_bookmark",
                                G.preferences.getString("media_bookmark","0") +"|"+MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();

                    }
                }

                else{
                    // Removal resets the string to "0" and appends each id again except this one
                    // and "0", committing after every append.
                    G.preferences.edit().putString("media_bookmark","0").apply();

                    for (int i=0;i<mediaIds.length;i++){
                        // For example, removing 40 from "0|12|40|55" rebuilds it as "0|12" and
                        // then "0|12|55".
                        if (!mediaIds[i].equals(MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).rowId) && !mediaIds[i].equals("0")){
                            G.preferences.edit().putString("media_bookmark",
                                    G.preferences.getString("media_bookmark","0") +"|"+mediaIds[i]).apply();

                        }
                    }
                    Log.i("bookmark",G.preferences.getString("media_bookmark","0"));
                }
                // The flag on the shared list entry is flipped, so the list screen sees the new
                // state without reading the preferences again.
                MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked=!MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked;
                if (MediaListFragment3.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked){
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha((float) 1.0);
                }
                else
                {
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha((float) 0.3);
                }
                // Tag chips are not affected by bookmarks; only the bookmark icon's alpha changed
                // above.
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Only request code 100, from requestStoragePermission, is handled; results for any other code
     * are passed to the base class only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length>0){
            // Results arrive in the order requested, write then read, and both must be granted
            // before the folders are created.
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.d("permission","onRequestPermissionsResult: External Storage permissions granted");
                File outDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                File outDir2= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + "/ghab/media//");
                if (!outDir2.exists()) {
                    outDir2.mkdirs();
                }
            }
            else{
                Log.d("permission","onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(ShowMedia5.this, "اجازه دسترسی به فایل ها داده نشده", android.widget.Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Runs a wallpaper (1), share (2) or download-notice (3) action on the named file. With
     * permission and the file already under Downloads/ghab/media it acts at once. Otherwise it
     * downloads the file, when a network is available, and downloadMedia runs the same action on
     * completion.
     */
    public void handleMediaAction(String filename,final Integer action,final String mediaType){
        // A one-element array, so the anonymous callback can write a value this method reads
        // afterwards.
        final Boolean[] permissionStatus = {false};

        if (hasStoragePermission()) {
            File outDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            File outDir2= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + "/ghab/media//");
            if (!outDir2.exists()) {
                outDir2.mkdirs();
            }
            // Every action uses the same location, Downloads/ghab/media/ followed by the server
            // file name, so a file downloaded once is reused by later actions.
            String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/"+filename;
            //check if exist
            File file = new File(path);

            // The file counts as present only by existence; a partial file left by an earlier
            // download would also pass this test.
            if(file.exists()){

                    switch (action) {
                        case 1:
                            ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                            ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha((float) 1).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    // The bitmap is decoded after the loading overlay has faded
                                    // in, so the overlay is on screen while the file is decoded
                                    // and the wallpaper is set.
                                    Bitmap largerIcon = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/"+filename);
                                    try {
                                        wallpaperManager.setBitmap(largerIcon);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha((float) 0).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);

                                        }
                                    });
                                    G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                                }
                            });

                            break;
                        case 2:
                            final String photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/"+filename;
                            File imageFileToShare = new File(photoPath);
                            // The file is exposed through a FileProvider URI, not a file path, so
                            // the receiving app can read it; the authority has to match a provider
                            // declared for this package with ".provider" appended.
                            Uri uri = FileProvider.getUriForFile(ShowMedia5.this, getPackageName() + ".provider", imageFileToShare);

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            if (mediaType.equals("0")) {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                                startActivity(Intent.createChooser(shareIntent, "Share Image File"));
                            } else {
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                                startActivity(Intent.createChooser(shareIntent, "Share Video File"));
                            }
                            break;
                        case 3:
                            G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                            break;


            }

            }
            else{
                // Without a network, the user only gets a toast and nothing is downloaded.
                if (isNetworkAvailable()){
                    ensureStoragePermission(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            permissionStatus[0] =true;
                        }
                    });
                    // This flag is true only when the callback ran synchronously, that is when
                    // permission was already held. If a dialog had to be shown, the method returns
                    // here and the user has to tap the action again after granting it.
                    if (permissionStatus[0]!=true)
                        return;
                    progressDialog = new ProgressDialog(ShowMedia5.this);
                    progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    // The dialog ends up determinate, with a range of 0 to 100 that matches the
                    // percentage reported by downloadMedia.
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax(100);
                    progressDialog.show();
                    // The link request and the file download are started independently; the
                    // download does not wait for this request's reply.
                    fetchDownloadLink(filename);
                    // Images and videos are fetched from separate server folders but saved under
                    // the same local name.
                    if (mediaType.equals("0")){
                        downloadMedia(G.siteUrl+"movafaghiat/media/appmedia/image/",filename,action,mediaType);
                    }
                    else{
                        downloadMedia(G.siteUrl+"movafaghiat/media/appmedia/video/",filename,action,mediaType);
                    }
                    // Cancelling the dialog cancels requests by the "DownloadAudio" tag, the tag
                    // downloadMedia sets on its request.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            AndroidNetworking.cancel("DownloadAudio");
                        }
                    });
                }
                else{
                    Toast.makeText(ShowMedia5.this, "دستگاه شما به اینترنت متصل نمی باشد.", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        }
        else{
            // Without storage access, only the permission request is made; the action is not
            // queued and has to be tapped again.
            requestStoragePermission();
        }
    }

    /**
     * Android 11 and above need the all-files-access grant; older versions need both the write and
     * the read runtime permission.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        else
        {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Downloads url + key into Downloads/ghab/media/ under the name key and drives progressDialog.
     * That dialog must already exist, as handleMediaAction ensures. On success, it registers the
     * file with the media scanner and runs the requested action.
     */
    public void downloadMedia(String url,String key,final Integer action,final String mediaType){
        ANRequest.DownloadBuilder downloadAudio=AndroidNetworking.download(
                url+key,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/",
                key
        );
        // This tag lets the cancel listener in handleMediaAction stop the transfer.
        downloadAudio.setTag("DownloadAudio");
        downloadAudio.setPriority(Priority.MEDIUM);
        ANRequest androidNetworking=downloadAudio.build() ;
        androidNetworking.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Percentage computed in double arithmetic, for example 512 of 2048 bytes gives
                // 25. A zero total does not throw but produces a value the dialog cannot use as a
                // percentage.
                int progress=(int)Math.round((double) bytesDownloaded/(totalBytes*1.0)*100.0);
                progressDialog.setProgress(progress);
            }
        });
        androidNetworking.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The dialog is dismissed before scanning, so the scan and the action run after
                // the progress is gone.
                progressDialog.dismiss();
                // Scanning makes the new file appear in the gallery and other media apps; the
                // callback only logs the scanned path and the URI it got.
                MediaScannerConnection.scanFile(
                        ShowMedia5.this,
                        new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/ghab/media/"+key},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                // Log exactly which path got scanned and what URI it got
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                // Repeats the same three actions as the branch in handleMediaAction for a file
                // that already exists, now on the freshly downloaded file.
                switch (action) {
                    case 1:
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha((float) 1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                Bitmap largerIcon = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/"+key);
                                Drawable draw=new BitmapDrawable(largerIcon);
                                try {
                                    wallpaperManager.setBitmap(largerIcon);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate().alpha((float) 0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);

                                    }
                                });
                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });

                        break;
                    case 2:
                        final String photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/ghab/media/"+key;
                        File imageFileToShare = new File(photoPath);
                        Uri uri = FileProvider.getUriForFile(ShowMedia5.this, getPackageName() + ".provider", imageFileToShare);

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (mediaType.equals("0")) {

                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Image File"));
                        } else {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Video File"));
                        }
                        break;
                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;


                }

            }

            @Override
            public void onError(ANError error) {
                // The error toast appears only while the dialog is still showing, so no error
                // toast appears once the user has cancelled the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(ShowMedia5.this, "دریافت فایل با خطا مواجه شد.", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Posts the media file name as "key" to the download-link endpoint when a network is
     * available. Its own client uses 8-second connect, read and write timeouts, and failures are
     * only logged.
     */
    public void fetchDownloadLink(String mediaPath){
        if (isNetworkAvailable()){
            OkHttpClient okHttpClient;
            OkHttpClient.Builder clickBuilder = new OkHttpClient().newBuilder();
            clickBuilder.connectTimeout(8, TimeUnit.SECONDS);
            clickBuilder.readTimeout(8, TimeUnit.SECONDS);
            clickBuilder.writeTimeout(8, TimeUnit.SECONDS);
            okHttpClient = clickBuilder.build();
            // G.baseUrl is used for this request, while files and covers are loaded from
            // G.siteUrl.
            ANRequest.PostRequestBuilder reqBookInfo= AndroidNetworking.post(G.baseUrl+"Get_media_download.php");
            reqBookInfo.addBodyParameter("key",mediaPath);
            reqBookInfo.setPriority(Priority.MEDIUM);
            reqBookInfo.setOkHttpClient(okHttpClient);
            ANRequest anrequest=reqBookInfo.build();
            anrequest.getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject jResponse) {

                }
                @Override
                public void onError(ANError error) {
                    Log.i("main",error.toString());
                }
            });


        }
    }
}
