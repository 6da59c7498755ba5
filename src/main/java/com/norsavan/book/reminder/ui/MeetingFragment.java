/*
 * ReminderTabFragment passes "1" to ReminderStore.getReminders on every resume.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;

/** Meetings (kind "1"). */
public class MeetingFragment extends ReminderTabFragment {

    public static Fragment newInstance() {
        return new MeetingFragment();
    }

    @Override
    String kind() {
        return "1";
    }
}
