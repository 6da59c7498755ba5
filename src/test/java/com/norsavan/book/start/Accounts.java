/*
 * Creates accounts on LocalServer over HTTP with OkHttp, posting the same forms the app sends, and
 * sets the prefs of a logged-in user. make must call login.php steps 1, 2 and 3 in that order.
 * Step 1 yields the id, step 2 needs the code the server recorded for the phone, and step 3 sets
 * the name. loggedIn mirrors the result into the preferences and G.userId, and account reads the
 * stored record back.
 */
package com.norsavan.book.start;

import com.norsavan.book.G;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.LocalServer;

/** Accounts made on the local server directly (as another session of the app would), and its replies. */
final class Accounts {
    private Accounts() {}

    /** Posts form fields (name, value, ...) to endpoint X.php of the server and returns its reply. */
    static JSONObject post(LocalServer server, String endpoint, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Fields come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.url() + endpoint + ".php").post(form.build()).build();
        // try-with-resources closes the response; a body that is not a JSON object throws
        // JSONException.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** A named account logged in from this device (login.php steps 1 to 3); returns its id. */
    static int make(LocalServer server, String phone, String name) throws Exception {
        int id = post(server, "login", "UUID", G.uuid, "step", "1", "telnumber", phone).getInt("id");
        // The server's last issued code for this phone stands in for reading the SMS.
        post(server, "login", "UUID", G.uuid, "step", "2", "telnumber", phone, "otp", server.lastOtp(phone), "id", "" + id);
        post(server, "login", "UUID", G.uuid, "step", "3", "telnumber", phone, "namefamily", name, "id", "" + id);
        return id;
    }

    /** The prefs the app keeps for that logged-in account. */
    static void loggedIn(int id, String phone, String name) {
        // commit writes at once, so a screen built next already sees the login; intro_shown keeps
        // the launcher from starting the intro.
        G.preferences.edit().putBoolean("login", true).putInt("userid", id).putString("mobile", phone)
                .putString("namefamily", name).putBoolean("intro_shown", true).commit();
        // The in-memory user id is set too, since preferences alone do not change G.userId.
        G.userId = id;
    }

    /** The account as check_user_new.php returns it. */
    static JSONObject account(LocalServer server, int id) throws Exception {
        return post(server, "check_user_new", "UUID", G.uuid, "id", "" + id);
    }
}
