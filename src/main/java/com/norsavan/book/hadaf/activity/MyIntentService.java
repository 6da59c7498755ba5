/*
 * Plays a looping notification sound and a one-shot vibration pattern, each switched on by the
 * boolean extras "ring" and "vib" of the start intent, and stops and releases the player when the
 * service is destroyed.
 */
package com.norsavan.book.hadaf.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;

import com.norsavan.book.R;

public class MyIntentService extends Service {

    MediaPlayer player;
    Vibrator vibrator;
    float volume = 1;
    /**
     * A leading delay followed by alternating on and off durations in milliseconds, 2500 ms in
     * total; the -1 repeat index below plays it once.
     */
    long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
    boolean vib = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player = MediaPlayer.create(this, R.raw.notif);
        // Looping means the sound lasts until onDestroy stops it.
        player.setLooping(true);
        player.setVolume(volume, volume);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player.isPlaying()) {
            player.stop();
        }
        player.stop();
        player.release();
        stopSelf();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        vib = intent.getExtras().getBoolean("vib");
        boolean ring = intent.getExtras().getBoolean("ring");
        if (vib) {
            vibrator.vibrate(pattern, -1);
        }
        if (ring) {
            player.start();
        }
        // 2 is START_NOT_STICKY.
        return 2;
    }
}
