/*
 * Hosts AddAlarmFragment in R.id.fragment for adding an alarm, asks for READ_EXTERNAL_STORAGE on
 * API 23 and later, and forwards every activity result to the fragment. On first creation,
 * createFragment builds the fragment with the launching intent's action as an argument and adds
 * it. After recreation, a new AddAlarmFragment without those arguments replaces whatever the
 * container holds. The fragment field is set in both branches of onCreate before onActivityResult
 * uses it.
 */
package com.norsavan.book.alarmclock.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.alarm.AlarmFragment;

import java.lang.ref.WeakReference;

public class NewClock extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {
    AlarmFragment fragment;

    /**
     * A fresh activity instance starts with this field null, so after recreation onCreate falls
     * back to a new AddAlarmFragment.
     */
    private WeakReference<AlarmFragment> fragmentRef;

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always returns a new AddAlarmFragment; the intent's action, which may be null, goes into its
     * arguments under the INTENT_ACTION key.
     */
    private AlarmFragment createFragment(Intent intent) {
        AlarmFragment fragment = null;

        if (fragmentRef != null) fragment = fragmentRef.get();
        int fragmentId = intent.getIntExtra("app.example.clock.MainActivity.EXTRA_FRAGMENT", -1);

        // set fragment intent action
        Bundle arguments = new Bundle();
        arguments.putString("app.example.clock.HomeFragment.INTENT_ACTION", intent.getAction());

        fragment = new AddAlarmFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Passes results of activities started from this activity on to the fragment's own
        // handler.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_clock);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary_clock));
        }
        // Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1; request code
        // 1 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            //check sdcard permission
            if (!hasStoragePermission()) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1);
            }
        }
        // savedInstanceState is null only on first launch; after a configuration change
        // FragmentManager restores fragments itself.
        if (savedInstanceState == null) {
            // create and add fragment
            fragment = createFragment(getIntent());
            if (fragment == null) return;

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, fragment);
            transaction.commit();

            fragmentRef = new WeakReference<>(fragment);
        } else {
            // get existing fragment
            if (fragmentRef == null || (fragment = fragmentRef.get()) == null)
                fragment = new AddAlarmFragment();

            // replace rather than add, so a fragment restored into the container is removed
            // instead of stacked beneath the new one.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, fragment);
            transaction.commit();

            fragmentRef = new WeakReference<>(fragment);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty grantResults array, which Android gives when the request is interrupted, is
        // treated like a denial; a grant needs no action.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    G.showMessage(
                            "برای ادامه کارکرد برنامه باید مجوز لازم را تایید کنید");
                }
            }
        }
    }
}
