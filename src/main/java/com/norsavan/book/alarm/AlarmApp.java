package com.norsavan.book.alarm;

import android.app.Application;

/**
 * Base of the Application class G. The alarm screens reach the alarm list through it (the same
 * class that AlarmAdapter names under com.norsavan.book.clock).
 */
public class AlarmApp extends Application {
}
