/*
 * Shows the visit-card home screen: buttons that open the add screen or the card list for one
 * category, a back button, and footer buttons that open fixed web pages. When the finger_visit
 * setting is on, onCreate first launches Finger_sequrity with request code 777, and
 * onActivityResult closes this screen when that check does not report a match. All listeners are
 * attached once, from onCreate through addevent, after the layout has been set.
 */
package com.norsavan.book.accounting.visitcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.visitcard.activity.Add_visit_card;
import com.norsavan.book.accounting.visitcard.activity.List_of_Visits;
import com.norsavan.book.settings.Finger_sequrity;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by addevent; these views stay null until onCreate has called it.
     */
    ImageView img_back;
    ImageView l_l_btn1;
    ImageView l_l_btn2;
    ImageView l_l_btn3;
    ImageView l_l_btn4;
    ImageView l_l_btn5;
    ImageView l_l_btn6;
    ImageView l_l_btn7;
    ImageView l_l_btn8;
    ImageView l_l_btn9;
    ImageView l_l_btn10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 777 is inspected; a reply with any other result code
        // leaves the screen open.
        if (resultCode == RESULT_OK && requestCode == 777) {
            // A missing "result" extra counts as false, so the screen closes unless
            // Finger_sequrity explicitly reports a match.
            boolean fingerprint_match = data.getBooleanExtra("result", false);

            if (!fingerprint_match) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main17);

        // setStatusBarColor and setNavigationBarColor exist from API 21 on, so older devices keep
        // the theme's bar colours.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.green_));
        }

        G.initActivity(this);
        // The flag defaults to false, so the check runs only when the setting was stored as true;
        // the type value 10 is passed to Finger_sequrity as given.
        if (G.preferences.getBoolean("finger_visit",false)){
             Intent intent_finger = new Intent(this, Finger_sequrity.class);
            intent_finger.putExtra("type", 10);
            startActivityForResult(intent_finger, 777);

        }


        ImageView f_w_btn = findViewById(R.id.footer_web_btn);
        f_w_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String url = "https://acmebooks.example/";

                // The address is parsed and rebuilt into a Uri and sent with the VIEW action, so
                // whichever installed app handles that address, usually a browser, opens the page.
                Uri co = Uri.parse(url);
                Uri.Builder builder2 = co.buildUpon();
                builder2.build();

                String url2 = builder2.build().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                MainActivity.this.startActivity(intent);
            }
        });
        // Buttons are wired only after setContentView, because addevent looks each one up by id in
        // this layout.
        addevent();
    }

        /**
         * Finds the ten category buttons and the back button, then gives each a listener that
         * starts a screen or finishes this one; onCreate calls it once.
         */
        void addevent() {
        l_l_btn1 = findViewById(R.id.l_l_btn1);
        l_l_btn2 = findViewById(R.id.l_l_btn2);
        l_l_btn3 = findViewById(R.id.l_l_btn3);
        l_l_btn4 = findViewById(R.id.l_l_btn4);
        l_l_btn5 = findViewById(R.id.l_l_btn5);
        l_l_btn6 = findViewById(R.id.l_l_btn6);
        l_l_btn7 = findViewById(R.id.l_l_btn7);
        l_l_btn8 = findViewById(R.id.l_l_btn8);
        l_l_btn9 = findViewById(R.id.l_l_btn9);
        l_l_btn10 = findViewById(R.id.l_l_btn10);

        img_back = findViewById(R.id.img_back);

        l_l_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The first button opens Add_visit_card with no extras.
                Intent intent = new Intent(MainActivity.this, Add_visit_card.class);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                // Buttons 2 to 10 open List_of_Visits with a cat extra running 0 to 8 in button
                // order, e.g. l_l_btn5 sends 3 and l_l_btn10 sends 8.
                intent.putExtra("cat", 0);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 1);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 2);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 3);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 4);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 5);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 6);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 7);
                MainActivity.this.startActivity(intent);
            }
        });
        l_l_btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(MainActivity.this, List_of_Visits.class);
                intent.putExtra("cat", 8);
                MainActivity.this.startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Back only finishes this activity and returns to whatever screen started it.
                MainActivity.this.finish();
            }
        });


        ImageView f_w_btn = findViewById(R.id.footer_whats_btn);
        f_w_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The footer messaging link carries a preset phone number and greeting text in its
                // query, so the chat opens with that contact and message filled in.
                String url = "https://api.whatsapp.com/send?phone=+15550100000&text=سلام&data=";

                Uri co = Uri.parse(url);
                Uri.Builder builder2 = co.buildUpon();
                builder2.build();

                String url2 = builder2.build().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                MainActivity.this.startActivity(intent);
            }
        });

        ImageView f_t_btn = findViewById(R.id.footer_telegram_btn);
        f_t_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String url = "https://t.me/acmebooks";

                // Like the web button, this footer button wraps one fixed address in a VIEW intent
                // and leaves the choice of app to the system.
                Uri co = Uri.parse(url);
                Uri.Builder builder2 = co.buildUpon();
                builder2.build();

                String url2 = builder2.build().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                MainActivity.this.startActivity(intent);
            }
        });


        ImageView f_insta_btn = findViewById(R.id.footer_insta_btn);
        f_insta_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String url = "https://www.instagram.com/acmebooks/";

                // This footer button opens its fixed profile address the same way, through a
                // rebuilt Uri and a VIEW intent.
                Uri co = Uri.parse(url);
                Uri.Builder builder2 = co.buildUpon();
                builder2.build();

                String url2 = builder2.build().toString();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url2));
                MainActivity.this.startActivity(intent);
            }
        });


    }




}
