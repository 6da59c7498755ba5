/*
 * ReminderTabFragment passes "2" to ReminderStore.getReminders on every resume.
 */
package com.norsavan.book.reminder.ui;

import android.app.Fragment;

/** Anniversaries (kind "2"). */
public class AnniversaryFragment extends ReminderTabFragment {

    public static Fragment newInstance() {
        return new AnniversaryFragment();
    }

    @Override
    String kind() {
        return "2";
    }
}
