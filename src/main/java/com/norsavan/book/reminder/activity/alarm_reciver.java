/*
 * Runs a once-a-minute check of every stored reminder, target, alarm, cheque and installment, and
 * raises a notification for each item whose due time falls on the current minute. onReceive first
 * schedules the next delivery with AlarmManager.setAlarmClock for the start of the next minute. It
 * then records the minute in preferences and calls checkAlarms, unless that minute was already
 * checked. checkAlarms turns each item's stored date and "H:m" time into a Calendar with seconds
 * cleared and rings only on an exact millisecond match with the current minute. showNotification
 * then posts a full-screen notification on one shared channel, or starts the activity directly
 * below Android Q, and may play a sound file through the shared G.player. The context and
 * audioManager fields are filled at the start of onReceive and must be set before checkAlarms,
 * showNotification or fadeInVolume run.
 */
package com.norsavan.book.reminder.activity;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.norsavan.book.ForegroundService;
import com.norsavan.book.G;
import com.norsavan.book.MainActivity;
import com.norsavan.book.NotificationHelper;
import com.norsavan.book.NotificationPayload;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.accounting.installments.adapter.Contract;
import com.norsavan.book.accounting.installments.adapter.Installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.emphasis.database.EmphasisDbHelper;
import com.norsavan.book.emphasis.adapter.EmphasisSettings;
import com.norsavan.book.hadaf.activity.popup_target;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.util.ReminderStore;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.data2.PersianDateFormatter;
import com.norsavan.book.model3.Target;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The fields below are filled by onReceive for the delivery being handled and read by checkAlarms,
 * showNotification and fadeInVolume.
 */
public class alarm_reciver extends BroadcastReceiver {

    // fires every reminder, target, alarm, cheque and installment that is due at the current minute;
    // reminders, targets and alarms are left out of a minute that ForegroundService has checked
    private void checkAlarms(boolean serviceChecked) {

        // Each store is opened anew on every run, once a minute, and nothing read from them is
        // cached between runs.
        final ReminderStore rs = new ReminderStore(context);
        final HadafDatabase hd = new HadafDatabase(context);
        final AlarmDatabase ad = new AlarmDatabase(context);


        EmphasisDbHelper emphasisDbHelper = new EmphasisDbHelper(context);


        final ChequeDatabase implementationDbHelper = new ChequeDatabase(context);
        final InstallmentDatabase installmentDatabase = new InstallmentDatabase(context);

        // The emphasis settings are read even when the emphasis switches are off; only the time
        // string is used below.
        EmphasisSettings emphasisSettings = emphasisDbHelper.getSetting();


        // The daily emphasis reminder needs both "alarm_emphasis" (off by default) and "alarm_all"
        // (on by default). Unlike reminders, targets and alarms, it is checked even in a minute
        // that ForegroundService has checked.
        if(G.preferences.getBoolean("alarm_emphasis",false)&&G.preferences.getBoolean("alarm_all",true)){



            // "HH-mm" gives a zero-padded hour and minute joined by a hyphen, for example "07-05"
            // at 7:05, so the current time splits on "-" while the stored time splits on ":".
            SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");
            String currentTime = sdf.format(new Date());



            // Skips an empty stored time before splitting it. The stored parts are unpadded ("7:5"),
            // so hour and minute are compared as numbers.
            if(emphasisSettings.time.contains(":")){
                // Index 1 of each split is the minute, despite the variable names: EmphasisHour
                // holds the stored minute and CurrentTimeHour the current minute.
                String EmphasisHour = emphasisSettings.time.split(":")[1];
                String CurrentTimeHour = currentTime.split("-")[1];

                // sss0 and sss1 hold the hour parts of the stored and current times.
                String sss0 = emphasisSettings.time.split(":")[0];
                String sss1 = currentTime.split("-")[0];


                // Example: stored "7:5" and current "07-05" parse to 7 == 7 and 5 == 5, so the
                // notification is shown. Because parseInt drops the leading zeros, the padding
                // difference does not matter.
                if(Integer.parseInt(EmphasisHour) == Integer.parseInt(CurrentTimeHour) && Integer.parseInt(sss0) == Integer.parseInt(sss1)){
                    NotificationPayload notificationPayload = new NotificationPayload();


                    notificationPayload.setTitle("عبارت تاکیدی روز");
                    notificationPayload.setMessage("اکنون زمان بیان عبارت تاکیدی روز می باشد.");
                    notificationPayload.setImageUrl("");
                    notificationPayload.setLink("");
                    notificationPayload.setExtra("");
                    notificationPayload.setType(1);

                    // The tap target is the app's MainActivity. The shared static flags on G are
                    // set before the notification is handed to NotificationHelper.
                    Intent i = new Intent(context, MainActivity.class);

                    G.pushAction =99;
                    G.fromPush = true;

                    NotificationHelper notificationHelper = new NotificationHelper(context);

                    notificationHelper.showNotification(notificationPayload,i);


                    // Marks in preferences that the emphasis reminder has fired; this happens in
                    // the matching minute only, since onReceive skips a minute it has already
                    // checked.
                    G.preferences.edit().putBoolean("emphasis_new_day",true).apply();

                }



            }

        }



        // Each reminder has a Jalali date "y/m/d", a time "H:m" and a repeat type string: "-1",
        // "0" hourly by getRepeatValue, "1" daily, "2" weekly, "3" monthly or "4" yearly. It rings
        // when now lands exactly on one of its occurrences.
        final List<Reminder> reminders = serviceChecked ? new ArrayList<Reminder>() : rs.getReminders("all");
        for (int i = 0; i < reminders.size(); i++) {


            // c_t is the current minute; c_a becomes the reminder's first occurrence; d is a spare
            // copy of now that is used only to read the weekday.
            Calendar c_t = Calendar.getInstance(); //time now

            Calendar c_a = Calendar.getInstance();


            Calendar d = Calendar.getInstance();



            c_t.set(Calendar.SECOND, 0);
            c_t.set(Calendar.MILLISECOND, 0);
            // c_t and d both come from getInstance, so copying d's month leaves c_t's month
            // unchanged.
            c_t.set(Calendar.MONTH, d.get(Calendar.MONTH));



            // Today's Jalali date, "y/m/d". The monthly and yearly periods read their current year
            // and month from it.
            String a_e_select_e_d_shamsi = DateConverter.toJalaliString(c_t.get(Calendar.YEAR), c_t.get(Calendar.MONTH) + 1, c_t.get(Calendar.DAY_OF_MONTH), "/");

            c_a = Calendar.getInstance();


            // yy, mm and dd keep the stored Jalali date; the yearly branch reuses them to find the
            // same date in a later year.
            int yy = Integer.parseInt(reminders.get(i).getDate().split("/")[0]);
            int mm = Integer.parseInt(reminders.get(i).getDate().split("/")[1]);
            int dd = Integer.parseInt(reminders.get(i).getDate().split("/")[2]);


            // The Jalali date is converted to a Gregorian "y/m/d" so it can be put into a
            // Calendar.
            String ddd = DateConverter.jalaliToGregorian(yy,mm,dd,"/");


            int month = Integer.parseInt(ddd.split("/")[1]);




            // c_a is set to the stored date and time, which is the first occurrence.
            c_a.set(Calendar.YEAR, Integer.parseInt(ddd.split("/")[0]));
            c_a.set(Calendar.MONTH, Integer.parseInt(ddd.split("/")[1]) - 1);
            c_a.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ddd.split("/")[2]));
            c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reminders.get(i).getTime().split(":")[0]));
            c_a.set(Calendar.MINUTE, Integer.parseInt(reminders.get(i).getTime().split(":")[1]));
            c_a.set(Calendar.SECOND, 0);
            c_a.set(Calendar.MILLISECOND, 0);

            // Weekly, monthly and yearly reminders ring getDaysBefore() days ahead of each
            // occurrence, so the first ring moves back by that many days.
            if (reminders.get(i).getRepeatType().equals("2") ||
                    reminders.get(i).getRepeatType().equals("3") ||
                    reminders.get(i).getRepeatType().equals("4")) {

                c_a.add(Calendar.DATE, Integer.valueOf(Integer.parseInt(reminders.get(i).getDaysBefore()))*-1);
                // The occurrence due now is dated getDaysBefore() days after today, so the Jalali
                // year and month used by the monthly and yearly periods are read from that day.
                Calendar c_o = (Calendar) c_t.clone();
                c_o.add(Calendar.DATE, Integer.parseInt(reminders.get(i).getDaysBefore()));
                a_e_select_e_d_shamsi = DateConverter.toJalaliString(c_o.get(Calendar.YEAR), c_o.get(Calendar.MONTH) + 1, c_o.get(Calendar.DAY_OF_MONTH), "/");

            }


            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.getDefault());


            // diff > 0 means the first ring is past, 0 means it is this minute, and < 0 means it
            // is still ahead.
            Long diff = (c_t.getTimeInMillis() - c_a.getTimeInMillis());

            Long time = 0L;
            int dayOfWeek = 0;


            if (diff != 0) {

                // Past first rings with a repeat type of 0 or more are matched against the repeat
                // period. Negative types go to the else branch.
                if (diff > 0 && Integer.valueOf(reminders.get(i).getRepeatType()) >= 0) {


                    Long diff_day = 0L;
                    // Type "0" repeats every getRepeatValue() hours, for example "6" gives 6 ×
                    // 3,600,000 = 21,600,000 ms.
                    if (reminders.get(i).getRepeatType().equals("0")) {
                        diff_day = Long.parseLong(reminders.get(i).getRepeatValue());
                        diff_day = diff_day * 60 * 60 * 1000;
                    } else {
                        if (reminders.get(i).getRepeatType().equals("1")) {
                            // Type "1" repeats daily: 86,400,000 ms.
                            diff_day = 1000L * 3600L * 24;
                        } else {
                            if (reminders.get(i).getRepeatType().equals("2")) {
                                // Type "2" repeats weekly: 604,800,000 ms.
                                diff_day = Long.valueOf(1000L * 60 * 60 * 24 * 7);
                            } else {
                                if (reminders.get(i).getRepeatType().equals("3")) {
                                    // The 30-day value for type "3" is replaced below by a sum of
                                    // Jalali month lengths.
                                    diff_day = Long.valueOf(1000L * 60 * 60 * 24 * 30);
                                } else {
                                    if (reminders.get(i).getRepeatType().equals("4")) {
                                        // The period runs to the same Jalali date a whole number of years after the stored one.
                                        int cy4 = Integer.parseInt(a_e_select_e_d_shamsi.split("/")[0]);
                                        // Example: stored 1400/3/10 and current Jalali year 1402
                                        // give 1400 + max(2, 1) = 1402, so the period ends at
                                        // 1402/3/10 moved back by getDaysBefore(). In the stored
                                        // year itself, max gives 1 and the period runs to the next
                                        // year's date.
                                        String dy = DateConverter.jalaliToGregorian(yy + Math.max(cy4 - yy, 1), mm, dd, "/");
                                        Calendar c_y = (Calendar) c_a.clone();
                                        c_y.set(Calendar.YEAR, Integer.parseInt(dy.split("/")[0]));
                                        c_y.set(Calendar.MONTH, Integer.parseInt(dy.split("/")[1]) - 1);
                                        c_y.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dy.split("/")[2]));
                                        c_y.add(Calendar.DATE, Integer.parseInt(reminders.get(i).getDaysBefore()) * -1);
                                        // Both ends are moved back by the same number of days, so
                                        // diff_day is the span between the two rings.
                                        diff_day = c_y.getTimeInMillis() - c_a.getTimeInMillis();
                                    }
                                }
                            }
                        }
                    }


                    if (reminders.get(i).getRepeatType().equals("3")) {

                        // cy and cm are the current Jalali year and month taken from the
                        // occurrence day; ca and cb are the stored year and month.
                        int cy = Integer.parseInt(a_e_select_e_d_shamsi.split("/")[0]);
                        int cm = Integer.parseInt(a_e_select_e_d_shamsi.split("/")[1]);

                        int ca = Integer.parseInt(reminders.get(i).getDate().split("/")[0]);
                        int cb = Integer.parseInt(reminders.get(i).getDate().split("/")[1]);

                        // cz becomes the number of whole months between the two. Example: stored
                        // 1401/11 and current 1402/2 give (1402 − 1401) × 12 + (2 − 11) = 3.
                        int cz = cy - ca;
                        int co = cm - cb;
                        cz = cz * 12 + co;


                        int v_30 = 0, v_31 = 0, v_29 = 0;
                        // For that example, s runs 11, 12 and 13, so m is 11, 0 and 1. That gives
                        // one 30-day, one 29-day and one 31-day month: 90 days.
                        for (int s = cb; s < cb + Math.max(cz, 1); s++) {
                            int m = s % 12;
                            if (m >= 1 && m <= 6) {
                                v_31 = v_31 + 1;
                            }
                            if (m >= 7 && m <= 11) {
                                v_30 = v_30 + 1;
                            }
                            if (m == 0) {
                                v_29 = v_29 + 1;
                            }
                        }


                        // For type "3" the period is the total days of every month counted from
                        // cb up to, not including, cb + cz (at least one month), with the
                        // index taken mod 12: 1 to 6 count 31
                        // days, 7 to 11 count 30, 0 counts 29. Example: cz = 0 and cb = 3 give
                        // one 31-day month, 2,678,400,000 ms.
                        diff_day = (v_31 * 31L * 1000 * 3600* 24) + (v_30 * 30L * 1000* 3600 * 24) + (v_29 * 29L * 1000 * 3600 * 24);

                    }

                    // time_i is the number of whole periods since the first ring, and time =
                    // time_i × diff_day − diff is the signed distance from now to the latest ring
                    // at or before now. It is 0 exactly when now is a ring. Example: daily at
                    // 08:00, first ring three days ago, now 08:00: diff = 259,200,000, time_i = 3,
                    // time = 0, so it rings. At 08:01, time = −60,000 and it does not ring.
                    Long time_i = diff / diff_day;
                    time = (time_i * diff_day) + c_a.getTimeInMillis() - c_t.getTimeInMillis();


                    try {

                        // c_a moves to that latest ring. d is then set to the date parsed back
                        // from today's weekday name, and dayOfWeek is read from it; Calendar
                        // numbers days 1 (Sunday) to 7 (Saturday).
                        c_a.setTimeInMillis(c_a.getTimeInMillis() + time);
                        Date dt1=simpleDateformat.parse(simpleDateformat.format(d.getTime()));
                        d.setTime(dt1);
                        dayOfWeek = d.get(Calendar.DAY_OF_WEEK);


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }





                    // For daily reminders, repeat value "1" adds a day when dayOfWeek is even and
                    // "2" adds one when it is odd. A zero time thus becomes 86,400,000, and the
                    // reminder stays silent on those days.
                    if(reminders.get(i).getRepeatType().equals("1")){
                        if(reminders.get(i).getRepeatValue().equals("1")){//even
                            if(dayOfWeek%2 == 0){
                                time = time + (1000L * 3600L * 24);
                            }

                        }
                        else{
                            if(reminders.get(i).getRepeatValue().equals("2")){//odd
                                if(dayOfWeek%2 == 1){
                                    time = time + (1000L * 3600L * 24);
                                }
                            }

                        }

                    }


                } else {

                    // A first ring still ahead makes time positive, so the check below never rings
                    // this minute; the even/odd adjustment only adds to it.
                    if (diff < 0) {
                        time = diff * -1;

                        try{

                            c_a.setTimeInMillis(time);
                            Date dt1=simpleDateformat.parse(simpleDateformat.format(d.getTime()));
                            d.setTime(dt1);
                            dayOfWeek = d.get(Calendar.DAY_OF_WEEK);

                        }catch (ParseException e){
                            e.printStackTrace();
                        }


                        if(reminders.get(i).getRepeatType().equals("1")){
                            if(reminders.get(i).getRepeatValue().equals("1")){//even
                                if(dayOfWeek%2 == 0){
                                    time = time + (1000L * 3600L * 24);
                                }

                            }
                            else{
                                if(reminders.get(i).getRepeatValue().equals("2")){//odd
                                    if(dayOfWeek%2 == 1){
                                        time = time + (1000L * 3600L * 24);
                                    }
                                }

                            }

                        }


                    } else if (reminders.get(i).getRepeatType().equals("-1")) {
                        time = -1L;
                    } else {
                        time = 0L;
                    }


                }


                // 0 is the only value that rings. The reminder screen opens with the reminder's id
                // and title and the bundled notification sound.
                if (time == 0) {

                    String idd = String.valueOf(reminders.get(i).getId());
                    String titlee = reminders.get(i).getTitle();
                    this.showNotification(viewalarm.class, 0, "", R.raw.notif, idd, titlee, R.drawable.ic_yadavar, "");


                }


            } else {

                // diff is 0 when now is exactly the first ring, and this rings whatever the repeat
                // type, "-1" included.
                String idd = String.valueOf(reminders.get(i).getId());
                String titlee = reminders.get(i).getTitle();
                this.showNotification(viewalarm.class, 0, "", R.raw.notif, idd, titlee, R.drawable.ic_yadavar, "");

            }


        }


        // list target
        final List<Target> targets = serviceChecked ? new ArrayList<Target>() : hd.getItems("all");
        for (int i = 1; i < targets.size(); i++) {


            Calendar c_t = Calendar.getInstance(); //time now
            c_t.set(Calendar.SECOND, 0);
            c_t.set(Calendar.MILLISECOND, 0);

            Calendar c_a = Calendar.getInstance();
            // The start date is split and passed through PersianDateFormatter.formatDate, and the
            // result is read as a year/month/day for the Calendar.
            int yy = Integer.parseInt(targets.get(i).getStartDate().split("/")[0]);
            int mm = Integer.parseInt(targets.get(i).getStartDate().split("/")[1]);
            int dd = Integer.parseInt(targets.get(i).getStartDate().split("/")[2]);
            String ddd = PersianDateFormatter.formatDate(yy, mm, dd, "/");

            c_a.set(Calendar.YEAR, Integer.parseInt(ddd.split("/")[0]));
            c_a.set(Calendar.MONTH, Integer.parseInt(ddd.split("/")[1]) - 1);
            c_a.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ddd.split("/")[2]));
            c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(targets.get(i).getTime().split(":")[0]));
            c_a.set(Calendar.MINUTE, Integer.parseInt(targets.get(i).getTime().split(":")[1]));
            c_a.set(Calendar.SECOND, 0);
            c_a.set(Calendar.MILLISECOND, 0);

            // getNote() holds the number of days before the start date on which to ring, for
            // example "2" rings two days early at the target's time.
            c_a.add(Calendar.DATE, Integer.valueOf(targets.get(i).getNote()) * -1);

            Long time = c_a.getTimeInMillis() - c_t.getTimeInMillis();


            if (time != 0) {




            } else {

                // Rings only on an exact minute match; the target's description becomes the
                // notification text and popup_target opens.
                this.showNotification(popup_target.class, 0, "", R.raw.notif, String.valueOf(targets.get(i).getId()), targets.get(i).getTitle(), R.drawable.ic_hadaf,targets.get(i).getDescription());

            }


        }


        //end list target


        // list alarm
        final List<AlarmRecord> alarms = serviceChecked ? new ArrayList<AlarmRecord>() : ad.getAllAlarms();
        int result = 0;


        // result is today's weekday number (1 Sunday to 7 Saturday), read the same way as
        // dayOfWeek for reminders. Each alarm's getDays() string is searched for it.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.getDefault());
        try{


            Calendar c = Calendar.getInstance();
            Date dt=simpleDateformat.parse(simpleDateformat.format(c.getTime()));
            c.setTime(dt);
            result = c.get(Calendar.DAY_OF_WEEK);
            if(result == 0){
                result = 7;
            }


            Log.i("remmber","" + result);
            for (int i = 0; i < alarms.size(); i++) {


                // Alarms that are switched off are skipped entirely.
                if (alarms.get(i).getState()) {
                    Calendar c_t = Calendar.getInstance(); //time now
                    c_t.set(Calendar.SECOND, 0);
                    c_t.set(Calendar.MILLISECOND, 0);

                    // c_a keeps today's date and takes only the alarm's "H:m", so an alarm is a
                    // clock time repeated on its listed weekdays.
                    Calendar c_a = Calendar.getInstance();



                    c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarms.get(i).getTime().split(":")[0]));

                    c_a.set(Calendar.MINUTE, Integer.parseInt(alarms.get(i).getTime().split(":")[1]));
                    c_a.set(Calendar.SECOND, 0);
                    c_a.set(Calendar.MILLISECOND, 0);
                    Log.i("remmber","alarm old" + (c_a.getTimeInMillis() - c_t.getTimeInMillis()));


                    Long time = 0L;



                    Log.i("remmber","alarm id db "+alarms.get(i).getRowId());
                    Log.i("remmber","alarm id snoooz"+G.preferences.getInt("snooze_id",0));



                    // While "snooze_id" equals this alarm's row id, "snooze_time" minutes are
                    // added to its time. Example: 07:00 with snooze_time "10" rings at 07:10
                    // instead of 07:00.
                    if(G.preferences.getInt("snooze_id",0) == alarms.get(i).getRowId()){

                        time = Long.valueOf(Integer.parseInt(G.preferences.getString("snooze_time","0")));
                        time =  time * 60 * 1000L;

                    }


                    Log.i("remmber","alarm new" + (c_a.getTimeInMillis() + time - c_t.getTimeInMillis()));

                    if ((c_a.getTimeInMillis() + time) - c_t.getTimeInMillis() == 0) {

                        Log.i("remmber","alarm ring" + (c_a.getTimeInMillis() + time - c_t.getTimeInMillis()));


                        // getDays() is searched for the weekday digit as a substring, for example
                        // "1,3,5" rings on Sunday, Tuesday and Thursday.
                        if (alarms.get(i).getDays().contains(""+result)) {
                            // Music type "0" picks a random built-in sound name from G.soundNames
                            // and plays "<name>.mp3" from the app's files directory with the
                            // silent notification sound. If that file is absent, the normal
                            // notification sound is used instead.
                            if (alarms.get(i).getMusicType().equals("0")) {//build


                                int soundIndex = new Random().nextInt(G.soundNames.length);


                                String path = context.getFilesDir().toString() + "/" + G.soundNames[soundIndex]+".mp3";
                                File file=new File(path);
                                if (file.exists()) {
                                    path = context.getFilesDir().toString() + "/" + G.soundNames[soundIndex]+".mp3";
                                    String id = String.valueOf(alarms.get(i).getRowId());
                                    String title = alarms.get(i).getTitle();
                                    this.showNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 1, path, R.raw.nosound, id, title, R.drawable.ic_bidar, "");
                                } else {
                                    String id = String.valueOf(alarms.get(i).getRowId());
                                    String title = alarms.get(i).getTitle();
                                    this.showNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, id, title, R.drawable.ic_bidar, "");
                                }


                            } else {
                                // Type "2" plays the file at getMusicStorage(); if building the
                                // path or showing fails, the alarm falls back to the plain
                                // notification sound.
                                if (alarms.get(i).getMusicType().equals("2")) {
                                    try {

                                        Class<com.norsavan.book.alarmclock.Activity.viewalarm> viec = com.norsavan.book.alarmclock.Activity.viewalarm.class;

                                        File file = new File(alarms.get(i).getMusicStorage());
                                        String path = file.getAbsolutePath();
                                        String id = String.valueOf(alarms.get(i).getRowId());
                                        String title = alarms.get(i).getTitle();
                                        this.showNotification(viec, 1, path, R.raw.nosound, id, title, R.drawable.ic_bidar, "");
                                        Log.i("alarm",path);

                                    } catch (Exception e) {
                                        String id = String.valueOf(alarms.get(i).getRowId());
                                        String title = alarms.get(i).getTitle();
                                        this.showNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, id, title, R.drawable.ic_bidar, "");
                                    }

                                } else {
                                    // Type "1" plays a downloaded "<getMusicMemory()>.mp3" from
                                    // the files directory when present. Any other music type shows
                                    // no notification, but the volume step below still runs.
                                    if (alarms.get(i).getMusicType().equals("1")) {//download
                                        try {
                                            String storage = context.getFilesDir().toString() + "/" + alarms.get(i).getMusicMemory() + ".mp3";
                                            File file = new File(storage);
                                            if (file.exists()) {
                                                String path = context.getFilesDir().toString() + "/" + alarms.get(i).getMusicMemory() + ".mp3";
                                                String id = String.valueOf(alarms.get(i).getRowId());
                                                String title = alarms.get(i).getTitle();

                                                this.showNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 1, path, R.raw.nosound, id, title, R.drawable.ic_bidar, "");
                                            } else {

                                                String id = String.valueOf(alarms.get(i).getRowId());
                                                String title = alarms.get(i).getTitle();
                                                this.showNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, id, title, R.drawable.ic_bidar, "");
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                            // The stored volume string is parsed as a float and used, truncated to
                            // an int, as the music stream level.
                            this.currentVolume =  Float.parseFloat(alarms.get(i).getVolume());
                            Log.i("fadealarm",""+(int)this.currentVolume);
                            Log.i("fadealarm",""+alarms.get(i).isIncreaseVolume());

                            try{
                                // With increasing volume the level steps up from 0 to the stored
                                // value; otherwise the stream jumps straight to it.
                                if(alarms.get(i).isIncreaseVolume()){
                                    this.fadeInVolume((int)this.currentVolume);
                                }
                                else{
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)this.currentVolume, 0);
                                }
                            }catch (Exception e){
                                Log.e("eee",e.getMessage());
                            }



                            Log.i("alarm","resiver");


                        }

                    }


                }


            }


        }catch (ParseException e){
            e.printStackTrace();
        }



        // The settings screen's cheque and all-accounting switches silence cheque reminders.
        boolean chequeAlarms = G.preferences.getBoolean("alarm_check", true) && G.preferences.getBoolean("alarm_all_hesab", true);
        // Cheques are read from getAlarmCheques() only when both switches are on; otherwise the
        // list is empty and nothing rings.
        final List<Cheque> cheques = chequeAlarms ? implementationDbHelper.getAlarmCheques() : new ArrayList<Cheque>();
        for (int i = 0; i < cheques.size(); i++) {

            Log.i("cheque","ok");

            Calendar c_t = Calendar.getInstance(); //time now
            // A cheque can carry two separate alarms. This first one needs notifyEnabled and a
            // date in bankName longer than two characters, which skips empty values; its time
            // comes from accountNumber as "H:m".
            if(cheques.get(i).notifyEnabled && cheques.get(i).bankName.length()>2){


                c_t.set(Calendar.SECOND, 0);
                c_t.set(Calendar.MILLISECOND, 0);

                Calendar c_a = Calendar.getInstance();


                // The cheque date is read directly as Gregorian "y/m/d", unlike reminders and
                // targets.
                c_a.set(Calendar.YEAR, Integer.parseInt(cheques.get(i).bankName.split("/")[0]));
                c_a.set(Calendar.MONTH, Integer.parseInt(cheques.get(i).bankName.split("/")[1]) - 1);
                c_a.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cheques.get(i).bankName.split("/")[2]));
                c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cheques.get(i).accountNumber.split(":")[0]));
                c_a.set(Calendar.MINUTE, Integer.parseInt(cheques.get(i).accountNumber.split(":")[1]));
                c_a.set(Calendar.SECOND, 0);
                c_a.set(Calendar.MILLISECOND, 0);


                Log.i("cheque","p_alarm");
                Long time = c_a.getTimeInMillis() - c_t.getTimeInMillis();


                if (time != 0) {


                } else {

                    // The cheque screen opens with the cheque id; holderName is the title and
                    // amount the text.
                    this.showNotification(com.norsavan.book.accounting.cheque.activity.viewalarm.class,0,"",R.raw.notif,String.valueOf(cheques.get(i).chequeId),cheques.get(i).holderName,R.drawable.ic_hadaf,cheques.get(i).amount);

                }

            }


            // The second alarm uses alarmEnabled, the date in phone and the time in branch. It is
            // checked independently, so both alarms can ring in the same minute.
            if(cheques.get(i).alarmEnabled  && cheques.get(i).phone.length()>2){

                // c_t is truncated again because the first block may not have run.
                c_t.set(Calendar.SECOND, 0);
                c_t.set(Calendar.MILLISECOND, 0);

                Calendar c_a = Calendar.getInstance();

                c_a.set(Calendar.YEAR, Integer.parseInt(cheques.get(i).phone.split("/")[0]));
                c_a.set(Calendar.MONTH, Integer.parseInt(cheques.get(i).phone.split("/")[1]) - 1);
                c_a.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cheques.get(i).phone.split("/")[2]));
                c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cheques.get(i).branch.split(":")[0]));
                c_a.set(Calendar.MINUTE, Integer.parseInt(cheques.get(i).branch.split(":")[1]));
                c_a.set(Calendar.SECOND, 0);
                c_a.set(Calendar.MILLISECOND, 0);

                Log.i("cheque","o_alarm");

                Long time = c_a.getTimeInMillis() - c_t.getTimeInMillis();


                if (time != 0) {


                } else {

                    this.showNotification(com.norsavan.book.accounting.cheque.activity.viewalarm.class,0,"",R.raw.notif,String.valueOf(cheques.get(i).chequeId),cheques.get(i).holderName,R.drawable.ic_hadaf,cheques.get(i).amount);

                }
            }


        }


        // Installments: an unpaid payment of a contract whose reminder is on rings on its reminder
        // day (p_date 1 = the due day up to 5 = four days before) at the reminder time "H:m".
        boolean installmentAlarms = G.preferences.getBoolean("alarm_installment", true) && G.preferences.getBoolean("alarm_all_hesab", true);
        final List<Installment> payments = installmentAlarms ? installmentDatabase.getAlarmPayments() : new ArrayList<Installment>();
        for (int i = 0; i < payments.size(); i++) {

            // The contract is looked up by the payment's time field, and its extraName holds the
            // reminder time. A payment whose contract has no "H:m" there is skipped before any
            // parsing.
            Contract contract = installmentDatabase.getInstallment(String.valueOf(payments.get(i).time));
            if (!contract.extraName.contains(":")) continue;

            Calendar c_t = Calendar.getInstance(); //time now
            c_t.set(Calendar.SECOND, 0);
            c_t.set(Calendar.MILLISECOND, 0);

            // The due date is Gregorian yyyy-MM-dd.
            Calendar c_a = Calendar.getInstance();
            c_a.set(Calendar.YEAR, Integer.parseInt(payments.get(i).dueDate.split("-")[0]));
            c_a.set(Calendar.MONTH, Integer.parseInt(payments.get(i).dueDate.split("-")[1]) - 1);
            c_a.set(Calendar.DAY_OF_MONTH, Integer.parseInt(payments.get(i).dueDate.split("-")[2]));
            c_a.set(Calendar.HOUR_OF_DAY, Integer.parseInt(contract.extraName.split(":")[0]));
            c_a.set(Calendar.MINUTE, Integer.parseInt(contract.extraName.split(":")[1]));
            c_a.set(Calendar.SECOND, 0);
            c_a.set(Calendar.MILLISECOND, 0);
            // 1 − extraNumber shifts the ring day: extraNumber 1 keeps the due day, and 3 moves it
            // two days earlier.
            c_a.add(Calendar.DATE, 1 - contract.extraNumber);

            Long time = c_a.getTimeInMillis() - c_t.getTimeInMillis();

            if (time == 0) {

                // Opens the installments screen, which opens this contract.
                this.showNotification(com.norsavan.book.accounting.installments.MainActivity.class,0,"",R.raw.notif,String.valueOf(contract.contractId),contract.title,R.drawable.ic_hadaf,payments.get(i).amount);

            }
        }

    }

    /**
     * Set at the start of every onReceive; all helpers below read it.
     */
    private Context context;

    /**
     * Builds the activity intent with the item id as "id_db" and "open_question" as "action".
     * Request code 0 with FLAG_UPDATE_CURRENT means calls for the same activity class share one
     * PendingIntent, and the latest extras replace earlier ones.
     */
    private PendingIntent createPendingIntent(int flags, Class o, String id_db) {
        final Intent intent = new Intent(context, o);
        intent.putExtra("id_db", id_db);
        intent.putExtra("action", "open_question");

        return PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * sound_type 0 relies on the channel sound alone, while any other value plays path_stamp.
     * source_notification is a raw resource id, id is passed on as "id_db", img is the small icon
     * and notif_text the body.
     */
    private void showNotification(Class o, int sound_type, String path_stamp, int source_notification, String id, String title, int img, String notif_text) {
        // Points at a bundled raw resource of this package by its numeric id.
        Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + source_notification);
        if (sound_type != 0) {
            // With a custom sound the file plays through G.player (the player viewalarm stops)
            // while callers pass the silent resource for the notification. A file the player
            // cannot open leaves the previous player in place.
            MediaPlayer alarmPlayer = MediaPlayer.create(context, Uri.parse(path_stamp));
            // MediaPlayer.create returns null when the file cannot be opened, and that case keeps
            // the old player.
            if (alarmPlayer != null) {
                // The player being replaced is told to stop looping before G.player moves to the
                // new one.
                G.player.setLooping(false);
                G.player = alarmPlayer;
                G.player.start();
                G.player.setVolume(100, 100);
            }
        }
        String channelId;
        String channelName;
        // From Android Q on, a notification is posted. Earlier versions start the activity
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            channelId = "com.norsavan.book" + "_notification_id";
            channelName = "com.norsavan.book" + "_notification_name";

            // The channel is created only once, and Android fixes a channel's sound once it
            // exists. The sound passed on the first call therefore stays for every later
            // notification, whatever source_notification says.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(defaultSoundUri, attr);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setSmallIcon(img);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(notif_text);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
            // The same notification id, 110, is used for every item, so a new notification
            // replaces the one before it. When several items are due in one minute, only the last
            // stays shown.
            int closeDocumentRoot = 110;
            // The full-screen intent lets the activity open over the lock screen as an alarm-style
            // alert.
            mBuilder.setFullScreenIntent(createPendingIntent(closeDocumentRoot, o, id), true);
            mBuilder.setAutoCancel(true);
            mBuilder.setOngoing(true);
            notificationManager.notify(closeDocumentRoot, mBuilder.build());
        } else {
            final Intent intent = new Intent(context, o);
            intent.putExtra("id_db", id);
            intent.putExtra("action", "open_question");
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * audioManager is set in onReceive; currentVolume holds the alarm's volume; restoreVolume (0)
     * is the level a fade starts from.
     */
    AudioManager audioManager;
    float currentVolume=100;
    int restoreVolume = 0;

    /**
     * Sets the music stream to restoreVolume, then steps it from 0 up to maxVolume, sleeping 300
     * ms per step on the calling thread. Example: maxVolume 10 takes 11 steps, about 3.3 seconds,
     * before checkAlarms moves on to the next alarm.
     */
    private void fadeInVolume(final int maxVolume){

        try{
            Log.i("fadealarm","pass");
            int maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVolume, 0);
            for (int level = 0; level <= maxVolume; level++) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);

                SystemClock.sleep(300);

                Log.i("fadealarm",""+level);


            }

        }catch (Exception e){

            Log.i("fadealarm",e.toString());
        }

    }

    @Override
    public void onReceive(Context mcontext, Intent intent) {
        this.context = mcontext;

        // Fetched before checkAlarms because the alarm volume steps use it.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);


        // Logs an analytics event named "reciver" on every delivery.
        G.logEvent(mcontext, "log","reciver");

        Calendar calendar = Calendar.getInstance();



        AlarmManager am = (AlarmManager) mcontext.getSystemService(Context.ALARM_SERVICE);

        // schedule the next check one minute after the start of the current minute
        Intent in = new Intent(mcontext, alarm_reciver.class);
        in.setAction("com.test.intent.action.ALARM");
        // Request code 1 and the same action give the same PendingIntent on every run, so each new
        // setAlarmClock replaces the previous schedule rather than adding one.
        PendingIntent pi = PendingIntent.getBroadcast(mcontext, 1, in, 0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        // Example: a delivery at 10:15:42 truncates to 10:15:00 and schedules the next one for
        // 10:16:00.
        AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis() + 60000, pi);
        am.setAlarmClock(ac, pi);
        // Stores the start of the minute being checked, not the time of the next run. A minute
        // already checked by an earlier delivery is not checked again, and of a minute that
        // ForegroundService checked ("alarm_service") only what it does not check, so a due item
        // rings once.
        long lastChecked = G.preferences.getLong("alarm_reciver", 0);
        G.preferences.edit().putLong("alarm_reciver",calendar.getTimeInMillis()).apply();

        // ForegroundService sends "RestartService" when it is destroyed: start it again.
        if ("RestartService".equals(intent.getAction())) ContextCompat.startForegroundService(mcontext, new Intent(mcontext, ForegroundService.class));

        // A second delivery within the same minute finds lastChecked equal to the minute and
        // checks nothing.
        if (lastChecked != calendar.getTimeInMillis())
            this.checkAlarms(G.preferences.getLong("alarm_service", 0) == calendar.getTimeInMillis());



    }

}
