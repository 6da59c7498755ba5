/*
 * Lets the user create a new alarm or edit a stored one by collecting the time, weekdays, title,
 * sound source, volume and snooze settings, then writing them through AlarmDatabase and showing
 * how long remains until the alarm. An "id" extra switches onCreate into edit mode, which loads
 * the AlarmRecord and replays its days and sound choice into the widgets; without the extra, all
 * seven days start selected. The sound source lives in soundMode: "0" is chosen by the third
 * selector, "1" is a named .mp3 in the app's files directory, and "2" is a file picked from
 * storage. One shared MediaPlayer previews the sound, so each path that starts a preview first
 * stops and drops the old one. Snooze interval, snooze count and list sound come back as EventBus
 * events, which are received only between onStart and onStop. When online and either
 * G.isVip1Active() or G.isVipActive() holds, missing sound files named in G's data JSON are
 * downloaded and sound.zip is unzipped into the files directory.
 */
package com.norsavan.book.alarmclock.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.adapter2.MusicAdapter;
import com.norsavan.book.adapter2.RepeatCountAdapter;
import com.norsavan.book.adapter2.SnoozeAdapter;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.data.UriPathResolver;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.model2.LabelHolder;
import com.norsavan.book.model2.NoteHolder;
import com.norsavan.book.model2.TitleHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ir.mahdi.mzip.zip.ZipArchive;

/**
 * Form state lives in fields that the widget listeners, EventBus handlers and save handler read
 * and write directly, so these fields are the only link between the widgets and AlarmDatabase.
 */
public class AddNewClock extends AppCompatActivity {
    CheckBox snoozeCheck, soundVolumeCheck;
    TextView selectAlarmText, songSelectedText;
    LinearLayout snoozeLayout, countLayout, selectAlarmLayout;
    EditText descriptionEdit;
    /**
     * Snooze interval and count are kept as strings (defaults "5" and "3") and saved unchanged.
     * soundMode is one of "0", "1" or "2". soundName is a file name in the files directory without
     * its .mp3 suffix. songName is the display name of a picked file.
     */
    String description, time, repeatMinutes = "5", snoozeCount = "3", soundMode, soundName, songName;
    AlarmDatabase alarmStore;
    Button saveButton;
    /**
     * Filled from the seek bar progress at save time, so it holds a music stream volume index
     * stored as a float.
     */
    float volume;
    /**
     * Each weekday flag mirrors whether its button is toggled on; the click handlers flip it and
     * keep selectedDays in step.
     */
    Boolean volumeEnabled = false, snoozeEnabled = false, satSelected = false, sunSelected = false, monSelected = false, tuesSelected = false, wedSelected = false, thursSelected = false,
            friSelected = false;
    TimePicker timePicker;
    ImageView backButton, playButton;
    TextView friButton, thursButton, wedButton, tuesButton, monButton, countText, snoozeText, everyMinText, countRepText,
            randomMusicText, selectListMusicText, satButton, sunButton;
    /**
     * Positions in this array are the indexes selectSoundType takes, and each click listener
     * passes its own position, so reordering the ids changes which row sets which soundMode.
     */
    int[] selectorIds = new int[]{R.id.txt_select_music, R.id.selectlistmusic, R.id.randommusic};
    /**
     * Holds whichever of the snooze, count or music dialogs was shown last; the EventBus handlers
     * dismiss it and ignore events until one of those dialogs has been created.
     */
    AlertDialog dialog = null;
    RelativeLayout selectRelative;
    SeekBar volumeSeekBar;
    AudioManager audioManager;
    /**
     * Music stream volume read once in onCreate and used as the seek bar's starting position.
     */
    private int originalVolume;
    /**
     * True while a preview started from this screen is meant to be running; the play button reads
     * it to choose between stopping and starting, and onStop and onDestroy only stop the player
     * when it is set.
     */
    Boolean playing = false;
    MediaPlayer player;
    /**
     * Day codes in click order, Sunday "1" through Saturday "7", matching Calendar.DAY_OF_WEEK;
     * the save handler joins them into selectedDaysText.
     */
    List<String> selectedDays = new ArrayList<>();
    String selectedDaysText = "", soundUri;
    NumberPicker hourPicker, minutePicker;
    private ProgressDialog downloadDialog;
    private boolean downloading;
    AlarmRecord editingAlarm;
    /**
     * Parsed from the "sound" entry of G.readDataJson() in downloadSounds; each element supplies a
     * file name and a URL.
     */
    private JSONArray soundsArray = null;

    /**
     * Work deferred until a storage permission is available, run either at once or later from
     * onRequestPermissionsResult.
     */
    private interface PermissionCallback {
        void onReady();
    }

    /**
     * Maps each outstanding request code to its callback; entries are removed when the result
     * arrives, granted or not, and the counter only grows, so codes stay distinct within one
     * activity instance.
     */
    private HashMap<Integer, PermissionCallback> pendingPermissionCallbacks = new HashMap<>();
    private int nextRequestCode = 0;

    /**
     * Runs the callback at once below API 23 or when WRITE_EXTERNAL_STORAGE is already granted;
     * otherwise it parks the callback under a fresh request code and asks the system, so the
     * callback runs later only if the user grants.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithWritePermission(PermissionCallback callback) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 23 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int requestCode = nextRequestCode++;
            pendingPermissionCallbacks.put(requestCode, callback);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            callback.onReady();
        }
    }

    /**
     * Same flow for READ_EXTERNAL_STORAGE; selectSoundType nests the two checks, so the write
     * check only starts after read access is available.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void runWithReadPermission(PermissionCallback callback) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int requestCode = nextRequestCode++;
            pendingPermissionCallbacks.put(requestCode, callback);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            callback.onReady();
        }
    }


    /**
     * Offers intervals of 5, 10 and 15 minutes through SnoozeAdapter; onMessageEvent(NoteHolder)
     * sets repeatMinutes and dismisses the dialog stored here.
     */
    public void showSnoozeDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.showsnooze, null);
        mBuilder.setView(mView);
        RecyclerView counterList = mView.findViewById(R.id.recsnooze);
        counterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        List<String> item = new ArrayList<>();
        item.add("5");
        item.add("10");
        item.add("15");
        SnoozeAdapter counterRecycleviewAdapter = new SnoozeAdapter(this, item);

        counterList.setAdapter(counterRecycleviewAdapter);
        dialog = mBuilder.create();
        // A transparent window background lets only the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Returns true only when an active network exists and reports connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Handles the audio chosen through pickAudioFile under request code 10: resolves the content
     * Uri to a file path, records it as soundUri with soundMode "2", and starts a looping preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                if (data != null) {
                    try {
                        Uri uri = data.getData();
                        Log.i("player", uri.toString());
                        // If UriPathResolver.getPath returns null, the File constructor throws
                        // before any field changes and the catch below only logs it.
                        File file = new File(UriPathResolver.getPath(uri, this));
                        songName = file.getName();
                        soundUri = UriPathResolver.getPath(uri, this);
                        Log.i("alarm", soundUri);
                        songSelectedText.setText(songName);
                        soundMode = "2";
                        // The previous preview is stopped and dropped before the new player is
                        // created, so the old sound ends before the new one starts.
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.stop();
                            }
                            player = null;
                        }
                        player = MediaPlayer.create(this, Uri.parse(soundUri));
                        player.setVolume(100f, 100f);
                        playing = true;
                        player.setLooping(true);
                        player.start();
                        // play_state is shown and the button switches to its pause image, in step
                        // with playing being set true above.
                        FrameLayout play_state = findViewById(R.id.play_state);
                        play_state.setVisibility(View.VISIBLE);
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_green));
                    } catch (Exception e) {
                        Log.i("player", e.toString());

                    }

                }
            }
        }
    }

    /**
     * Opens the system content picker filtered to audio; the result comes back to onActivityResult
     * under request code 10, which must match the check there.
     */
    public void pickAudioFile() {

        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 10);
    }

    /**
     * Stops and drops any preview, then finishes; the save handler also leaves the screen through
     * this method.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player = null;
        }
        finish();
    }

    /**
     * Binds widgets, sets up the pickers and listeners, then either loads an existing alarm when
     * the intent carries an "id" extra or selects all days for a new one; the save listener is
     * attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_clock);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary_clock));
        }
        // The download check runs before the widgets are bound and touches only its own progress
        // dialog.
        downloadSounds();
        alarmStore = new AlarmDatabase(this);
        timePicker = findViewById(R.id.time_picker);
        randomMusicText = findViewById(R.id.randommusic);
        selectListMusicText = findViewById(R.id.selectlistmusic);
        selectAlarmLayout = findViewById(R.id.lin_select_alarm);
        selectAlarmText = findViewById(R.id.select_aarm_txt);
        songSelectedText = findViewById(R.id.songselected);
        volumeSeekBar = findViewById(R.id.seekbar);
        snoozeCheck = findViewById(R.id.check_snooze);
        soundVolumeCheck = findViewById(R.id.check_sound_volume);
        snoozeLayout = findViewById(R.id.lin_snooze);
        countLayout = findViewById(R.id.lin_count);
        countText = findViewById(R.id.txt_count);
        snoozeText = findViewById(R.id.txt_snooze);
        everyMinText = findViewById(R.id.txt_every_min);
        countRepText = findViewById(R.id.txt_count_rep);
        backButton = findViewById(R.id.img_back);
        descriptionEdit = findViewById(R.id.edt_desc);
        saveButton = findViewById(R.id.btn_save);
        satButton = findViewById(R.id.btn_sat);
        sunButton = findViewById(R.id.btn_sun);
        monButton = findViewById(R.id.btn_mon);
        tuesButton = findViewById(R.id.btn_tus);
        wedButton = findViewById(R.id.btn_wed);
        thursButton = findViewById(R.id.btn_turs);
        playButton = findViewById(R.id.btn_play_puse);
        friButton = findViewById(R.id.btn_fri);
        selectRelative = findViewById(R.id.selectRelative);
        // The TimePicker is put in 24-hour mode, but the saved time is read from hourPicker and
        // minutePicker.
        timePicker.setIs24HourView(true);
        hourPicker = findViewById(R.id.houre_picker);
        minutePicker = findViewById(R.id.min_picker);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Current music stream volume, which becomes the seek bar's initial position below.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Pads picker labels to two digits, so 7 shows as "07"; the picker value itself stays the
        // plain int.
        android.widget.NumberPicker.Formatter formatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        };
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(formatter);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(formatter);

        // The current time, formatted for example as "07-05", is split on '-' so the pickers start
        // at hour 7, minute 5; Integer.parseInt drops the leading zeros.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("HH-mm");
        Date now = new Date();
        String currentTime = localDateFormat.format(now);
        minutePicker.setValue(Integer.parseInt(currentTime.split("-")[1]));
        hourPicker.setValue(Integer.parseInt(currentTime.split("-")[0]));
        // Day listeners must exist before the edit or new-alarm branch below replays clicks on the
        // day buttons.
        setupDayButtons();
        // The default selection is index 2, giving soundMode "0"; this also hides play_state until
        // a sound is chosen.
        selectSoundType(2, false);


        // The back arrow goes through onBackPressed, so it stops the preview the same way the back
        // key does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        snoozeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSnoozeDialog();
            }
        });
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountDialog();
            }
        });
        // Toggles the preview: while playing, it stops and drops the player and shows the play
        // image; otherwise it plays according to soundMode, and mode "0" starts nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playing) {
                    if (player == null) {
                        return;
                    }
                    if (player.isPlaying()) {
                        player.stop();
                    }
                    player = null;
                    playing = false;
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
                    return;
                }
                if (soundMode.equals("1")) {
                    try {
                        // Mode "1" plays soundName + ".mp3" from the files directory; a missing
                        // file is only logged, so the button keeps its play image.
                        String file = getFilesDir().toString() + "/" + soundName + ".mp3";

                        File fout = new File(file);
                        if (fout.exists()) {
                            if (player != null) {
                                if (player.isPlaying()) {
                                    player.stop();
                                }
                                player = null;
                            }
                            player = MediaPlayer.create(AddNewClock.this, Uri.parse(getFilesDir().toString() + "/" + soundName + ".mp3"));
                            playing = true;
                            player.setLooping(true);
                            player.start();
                            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_green));
                        } else {
                            Log.i("player", "not exiest");
                        }
                    } catch (Exception e) {
                        Log.i("player", e.toString());

                    }

                } else if (soundMode.equals("2")) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        player = null;
                    }
                    player = MediaPlayer.create(AddNewClock.this, Uri.parse(soundUri));
                    playing = true;
                    player.setLooping(true);
                    player.start();
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_green));
                }

            }
        });
        // Shows the interval and count rows only while snooze is checked and keeps snoozeEnabled
        // in step; setChecked calls that change the state, as in edit mode, also run this
        // listener.
        snoozeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (snoozeCheck.isChecked()) {
                    snoozeLayout.setVisibility(View.VISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                    snoozeText.setVisibility(View.VISIBLE);
                    snoozeEnabled = true;
                } else {
                    snoozeEnabled = false;
                    snoozeLayout.setVisibility(View.GONE);
                    countLayout.setVisibility(View.GONE);
                    countText.setVisibility(View.GONE);
                    snoozeText.setVisibility(View.GONE);
                }

            }
        });
        // volumeEnabled mirrors the checkbox and is saved as the alarm's increase-volume flag;
        // edit mode restores the box from isIncreaseVolume.
        soundVolumeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (soundVolumeCheck.isChecked()) {
                    volumeEnabled = true;
                } else {
                    volumeEnabled = false;
                }

            }
        });
        // selectorIndex is a final copy of i, so each listener keeps its own position rather than
        // the loop variable.
        for (int i = 0; i < selectorIds.length; i++) {
            final int selectorIndex = i;
            findViewById(selectorIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSoundType(selectorIndex, true);
                }
            });
        }
        // The seek bar's range equals the music stream's maximum index, so each progress step is
        // one volume step for setStreamVolume below.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume((AudioManager.STREAM_MUSIC)));
        volumeSeekBar.setProgress(originalVolume);
        player = new MediaPlayer();
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {


            }

            // Resumes the current preview when the user starts dragging, so the volume change can
            // be heard; any player error is swallowed.
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                try {
                    if (player != null) {
                        if (!player.isPlaying()) {
                            player.start();
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean arg2) {

                try {

                    float log1 = (float) (Math.log(100 - progress) / Math.log(100));
                    double x = Math.log(100.0);
                    Log.i("alarm", String.valueOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
                    // Each change writes the progress straight to STREAM_MUSIC with flags 0, so no
                    // system volume UI appears; the device's music volume changes while the screen
                    // is open, and the same progress value is what gets saved.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);
                } catch (Exception ex) {

                }

            }
        });
        // Tapping the list row opens the sound list dialog; onMessageEvent(TitleHolder) receives
        // the choice.
        selectAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMusicDialog();
            }
        });
        // Edit mode: the "id" extra selects the record to load, and the same extra later decides
        // between replaceAlarm and insertAlarm on save.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null) {
            saveButton.setText("ثبت تغییرات");

            editingAlarm = alarmStore.getAlarm(getIntent().getExtras().getString("id"));
            descriptionEdit.setText(editingAlarm.getTitle());
            // The stored time has the "H:M" form the save handler writes, such as "7:5", so
            // splitting on ':' gives hour 7 and minute 5.
            hourPicker.setValue(Integer.valueOf(editingAlarm.getTime().split(":")[0]));
            minutePicker.setValue(Integer.valueOf(editingAlarm.getTime().split(":")[1]));
            // Days are stored as text like "7,1,2,", and split drops the trailing empty piece.
            // Each code replays a click on its button, which highlights the button and adds the
            // code to selectedDays; a code listed twice would toggle its button back off.
            String days[] = editingAlarm.getDays().split(",");
            for (int i = 0; i < days.length; i++) {
                if (days[i].equals("7")) {
                    satButton.callOnClick();
                    Log.i("days", "7");
                } else if (days[i].equals("1")) {
                    sunButton.callOnClick();

                } else if (days[i].equals("2")) {
                    monButton.callOnClick();
                } else if (days[i].equals("3")) {
                    tuesButton.callOnClick();
                } else if (days[i].equals("4")) {
                    wedButton.callOnClick();

                } else if (days[i].equals("5")) {
                    thursButton.callOnClick();

                } else if (days[i].equals("6")) {
                    friButton.callOnClick();

                }
            }
            // soundMode comes from the record first. The selectSoundType calls below then set the
            // same value: for "0" and "1" directly, and for "2" because soundUri is assigned just
            // before the call.
            soundMode = editingAlarm.getMusicType();
            if (editingAlarm.getMusicType().equals("0")) {
                randomMusicText.setTextColor(ContextCompat.getColor(this, R.color.white));
                randomMusicText.setBackgroundResource(R.drawable.sound_shape);
                selectListMusicText.setTextColor(ContextCompat.getColor(this, R.color.days_color));
                selectListMusicText.setBackgroundResource(R.drawable.sound_shape_list);
                FrameLayout play_state = findViewById(R.id.play_state);
                play_state.setVisibility(View.VISIBLE);
                selectSoundType(2, false);

                // The player is built after selectSoundType(2, false), which drops any player, so
                // this one is kept. It uses one of G.soundNames chosen at random, is created only
                // if that file exists, and is not started.
                Random rand = new Random();

                int index = rand.nextInt(G.soundNames.length);
                String file = getFilesDir().toString() + "/" + G.soundNames[index] + ".mp3";

                File fout = new File(file);
                if (fout.exists()) {
                    player = MediaPlayer.create(this, Uri.parse(getFilesDir().toString() + "/" + G.soundNames[index] + ".mp3"));

                }


            } else {
                // List mode: the stored name labels the row and becomes soundName, and a preview
                // player is prepared, not started, only when its .mp3 exists in the files
                // directory.
                if (editingAlarm.getMusicType().equals("1")) {
                    selectAlarmText.setText(editingAlarm.getMusicMemory());
                    soundName = editingAlarm.getMusicMemory();
                    selectSoundType(1, false);
                    String file = getFilesDir().toString() + "/" + editingAlarm.getMusicMemory() + ".mp3";

                    File fout = new File(file);
                    if (fout.exists()) {
                        player = MediaPlayer.create(this, Uri.parse(getFilesDir().toString() + "/" + editingAlarm.getMusicMemory() + ".mp3"));
                        FrameLayout play_state = findViewById(R.id.play_state);
                        play_state.setVisibility(View.VISIBLE);

                    }


                } else if (editingAlarm.getMusicType().equals("2")) {
                    // Storage mode restores the file path and display name. Setting soundMode
                    // before selectSoundType(0, false) keeps "2" through its soundUri check; false
                    // means no picker opens, though the permission requests may still appear.
                    songSelectedText.setText(editingAlarm.getSongName());
                    soundUri = editingAlarm.getMusicStorage();
                    songName = editingAlarm.getSongName();
                    soundMode = "2";
                    File f = new File(editingAlarm.getMusicStorage());
                    Uri uri = Uri.parse(f.getAbsolutePath());
                    String uriString = uri.toString();
                    selectSoundType(0, false);
                    Log.i("alarm", f.getAbsolutePath());
                    // Created after selectSoundType, which drops any existing player, so this
                    // prepared preview stays available to the play button.
                    player = MediaPlayer.create(this, uri);
                    FrameLayout play_state = findViewById(R.id.play_state);
                    play_state.setVisibility(View.VISIBLE);


                }
            }
            try {
                // The stored volume is the text of a float, such as "7.0", which becomes "7"
                // before parsing; any failure leaves the seek bar at the current music volume.
                volumeSeekBar.setProgress(Integer.parseInt(editingAlarm.getVolume().replace(".0", "")));
            } catch (Exception e) {

            }
            if (editingAlarm.isIncreaseVolume()) {
                soundVolumeCheck.setChecked(true);
            } else {
                soundVolumeCheck.setChecked(false);
            }
            // Only a stored true changes the box, which runs the snooze listener and shows the
            // interval and count rows.
            if (editingAlarm.isSnooze()) {
                snoozeCheck.setChecked(true);
            }
            // The stored snooze interval and count are kept unless a picker changes them.
            repeatMinutes = editingAlarm.getSnoozeNum();
            snoozeCount = editingAlarm.getCountNum();
            // Both labels are refreshed from the stored values, so the rows show them before any
            // picker is opened.
            everyMinText.setText("هر " + repeatMinutes + " دقیقه یک بار");
            countRepText.setText(snoozeCount + "بار");


        } else {
            // New alarm: each day button is clicked once, so all seven codes start in selectedDays
            // in the order 7,1,2,3,4,5,6.
            snoozeCheck.setChecked(false);
            satButton.callOnClick();
            sunButton.callOnClick();
            monButton.callOnClick();
            tuesButton.callOnClick();
            wedButton.callOnClick();
            thursButton.callOnClick();
            friButton.callOnClick();
        }
        // Saving needs a non-empty title and at least one day; the non-empty day list also
        // guarantees that the weekday search below ends.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((descriptionEdit.getText().length() > 0 && selectedDays.size() > 0)) {
                    description = descriptionEdit.getText().toString();
                    // The time is joined without padding, so hour 7 and minute 5 give "7:5"; both
                    // the edit branch of onCreate and the remaining-time code split it on ':'.
                    time = hourPicker.getValue() + ":" + minutePicker.getValue();
                    volume = volumeSeekBar.getProgress();

                    // Rebuilt from scratch, with a comma after each code: ["7","1"] gives "7,1,".
                    selectedDaysText = "";
                    for (int i = 0; i < selectedDays.size(); i++) {
                        selectedDaysText += selectedDays.get(i) + ",";
                    }

                    String timeRemains;
                    try {
                        final SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
                        final Calendar c = Calendar.getInstance();
                        c.setTime(formatter.parse(formatter.format(c.getTime())));
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same codes the day
                        // buttons store, so the value can be searched for in selectedDaysText.
                        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
                        if (day_of_week == 0) {
                            day_of_week = 7;
                        }

                        // Both calendars are cut to the whole minute, so an alarm set for the
                        // current minute gives a difference of 0 and counts as already passed on
                        // day 0.
                        Calendar cal_now = Calendar.getInstance();

                        cal_now.set(Calendar.SECOND, 0);
                        cal_now.set(Calendar.MILLISECOND, 0);
                        Calendar cal_alarm = Calendar.getInstance();
                        cal_alarm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
                        cal_alarm.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
                        cal_alarm.set(Calendar.SECOND, 0);
                        cal_alarm.set(Calendar.MILLISECOND, 0);

                        // count the days until the next selected weekday whose alarm time is still ahead
                        int count = 0;
                        Boolean found = false;
                        while (!found) {

                            // Today matches only if the alarm time is still ahead; later days
                            // match on the code alone, and contains works because every code is a
                            // single digit. Example: with "2,4,", today Wednesday (4) at 09:00 and
                            // the alarm at 08:00, days 4, 5, 6, 7 and 1 miss and day 2 matches
                            // with count 5, which is next Monday.
                            if (selectedDaysText.contains(day_of_week + "") && (count == 0 ? ((cal_alarm.getTimeInMillis() - cal_now.getTimeInMillis()) > 0) : true)) {

                                found = true;
                                break;
                            } else {
                                count++;
                            }

                            // The post-increment compares the old value, so after 7 the code wraps
                            // to 1. If only today is selected and its time has passed, count
                            // reaches 7 and the alarm lands one week ahead.
                            if (day_of_week++ == 7) {
                                day_of_week = 1;

                            }
                        }
                        Log.i("daymandeh", "" + count);
                        // Moves the alarm forward by count whole days; Calendar.add rolls over
                        // month and year ends.
                        cal_alarm.add(Calendar.DATE, count);

                        long diff = cal_alarm.getTimeInMillis() - cal_now.getTimeInMillis();

                        long days = TimeUnit.MILLISECONDS.toDays(diff);
                        // Splits diff into whole days plus the hours and minutes left over. For 1
                        // day 3 h 20 min, toHours gives 27 and 27 - 24 = 3, while toMinutes gives
                        // 1640 and 1640 - 27*60 = 20.
                        long hrsCalculated = TimeUnit.MILLISECONDS.toHours(diff) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(diff));
                        long minutesCalculated = TimeUnit.MILLISECONDS.toMinutes(diff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
                        long secondsCalculated = TimeUnit.MILLISECONDS.toSeconds(diff) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));
                        long millisCalculated = TimeUnit.MILLISECONDS.toMillis(diff) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(diff));

                        // With a full day left, the message shows days, hours and minutes; under a
                        // day it shows hours and minutes when hours are nonzero, else only
                        // minutes, so 45 minutes ahead gives the minute form alone.
                        if (days > 0) {
                            timeRemains = days + " روز و " + hrsCalculated + " ساعت و " + minutesCalculated + " دقیقه مانده";
                        } else {
                            if (hrsCalculated > 0) {

                                timeRemains = hrsCalculated + " ساعت و " + minutesCalculated + " دقیقه مانده";
                            } else {
                                timeRemains = minutesCalculated + " دقیقه مانده";
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the calculation leaves the remaining-time text empty, but
                        // the save below still runs.
                        timeRemains = "";
                    }
                    // An edit saves through replaceAlarm with the record's own alarm id; a result
                    // above -1 counts as success and shows the remaining time.
                    if (getIntent().getExtras() != null && getIntent().getExtras().getString("id") != null && editingAlarm != null) {

                        if ((alarmStore.replaceAlarm(getIntent().getExtras().getString("id"), description, time, selectedDaysText, soundMode, soundName, soundUri, volume, volumeEnabled,
                                snoozeEnabled, repeatMinutes, snoozeCount, songName, editingAlarm.getAlarmId())) > -1) {
                            G.showMessage(timeRemains + " تا این زمان");
                        } else {
                            Toast.makeText(AddNewClock.this, "خطا", Toast.LENGTH_SHORT).show();
                        }
                        // When the snooze_id preference names this alarm, the snooze_count,
                        // snooze_id and snooze_time preferences are reset to 0. Integer.valueOf
                        // parses the id extra here, so the id must be numeric text.
                        if (G.preferences.getInt("snooze_id", 0) == (Integer.valueOf(getIntent().getExtras().getString("id")))) {
                            G.preferences.edit().putInt("snooze_count", 0).apply();
                            G.preferences.edit().putInt("snooze_id", (0)).apply();
                            G.preferences.edit().putInt("snooze_time", (0)).apply();
                        }

                    } else {

                        // A new alarm goes through insertAlarm with the same fields and no id;
                        // again a result above -1 is success.
                        if ((alarmStore.insertAlarm(description, time, selectedDaysText, soundMode, soundName, soundUri, volume, volumeEnabled,
                                snoozeEnabled, repeatMinutes, snoozeCount, songName)) > -1) {
                            G.showMessage(timeRemains + " تا این زمان");
                        } else {
                            Toast.makeText(AddNewClock.this, "خطا", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Leaves through onBackPressed, which stops any preview and finishes.
                    onBackPressed();
                } else {
                    // With no day selected the day message is shown, even if the title is also
                    // empty.
                    if (selectedDays.size() == 0) {

                        Toast.makeText(AddNewClock.this, "حتما باید یک روز از روزهای هفته را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(AddNewClock.this, "عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * When playing is set, stops and drops the preview and resets the play image.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playing) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player = null;
                playing = false;
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
            }
        }

    }

    /**
     * Highlights the selector at index and sets soundMode from it: 0 sets "2" if a file is held
     * and may open the picker, 1 sets "1" and shows the list row, 2 sets "0". It always stops and
     * drops the preview player and hides play_state.
     */
    private void selectSoundType(int index, Boolean checkStorage) {
        for (int i = 0; i < selectorIds.length; i++) {
            selectAlarmLayout.setVisibility(View.GONE);
            // playing and the play image change only when the player was actually playing; a
            // prepared but idle player is dropped without touching them.
            if (index == 0) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                        playing = false;
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
                    }
                    player = null;
                }
            } else if (index == 1) {
                selectAlarmLayout.setVisibility(View.VISIBLE);
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                        playing = false;
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
                    }
                    player = null;
                }
            } else {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                        playing = false;
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
                    }
                    player = null;
                }
            }
            // Position index gets the highlighted shape and white text, the others the list shape
            // and days_color, so for index 0 to 2 exactly one selector looks chosen.
            if (index == i) {

                ((TextView) findViewById(selectorIds[i])).setBackground(getResources().getDrawable(R.drawable.sound_shape));
                ((TextView) findViewById(selectorIds[i])).setTextColor(getResources().getColor(R.color.white));


            } else {

                ((TextView) findViewById(selectorIds[i])).setBackground(getResources().getDrawable(R.drawable.sound_shape_list));
                ((TextView) findViewById(selectorIds[i])).setTextColor(getResources().getColor(R.color.days_color));

            }
        }
        FrameLayout play_state = findViewById(R.id.play_state);
        play_state.setVisibility(View.GONE);
        if (index == 2) {
            soundMode = "0";
            selectAlarmLayout.setVisibility(View.GONE);
        } else if (index == 1) {
            soundMode = "1";
            selectAlarmLayout.setVisibility(View.VISIBLE);
        } else {
            // soundMode becomes "2" here only when a file path is already held; a new pick sets
            // it in onActivityResult.
            if (soundUri != null)
                soundMode = "2";
            // The permission checks run for index 0 whatever checkStorage is. The picker opens
            // only after read and then write access are available and checkStorage is true; if
            // either is denied, the chain simply stops.
            runWithReadPermission(new PermissionCallback() {
                @Override
                public void onReady() {
                    runWithWritePermission(new PermissionCallback() {
                        @Override
                        public void onReady() {
                            if (checkStorage) {
                                pickAudioFile();
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Runs only for an online session where G.isVip1Active() or G.isVipActive() is true. It walks
     * the "sound" array from G.readDataJson() and starts a download for each entry whose named
     * file is missing from the files directory.
     */
    private void downloadSounds() {
        // first check conectivity
        if (isNetworkAvailable()) {
            // A JSONException from the data text or a missing key ends the loop at that entry and
            // is swallowed by the catch below.
            try {
                JSONObject json = new JSONObject(G.readDataJson());
                if (G.isVip1Active() || G.isVipActive()) {
                    JSONObject jsondata = new JSONObject(G.readDataJson());
                    soundsArray = new JSONArray(jsondata.getString("sound"));
                    for (int i = 0; i < soundsArray.length(); i++) {
                        JSONObject data = soundsArray.getJSONObject(i);
                        // Existence is checked under the entry's "name", and downloadSound saves
                        // under that same name, so a finished download is skipped next time.
                        String file = this.getFilesDir().toString() + "/" + data.getString("name");
                        File fout = new File(file);
                        if (!fout.exists()) {


                            // A new progress dialog is created for each missing entry and stored
                            // in the same field, so the progress and completion callbacks act on
                            // whichever dialog was created last.
                            downloadDialog = new ProgressDialog(this);

                            downloadDialog.setMessage("درحال بارگذاری صدای زنگ لطفا صبر کنید.");
                            downloadDialog.setIndeterminate(true);
                            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            downloadDialog.setCancelable(true);
                            downloadDialog.setIndeterminate(false);
                            downloadDialog.setCanceledOnTouchOutside(false);
                            downloadDialog.setMax(100);
                            downloadDialog.show();
                            downloadSound(data.getString("url"), data.getString("name"));
                            // Cancelling cancels every request tagged "DownloadSound", meaning all
                            // sound downloads started here, not only this entry.
                            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AndroidNetworking.cancel("DownloadSound");
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Saves url into the files directory under the file name path, tagged "DownloadSound" so the
     * cancel listener in downloadSounds can stop it.
     */
    public void downloadSound(String url, String path) {
        ANRequest.DownloadBuilder downloadAnddSaveFile = AndroidNetworking.download(url, getFilesDir().toString(), path);

        downloadAnddSaveFile.setTag("DownloadSound");
        downloadAnddSaveFile.setPriority(Priority.MEDIUM);
        ANRequest be = downloadAnddSaveFile.build();
        be.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // Percent of bytes received, rounded: 512 of 2048 bytes gives 25.
                double progress = (double) bytesDownloaded / ((double) totalBytes * 1.0) * 100.0;
                int percent = (int) Math.round(progress);
                downloadDialog.setProgress(percent);

            }
        });
        be.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // On completion, whichever dialog the field holds is dismissed and sound.zip in
                // the files directory is unzipped there, no matter which entry finished.
                downloadDialog.dismiss();
                ZipArchive.unzip(getFilesDir().toString() + "/sound.zip", getFilesDir().toString(), "");
                downloading = false;
            }

            @Override
            public void onError(ANError error) {

            }
        });

    }

    /**
     * Runs and forgets the callback stored for this request code only when the first result is
     * granted; a denial just drops it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback pendingCallback = pendingPermissionCallbacks.remove(requestCode);
        if (pendingCallback != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingCallback.onReady();
        }

        // Request codes come from nextRequestCode, so the request numbered 1 also reaches this
        // case and shows the permission message when denied.
        switch (requestCode) {
            case 1:

                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    G.showMessage("برای ادامه کارکرد برنامه باید مجوز لازم را تایید کنید");
                }
                return;
        }

    }


    /**
     * Registers for the picker events while the screen is started; onStop unregisters, so events
     * posted while stopped do not reach these handlers.
     */
    @Override
    public void onStart() {

        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Besides unregistering, stops the preview, so leaving the screen silences it.
     */
    @Override
    public void onStop() {

        super.onStop();
        EventBus.getDefault().unregister(this);
        if (playing) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player = null;
                playing = false;
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.play_green));
            }
        }
    }

    /**
     * Sets the snooze count from the event, updates its label and closes the stored dialog; if no
     * dialog has ever been shown, the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder lb) {
        if (dialog != null) {
            dialog.dismiss();
            snoozeCount = lb.getValue();
            countRepText.setText(snoozeCount + "بار");
        }

    }

    /**
     * Sets the snooze interval in minutes and its label, and closes the stored dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteHolder lb) {
        if (dialog != null) {
            dialog.dismiss();
            repeatMinutes = lb.getValue();
            everyMinText.setText("هر " + repeatMinutes + " دقیقه یک بار");
        }

    }

    /**
     * Picks a list sound: stores its name, switches to mode "1", labels both rows and starts a
     * looping preview when its .mp3 exists in the files directory.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TitleHolder lb) {
        if (dialog != null) {
            dialog.dismiss();
            soundName = lb.getValue();
            selectAlarmText.setText(soundName);
            soundMode = "1";
            songSelectedText.setText(soundName);
            try {
                String file = getFilesDir().toString() + "/" + soundName + ".mp3";

                File fout = new File(file);
                if (fout.exists()) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        player = null;
                    }
                    player = MediaPlayer.create(this, Uri.parse(getFilesDir().toString() + "/" + soundName + ".mp3"));
                    playing = true;
                    player.setLooping(true);
                    player.start();
                    player.setVolume(100f, 100f);
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_green));
                    FrameLayout play_state = findViewById(R.id.play_state);
                    play_state.setVisibility(View.VISIBLE);

                } else {
                    Log.i("player", "not exiest");
                }
            } catch (Exception e) {

                Log.i("player", e.toString());
            }

        }

    }

    /**
     * Lists G.soundNames through MusicAdapter; the dialog is stored so that
     * onMessageEvent(TitleHolder) can dismiss it.
     */
    public void showMusicDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.showmusic, null);
        mBuilder.setView(mView);
        RecyclerView counterList = mView.findViewById(R.id.recy);
        counterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        MusicAdapter counterRecycleviewAdapter = new MusicAdapter(this, G.soundNames);

        counterList.setAdapter(counterRecycleviewAdapter);
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Offers counts 1, 2 and 3 through RepeatCountAdapter; onMessageEvent(LabelHolder) sets
     * snoozeCount and dismisses the stored dialog.
     */
    public void showCountDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.showcount, null);
        mBuilder.setView(mView);
        RecyclerView counterList = mView.findViewById(R.id.rec_count);
        counterList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        List<String> item = new ArrayList<>();
        item.add("1");
        item.add("2");
        item.add("3");
        RepeatCountAdapter counterRecycleviewAdapter = new RepeatCountAdapter(this, item);

        counterList.setAdapter(counterRecycleviewAdapter);
        dialog = mBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Each button toggles its flag, swaps between daysshape2 with white text and days_shape with
     * days_color, and adds or removes its code in selectedDays.
     */
    public void setupDayButtons() {
        satButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                satSelected = !satSelected;
                if (satSelected) {
                    satButton.setBackgroundResource(R.drawable.daysshape2);
                    satButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("7");
                } else {
                    satButton.setBackgroundResource(R.drawable.days_shape);
                    satButton.setTextColor(getResources().getColor(R.color.days_color));
                    // The String argument selects List.remove(Object), which removes the first
                    // element equal to "7" rather than the element at an index.
                    selectedDays.remove("7");
                }
            }
        });
        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sunSelected = !sunSelected;
                if (sunSelected) {
                    sunButton.setBackgroundResource(R.drawable.daysshape2);
                    sunButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("1");
                } else {
                    sunButton.setBackgroundResource(R.drawable.days_shape);
                    sunButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("1");
                }
            }
        });
        monButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monSelected = !monSelected;
                if (monSelected) {
                    monButton.setBackgroundResource(R.drawable.daysshape2);
                    monButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("2");
                } else {
                    monButton.setBackgroundResource(R.drawable.days_shape);
                    monButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("2");
                }
            }
        });
        tuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tuesSelected = !tuesSelected;
                if (tuesSelected) {
                    tuesButton.setBackgroundResource(R.drawable.daysshape2);
                    tuesButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("3");
                } else {
                    tuesButton.setBackgroundResource(R.drawable.days_shape);
                    tuesButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("3");
                }
            }
        });
        wedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wedSelected = !wedSelected;
                if (wedSelected) {
                    wedButton.setBackgroundResource(R.drawable.daysshape2);
                    wedButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("4");
                } else {
                    wedButton.setBackgroundResource(R.drawable.days_shape);
                    wedButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("4");
                }
            }
        });
        thursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thursSelected = !thursSelected;
                if (thursSelected) {
                    thursButton.setBackgroundResource(R.drawable.daysshape2);
                    thursButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("5");
                } else {
                    thursButton.setBackgroundResource(R.drawable.days_shape);
                    thursButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("5");
                }
            }
        });
        friButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friSelected = !friSelected;
                if (friSelected) {
                    friButton.setBackgroundResource(R.drawable.daysshape2);
                    friButton.setTextColor(getResources().getColor(R.color.white));
                    selectedDays.add("6");
                } else {
                    friButton.setBackgroundResource(R.drawable.days_shape);
                    friButton.setTextColor(getResources().getColor(R.color.days_color));
                    selectedDays.remove("6");
                }
            }
        });

    }


}
