/*
 * ReminderTabFragment passes "all" to ReminderStore.getReminders on every resume.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;

/** All reminders (kind "all"). */
public class HomeFragment extends ReminderTabFragment {

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    String kind() {
        return "all";
    }
}
