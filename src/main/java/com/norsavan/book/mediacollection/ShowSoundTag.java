/*
 * Plays one audio item picked from a media list passed in the launching intent, lists its tags,
 * and offers bookmark, share, wallpaper, download and category actions. onCreate looks up the
 * current item by the "position" extra, builds tag entries by splitting its tag string on "-",
 * starts playback in the shared G.mediaPlayer, and runs a handler loop that refreshes the seek bar
 * and position text once a second until onDestroy. Share, wallpaper and download all go through
 * performMediaAction. It acts at once on a file already in Downloads/ghab/media; otherwise it
 * checks network and permission, shows a progress dialog and calls downloadMedia, whose completion
 * runs the same action switch. Storage access is requested through the all-files settings screen
 * on Android 11+ and through runtime permissions with request code 100 below that.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;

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

public class ShowSoundTag extends AppCompatActivity {

    /**
     * Full list received from the intent; the current item is read from it again by the "position"
     * extra at every use rather than being cached, so every handler sees the same MediaItem
     * object.
     */
    public ArrayList<MediaItem> mediaItems;
    ImageView cover;
    FrameLayout expandButton;
    RecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * Backing list for TagAdapter, filled once in onCreate from the current item's tag string;
     * RecyclerView positions index straight into it.
     */
    public ArrayList<TagItem> tags = new ArrayList<>();
    /**
     * True while the tag, share and wallpaper rows are shown; flipped on every tap of
     * expandButton.
     */
    Boolean expanded = false;
    /**
     * Track length in whole seconds, also used as the seek bar maximum.
     */
    private int duration;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private FrameLayout muteButton;
    /**
     * Drives the once-per-second progress loop started in onCreate; its pending callbacks are
     * cleared in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Created fresh for each download in performMediaAction and updated and dismissed by the
     * callbacks in downloadMedia, so it must exist before downloadMedia is called.
     */
    private ProgressDialog progressDialog;

    /**
     * True only when there is an active network and it reports itself connected; a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sound_tag);
        // The list must arrive as a serialized ArrayList under "allItem" together with an int
        // "position" extra; a missing list leaves this null and the first mediaItems.get below
        // throws.
        mediaItems = (ArrayList<MediaItem>) getIntent().getSerializableExtra("allItem");
        cover = findViewById(R.id.cover);
        VideoView video = findViewById(R.id.videoView);
        // Status and navigation bar colour setters exist only from Lollipop on, so older devices
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_dark));
        }
        recyclerView = findViewById(R.id.recycle);
        adapter = new TagAdapter(this, tags);
        recyclerView.setAdapter(adapter);
        muteButton = findViewById(R.id.mute_btn);
        seekBar = findViewById(R.id.seekBar);
        positionText = findViewById(R.id.txtPos);
        durationText = findViewById(R.id.txtDur);
        // Horizontal with reversed layout, so the first tag is placed at the end side (the right
        // in a left-to-right layout) and later tags run back toward the start.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.setReverseLayout(true);
        recyclerView.setLayoutManager(llm);
        // Split takes a regex, hence the escaped hyphen; "a-b-c" gives three tags. An empty tag
        // string still yields one TagItem with empty text, since splitting "" returns a single
        // empty element.
        String[] tagArray = mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
        for (int i = 0; i < tagArray.length; i++) {
            TagItem tagItem = new TagItem();
            tagItem.text = tagArray[i];
            tags.add(tagItem);

        }
        // Bookmark icon is fully opaque when bookmarked and dimmed to 30% otherwise; the same rule
        // is reapplied after each bookmark toggle.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
            findViewById(R.id.bookmark_img).setAlpha(1f);
        } else {
            findViewById(R.id.bookmark_img).setAlpha(.3f);
        }

        // One notify after the bulk add, since tags were appended to the adapter's list directly.
        adapter.notifyDataSetChanged();


        String moavaghiatTage = mediaItems.get(getIntent().getExtras().getInt("position")).rowId;
        // Tints the track white and the thumb a cyan shade; SRC_IN keeps each drawable's shape and
        // replaces its colour.
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.parseColor("#04f5ff"), PorterDuff.Mode.SRC_IN);
        // Called on the UI thread, so run executes immediately; it then reposts itself every 1000
        // ms, forming a loop. Progress is in seconds: a position of 75500 ms becomes 75 and is
        // shown as "01:15".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (G.mediaPlayer != null) {

                    int mCurrentPosition = G.mediaPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(mCurrentPosition);
                    positionText.setText(formatTime(mCurrentPosition));
                }
                handler.postDelayed(this, 1000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the loop's own setProgress calls arrive with fromUser
                // false, so they never trigger a seek back into the player. Progress seconds are
                // converted to milliseconds, e.g. 42 seeks to 42000.
                if (G.mediaPlayer != null && fromUser) {
                    G.mediaPlayer.seekTo(progress * 1000);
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
        // Stream address is G.siteUrl, the audio folder path, then the item's media file name.
        Uri audio_url = Uri.parse(G.siteUrl + "media/appmedia/audio/" + mediaItems.get(getIntent().getExtras().getInt("position")).media);
        // G.mediaPlayer is a shared static, so a track still playing from another screen is
        // stopped before the reference is replaced.
        if (G.mediaPlayer != null && G.mediaPlayer.isPlaying()) G.mediaPlayer.stop();
        // MediaPlayer.create returns null if the source cannot be prepared; then duration and the
        // seek bar maximum stay unset and the progress loop skips its update.
        G.mediaPlayer = MediaPlayer.create(ShowSoundTag.this, audio_url);
        if (G.mediaPlayer != null) {
            // Milliseconds to whole seconds by integer division, e.g. 183700 ms gives 183 and a
            // duration label of "03:03".
            duration = (int) G.mediaPlayer.getDuration() / 1000;
            seekBar.setMax(duration);
            durationText.setText(formatTime(duration));
            G.mediaPlayer.start();
        }


        expandButton = findViewById(R.id.expanded);

        // Mute icon is chosen from the current music stream volume at start, not from any saved
        // state.
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
        } else {
            ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
        }
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between silent and a level five steps below the maximum, e.g. 10 when
                // the maximum is 15; the flags value 0 changes the volume without showing the
                // system volume panel.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC) - 5, 0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 00, 0);
                    ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
                }
            }
        });
        // Tapping the cover pauses a playing track or resumes a paused one; nothing happens if the
        // player could not be created.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G.mediaPlayer != null) {
                    if (G.mediaPlayer.isPlaying()) {

                        G.mediaPlayer.pause();
                    } else {
                        G.mediaPlayer.start();
                    }
                }
            }
        });

        ((FrameLayout) findViewById(R.id.tags_row)).setAlpha(0);
        ((FrameLayout) findViewById(R.id.share_row)).setAlpha(0);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setAlpha(0);
        // Action rows start transparent; the tags row is INVISIBLE when the item has tags and GONE
        // when the trimmed tag string is empty, so it takes no space and is never shown.
        if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
            ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
        } else {
            ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);

        }
        ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);

        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);

        // Expanding rotates the button to 135 degrees and fades the rows in; collapsing reverses
        // this. Visibility is changed only in the rotation's end listener, while the fades start
        // straight away.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {

                    // After the rotation ends, the tags row appears only if the item has tags,
                    // share always appears, and wallpaper appears only for typeMedia "0". Fade
                    // delays of 20, 200 and 300 ms stagger the rows top to bottom.
                    v.animate().rotation(135).setStartDelay(0L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
                            }
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.VISIBLE);

                            // Only images can be set as wallpaper
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia.equals("0")) {
                                ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.VISIBLE);
                            }
                        }

                    });

                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(1).setStartDelay(20L);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(1).setStartDelay(200);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(1).setStartDelay(300);


                } else {
                    ((FrameLayout) findViewById(R.id.tags_row)).animate().alpha(0).setStartDelay(300L);
                    ((FrameLayout) findViewById(R.id.share_row)).animate().alpha(0).setStartDelay(100L);
                    ((FrameLayout) findViewById(R.id.setwallpaper_row)).animate().alpha(0).setStartDelay(0L);

                    // Rows fade out in reverse order (wallpaper at 0, share at 100, tags at 300
                    // ms), then the button rotates back after 350 ms. Its end listener restores
                    // the same INVISIBLE or GONE rule used at start.
                    v.animate().rotation(0).setStartDelay(350L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
                            } else {
                                ((FrameLayout) findViewById(R.id.tags_row)).setVisibility(View.GONE);
                            }
                            ((FrameLayout) findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);
                            ((FrameLayout) findViewById(R.id.setwallpaper_row)).setVisibility(View.INVISIBLE);
                        }
                    });


                }
                // The state flips on the tap itself, not when the animations finish, so a second
                // tap during an animation runs the opposite branch.
                expanded = !expanded;
            }
        });


        ((FrameLayout) findViewById(R.id.setwallpaper_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 1 sets the item's file as wallpaper.
                performMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media, 1, mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout) findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 3 only ensures the file is saved locally and reports where.
                performMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media, 3, mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout) findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 2 shares the local file through a chooser.
                performMediaAction(mediaItems.get(getIntent().getExtras().getInt("position")).media, 2, mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
            }
        });
        ((FrameLayout) findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category list for this item's category, media type and title, with an
                // empty tag filter.
                startActivity(new Intent(ShowSoundTag.this, TagCategory.class)
                        .putExtra("category", mediaItems.get(getIntent().getExtras().getInt("position")).category)
                        .putExtra("typemedia", mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia)
                        .putExtra("categorytitle", mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle)
                        .putExtra("tag", ""));
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the tag listing filtered by the tapped tag's text, with category "0" and
                // this item's media type; the adapter position indexes tags directly.
                startActivity(new Intent(ShowSoundTag.this, TagSound.class)
                        .putExtra("category", "0")
                        .putExtra("typemedia", mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia)
                        .putExtra("categorytitle", mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle)

                        .putExtra("tag", tags.get(position).text));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ((FrameLayout) findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarks are stored as a "|" separated list of media ids, starting with "0"
                String[] bookmark = G.preferences.getString("media_bookmark", "0").split("\\|");
                // Index of this item's rowId in the stored list, or -1 if absent; with duplicates
                // the last match wins. Only the add branch uses it, to avoid appending an id
                // twice.
                int id = -1;
                for (int i = 0; i < bookmark.length; i++) {
                    if (bookmark[i].equals(mediaItems.get(getIntent().getExtras().getInt("position")).rowId)) {
                        id = i;
                    }
                }
                // Adding appends "|" plus the rowId to the stored string, e.g. "0|12" becomes
                // "0|12|40".
                if (!mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    if (id == -1) {
                        G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0")
                                + "|" + mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();

                    }
                } else {
                    // Removing resets the list to "0" and re-appends every old entry except this
                    // rowId and the leading "0"; e.g. "0|12|40|7" without 40 rebuilds as "0|12|7".
                    // Each append reads back the previous one, which works because apply updates
                    // the in-memory preferences at once.
                    G.preferences.edit().putString("media_bookmark", "0").apply();
                    for (int i = 0; i < bookmark.length; i++) {
                        if (!bookmark[i].equals(mediaItems.get(getIntent().getExtras().getInt("position")).rowId)) {
                            if (!bookmark[i].equals("0")) {
                                G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0")
                                        + "|" + bookmark[i]).apply();
                            }
                        }

                    }


                    Log.i("bookmark", G.preferences.getString("media_bookmark", "0"));

                }
                // Flips the in-memory flag on the shared MediaItem so later taps take the other
                // branch, then refreshes the icon to match.
                mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked = !mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked;
                if (mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
                    findViewById(R.id.bookmark_img).setAlpha(1f);
                } else {
                    findViewById(R.id.bookmark_img).setAlpha(.3f);
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the pending progress-loop callback so it stops reposting once the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Code to run once storage access is confirmed.
     */
    private interface PermissionCallback {
        public void onPermissionGranted();
    }


    /**
     * Callbacks stored by runWithStoragePermission, keyed by the request code they were sent with.
     */
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    /**
     * Next request code for runWithStoragePermission; starts at 0 and goes up by one per request.
     */
    private int pendingRequestCode = 0;

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity is started. It receives control back from the all-files access settings
     * screen.
     */
    private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    Log.d("permission", "onActivityResult: ");
                    // The result code is not used; the grant is checked again directly with
                    // isExternalStorageManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                            // Creates Downloads/ghab and then Downloads/ghab/media; java.io.File
                            // collapses the doubled and trailing slashes, so these are ordinary
                            // folder paths.
                            File folder = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "//ghab//");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            folder = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media//");
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                        } else {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                            // Denial only shows a toast; nothing is retried.
                            Toast.makeText(ShowSoundTag.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });

    /**
     * Starts the platform-specific storage request; its outcome arrives in permissionLauncher on
     * Android 11+ or in onRequestPermissionsResult with code 100 below that.
     */
    private void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Tries the settings page for this package first; if launching it throws, it falls
            // back to the general all-files access list without a package.
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                permissionLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch", e);

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                permissionLauncher.launch(intent);
            }
        } else {

            // Write is requested first and read second; onRequestPermissionsResult relies on this
            // order when it reads the grant results.
            ActivityCompat.requestPermissions(ShowSoundTag.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, 100);
        }

    }


    /**
     * TargetApi covers checkSelfPermission, which exists from M on; the first condition
     * short-circuits before that call on older devices.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithStoragePermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // When access is already held, the callback runs synchronously inside this call;
            // otherwise it is stored and the runtime request is sent with the next pending code.
            callback.onPermissionGranted();

        } else {
            pendingCallbacks.put(pendingRequestCode, callback);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode++);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 100 from requestStoragePermission; results are read as index 0
        // for write and index 1 for read.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // Both permissions are needed before the Downloads/ghab/media folders are created;
                // otherwise only a toast is shown.
                if (writePermission && readPermission) {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                    File folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "//ghab//");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media//");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                    Toast.makeText(ShowSoundTag.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }


    // action: 1 = set as wallpaper, 2 = share, 3 = download only
    public void performMediaAction(String filename, Integer action, String typemedia) {
        // A one-element array lets the anonymous callback set a value the enclosing method can
        // read; it becomes true only if the callback runs synchronously during
        // runWithStoragePermission.
        final Boolean[] permissionGranted = {false};
        // Without storage access the method only requests it and returns; the user has to tap the
        // action again after granting.
        if (hasStoragePermission()) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "//ghab//");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media//");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Same location downloadMedia writes to, so a file downloaded earlier is reused
            // without any network use.
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename;

            File file = new File(path);
            if (file.exists()) {
                switch (action) {
                    case 1:

                        // Shows and fades in a loading overlay; the wallpaper is decoded and
                        // applied only when the fade-in ends, after which the overlay fades out
                        // and is hidden.
                        findViewById(R.id.setwallpaper_loading).setVisibility(View.VISIBLE);
                        findViewById(R.id.setwallpaper_loading).animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename);
                                try {
                                    myWallpaperManager.setBitmap(myBitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                findViewById(R.id.setwallpaper_loading).animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        findViewById(R.id.setwallpaper_loading).setVisibility(View.INVISIBLE);

                                    }
                                });

                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });


                        break;
                    case 2:
                        File newFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename);
                        // The authority is the package name plus ".provider", which must match the
                        // app's declared FileProvider, or getUriForFile throws.
                        Uri photoURI = androidx.core.content.FileProvider.getUriForFile(this,
                                getPackageName() + ".provider",
                                newFile);
                        Intent share = new Intent(Intent.ACTION_SEND);

                        if (typemedia.equals("0")) {
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, photoURI);
                            share.putExtra(android.content.Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                    "دریافت از www.mediacollection.example");
                            startActivity(Intent.createChooser(share, "Share Image File"));
                        } else {
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, photoURI);
                            share.putExtra(android.content.Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                    "دریافت از www.mediacollection.example");
                            startActivity(Intent.createChooser(share, "Share Video File"));
                        }
                        break;
                    case 3:
                        // The file already exists, so download only reports the folder path.
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }

            } else {
                // A missing file needs a download, so the network is checked first and a toast is
                // shown when offline.
                if (isNetworkAvailable()) {

                    runWithStoragePermission(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            permissionGranted[0] = true;

                        }
                    });
                    // Continues only if the permission callback already ran synchronously;
                    // otherwise the download is not started.
                    if (!permissionGranted[0]) {
                        return;
                    }
                    // The dialog ends up determinate, since the second setIndeterminate call wins,
                    // running from 0 to 100. The back button can cancel it but a touch outside
                    // cannot.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax(100);
                    progressDialog.show();
                    // Posts the file name to the server as a key; the download below starts
                    // straight away and does not wait for that reply.
                    requestDownloadLink(filename);
                    // Source folder is chosen by typeMedia: "0" image, "1" video, and any other
                    // value the audio folder. Image and video use a different path prefix under
                    // siteUrl than audio.
                    if (typemedia.equals("0")) {
                        downloadMedia(G.siteUrl + "movafaghiat/media/appmedia/image/", filename, action,typemedia);

                    } else if (typemedia.equals("1")) {
                        downloadMedia(G.siteUrl + "movafaghiat/media/appmedia/video/", filename, action,typemedia);

                    } else {
                        downloadMedia(G.siteUrl + "media/appmedia/audio/", filename, action,typemedia);

                    }
                    // Cancelling the dialog cancels by the "DownloadAudio" tag, which
                    // downloadMedia sets on every request whatever the media type.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AndroidNetworking.cancel("DownloadAudio");
                        }
                    });

                } else {
                    Toast.makeText(ShowSoundTag.this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();

                }
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * On Android 11+ only all-files access counts; below that both read and write runtime
     * permissions must be granted.
     */
    public boolean hasStoragePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED &&
                    read == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Downloads urlLink plus filename into Downloads/ghab/media under the same file name, so
     * performMediaAction finds it there next time.
     */
    public void downloadMedia(String urlLink, String filename, Integer action, String typeMedia) {
        ANRequest.DownloadBuilder downloadBuilder = AndroidNetworking.download(urlLink + filename, Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/",
                filename);
        // This tag is what the progress dialog's cancel listener uses to abort the request.
        downloadBuilder.setTag("DownloadAudio");
        downloadBuilder.setPriority(Priority.MEDIUM);
        ANRequest downloadRequest = downloadBuilder.build();
        downloadRequest.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Byte counts become a rounded percentage, e.g. 512000 of 2048000 bytes gives 25.
                int progressPercentage = (int) Math.round((bytesDownloaded / (totalBytes * 1.0)) * 100);
                progressDialog.setProgress(progressPercentage);
            }
        });
        downloadRequest.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Dismisses the dialog, then asks the media scanner to index the new file so other
                // apps can find it; the scan callback only logs the path and URI.
                progressDialog.dismiss();
                MediaScannerConnection.scanFile(ShowSoundTag.this,
                        new String[]{Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                // Same action switch as performMediaAction's local-file branch, now run on the
                // freshly downloaded file.
                switch (action) {
                    case 1:

                        findViewById(R.id.setwallpaper_loading).setVisibility(View.VISIBLE);
                        findViewById(R.id.setwallpaper_loading).animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                Bitmap myBitmap = BitmapFactory.decodeFile(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename);
                                Drawable d = new BitmapDrawable(myBitmap);
                                try {
                                    myWallpaperManager.setBitmap(myBitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                findViewById(R.id.setwallpaper_loading).animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        findViewById(R.id.setwallpaper_loading).setVisibility(View.INVISIBLE);

                                    }
                                });

                                G.showMessage("تصویر با موفقیت بر روی زمینه قرار گرفت");
                            }
                        });


                        break;
                    case 2:
                        File newFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename);
                        // Uses ShowSoundTag.this because this code runs inside the anonymous
                        // listener; the authority must match the app's FileProvider.
                        Uri photoURI = androidx.core.content.FileProvider.getUriForFile(ShowSoundTag.this,
                                getPackageName() + ".provider",
                                newFile);
                        Intent share = new Intent(Intent.ACTION_SEND);

                        if (typeMedia.equals("0")) {
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, photoURI);
                            share.putExtra(android.content.Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                    "دریافت از www.mediacollection.example");
                            startActivity(Intent.createChooser(share, "Share Image File"));
                        } else {
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, photoURI);
                            share.putExtra(android.content.Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" +
                                    "دریافت از www.mediacollection.example");
                            startActivity(Intent.createChooser(share, "Share Video File"));
                        }
                        break;
                    case 3:
                        G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\nstorag/download/ghab/media");
                        break;
                }
            }

            @Override
            public void onError(ANError error) {
                // Deletes any partial file so a later performMediaAction does not mistake it for a
                // finished download via its exists check.
                progressDialog.dismiss();
                new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + filename).delete();
                Toast.makeText(ShowSoundTag.this, "دریافت فایل انجام نشد", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only with a network; it builds its own OkHttp client with 8-second connect, read and
     * write timeouts for this request.
     */
    public void requestDownloadLink(String key) {

        if (isNetworkAvailable()) {

            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS).writeTimeout(8, TimeUnit.SECONDS).build();

            Log.i("fetch", ShowSoundTag.class.getName() + "1");
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_media_download.php");

            // The file name passed in is sent as the "key" form field.
            requestBuilder.addBodyParameter("key", key);

            requestBuilder.setPriority(Priority.MEDIUM);

            requestBuilder.setOkHttpClient(client);
            ANRequest request = requestBuilder.build();
            // The JSON reply is not read; errors are only logged.
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject object) {

                }

                @Override
                public void onError(ANError error) {
                    Log.i("main", error.toString());


                }

            });


        }
    }

    /**
     * Turns seconds into "MM:SS" with two-digit zero-padded minutes under ten and two-digit
     * seconds. Minutes are not capped at 59: 7 gives "00:07", 75 gives "01:15", 605 gives "10:05"
     * and 3725 gives "62:05".
     */
    public String formatTime(int pos) {

        int min = pos / 60;
        int sec = pos % 60;
        String result;
        // Under a minute the minutes are always "00" and only the seconds need padding.
        if (pos >= 60) {
            if (min >= 10) {
                if (sec < 10) {
                    result = String.valueOf(min) + ":0" + String.valueOf(sec);
                } else {

                    result = String.valueOf(min) + ":" + String.valueOf(sec);
                }
            } else {
                if (sec < 10) {
                    result = "0" + String.valueOf(min) + ":0" + String.valueOf(sec);
                } else {

                    result = "0" + String.valueOf(min) + ":" + String.valueOf(sec);
                }
            }
        } else {
            if (pos < 10) {
                result = "00:0" + String.valueOf(pos);
            } else {
                result = "00:" + String.valueOf(pos);
            }
        }
        return result;
    }
}
