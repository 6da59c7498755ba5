/*
 * Shows the alarms stored in AlarmDatabase in a RecyclerView, opens AddNewClock to add one, and
 * confirms deletion of one. onCreate gates access in two ways. Without VIP status a shop dialog is
 * shown, and the activity finishes if it is dismissed while still not VIP. With VIP and the
 * "finger_alarm" preference on, Finger_sequrity is started with request code 777 once the lock
 * timeout has passed or G.lockRequired is set, and onActivityResult closes the activity unless
 * that screen reports success. The adapter is rebuilt from database.getAllAlarms() in onCreate, in
 * onPostResume and after a delete. Delete requests arrive as StringPair events on EventBus and are
 * received only between onStart and onStop.
 */
package com.norsavan.book.alarmclock.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.alarm.AlarmApp;
import com.norsavan.book.alarm.model.Alarm;
import com.norsavan.book.adapter2.AlarmAdapter;
import com.norsavan.book.data.AlarmDatabase;
import com.norsavan.book.model2.StringPair;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.webShow;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
        implements AlarmApp.AlarmUpdateListener {
    AlarmDatabase database;
    /**
     * Alarms held by the AlarmApp application object and searched during a delete; the rows shown
     * in recyclerView come from database instead.
     */
    List<Alarm> alarms;
    RecyclerView recyclerView;
    FloatingActionButton addButton;
    DialogHelper dialog;
    ImageView backButton;
    AlarmApp app;
    Alarm selectedAlarm;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

                // Only a RESULT_OK reply to request 777 is acted on, and a missing or false
                // "result" extra then closes the activity; other request and result codes change
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    switch (requestCode) {
                        case 777:

                            if (!data.getBooleanExtra("result", false)) {
                                finish();
                            }
                            break;
                    }
                }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clock);
        G.initActivity(this);
        recyclerView = findViewById(R.id.recycle);
        backButton=findViewById(R.id.img_back);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        app = (AlarmApp) getApplicationContext();
        alarms = app.getAlarms();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary_clock));
            getWindow().setNavigationBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary_clock));
        }
        database = new AlarmDatabase(this);
        dialog = new DialogHelper(this);
        // The dismiss listener checks VIP status again, so a purchase completed while the dialog
        // was open lets the activity stay.
        if (!G.isVipActive()) {
            dialog.showShopTwoDialog(
                    "https://media.example/aparat/video-248/intro.html",
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!G.isVipActive()) {
                                finish();
                            }
                        }
                    });
        } else {
            Date currentTime = Calendar.getInstance().getTime();
            // Seconds since the last unlock; for example an unlock 90 s ago with
            // G.lockTimeoutSeconds at 60 gives 90 ≥ 60, and the lock screen is started.
            long diff = currentTime.getTime() - G.lastUnlockTime.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            if (G.preferences.getBoolean("finger_alarm", false)) {
                if (seconds >= G.lockTimeoutSeconds || G.lockRequired) {
                    // Extra type 2 is passed to Finger_sequrity, and its result returns to
                    // onActivityResult under request code 777.
                    Intent FIntent = new Intent(getApplicationContext(), Finger_sequrity.class);
                    FIntent.putExtra("type", 2);
                    startActivityForResult(FIntent, 777);
                }
            }
        }
        ImageView work_list4=findViewById(R.id.ic_work_list4);

        // The help icon opens a web page in webShow, passing its address in the "link" extra.
        work_list4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, webShow.class);
                i.putExtra("link","https://media.example/aparat/video-251/clock.html");
                startActivity(i);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // First load of the list; AlarmAdapter receives the current database rows.
        recyclerView.setAdapter(new AlarmAdapter(this, database.getAllAlarms()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton = findViewById(R.id.btn_float);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddNewClock.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Required by AlarmApp.AlarmUpdateListener but empty; the list is reloaded in onPostResume and
     * after a delete instead.
     */
    @Override
    public void onAlarmsChanged() {
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the dialog and adapter can be
     * touched here. pair.getFirst() is compared with alarm id strings, and both halves go to
     * deleteAlarm. The confirm handler removes the alarm and reloads the list, or shows an error
     * toast when deleteAlarm returns false, and dismisses the dialog in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final StringPair pair) {
        final DialogHelper dialog = new DialogHelper(this);
        dialog.showDeleteDialog("آیا میخواهید هشدار را حذف کنید؟", 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (database.deleteAlarm(pair.getFirst(), pair.getSecond())) {
                            try {
                                for (int a = 0; a < alarms.size(); a++) {
                                    if (pair.getFirst().equals(alarms.get(a).getId().toString())) {
                                        selectedAlarm = alarms.get(a);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("qqqqqqqqqqq", ex.getMessage());
                            }
                            // A new adapter over fresh database rows is what removes the deleted
                            // alarm from the screen.
                            recyclerView.setAdapter(new AlarmAdapter(MainActivity.this, database.getAllAlarms()));

                        } else {
                            Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismissDialog();
                    }
                }, "حذف");

    }

    /**
     * Runs each time the activity returns to the front, so an alarm saved in AddNewClock shows up
     * on return.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        recyclerView.setAdapter(new AlarmAdapter(this, database.getAllAlarms()));
    }

    @Override
    public void onStart() {
        // Registration here is paired with unregistration in onStop; EventBus refuses a second
        // register of the same subscriber, so the two calls must stay balanced.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
