/*
 * Zero-pads the hour and minute of a colon-separated time string to two digits each.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;

public class TimeFormatter {

    @SuppressLint("DefaultLocale")
    public static String formatTime(String time) {
        String formattedTime = "";
        // A null input, a missing minute or a non-numeric part falls into the catch and yields an
        // empty string, and tokens after the minute are ignored; for example, "7:5" becomes
        // "07:05".
        try {
      String[] tokens = time.split(":");
            if (tokens.length == 0) {
                return "";
      } else {
                formattedTime = String.format("%02d", Integer.parseInt(tokens[0])) + ":" + String.format("%02d", Integer.parseInt(tokens[1]));
            }
        } catch (Exception ex) {
        }
  return formattedTime;
 }
}
