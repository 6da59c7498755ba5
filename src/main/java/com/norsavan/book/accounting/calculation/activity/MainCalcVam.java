/*
 * Screen that shows the activity_main_calc_vam layout, tints both system bars, passes its header
 * and footer to the G scale calls and leaves when the back image is tapped.
 */
package com.norsavan.book.accounting.calculation.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;

public class MainCalcVam extends AppCompatActivity {

    private LinearLayout headerLayout;

    private ImageView footerImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_calc_vam);


        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default bar colors.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.clac_pink));

            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.clac_pink1));
        }

        G.initActivity(this);

        // These lookups must come after setContentView; before it findViewById returns null and
        // the G calls below would get null views.
        headerLayout = findViewById(R.id.blueHeaderBack);
        footerImage = findViewById(R.id.imgFooter);


        G.scaleHeight(headerLayout, 6.25f);

        G.scaleWidth(headerLayout, 1, true);
        G.scaleHeight(footerImage, 15.384615f);
        G.scaleWidth(footerImage, 1, true);


        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen the same way the system back key does.
                onBackPressed();
            }
        });
    }

}
