/*
 * Logs a phone number in against the local test server with two login.php posts. It then writes
 * the same preferences the app's login dialog writes, so other commerce tests can start as a
 * logged-in user. Step 2 depends on step 1: it sends back the id from step 1's reply, together
 * with the code the server recorded for that phone.
 */
package com.norsavan.book.commerce;

import com.norsavan.book.G;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.LocalServer;

/** Steps the commerce tests share: a user who logged in on the local server, as the app stores it. */
final class Shop {
    private Shop() {}

    /** Logs the phone in through login.php (steps 1 and 2) and writes the prefs the login dialog writes. */
    static int login(LocalServer server, String phone) throws Exception {
        JSONObject step1 = post(server, "step=1&telnumber=" + phone + "&UUID=" + G.uuid);
        int id = step1.getInt("id");
        // The code is looked up only after step 1 has gone through, and it is sent with the id
        // step 1 returned.
        post(server, "step=2&telnumber=" + phone + "&otp=" + server.lastOtp(phone) + "&id=" + id + "&UUID=" + G.uuid);
        G.userId = id;
        // The card name and number are fixed values, so screens that read them find something
        // stored.
        G.preferences.edit().putBoolean("login", true).putInt("userid", id).putString("mobile", phone)
                .putString("card_name", "Card Holder").putString("cardnum", "123456789012345678901234").commit();
        return id;
    }

    private static JSONObject post(LocalServer server, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "application/login.php").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws an IOException on an HTTP error status, so a refused step
            // fails the test instead of returning a body; a reply that is not JSON fails in the
            // JSONObject constructor.
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }
}
