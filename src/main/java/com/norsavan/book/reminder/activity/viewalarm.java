/*
 * Shows a full-screen alarm for one stored reminder. onCreate reads the "id_db" extra, loads the
 * Reminder from ReminderStore, fills the title, time and icon views, and starts a looping sound
 * that plays until the activity is destroyed. showDate must run before the reminder fields are
 * set, because it is where every view reference is looked up, besides writing today's Jalali date
 * and weekday. Window flags let the screen wake and show over the lock screen, and a delayed task
 * drops them again after five minutes. Tapping the alarm_off view finishes the activity, and
 * onDestroy then releases the player, which silences it.
 */
package com.norsavan.book.reminder.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavan.book.R;
import com.norsavan.book.TimeFormatter;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.util.ReminderStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class viewalarm extends AppCompatActivity {

    ReminderStore store;
    Reminder reminder;
    TextView txt_title, txt_clock, txt_datenow, txt_alarm_off;
    ImageView img;
    /**
     * Indexed by the reminder's repeat value parsed as an integer, so that value must be 0 to 3;
     * any other value throws in onCreate when the icon is set.
     */
    Integer[] icon = {R.drawable.ic_calendar_textview_rem, R.drawable.ic_meeting_item_rem, R.drawable.ic_gift_textview_rem, R.drawable.ic_cake_textview_rem};
    int day_of_week;
    Vibrator vibrator;
    private String dayName = "";
    MediaPlayer pl;

    /**
     * Vibration timings in milliseconds, alternating off and on and starting with a 0 ms delay:
     * 700 ms of buzzing (100+300+100+200) spread over 2500 ms in total.
     */
    long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100};

    /**
     * Binds the view fields, then writes today's date into txt_datenow as a Jalali date with '/'
     * separators, preceded by a Persian weekday name.
     */
    private void showDate() {


        txt_title = this.findViewById(R.id.title_view);
        txt_clock = this.findViewById(R.id.txt_clock);
        txt_alarm_off = this.findViewById(R.id.alarm_off);
        img = this.findViewById(R.id.img);
        txt_datenow = this.findViewById(R.id.txt_datenow);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to give 1 to 12 for DateConverter; March
        // gives MONTH 2 and so month 3.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String shamsi = DateConverter.toJalaliString(year, month, day, "/");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        try {
            // Sends the current time through the locale's full weekday-name pattern and reads
            // DAY_OF_WEEK from the result; a ParseException skips the switch and leaves
            // txt_datenow unset.
            c.setTime(sdf.parse(sdf.format(c.getTime())));

            day_of_week = c.get(Calendar.DAY_OF_WEEK);
            // Maps each Calendar weekday constant to its Persian name; there is no default branch,
            // so an unmatched value keeps whatever dayName already held.
            switch (day_of_week) {
                case Calendar.SATURDAY:
                    dayName = "شنبه";
                    break;
                case Calendar.SUNDAY:
                    dayName = "یکشنبه";
                    break;
                case Calendar.MONDAY:
                    dayName = "دوشنبه";
                    break;
                case Calendar.TUESDAY:
                    dayName = "سه شنبه";
                    break;
                case Calendar.WEDNESDAY:
                    dayName = "چهار شنبه";
                    break;
                case Calendar.THURSDAY:
                    dayName = "پنج شنبه";
                    break;
                case Calendar.FRIDAY:
                    dayName = "جمعه";
                    break;

            }


            txt_datenow.setText("امروز " + dayName + " " + shamsi);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or the platform throws, so this
        // call stays ahead of the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {// portrait only, except on API 26
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_viewalarm2);

        // Taps outside the window do not close it, which leaves the alarm_off view as the way
        // shown here to dismiss the alarm and stop the sound.
        setFinishOnTouchOutside(false);
        store = new ReminderStore(this);
        // from this we can get the values passed through putExtra()
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with an "id_db" string that names a stored
        // reminder, because every later step reads fields from the Reminder loaded with it.
        String id_db = extras.getString("id_db");

        // fetch the reminder using the id
        reminder = store.getReminderById(id_db);

        vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);


        // Lets the window appear over the lock screen, turn the display on and keep it on while
        // the alarm shows; the delayed task below clears this same set of flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);


        // Must run before the setText calls that follow, because it is where txt_title, txt_clock,
        // img and txt_alarm_off are looked up.
        showDate();


        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(110);// cancel the notification with id 110
        txt_title.setText(reminder.getTitle());
        txt_clock.setText(TimeFormatter.formatTime(reminder.getTime()));
        img.setImageDrawable(getResources().getDrawable(icon[Integer.valueOf(reminder.getRepeat())]));


        txt_alarm_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });


        Handler handler = new Handler();
        // Fires 5 × 60000 = 300000 ms after creation; only the window flags are removed, while the
        // sound and the activity keep going.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // after 5 minutes drop the wake/lock screen flags
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            }
        }, 5 * 60000);


        // Vibrates only for reminders whose isLunar() is true; the repeat index -1 plays the
        // pattern once without looping.
        if (reminder.isLunar())
            vibrator.vibrate(pattern, -1);


        // The player is built from R.raw.notif and loops until onDestroy releases it; any
        // exception is logged under the "alarm" tag and the alarm screen stays up without sound.
        try {
            pl = new MediaPlayer();
            pl.release();
            pl = MediaPlayer.create(this, R.raw.notif);
            pl.setLooping(true);
            pl.setVolume(100, 100);
            pl.start();

        } catch (Exception e) {

            Log.i("alarm", e .toString());
        }


    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the player stops the looping sound, and a later pass through here
        // skips the release.
        if (pl != null) {
            pl.release();
            pl = null;
        }
        super.onDestroy();
    }


}
