/*
 * Reopens popup_target when an alarm broadcast arrives, passing along its action and id_db extras.
 */
package com.norsavan.book.hadaf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class alarm_reciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent2 = new Intent(context, popup_target.class);
        intent2.putExtra("action",intent.getExtras().getString("action"));
        intent2.putExtra("id_db",intent.getExtras().getString("id_db"));
        // Starting an activity from a receiver context needs a new task.
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent2);
    }
}
