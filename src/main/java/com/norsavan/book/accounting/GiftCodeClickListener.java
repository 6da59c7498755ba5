package com.norsavan.book.accounting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.G;

import g.c.c.a;
import g.c.c.e_2;

import java.util.concurrent.TimeUnit;

import n.x;

// Checks an entered gift code without redeeming it
class GiftCodeClickListener implements View.OnClickListener {
    final ActiveAccounting activity;
    final EditText offCodeInput;
    final TextView statusText;
    final TextView typeCodeText;

    GiftCodeClickListener(ActiveAccounting activity, EditText offCodeInput, TextView statusText, TextView typeCodeText) {
        this.activity = activity;
        this.offCodeInput = offCodeInput;
        this.statusText = statusText;
        this.typeCodeText = typeCodeText;
    }

    @Override
    public void onClick(View view) {
        String message;
        if (offCodeInput.getText().toString().length() == 0) {
            message = "لطفا کد هدیه را وارد کنید";
        } else if (activity.isNetworkAvailable()) {
            x.b mOkHttpBuilder = new x().r();
            mOkHttpBuilder.d(8, TimeUnit.SECONDS);
            mOkHttpBuilder.e(8, TimeUnit.SECONDS);
            mOkHttpBuilder.f(8, TimeUnit.SECONDS);
            x mOkHttpClient = mOkHttpBuilder.b();

            a.l_2 addPostParameter = g.c.a.d(G.baseUrl + G.apiVersionPath + "UseCode.php");
            addPostParameter.s("type_app", "1");
            addPostParameter.s("use", "0");
            addPostParameter.s("id", "" + G.userId);
            addPostParameter.s("Code", offCodeInput.getText().toString());

            addPostParameter.v(e_2.MEDIUM);
            addPostParameter.u(mOkHttpClient);

            addPostParameter.t().r(new GiftCodeResponseListener(this));
            return;
        } else {
            message = "دستگاه شما به اینترنت متصل نیست!";
        }
        G.showMessage(message);
    }
}
