/*
 * Streams one remote audio item by URL and keeps a seek bar and position label in sync with
 * playback through a handler loop that reposts itself every second until onDestroy clears it. Taps
 * on the screen control volume, play and pause, expandable tag and share rows, and a bookmark flag
 * that is kept both in the item and in a "|"-separated preference string. Sharing and downloading
 * go through handleMediaAction. That method first needs storage permission, then either uses a
 * file already in Downloads/ghab/media or downloads it there, and runs the chosen action once the
 * file is in place.
 */
package com.norsavan.book.mediacollection;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.adapter.TagAdapter;
import com.norsavan.book.mediacollection.adapter.TagItem;
import com.norsavan.book.mediacollection.data.MediaData;
import com.norsavan.book.RecyclerItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Plays one audio item taken from MediaData.mediaItems at the index in the "position" extra.
 * That list must still hold the index while this screen is open.
 */
public class ShowSound extends AppCompatActivity {
  /**
   * Rotates to 135 degrees when the rows open and back to 0 when they close; its click listener
   * drives both animations.
   */
  FrameLayout expandButton;
  /**
   * Whether the tag and share rows are currently open; it is flipped at the end of each
   * expand-button click.
   */
  Boolean expanded = false;
  ImageView coverImage;
  /**
   * Track length in whole seconds, which is also the seek bar's maximum; integer division drops
   * the rest, so 185400 ms gives 185.
   */
  private int durationSeconds;
  private TextView positionText;
  /**
   * Runs the once-a-second position update posted in onCreate; onDestroy removes everything queued
   * on it.
   */
  private Handler handler = new Handler();
  RecyclerView recyclerView;
  private com.norsavan.book.mediacollection.adapter.TagAdapter adapter;
  private TextView durationText;
  /**
   * The same list object is given to the adapter, so adding items and calling notifyDataSetChanged
   * shows them, and tag taps index into it by position.
   */
  public ArrayList<com.norsavan.book.mediacollection.adapter.TagItem> tags = new ArrayList<>();
  private FrameLayout muteButton;
  private ProgressDialog progressDialog;
  MediaPlayer mediaPlayer;
  private SeekBar seekBar;
  /**
   * Callbacks waiting on a runtime permission answer, keyed by the request code they were asked
   * with.
   */
  private HashMap<Integer, PermissionCallback> pendingPermissionActions = new HashMap<>();
  /**
   * Incremented for each request in runWithStoragePermission so that each pending callback gets
   * its own key.
   */
  private int nextRequestCode = 0;


  @Override
  public void onBackPressed() {
    // The player is only stopped here; releasing it is left to onDestroy.
    super.onBackPressed();
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_sound);
    // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green_dark));
      getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_dark));
    }

    coverImage = findViewById(R.id.cover);
    VideoView videoView = findViewById(R.id.videoView);
    recyclerView = findViewById(R.id.recycle);
    muteButton = findViewById(R.id.mute_btn);
    seekBar = findViewById(R.id.seekBar);
    positionText = findViewById(R.id.txtPos);
    durationText = findViewById(R.id.txtDur);

    // The adapter is bound while the tag list is still empty; the list is filled below and
    // refreshed with notifyDataSetChanged.
    adapter = new TagAdapter(ShowSound.this, tags);
    recyclerView.setAdapter(adapter);
    // Horizontal list with reverseLayout set to true, so items are laid out from the far end of
    // the row.
    recyclerView.setLayoutManager(new LinearLayoutManager(ShowSound.this, RecyclerView.HORIZONTAL, true));


    // The item's tag string is split on hyphens, so "a-b-c" gives three tags; an empty tag string
    // still gives one tag with empty text, because splitting "" returns a single empty element.
    String[] temp = MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).tag.split("\\-");
    for (int i = 0; i < temp.length; i++) {
      com.norsavan.book.mediacollection.adapter.TagItem item = new com.norsavan.book.mediacollection.adapter.TagItem();
      item.text = temp[i];
      tags.add(item);
    }

    // The bookmark icon is fully opaque when the item is bookmarked and at 0.3 alpha when it is
    // not; the bookmark button later uses the same rule.
    if (MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
      (findViewById(R.id.bookmark_img)).setAlpha(1f);
    } else {
      (findViewById(R.id.bookmark_img)).setAlpha(0.3f);
    }
    adapter.notifyDataSetChanged();
    String image = MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).rowId;
    seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

    seekBar.getThumb().setColorFilter(Color.parseColor("#04f5ff"), PorterDuff.Mode.SRC_IN);


    // onCreate runs on the UI thread, so this runs once at once and then posts itself again every
    // 1000 ms; while the player is null it only reschedules, and otherwise it shows the position
    // in seconds, e.g. 42500 ms as progress 42 and "00:42".
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mediaPlayer != null) {
          int pos = mediaPlayer.getCurrentPosition() / 1000;
          seekBar.setProgress(pos);

          positionText.setText(formatTime(pos));
        }
        handler.postDelayed(this, 1000);
      }
    });

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The once-a-second updater's setProgress also fires this listener, and the fromUser check
        // keeps those updates from seeking; a user drag to 42 seeks to 42000 ms.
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

    // The URL is G.siteUrl plus the audio folder plus the item's media file name;
    // MediaPlayer.create returns an already prepared player, so the duration can be read straight
    // away.
    mediaPlayer = MediaPlayer.create(this, Uri.parse(G.siteUrl + "media/appmedia/audio/" + MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).media));
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // The duration is in milliseconds and is turned into seconds so it matches the seek bar's
    // seconds scale.
    durationSeconds = mediaPlayer.getDuration() / 1000;
    seekBar.setMax(durationSeconds);

    durationText.setText(formatTime(durationSeconds));


    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        mp.start();
      }
    });


    expandButton = findViewById(R.id.expanded);
    // This local is captured by the mute listener below, which reads the live volume on each click
    // instead of caching it.
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


    // The mute icon starts from the current music-stream volume, so it is right even if the volume
    // was changed outside the app.
    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
      ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
    } else {
      ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));
    }

    muteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // When muted, the volume is restored to the maximum minus 5 (a maximum of 15 gives 10),
        // and otherwise it is set to 0; flag 0 shows no system volume panel.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 5, 0);
          ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_on));

        } else {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
          ((ImageView) findViewById(R.id.mute_img)).setImageDrawable(getResources().getDrawable(R.drawable.sound_off));
        }
      }
    });


    // Tapping the cover pauses playing audio and resumes paused audio; nothing happens once
    // onDestroy has cleared the player.
    coverImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mediaPlayer != null) {
          if (mediaPlayer.isPlaying()) mediaPlayer.pause();
          else mediaPlayer.start();

        }
      }
    });


    (findViewById(R.id.tags_row)).setAlpha(0);
    (findViewById(R.id.share_row)).setAlpha(0);
    (findViewById(R.id.setwallpaper_row)).setAlpha(0);

    // The rows start fully transparent; the tags row stays INVISIBLE, keeping its space, only when
    // the item has tags, and otherwise it is GONE and takes no space.
    if (MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
      (findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
    } else {
      (findViewById(R.id.tags_row)).setVisibility(View.GONE);
    }


    (findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);


    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        if (!expanded) {
          // Opening: the button rotates to 135 degrees while the rows fade in with 20 and 200 ms
          // delays, and the rows are switched to VISIBLE only when the rotation ends.
          v.animate().rotation(135f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

              // The tags row is shown only for items that have tags, the same rule used in
              // onCreate.
              if (MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                (findViewById(R.id.tags_row)).setVisibility(View.VISIBLE);
              }
              (findViewById(R.id.share_row)).setVisibility(View.VISIBLE);


            }
          });

          (findViewById(R.id.tags_row)).animate().alpha(1.0f).setStartDelay(20);
          (findViewById(R.id.share_row)).animate().alpha(1.0f).setStartDelay(200);


        } else {


          (findViewById(R.id.tags_row)).animate().alpha(0f).setStartDelay(300);
          (findViewById(R.id.share_row)).animate().alpha(0f).setStartDelay(100);

          // Closing reverses the order: the rows fade out first (300 and 100 ms delays), the
          // button rotates back after 350 ms, and its end listener restores the INVISIBLE or GONE
          // state set in onCreate.
          v.animate().rotation(0f).setStartDelay(350).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
              if (MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).tag.trim().length() > 0) {
                (findViewById(R.id.tags_row)).setVisibility(View.INVISIBLE);
              } else {
                (findViewById(R.id.tags_row)).setVisibility(View.GONE);
              }
              (findViewById(R.id.share_row)).setVisibility(View.INVISIBLE);

            }
          });

        }
        // The flag flips at once, without waiting for the animations, so a quick second tap takes
        // the other branch.
        expanded = !expanded;
      }
    });


    (findViewById(R.id.download_media)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Action 3 makes sure the file is in Downloads/ghab/media, downloading it if needed, and
        // then reports where it was saved.
        handleMediaAction(MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).media, 3, MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
      }
    });
    (findViewById(R.id.share_row)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Action 2 shares the local copy through a chooser, downloading it first if it is not
        // there yet.
        handleMediaAction(MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).media, 2, MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia);
      }
    });
    (findViewById(R.id.category_row)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the category listing for this item's category and media type, with an empty tag.
        startActivity(new Intent(ShowSound.this, com.norsavan.book.mediacollection.TagCategory.class).putExtra("category", MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).category).putExtra("typemedia", MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", ""));
      }
    });


    recyclerView.addOnItemTouchListener(
        new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int pos) {
            // Opens TagSound filtered by the tapped tag's text, with category "0" and this item's
            // media type and category title.
            startActivity(new Intent(ShowSound.this, com.norsavan.book.mediacollection.TagSound.class).putExtra("category", "0").putExtra("typemedia", MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).typeMedia).putExtra("categorytitle", MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).categoryTitle).putExtra("tag", tags.get(pos).text));

          }

          @Override
          public void onItemLongClick(View view, int position) {


          }
        })
    );


    (findViewById(R.id.bookmark_media_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        /*
        media_bookmark={key}|{key}|.....
         */
        String[] bookmarks = G.preferences.getString("media_bookmark", "0").split("\\|");
        // Index of this item's rowId in the stored list, or -1 when it is absent.
        int findIt = -1;
        for (int i = 0; i < bookmarks.length; i++) {
          if (bookmarks[i].equals(MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).rowId))
            findIt = i;

        }

        if (!MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {


          // The rowId is appended only when it is not already stored, so there are no duplicates;
          // for example "0|12" with rowId 40 becomes "0|12|40".
          if (findIt == -1) {

            G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).rowId).apply();
          }




        } else {


          // Removal rebuilds the string: it is reset to "0", and then each old entry that is
          // neither this rowId nor "0" is appended again. Removing 12 from "0|12|40" gives "0|40".
          // The getString inside the loop sees each apply at once, because apply updates the
          // in-memory preferences before it writes to disk.
          G.preferences.edit().putString("media_bookmark", "0").apply();


          for (int i = 0; i < bookmarks.length; i++) {
            if (!bookmarks[i].equals(MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).rowId)) {
              if (!bookmarks[i].equals("0")) {

                G.preferences.edit().putString("media_bookmark", G.preferences.getString("media_bookmark", "0") + "|" + bookmarks[i]).apply();


              }
            }
          }

          Log.i("bookmark", G.preferences.getString("media_bookmark", "0"));
        }
        // The item's flag is toggled after storage is updated, and the icon alpha follows the new
        // value.
        MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked = !MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked;
        if (MediaData.mediaItems.get(getIntent().getExtras().getInt("position")).bookmarked) {
          (findViewById(R.id.bookmark_img)).setAlpha(1f);
        } else {
          (findViewById(R.id.bookmark_img)).setAlpha(0.3f);
        }
        adapter.notifyDataSetChanged();

      }
    });


  }

  /**
   * Playback is paused whenever the screen leaves the foreground, and onResume does not restart
   * it.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (mediaPlayer.isPlaying()) mediaPlayer.pause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    // Code 100 comes from requestStoragePermission below Android R; both write and read have to be
    // granted before the Downloads/ghab and ghab/media folders are created.
    if (requestCode == 100 && grantResults.length > 0) {
      boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
      boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

      if (writeStorageAccepted && readStorageAccepted) {
        Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
        if (!folder.exists()) {
          folder.mkdirs();
        }
        File folder_media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
        if (!folder_media.exists()) {
          folder_media.mkdirs();
        }
      } else {
        Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
        // A short toast tells the user that file access was not granted.
        Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  protected void onDestroy() {
    // Callbacks are removed before the release so the updater can no longer call
    // getCurrentPosition on a released player; the field is nulled so the null checks elsewhere
    // hold.
    handler.removeCallbacksAndMessages(null);
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  /**
   * The action codes are 1 for setting a ringtone, 2 for sharing and 3 for reporting the save
   * path. mediaParam is the file name both on the server and under Downloads/ghab/media. A present
   * local file is acted on at once, a missing one is downloaded first, and without permission the
   * method only asks for permission, so the user has to tap again.
   */
  public void handleMediaAction(String mediaParam, Integer action, String mediaType) {
    // A one-element array, so that the anonymous callback below can set a value this method reads
    // afterwards.
    final Boolean[] permissionGranted = {false};
    if (hasStoragePermission()) {
      File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
      if (!folder.exists()) {
        folder.mkdirs();
      }
      File folder_media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
      if (!folder_media.exists()) {
        folder_media.mkdirs();
      }
      // Local path of the item, which decides between acting at once and downloading.
      String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + mediaParam;
      File file = new File(filePath);
      if (file.exists()) {
        switch (action) {
          case 1:
            ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // The ringtone step starts after the loading overlay has faded in. It inserts a
                // MediaStore row for the file, flagged as ringtone, notification and alarm, sets
                // that row as the default ringtone, and ignores any throwable from that call
                // before fading the overlay out.
                File ringtoneFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + mediaParam);

                ContentValues values = new ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                values.put(android.provider.MediaStore.MediaColumns.TITLE, "ring");
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(android.provider.MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                values.put(android.provider.MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, false);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                Uri newUri = getContentResolver().insert(uri, values);
                try {
                  RingtoneManager.setActualDefaultRingtoneUri(ShowSound.this, RingtoneManager.TYPE_RINGTONE, newUri);
                } catch (Throwable t) {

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

            File mediaFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + mediaParam);
            // The content URI authority is the package name plus ".provider" and has to match the
            // FileProvider declared for the app.
            Uri mediaFileUri = FileProvider.getUriForFile(ShowSound.this, ShowSound.this.getPackageName() + ".provider", mediaFile);

            Intent intent = new Intent(Intent.ACTION_SEND);

            // Type "0" is shared with an image MIME type and every other type with a video MIME
            // type, along with a fixed source text.
            if (mediaType.equals("0")) {
              intent.setType("image/*");
              intent.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
              intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" + "دریافت از www.appsite.example");
              startActivity(Intent.createChooser(intent, "Share Image File"));
            } else {
              intent.setType("video/*");
              intent.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
              intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" + "دریافت از www.appsite.example");
              startActivity(Intent.createChooser(intent, "Share Video File"));
            }

            break;
          case 3:
            G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\n" + "storag/download/ghab/media");
            break;
        }


      } else {

        // The download branch runs only with an active connection; otherwise a toast is shown and
        // nothing else happens.
        if (isNetworkAvailable()) {
          runWithStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
              permissionGranted[0] = true;
            }
          });
          // The callback runs synchronously only when permission is already held; if a request was
          // made instead, the flag stays false and the method returns without starting a download.
          if (!permissionGranted[0]) return;
          // Horizontal 0–100 dialog; the back key can cancel it but a touch outside cannot, and
          // cancelling aborts the download through its "DownloadAudio" tag.
          progressDialog = new ProgressDialog(ShowSound.this);
          progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید."); // Setting Message
          progressDialog.setIndeterminate(true);
          progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // Horizontal progress bar
          progressDialog.setCancelable(true);
          progressDialog.setIndeterminate(false);
          progressDialog.setCanceledOnTouchOutside(false);
          progressDialog.setMax(100);
          progressDialog.show();


          // A download record is posted to the server alongside the file download, and its reply
          // is not awaited.
          requestDownloadRecord(mediaParam);

          // The server folder follows the media type: "0" image, "1" video, anything else audio.
          if (mediaType.equals("0")) {
            downloadMediaFile(G.siteUrl + "movafaghiat/media/appmedia/image/", mediaParam, action, mediaType);
          } else if (mediaType.equals("1")) {
            downloadMediaFile(G.siteUrl + "movafaghiat/media/appmedia/video/", mediaParam, action, mediaType);
          } else {
            downloadMediaFile(G.siteUrl + "media/appmedia/audio/", mediaParam, action, mediaType);
          }

          // The cancel listener is attached after the download has started; it cancels every
          // request carrying the "DownloadAudio" tag.
          progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              AndroidNetworking.cancel("DownloadAudio");

            }
          });

        } else {
          Toast.makeText(ShowSound.this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();
        }

      }
    } else {
      requestStoragePermission();
    }


  }

  public boolean hasStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // From Android R, all-files access is needed; below that, both the write and the read
      // runtime permissions have to be granted.
      return Environment.isExternalStorageManager();
    } else {
      int writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
      int readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
      return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;
    }
  }


  public void downloadMediaFile(String url, String mediaParam, Integer action, String mediaType) {

    // The file is saved under Downloads/ghab/media/ with the same name it has on the server.
    ANRequest.DownloadBuilder anDownload = AndroidNetworking.download(url + mediaParam, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/", mediaParam);

    // This tag is what the progress dialog's cancel listener uses to abort the request.
    anDownload.setTag("DownloadAudio");
    anDownload.setPriority(Priority.MEDIUM);
    ANRequest anDownloadId = anDownload.build();
    anDownloadId.setDownloadProgressListener(new DownloadProgressListener() {
      @Override
      public void onProgress(long bytesDownloaded, long totalBytes) {
        // Rounded percentage of bytes received, e.g. 512 of 2048 bytes gives 25.
        int progress = (int) Math.round((double) bytesDownloaded / (double) totalBytes * 100 * 1.0);
        progressDialog.setProgress(progress);
      }
    });
    anDownloadId.startDownload(new DownloadListener() {
      @Override
      public void onDownloadComplete() {
        // After the dialog closes, the new file is handed to the media scanner so media apps can
        // find it; the scan callback only logs.
        progressDialog.dismiss();
        File media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + mediaParam);


        MediaScannerConnection.scanFile(ShowSound.this,
            new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/ghab/media/" + mediaParam}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
              }
            });

        // The same action dispatch as for an existing file, now run on the freshly downloaded
        // copy.
        switch (action) {

          case 1:
            ((FrameLayout) findViewById(R.id.setwallpaper_loading)).setVisibility(View.VISIBLE);
            ((FrameLayout) findViewById(R.id.setwallpaper_loading)).animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                File ringtoneFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + mediaParam);

                ContentValues values = new ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                values.put(android.provider.MediaStore.MediaColumns.TITLE, "ring");
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(android.provider.MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                values.put(android.provider.MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, true);
                values.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, false);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                Uri newUri = getContentResolver().insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(ShowSound.this, RingtoneManager.TYPE_RINGTONE, newUri);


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

            File mediaFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media/" + mediaParam);
            Uri mediaFileUri = FileProvider.getUriForFile(ShowSound.this, ShowSound.this.getPackageName() + ".provider", mediaFile);

            Intent intent = new Intent(Intent.ACTION_SEND);

            if (mediaType.equals("0")) {
              intent.setType("image/*");
              intent.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
              intent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" + "دریافت از www.appsite.example");
              startActivity(Intent.createChooser(intent, "Share Image File"));
            } else {
              intent.setType("video/*");
              intent.putExtra(Intent.EXTRA_STREAM, mediaFileUri);
              intent.putExtra(Intent.EXTRA_TEXT, "منبع ویدئو: اپلیکیشن قاب موفقیت بخش مدیا کالکشن\n" + "دریافت از www.appsite.example");
              startActivity(Intent.createChooser(intent, "Share Video File"));
            }

            break;
          case 3:
            G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\n" + "storag/download/ghab/media");
            break;
        }
      }

      @Override
      public void onError(ANError anError) {
        // On failure the dialog is dismissed and a toast reports that the download failed.
        progressDialog.dismiss();
        Toast.makeText(ShowSound.this, "دریافت فایل با خطا مواجه شد.", Toast.LENGTH_SHORT).show();
      }
    });

  }


  private boolean isNetworkAvailable() {
    // Connected only when there is an active network and it reports itself as connected; no active
    // network gives false.
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }


  private void requestStoragePermission() {
    // From Android R, this opens the all-files-access settings page for this package, falling back
    // to the general list if that throws; the answer comes back through permissionLauncher. Below
    // R, the runtime dialog is used with code 100, answered in onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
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
      String[] permissions = {
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.READ_EXTERNAL_STORAGE
      };
      ActivityCompat.requestPermissions(this, permissions, 100);
    }
  }


  /**
   * Registered in a field initializer so registration happens before the activity is started, as
   * registerForActivityResult requires.
   */
  private ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          Log.d("permission", "onActivityResult: ");
          // Access is checked again when the user returns from settings; if it is now granted the
          // media folders are created, and otherwise a toast is shown.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
              Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
              File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
              if (!folder.exists()) {
                folder.mkdirs();
              }
              File folder_media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/media//");
              if (!folder_media.exists()) {
                folder_media.mkdirs();
              }
            } else {
              Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
              Toast.makeText(ShowSound.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
          }
        }
      });


  @TargetApi(23)
  private void runWithStoragePermission(PermissionCallback callback) {
    // The callback runs at once below API 23, where permissions are granted at install, when write
    // access is held, or on R and later when all-files access is held; otherwise a request is sent
    // under a new code with the callback stored.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager())) {
      callback.onGranted();
    } else {
      int requestCode = nextRequestCode++;
      pendingPermissionActions.put(requestCode, callback);
      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
  }

  /**
   * A single action to run once storage permission is known to be granted.
   */
  private interface PermissionCallback {
    void onGranted();
  }


  /**
   * Posts the media key to Get_media_download.php with 8-second connect, read and write timeouts;
   * the reply is ignored, errors are only logged, and nothing is sent while offline.
   */
  public void requestDownloadRecord(String mediaParam) {
    if (isNetworkAvailable()) {
      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      clientBuilder.connectTimeout(8, TimeUnit.SECONDS);
      clientBuilder.readTimeout(8, TimeUnit.SECONDS);
      clientBuilder.writeTimeout(8, TimeUnit.SECONDS);

      OkHttpClient okHttpClient = clientBuilder.build();

      // Logs the class name followed by the digit 1.
      Log.i("fetch", ShowSound.class.getName() + 1);

      ANRequest.PostRequestBuilder req = AndroidNetworking.post(G.baseUrl + "Get_media_download.php");
      req.addBodyParameter("key", mediaParam);

      req.setPriority(Priority.MEDIUM);
      req.setOkHttpClient(okHttpClient);
      req.build().getAsJSONObject(new JSONObjectRequestListener() {
        @Override
        public void onError(ANError error) {
          Log.i("main", error.toString());
        }

        @Override
        public void onResponse(JSONObject response) {

        }


      });

    }

  }


  /**
   * Formats seconds as mm:ss with at least two minute digits and no cap at 59 minutes, e.g. 7
   * gives "00:07", 45 gives "00:45", 125 gives "02:05" and 605 gives "10:05".
   */
  public String formatTime(int seconds) {

    int minutes = seconds / 60;

    int remainingSeconds = seconds % 60;

    // From one minute up, each part gets a zero pad only below 10; under a minute the minutes are
    // a fixed "00" and seconds below 10 get a leading zero.
    if (seconds >= 60) {
      if (minutes >= 10)
        if (remainingSeconds < 10)
          return minutes + ":0" + remainingSeconds;
        else
          return minutes + ":" + remainingSeconds;
      else if (remainingSeconds < 10)
        return "0" + minutes + ":0" + remainingSeconds;
      else
        return "0" + minutes + ":" + remainingSeconds;
    } else {
      if (seconds < 10)
        return "00:0" + seconds;
      else
        return "00:" + seconds;
    }

  }
}
