/*
 * Countdown shown while the user waits for a login code. Each tick writes the remaining whole
 * seconds into the timer text and sets the activity's hasPendingUpdate to false. When the
 * countdown finishes, it sets the flag to true and swaps the timer panel for the resend panel. It
 * reaches the activity and the views through the LoginResponseHandler that created it.
 */
package com.norsavan.book;

import android.os.CountDownTimer;
import android.view.View;

class ResendCountDownTimer extends CountDownTimer {

    final LoginResponseHandler loginResponseHandler;

    ResendCountDownTimer(LoginResponseHandler loginResponseHandler, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.loginResponseHandler = loginResponseHandler;
    }

    @Override
    public void onFinish() {
        loginResponseHandler.clickListener.mainActivity.hasPendingUpdate = true;

        loginResponseHandler.clickListener.resendLayout.setVisibility(View.VISIBLE);
        loginResponseHandler.clickListener.timerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 99500 ms shows as 99, followed by a fixed unit
        // word.
        loginResponseHandler.clickListener.timerText.setText(String.valueOf(millisUntilFinished / 1000L) + " " + "ثانیه" + " ");
        loginResponseHandler.clickListener.mainActivity.hasPendingUpdate = false;
    }
}
