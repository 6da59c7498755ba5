/*
 * ReminderTabFragment passes "3" to ReminderStore.getReminders on every resume.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;

/** Birthdays (kind "3"). */
public class BirthFragment extends ReminderTabFragment {

    public static Fragment newInstance() {
        return new BirthFragment();
    }

    @Override
    String kind() {
        return "3";
    }
}
