/*
 * Registered for broadcasts, it acts only on ACTION_BOOT_COMPLETED and ignores any other action it
 * receives.
 */
package com.norsavan.book.reminder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.norsavan.book.ForegroundService;

/**
 * After a reboot no alarm of the app is set any more: starts ForegroundService again, whose timer
 * arms the minute tick (alarm_reciver) that rings alarms, reminders, goals and cheques.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // ContextCompat starts it as a foreground service where the platform requires that, so
            // the service must promptly call startForeground.
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundService.class));
        }
    }
}
