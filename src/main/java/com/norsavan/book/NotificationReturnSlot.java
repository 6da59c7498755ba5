/*
 * Handles presses on the media notification's buttons by acting on the shared G.mediaPlayer. The
 * DO extra picks the action: skip forward or back by 15 seconds, toggle play and pause, or cancel.
 * Play/pause also swaps the play icon and reposts notification 1. Cancel saves the position under
 * the current audio key and releases the player. Any failure while reading the extra falls back to
 * cancel.
 */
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
        String action;
        int position;

        try {
            // Any exception here, such as an intent with no extras, makes the action cancel.
            action = (String) intent.getExtras().get("DO");
        } catch (Exception e) {
            action = "cancel";
        }
        if (action.equals("btnRewindForward")) {
            if (G.mediaPlayer == null) {
                return;
            }
            // Skips 15 seconds ahead but clamps at the end. With a duration of 60000 and a
            // position of 50000, 65000 exceeds 60000, so the seek goes to 60000.
            if (G.mediaPlayer.getDuration() >= G.mediaPlayer.getCurrentPosition() + 15000) {
                MediaPlayer mediaPlayer = G.mediaPlayer;
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 15000);
            } else {
                G.mediaPlayer.seekTo(G.mediaPlayer.getDuration());
            }
        } else if (action.equals("play")) {
            if (!(G.mediaPlayer == null)) {
                if (G.mediaPlayer.isPlaying()) {
                    G.mediaPlayer.pause();
                    // The icon in the shared notification view is changed, then the shared builder
                    // is rebuilt and posted again as notification 1 so the new icon shows.
                    G.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.play);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, G.notificationBuilder.build());
                    // Only pausing saves the position, keyed by the current audio name, so
                    // playback can resume from it later.
                    G.preferences.edit().putInt(G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                } else {
                    G.mediaPlayer.start();
                    G.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.puase);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, G.notificationBuilder.build());
                }
            }
            // Logged on every play action, even when no player exists.
            Log.i("NotificationReturnSlot", "stopNotification");
        } else if (action.equals("btnRewindBack")) {
            if (G.mediaPlayer == null) {
                return;
            }
            // Clamps at the start: a position of 9000 gives 9000 - 15000 < 0, so the seek goes to
            // 0.
            if (G.mediaPlayer.getCurrentPosition() - 15000 >= 0) {
                MediaPlayer mediaPlayer = G.mediaPlayer;
                position = mediaPlayer.getCurrentPosition() - 15000;
            } else {
                position = 0;
            }
            G.mediaPlayer.seekTo(position);
        } else if (action.equals("cancel")) {
            if (G.mediaPlayer != null) {
                // The position is saved before currentAudio is cleared, because currentAudio is
                // the preference key. Setting the player to null afterwards makes later button
                // presses return early.
                G.preferences.edit().putInt(G.currentAudio, G.mediaPlayer.getCurrentPosition()).apply();
                G.currentAudio = null;
                G.mediaPlayer.stop();
                G.mediaPlayer.release();
                G.mediaPlayer = null;
            }
        }
    }
}
