/*
 * Shows the ringing-alarm screen for the alarm record whose id arrives in the "id_db" extra. It
 * fills in the title, the time, today's Jalali date and weekday, and a poem picked by day of year.
 * It then plays looping audio chosen by the record's music type and sets the music stream volume,
 * either at once or by a timed fade. The snooze and off buttons stop playback and keep a snooze id
 * and count in G.preferences, which back and the second off tap reset to zero. Window flags let
 * the screen show over the lock screen until a delayed task clears them, and onDestroy stops audio
 * and puts back the saved music volume.
 */
package com.norsavan.book.alarmclock.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.TimeFormatter;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.util.DateConverter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class viewalarm extends AppCompatActivity {

    AudioManager audioManager;
    AlarmRecord alarm;
    AlarmDatabase database;
    TextView alarmOffButton, clockView, poemView, dateView, snoozeText, titleView;
    MediaPlayer mediaPlayer;
    /**
     * Target index for the music stream; the default 10 is replaced by the alarm's parsed volume
     * before any volume is set.
     */
    int volume=10;
    /**
     * Music stream volume read in onCreate before the alarm changes it, so that onDestroy can
     * restore it.
     */
    private int originalVolume;
    private Handler handler;
    private Runnable clearFlagsTask;
    int dayOfWeek;
    private String dayName = "";
    /**
     * Stays false until the first tap on the off button: that tap only silences the audio and
     * relabels the button, and the second tap closes the screen.
     */
    private Boolean closeRequested = false;
    /**
     * Work waiting for the storage permission, keyed by the request code taken from
     * nextRequestCode; onRequestPermissionsResult runs all of it after a grant and then empties
     * the map.
     */
    private HashMap<Integer, PermissionCallback> pendingPermissionCallbacks = new HashMap<>();
    private int nextRequestCode = 0;

    /**
     * True only when READ_EXTERNAL_STORAGE is granted; onCreate uses it on API levels above 22 to
     * decide whether to ask for it.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Also binds every TextView field that onCreate uses afterwards, so it has to run after
     * setContentView and before those views are touched. The month gets +1 because Calendar counts
     * months from 0, so March (2) is passed as 3.
     */
    private void showToday() {
        titleView=findViewById(R.id.title_view);
        clockView=findViewById(R.id.txt_clock);
        alarmOffButton=findViewById(R.id.alarm_off);
        snoozeText=findViewById(R.id.set_snooze_tx);
        poemView=findViewById(R.id.txt_poem);
        dateView=findViewById(R.id.txt_datenow);
        Calendar cal = Calendar.getInstance();
        String persianDate = DateConverter.toJalaliString
                (
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1,
                        cal.get(Calendar.DATE),
                        "/"
                );
        // Day of week, mapped to its Persian name
        SimpleDateFormat outFormat  = new SimpleDateFormat("EEEE", Locale.getDefault());
        // A ParseException skips the whole date line, so dateView keeps its layout text.
        try {
            Date mdate = outFormat.parse(outFormat.format(cal.getTime()));
            cal.setTime(mdate);
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday as 1 through Saturday as 7; the switch lists 7 first and
            // then 1 to 6.
            switch (dayOfWeek) {
                case 7:
                    dayName = "شنبه";
                    break;
                case 1:
                    dayName = "یکشنبه";
                    break;
                case 2:
                    dayName = "دوشنبه";
                    break;
                case 3:
                    dayName = "سه شنبه";
                    break;
                case 4:
                    dayName = "چهار شنبه";
                    break;
                case 5:
                    dayName = "پنج شنبه";
                    break;
                case 6:
                    dayName = "جمعه";
                    break;
            }
            dateView.setText("امروز "+dayName+" "+persianDate);
        } catch (ParseException e) {
            e.printStackTrace();;
        }
    }

    /**
     * On API 23 and later, when permission is missing, the callback is stored under a fresh
     * request code and runs later only if the user grants access. Otherwise it runs at once, in
     * the same call.
     */
    @TargetApi(23)
    private void runWithStoragePermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int requestCode = nextRequestCode++;
            pendingPermissionCallbacks.put(requestCode, callback);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            callback.onGranted();
        }
    }

    /**
     * Stops both the screen's own player and the shared G.player, then calls finish. finish only
     * schedules the close, so the snooze handler that calls this still runs its remaining
     * preference updates.
     */
    private void stopPlayback(String id_alarm) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer = null;
        }
        if(G.player.isPlaying()){
            G.player.stop();
        }
        finish();
    }

    /**
     * Current step of the fade; it starts at 0, so the stream begins silent.
     */
    int fadeVolume=0;
    CountDownTimer fadeTimer;
    // Raises the music volume one step every 2 seconds for 10 seconds, then sets intVolume
    private void fadeInVolume(final int intVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fadeVolume, 0);
            // CountDownTimer ticks once at start and then every 2 s, giving about five ticks in 10
            // s, so a volume above 4 is reached only when the timer finishes.
            fadeTimer = new CountDownTimer(10 * 1000, 2000) {
                @Override
                public void onFinish() {
                    fadeVolume = intVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fadeVolume, 0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The post-increment sets the current value and then moves one step up. With
                    // intVolume 8, the ticks set 0, 1, 2, 3 and 4, and onFinish jumps to 8.
                    if (fadeVolume < intVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fadeVolume++, 0);
                        Log.i("fadealarm",""+fadeVolume);
                    }
                }
            };
            fadeTimer.start();
    }

    /**
     * Unlike the off button, back silences the audio, resets the snooze id and count, and closes
     * in one step. Any exception is shown as a toast, and the screen then stays open.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer = null;
            }
            if(G.player.isPlaying()){
                G.player.stop();
            }
            G.preferences.edit().putInt("snooze_id", 0).apply();
            G.preferences.edit().putInt("snooze_count", 0).apply();
            finish();
        } catch (Exception e) {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if(android.os.Build.VERSION.SDK_INT!=26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_viewalarm);
        // Keeps a touch outside the window from closing the screen while the alarm rings.
        this.setFinishOnTouchOutside(false);

        database = new AlarmDatabase(this);
        // The whole screen is driven by this record: title, time, snooze limits, music source and
        // volume all come from it.
        alarm = database.getAlarm(getIntent().getExtras().getString("id_db"));

        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT > 22) {
            boolean isEnable = hasStoragePermission();
            if (!isEnable) {
                // Request code 1 matches the case 1 branch of onRequestPermissionsResult, which
                // shows a message when access is denied.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
        // These flags let the activity appear over the keyguard, switch the screen on and keep it
        // on; the delayed task at the end of onCreate clears the same set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        showToday();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(110);

        titleView.setText(alarm.getTitle());
        clockView.setText(TimeFormatter.formatTime(alarm.getTime()));

        //get poem this day of year
        try {
            JSONObject poemJson = new JSONObject(G.readPoemJson());
            JSONArray array = new JSONArray(poemJson.getString("base"));
            // The day of year modulo the poem count makes the choice wrap, so day 40 with 30 poems
            // picks index 10. A JSON error leaves the poem view unchanged.
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % array.length();
            JSONObject poemOriginal = array.getJSONObject(dayOfYear);
            poemView.setText(poemOriginal.getString("poem"));

        } catch (JSONException e) {
        }

        if(alarm.isSnooze()==false){
            snoozeText.setVisibility(View.GONE);
        }

        //SHOW !!!!!!!!!!! AND OFF SNOOZE ALARM
        if (alarm.isSnooze()) {// get from memory how many play snooze for this id alarm
            // The snooze button stays visible only while the stored count is below the alarm's
            // allowed count. With a count of 3 it shows at stored counts 0, 1 and 2. At 3 it
            // hides, and the stored id and count return to 0.
            if(Integer.parseInt(alarm.getCountNum())> G.preferences.getInt("snooze_count", 0)){
                snoozeText.setVisibility(View.VISIBLE);
            }else{
                snoozeText.setVisibility(View.GONE);
                G.preferences.edit().putInt("snooze_id", 0).apply();
                G.preferences.edit().putInt("snooze_count", 0).apply();
            }

        }
        snoozeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback(getIntent().getExtras().getString("id_db"));

                // The count starts again from 0 when the last snoozed alarm had a different row
                // id, so counts never carry over from one alarm to another.
                if(G.preferences.getInt("snooze_id",0)!=alarm.getRowId()){
                    G.preferences.edit().putInt("snooze_count", 0).apply();
                }
                G.preferences.edit().putInt("snooze_id", alarm.getRowId()).apply();
                G.preferences.edit().putInt("snooze_count", G.preferences.getInt("snooze_count",0) + 1).apply();
                // snooze_time holds the snooze interval times the snooze count, so an interval of
                // 5 on the third snooze stores "15".
                G.preferences.edit().putString("snooze_time", String.valueOf(Integer.parseInt(alarm.getSnoozeNum()) * G.preferences.getInt("snooze_count", 0))).apply();
                Log.i("remmber","snooze_count "+G.preferences.getInt("snooze_count",0));
                Log.i("remmber","snooze_time "+G.preferences.getString("snooze_time","0"));

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer = null;
                }
                if(G.player.isPlaying()){
                    G.player.stop();
                }
            }
        });

        alarmOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second tap: reset the snooze state and close.
                if(closeRequested){
                    G.preferences.edit().putInt("snooze_id", 0).apply();
                    G.preferences.edit().putInt("snooze_count", 0).apply();
                    finish();
                }else {
                    alarmOffButton.setText("بستن");
                    closeRequested=true;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer = null;
                    }
                    if(G.player.isPlaying()){
                        G.player.stop();
                    }
                }

            }
        });

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // When the shared G.player is already playing, no new audio starts and the stream
            // volume is left as it is.
            if (!G.player.isPlaying()) {
                // Type "0" plays a random named sound from the files directory, "1" plays the
                // alarm's chosen sound from there, and "2" plays a path from shared storage once
                // permission allows it. Types "0" and "1" call create only when the file exists.
                if (alarm.getMusicType().equals("0")) {
                    Random r = new Random();
                    int soundIndex = r.nextInt(G.soundNames.length);
                    String x = getFilesDir().toString() + "/" + G.soundNames[soundIndex] + ".mp3";
                    File f = new File(x);
                    if (f.exists()) {
                        mediaPlayer = MediaPlayer.create(this, Uri.parse(getFilesDir().toString() + "/" + G.soundNames[soundIndex] + ".mp3"));
                    }
                    mediaPlayer.start();
                } else if (alarm.getMusicType().equals("1")) {
                    try {
                        String x = getFilesDir().toString() + "/" + alarm.getMusicMemory() + ".mp3";
                        File f = new File(x);
                        if (f.exists()) {
                            mediaPlayer = MediaPlayer.create(this,Uri.parse(getFilesDir().toString() + "/" + alarm.getMusicMemory() + ".mp3"));
                        }
                        mediaPlayer.start();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                } else if (alarm.getMusicType().equals("2")) {
                    // If permission has to be requested, the callback replaces mediaPlayer later.
                    // The looping and volume lines below then act on the earlier player, which is
                    // why the callback sets looping itself.
                    runWithStoragePermission(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            File s = new File(alarm.getMusicStorage());
                            Uri uri = Uri.parse(s.getAbsolutePath());
                            Log.i("alarm",s.getAbsolutePath());
                            mediaPlayer = MediaPlayer.create(viewalarm.this, uri);
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                        }
                    });
                }

                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(100, 100);
                // The volume is stored as a decimal string and truncated, so "7.6" gives stream
                // index 7.
                volume = (int) Float.parseFloat(alarm.getVolume());
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // This is read before the fade or the direct set changes the stream, so it holds
                // the user's own level.
                originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                try {
                    if(alarm.isIncreaseVolume()){
                        // A failure while setting the volume is only logged, and playback
                        // continues.
                        fadeInVolume(volume);
                    }else{
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                } catch (Exception e) {
                    Log.e("eee", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i("alarm", e.toString());
        }

        // Five minutes (300000 ms) after opening, the lock-screen and keep-awake flags are removed
        // again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }, 5 * 60 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All steps share one try block, so an exception while stopping a player skips the volume
        // restore below.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            if(G.player.isPlaying()){
                G.player.stop();
            }
            if (handler != null) {
                handler.removeCallbacks(clearFlagsTask);
            }
            // Stops a fade still running and puts back the music volume saved in onCreate.
            if (fadeTimer != null) fadeTimer.cancel();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant runs every pending callback, whatever request code it came with; a denial leaves
        // them queued.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (PermissionCallback pending : pendingPermissionCallbacks.values()) {
                try {
                    pending.onGranted();
                } catch (Exception e) {
                    Log.i("alarm", e.toString());
                }
            }
            pendingPermissionCallbacks.clear();
        }
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    G.showMessage("برای ادامه کارکرد برنامه باید مجوز لازم را تایید کنید");
                }
                return;
            }

        }
    }

    /**
     * Deferred work that runs once the storage permission is available.
     */
    private interface PermissionCallback {
        void onGranted();
    }
}
