package com.norsavan.book.radio;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.radio.adapter.RadioCardAdapter;
import com.norsavan.book.radio.adapter.RadioItem;
import com.norsavan.book.radio.fragments.BookmarkFragment;
import com.norsavan.book.radio.fragments.MeditationListFragment;
import com.norsavan.book.radio.fragments.MusicListFragment;
import com.norsavan.book.radio.fragments.RadioListFragment;
import com.norsavan.book.radio.fragments.RadioPodcastFragment;
import com.norsavan.book.radio.fragments.RadioSayFragment;
import com.norsavan.book.radio.fragments.RadioSportFragment;
import com.norsavan.book.webShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

public class RadioMainActivity extends AppCompatActivity {
    /**
     * Rebuilt in every onCreate over the static radioItems list. Each method here that changes a
     * downloaded or playing flag calls notifyDataSetChanged on it afterwards, so the list rows
     * redraw from those flags.
     */
    public static RadioCardAdapter radioAdapter;
    // navigation child layouts
    ImageView searchImage;
    /**
     * The five tab layouts. Each click listener swaps in a new fragment built from the current
     * search text, so onBackPressed and the search action re-click the current tab to rebuild its
     * list.
     */
    LinearLayout archiveLayout, longLayout, middleLayout, shortLayout, sportLayout;
    ImageView backImage;
    FloatingActionButton homeButton;
    EditText searchEdit;
    FragmentTransaction transaction;
    InputMethodManager inputMethodManager;
    int selectedViewId;
    /**
     * 0 to 4 index the five parallel tab arrays; -1 means the home list and -2 the bookmark list.
     * Every switch in this class maps these values to the fragment tags "music", "meditation",
     * "say", "padcast", "sport", "home" and "bookmark", which must match the tags given in the tab
     * listeners.
     */
    int selectedTab = 0;
    private ImageView shareButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView backButton, playButton, nextButton, repeatButton;
    private ImageView downPlayerButton, upPlayerButton, bookmarkButton, workListButton;
    /**
     * Track length in whole seconds, from getDuration() / 1000. The seek bar's max, its progress
     * from the once-a-second updater and the seek in onProgressChanged all use seconds, so all
     * three must keep that unit.
     */
    private int duration;
    private FrameLayout playerLayout;
    /**
     * Indexed by tab number 0 to 4, in step with tabTitles, unselectedIcons, tabImageIds and
     * tabTextIds. All five arrays need the same length and order, or setTabSelected pairs a view
     * with the wrong icon or runs past an array end.
     */
    private int[] selectedIcons = {R.drawable.radio_music_dark, R.drawable.radio_med_dark,
            R.drawable.radio_say_dark, R.drawable.radio_padkast_dark, R.drawable.radio_sport_dark};
    private String[] tabTitles = {"آهنگ", "مدیتیشن", "سخنرانی", "پادکست", "ورزش"};
    private int[] unselectedIcons = {R.drawable.radio_music_white, R.drawable.radio_med_white, R.drawable.tv_say_icon_white,
            R.drawable.tv_padcast_icon_white, R.drawable.radio_sport_white};
    /**
     * View ids looked up on every setTabSelected call; index i here is the same tab as index i in
     * the icon and title arrays.
     */
    Integer[] tabImageIds = new Integer[]{R.id.archive_img, R.id.long_img, R.id.middle_img, R.id.short_img, R.id.sport_img};
    Integer[] tabTextIds = new Integer[]{R.id.archive_txt, R.id.long_txt, R.id.middle_txt, R.id.short_txt, R.id.sport_txt};
    /**
     * Gate checked in playAudio: starts true, and playAudio only prepares the seek bar, starts
     * playback and installs the completion listener while it is true.
     */
    private boolean shouldPlay = true;
    /**
     * Carries the once-a-second position updater posted in onCreate; onDestroy clears every
     * callback on it, which ends that loop.
     */
    private Handler progressHandler = new Handler();
    /**
     * Created and shown in playTrack right before downloadAudio runs. The download's progress,
     * error and completion callbacks all write to or dismiss this field, so it must be set before
     * any download starts.
     */
    private ProgressDialog progressDialog;
    /**
     * Items are matched to files by linkAudio. Their downloaded and playing flags are set here and
     * then shown through radioAdapter.
     */
    public static ArrayList<RadioItem> radioItems = new ArrayList<>();

    /**
     * Request codes mapped to the callbacks waiting on them. requestStoragePermissionThen takes a
     * new code from nextRequestCode, counting up from 0, so each waiting request gets its own key.
     */
    private HashMap<Integer, PermissionCallback> pendingPermissionCallbacks = new HashMap<>();
    private int nextRequestCode = 0;
    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED; moving it into a click handler would throw. The result only
     * checks all-files access on Android 11 and up, the only versions that launch it. When access
     * is granted it creates the ghab folder and its radio subfolder; when denied it shows a toast.
     */
    private ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("permission", "onActivityResult: ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is granted");
                            // java.io.File collapses the doubled slashes, so "//ghab//" and
                            // "/ghab/radio//" name the same directories as the single-slash paths
                            // used for downloads.
                            File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                            if (!rootDir.exists()) {
                                rootDir.mkdirs();
                            }
                            File audioDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio//");
                            if (!audioDir.exists()) {
                                audioDir.mkdirs();
                            }
                        } else {
                            Log.d("permission", "onActivityResult: Manage External Storage Permission is denied");
                            Toast.makeText(RadioMainActivity.this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    /**
     * Restores the home button's icon, then paints each of the five tabs with its selected or
     * unselected icon and title color. Passing -1, as the home listener does, matches no index, so
     * all five tabs come out unselected.
     */
    private void setTabSelected(int tabIndex) {
        homeButton.setImageResource(R.drawable.radio_home);
        for (int i = 0; i < tabImageIds.length; i++) {
            ImageView icon = findViewById(tabImageIds[i]);
            TextView title = findViewById(tabTextIds[i]);
            title.setText(tabTitles[i]);
            if (tabIndex == i) {
                icon.setImageResource(selectedIcons[i]);
                title.setTextColor(getResources().getColor(R.color.verydarkbrown));
            } else {
                icon.setImageResource(unselectedIcons[i]);
                title.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null,
     * and also when a network exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //***** Manage External Storage Permission function part start******//
    private void requestStoragePermission() {
        // On Android 11 and up, opens the system screen for all-files access, and
        // storagePermissionLauncher handles the return. Below that, it asks at runtime for write
        // then read access with request code 100, and onRequestPermissionsResult handles the
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Log.d("permission", "requestPermission: try");
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                storagePermissionLauncher.launch(intent);
            } catch (Exception e) {
                Log.e("permission", "requestPermission: catch", e);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                storagePermissionLauncher.launch(intent);
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 100
            );
        }
    }


    /**
     * One-method hook run once storage access is confirmed; see requestStoragePermissionThen for
     * when it runs.
     */
    private interface PermissionCallback {
        void onGranted();
    }

    /**
     * Runs the callback at once, on the calling thread, when write access or
     * hasStoragePermission() already holds, or when the device is older than Android 6. Otherwise
     * it stores the callback under a new request code, asks for write access and returns without
     * running it. Callers that test a flag set by the callback right after this call therefore see
     * it set only in the first case.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissionThen(final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED && !hasStoragePermission()) {
                // Post-increment hands out 0, 1, 2 and so on, so two requests in a row never share
                // a key in pendingPermissionCallbacks.
                int rc = nextRequestCode++;
                pendingPermissionCallbacks.put(rc, callback);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, rc);
                return;
            }
        }
        // Reached only when access already holds or the device is older than Android 6.
        callback.onGranted();
    }
    /**
     * Shows a full-width dialog from dialog_no_support that cannot be dismissed by back or outside
     * touch; its single button finishes the activity, so it is the only way out.
     */
    private void showNoSupportDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_no_support);
        LinearLayout head = dialog.findViewById(R.id.header);
        LinearLayout dialog_layout = dialog.findViewById(R.id.rootLayout);
        TextView content_text = dialog.findViewById(R.id.txtText);
        TextView title_text = dialog.findViewById(R.id.txtHeader);
        Button btnActive = dialog.findViewById(R.id.btnActive);
        G.scaleWidth(dialog_layout, 1.1764706f, true);
        btnActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Handles only request code 100, the runtime request sent below Android 11. When both write
     * and read are granted, it creates the ghab and ghab/radio folders; otherwise it shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && grantResults.length > 0) {
            boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Index 0 is write and index 1 is read, matching the order in
            // requestStoragePermission's permission array; reordering that array would swap these
            // meanings.
            boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (writePermission && readPermission) {
                Log.d("permission", "onRequestPermissionsResult: External Storage permissions granted");
                File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                File audioDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio//");
                if (!audioDir.exists()) {
                    audioDir.mkdirs();
                }
            } else {
                Log.d("permission", "onRequestPermissionsResult: External Storage permission denied");
                Toast.makeText(this, "اجازه دسترسی به فایل ها داده نشده", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //***** Manage External Storage PermissionfunctionPart end ******//

    public void downloadAudio(String dirPath, String fileName) {
        // Downloads dirPath + fileName into Downloads/ghab/radio under the same file name. The
        // file name must already be the remote name, because it is used both as the URL suffix and
        // as the local name that playTrack later checks for.
        final ANRequest.DownloadBuilder downloadRequestBuilder = AndroidNetworking.download(
                dirPath + fileName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/", fileName
        );
        // "DownloadAudio" is the same string passed to AndroidNetworking.cancel() in the progress dialog's cancel
        // listener in playTrack. Keep the two equal.
        downloadRequestBuilder.setTag("DownloadAudio");
        downloadRequestBuilder.setPriority(Priority.MEDIUM);
        final ANRequest DownloadAudio = downloadRequestBuilder.build();
        DownloadAudio.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Floating-point division, so a zero total yields NaN or infinity instead of
                // throwing. Example: 512000 of 2048000 bytes gives 0.25, times 100 gives 25.0,
                // rounded to 25, and the dialog bar shows 25 of its 100.
                double downloadPercentage = (double) bytesDownloaded /
                        (((double) totalBytes) * ((double) 1.0));
                downloadPercentage *= ((double) 100);
                int percentage = (int) Math.round(downloadPercentage);
                progressDialog.setProgress(percentage);
            }
        });

        // Both outcomes dismiss progressDialog. Only success marks items as downloaded and records
        // the file, and neither outcome starts playback, so the user must call playTrack again to
        // hear the new file.
        DownloadAudio.startDownload(new DownloadListener() {
            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                Toast.makeText(RadioMainActivity.this, "بارگذاری فایل انجام نشد.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                // Every item whose linkAudio matches is flagged as downloaded, not just the first
                // one.
                for (int i = 0; i < radioItems.size(); i++) {
                    if (radioItems.get(i).linkAudio.equals(fileName) == true) {
                        radioItems.get(i).downloaded = true;
                    }
                }
                radioAdapter.notifyDataSetChanged();
                Log.i("paly", "wonload");
                // Appends the name to the play list, so download order is play order. Example: "0"
                // becomes "0|a.mp3", then "0|a.mp3|b.mp3"; splitting on '|' gives ["0", "a.mp3",
                // "b.mp3"], with the first real track at index 1.
                G.preferences.edit().putString("radio_play_list", G.preferences.getString("radio_play_list", "0") + "|" + fileName).apply();
                G.showMessage("فایل مورد نظر در مسیر زیر قرار گرفت.\n" + "storag/ghab/radio");
            }
        });
    }

    /**
     * Replaces any existing player with a new one for Downloads/ghab/radio/fileName, marks the
     * matching items as playing and all others as not, and saves fileName as radio_playing. It
     * then applies the repeat mode and, if shouldPlay holds, starts playback, sizes the seek bar
     * and installs the completion listener that moves through the play list.
     */
    public void playAudio(String fileName) {
        // Stops and releases the old player first, so two tracks never play at once and the old
        // player's resources are freed before G.mediaPlayer is replaced.
        if (G.mediaPlayer != null) {
            G.mediaPlayer.isPlaying();
            G.mediaPlayer.stop();
            G.mediaPlayer.release();
        }
        // Sets playing on every item whose linkAudio equals fileName and clears it on every other
        // item, so at most the rows for this one file show as playing.
        for (int i = 0; i < radioItems.size(); i++) {
            if (radioItems.get(i).linkAudio.equals(fileName) == true) {
                radioItems.get(i).playing = true;
            } else {
                radioItems.get(i).playing = false;
            }
        }
        radioAdapter.notifyDataSetChanged();
        Log.i("player_list_in", fileName);
        Log.i("player_list_sh", G.preferences.getString("radio_playing", ""));
        // Saved before the player is created, because the completion listener, the next and back
        // buttons and playTrack's same-file checks all read radio_playing to find the current
        // track.
        G.preferences.edit().putString("radio_playing", fileName).apply();
        // MediaPlayer.create returns null when the file cannot be prepared, which is why each use
        // below first checks for null.
        G.mediaPlayer = MediaPlayer.create(this, Uri.parse(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/" + fileName));
        //repeat status
        switch (G.preferences.getString("radio_repeat", "0")) {
            // Mode "1" loops the one track. Modes "0" and "2" do not loop and differ only in the
            // completion listener: "2" wraps back to the first track, "0" stops at the end.
            case "0":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(false);
                }
                break;
            case "1":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(true);
                }
                break;
            case "2":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(false);
                }
                break;
        }

        // Duration is stored in seconds, for example 245000 ms becomes 245, and the seek bar's max
        // is set to match before playback starts.
        if (shouldPlay == true && G.mediaPlayer != null) {
            // prepare seekbar
            duration = (int) (G.mediaPlayer.getDuration() / 1000);
            seekBar.setMax(duration);
            G.mediaPlayer.start();
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_radio));

            //music finished listener
            G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Runs when a track ends without looping, so in modes "0" and "2"; with looping
                // on, the player restarts the track itself. It finds the current name in the play
                // list and plays the next entry, or at the end wraps to the first entry in mode
                // "2" or pauses in mode "0".
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Example: "0|a.mp3|b.mp3" splits to ["0", "a.mp3", "b.mp3"]; index 0 is the
                    // "0" start entry, never a track.
                    String[] arrayList = G.preferences.getString("radio_play_list", "0").split("\\|");
                    for (int i = 0; i < arrayList.length; i++) {
                        if (arrayList[i].equals(G.preferences.getString("radio_playing", "")) == true) {
                            // With playing "a.mp3" at index 1, 1 + 1 = 2 is less than 3, so
                            // "b.mp3" plays; with "b.mp3" at index 2, 3 is not less than 3, so the
                            // end-of-list branch runs.
                            if ((i + 1) < arrayList.length) {
                                // playTrack sees the finished player is not playing and that the
                                // name differs from radio_playing, so it calls playAudio, which
                                // rewrites radio_playing. The loop below therefore finds the new
                                // track's item and scrolls the open list forward by two from its
                                // index.
                                playTrack(arrayList[i + 1]);
                                for (int k = 0; k < radioItems.size(); k++) {
                                    if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                        // Picks the fragment by the tag its tab listener used;
                                        // each lookup is checked for null because the fragment for
                                        // selectedTab may not be attached.
                                        switch (selectedTab) {
                                            case 0:
                                                MusicListFragment musicListFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                if (musicListFragment != null) {
                                                    musicListFragment.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case -1:
                                                RadioListFragment radioListFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                if (radioListFragment != null) {
                                                    radioListFragment.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case -2:
                                                BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                if (bookmarkFragmentsFragment != null) {
                                                    bookmarkFragmentsFragment.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case 1:
                                                MeditationListFragment meditationFragments = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                if (meditationFragments != null) {
                                                    meditationFragments.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case 2:
                                                RadioSayFragment sayFragments = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                if (sayFragments != null) {
                                                    sayFragments.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case 3:
                                                RadioPodcastFragment padcastFragments = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                if (padcastFragments != null) {
                                                    padcastFragments.scrollToPosition(k + 2);
                                                }
                                                break;
                                            case 4:
                                                RadioSportFragment sportFragments = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                if (sportFragments != null) {
                                                    sportFragments.scrollToPosition(k + 2);
                                                }
                                                break;
                                        }
                                    }
                                }
                            } else {
                                // there is not any more track after current track
                                if (G.preferences.getString("radio_repeat", "0").equals("2")) {
                                    // Repeat-all: index 1 is the first real track, after the "0"
                                    // start entry. The scroll below moves back by two from the
                                    // item's index, since the list jumps back to its top area.
                                    Log.i("playlit", arrayList[1]);
                                    playTrack(arrayList[1]);
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            switch (selectedTab) {
                                                case 0:
                                                    MusicListFragment musicListFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                    if (musicListFragment != null) {
                                                        musicListFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case -1:
                                                    RadioListFragment radioListFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                    if (radioListFragment != null) {
                                                        radioListFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case -2:
                                                    BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                    if (bookmarkFragmentsFragment != null) {
                                                        bookmarkFragmentsFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 1:
                                                    MeditationListFragment meditationFragments = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                    if (meditationFragments != null) {
                                                        meditationFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 2:
                                                    RadioSayFragment sayFragments = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                    if (sayFragments != null) {
                                                        sayFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 3:
                                                    RadioPodcastFragment padcastFragments = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                    if (padcastFragments != null) {
                                                        padcastFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 4:
                                                    RadioSportFragment sportFragments = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                    if (sportFragments != null) {
                                                        sportFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // Mode "0" at the end of the list: pauses, shows the play icon
                                    // and clears the playing flag, leaving radio_playing set so a
                                    // later playTrack on the same name resumes this player.
                                    G.mediaPlayer.pause();
                                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_radio));
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            radioItems.get(k).playing = false;
                                        }
                                    }
                                    radioAdapter.notifyDataSetChanged();
                                }
                            }
                            // Stops at the first entry equal to radio_playing, so if a name was
                            // appended twice, the earlier position decides what plays next.
                            break;
                        }
                    }
                }
            });
            // show duration
            durationText.setText(formatTime(duration));
        } else {
            // Reached when MediaPlayer.create returned null or shouldPlay is false; only a log is
            // written and the play icon is left as it was.
            Log.i("paly", "1");
        }
    }

    /**
     * Requires storage access; without it, the method only asks for access and returns. With
     * access, it makes sure the folders exist, then toggles or starts the file if it is present.
     * If the file is missing, it downloads it when a network is up and write access is confirmed
     * at once, or else shows a toast or returns quietly.
     */
    public void playTrack(final String fileName) {
        // One-element array so the anonymous callback below can set it, as Java only lets inner
        // classes capture effectively final locals.
        final Boolean[] grantedStorage = {false};
        if (hasStoragePermission() == true) {
            //create app folder
            File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "//ghab//");
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            //create music folder
            File audioDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio//");
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }
            String viewPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/" + fileName;
            File file = new File(viewPath);
            // Five cases when the file exists: playing the same file pauses and collapses the
            // player; playing another file starts the new one; paused on the same file resumes;
            // paused on another file starts the new one; no player at all starts the file. Every
            // case except the first expands the player bar.
            if (file.exists()) {
                if (G.mediaPlayer != null) {
                    if (G.mediaPlayer.isPlaying() == true) {
                        // Tapping the track that is already playing acts as pause, so the same row
                        // works as a play/pause toggle.
                        if (G.preferences.getString("radio_playing", "").equals(fileName) == true) {
                            G.mediaPlayer.pause();
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_radio));
                            for (int k = 0; k < radioItems.size(); k++) {
                                if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                    radioItems.get(k).playing = false;
                                }
                            }
                            radioAdapter.notifyDataSetChanged();
                            // Triggers the down button's slide animation, which moves the player
                            // bar below the screen and then shows the home and up buttons.
                            downPlayerButton.callOnClick();
                        } else {
                            // continoue new music
                            playAudio(fileName);
                            upPlayerButton.callOnClick();
                        }
                    } else {
                        // A paused player on the same name resumes from its position rather than
                        // restarting, which needs radio_playing to still hold that name; onPause
                        // clears it when the player is not playing.
                        if (G.preferences.getString("radio_playing", "").equals(fileName) == true) {
                            G.mediaPlayer.start();
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_radio));
                            for (int k = 0; k < radioItems.size(); k++) {
                                if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                    radioItems.get(k).playing = true;
                                }
                            }
                            radioAdapter.notifyDataSetChanged();
                        } else {
                            // continoue new music
                            playAudio(fileName);
                        }
                        upPlayerButton.callOnClick();
                    }
                } else {
                    // player is null
                    playAudio(fileName);
                    upPlayerButton.callOnClick();
                }
            } else {
                // Missing file: a download is tried only with an active network, otherwise a toast
                // is shown and nothing else happens.
                if (isNetworkAvailable() == true) {
                    //grant storage permission
                    requestStoragePermissionThen(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            grantedStorage[0] = true;
                        }
                    });
                    // The flag is true only when requestStoragePermissionThen ran the callback at
                    // once. When it had to ask for access, this call ends here and the user must
                    // tap again after granting.
                    if (grantedStorage[0] == false) {
                        return;
                    }
                    // make loading dialog
                    progressDialog = new ProgressDialog(this);
                    // Cancellable with back but not by an outside touch. Cancelling calls
                    // AndroidNetworking.cancel("DownloadAudio") with the same string that downloadAudio passes to
                    // setTag().
                    progressDialog.setMessage("درحال بارگذاری، لطفا صبر کنید.");
                    // The indeterminate flag is set and then cleared, so the dialog ends up as a
                    // determinate horizontal bar from 0 to 100, filled by downloadAudio's progress
                    // listener.
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMax(100);
                    progressDialog.show();
                    // The dialog is already showing here, which downloadAudio's listeners need.
                    // The cancel listener is attached right after, and the download request is
                    // asynchronous, so the dialog can still be cancelled for the whole download.
                    downloadAudio("https://media.example/movafaghiat/media/radio/audio/", fileName);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AndroidNetworking.cancel("DownloadAudio");
                        }
                    });
                } else {
                    Toast.makeText(this, "دستگاه شما به اینترنت متصل نمی باشد.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Formats seconds as mm:ss with two-digit fields; minutes are not wrapped into hours.
     * Examples: 5 gives "00:05", 75 gives "01:15", 605 gives "10:05", and 3700 gives "61:40".
     */
    public String formatTime(int seconds) {
        int minutes = seconds / 60;
        int remainSeconds = seconds % 60;
        String formatSeconds = "";
        if (seconds >= 60) {
            if (minutes >= 10) {
                if (remainSeconds < 10) {
                    formatSeconds = minutes + ":0" + remainSeconds;
                } else {
                    formatSeconds = minutes + ":" + remainSeconds;
                }
            } else {
                if (remainSeconds < 10) {
                    formatSeconds = "0" + minutes + ":0" + remainSeconds;
                } else {
                    formatSeconds = "0" + minutes + ":" + remainSeconds;
                }
            }
        } else {
            if (seconds < 10) {
                formatSeconds = "00:0" + seconds;
            } else {
                formatSeconds = "00:" + seconds;
            }
        }
        return formatSeconds;
    }

    /**
     * Keeps radio_bookmark_list as "0" followed by '|'-joined names. Liking adds the name only if
     * absent: "0|a" plus b gives "0|a|b", and liking a again changes nothing. Unliking rebuilds
     * the list without the name: unliking a from "0|a|b" gives "0|b". In both cases the adapter is
     * told to redraw.
     */
    public void updateBookmark(String fileName, boolean like) {
        String[] arrayList = G.preferences.getString("radio_bookmark_list", "0").split("\\|");
        int currentPosition = -1;
        for (int i = 0; i < arrayList.length; i++) {
            if (arrayList[i].equals(fileName) == true) {
                currentPosition = i;
            }
        }
        if (like == true) {
            if (currentPosition == -1) {
                G.preferences.edit().putString("radio_bookmark_list", G.preferences.getString("radio_bookmark_list", "0") + "|" + fileName).apply();
            }
        } else {
            // Resets the list to the lone "0" entry, then appends every kept name one by one;
            // skipping "0" keeps the start entry from being repeated, and skipping fileName drops
            // every copy of it.
            G.preferences.edit().putString("radio_bookmark_list", "0").apply();
            for (int i = 0; i < arrayList.length; i++) {
                if (arrayList[i].equals(fileName) == true || arrayList[i].equals("0") == true) {
                    continue;
                }
                G.preferences.edit().putString("radio_bookmark_list", G.preferences.getString("radio_bookmark_list", "0") + "|" + arrayList[i]).apply();
            }
            Log.i("bookmark", G.preferences.getString("radio_bookmark_list", "0"));
        }
        radioAdapter.notifyDataSetChanged();
    }

    /**
     * Only passes the result to super; results from storagePermissionLauncher arrive in its own
     * callback, not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With the search box open, back closes it, clears its text, hides the keyboard and
        // re-clicks the current tab so its list is rebuilt with an empty query. With the box
        // closed, back finishes the activity and does not pop the fragment back stack.
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchEdit.setVisibility(View.GONE);
            searchEdit.setText("");
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();
            switch (selectedTab) {
                case 0:
                    archiveLayout.callOnClick();
                    break;
                case 1:
                    longLayout.callOnClick();
                    break;
                case 2:
                    middleLayout.callOnClick();
                    break;
                case 3:
                    shortLayout.callOnClick();
                    break;
                case 4:
                    sportLayout.callOnClick();
                    break;
                case -1:
                    homeButton.callOnClick();
                    break;
                case -2:
                    bookmarkButton.callOnClick();
                    break;
            }
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds all views, sets up the tab, search, player and notification-related listeners, and
        // shows the home list. It then reflects any player left running, starts the once-a-second
        // position updater, and collapses the player bar after 500 ms.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_main);
        G.initActivity(this);
        // Colors the status and navigation bars only on Android 5 and up, where those window calls
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(RadioMainActivity.this, R.color.browndarkmain));
            getWindow().setNavigationBarColor(ContextCompat.getColor(RadioMainActivity.this, R.color.browndarkmain));
        }
        // The dialog is shown but setup still continues, so the screen behind it is fully built;
        // the dialog's button is the only way to leave.
        if (G.notSupported == 1) {
            showNoSupportDialog(this);
        }
        backImage = findViewById(R.id.img_back);
        searchImage = findViewById(R.id.img_search);
        // linear layout tabs
        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        sportLayout = findViewById(R.id.linear_sport);
        homeButton = findViewById(R.id.home);
        searchEdit = findViewById(R.id.search_edit);
        shareButton = findViewById(R.id.radio_share_btn);

        //player hear
        seekBar = findViewById(R.id.seekBar);
        positionText = findViewById(R.id.txtPos);
        durationText = findViewById(R.id.txtDur);
        backButton = findViewById(R.id.back_btn);
        playButton = findViewById(R.id.play_btn);
        nextButton = findViewById(R.id.next_btn);
        repeatButton = findViewById(R.id.radio_repeat);
        downPlayerButton = findViewById(R.id.down_player_btn);
        upPlayerButton = findViewById(R.id.up_player_btn);
        playerLayout = findViewById(R.id.player);
        bookmarkButton = findViewById(R.id.bookmark_main_btn);
        TextView item = findViewById(R.id.title_activity);
        workListButton = findViewById(R.id.ic_work_list2);

        // Created before homeButton.callOnClick below builds the first fragment. Because
        // radioItems is static, its flags carry over between activity instances, while the adapter
        // belongs to this one.
        radioAdapter = new RadioCardAdapter(this, radioItems);

        // Opens webShow with a fixed page link passed in the "link" extra.
        workListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RadioMainActivity.this, webShow.class);
                intent.putExtra("link", "https://media.example/movafaghiat/aparat/video-260/radio.html");
                startActivity(intent);
            }
        });

        // archive tab - select callback
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            // Marks tab 0 and replaces the fragment in R.id.viewpager with a new music list built
            // from the search text. The fragment is tagged "music" for later lookups and added to
            // the back stack with a fade.
            public void onClick(View v) {
                setTabSelected(0);
                selectedTab = 0;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, MusicListFragment.newInstance(searchEdit.getText().toString()), "music");
                // Add fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply transaction
                transaction.commit();
                selectedViewId = R.id.linear_archive;
            }
        });

        // long tab - select callback
        longLayout.setOnClickListener(new View.OnClickListener() {
            // Tab 1: same pattern as tab 0, with a meditation list tagged "meditation".
            public void onClick(View v) {
                setTabSelected(1);
                selectedTab = 1;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, MeditationListFragment.newInstance(searchEdit.getText().toString()), "meditation");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
                selectedViewId = R.id.linear_long;
            }
        });
        // middle tab - select callback
        middleLayout.setOnClickListener(new View.OnClickListener() {
            // Tab 2: same pattern, with a fragment tagged "say".
            public void onClick(View v) {
                setTabSelected(2);
                selectedTab = 2;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, RadioSayFragment.newInstance(searchEdit.getText().toString()), "say");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
                selectedViewId = R.id.linear_middle;
            }
        });

        // short tab - select callback
        shortLayout.setOnClickListener(new View.OnClickListener() {
            // Tab 3: same pattern, tagged "padcast"; the scroll switches look it up by that exact
            // spelling.
            public void onClick(View v) {
                setTabSelected(3);
                selectedTab = 3;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, RadioPodcastFragment.newInstance(searchEdit.getText().toString()), "padcast");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
                selectedViewId = R.id.linear_short;
            }
        });
        // sport tab - select callback
        sportLayout.setOnClickListener(new View.OnClickListener() {
            // Tab 4: same pattern, with a sport list tagged "sport".
            public void onClick(View v) {
                setTabSelected(4);
                selectedTab = 4;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, RadioSportFragment.newInstance(searchEdit.getText().toString()), "sport");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
                selectedViewId = R.id.linear_sport;
            }
        });
        // home tab - select callback
        homeButton.setOnClickListener(new View.OnClickListener() {
            // Home: setTabSelected(-1) leaves all five tabs unselected, and the fragment is tagged
            // "home".
            public void onClick(View v) {
                setTabSelected(-1);
                selectedTab = -1;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, RadioListFragment.newInstance(searchEdit.getText().toString()), "home");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
                selectedViewId = R.id.home;
            }
        });
        // Shows the home list when the screen opens; the search text is empty at this point, so
        // the list starts unfiltered.
        homeButton.callOnClick();

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the tab listeners, this does not call setTabSelected, so the tab icons
                // keep whatever state they had before.
                selectedTab = -2;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, BookmarkFragment.newInstance(searchEdit.getText().toString()), "bookmark");
                // Add the fragment to the back stack
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Apply the transaction
                transaction.commit();
            }
        });

        // The back arrow goes through onBackPressed, so it first closes an open search box before
        // it finishes the activity.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the search box, focuses it and asks for the soft keyboard; the search only
                // runs when the keyboard's search action fires.
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
                inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, hides the keyboard and re-clicks the current
                // tab, whose listener reads searchEdit's text into the new fragment. Returns true
                // to consume the action and false for any other action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    switch (selectedTab) {
                        case 0:
                            archiveLayout.callOnClick();
                            break;
                        case 1:
                            longLayout.callOnClick();
                            break;
                        case 2:
                            middleLayout.callOnClick();
                            break;
                        case 3:
                            shortLayout.callOnClick();
                            break;
                        case 4:
                            sportLayout.callOnClick();
                            break;
                        case -1:
                            homeButton.callOnClick();
                            break;
                        case -2:
                            bookmarkButton.callOnClick();
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        // move seekbar progress color
        seekBar.getProgressDrawable().setColorFilter(Color.parseColor("#765242"), PorterDuff.Mode.SRC_IN);
        // Tints the seek bar's track and thumb the same color, using SRC_IN so only the drawables'
        // opaque pixels take the color.
        seekBar.getThumb().setColorFilter(Color.parseColor("#765242"), PorterDuff.Mode.SRC_IN);

        // save the other player's position and clear its notification
        if (G.mediaPlayer != null) {
            // If a player left by other code is playing when this screen opens and "typeaudio" is
            // 1, its position in ms is saved under the key held in G.currentAudio and "typeaudio"
            // becomes 2. Only this branch checks that player; it is not stopped here.
            if (G.mediaPlayer.isPlaying() == true) {
                if (G.preferences.getInt("typeaudio", 1) == 1) {
                    G.preferences.edit().putInt(G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                    G.preferences.edit().putInt("typeaudio", 2).apply();
                }
            }
            // Id 1 is the id RadioNotification posts with, so any notification from an earlier
            // pause is removed; an exception from the manager is ignored.
            try {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            } catch (Exception e) {
            }
        }


        // Called on the main thread, so the runnable runs at once and then re-posts itself on
        // progressHandler every 1000 ms until onDestroy clears that handler. It keeps re-posting
        // even while there is no player, and only updates the views when one exists.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (G.mediaPlayer != null) {
                    int position = G.mediaPlayer.getCurrentPosition();
                    // Milliseconds to whole seconds to match the seek bar max; for example 125400
                    // ms gives 125, shown as "02:05".
                    int finalSecond = position / 1000;
                    seekBar.setProgress(finalSecond);
                    // display time
                    positionText.setText(formatTime(finalSecond));
                }
                progressHandler.postDelayed(this, 1000);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (G.mediaPlayer != null) {
                    // Only user drags seek. The updater's own setProgress calls come in with
                    // fromUser false, so they do not seek the player back every second.
                    if (fromUser) {
                        G.mediaPlayer.seekTo(progress * 1000);
                        // display time
                        positionText.setText(formatTime(progress));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // play or pause
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player, toggles pause and play, updates the icon and sets the playing
                // flag on the items for radio_playing. With no player, it starts the first real
                // play list entry through playTrack, if there is one.
                if (G.mediaPlayer != null) {
                    if (G.mediaPlayer.isPlaying() == true) {
                        G.mediaPlayer.pause();
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_radio));
                        for (int i = 0; i < radioItems.size(); i++) {
                            if (radioItems.get(i).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                radioItems.get(i).playing = false;
                            }
                        }
                    } else {
                        G.mediaPlayer.start();
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_radio));
                        for (int i = 0; i < radioItems.size(); i++) {
                            if (radioItems.get(i).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                radioItems.get(i).playing = true;
                            }
                        }
                    }
                    radioAdapter.notifyDataSetChanged();
                }else {
                    //play first item in list if music list exist
                    String[] arrayList = G.preferences.getString("radio_play_list", "0").split("\\|");
                    // Length above 1 means at least one name follows the "0" start entry; a list
                    // of just "0" does nothing.
                    if (arrayList.length > 1) {
                        playTrack(arrayList[1]);
                    }
                }
            }
        });

        // next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a track is playing; with a paused player or none, the tap is
                // ignored.
                if (G.mediaPlayer != null) {
                    if (G.mediaPlayer.isPlaying() == true) {
                        // get play_list and select next item
                        String[] arrayList = G.preferences.getString("radio_play_list", "0").split("\\|");
                        Log.i("player", G.preferences.getString("radio_playing", ""));
                        Log.i("player", G.preferences.getString("radio_play_list", ""));
                        // Finds the current name in the list, plays the entry after it or wraps to
                        // the first real entry, then scrolls the open list to the new item; it
                        // stops at the first match.
                        for (int i = 0; i < arrayList.length; i++) {
                            if (arrayList[i].equals(G.preferences.getString("radio_playing", "")) == true) {
                                // Example with ["0", "a", "b"]: playing "a" at index 1 plays "b";
                                // playing "b" at index 2 has no next entry and wraps to "a" at
                                // index 1.
                                if ((i + 1) < arrayList.length) {
                                    playTrack(arrayList[i + 1]);
                                    Log.i("player", "next found");
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            switch (selectedTab) {
                                                case 0:
                                                    MusicListFragment musicFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                    musicFragment.scrollToPosition(k + 2);
                                                    break;
                                                case 1:
                                                    MeditationListFragment meditationFragment = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                    meditationFragment.scrollToPosition(k + 2);
                                                    break;
                                                case 2:
                                                    RadioSayFragment sayFragment = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                    sayFragment.scrollToPosition(k + 2);
                                                    break;
                                                case 3:
                                                    RadioPodcastFragment podcastFragment = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                    podcastFragment.scrollToPosition(k + 2);
                                                    break;
                                                case 4:
                                                    RadioSportFragment sportFragment = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                    sportFragment.scrollToPosition(k + 2);
                                                    break;
                                                case -1:
                                                    RadioListFragment homeFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                    homeFragment.scrollToPosition(k + 2);
                                                    break;
                                                case -2:
                                                    BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                    bookmarkFragmentsFragment.scrollToPosition(k + 2);
                                                    break;

                                            }
                                        }
                                    }
                                } else {
                                    //there is not any more track after current track
                                    playTrack(arrayList[1]);
                                    // After the wrap, radio_playing names the first real track, so
                                    // this finds its item and scrolls back by two from its index,
                                    // with a null check on each fragment lookup.
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            switch (selectedTab) {
                                                case 0:
                                                    MusicListFragment musicListFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                    if (musicListFragment != null) {
                                                        musicListFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case -1:
                                                    RadioListFragment radioListFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                    if (radioListFragment != null) {
                                                        radioListFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case -2:
                                                    BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                    if (bookmarkFragmentsFragment != null) {
                                                        bookmarkFragmentsFragment.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 1:
                                                    MeditationListFragment meditationFragments = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                    if (meditationFragments != null) {
                                                        meditationFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 2:
                                                    RadioSayFragment sayFragments = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                    if (sayFragments != null) {
                                                        sayFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 3:
                                                    RadioPodcastFragment padcastFragments = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                    if (padcastFragments != null) {
                                                        padcastFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                                case 4:
                                                    RadioSportFragment sportFragments = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                    if (sportFragments != null) {
                                                        sportFragments.scrollToPosition(k - 2);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            // Logged for each entry checked before the match, since the break
                            // above leaves the loop on the first match.
                            Log.i("player", "next find" + arrayList[i]);
                        }
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button: acts only while playing, plays the entry before the
                // current one, or wraps to the last entry.
                if (G.mediaPlayer != null) {
                    if (G.mediaPlayer.isPlaying() == true) {
                        // get play_list and select previous item
                        String[] arrayList = G.preferences.getString("radio_play_list", "0").split("\\|");
                        for (int i = 0; i < arrayList.length; i++) {
                            if (arrayList[i].equals(G.preferences.getString("radio_playing", "")) == true) {
                                // Index 0 is the "0" start entry, so a previous track exists only
                                // when i - 1 is at least 1. Example with ["0", "a", "b"]: playing
                                // "b" at index 2 plays "a"; playing "a" at index 1 wraps to "b".
                                if ((i - 1) > 0) {
                                    playTrack(arrayList[i - 1]);
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            switch (selectedTab) {
                                                case 0:
                                                    MusicListFragment musicFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                    musicFragment.scrollToPosition(k - 2);
                                                    break;
                                                case 1:
                                                    MeditationListFragment meditationFragment = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                    meditationFragment.scrollToPosition(k - 2);
                                                    break;
                                                case 2:
                                                    RadioSayFragment sayFragment = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                    sayFragment.scrollToPosition(k - 2);
                                                    break;
                                                case 3:
                                                    RadioPodcastFragment podcastFragment = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                    podcastFragment.scrollToPosition(k - 2);
                                                    break;
                                                case 4:
                                                    RadioSportFragment sportFragment = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                    sportFragment.scrollToPosition(k - 2);
                                                    break;
                                                case -1:
                                                    RadioListFragment listFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                    listFragment.scrollToPosition(k - 2);
                                                    break;
                                                case -2:
                                                    BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                    bookmarkFragmentsFragment.scrollToPosition(k - 2);
                                                    break;

                                            }
                                        }
                                    }
                                } else {
                                    //there is not any more track before current track
                                    Log.i("player_list", arrayList[arrayList.length - 1]);
                                    // Wraps to the last entry, which is the most recently
                                    // downloaded name, then scrolls forward by two from its item.
                                    playTrack(arrayList[arrayList.length - 1]);
                                    for (int k = 0; k < radioItems.size(); k++) {
                                        if (radioItems.get(k).linkAudio.equals(G.preferences.getString("radio_playing", "")) == true) {
                                            switch (selectedTab) {
                                                case 0:
                                                    MusicListFragment musicListFragment = (MusicListFragment) getFragmentManager().findFragmentByTag("music");
                                                    if (musicListFragment != null) {
                                                        musicListFragment.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case -1:
                                                    RadioListFragment radioListFragment = (RadioListFragment) getFragmentManager().findFragmentByTag("home");
                                                    if (radioListFragment != null) {
                                                        radioListFragment.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case -2:
                                                    BookmarkFragment bookmarkFragmentsFragment = (BookmarkFragment) getFragmentManager().findFragmentByTag("bookmark");
                                                    if (bookmarkFragmentsFragment != null) {
                                                        bookmarkFragmentsFragment.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case 1:
                                                    MeditationListFragment meditationFragments = (MeditationListFragment) getFragmentManager().findFragmentByTag("meditation");
                                                    if (meditationFragments != null) {
                                                        meditationFragments.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case 2:
                                                    RadioSayFragment sayFragments = (RadioSayFragment) getFragmentManager().findFragmentByTag("say");
                                                    if (sayFragments != null) {
                                                        sayFragments.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case 3:
                                                    RadioPodcastFragment padcastFragments = (RadioPodcastFragment) getFragmentManager().findFragmentByTag("padcast");
                                                    if (padcastFragments != null) {
                                                        padcastFragments.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                                case 4:
                                                    RadioSportFragment sportFragments = (RadioSportFragment) getFragmentManager().findFragmentByTag("sport");
                                                    if (sportFragments != null) {
                                                        sportFragments.scrollToPosition(k + 2);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Applies the saved repeat mode to a player left running and shows the matching icon. A
        // missing value counts as "0".
        switch (G.preferences.getString("radio_repeat", "0")) {
            case "0":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(false);
                }
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.no_repeat_radio));
                break;
            case "1":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(true);
                }
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.repeat_one_radio));
                break;
            case "2":
                if (G.mediaPlayer != null) {
                    G.mediaPlayer.setLooping(false);
                }
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.radio_repeat_all));
                break;
        }
        // Cycles "0" to "1" to "2" and back to "0", saving the new mode. It sets looping on the
        // current player right away; mode "2" takes effect in the completion listener.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (G.preferences.getString("radio_repeat", "0")) {
                    case "0":
                        if (G.mediaPlayer != null) {
                            G.mediaPlayer.setLooping(true);
                        }
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.repeat_one_radio));
                        G.preferences.edit().putString("radio_repeat", "1").apply();
                        break;
                    case "1":
                        if (G.mediaPlayer != null) {
                            G.mediaPlayer.setLooping(false);
                        }
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.radio_repeat_all));
                        G.preferences.edit().putString("radio_repeat", "2").apply();
                        break;
                    case "2":
                        if (G.mediaPlayer != null) {
                            G.mediaPlayer.setLooping(false);
                        }
                        repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.no_repeat_radio));
                        G.preferences.edit().putString("radio_repeat", "0").apply();
                        break;
                }
            }
        });

        // share button
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the file named by radio_playing through a content URI from the
                // FileProvider with authority package name + ".provider", granting the receiver
                // read access. It runs only when a player exists.
                if (G.mediaPlayer != null) {
                    Uri uri = FileProvider.getUriForFile(RadioMainActivity.this, getPackageName() + ".provider", new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/" + G.preferences.getString("radio_playing", "")
                    ));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share Sound File"));
                }
            }
        });

        // set default time and button status
        if (G.mediaPlayer != null) {
            // Shows the pause icon and fills in the duration if a player is already running when
            // the screen opens, so the bar does not show stale values.
            if (G.mediaPlayer.isPlaying() == true) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_radio));
                duration = (int) (G.mediaPlayer.getDuration() / 1000);
                seekBar.setMax(duration);
                durationText.setText(formatTime(duration));
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_radio));
            }
        }

        // Slides the player bar down by its height and, when the 500 ms animation ends, shows the
        // home and up buttons so the user can reopen the bar.
        downPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Target Y offset is the bar's current horizontal translation plus its height;
                // with no horizontal translation that is just the height, which moves the bar
                // fully below its place.
                float animationDistance = playerLayout.getTranslationX() + playerLayout.getHeight();
                ObjectAnimator animation = ObjectAnimator.ofFloat(playerLayout, "translationY", animationDistance);
                animation.setDuration(500);
                animation.setStartDelay(0);
                animation.start();
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        homeButton.setVisibility(View.VISIBLE);
                        upPlayerButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        // Slides the player bar back to translationY 0 over 500 ms, then hides the home and up
        // buttons while the bar covers that area.
        upPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // animation
                float animationDistance = 0;
                ObjectAnimator animation = ObjectAnimator.ofFloat(playerLayout, "translationY", animationDistance);
                animation.setDuration(500);
                animation.setStartDelay(0);
                animation.start();
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        homeButton.setVisibility(View.GONE);
                        upPlayerButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });
        // Waits 500 ms so the layout has measured the bar; before that getHeight() could be 0, and
        // the collapse would not move it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downPlayerButton.callOnClick();
            }
        }, 500);
    }

    /**
     * Removes the position updater so it stops touching this activity's views. The player is not
     * stopped here, so audio keeps playing after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (G.mediaPlayer != null) {
            if (G.mediaPlayer.isPlaying() == true) {

            }
        }
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A playing track gets a notification when the screen goes to the background. A paused or
     * finished track has radio_playing cleared, so a later playTrack on that name no longer
     * matches and restarts the file through playAudio instead of resuming.
     */
    @Override
    protected void onPause() {
        if (G.mediaPlayer != null) {
            if (G.mediaPlayer.isPlaying() == true) {
                new RadioNotification(this);
            } else {
                G.preferences.edit().putString("radio_playing", "").apply();
            }
        }
        super.onPause();
    }

    /**
     * On Android 11 and up, only all-files access counts; below that, both runtime write and read
     * permissions must be granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Builds and posts notification 1 from its constructor, with a custom RemoteViews layout whose
     * buttons send broadcasts. It stores the builder and view in G.notificationBuilder and
     * G.notificationView.
     */
    public class RadioNotification {
        private NotificationManager notificationManager;
        private Context context;

        public RadioNotification(Context context) {
            this.context = context;
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.nosound);
            NotificationChannel notificationChannel = null;
            // On Android 8 and up, sound comes from the channel, so the raw nosound resource is
            // set there with notification-event attributes, and the builder is tied to the channel
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // Channel id "my_channel_03" must match setChannelId below, or the notification is
                // posted to a channel that was never created.
                notificationChannel = new NotificationChannel("my_channel_03", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(soundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());
                NotificationCompat.Builder Builder = new NotificationCompat.Builder(context);
                Builder.setContentTitle("رادیو انگیزشی");
                Builder.setSmallIcon(R.drawable.radioicon);
                Builder.setOngoing(false);
                Builder.setChannelId("my_channel_03");
                G.notificationBuilder = Builder;
            } else {
                // Before Android 8 there are no channels, so sound is set on the builder itself.
                NotificationCompat.Builder Builder = new NotificationCompat.Builder(context);
                Builder.setContentTitle("رادیو انگیزشی");
                Builder.setSmallIcon(R.drawable.radioicon);
                Builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131820563"));
                Builder.setOngoing(false);
                G.notificationBuilder = Builder;
            }
            // This local manager only creates the channel below; the field fetched from context
            // posts the notification.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            G.notificationView = new RemoteViews(context.getPackageName(), R.layout.notificationview);
            G.notificationView.setTextViewText(R.id.textView, "رادیو انگیزشی");
            setNotificationButtons(G.notificationView);
            G.notificationBuilder.setContent(G.notificationView);
            this.notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel has to exist before notify on Android 8 and up, or the system drops
                // the notification.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT refreshes any
            // pending intent with request code 0, and FLAG_IMMUTABLE is required for pending
            // intents on Android 12 and up.
            Intent mainIntent = new Intent(G.appContext, RadioMainActivity.class);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(RadioMainActivity.this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            G.notificationBuilder.setContentIntent(mainPendingIntent);
            // Id 1 is the id onCreate cancels, so opening the screen again removes this
            // notification.
            this.notificationManager.notify(1, G.notificationBuilder.build());
        }

        /**
         * Wires the next, play and back buttons of the view to broadcasts for
         * NotificationReturnSlotRadio, with the action in the "DO" extra, and sets a delete intent
         * with no "DO" extra.
         */
        public void setNotificationButtons(RemoteViews remoteViews) {
            //next button
            Intent broadcastIntent = new Intent(context, NotificationReturnSlotRadio.class);
            broadcastIntent.putExtra("DO", "btnRewindForward");
            // Each pending intent gets its own request code, 0 to 3. Pending intents that differ
            // only in extras count as the same, so shared codes would make every button send one
            // action.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0,
                    broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.btnRewindForward, actionIntent);

            //play pause button
            broadcastIntent = new Intent(context, NotificationReturnSlotRadio.class);
            broadcastIntent.putExtra("DO", "play");
            actionIntent = PendingIntent.getBroadcast(context, 1,
                    broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.btnPlay, actionIntent);

            //back button
            broadcastIntent = new Intent(context, NotificationReturnSlotRadio.class);
            broadcastIntent.putExtra("DO", "btnRewindBack");
            actionIntent = PendingIntent.getBroadcast(context, 2,
                    broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.btnRewindBack, actionIntent);


            // Sent when the notification is dismissed; the receiver gets no "DO" extra in this
            // case.
            broadcastIntent = new Intent(context, NotificationReturnSlotRadio.class);
            actionIntent = PendingIntent.getBroadcast(context, 3,
                    broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
            G.notificationBuilder.setDeleteIntent(actionIntent);
        }
    }

    /**
     * Routes through the up and down buttons' click listeners, so callers get the same slide
     * animation and button visibility changes as a tap.
     */
    public void togglePlayerVisibility(boolean show) {
        if (show) {
            upPlayerButton.callOnClick();
        } else {
            downPlayerButton.callOnClick();
        }
    }

}
