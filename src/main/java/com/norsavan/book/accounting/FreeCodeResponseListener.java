/*
 * Handles the reply to a gift code redemption. Success 1 saves the new subscription fields under
 * the same preference keys the buy popup uses, then closes the gift code popup and the activity.
 * Success 2 marks the code as already used. Any other value, including 0 when the field can't be
 * read, marks it invalid.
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

// Stores the new subscription dates after a gift code was redeemed
class FreeCodeResponseListener implements JSONObjectRequestListener {
    /**
     * Gives access to the activity and to the popup's status and type views.
     */
    final FreeCodeClickListener clickListener;

    FreeCodeResponseListener(FreeCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onError(ANError anError) {
        G.showMessage("اینترنت متصل نیست");
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("Active", response.toString());
        // These defaults are stored when a field is missing from the reply.
        int success = 0;
        String ex_day = "";
        String startDay = "";
        int vip = 0;
        try {
            success = response.getInt("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismisses activity.buyDialog, which showGiftCodePopup last set to the gift code dialog,
        // then finishes the activity.
        if (success == 1) {
            try {
                // Reads isVIP, ex_vip and start_vip, the same keys the wallet payment reads, and
                // saves them under the ...1 preference keys.
                vip = response.getInt("isVIP");
                ex_day = response.getString("ex_vip");
                startDay = response.getString("start_vip");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            G.preferences.edit().putString("ex_vip1", ex_day).apply();
            G.preferences.edit().putString("start_vip1", startDay).apply();
            G.preferences.edit().putInt("isVIP1", vip).apply();
            G.isVip1 = vip;
            clickListener.activity.buyDialog.dismiss();
            clickListener.activity.finish();
            G.showMessage("قاب حسابداری با موفقیت فعال گردید");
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
