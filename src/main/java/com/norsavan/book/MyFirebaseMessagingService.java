/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications that open
 * MainActivity. A message with a data payload is handled through its data map, even if it also has
 * a notification part; the notification part is used only when the data map is empty. For data
 * messages, a numeric action inside the JSON extra field decides several things: whether the
 * notification is shown, which user alarm preferences gate it, and which G fields record the push
 * for later use.
 */
package com.norsavan.book;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String tag = "MyFirebaseMsgingService";
        Log.i(tag, "From: " + remoteMessage.getFrom());
        // Data takes precedence: a message carrying both a data map and a notification is handled
        // only as data.
        if (remoteMessage.getData().size() > 0) {
            Log.d(tag, "Message data payload: " + remoteMessage.getData());
            handleDataMessage(remoteMessage.getData());
        } else if (remoteMessage.getNotification() != null) {
            Log.d(tag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotificationMessage(remoteMessage.getNotification());
        }
    }

    /**
     * A notification is built only when the title is non-empty; the body is passed as given and
     * may be null.
     */
    private void handleNotificationMessage(RemoteMessage.Notification notification) {
        String body = notification.getBody();
        String title = notification.getTitle();
        if (title != null && title.length() > 0) {
            NotificationPayload notificationPayload = new NotificationPayload();
            notificationPayload.setTitle(title);
            notificationPayload.setMessage(body);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            new NotificationHelper(getApplicationContext()).showNotification(notificationPayload, intent);
        }
    }

    /**
     * Data keys map onto the payload crosswise: avatar becomes the image URL and image becomes the
     * big image URL. The raw action string becomes the type, while the numeric action inside extra
     * drives the branching.
     */
    private void handleDataMessage(Map<String, String> map) {
        String titleKey = "title";
        String title = map.get(titleKey);
        String message = map.get("message");
        String image = map.get("image");
        String action = map.get("action");
        String avatar = map.get("avatar");
        String extra = map.get("extra");
        String actionDestination = map.get("action_destination");
        NotificationPayload notificationPayload = new NotificationPayload();
        notificationPayload.setTitle(title);
        notificationPayload.setMessage(message);
        notificationPayload.setImageUrl(avatar);
        notificationPayload.setType(action);
        notificationPayload.setBigImageUrl(image);
        notificationPayload.setTarget(actionDestination);
        Context applicationContext = getApplicationContext();
        NotificationHelper notificationHelper = new NotificationHelper(applicationContext);
        try {
            // When extra is absent, an empty string is parsed, which throws JSONException; the
            // empty catch then drops the message, so no notification is shown. A missing or
            // non-numeric action key ends the same way.
            JSONObject extraObject = new JSONObject(extra != null ? extra : "");
            int actionType = extraObject.getInt("action");
            // Actions 4, 5 and 6 are gated by the ticket, radio and tv alarm preferences
            // respectively, each combined with alarm_all, and all of them default to true. For
            // example, action 5 with alarm_radio set to false returns without a notification.
            if (actionType != 4) {
                if (actionType != 5) {
                    if (actionType != 6) {
                        if (actionType != 7) {
                            // Actions 1 and 2 also need a url key. pushAction is assigned before
                            // url is read, so a missing url leaves pushAction changed but fromPush
                            // unset and shows nothing.
                            if (actionType == 1 || actionType == 2) {
                                Context context = getApplicationContext();
                                Intent intent = new Intent(context, MainActivity.class);
                                G.pushAction = extraObject.getInt("action");
                                G.pushUrl = extraObject.getString("url");
                                G.fromPush = true;
                                notificationHelper.showNotification(notificationPayload, intent);
                            } else {
                                Context context = getApplicationContext();
                                Intent intent = new Intent(context, MainActivity.class);
                                G.fromPush = true;
                                notificationHelper.showNotification(notificationPayload, intent);
                            }
                        } else {
                            // Action 7 records pushAction and is shown without any preference
                            // check.
                            Context context = getApplicationContext();
                            Intent intent = new Intent(context, MainActivity.class);
                            G.pushAction = extraObject.getInt("action");
                            G.fromPush = true;
                            notificationHelper.showNotification(notificationPayload, intent);
                        }
                    } else if (!G.preferences.getBoolean("alarm_tv", true) || !G.preferences.getBoolean("alarm_all", true)) {
                        return;
                    } else {
                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, MainActivity.class);
                        G.pushAction = extraObject.getInt("action");
                        G.fromPush = true;
                        notificationHelper.showNotification(notificationPayload, intent);
                    }
                } else if (!G.preferences.getBoolean("alarm_radio", true) || !G.preferences.getBoolean("alarm_all", true)) {
                    return;
                } else {
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, MainActivity.class);
                    G.pushAction = extraObject.getInt("action");
                    G.fromPush = true;
                    notificationHelper.showNotification(notificationPayload, intent);
                }
            } else if (!G.preferences.getBoolean("alarm_ticket", true) || !G.preferences.getBoolean("alarm_all", true)) {
                return;
            } else {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, MainActivity.class);
                G.pushAction = extraObject.getInt("action");
                G.fromPush = true;
                notificationHelper.showNotification(notificationPayload, intent);
            }
        } catch (JSONException e) {
        }
    }
}
