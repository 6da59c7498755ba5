package com.norsavan.book;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

class FreeCodeListener implements View.OnClickListener {
    final ActiveBook activity;
    final EditText codeInput;
    final TextView statusText;
    final TextView typeText;

    FreeCodeListener(ActiveBook activity, EditText codeInput, TextView statusText, TextView typeText) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.statusText = statusText;
        this.typeText = typeText;
    }

    @Override
    public void onClick(final View view) {
        if (codeInput.getText().toString().length() == 0)
            G.showMessage("لطفا کد هدیه را وارد کنید");
        else if (activity.isNetworkAvailable()) {
            n.x.b builder = new n.x().r();
            builder.d(8L, TimeUnit.SECONDS);
            builder.e(8L, TimeUnit.SECONDS);
            builder.f(8L, TimeUnit.SECONDS);
            final n.x client = builder.b();

            final g.c.c.a.l_2 request = g.c.a.d(G.baseUrl + G.apiVersionPath + "UseCode.php");

            request.s("type_app", "0");
            request.s("use", "1");
            request.s("id", "" + G.userId);
            request.s("Code", codeInput.getText().toString());
            request.v(g.c.c.e_2.MEDIUM);
            request.u(client);
            request.t().r(new FreeCodeCallback(this));

        } else
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
    }
}
