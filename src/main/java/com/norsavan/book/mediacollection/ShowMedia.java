/*
 * Shows one entry of the shared MediaListFragment.mediaList, picked by the "position" intent
 * extra, either as a full-screen image or as a video streamed from G.siteUrl, together with its
 * tags, its bookmark state and a fold-out menu of actions. Left and right swipes start a new
 * instance of this same activity at the neighbouring position, stepping over one ad entry, and
 * finish the current one. The wallpaper, share and download actions all go through
 * handleMediaAction. It checks storage access, uses the file already saved under
 * Downloads/ghab/media when there is one, and otherwise downloads it with downloadFile, whose
 * completion then runs the same action. Storage grants come back through settingsLauncher on R and
 * later, or through onRequestPermissionsResult with request code 100. Both only create the
 * folders, so the user must tap the action again. Bookmarks are kept in G.preferences under
 * "media_bookmark" as a "|"-joined list of rowIds that starts with "0".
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
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;
import com.norsavan.book.mediacollection.list.MediaListFragment;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Every lookup into MediaListFragment.mediaList reads getIntent().getExtras().getInt("position")
 * again, so the activity needs that extra and a list that still holds an entry at that index for
 * as long as it is open.
 */
public class ShowMedia extends AppCompatActivity {
    ImageView coverImage;
    VideoView videoView;
    FrameLayout expandedLayout, swipeLayout;
    /**
     * True while the menu rows (tags, category, share, wallpaper) are expanded. The expand
     * button's click listener flips it at the end of each click, without waiting for the
     * animations to finish.
     */
    Boolean isExpanded = false;
    private FrameLayout muteButton;
    RecyclerView recyclerView;
    private TagAdapter tagAdapter;
    /**
     * Holds one TagItem per "-"-separated part of the entry's tag string. The TagAdapter is built
     * on this same list instance, so the tag click handler can index it with the adapter position.
     */
    public ArrayList<TagItem> tagList = new ArrayList<>();
    private interface PermissionCallback { void onGranted(); }
    /**
     * Maps each request code issued by runWithStoragePermission to the callback that was waiting
     * on it.
     */
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Request codes handed out by runWithStoragePermission count upward from 0, one per permission
     * dialog.
     */
    private int nextRequestCode = 0;
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. The settings screen carries no grant in its result, so the
     * callback checks isExternalStorageManager itself.
     */
    private ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            Log.d("permission", "onActivityResult: ");
                            // Only requestAllFilesAccess launches this, and only on R and later,
                            // so older versions need no branch here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Environment.isExternalStorageManager()) {
                                    // perform action when allow permission success
                                    Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                                    // java.io.File collapses the doubled separators, so these two
                                    // calls create Downloads/ghab and then Downloads/ghab/media,
                                    // the folder that handleMediaAction and downloadFile read from
                                    // and write to.
                                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
                                    if(!file.exists()){
                                        file.mkdirs();
                                    }
                                    File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
                                    if(!file2.exists()){
                                        file2.mkdirs();
                                    }
                                } else {
                                    // After a denial the action that led here is not retried, and
                                    // the toast is the only feedback.
                                    Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                                    Toast.makeText(ShowMedia.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

    /**
     * Returns true only when there is an active network that reports itself connected. With no
     * active network at all, for example in airplane mode, getActiveNetworkInfo gives null and the
     * result is false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Binds the views, then fills the tags and bookmark icon from the selected entry. It then
     * shows either the image or the streaming video, and wires up the mute, play/pause, swipe,
     * menu, action, tag and bookmark handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_media);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        coverImage = findViewById(R.id.cover);
        videoView = findViewById(R.id.videoView);
        swipeLayout = findViewById(R.id.swipe);
        recyclerView = findViewById(R.id.recycle);
        muteButton = findViewById(R.id.mute_btn);

        tagAdapter = new TagAdapter(this, tagList);
        recyclerView.setAdapter(tagAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        recyclerView.setLayoutManager(layoutManager);

        // The tag string is split on "-". For example, "sport-life" yields two TagItems. A blank
        // tag string still yields one empty item, but the tags row is then set to GONE further
        // down, so that item is never shown.
        String[] tags = MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        for (int i = 0; i < tags.length; i++) {
            TagItem tagItem = new TagItem();
            tagItem.text = tags[i];
            tagList.add(tagItem);
        }

        // Full opacity marks a bookmarked entry and 0.3 marks an unbookmarked one. The bookmark
        // click handler uses the same two values.
        if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).bookmarked){
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1.0f);
        }
        else{
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
        }

        tagAdapter.notifyDataSetChanged();
        String baseUrl;
        String FileName = MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).rowId;
        // typeMedia "0" takes the image branch. Every other value is handled as a video here,
        // although the tap handler only toggles playback for "1".
        if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")){//عکس
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars, so the image
                // fills the whole screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            // Only the medium-size cover is shown here. The full image is fetched from the
            // "image/" path later, when an action needs the file.
            baseUrl = "movafaghiat/media/appmedia/cover/medium/";
            Glide.with(ShowMedia.this)
                    .load(G.siteUrl+baseUrl+MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).media)
                    .into(coverImage);
            videoView.setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.cateroty_title)).setText(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).categoryTitle);
            muteButton.setVisibility(View.INVISIBLE);
        }
        else{//ویدیو
            // For a video the cover thumbnail stays on screen as a placeholder until the player
            // reports that it is prepared.
            baseUrl = "movafaghiat/media/appmedia/cover/video/medium/";
            Glide.with(ShowMedia.this)
                    .load(G.siteUrl+baseUrl+MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).coverVideo)
                    .into(coverImage);
            muteButton.setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.video_logo)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.video_len)).setText(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).lenTime);

            // baseUrl is reused here for the stream path, so the value above only served the cover
            // load.
            baseUrl = "movafaghiat/media/appmedia/video/";

            Uri videoLink = Uri.parse(G.siteUrl+baseUrl+MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).media);

            // The video streams straight from the server. Nothing is saved to storage unless an
            // action asks for a download.
            videoView.setVideoURI(videoLink);

            ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.VISIBLE);
            // Once the stream is ready, the cover and the loading animation are hidden and
            // playback starts. The pause icon is shown at 0.3 alpha and fades to 0 after a 1.5 s
            // delay. The video length label is hidden when that fade ends.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    coverImage.setVisibility(View.INVISIBLE);

                    videoView.requestFocus();
                    videoView.start();

                    ((LottieAnimationView)findViewById(R.id.videoloading)).setVisibility(View.INVISIBLE);

                    ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.pause_ico)).setAlpha(0.3f);
                    ((ImageView)findViewById(R.id.pause_ico)).animate()
                            .alpha(0.f).setStartDelay(1500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ((TextView)findViewById(R.id.video_len)).setVisibility(View.INVISIBLE);
                                }
                            });
                }
            });
            ((TextView)findViewById(R.id.cateroty_title)).setText("ویدیو");
        }

        expandedLayout = findViewById(R.id.expanded);

        // Kept as a local because the mute click listener below captures it.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // The icon reflects the music stream volume at the moment the screen opens. Changes made
        // outside this screen are not tracked afterwards.
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){ ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off)); }
        else{ ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on)); }

        // The button changes the device-wide STREAM_MUSIC volume, not just this video. Unmuting
        // sets the volume to the maximum minus 5, so a stream maximum of 15 becomes 10. Flag 0
        // suppresses the system volume panel.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)-5, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    ((ImageView)findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
                }
            }
        });

        // A tap pauses or resumes playback only for typeMedia "1". Pausing shows the play button
        // at 0.3 alpha. Resuming hides it and repeats the same fading pause-icon sequence used in
        // onPrepared.
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")){//ویدیو
                    if(videoView.isPlaying()){
                        videoView.pause();
                        ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha(0.3f);
                    }
                    else{
                        videoView.start();
                        ((LottieAnimationView)findViewById(R.id.btn_paly_video)).setAlpha(0.f);
                        ((ImageView)findViewById(R.id.pause_ico)).setVisibility(View.VISIBLE);
                        ((ImageView)findViewById(R.id.pause_ico)).setAlpha(0.3f);
                        ((ImageView)findViewById(R.id.pause_ico)).animate()
                                .alpha(0.f).setStartDelay(1500)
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

        // Only horizontal swipes do anything on this listener. The tap and vertical swipe
        // callbacks are left empty.
        swipeLayout.setOnTouchListener(new PageFlipTouchListener(this) {
            @Override
            public void onCenterTap() {
            }

            @Override
            public void onLeftTap() {
            }

            @Override
            public void onRightTap() {
            }

            @Override
            public void onSwipeDown() {
            }

            // Moves to the next position, or two ahead when the next entry is an ad. For example,
            // from position 4 with entry 5 an ad, the new screen opens at 6.
            @Override
            public void onSwipeLeft() {
                // Show next media and set position
                if(getIntent().getExtras().getInt("position") < MediaListFragment.mediaList.size() - 1){
                    if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")+1).isAd){
                        startActivity(new Intent(ShowMedia.this, ShowMedia.class).putExtra("position", getIntent().getExtras().getInt("position")+2));
                    }
                    else{
                        startActivity(new Intent(ShowMedia.this, ShowMedia.class).putExtra("position", getIntent().getExtras().getInt("position")+1));
                    }
                    // Called right after startActivity, so the new screen slides in from the right
                    // side.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                // finish runs even when there is no next entry, so swiping left on the last entry
                // closes this screen and returns to whatever was below it.
                finish();
            }

            // Moves to the previous position, or two back when the previous entry is an ad. For
            // example, from 3 with entry 2 an ad, the new screen opens at 1. At position 0 nothing
            // happens and this screen stays open, unlike a left swipe on the last entry.
            @Override
            public void onSwipeRight() {
                // Show previous media and set position
                if(getIntent().getExtras().getInt("position") > 0){
                    if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")-1).isAd){
                        startActivity(new Intent(ShowMedia.this, ShowMedia.class).putExtra("position", getIntent().getExtras().getInt("position")-2));
                    }
                    else{
                        startActivity(new Intent(ShowMedia.this, ShowMedia.class).putExtra("position", getIntent().getExtras().getInt("position")-1));
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                }
            }

            @Override
            public void onSwipeUp() {
            }
        });

        ((FrameLayout)findViewById(R.id.tags_row)).setAlpha(0f);
        ((FrameLayout)findViewById(R.id.category_row)).setAlpha(0f);
        ((FrameLayout)findViewById(R.id.share_row)).setAlpha(0f);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setAlpha(0f);

        // The trimmed tag length decides how the tags row hides. A blank tag makes it GONE so it
        // takes no space, and otherwise it is INVISIBLE until the menu expands. All menu rows also
        // start at alpha 0 so the expand animation can fade them in.
        int haveTag = MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).tag.trim().length();
        if(haveTag > 0 ){ ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE); }else{ ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.GONE); }
        ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

        // Expanding rotates the button to 135 degrees and fades the rows in at 20, 100, 200 and
        // 300 ms. The rows only become VISIBLE once the rotation ends. Collapsing fades them out
        // in reverse order, rotates the button back after 350 ms, and then hides the rows again.
        expandedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isExpanded == false){
                    (view).animate()
                            .rotation(135).setStartDelay(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    int haveTag = MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).tag.trim().length();
                                    if(haveTag > 0 ){ ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.VISIBLE); }
                                    ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.VISIBLE);
                                    ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.VISIBLE);
                                    // Only images (typeMedia "0") get the wallpaper row, so a
                                    // video never offers the wallpaper action.
                                    if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")){ ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE); }
                                }
                            });

                    ((FrameLayout)findViewById(R.id.tags_row)).animate().alpha(1f).setStartDelay(20);
                    ((FrameLayout)findViewById(R.id.category_row)).animate().alpha(1f).setStartDelay(100);
                    ((FrameLayout)findViewById(R.id.share_row)).animate().alpha(1f).setStartDelay(200);
                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).animate().alpha(1f).setStartDelay(300);
                } else {
                    ((FrameLayout)findViewById(R.id.tags_row)).animate().alpha(0f).setStartDelay(300);
                    ((FrameLayout)findViewById(R.id.category_row)).animate().alpha(0f).setStartDelay(200);
                    ((FrameLayout)findViewById(R.id.share_row)).animate().alpha(0f).setStartDelay(100);
                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).animate().alpha(0f).setStartDelay(0);

                    (view).animate()
                            .rotation(0).setStartDelay(350)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    int haveTag = MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).tag.trim().length();
                                    if(haveTag > 0 ){((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE); }else{ ((FrameLayout)findViewById(R.id.tags_row)).setVisibility(View.GONE); }
                                    ((FrameLayout)findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
                                    ((FrameLayout)findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
                                    ((FrameLayout)findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
                                }
                            });
                }
                // The flag flips as soon as the click is handled, so a second tap during an
                // animation starts the opposite sequence at once.
                isExpanded = !isExpanded;
            }
        });

        ((FrameLayout)findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's media field serves both as the remote file name and as the local
                // name under Downloads/ghab/media.
                handleMediaAction(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).media, 1, MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout)findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 handleMediaAction(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).media, 3, MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout)findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMediaAction(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).media, 2, MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout)findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TagCategory for the entry's own category, passing an empty tag so no tag
                // filter is applied.
                startActivity(new Intent(ShowMedia.this, TagCategory.class).putExtra("category", MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).category).putExtra("typemedia", MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", ""));
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tag tap opens TagCategory with category "0" and the tapped tag's text. The
                // adapter position indexes tagList directly because the adapter shows that same
                // list.
                startActivity(new Intent(ShowMedia.this, TagCategory.class).putExtra("category", "0").putExtra("typemedia", MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", tagList.get(position).text));
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        ((FrameLayout) findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored string defaults to "0" and always keeps that first element, for
                // example "0|12|40", so splitting on "|" yields the sentinel plus one rowId per
                // bookmark.
                String currentBook= G.preferences.getString("media_bookmark", "0");
                String[] books = currentBook.split("\\|");
                int selected = -1;
                // selected ends as the index of the last element equal to this entry's rowId, or
                // -1 when the rowId is not stored.
                for (int i=0; i<books.length; i++){
                    if(books[i].equals(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).rowId)) {
                        selected = i;
                    }
                }

                // When adding, the rowId is appended only if it is not already stored, so repeated
                // taps cannot create duplicates. For example, "0|12" becomes "0|12|40".
                if(!MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).bookmarked){
                    if(selected == -1) {
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).rowId).apply();
                    }
                }
                else{
                    // Removing rebuilds the list from "0", re-appending every element except this
                    // rowId and any "0". For example, removing 12 from "0|12|40" leaves "0|40".
                    // Each getString sees the previous apply because apply updates the in-memory
                    // preferences at once.
                    G.preferences.edit().putString("media_bookmark", "0").apply();
                    for(int i=0; i<books.length; i++){
                        if(books[i].equals(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).rowId) || books[i].equals("0")){
                            continue;
                        }
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + books[i]).apply();
                    }
                    Log.i("bookmark", G.preferences.getString("media_bookmark", "0"));
                }

                // The flag is flipped on the shared list entry itself, so the list screen sees the
                // new bookmark state without reloading.
                MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).bookmarked = !MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).bookmarked;
                if(MediaListFragment.mediaList.get(getIntent().getExtras().getInt("position")).bookmarked){
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1.0f);
                }
                else{
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
                }

                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * On R and later this opens the settings page for this app's all-files access through
     * settingsLauncher. If that intent fails to launch, it falls back to the general all-files
     * access list. Older versions get a runtime request for write and read with code 100, answered
     * in onRequestPermissionsResult.
     */
    private void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                settingsLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                settingsLauncher.launch(intent);
            }
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    100
            );
        }
    }

    /**
     * Runs the callback synchronously when the system is below M, when WRITE_EXTERNAL_STORAGE is
     * granted, or when hasStoragePermission is true. Otherwise it stores the callback under a
     * fresh request code and asks for WRITE_EXTERNAL_STORAGE, which makes the caller return before
     * any grant.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithStoragePermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !hasStoragePermission()) {
            int code = nextRequestCode++;
            pendingCallbacks.put(code, callback);
            requestPermissions(
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    code
            );
        } else {
            callback.onGranted();
        }
    }

    /**
     * Only request code 100, issued by requestAllFilesAccess, is handled. Its results arrive in
     * the order requested, write first and then read, and both must be granted.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        // grantResults can be empty when the request is interrupted, hence the length check before
        // the results are read.
        if (requestCode == 100 && grantResults.length > 0)
        {
            boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (writeStorage && readStorage)
            {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                // Same folder creation as in settingsLauncher: Downloads/ghab, then
                // Downloads/ghab/media.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
                if(!file.exists()){
                    file.mkdirs();
                }
                File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
                if(!file2.exists()){
                    file2.mkdirs();
                }
            }
            else
            {
                // As with the settings path, a denial only shows a toast, and the action has to be
                // started again.
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dispatches one of the three actions. It uses the saved copy when one exists, otherwise it
     * starts a download whose completion runs the action, and without storage access it only
     * requests that access.
     */
    public void handleMediaAction(String fileName, Integer type, String mediaType){ // 1:setwall, 2:share, 3:download
        // A one-element array lets the anonymous callback below write a value this method can read
        // afterwards, since captured locals must be effectively final.
        Boolean[] granted = new Boolean[]{false};

        // Without access the method only starts the access request and returns, so the action runs
        // only on a later tap after access is granted.
        if(hasStoragePermission()){
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"//ghab//");
            if(!file.exists()){
                file.mkdirs();
            }
            File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media//");
            if(!file2.exists()){
                file2.mkdirs();
            }
            // The existence of Downloads/ghab/media/<fileName> alone decides between acting on the
            // saved file and downloading it first.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/"+fileName;
            File fileExist = new File(path);
            if(fileExist.exists()){//بررسی میکند آیا فایل موردنظر دانلود شده است یا خیر
                switch (type){

                    // The loading overlay fades in first, and the wallpaper is set only when that
                    // fade ends, so the overlay is on screen while the bitmap is decoded and
                    // applied on the main thread. The success message follows whether or not
                    // setBitmap threw.
                    case 1:
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);

                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate()
                                .alpha(1.f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                                        // BitmapFactory.decodeFile returns null when the file
                                        // cannot be decoded as an image.
                                        Bitmap icon = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/"+fileName);
                                        try {
                                            wallpaperManager.setBitmap(icon);
                                        } catch (IOException exception) {
                                            exception.printStackTrace();
                                        }

                                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate()
                                                .alpha(0.f)
                                                .setListener(new AnimatorListenerAdapter() {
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
                        String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/"+fileName;
                        File imageFileToShare = new File(path2);
                        // FileProvider turns the file into a content URI that other apps can open.
                        // The authority package name + ".provider" has to match a provider
                        // declared with that authority.
                        Uri uri = FileProvider.getUriForFile(this, getPackageName()+".provider", imageFileToShare);
                        Intent intent_img = new Intent(Intent.ACTION_SEND);
                        if(mediaType.equals("0")){//share image
                            intent_img.setType("image/*");
                            intent_img.putExtra(Intent.EXTRA_STREAM, uri);
                            intent_img.putExtra(Intent.EXTRA_TEXT,
                                    "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                            "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent_img, "Share Image File"));//Intent opens chooser to show apps that can share the image.

                        }
                        else{//share video
                            intent_img.setType("video/*");
                            intent_img.putExtra(Intent.EXTRA_STREAM, uri);
                            intent_img.putExtra(Intent.EXTRA_TEXT,
                                    "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                            "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent_img, "Share Video File"));
                        }
                        break;
                    case 3:
                        // For the download action an existing file needs no work, so only its
                        // location is shown.
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }
            } else{//اگر فایل وجود نداشت
                // A missing file needs the network, so without a connection the action ends with a
                // toast.
                if(isNetworkConnected()){
                    runWithStoragePermission( new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            granted[0] = true;
                        }
                    } );
                    // The callback only sets granted[0] when it runs inside
                    // runWithStoragePermission itself, which happens when write or all-files access
                    // is already held or on systems before M. When a permission dialog is shown
                    // instead, this check sees false and no download starts from this tap.
                    if(granted[0]){
                        // progressDialog is the field that downloadFile's listeners update and
                        // dismiss, so it has to be assigned before downloadFile is called.
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                        // The indeterminate setting is reset to false a few lines below, so the
                        // dialog ends up as a determinate horizontal bar from 0 to 100.
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(true);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMax(100);

                        progressDialog.show();
                        // requestDownloadInfo sends the file name to the server in parallel. Its
                        // response is not used, and the download below does not wait for it.
                        requestDownloadInfo(fileName);
                        if(mediaType.equals("0")){
                            // Images are downloaded at full size from the "image/" path and videos
                            // from "video/", the same path that is used for streaming.
                            downloadFile(G.siteUrl+"movafaghiat/media/appmedia/image/", fileName, type, mediaType);
                        }
                        else{//ویدیو
                            downloadFile(G.siteUrl+"movafaghiat/media/appmedia/video/", fileName, type, mediaType);
                        }

                        // Cancelling the dialog cancels every request tagged "DownloadAudio",
                        // which is the tag downloadFile sets. The download's onError then
                        // dismisses the dialog.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AndroidNetworking.cancel("DownloadAudio");
                            }
                        });
                    }
                }
                else{
                    Toast.makeText(this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else{
            requestAllFilesAccess();
        }
    }

    /**
     * On R and later only all-files access counts, so granted runtime permissions alone are not
     * enough there. Earlier versions need both WRITE and READ external storage.
     */
    public boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();
        int w = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int r = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return w == PackageManager.PERMISSION_GRANTED
                && r == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Set by handleMediaAction before each download and used by the progress, completion and error
     * listeners in downloadFile.
     */
    private ProgressDialog progressDialog;
    /**
     * Downloads baseUrl + FileName into Downloads/ghab/media under the same name. The request is
     * tagged "DownloadAudio" so the dialog's cancel listener can stop it, and on completion the
     * same action switch as in handleMediaAction runs on the new file.
     */
    public void downloadFile(String baseUrl, String FileName, Integer actionType, String mediaType){
        Log.i("dowload_error", baseUrl+FileName);

        ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(baseUrl+FileName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/", FileName);
        downloadBuilder.setTag("DownloadAudio");
        downloadBuilder.setPriority(Priority.MEDIUM);

        ANRequest request = downloadBuilder.build();

        request.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // The fraction is turned into a whole percent for the 0..100 dialog. For example,
                // 512000 of 2048000 bytes gives 0.25, which becomes 25.
                double progressPercentage = (long) (bytesDownloaded)/(totalBytes * 1.0);
                int progress = (int) Math.round(progressPercentage * 100);
                progressDialog.setProgress(progress);
            }
        });

        request.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The dialog is dismissed first, then the media scanner is asked to index the new
                // file so gallery and player apps can find it. The scan finishes asynchronously
                // and its result is only logged.
                progressDialog.dismiss();
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/ghab/media/"+FileName);
                MediaScannerConnection.scanFile(ShowMedia.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/ghab/media/"+FileName},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

                // actionType carries the same codes as handleMediaAction, 1 for wallpaper, 2 for
                // share and 3 for download, applied here to the file just saved.
                switch (actionType){
                    case 1:
                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);

                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate()
                                .alpha(1.f)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                                        Bitmap icon = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/"+FileName);
                                        Drawable dr = new BitmapDrawable(icon);
                                        try {
                                            // On N and later the lock screen wallpaper is set
                                            // first with FLAG_LOCK. The plain setBitmap call after
                                            // it runs on every version.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                wallpaperManager.setBitmap(icon, null, true, WallpaperManager.FLAG_LOCK);
                                            }
                                            wallpaperManager.setBitmap(icon);
                                        } catch (IOException exception) {
                                            exception.printStackTrace();
                                        }

                                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).animate()
                                                .alpha(0.f)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        ((FrameLayout)findViewById(R.id.setwallpaper_loading)).setVisibility(View.INVISIBLE);
                                                    }
                                                });

                                        // The success message is shown even when setBitmap threw,
                                        // because the catch block above only prints the stack
                                        // trace.
                                        G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                                    }
                                });
                        break;
                    case 2:
                        String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/ghab/media/"+FileName;
                        File imageFileToShare = new File(path2);
                        // Uses the same package name + ".provider" authority as the share path in
                        // handleMediaAction.
                        Uri uri = FileProvider.getUriForFile(ShowMedia.this, ShowMedia.this.getPackageName()+".provider", imageFileToShare);
                        Intent intent_img = new Intent(Intent.ACTION_SEND);
                        if(mediaType.equals("0")){//share image
                            intent_img.setType("image/*");
                            intent_img.putExtra(Intent.EXTRA_STREAM, uri);
                            intent_img.putExtra(Intent.EXTRA_TEXT,
                                    "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                            "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent_img, "Share Image File"));//Intent opens chooser to show apps that can share the image.
                        }
                        else{//share video
                            intent_img.setType("video/*");
                            intent_img.putExtra(Intent.EXTRA_STREAM, uri);
                            intent_img.putExtra(Intent.EXTRA_TEXT,
                                    "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                            "دریافت از www.media-app.example");
                            startActivity(Intent.createChooser(intent_img, "Share Video File"));
                        }
                        break;
                    case 3:
                        // The download action needs nothing beyond the completed download, so it
                        // only reports the folder.
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }
            }

            @Override
            public void onError(ANError error) {
                // Dismissing the dialog here also closes it after a failed or cancelled download,
                // and the toast reports the failure.
                Log.i("dowload_error", error.toString());
                progressDialog.dismiss();
                Toast.makeText(ShowMedia.this, "خطا در دریافت فایل", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only while connected. It sends a GET to G.baseUrl + "Get_media_download.php" with the
     * file name as "key", logs any error and ignores a successful response.
     */
    public void requestDownloadInfo(String key){
        if(isNetworkConnected()){
            // Each call builds its own OkHttpClient with 8-second connect, read and write
            // timeouts. The client is attached only to this request, so other AndroidNetworking
            // calls keep their own settings.
            final OkHttpClient client2 = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS).build();

            Log.i("fetch", ShowMedia.class.getName()+"1");

            ANRequest.GetRequestBuilder requestBuilder = AndroidNetworking.get(G.baseUrl+"Get_media_download.php");
            requestBuilder.addQueryParameter("key", key);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(client2);

            ANRequest requestFetch = requestBuilder.build();
            requestFetch.getAsJSONObject(new JSONObjectRequestListener()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                }

                @Override
                public void onError(ANError error)
                {
                    Log.i("main", error.toString());
                }

            });
        }
    }
}
