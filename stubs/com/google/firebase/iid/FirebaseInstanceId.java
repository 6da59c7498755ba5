// Stand-in for Firebase's instance id: the token is a local id made once and kept in the app's preferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String id;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String localId = localId();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getId() {
                return localId;
            }

            @Override
            public String getToken() {
                return localId;
            }
        }, null);
    }

    private synchronized String localId() {
        if (id != null) return id;
        Application app = null;
        try {
            app = android.app.ActivityThread.currentApplication();
        } catch (Throwable ignored) {
        }
        if (app == null) return id = UUID.randomUUID().toString();
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid.local", Context.MODE_PRIVATE);
        id = prefs.getString("token", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("token", id).apply();
        }
        return id;
    }
}
