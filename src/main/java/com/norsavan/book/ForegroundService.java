/*
 * Runs a long-lived foreground service that keeps an ongoing notification showing today's Jalali
 * date and weekday, and checks reminders, goals (targets) and clock alarms once a minute. onCreate
 * posts the foreground notification, each onStartCommand restarts the minute timer, and onDestroy
 * stops the timer and sends an explicit RestartService broadcast to alarm_reciver. Each timer run
 * compares stored dates and times with the current minute and, on an exact match, calls
 * showAlarmNotification, which raises a full-screen notification or starts the activity directly.
 * Runs coordinate with alarm_reciver through G.preferences keys: time_service holds the last
 * handled minute of the hour, alarm_service the minute the service checked, and alarm_reciver is
 * read as the tick's last time.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.AlarmRecord;
import com.norsavan.book.hadaf.activity.popup_target;
import com.norsavan.book.reminder.activity.alarm_reciver;
import com.norsavan.book.reminder.activity.viewalarm;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.util.ReminderStore;
import com.norsavan.book.reminder.model.Reminder;
import com.norsavan.book.data2.HadafDatabase;
import com.norsavan.book.data2.PersianDateFormatter;
import com.norsavan.book.model3.Target;

import java.io.File;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started-only service. Its timer fields are static, so every instance shares one timer, and a
 * later start cancels the timer of an earlier one.
 */
public class ForegroundService extends Service {
    /**
     * Set to the service in onCreate and replaced with G.appContext at the start of every timer
     * run, so it is never null once created.
     */
    private Context context;
    /**
     * Channel of the permanent notification; startForegroundNotification creates it, and the timer
     * reissues notification 2 on the same channel.
     */
    String channelId = "example.permanence";
    /**
     * Static so stopTimer, from any instance, can cancel the Timer that startTimer last created.
     */
    static Timer timer;
    static TimerTask timerTask;
    /** The status-bar icon of each Jalali day of the month, 1 to 31. */
    int[] dayIcons = {R.drawable.day_1, R.drawable.day_2, R.drawable.day_3, R.drawable.day_4, R.drawable.day_5, R.drawable.day_6,
            R.drawable.day_7, R.drawable.day_8, R.drawable.day_9, R.drawable.day_10, R.drawable.day_11, R.drawable.day_12,
            R.drawable.day_13, R.drawable.day_14, R.drawable.day_15, R.drawable.day_16, R.drawable.day_17, R.drawable.day_18,
            R.drawable.day_19, R.drawable.day_20, R.drawable.day_21, R.drawable.day_22, R.drawable.day_23, R.drawable.day_24,
            R.drawable.day_25, R.drawable.day_26, R.drawable.day_27, R.drawable.day_28, R.drawable.day_29, R.drawable.day_30,
            R.drawable.day_31};
    /**
     * Filled from the alarm record just before the volume is set; it is used as a STREAM_MUSIC
     * volume index after casting to int.
     */
    float targetVolume = 100;
    AudioManager audioManager;
    /**
     * Level fadeVolume first sets the stream to; nothing in this class changes it from 0.
     */
    int startVolume = 0;

    /**
     * Returning null means clients cannot bind; the service runs only through start commands.
     */
    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the foreground notification before any timer work, so the service is in the
     * foreground from its first moment.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // From API 26 a notification must be tied to a channel, so the channel-based path is used;
        // older versions accept the empty Notification under id 1.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        } else {
            startForeground(1, new Notification());
        }
    }

    @Override
    public void onDestroy() {
        // The timer must be cancelled here, or its thread would keep running checks after the
        // service has gone.
        super.onDestroy();
        stopTimer();
        // The intent names alarm_reciver as its class, so it reaches only that receiver; the
        // action RestartService tells the receiver why it was sent.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("RestartService");
        broadcastIntent.setClass(this, alarm_reciver.class);
        this.sendBroadcast(broadcastIntent);
        Log.i("remmber", "Service tried to stop");
        G.logEvent(context, "log", "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        G.logEvent(context, "log", "onTaskRemoved");
    }

    /**
     * Every start command restarts the timer, because startTimer cancels any running one first, so
     * its first run happens immediately. START_STICKY lets the system recreate the service after
     * it is killed, possibly with a null intent, which is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        Log.i("remmberfor", "start timer");
        return START_STICKY;
    }

    /**
     * Builds the permanent notification on its own channel and makes it the foreground
     * notification, with id 2. The timer reissues notification 2 in the same way every fifth
     * minute.
     */
    private void startForegroundNotification() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        String NOTIFICATION_CHANNEL_ID = channelId;
        // IMPORTANCE_NONE keeps the permanent notification from making sound or popping up.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Background", NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        Calendar calendar = Calendar.getInstance();
        // The Gregorian date is converted to a Jalali "y/m/d" string. For example, a result of
        // 1403/5/12 gives day 12, so the icon taken below is dayIcons[11], which is day_12.
        String pDate = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
        String[] sp = pDate.split("/");
        String bigText = "";
        int day = Integer.parseInt(sp[2]);

        // Formatting the date to a weekday name and parsing it back keeps only the weekday, which
        // is all the switch reads.
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        try {
            Date date = format.parse(format.format(calendar.getTime()));
            calendar.setTime(date);
            // Calendar numbers days from Sunday 1 to Saturday 7, so case 7 comes first, matching a
            // week that begins on Saturday.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case 7 -> bigText = "شنبه";
                case 1 -> bigText = "یکشنبه";
                case 2 -> bigText = "دوشنبه";
                case 3 -> bigText = "سه شنبه";
                case 4 -> bigText = "چهار شنبه";
                case 5 -> bigText = "پنج شنبه";
                case 6 -> bigText = "جمعه";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The title joins a "today" prefix, the weekday name and the Jalali date; an unmatched
        // weekday leaves the name empty.
        bigText = "امروز " + bigText + " " + pDate;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle(bigText)
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setSmallIcon(dayIcons[day - 1])
                .setCategory("android.showWhen")
                .build();
        startForeground(2, notification);
    }

    /**
     * Builds the full-screen intent for an alarm notification, carrying the record id and the
     * open_question action to the given activity; notifyId is not used.
     */
    private PendingIntent createPendingIntent(int notifyId, Class newActivity, String id_db) {
        Intent i = new Intent(this, newActivity);
        i.putExtra("id_db", id_db);
        i.putExtra("action", "open_question");
        // Request code 0 with FLAG_UPDATE_CURRENT means calls for the same activity class share
        // one PendingIntent, and the newest call's id_db replaces the extras.
        PendingIntent fullscreenPendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        return fullscreenPendingIntent;
    }

    @SuppressLint({"NewApi", "LaunchActivityFromNotification"})
    private void showAlarmNotification(Class newClass, int media_type, String media, int default_id, String id_db, String desc, int icon, String description) {
        // The default sound is the raw resource default_id, addressed by an android.resource URI
        // built from the package name.
        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/" + default_id);
        // For media_type other than 0, the sound is played through G.player instead of the
        // channel, so a custom file can be used despite the fixed channel sound.
        if (media_type != 0) {
            alarmSound = Uri.parse(media);

            // G.player is the player viewalarm stops; a file it cannot open keeps the old one.
            MediaPlayer alarmPlayer = MediaPlayer.create(context, alarmSound);
            if (alarmPlayer != null) {
                G.player.setLooping(false);
                G.player = alarmPlayer;
                G.player.start();
                G.player.setVolume(100, 100);
            }
        }
        // From API 29 a full-screen notification is posted; older versions start the activity
        // directly.
        if (Build.VERSION.SDK_INT >= 29) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            AudioAttributes playerAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build();
            String CHANNEL_ID = "com.norsavan.book" + "_notification_id";
            String CHANNEL_NAME = "com.norsavan.book" + "_notification_name";
            // The channel is created only once. Its sound cannot be changed afterwards, so the
            // media_type of the first call fixes whether the channel carries the resource sound.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel fullscreenNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, notificationManager.IMPORTANCE_HIGH);
                if (media_type == 0) {
                    fullscreenNotificationChannel.setSound(alarmSound, playerAttributes);
                }
                notificationManager.createNotificationChannel(fullscreenNotificationChannel);
            }


            // A fixed id of 110 means a later alarm replaces the notification of an earlier one
            // still showing.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(icon)
                    .setContentTitle(desc)
                    .setContentText(description)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setFullScreenIntent(createPendingIntent(110, newClass, id_db), true)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(110, notification);

        } else {
            // The service is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from it.
            Intent intentalarm = new Intent(context, newClass);
            intentalarm.putExtra("id_db", id_db);
            intentalarm.putExtra("action", "open_question");
            intentalarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentalarm);
        }

    }

    /**
     * Raises STREAM_MUSIC from startVolume up to defaultVolume one step at a time, holding each
     * step for 800 ms. The fade runs on the timer thread and blocks it: a target of 5 takes six
     * steps, about 4.8 seconds, before the run can end.
     */
    private void fadeVolume(int defaultVolume) {


        audioManager.getStreamMaxVolume(audioManager.STREAM_MUSIC);
        int defaultVolumes = defaultVolume;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, startVolume, 0);
        for (int i = 0; i <= defaultVolumes; i++) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            SystemClock.sleep(800);
            Log.i("fadealarm", i + "");

        }


    }

    /**
     * Starts a timer that checks reminders, targets and alarms once a minute.
     */
    public void startTimer() {

        // A new start replaces the timer of an earlier one.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                context=G.appContext;
                ReminderStore reminderStore = new ReminderStore(context);
                HadafDatabase hdb = new HadafDatabase(context);
                AlarmDatabase adb=new AlarmDatabase(context);
                Date date = Calendar.getInstance().getTime();
                // Truncates to the start of the current minute. For example, 125,000 ms gives
                // 125,000 % 60,000 = 5,000, leaving 120,000.
                long minute = date.getTime() - date.getTime() % 60000;
                // Only the minute of the hour is stored, so the test compares values from 0 to 59.
                boolean newMinute = G.preferences.getInt("time_service", -1) != date.getMinutes();
                if (newMinute) {
                    G.preferences.edit().putInt("time_service", date.getMinutes()).apply();
                    long currentTime = System.currentTimeMillis();
                    Time time = new Time(currentTime);
                    // Every fifth minute the permanent notification (id 2, same channel) is
                    // reissued so its date title follows the day change, whether this run or the tick
                    // (alarm_reciver) checks the minute.
                    if ((time.getMinutes() % 5) == 0) {

                        Calendar calendar = Calendar.getInstance();
                        String pDate = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), "/");
                        String[] sp = pDate.split("/");
                        String bigText = "";
                        int day = Integer.parseInt(sp[2]);

                        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
                        try {
                            Date dates = format.parse(format.format(calendar.getTime()));
                            calendar.setTime(dates);
                            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                                case 7 -> bigText = "شنبه";
                                case 1 -> bigText = "یکشنبه";
                                case 2 -> bigText = "دوشنبه";
                                case 3 -> bigText = "سه شنبه";
                                case 4 -> bigText = "چهار شنبه";
                                case 5 -> bigText = "پنج شنبه";
                                case 6 -> bigText = "جمعه";
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        bigText = "امروز " + bigText + " " + pDate;

                        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, channelId);

                        Notification noti = mNotifyBuilder.setOngoing(true).setContentTitle(bigText).setPriority(NotificationManager.IMPORTANCE_MIN).setSmallIcon(dayIcons[day - 1]).setCategory("android.showWhen").build();
                        mNotifyMgr.notify(2, noti);
                    }
                }
                // While the tick (alarm_reciver) has run in this or the last minute, it does the
                // checking; otherwise this run checks reminders, goals and alarms, marks the minute
                // as checked by the service (the tick then rings only the rest) and arms the tick.
                if (newMinute && G.preferences.getLong("alarm_reciver", 0) < minute - 60000) {
                    G.logEvent(context,"log","timer");
                    G.preferences.edit().putLong("alarm_service", minute).apply();
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(context, alarm_reciver.class);
                    i.setPackage(context.getPackageName());
                    i.setAction("com.test.intent.action.ALARM");
                    // The exact alarm fires alarm_reciver once, one second from now.
                    // setExactAndAllowWhileIdle still fires in Doze from API 23, and setExact
                    // keeps it exact from API 19.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_ONE_SHOT);
                    int currentVersion = Build.VERSION.SDK_INT;
                    if (currentVersion >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
                    } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
                    }
                    List<Reminder> reminder = reminderStore.getReminders("all");
                    for (int m = 0; m < reminder.size(); m++) {

                        // calendarss is the current minute with seconds and milliseconds cleared.
                        // calendars starts as now, supplies today's Jalali date, and is later
                        // reused to read a weekday. calendar22s receives the occurrence time.
                        Calendar calendarss = Calendar.getInstance();
                        Calendar calendar22s = Calendar.getInstance();
                        Calendar calendars = Calendar.getInstance();
                        calendarss.set(Calendar.SECOND, 0);
                        calendarss.set(Calendar.MILLISECOND, 0);
                        calendarss.set(Calendar.MONTH, calendars.get(Calendar.MONTH));
                        String pDate = DateConverter.toJalaliString(calendars.get(Calendar.YEAR), calendars.get(Calendar.MONTH) + 1, calendars.get(Calendar.DAY_OF_MONTH), "/");

                        Calendar calendar2s = Calendar.getInstance();
                        // The stored date is Jalali "y/m/d" and is converted to a Gregorian
                        // "y/m/d" that is set field by field below, with the stored "HH:mm" time.
                        String date2 = DateConverter.jalaliToGregorian(Integer.parseInt(reminder.get(m).getDate().split("/")[0]), Integer.parseInt(reminder.get(m).getDate().split("/")[1]), Integer.parseInt(reminder.get(m).getDate().split("/")[2]), "/");
                        Log.i("remmber", date2);
                        int m2Last = Integer.parseInt(date2.split("/")[1]);
                        calendar2s.set(Calendar.YEAR, Integer.parseInt(date2.split("/")[0]));
                        calendar2s.set(Calendar.MONTH, Integer.parseInt(date2.split("/")[1]) - 1);
                        calendar2s.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date2.split("/")[2]));

                        calendar2s.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reminder.get(m).getTime().split(":")[0]));
                        calendar2s.set(Calendar.MINUTE, Integer.parseInt(reminder.get(m).getTime().split(":")[1]));
                        calendar2s.set(Calendar.SECOND, 0);
                        calendar2s.set(Calendar.MILLISECOND, 0);

                        if (reminder.get(m).getLunarDate().equals("2") || reminder.get(m).getLunarDate().equals("3") || reminder.get(m).getLunarDate().equals("4")) {
                            // For kinds 2, 3 and 4, the start moves getType() days earlier, so
                            // each occurrence rings that many days in advance. For example,
                            // getType "3" rings three days before the date.
                            calendar2s.add(Calendar.DATE, (-1 * Integer.valueOf(reminder.get(m).getType())));
                            // The occurrence due now is dated getType() days after today, so the
                            // monthly count reads that day's Jalali month.
                            Calendar occurrence = (Calendar) calendars.clone();
                            occurrence.add(Calendar.DATE, Integer.valueOf(reminder.get(m).getType()));
                            pDate = DateConverter.toJalaliString(occurrence.get(Calendar.YEAR), occurrence.get(Calendar.MONTH) + 1, occurrence.get(Calendar.DAY_OF_MONTH), "/");

                        }

                        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
                        Long def_millis;
                        Log.i("remmber", calendar2s.getTimeInMillis() + "");
                        Log.i("remmber", calendarss.getTimeInMillis() + "");
                        Log.i("remmber", calendarss.get(Calendar.YEAR) + "/" + calendarss.get(Calendar.MONTH) + "/" + calendarss.get(Calendar.DAY_OF_MONTH) + "/" + calendarss.get(Calendar.HOUR) + "/" + calendarss.get(Calendar.MINUTE) + "/" + calendarss.get(Calendar.SECOND) + "/" + calendarss.get(Calendar.MILLISECOND));
                        Log.i("remmber", calendar2s.get(Calendar.YEAR) + "/" + calendar2s.get(Calendar.MONTH) + "/" + calendar2s.get(Calendar.DAY_OF_MONTH) + "/" + calendar2s.get(Calendar.HOUR) + "/" + calendar2s.get(Calendar.MINUTE) + "/" + calendar2s.get(Calendar.SECOND) + "/" + calendar2s.get(Calendar.MILLISECOND));
                        // Positive once the start has passed, zero in the start's own minute, and
                        // negative while the start is still ahead.
                        def_millis = calendarss.getTimeInMillis() - calendar2s.getTimeInMillis();
                        Log.i("remmber", "def_millis->" + def_millis);
                        if (def_millis != 0) {
                            Long type_millis = 0L;

                            // Kind "0" repeats every getCategory() hours; for example, "6" gives 6
                            // × 3,600,000 = 21,600,000 ms. Kinds "1", "2" and "3" start from a
                            // day, a week and 30 days, and for kind 3 the month count below
                            // replaces the 30 days.
                            if (reminder.get(m).getLunarDate().equals("0")) {
                                type_millis = Long.parseLong(reminder.get(m).getCategory()) * 60 * 60L * 1000L;
                            } else if (reminder.get(m).getLunarDate().equals("1")) {
                                type_millis = 24 * 60 * 60L * 1000L;
                            } else if (reminder.get(m).getLunarDate().equals("2")) {
                                type_millis = 7 * 24 * 60 * 60 * 1000L;
                            } else if (reminder.get(m).getLunarDate().equals("3")) {
                                type_millis = 30 * 24 * 60 * 60 * 1000L;
                            } else if (reminder.get(m).getLunarDate().equals("4")) {
                                // The period runs to the same Jalali date a whole number of years after the stored one,
                                // in the Jalali year of the day that is due (pDate).
                                int y1 = Integer.parseInt(reminder.get(m).getDate().split("/")[0]);
                                int yNow = Integer.parseInt(pDate.split("/")[0]);
                                String dy = DateConverter.jalaliToGregorian(y1 + Math.max(yNow - y1, 1), Integer.parseInt(reminder.get(m).getDate().split("/")[1]), Integer.parseInt(reminder.get(m).getDate().split("/")[2]), "/");
                                Calendar c_y = (Calendar) calendar2s.clone();
                                c_y.set(Calendar.YEAR, Integer.parseInt(dy.split("/")[0]));
                                c_y.set(Calendar.MONTH, Integer.parseInt(dy.split("/")[1]) - 1);
                                c_y.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dy.split("/")[2]));
                                c_y.add(Calendar.DATE, Integer.parseInt(reminder.get(m).getType()) * -1);
                                // The span runs from the start to the anniversary, both moved back
                                // by getType() days. Inside that span the period count below is 0,
                                // so the next occurrence is the anniversary itself.
                                type_millis = c_y.getTimeInMillis() - calendar2s.getTimeInMillis();
                            }


                            Long reminderDefMillis;
                            if ((def_millis > 0) && (!reminder.get(m).getLunarDate().equals("-1"))) {
                                Long counter_def;

                                if (reminder.get(m).getLunarDate().equals("3")) {
                                    int m2 = Integer.parseInt(pDate.split("/")[1]);
                                    int y2 = Integer.parseInt(pDate.split("/")[0]);
                                    int y1 = Integer.parseInt(reminder.get(m).getDate().split("/")[0]);
                                    int m1 = Integer.parseInt(reminder.get(m).getDate().split("/")[1]);
                                    // Whole months between the reminder's Jalali date and the due day's
                                    // converted date. For example, one year later and two month
                                    // numbers earlier gives 12 - 2 = 10.
                                    int different = (y2 - y1) * 12 + (m2 - m1);
                                    int mLast3 = 0;
                                    int mLast1 = 0;
                                    int mLast2 = 0;


                                    // Each month is counted at its Jalali length: months 1 to 6 as
                                    // 31 days, 7 to 11 as 30, and month 12, which is 0 after % 12,
                                    // as 29. With m1 = 3 and 10 months this covers months 3 to 12,
                                    // that is 4 × 31 + 5 × 30 + 1 × 29 = 303 days. A count of zero
                                    // or less still covers one month.
                                    for (int yearCount = m1; yearCount < m1 + Math.max(different, 1); yearCount++) {
                                        int month = yearCount % 12;
                                        if ((month >= 1) && (month <= 6)) {
                                            mLast1++;
                                        }
                                        if ((month >= 7) && (month <= 11)) {
                                            mLast2++;
                                        }
                                        if ((month == 0)) {
                                            mLast3++;
                                        }

                                    }
                                    type_millis = mLast1 * 31L * 24L * 60L * 60L * 1000L + mLast2 * 30L * 24L * 60L * 60L * 1000L + mLast3 * 29L * 24L * 60L * 60L * 1000L;
                                    Log.i("remmber", "Month last one->" + mLast1);
                                    Log.i("remmber", "Month last tow->" + mLast2);
                                    Log.i("remmber", "Month last tree->" + mLast3);
                                }

                                // counter_def counts whole periods since the start, an exact
                                // multiple counting one fewer so it rings now. For example,
                                // 150 minutes elapsed with a 60-minute period gives 2, so the next
                                // occurrence is start + 3 × 60 min, 30 minutes from now.
                                // type_millis must be non-zero here; a value outside "0" to "4"
                                // leaves it at 0, and the long division throws
                                // ArithmeticException.
                                counter_def = (def_millis - 1) / type_millis;
                                Log.i("remmber", "counter_def->" + counter_def);
                                // def is the offset of the next occurrence from the start.
                                // reminderDefMillis is then the time from the current minute to
                                // that occurrence, and it is zero only when an occurrence falls in
                                // this minute.
                                Long def = (counter_def + 1) * type_millis;
                                reminderDefMillis = (calendar2s.getTimeInMillis() + def) - calendarss.getTimeInMillis();
                                int dayOfWeek;
                                try {
                                    // The occurrence time is taken through the weekday-name round
                                    // trip to get its DAY_OF_WEEK, from Sunday 1 to Saturday 7.
                                    calendar22s.setTimeInMillis(calendar2s.getTimeInMillis() + def);
                                    Date date1 = calendar22s.getTime();
                                    Date date2s = format.parse(format.format(date1));
                                    calendars.setTime(date2s);
                                    dayOfWeek = calendars.get(Calendar.DAY_OF_WEEK);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    dayOfWeek = 0;
                                }
                                // For daily reminders, category "1" adds a day on even weekdays
                                // (Monday, Wednesday, Friday), so it rings only on Sunday,
                                // Tuesday, Thursday and Saturday; category "2" is the reverse. A
                                // parse failure gives 0, which counts as even.
                                if ((reminder.get(m).getLunarDate().equals("1"))) {
                                    if (reminder.get(m).getCategory().equals("1")) {
                                        if (dayOfWeek % 2 == 0) {
                                            reminderDefMillis += 1 * 24 * 60 * 60 * 1000;
                                        }
                                    } else if (reminder.get(m).getCategory().equals("2")) {
                                        if (dayOfWeek % 2 != 0) {
                                            reminderDefMillis += 1 * 24 * 60 * 60 * 1000;
                                        }
                                    }
                                }

                            } else if (def_millis < 0) {
                                // A start still ahead gives a positive value, and adding a day
                                // keeps it positive, so the zero test below does not match in this
                                // branch.
                                reminderDefMillis = def_millis * -1;


                                int dayOfWeek;
                                try {

                                    calendar22s.setTimeInMillis(reminderDefMillis);
                                    Date date1 = calendars.getTime();
                                    Date date2s = format.parse(format.format(date1));
                                    calendars.setTime(date2s);
                                    dayOfWeek = calendars.get(Calendar.DAY_OF_WEEK);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    dayOfWeek = 0;
                                }
                                if ((reminder.get(m).getLunarDate().equals("1"))) {
                                    if (reminder.get(m).getCategory().equals("1")) {
                                        if (dayOfWeek % 2 == 0) {
                                            reminderDefMillis += 1 * 24 * 60 * 60 * 1000;
                                        }
                                    } else if (reminder.get(m).getCategory().equals("2")) {
                                        if (dayOfWeek % 2 != 0) {
                                            reminderDefMillis += 1 * 24 * 60 * 60 * 1000;
                                        }
                                    }
                                }

                            } else {
                                // Reached only for kind "-1" after its start; the value is
                                // positive, so a one-time reminder rings only through the branch
                                // where def_millis is zero.
                                reminderDefMillis = def_millis;
                            }
                            // Only an exact zero, meaning an occurrence in the current minute,
                            // raises the reminder.
                            if (reminderDefMillis == 0) {


                                showAlarmNotification(viewalarm.class, 0, "", R.raw.notif, String.valueOf(reminder.get(m).getReminderId()), reminder.get(m).getTitle(), R.drawable.ic_yadavar, "");


                            }
                        } else {
                            // def_millis is zero, meaning the start falls in this very minute,
                            // which rings a reminder of any kind.
                            showAlarmNotification(viewalarm.class, 0, "", R.raw.notif, String.valueOf(reminder.get(m).getReminderId()), reminder.get(m).getTitle(), R.drawable.ic_yadavar, "");


                        }
                    }
                    // Entry 0 of getItems is the list header, not a target.
                    List<Target> target = hdb.getItems("all");
                    for (int i2 = 1; i2 < target.size(); i2++) {
                        Calendar calendarss = Calendar.getInstance();
                        calendarss.set(Calendar.SECOND, 0);
                        calendarss.set(Calendar.MILLISECOND, 0);
                        Calendar calendar2s = Calendar.getInstance();
                        // The start date reformatted by PersianDateFormatter.formatDate is read as
                        // a Gregorian year, month and day, with the target's "HH:mm" time.
                        String date1 = PersianDateFormatter.formatDate(Integer.parseInt(target.get(i2).getStartDate().split("/")[0]), Integer.parseInt(target.get(i2).getStartDate().split("/")[1]), Integer.parseInt(target.get(i2).getStartDate().split("/")[2]), "/");
                        calendar2s.set(Calendar.YEAR, Integer.parseInt(date1.split("/")[0]));
                        calendar2s.set(Calendar.MONTH, Integer.parseInt(date1.split("/")[1]) - 1);
                        calendar2s.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date1.split("/")[2]));

                        calendar2s.set(Calendar.HOUR_OF_DAY, Integer.parseInt(target.get(i2).getTime().split(":")[0]));
                        calendar2s.set(Calendar.MINUTE, Integer.parseInt(target.get(i2).getTime().split(":")[1]));
                        calendar2s.set(Calendar.SECOND, 0);
                        calendar2s.set(Calendar.MILLISECOND, 0);
                        // getNote() holds a whole number of days; the target rings that many days
                        // before its start.
                        calendar2s.add(Calendar.DATE, (-1) * Integer.valueOf(target.get(i2).getNote()));

                        // Zero only in the same minute as the shifted start, so each target rings
                        // once.
                        Long result = (calendar2s.getTimeInMillis() - calendarss.getTimeInMillis());
                        if(result==0){
                            showAlarmNotification(popup_target.class, 0, "", R.raw.notif, String.valueOf(target.get(i2).getId()), target.get(i2).getTitle(), R.drawable.ic_hadaf, target.get(i2).getDescription());
                        }

                        Log.i("remmber", "hadaf" + result);

                    }
                    List<AlarmRecord> list = adb.getAllAlarms();
                    SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
                    try {
                        Date today = Calendar.getInstance().getTime();
                        Date parsedDate = format.parse(format.format(today));
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(parsedDate);
                        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. getDays is matched by
                        // substring against that single digit.
                        int currentDay=calendar2.get(Calendar.DAY_OF_WEEK);
                        if (currentDay==0){
                            currentDay=7;
                        }

                        for (int i3 = 0; i3 < list.size(); i3++) {
                            // getState() false skips the alarm entirely.
                            if(list.get(i3).getState()) {
                                Calendar calendars = Calendar.getInstance();
                                calendars.set(Calendar.SECOND, 0);
                                calendars.set(Calendar.MILLISECOND, 0);

                                // The stored "HH:mm" is set on today's date, so the difference is
                                // zero only in the alarm's minute. The day is then checked against
                                // getDays.
                                Calendar calendardb = Calendar.getInstance();
                                calendardb.set(Calendar.HOUR_OF_DAY, Integer.parseInt(list.get(i3).getTime().split(":")[0]));
                                calendardb.set(Calendar.MINUTE, Integer.parseInt(list.get(i3).getTime().split(":")[1]));
                                calendardb.set(Calendar.SECOND, 0);
                                calendardb.set(Calendar.MILLISECOND, 0);
                                Long resultAlarm = (calendardb.getTimeInMillis() - calendars.getTimeInMillis());
                                Log.i("remmber", "alarm" + resultAlarm);

                                if (resultAlarm == 0 ) {

                                    if (list.get(i3).getDays().contains(""+currentDay)) {


                                        // Music type "0" picks a random entry of G.soundNames, an
                                        // index from 0 to length - 1, as an mp3 in the app files
                                        // directory. A missing file falls back to the resource
                                        // sound through media_type 0.
                                        if (list.get(i3).getMusicType().equals("0")){
                                        Random r = new Random();
                                        int rand_int1 = r.nextInt(G.soundNames.length);
                                        String sound = getFilesDir().toString() + "/" + G.soundNames[rand_int1] +".mp3";
                                        File file = new File(sound);
                                        Log.i("remmber",sound);
                                        if (file.exists()) {
                                            showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 1, getFilesDir().toString() + "/" + G.soundNames[rand_int1] +".mp3", R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");
                                        }  else {
                                                showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");

                                            }
                                        }else if (list.get(i3).getMusicType().equals("1")){
                                            // Music type "1" plays the named mp3 from the files
                                            // directory, falling back to the resource sound when
                                            // the file is missing.
                                            try{
                                                String sound = getFilesDir().toString() + "/" + list.get(i3).getMusicMemory() +".mp3";
                                                if (new File(sound).exists()) {
                                                    showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 1, getFilesDir().toString() + "/" + list.get(i3).getMusicMemory() +".mp3", R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");

                                                } else {
                                                    showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");
                                                }
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }else if (list.get(i3).getMusicType().equals("2")){
                                            try{
                                                // Music type "2" passes the stored path unchecked;
                                                // if MediaPlayer.create cannot open it,
                                                // showAlarmNotification keeps the previous player,
                                                // and an exception falls back to the resource sound.
                                                File file = new File(list.get(i3).getMusicStorage());

                                                showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 1, file.getAbsolutePath(), R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");
                                                Log.i("alarm", file.getAbsolutePath());
                                            } catch (Exception e){
                                                showAlarmNotification(com.norsavan.book.alarmclock.Activity.viewalarm.class, 0, "", R.raw.notif, String.valueOf(list.get(i3).getRowId()), list.get(i3).getTitle(), R.drawable.ic_bidar, "");
                                            }
                                        }
                                        // The volume is applied after the notification, so a fade
                                        // starts while the sound is already playing.
                                        targetVolume=Float.parseFloat(list.get(i3).getVolume());
                                        Log.i("fadealarm",""+(int) targetVolume);
                                        try{
                                            if (list.get(i3).isIncreaseVolume()) {

                                                // fadeVolume sleeps on this timer thread, so the
                                                // remaining alarms in the list and the next run wait
                                                // until the fade ends.
                                                fadeVolume((int) targetVolume);


                                            } else {
                                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) targetVolume, 0);


                                            }
                                        } catch (Exception e) {
                                            Log.e("eee",e.getMessage());
                                        }
                                        Log.i("alarm", "resiver");
                                    }
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The first run happens at once and later runs follow every 60 seconds. Timer.schedule
        // measures each delay from the previous run, so a slow run, such as one with a fade,
        // pushes the following runs later.
        timer.schedule(timerTask, 0, 60000);

    }

    /**
     * Timer.cancel drops all scheduled runs while letting a run in progress finish; clearing the
     * field makes repeated calls do nothing.
     */
    public void stopTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.i("remmber", "stop");
        }
    }
}
