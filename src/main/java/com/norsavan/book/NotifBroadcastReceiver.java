/*
 * Logs three notification broadcast actions (clicked, dismissed and button clicked) under the
 * Pushe tag, and ignores any other action.
 */
package com.norsavan.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotifBroadcastReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        String message;
        // getAction() is dereferenced directly, so an intent with no action throws here.
        if (intent.getAction().equals("com.norsavan.book.pusheco.NOTIF_CLICKED")) {
            message = "Broadcast com.norsavan.book.pusheco.NOTIF_CLICKED received";
        } else if (intent.getAction().equals("com.norsavan.book.NOTIF_DISMISSED")) {
            message = "Broadcast com.norsavan.book.NOTIF_DISMISSED received";
        } else if (intent.getAction().equals("com.norsavan.book.pusheco.NOTIF_BTN_CLICKED")) {
            // The button id comes from the pushe_notif_btn_id extra and is logged as null when
            // that extra is absent.
            message = "Broadcast com.norsavan.book.pusheco.NOTIF_BTN_CLICKED received. BtnId = " + intent.getStringExtra("pushe_notif_btn_id");
        } else {
            return;
        }
        Log.i("Pushe", message);
    }
}
