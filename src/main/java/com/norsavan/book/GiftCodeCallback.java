/*
 * Handles the reply to a check-only gift code request. A success of 1 marks the code valid in
 * green and shows its plan length, 2 reports it as already used, and anything else reports it as
 * invalid. It changes no stored state and opens or closes nothing, and the views it writes come
 * from the GiftCodeListener that created it.
 */
package com.norsavan.book;

import android.util.Log;
import android.view.View;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

class GiftCodeCallback implements JSONObjectRequestListener {
    /**
     * Gives access to the activity and the dialog's status and type views.
     */
    final GiftCodeListener listener;

    GiftCodeCallback(GiftCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(ANError apiError) {
        // Every reported failure gets the no-connection message and the dialog is left unchanged.
        G.showMessage("اینترنت متصل نیست");
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        Log.i("Active", jsonObject.toString());
        // Defaults to 0 so that a missing or non-integer success field reports the code as
        // invalid.
        int success = 0;
        try {
            success = jsonObject.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success == 1) {
            try {
                listener.statusText.setText("کد هدیه معتبر می باشد.");
                listener.statusText.setTextColor(listener.activity.getResources().getColor(R.color.green));
                // The type line is shown before the type is read, so a missing or unknown type
                // leaves whatever text it already had.
                listener.typeText.setVisibility(View.VISIBLE);
                // Type 10 is labelled 12 months, 11 is 6 months and 12 is 3 months, so 11 shows
                // the 6-month label.
                if (jsonObject.getInt("type") == 10)
                    listener.typeText.setText("نوع کد: 12 ماهه");
                if (jsonObject.getInt("type") == 11)
                    listener.typeText.setText("نوع کد: 6 ماهه");
                if (jsonObject.getInt("type") == 12)
                    listener.typeText.setText("نوع کد: 3 ماهه");
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
