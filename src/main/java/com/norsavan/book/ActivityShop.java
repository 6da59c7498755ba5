/*
 * Shows the shop screen, sizing its header, description image, activation-code field and back
 * button through `G` scaling helpers and setting the title typeface. The back button only finishes
 * the activity.
 */
package com.norsavan.book;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityShop extends Activity
{
    EditText activeCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        ImageView imgDescribe = findViewById(R.id.imgDescribe);

        activeCodeInput = findViewById(R.id.edt_active_code);


        LinearLayout header = findViewById(R.id.header);
        final TextView txtTitle = findViewById(R.id.txtTitle);


        // The float arguments are ratios passed to `G.scaleHeight` and `G.scaleWidth`; their
        // meaning depends on those helpers.
        G.scaleHeight(header, 7.6923075f);

        G.scaleWidth(imgDescribe, 1.0384216f, true);
        G.scaleHeight(imgDescribe, 0.9041591f);

        G.scaleWidth(activeCodeInput, 1.0384216f, true);
        G.scaleHeight(activeCodeInput, 10.0f);

        txtTitle.setTypeface(G.typeface);

        ImageView btnBack = findViewById(R.id.btnBack);
        G.scaleWidth(btnBack, 16.528925f, true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                finish();
            }
        });

        // Text sizing is posted to the view's queue so it runs after the current layout pass
        // rather than during `onCreate`.
        txtTitle.post(new Runnable() {
            @Override
            public void run() {
                G.setTextSizeRatio(txtTitle, 2.631579f);
            }
        });




    }
}
