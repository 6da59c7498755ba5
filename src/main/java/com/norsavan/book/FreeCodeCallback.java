/*
 * Handles the server's reply when a gift code is redeemed from the gift dialog. A success of 1
 * stores the returned VIP fields under the same preference keys onCreate reads, then closes the
 * dialog and the activity. Other values write a red status into the dialog views taken from the
 * FreeCodeListener that created this callback.
 */
package com.norsavan.book;

import android.util.Log;
import android.view.View;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

class FreeCodeCallback implements JSONObjectRequestListener {
    /**
     * Supplies the activity and the status and type views, so one callback belongs to one click.
     */
    final FreeCodeListener listener;

    FreeCodeCallback(FreeCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(ANError apiError) {
        // Every reported request failure gets the same no-connection message and leaves the dialog
        // as it was.
        G.showMessage("اینترنت متصل نیست");
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.i("Active", jsonObject.toString());
        String exVip = "";
        String startVip = "";
        int isVip = 0;
        // Stays 0 when success is missing or not an integer, which falls to the invalid-code
        // branch.
        int success = 0;
        try {
            success = jsonObject.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success == 1) {
            try {
                isVip = jsonObject.getInt("isVIP");
                exVip = jsonObject.getString("ex_vip");
                startVip = jsonObject.getString("start_vip");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Written even when one of the fields above failed to parse, in which case the
            // defaults are stored.
            G.preferences.edit().putString("ex_vip", exVip).apply();
            G.preferences.edit().putString("start_vip", startVip).apply();
            G.preferences.edit().putInt("isVIP", isVip).apply();
            G.isVip = isVip;
            // buyDialog is dismissed here, which is the gift dialog as long as showGiftDialog was
            // the last to assign it.
            listener.activity.buyDialog.dismiss();
            listener.activity.finish();
            G.showMessage("قاب موفقیت با موفقیت فعال گردید");
        } else if (success == 2) {
            listener.statusText.setText("این کد هدیه قبلا استفاده شده.");
            listener.statusText.setTextColor(listener.activity.getResources().getColor(R.color.red));
            listener.typeText.setVisibility(View.INVISIBLE);
        } else {
            listener.statusText.setText("کد هدیه معتبر نمی باشد.");
            listener.statusText.setTextColor(listener.activity.getResources().getColor(R.color.red));
            listener.typeText.setVisibility(View.INVISIBLE);
        }
    }
}
