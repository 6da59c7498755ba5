/*
 * Wires each tile of activity_motivation to start one section screen, colors the system bars, and
 * on resume opens the page a notification asked for. The tiles and the back button are set once in
 * onCreate. The push check runs on every resume, so it also fires when the hub comes back from
 * under another screen. G holds the push state; the hub reads it and clears it.
 */
package com.norsavan.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.ticket.newtheme.MainTicket_n;

/**
 * The motivation hub (قاب موفقیت): one tile for each section of ActivityGhab's motivation group.
 * The home tile, ActivityGhab's shortcut, IntroActivity, the purchase screens and notifications
 * open it. A posted notification leaves G.fromPush with G.pushAction (and G.pushUrl); the hub then
 * opens that page with the bulletin popup's action codes.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivation);
        // Bar colors can be set only from Lollipop on; older devices keep the theme's colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_bottom));
        }
        G.initActivity(this);

        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        open(R.id.l_l_book, new Intent(this, BookHomeActivity.class));
        open(R.id.l_l_hadaf, new Intent(this, com.norsavan.book.hadaf.activity.MainActivity.class));
        open(R.id.l_l_bidar, new Intent(this, com.norsavan.book.alarmclock.Activity.MainActivity.class));
        open(R.id.l_l_yadavar, new Intent(this, com.norsavan.book.reminder.activity.MainActivity.class));
        open(R.id.l_l_do_list, new Intent(this, com.norsavan.book.dolist.MainActivity.class));
        open(R.id.l_l_movafagh, new Intent(this, com.norsavan.book.success.MainActivity.class));
        open(R.id.l_l_shokr, new Intent(this, com.norsavan.book.thanks.MainActivity.class));
        open(R.id.l_l_tv_angiz, new Intent(this, com.norsavan.book.tv.MainActivity.class));
        // The color extras carry resource ids (R.color), not resolved color values.
        open(R.id.l_l_tv, new Intent(this, webShow.class)
                .putExtra("link", "https://www.telewebion.com/live/tv1")
                .putExtra("color", R.color.black)
                .putExtra("bcolor", R.color.black));
        open(R.id.l_l_ebarat, new Intent(this, com.norsavan.book.emphasis.MainActivity.class));
        open(R.id.l_l_radio, new Intent(this, RadioMainActivity.class));
        open(R.id.l_l_ideas, new Intent(this, com.norsavan.book.ideas.activity.MainActivity.class));
    }

    /**
     * The same Intent object is started on every tap of the tile, so its extras stay as built in
     * onCreate.
     */
    private void open(int tileId, Intent intent) {
        findViewById(tileId).setOnClickListener(v -> startActivity(intent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (G.fromPush) {
            // The flag is cleared before the page opens, so coming back to the hub does not open
            // the same page again.
            G.fromPush = false;
            openPushPage();
        }
    }

    /** The page a notification asks for: 99 emphasis, 1 browser, 2 webShow, 4 tickets, 5 radio, 6 TV, 7 contact. */
    private void openPushPage() {
        Intent intent = null;
        // A code without a case, such as 3, leaves intent null and opens nothing. Codes 1 and 2
        // use G.pushUrl; the other codes ignore it.
        switch (G.pushAction) {
            case 99:
                intent = new Intent(this, com.norsavan.book.emphasis.MainActivity.class);
                break;
            case 1:
                // ACTION_VIEW leaves the URL to whichever app the system picks for it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(G.pushUrl));
                break;
            case 2:
                intent = new Intent(this, webShow.class).putExtra("link", G.pushUrl);
                break;
            case 4:
                intent = new Intent(this, MainTicket_n.class);
                break;
            case 5:
                intent = new Intent(this, RadioMainActivity.class);
                break;
            case 6:
                intent = new Intent(this, com.norsavan.book.tv.MainActivity.class);
                break;
            case 7:
                intent = new Intent(this, ActivityContactUs.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
