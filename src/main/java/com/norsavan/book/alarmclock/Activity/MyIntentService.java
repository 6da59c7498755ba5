/*
 * Plays an alarm sound as a started service. onCreate prepares a looping MediaPlayer and, on API
 * 26 and later, moves the service to the foreground; onStartCommand picks the sound and volume
 * from string extras and starts playback; onDestroy stops and releases the player. "musictype"
 * selects the source: "0" is a random file among the first ten names in G.soundNames, "1" the file
 * named by "musicmemmory", "2" the URI in "musicstorage". Named sounds are read from the app's
 * files directory as the name plus ".mp3". The "volume" extra is mapped onto a logarithmic curve,
 * and "increasevolume" set to "true" ramps it up over about five seconds, with the volume field
 * carrying the level between onStartCommand and the ramp timer.
 */
package com.norsavan.book.alarmclock.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;

import java.io.IOException;
import java.util.Random;

public class MyIntentService extends Service {
    MediaPlayer player;
    Context context;
    /**
     * Current player volume in the 0 to 1 range once onStartCommand has run; the initial 100 is
     * replaced before the ramp reads it.
     */
    float volume = 100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setLooping(true);
        context = this;
        // On API 26 and later the service goes to the foreground with notification id 2, on the
        // silent channel ForegroundService uses, as a notification without a channel is refused.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationChannel channel = new NotificationChannel("example.permanence", "Background", NotificationManager.IMPORTANCE_NONE);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                startForeground(2, new NotificationCompat.Builder(this, "example.permanence").setSmallIcon(R.drawable.notif_icon).build());
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping and releasing here is what silences the alarm when the service is stopped; the
        // player cannot be used after release.
        player.stop();
        player.release();
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }
        stopSelf();
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags, int startId) {

        if (intent.getExtras().getString("musictype").equals("0")) {
            Random random = new Random();
            // nextInt(10) yields 0 to 9, so G.soundNames needs at least ten entries.
            int a = random.nextInt(10);
            player.release();
            player = MediaPlayer.create(this, Uri.parse(getFilesDir() + "/" + G.soundNames[a] + ".mp3"));
        } else if (intent.getExtras().getString("musictype").equals("1")) {
            try {
                // x stays 0 when no name matches "musicmemmory", so the first sound in
                // G.soundNames plays.
                int x = 0;
                for (int a = 0; a < G.soundNames.length; a++) {
                    if (G.soundNames[a].equals(intent.getExtras().getString("musicmemmory"))) {
                        x = a;
                        break;
                    }
                }
                player.release();
                player = MediaPlayer.create(this, Uri.parse(getFilesDir() + "/" + G.soundNames[x] + ".mp3"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (intent.getExtras().getString("musictype").equals("2")) {
            try {
                //Get the URI from String
                Uri myUri = Uri.parse(intent.getExtras().getString("musicstorage"));
                System.out.println(myUri);
                // Type "2" resets and reuses the current player. The other types replace it with
                // MediaPlayer.create.
                player.reset();
                player.setDataSource(context, myUri);
                player.prepare();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        player.setLooping(true);
        // Maps the 0 to 100 percentage onto a log curve. "0" gives 1 - ln 100/ln 100 = 0, "50"
        // gives 1 - 3.91/4.61 ≈ 0.15, "90" gives 1 - ln 10/ln 100 = 0.5, and "99" gives 1 since ln
        // 1 is 0. At "100" the logarithm of 0 is negative infinity.
        float volume1 = (float) (1 - (Math.log(100 - Float.parseFloat(intent.getExtras().getString("volume").toString()))
                / Math.log(100)));
        volume = volume1;
        player.setVolume(volume1, volume1);
        try {
            // A missing "increasevolume" extra throws inside this try and the exception is
            // swallowed, so playback starts without a ramp.
            if (intent.getExtras().getString("increasevolume").equals("true")) {
                // Ticks every 500 ms for 5000 ms, about ten ticks. Each tick adds 0.1 while volume
                // is below 1.
                new CountDownTimer(5000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Starting from 0.15, the ninth tick reaches the 1f cap.
                        if (volume < 1f) {
                            float volume1 = Math.min(1f, volume + 0.1f);
                            try {
                                volume = volume1;
                                player.setVolume(volume1, volume1);
                            } catch (Exception ex) {

                            }
                        }

                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        } catch (Exception ex) {

        }
        player.start();
        // START_NOT_STICKY means the service is not recreated if its process is killed, so the
        // sound does not resume by itself.
        return Service.START_NOT_STICKY;
    }
}
