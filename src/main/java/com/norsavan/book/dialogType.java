/*
 * Forwards to a purchase screen and then closes, so this activity never stays in the back stack;
 * any other type, or no type at all, simply finishes.
 */
package com.norsavan.book;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the purchase screen the "type" extra asks for: "pay" the subscription plans
 * (ActiveBook), "code" the activation code screen (Active). It shows nothing itself.
 */
public class dialogType extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        // Comparing against the literal first means a missing extra (null) matches neither branch
        // instead of throwing.
        if ("pay".equals(type)) {
            startActivity(new Intent(this, ActiveBook.class));
        } else if ("code".equals(type)) {
            startActivity(new Intent(this, Active.class));
        }
        finish();
    }
}
