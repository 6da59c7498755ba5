/*
 * Reaches the shared alarm list by casting the application context, which works only while the
 * application class extends AlarmApp.
 */
package com.norsavan.book.alarm;

import androidx.fragment.app.Fragment;

/**
 * Base of the alarm form fragment (AddAlarmFragment): gives it the application's alarm list.
 */
public class AlarmFragment extends Fragment {

    public AlarmApp getAlarmList() {
        return (AlarmApp) requireActivity().getApplicationContext();
    }
}
