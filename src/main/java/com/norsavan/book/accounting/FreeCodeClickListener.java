package com.norsavan.book.accounting;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.book.G;

import g.c.c.a;
import g.c.c.e_2;

import java.util.concurrent.TimeUnit;

import n.x;

// Redeems an entered gift code to activate the subscription
class FreeCodeClickListener implements View.OnClickListener {
    final ActiveAccounting activity;
    final EditText offCodeInput;
    final TextView statusText;
    final TextView typeCodeText;

    FreeCodeClickListener(ActiveAccounting activity, EditText offCodeInput, TextView statusText, TextView typeCodeText) {
        this.activity = activity;
        this.offCodeInput = offCodeInput;
        this.statusText = statusText;
        this.typeCodeText = typeCodeText;
    }

    @Override
    public void onClick(View view) {
        String str;
        if (offCodeInput.getText().toString().length() == 0) {
            str = "لطفا کد هدیه را وارد کنید";
        } else if (activity.isNetworkAvailable()) {
            x.b mOkHttpBuilder = new x().r();
            mOkHttpBuilder.d(8, TimeUnit.SECONDS);
            mOkHttpBuilder.e(8, TimeUnit.SECONDS);
            mOkHttpBuilder.f(8, TimeUnit.SECONDS);
            x mOkHttpClient = mOkHttpBuilder.b();

            a.l_2 addPostParameter = g.c.a.d(G.baseUrl + G.apiVersionPath + "UseCode.php");
            addPostParameter.s("type_app", "0");
            addPostParameter.s("use", "1");
            addPostParameter.s("id", "" + G.userId);
            addPostParameter.s("Code", offCodeInput.getText().toString());

            addPostParameter.v(e_2.MEDIUM);
            addPostParameter.u(mOkHttpClient);

            addPostParameter.t().r(new FreeCodeResponseListener(this));
            return;
        } else {
            str = "دستگاه شما به اینترنت متصل نیست!";
        }
        G.showMessage(str);
    }
}
