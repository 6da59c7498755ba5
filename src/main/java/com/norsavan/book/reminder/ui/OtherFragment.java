/*
 * ReminderTabFragment passes "0" to ReminderStore.getReminders on every resume.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;

/** Reminders of kind other (kind "0"). */
public class OtherFragment extends ReminderTabFragment {

    public static Fragment newInstance() {
        return new OtherFragment();
    }

    @Override
    String kind() {
        return "0";
    }
}
