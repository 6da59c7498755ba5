package com.norsavan.book;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

public class NotificationReturnSlot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String str;
        int position;

        try {
            // If reading the extras throws, the intent is handled as cancel.
            str = (String) intent.getExtras().get("DO");
        } catch (Exception e) {
            str = "cancel";
        }
        if (str.equals("btnRewindForward")) {
            if (AppUtils.mediaPlayer == null) {
                return;
            }
            // A 15 s jump is clamped to the duration. For example, at 50000 of 60000 it seeks to
            // 60000.
            if (AppUtils.mediaPlayer.getDuration() >= AppUtils.mediaPlayer.getCurrentPosition() + 15000) {
                MediaPlayer mediaPlayer = AppUtils.mediaPlayer;
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 15000);
            } else {
                AppUtils.mediaPlayer.seekTo(AppUtils.mediaPlayer.getDuration());
            }
        } else if (str.equals("play")) {
            if (!(AppUtils.mediaPlayer == null)) {
                if (AppUtils.mediaPlayer.isPlaying()) {
                    AppUtils.mediaPlayer.pause();
                    AppUtils.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.play);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, AppUtils.notificationBuilder.build());
                    // Pausing saves the position under playbackKey.
                    AppUtils.preferences.edit().putInt(AppUtils.playbackKey, AppUtils.mediaPlayer.getCurrentPosition()).apply();
                } else {
                    AppUtils.mediaPlayer.start();
                    AppUtils.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.puase);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, AppUtils.notificationBuilder.build());
                }
            }
            Log.i("NotificationReturnSlot", "stopNotification");
        } else if (str.equals("btnRewindBack")) {
            if (AppUtils.mediaPlayer == null) {
                return;
            }
            // A 15 s rewind is clamped to 0. For example, at 9000 it seeks to 0.
            if (AppUtils.mediaPlayer.getCurrentPosition() - 15000 >= 0) {
                MediaPlayer mediaPlayer = AppUtils.mediaPlayer;
                position = mediaPlayer.getCurrentPosition() - 15000;
            } else {
                position = 0;
            }
            AppUtils.mediaPlayer.seekTo(position);
        } else if (str.equals("cancel")) {
            if (AppUtils.mediaPlayer != null) {
                // Save the position before playbackKey is cleared, because the save uses that key.
                AppUtils.preferences.edit().putInt(AppUtils.playbackKey, AppUtils.mediaPlayer.getCurrentPosition()).apply();
                AppUtils.playbackKey = null;
                AppUtils.mediaPlayer.stop();
            }
        }
    }
}
