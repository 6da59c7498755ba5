/*
 * Gates the app behind a fingerprint check and reports the outcome to the caller as a boolean
 * "result" extra with RESULT_OK. onCreate first checks for sensor hardware, the fingerprint
 * permission, an enrolled finger and a secure lock screen. If any of these is missing it shows a
 * message and finishes as if unlocked; otherwise it starts listening with authCallback. The
 * callback drives the animations through three Runnables on one Handler: a failure shows the error
 * animation and later resets it, a success plays the unlock animation and finishes with true, and
 * any error code other than 9 retries after 30 seconds. Back reports false.
 */
package com.norsavan.book.settings;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;

import java.util.Calendar;

public class Finger_sequrity extends AppCompatActivity {
    private FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;
    static LottieAnimationView fingerAnim, errorAnim, okAnim, lockAnim, unlockAnim;
    static TextView statusText;
    /**
     * Shared by every authenticate call, retries included, and cancelled in onBackPressed so the
     * sensor stops listening when the screen is left.
     */
    CancellationSignal cancelSignal;
    private FingerprintManager.AuthenticationCallback authCallback;
    Handler handler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 777 whose "result" extra is false closes this
        // screen; any other reply leaves it waiting for a finger.
        if (resultCode == RESULT_OK && requestCode == 777) {
            if (!data.getBooleanExtra("result", false)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports failure to the caller; super is not called, so the screen finishes only here,
        // after the sensor has been cancelled.
        Intent faniIntent = new Intent();
        faniIntent.putExtra("result", false);
        setResult(RESULT_OK, faniIntent);
        cancelSignal.cancel();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_finger_sequrity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_light));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_light));


        }
        RelativeLayout root = this.findViewById(R.id.root);
        fingerAnim = findViewById(R.id.finger);
        errorAnim = findViewById(R.id.finger_error);
        okAnim = findViewById(R.id.finger_ok);
        lockAnim = findViewById(R.id.lock);
        unlockAnim = findViewById(R.id.unlock);
        statusText = findViewById(R.id.txt3);


        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        cancelSignal = new CancellationSignal();

        // Puts the idle finger animation back after a failure and stops the result animations; it
        // is posted 2000 ms after each failure.
        Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                fingerAnim.setVisibility(View.VISIBLE);
                okAnim.setVisibility(View.GONE);
                errorAnim.setVisibility(View.GONE);
                okAnim.cancelAnimation();
                errorAnim.cancelAnimation();
            }
        };
        Runnable successRunnable = new Runnable() {
            @Override
            public void run() {
                Intent faniIntent = new Intent();
                faniIntent.putExtra("result", true);
                setResult(RESULT_OK, faniIntent);
                finish();
            }
        };
        // Listens again with the same signal and callback once the 30000 ms pause after an error
        // has passed.
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.GONE);
                fingerprintManager.authenticate(null, cancelSignal, 0, authCallback, null);
            }
        };
        authCallback = new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Error code 9 gets only a message and no retry, so the user must leave with Back;
                // any other code cancels a pending reset and schedules retryRunnable in 30000 ms.
                if (errorCode == 9) {
                    statusText.setText("به دلیل تلاش زیاد سنسور اثر انگشت غیرفعال گردید.");

                } else {
                    statusText.setText("سنسور غیرفعال گردید.30 ثانیه دیگر تلاش نمایید.");
                    handler.removeCallbacks(resetRunnable);
                    handler.postDelayed(retryRunnable, 30000);
                }
                statusText.setVisibility(View.VISIBLE);
                super.onAuthenticationError(errorCode, errString);


            }


            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);

            }

            @Override
            public void onAuthenticationSucceeded(
                    FingerprintManager.AuthenticationResult result) {

                statusText.setVisibility(View.GONE);
                fingerAnim.setVisibility(View.GONE);
                okAnim.setVisibility(View.VISIBLE);
                okAnim.playAnimation();
                errorAnim.setVisibility(View.GONE);

                lockAnim.setVisibility(View.GONE);
                unlockAnim.setVisibility(View.VISIBLE);
                // Dropping a pending reset stops a failure from a moment earlier from swapping the
                // animations back during the 1500 ms before successRunnable finishes with true.
                handler.removeCallbacks(resetRunnable);
                handler.postDelayed(successRunnable, 1500);

                // Success records the unlock time and clears G.lockRequired before the delayed
                // finish.
                G.lastUnlockTime = Calendar.getInstance().getTime();
                G.lockRequired = false;
                super.onAuthenticationSucceeded(result);

            }

            @Override
            public void onAuthenticationFailed() {
                statusText.setVisibility(View.GONE);
                fingerAnim.setVisibility(View.GONE);
                okAnim.setVisibility(View.GONE);
                errorAnim.setVisibility(View.VISIBLE);
                errorAnim.playAnimation();
                // Removing before posting restarts the timer, so two failures 1 s apart trigger a
                // reset 2000 ms after the second one rather than after the first.
                handler.removeCallbacks(resetRunnable);
                handler.postDelayed(resetRunnable, 2000);
                super.onAuthenticationFailed();
            }
        };

        Intent faniIntent;
        // The checks run in this order and stop at the first that fails, which shows its message;
        // only when all of them pass does authentication start, and the return then skips the
        // unlock-and-finish steps below.
        if (!fingerprintManager.isHardwareDetected()) {
            G.showMessage("دستگاه شما سنسور اثر انگشت ندارد");
            faniIntent = new Intent();
        } else if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            G.showMessage("مجوز احراز هویت اثر انگشت فعال نیست");
            faniIntent = new Intent();
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            G.showMessage("حداقل یک اثر انگشت در تنظیمات ثبت کنید");
            faniIntent = new Intent();
        } else if (!keyguardManager.isKeyguardSecure()) {
            G.showMessage("امنیت صفحه قفل در تنظیمات فعال نیست");
            faniIntent = new Intent();
        } else {
            // Passes a null crypto object, flags 0 and a null handler, so the callbacks arrive on
            // the main thread, where the views and the handler are used.
            fingerprintManager.authenticate(null, cancelSignal, 0, authCallback, null);
            return;
        }
        // Passing without a sensor counts as an unlock, as a recognised finger does.
        G.lastUnlockTime = Calendar.getInstance().getTime();
        G.lockRequired = false;
        faniIntent.putExtra("result", true);
        setResult(RESULT_OK, faniIntent);
        finish();

    }

}
