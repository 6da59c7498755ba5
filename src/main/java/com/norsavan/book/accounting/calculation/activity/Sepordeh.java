/*
 * Screen that shows the activity_sepordeh layout, tints the status bar on API 21 and above, and
 * closes itself when the back image is tapped.
 */
package com.norsavan.book.accounting.calculation.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.R;

import java.text.DecimalFormat;

public class Sepordeh extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sepordeh);

        // Window.setStatusBarColor exists only from API 21, so the version check keeps older
        // devices from calling it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.clac_pink2));
        }

        DecimalFormat decimalFormat = new DecimalFormat("#0");

        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Behaves like the system back key and closes this screen.
                onBackPressed();
            }
        });
    }
}
