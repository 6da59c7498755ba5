/*
 * Shows a full-screen alert for one target record, looked up through the "id_db" intent extra,
 * with its title, first image and today's weekday and Jalali date. onCreate loads the record, then
 * vibrates when its reminder flag is set and plays a sound when its archived flag is set. The
 * cancel button stops both alerts, stops MyIntentService, marks the record archived and closes the
 * screen. onPause and onDestroy repeat that cleanup, so the alerts also stop when the screen is
 * left. The new-time button opens add_target_page for the same id.
 */
package com.norsavan.book.hadaf.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.model3.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class popup_target extends androidx.appcompat.app.AppCompatActivity {
    Target targetRecord;
    TextView cancelButton,newTimeButton, titleText, dateText;
    ImageView pictureView;
    Vibrator vibrator;
    MediaPlayer player;
    HadafDatabase targetDb;
    /**
     * Holds Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
     */
    int dayIndex;
    /**
     * Vibrator timing pattern in milliseconds: a 0 ms delay, then on and off periods in turn (100
     * on, 1000 off, 300 on and so on).
     */
    long[] vibratePattern = new long[]{0, 100, 1000, 300,
            200, 100, 500, 200, 100};
    float volume = 1.0f;
    private String dayName ="";

    private void setupViews() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        cancelButton = findViewById(R.id.cancell);
        newTimeButton = findViewById(R.id.newTime);
        titleText = findViewById(R.id.title_popup);
        pictureView = findViewById(R.id.target_pop_img);
        dateText = findViewById(R.id.txt_datenow);
        TextView descriptionText = findViewById(R.id.Description);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added before the Gregorian date is turned into a
        // "/"-separated Jalali string.
        String currentDate = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        try {
            // Formats today's weekday name and parses it back, then reads DAY_OF_WEEK from the
            // result; if parsing throws, the date text keeps its layout value.
            calendar.setTime(sdf.parse(sdf.format(calendar.getTime())));
           dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
            // Maps the weekday number to a Persian name: 7 (Saturday) gets the first label, and 1
            // (Sunday) through 6 (Friday) follow in order.
            switch (dayIndex) {
                case 0:
                case 7:
                    dayName="شنبه";
                    break;
                    case 1:
                    dayName="یکشنبه";
                    break;
                case 2:
                    dayName="دوشنبه";
                    break;
                case 3:
                    dayName="سه شنبه";
                    break;
                case 4:
                    dayName="چهار شنبه";
                    break;
                case 5:
                    dayName="پنج شنبه";
                    break;
                case 6:
                    dayName="جمعه";
                    break;
            }
            dateText.setText("امروز "+dayName+" "+currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    private void playSound() {
        player.start();
    }
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Portrait is locked on every SDK level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_popup_target);
        // Touches outside the window do not close it, so only the buttons, back navigation or
        // leaving the screen end the alert.
        setFinishOnTouchOutside(false);
        // Show over the lock screen, wake the device and keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The numeric flag mask added here is the same one the delayed task clears after five
        // minutes.
        getWindow().addFlags(6815873);
        setupViews();

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(110);

        targetDb = new HadafDatabase(this);
        // The record id arrives as a string extra; every later step reads fields from this record.
        targetRecord = targetDb.getTargetById(getIntent().getExtras().getString("id_db"));

        player = new MediaPlayer();
        // create() returns a player already prepared with the notif raw resource, so start() can
        // be called without prepare().
        player = MediaPlayer.create(this, R.raw.notif);
        player.setVolume(volume, volume);
        titleText.setText(targetRecord.getTitle());
        // Images are stored as one '#'-separated string of file names. An empty string splits to a
        // single empty element, so the equals("") test is what picks the placeholder. Otherwise
        // only the first file, read from the app's databases directory, is shown.
        String[] imagePaths = targetRecord.getImages().split("#");
        if (imagePaths.length > 0 && targetRecord.getImages() != null && !targetRecord.getImages().equals(""))
        {
            String imagePath = getApplicationInfo().dataDir + "/databases/" + imagePaths[0];
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            pictureView.setImageBitmap(bitmap);
        } else {
            pictureView.setImageDrawable(getDrawable(R.drawable.nopictur));
        }
        if (targetRecord.getReminder()) {
            // A repeat index of -1 plays the pattern once rather than looping.
            vibrator.vibrate(vibratePattern, -1);
        }
        if (targetRecord.getArchived()) {
            playSound();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.stop();
                }
                if (vibrator.hasVibrator()) {
                    vibrator.cancel();
                }
                try {
                    stopService(new Intent(popup_target.this, MyIntentService.class));
                } catch (Exception e) {
                }
                // Id and key are passed as strings. Archiving here means the record is stored as
                // handled.
                targetDb.setArchived("" + targetRecord.getId(), true, "" + targetRecord.getKey());

                finish();
            }
        });

        newTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(popup_target.this, add_target_page.class)
                        .putExtra("id", "" + targetRecord.getId()));
            }
        });

        // Drop the wake-up window flags after five minutes
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 300000 ms (five minutes) after creation and removes the wake and show
                // flags, letting the screen sleep normally.
                getWindow().clearFlags(6815873);
            }
        }, 300000);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (player.isPlaying()) {
            player.stop();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        try {
            // Archives the record again whenever the activity is destroyed; any exception is
            // swallowed so teardown still completes.
            targetDb.setArchived("" + targetRecord.getId(), true, "" + targetRecord.getKey());
        } catch (Exception e) {
        }
    }

    protected void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.stop();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        try {
            // Leaving the popup stops the alert service; an exception from stopService is ignored.
            stopService(new Intent(this, MyIntentService.class));
        } catch (Exception e) {
        }
    }
}
