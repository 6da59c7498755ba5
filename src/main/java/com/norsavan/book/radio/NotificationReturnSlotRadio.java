/*
 * Receives broadcasts that carry a "DO" extra and applies that command to the media player held in
 * G. The commands toggle play and pause (and refresh the notification's play button), stop and
 * release the player, or seek 15 seconds forward or back, clamped to the track's bounds. The
 * player, the notification view and the notification builder are all shared static state, so every
 * command branch first checks whether the player is null.
 */
package com.norsavan.book.radio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsavan.book.G;
import com.norsavan.book.R;

public class NotificationReturnSlotRadio extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("reciverplay","ok");

        // This default is kept when reading the extras throws, for example when the intent has no
        // extras bundle, so such a broadcast stops the player.
        String action = "cancel";
        try {
            action = (String) intent.getExtras().get("DO");
        }
        catch (Exception ignored) {}

        if (action.equals("play")) {
            if (G.mediaPlayer != null) {
                if (G.mediaPlayer.isPlaying()) {
                    G.mediaPlayer.pause();
                    // setImageViewResource only changes the shared remote view. The new icon
                    // reaches the status bar when the notification is posted again below.
                    G.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.play);
                }
                else {
                    G.mediaPlayer.start();
                    G.notificationView.setImageViewResource(R.id.btnPlay, R.drawable.puase);
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                // Posting again with id 1 replaces the existing notification that has the same id,
                // rather than adding a new one.
                notificationManager.notify(1, G.notificationBuilder.build());
            }
            Log.i("NotificationReturnSlot", "stopNotification");

        }
        else if (action.equals("cancel")) {
            if (G.mediaPlayer != null) {
                // The player is stopped, then released, then set to null, so that later null
                // checks anywhere treat it as gone.
                G.currentAudio = null;
                G.mediaPlayer.stop();
                G.mediaPlayer.release();
                G.mediaPlayer = null;

            }
        }

        else if (action.equals("btnRewindForward")){
            if(G.mediaPlayer == null){
                return;
            }
            // Clamps the forward jump to the track length. With a duration of 200000 ms and a
            // position of 190000 ms, 205000 exceeds the duration, so the seek goes to 200000.
            if(G.mediaPlayer.getDuration() >= (G.mediaPlayer.getCurrentPosition() + 15000)) {
                G.mediaPlayer.seekTo(G.mediaPlayer.getCurrentPosition() + 15000);
            }
            else{
                G.mediaPlayer.seekTo(G.mediaPlayer.getDuration() );
            }
        }

        else if (action.equals("btnRewindBack")){
            if(G.mediaPlayer == null){
                return;
            }
            // With a position of 9000 ms, 9000 - 15000 is negative, so the seek goes to 0 instead.
            if((G.mediaPlayer.getCurrentPosition() - 15000) >= 0) {
                G.mediaPlayer.seekTo(G.mediaPlayer.getCurrentPosition() - 15000);
            }
            else{
                G.mediaPlayer.seekTo(0);
            }
        }
    }
}
