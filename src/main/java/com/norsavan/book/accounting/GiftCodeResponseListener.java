/*
 * Writes the result of a gift code check into the popup. A success of 1 turns the status green and
 * names the plan from the response "type". A success of 2 marks the code as already used, and
 * anything else marks it invalid; both of these turn the status red and hide the type line.
 */
package com.norsavan.book.accounting;

import android.util.Log;
import android.view.View;

import com.norsavan.book.G;
import com.norsavan.book.R;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

// Shows whether the checked gift code is valid and which plan it grants
class GiftCodeResponseListener implements JSONObjectRequestListener {
    /**
     * Gives access to the status and type views and to the activity's resources.
     */
    final GiftCodeClickListener clickListener;

    GiftCodeResponseListener(GiftCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onError(ANError anError) {
        G.showMessage("اینترنت متصل نیست");
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("Active", response.toString());
        // success stays 0 if the field is missing, which falls to the invalid-code branch.
        int success = 0;
        try {
            success = response.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success == 1) {
            try {
                // The status is set green and the type line shown before "type" is read, so a
                // missing type still reports the code as valid.
                clickListener.statusText.setText("کد هدیه معتبر می باشد.");
                clickListener.statusText.setTextColor(clickListener.activity.getResources().getColor(R.color.green));
                clickListener.typeCodeText.setVisibility(View.VISIBLE);
                // Only types 13, 14 and 15 set a label: 13 the 12-month label, 14 the 6-month
                // label, 15 the 3-month label. Any other type leaves whatever text the line had.
                if (response.getInt("type") == 13) {
                    clickListener.typeCodeText.setText("نوع کد: 12 ماهه");
                }
                if (response.getInt("type") == 14) {
                    clickListener.typeCodeText.setText("نوع کد: 6 ماهه");
                }
                if (response.getInt("type") == 15) {
                    clickListener.typeCodeText.setText("نوع کد: 3 ماهه");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (success == 2) {
            clickListener.statusText.setText("این کد هدیه قبلا استفاده شده.");
            clickListener.statusText.setTextColor(clickListener.activity.getResources().getColor(R.color.red));
            clickListener.typeCodeText.setVisibility(View.INVISIBLE);
        } else {
            clickListener.statusText.setText("کد هدیه معتبر نمی باشد.");
            clickListener.statusText.setTextColor(clickListener.activity.getResources().getColor(R.color.red));
            clickListener.typeCodeText.setVisibility(View.INVISIBLE);
        }
    }
}
