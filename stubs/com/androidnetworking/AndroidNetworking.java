// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which the
// registry does not serve: the entry point of the small working replacement in stubs/.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {
    static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
