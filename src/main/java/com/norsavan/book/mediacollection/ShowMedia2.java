/*
 * Shows one entry of the static MediaCollectionFragment2.mediaItems list, picked by the "position"
 * intent extra. A typeMedia "0" entry appears as a still cover image; any other value is treated
 * as a streamed video with tap-to-pause and a mute toggle. Left and right swipes open a new
 * instance for the neighbouring entry and finish this one. An expand button reveals tag, category,
 * share and wallpaper rows. Share, wallpaper and download call handleMediaAction, which uses a
 * copy under Downloads/ghab/media or fetches one with downloadMedia before acting, after storage
 * access has been obtained through settings or runtime permissions.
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
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;
import com.norsavan.book.mediacollection.list.MediaCollectionFragment2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Every handler reads its entry afresh with getIntent().getExtras().getInt("position") from the
 * static list. That index is only correct while MediaCollectionFragment2.mediaItems keeps the
 * contents and order it had when this screen opened. An intent without extras makes those calls
 * throw NullPointerException.
 */
public class ShowMedia2 extends AppCompatActivity {

    ImageView coverImage;
    VideoView videoView;
    /**
     * swipeLayout takes both the play/pause click and the PageFlipTouchListener swipes;
     * expandedButton opens and closes the action rows.
     */
    FrameLayout swipeLayout, expandedButton;
    RecyclerView recyclerView;
    /**
     * Created anew for each download started in handleMediaAction and then read by the progress,
     * complete and error listeners in downloadMedia; it stays null until the first download.
     */
    private ProgressDialog progressDialog;
    private FrameLayout muteButton;
    /**
     * Built over the same tagItems list that onCreate fills, so adding to tagItems followed by
     * notifyDataSetChanged is how the chips appear.
     */
    private TagAdapter tagAdapter;
    /**
     * Callbacks waiting on a runtime permission answer, keyed by the request code that
     * runWithStoragePermission passed to requestPermissions.
     */
    private HashMap<Integer, PermissionCallback> pendingPermissionCallbacks = new HashMap<>();
    /**
     * Next request code handed out by runWithStoragePermission; it starts at 0 and rises by one
     * per request, so keys stay distinct within one instance.
     */
    private int permissionRequestCode = 0;
    /**
     * True while the action rows are open; the expand click picks its animation from this value
     * and flips it at the end of the handler.
     */
    Boolean expanded = false;
    /**
     * Receives the return from the all-files-access settings screen opened by
     * requestStoragePermission.
     */
    private ActivityResultLauncher<Intent> permissionLauncher;

    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when one
     * exists but is not connected; handleMediaAction and requestDownloadLink check this before any
     * request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private interface PermissionCallback {
        void onGranted();
    }

    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, and the
     * constructor runs before onCreate, so the launcher is ready whenever requestStoragePermission
     * fires. The settings screen sends back no useful result code, so the callback checks
     * isExternalStorageManager itself.
     */
    public ShowMedia2() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d("permission", "onActivityResult: ");
                        // Only R and above launch this settings screen, so on older versions a
                        // result arriving here changes nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager()) {
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");

                                // File collapses the doubled separators, so these two paths are
                                // Downloads/ghab and Downloads/ghab/media, the folder that
                                // handleMediaAction and downloadMedia read and write. mkdirs also
                                // creates missing parents, and its boolean result is not checked.
                                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                File fm = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                                if (!fm.exists()) {
                                    fm.mkdirs();
                                }

                            } else {
                                Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");

                                // Reached when the user comes back from settings without granting
                                // all-files access; no folders are made in that case.
                                Toast.makeText(ShowMedia2.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * On R and above it opens the system screen where the user turns on all-files access for this
     * app, and the answer arrives in the permissionLauncher callback. Below R it asks for the two
     * storage runtime permissions with request code 100, which onRequestPermissionsResult answers.
     * Nothing waits for the answer, so the action that triggered the request has to be tapped
     * again.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI makes the settings screen open on this app's own entry rather
                // than on a list of apps.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                permissionLauncher.launch(intent);
            } catch (Exception e) {
                // If the per-app screen cannot be launched, for example when no activity handles
                // that intent and launch throws, the general all-files-access list opens instead,
                // without a package URI.
                Log.e("permission", "requestPermission: catch", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {
            // The array order matters: onRequestPermissionsResult reads grantResults[0] as write
            // and grantResults[1] as read. Code 100 is the request code that handler acts on.
            ActivityCompat.requestPermissions(
                    ShowMedia2.this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    100
            );
        }
    }
    /**
     * Runs the callback immediately below M, when write access is already held, or on R and above
     * when all-files access is granted. Otherwise it
     * asks for the permission and stores the callback under a fresh request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithStoragePermission(PermissionCallback callback) {
        // The three tests short-circuit from left to right. checkSelfPermission, an M API, is
        // therefore only reached on M and above, and isExternalStorageManager only on R and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
            callback.onGranted();
        } else {
            // Post-increment: the first pending request gets key 0, the next one 1, and so on.
            int requestKey = permissionRequestCode++;
            pendingPermissionCallbacks.put(requestKey, callback);
            // This is the Activity method added in M, which the @TargetApi annotation covers; the
            // grant result comes back through onRequestPermissionsResult carrying requestKey as
            // its request code.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestKey
            );
        }
    }

    /**
     * Holds one TagItem per "-"-separated piece of the current entry's tag. TagAdapter renders
     * this list, and the tag click handler reads the text from it by the clicked position.
     */
    public ArrayList<TagItem> tagItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media2);
        // setStatusBarColor exists only from Lollipop onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        coverImage = findViewById(R.id.cover);
        videoView = findViewById(R.id.videoView);
        swipeLayout = findViewById(R.id.swipe);
        recyclerView = findViewById(R.id.recycle);
        muteButton = findViewById(R.id.mute_btn);
        tagAdapter = new TagAdapter(ShowMedia2.this, tagItems);
        recyclerView.setAdapter(tagAdapter);
        // With reverseLayout set to true, the horizontal chips are laid out from the right edge,
        // so the first tag sits at the right end of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(ShowMedia2.this, LinearLayoutManager.HORIZONTAL, true));

        // Tags are stored as a single "-"-separated string
        String[] tagstring = MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        // Example: "sea-sky" yields two chips, "sea" and "sky". An empty tag still splits into one
        // empty string, so one blank chip is added; the tags row is kept GONE in that case further
        // down.
        for (int i = 0; i < tagstring.length; i++) {
            TagItem tagItem = new TagItem();
            tagItem.text = tagstring[i];
            tagItems.add(tagItem);
        }
        // The bookmark icon shows at full opacity for a bookmarked entry and at 0.3 otherwise; the
        // bookmark click applies the same rule again after toggling.
        if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1f);
        } else {
            ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
        }


        // Tells the adapter that its list was filled after the adapter was attached.
        tagAdapter.notifyDataSetChanged();
        String mediaid = MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId;
        // Only the string "0" selects the image branch; every other typeMedia value takes the
        // video branch.
        if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {
            // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations, so the image
            // can run under the status bar. It is set only for images, and only on API 19 and
            // above.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            // The cover URL is G.siteUrl plus a fixed path plus the entry's media file name,
            // loaded into coverImage by Glide.
            Glide.with(ShowMedia2.this).load(G.siteUrl + "movafaghiat/media/appmedia/cover/medium/"
                    + MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media).into(coverImage);


            // No video plays for an image, so the video surface and the mute button are hidden.
            videoView.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.cateroty_title)).setText(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle);
            muteButton.setVisibility(View.INVISIBLE);

        } else {
            // For a video, the cover shown while the stream loads comes from coverVideo, not from
            // media; media names the stream itself further down.
            Glide.with(ShowMedia2.this).load(G.siteUrl + "movafaghiat/media/appmedia/cover/video/medium/"
                    + MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).coverVideo).into(coverImage);

            muteButton.setVisibility(View.VISIBLE);

            ((LinearLayout) findViewById(R.id.video_logo)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.video_len)).setText(
                    MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).lenTime
            );
            // setVideoURI only begins preparing the stream. Playback starts in onPrepared, and the
            // loading animation shown next stays up until then.
            Uri uri = Uri.parse(G.siteUrl + "movafaghiat/media/appmedia/video/" + MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media);
            videoView.setVideoURI(uri);
            ((LottieAnimationView) findViewById(R.id.videoloading)).setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Once the stream is prepared, the cover is hidden to reveal the video and
                    // playback starts. The pause icon then flashes: it is set to 0.3 alpha and
                    // fades to 0 after 1.5 seconds, and when that fade ends the length label is
                    // hidden as well.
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

        }

        expandedButton = findViewById(R.id.expanded);

        // Declared final so the mute click listener can capture it.
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The mute icon starts out matching the device music volume at the moment the screen
        // opens.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
        } else {
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
        }
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle acts on the device-wide music stream, not only on this player.
                // Unmuting sets the volume five steps below the maximum: with a maximum of 15 it
                // becomes 10. Flag 0 means no system volume panel is shown.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    int volumDiff = 5;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - volumDiff, 0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
                } else {
                    // Muting sets the stream volume to 0, which is also the value the next click
                    // tests for.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
                }
            }
        });
        // Only entries with typeMedia "1" react to this tap; for any other value the click does
        // nothing.
        swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("1")) {

                    // Pausing leaves the play button at 0.3 alpha as a visible hint. Resuming
                    // hides it and replays the same pause-icon flash used in onPrepared.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        ((LottieAnimationView) findViewById(R.id.btn_paly_video)).setAlpha(0.3f);

                    } else {
                        videoView.start();
                        ((LottieAnimationView) findViewById(R.id.btn_paly_video)).setAlpha(0f);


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
        // PageFlipTouchListener is subclassed inline here. Only onSwipeRight and onSwipeLeft act;
        // the other callbacks are left empty.
        swipeLayout.setOnTouchListener(new PageFlipTouchListener(ShowMedia2.this) {


            @Override
            public void onSwipeRight() {
                // Going back passes over one item marked skipped. Example: from 5 with item 4
                // skipped, item 3 opens. finish() closes this screen, so swipes replace it instead
                // of stacking copies.
                // An ad first in the list has nothing before it to step to: it counts as the start.
                if (getIntent().getExtras().getInt("position") > (MediaCollectionFragment2.mediaItems.get(0).isAd ? 1 : 0)) {
                    // Example with an ad at index 0: position 1 fails the test above, so nothing
                    // opens. Position 2, with index 1 not an ad, opens index 1.
                    if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position") - 1).isAd) {
                        // The entry two back is opened without its isAd flag being checked.
                        startActivity(new Intent(ShowMedia2.this, ShowMedia2.class).putExtra("position", getIntent().getExtras().getInt("position") - 2));
                    } else {
                        startActivity(new Intent(ShowMedia2.this, ShowMedia2.class).putExtra("position", getIntent().getExtras().getInt("position") - 1));
                    }

                    // Called right after startActivity, so the push_right animation pair replaces
                    // the default transition between the two screens.
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();

                }
            }

            @Override
            public void onSwipeLeft() {
                // Going forward passes over one skipped item the same way. Example: from 5 with
                // item 6 skipped, item 7 opens.
                // An ad last in the list has nothing after it to step to: it counts as the end.
                if (getIntent().getExtras().getInt("position") + 1 < MediaCollectionFragment2.mediaItems.size() - (MediaCollectionFragment2.mediaItems.get(MediaCollectionFragment2.mediaItems.size() - 1).isAd ? 1 : 0)) {
                    // Example with ten entries and an ad last: the bound is 9. Position 7 passes
                    // (8 < 9) and opens index 8, while position 8 fails (9 < 9).
                    if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position") + 1).isAd) {
                        // As in the backward case, the entry two ahead is opened without its isAd
                        // flag being checked.
                        startActivity(new Intent(ShowMedia2.this, ShowMedia2.class).putExtra("position", getIntent().getExtras().getInt("position") + 2));
                    } else {
                        startActivity(new Intent(ShowMedia2.this, ShowMedia2.class).putExtra("position", getIntent().getExtras().getInt("position") + 1));

                    }
                    // Same transition override as in onSwipeRight, using the push_left pair.
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);;
                }
                finish();

            }

            // Vertical swipes and all three taps do nothing on this screen; play and pause go
            // through the separate click listener on swipeLayout.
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
        ((FrameLayout) findViewById(R.id.tags_row)).setAlpha(0f);
        ((FrameLayout) findViewById(R.id.category_row)).setAlpha(0f);
        ((FrameLayout) findViewById(R.id.share_row)).setAlpha(0f);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setAlpha(0f);

        // All four rows start fully transparent. With a non-empty tag, the tags row is INVISIBLE
        // and keeps its space. With a blank tag it is GONE, so the layout closes the gap and the
        // expand click never shows it.
        if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
            ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
        } else {
            ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);
        }
        ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        // Opening rotates the button to 135 degrees and fades the rows in one after another, with
        // delays of 20, 100, 200 and 300 ms. The rows become VISIBLE, and so clickable, only when
        // the rotation ends. Closing fades them out in reverse order (300 down to 0 ms), rotates
        // the button back after 350 ms, and hides the rows when that rotation ends.
        expandedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                if (expanded == false) {

                    // A ViewPropertyAnimator keeps its listener and start delay for later
                    // animations on the same view, so each branch sets both explicitly. Here the
                    // delay is reset to 0 after the closing branch left it at 350.
                    view.animate().rotation(135).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The tags row is shown only when the tag has text, and the wallpaper
                            // row only for image entries, even though all four rows fade to alpha
                            // 1.
                            if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
                            }
                            ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.VISIBLE);
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.VISIBLE);

                            if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {
                                ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(1).setStartDelay(20);
                    ((FrameLayout) findViewById(R.id.category_row)).animate().alpha(1).setStartDelay(100);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(1).setStartDelay(200);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(1).setStartDelay(300);

                } else {


                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(0).setStartDelay(300);
                    ((FrameLayout) findViewById(R.id.category_row)).animate().alpha(0).setStartDelay(200);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(0).setStartDelay(100);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(0).setStartDelay(0);

                    // The 350 ms delay lets the staggered fades start first. The listener then
                    // restores the same visibility states that onCreate starts with.
                    view.animate().rotation(0).setStartDelay(350).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
                            } else {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);
                            }
                            ((FrameLayout) findViewById(R.id.category_row)).setVisibility(View.INVISIBLE);
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
                            ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

                        }
                    });
                }
                // Flipped as soon as the click is handled, before either animation ends.
                expanded = !expanded;
            }
        });


        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 sets the wallpaper; the entry's media file name and typeMedia are passed
                // along.
                handleMediaAction(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 1, MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout) findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 only makes sure the file is on disk and then shows where it was saved.
                handleMediaAction(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 3, MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout) findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 2 shares the file through a chooser.
                handleMediaAction(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).media, 2, MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);

            }
        });
        ((FrameLayout) findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens TagCategory for this entry's category with an empty tag, passing the media
                // type and category title along.
                startActivity(new Intent(ShowMedia2.this, TagCategory.class).putExtra("category", MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).category).putExtra("typemedia", MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", ""));
            }
        });


        // Tapping a chip opens TagCategory by tag instead: category "0" plus the chip's text,
        // looked up in tagItems by adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(ShowMedia2.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                startActivity(new Intent(ShowMedia2.this, TagCategory.class).putExtra("category", "0").putExtra("typemedia", MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", tagItems.get(position).text));
            }

            // Long presses on a chip do nothing.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        ((FrameLayout) findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bookmarks are kept as a "|"-separated list of media ids
                String[] bookmarks = G.preferences.getString("media_bookmark", "0").split("\\|");
                // Ends as the index of the last stored id equal to this entry's rowId, or -1 when
                // that id is absent. Example: "0|12|40" splits into "0", "12" and "40"; for rowId
                // "40" the result is 2.
                int isbookmark = -1;
                for (int x = 0; x < bookmarks.length; x++) {

                    if (bookmarks[x].equals(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId)) {
                        isbookmark = x;
                    }
                }
                // Adding appends "|rowId" only when the id is not stored yet, so repeated adds
                // create no duplicates. Example: "0|12" becomes "0|12|40".
                if (!MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    if (isbookmark == -1) {
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();
                    }

                } else {
                    // Removing rebuilds the string from "0", re-appending each stored id that is
                    // neither this rowId nor "0". Each append reads the stored string and writes
                    // it back extended. Example: removing 12 from "0|12|40" gives "0|40"; every
                    // copy of the id is dropped.
                    G.preferences.edit().putString("media_bookmark", "0").apply();
                    for (int x = 0; x < bookmarks.length; x++) {
                        if (!bookmarks[x].equals(MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).rowId) && !bookmarks[x].equals("0")) {
                            G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + bookmarks[x]).apply();
                        }
                    }
                    // Logs the rebuilt bookmark string under the tag "bookmark".
                    Log.i("bookmark", G.preferences.getString("media_bookmark", "0"));
                }

                // The flag is flipped on the object held in the static list. The branch chosen at
                // the next click, and any screen reading the same list, see the new state.
                MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked = !MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked;


                // Applies the same icon opacity rule as onCreate to the new bookmark state.
                if (MediaCollectionFragment2.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(1f);
                } else {
                    ((ImageView) findViewById(R.id.bookmark_img)).setAlpha(0.3f);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only code 100, sent by requestStoragePermission below R, is acted on here.
        if (requestCode == 100) {
            // An interrupted request delivers empty arrays, which this check skips without showing
            // any message.
            if (grantResults.length > 0) {
                boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Index 1 is READ_EXTERNAL_STORAGE because of the array order used in
                // requestStoragePermission.
                boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (writePermission && readPermission) {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");


                    // On a grant, the same two folders are made as after the settings screen,
                    // ready for the next tap.
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File fm = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
                    if (!fm.exists()) {
                        fm.mkdirs();
                    }

                } else {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");

                    // A denial gets the same toast as the all-files path.
                    Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs one action on an entry's file: 1 sets it as wallpaper, 2 shares it, 3 just reports its
     * folder. Without storage access it only asks for access and returns. With access it creates
     * Downloads/ghab/media and acts at once on a file already there under the same name.
     * Otherwise, when online, it downloads the file through downloadMedia, which performs the same
     * action once the file arrives.
     */
    public void handleMediaAction(final String fileName, final Integer mode, final String type) {
        // A one-element array, because the anonymous callback below can only capture effectively
        // final locals but can still change an array element.
        Boolean[] txHasPermission = {false};
        if (hasStoragePermission()) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File fm = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
            if (!fm.exists()) {
                fm.mkdirs();
            }

            // The file name alone is the cache key: any existing file of that name under
            // ghab/media is used without contacting the server.
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + fileName;
            if (new File(filePath).exists()) {

                // mode is unboxed here. Every caller in this class passes a literal 1, 2 or 3, and
                // any other value does nothing.
                switch (mode) {

                    // The loading overlay fades in first. The decode and setBitmap run only when
                    // that fade ends, so the overlay is on screen while the wallpaper is being
                    // set.
                    case 1:
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                                Bitmap bitmap_ = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + fileName);

                                try {
                                    // An IOException from setBitmap is printed and not rethrown.
                                    wallpaperManager.setBitmap(bitmap_);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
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
                        String filePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + fileName;
                        File imageFile = new File(filePath2);
                        // FileProvider only hands out content URIs for a provider declared with
                        // this authority (the package name plus ".provider") whose paths cover
                        // Downloads/ghab/media. Otherwise getUriForFile throws
                        // IllegalArgumentException.
                        Uri contentUri = FileProvider.getUriForFile(ShowMedia2.this, getPackageName() + ".provider", imageFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("0")) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Image File"));
                        } else {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Video File"));
                        }

                        break;

                    case 3:
                        // The file is already in place, so download mode only shows the folder
                        // message.
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");

                        break;
                    default:
                        break;
                }

            } else {
                // With no copy on disk the network is needed; when offline the user only gets a
                // toast.
                if (isNetworkAvailable()) {
                    runWithStoragePermission(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            txHasPermission[0] = true;
                        }
                    });
                    // The flag turns true only when the callback runs at once, which happens below
                    // M, when WRITE_EXTERNAL_STORAGE is already held, or on R and above when
                    // all-files access is granted. When the permission still
                    // has to be asked for, the callback is parked in pendingPermissionCallbacks,
                    // the flag stays false, and this click shows no dialog and starts no download.
                    if (txHasPermission[0]) {
                        // The dialog ends up determinate: setIndeterminate(false) overrides the
                        // earlier true, and a max of 100 matches the percentage that downloadMedia
                        // reports. Back cancels the dialog; touches outside it do not.
                        progressDialog = new ProgressDialog(ShowMedia2.this);
                        progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");                // show message
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(true);                                       // cancelable with Back key
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCanceledOnTouchOutside(false);                            // cannot cancel with outside touch
                        progressDialog.setMax(100);
                        progressDialog.show();
                        // Posts fileName as the key to the download endpoint; the download below
                        // starts without waiting for that reply.
                        requestDownloadLink(fileName);

                        String downloadLink;
                        // Images and videos live in different server folders, image/ and video/,
                        // chosen by the same "0" test.
                        if (type.equals("0")) {
                            downloadLink = G.siteUrl + "movafaghiat/media/appmedia/image/";
                        } else {
                            downloadLink = G.siteUrl + "movafaghiat/media/appmedia/video/";
                        }
                        // downloadMedia saves to Downloads/ghab/media under the same name, so a
                        // later tap on this entry takes the cached branch above.
                        downloadMedia(downloadLink, fileName, mode, type);
                        // The cancel tag must match the one downloadMedia sets on its request.
                        // Cancelling the dialog with Back cancels every request carrying that tag.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AndroidNetworking.cancel("DownloadAudio");
                            }
                        });
                    }

                } else {
                    Toast.makeText(ShowMedia2.this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();

                }
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * On R and above only all-files access counts; below R both the write and the read runtime
     * permissions must be granted.
     */
    public boolean hasStoragePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
        }

    }

    ;

    /**
     * Downloads link plus fileName into Downloads/ghab/media/fileName, updating progressDialog as
     * bytes arrive. On success it dismisses the dialog, asks the media scanner to index the file,
     * and runs the same mode switch as the cached branch of handleMediaAction. progressDialog must
     * already exist, as handleMediaAction ensures.
     */
    public void downloadMedia(String link, String fileName, final Integer mode, final String type) {


        // Example: link ".../appmedia/video/" with fileName "clip.mp4" fetches
        // ".../appmedia/video/clip.mp4" and writes it as clip.mp4 in the media folder.
        final ANRequest.DownloadBuilder request = AndroidNetworking.download(link + fileName,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/",
                fileName
        );
        // This tag is the one matched by AndroidNetworking.cancel in the cancel listener that
        // handleMediaAction installs.
        request.setTag("DownloadAudio");
        request.setPriority(Priority.MEDIUM);
        final ANRequest androidNetworkingCall = request.build();

        androidNetworkingCall.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Percent of bytes received: 2,500,000 of 10,000,000 gives 25.0, which rounds to
                // 25. Math.round returns a long, which is cast to int for setProgress.
                Double percentage = ((double) bytesDownloaded / ((double) totalBytes * 1.0)) * 100;
                int displayPercentage = (int) Math.round(percentage);

                progressDialog.setProgress(displayPercentage);
            }
        });
        androidNetworkingCall.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The dialog closes first. The scan then runs asynchronously so the file shows up
                // in gallery apps, and its callback only logs the path and the resulting URI.
                progressDialog.dismiss();
                MediaScannerConnection.scanFile(ShowMedia2.this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
                // Same three modes as the cached branch of handleMediaAction, now acting on the
                // freshly written file.
                switch (mode) {

                    case 1:
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
                        ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                                Bitmap bitmap_ = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + fileName);

                                BitmapDrawable background = new BitmapDrawable(bitmap_);
                                try {
                                    wallpaperManager.setBitmap(bitmap_);
                                } catch (IOException e) {
                                    // A failure to set the wallpaper is only printed here.
                                    e.printStackTrace();
                                }
                                ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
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
                        String filePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + fileName;
                        File imageFile = new File(filePath2);
                        Uri contentUri = FileProvider.getUriForFile(ShowMedia2.this, getPackageName() + ".provider", imageFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("0")) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Image File"));
                        } else {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\nدریافت از www.mediaapp.example");
                            startActivity(Intent.createChooser(shareIntent, "Share Video File"));
                        }

                        break;

                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(ANError error) {
                // The toast shows only while the dialog is still up; if Back has already dismissed
                // it, the error passes without a message.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(ShowMedia2.this, "دانلود فایل با خطا مواجه شد.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When online, posts the media key as the form field "key" to G.baseUrl plus
     * "Get_media_download.php" and asks for a JSON object reply. Offline it does nothing.
     */
    public void requestDownloadLink(String mediaid) {
        if (isNetworkAvailable()) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
            // Connect, read and write each get an 8-second timeout on a client built fresh for
            // this one call.
            httpClientBuilder.connectTimeout(8, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(8, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient httpClient = httpClientBuilder.build();

            Log.i("fetch", ShowMedia2.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Get_media_download.php");
            androidNetworking.addBodyParameter("key", mediaid);
            androidNetworking.setPriority(Priority.MEDIUM);
            androidNetworking.setOkHttpClient(httpClient);
            ANRequest androidNetworkingCall = androidNetworking.build();

            // The request runs asynchronously; errors are logged under the tag "main".
            androidNetworkingCall.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                }

                @Override
                public void onError(ANError error) {

                    Log.i("main", error.toString());

                }
            });
        }
    }
}
