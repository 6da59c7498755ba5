/*
 * Shows a settings screen of 27 on/off switches, each bound to one boolean preference whose key
 * starts with "finger_", stored in the shared G.preferences. On creation, if any of those keys is
 * already true, it opens Finger_sequrity with request code 777. onActivityResult closes this
 * screen unless that activity reports success. Each switch is first set from its saved value and
 * then given a listener that writes every later toggle straight back, so there is no separate save
 * step. Six tab buttons switch which one of six switch groups is visible through selectTab.
 */
package com.norsavan.book.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.suke.widget.SwitchButton;

public class Finger_setting extends AppCompatActivity {

    /**
     * One field per switch; each one maps to exactly one "finger_" preference key. appSwitch
     * through bulletinSwitch are looked up before the lock check and the rest after it, but all
     * are found before any of them is used.
     */
    SwitchButton allSwitch, remSwitch, alarmSwitch, targetSwitch, ideasSwitch, successSwitch, doSwitch, thanksSwitch, emphasisSwitch,
            ticketSwitch, postecheSwitch, bulletinSwitch,
            appSwitch, allHesabSwitch, checkSwitch, debtSwitch, incomeSwitch, installmentSwitch, daraeeSwitch, visitSwitch, pepoleSwitch,
            vamSwitch, sepordehSwitch, reportSwitch, marketSwitch, mediaSwitch, linkSwitch;

    ImageView backImage;

    /**
     * Tab position i ties together entry i of this array and of tabFrameIds,
     * tabSelectedBackgrounds, tabBackgrounds and tabTextColors. selectTab indexes all five arrays
     * by the length of this one, so they must keep the same length and order.
     */
    int[] tabButtonIds = {R.id.btn_ghab, R.id.btn_movafagh, R.id.btn_hesabdari, R.id.btn_market, R.id.btn_media, R.id.btn_link};
    /**
     * Container shown for the tab at the same index; selectTab casts each one to LinearLayout, so
     * the layout must declare them as LinearLayout.
     */
    int[] tabFrameIds = {R.id.frm_app, R.id.frm_motiv, R.id.frm_hesab, R.id.frm_market, R.id.frm_media, R.id.frm_link};

    /**
     * Fill drawn behind the active tab button; its text is switched to white in selectTab.
     */
    int[] tabSelectedBackgrounds = {
            R.drawable.border_button_cyan_fill,
            R.drawable.border_button_orang_round,
            R.drawable.border_button_cyan_dark_fill,
            R.drawable.border_button_pour_fill,
            R.drawable.bg_round_green_l,
            R.drawable.border_button_red_fill
    };

    /**
     * Outline drawn behind each inactive tab button, paired with the text colour at the same index
     * in tabTextColors.
     */
    int[] tabBackgrounds = {
            R.drawable.border_button_cyan_bg_white,
            R.drawable.border_button_orang_bg_white,
            R.drawable.border_button_cyan_dark_bg_white,
            R.drawable.border_button_pour_bg_white,
            R.drawable.border_button_green_bg_white,
            R.drawable.border_button_red_bg_white
    };

    /**
     * Text colour of each inactive tab button, chosen to match its outline in tabBackgrounds.
     */
    int[] tabTextColors = {
            R.color.cyan_light,
            R.color.orange,
            R.color.cyan_mo,
            R.color.pour,
            R.color.greenl,
            R.color.red
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, since the views looked up below only exist once
        // this layout is inflated.
        setContentView(R.layout.activity_finger_setting);

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            //set status bar color----------------------
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));
        }

        appSwitch = (SwitchButton) findViewById(R.id.app_switch);
        allHesabSwitch = (SwitchButton) findViewById(R.id.all_hesab_switch);
        checkSwitch = (SwitchButton) findViewById(R.id.check_switch);
        debtSwitch = (SwitchButton) findViewById(R.id.debt_switch);
        incomeSwitch = (SwitchButton) findViewById(R.id.income_switch);
        installmentSwitch = (SwitchButton) findViewById(R.id.installment_switch);
        daraeeSwitch = (SwitchButton) findViewById(R.id.daraee_switch);
        visitSwitch = (SwitchButton) findViewById(R.id.visit_switch);
        pepoleSwitch = (SwitchButton) findViewById(R.id.pepole_switch);
        vamSwitch = (SwitchButton) findViewById(R.id.vam_switch);
        sepordehSwitch = (SwitchButton) findViewById(R.id.sepordeh_switch);
        reportSwitch = (SwitchButton) findViewById(R.id.report_switch);
        marketSwitch = (SwitchButton) findViewById(R.id.market_switch);
        mediaSwitch = (SwitchButton) findViewById(R.id.media_switch);
        linkSwitch = (SwitchButton) findViewById(R.id.link_switch);
        // The field is spelled postecheSwitch, but both its view id and its preference key use
        // "postiche", so searches for its key should use that spelling.
        postecheSwitch = (SwitchButton) findViewById(R.id.postiche_switch);
        bulletinSwitch = (SwitchButton) findViewById(R.id.bulletin_switch);

        //بررسی قفل قبلی برای برنامه قفل شده
        if (G.preferences.getBoolean("finger_ticket", false) ||
                G.preferences.getBoolean("finger_rem", false) ||
                G.preferences.getBoolean("finger_alarm", false) ||
                G.preferences.getBoolean("finger_target", false) ||
                G.preferences.getBoolean("finger_ideas", false) ||
                G.preferences.getBoolean("finger_success", false) ||
                G.preferences.getBoolean("finger_do", false) ||
                G.preferences.getBoolean("finger_thanks", false) ||
                G.preferences.getBoolean("finger_emphasis", false) ||
                G.preferences.getBoolean("finger_all", false) ||
                G.preferences.getBoolean("finger_app", false) ||
                G.preferences.getBoolean("finger_all_hesab", false) ||
                G.preferences.getBoolean("finger_check", false) ||
                G.preferences.getBoolean("finger_debt", false) ||
                G.preferences.getBoolean("finger_income", false) ||

                G.preferences.getBoolean("finger_installment", false) ||
                G.preferences.getBoolean("finger_daraee", false) ||
                G.preferences.getBoolean("finger_visit", false) ||
                G.preferences.getBoolean("finger_pepole", false) ||
                G.preferences.getBoolean("finger_vam", false) ||
                G.preferences.getBoolean("finger_sepordeh", false) ||
                G.preferences.getBoolean("finger_report", false) ||
                G.preferences.getBoolean("finger_market", false) ||
                G.preferences.getBoolean("finger_media", false) ||
                G.preferences.getBoolean("finger_link", false) ||
                G.preferences.getBoolean("finger_postiche", false) ||
                G.preferences.getBoolean("finger_bulletin", false)

        ) {

            // Reached when the condition above finds at least one of the 27 keys true, which
            // matches one key per switch. A switch added later needs its key added to that
            // condition, or turning it on alone will not lock this screen.
            Intent lock_intent = new Intent(getApplicationContext(), Finger_sequrity.class);
            lock_intent.putExtra("type", 9);
            // startActivityForResult returns at once, so the rest of onCreate still builds and
            // wires this screen while the lock activity is shown. The outcome arrives later in
            // onActivityResult under request code 777.
            startActivityForResult(lock_intent, 777);
        }

        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing needs no saving, because every switch has already written its value when
                // it was toggled.
                finish();
            }
        });

        for (int i = 0; i < tabButtonIds.length; i++) {
            // The loop variable i changes on each pass and so cannot be captured by the anonymous
            // listener, so each pass takes its own final copy. For example, the third button
            // always calls selectTab(2).
            final int tabIndex = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onCreate never calls selectTab itself, so until the first tap, which tab and
                    // frame appear comes only from the layout file.
                    selectTab(tabIndex);
                }
            });
        }

        // These ten are looked up after the lock check and tab wiring, but before any of them is
        // read or given a listener.
        allSwitch = (SwitchButton) findViewById(R.id.all_switch);
        remSwitch = (SwitchButton) findViewById(R.id.rem_switch);
        alarmSwitch = (SwitchButton) findViewById(R.id.alarm_switch);
        targetSwitch = (SwitchButton) findViewById(R.id.target_switch);
        ideasSwitch = (SwitchButton) findViewById(R.id.ideas_switch);
        successSwitch = (SwitchButton) findViewById(R.id.success_switch);
        doSwitch = (SwitchButton) findViewById(R.id.do_switch);
        thanksSwitch = (SwitchButton) findViewById(R.id.thanks_switch);
        emphasisSwitch = (SwitchButton) findViewById(R.id.emphasis_switch);
        ticketSwitch = (SwitchButton) findViewById(R.id.ticket_switch);

        // Each switch follows the same two steps: it shows the stored value (false when the key is
        // absent), then attaches a listener. Because the listener is attached after setChecked,
        // restoring the saved value does not go through the listener and writes nothing.
        remSwitch.setChecked(G.preferences.getBoolean("finger_rem", false));
        remSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so other screens reading G.preferences see the new value
                // immediately.
                G.preferences.edit().putBoolean("finger_rem", isChecked).apply();
            }
        });

        alarmSwitch.setChecked(G.preferences.getBoolean("finger_alarm", false));
        alarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_alarm", isChecked).apply();
            }
        });

        targetSwitch.setChecked(G.preferences.getBoolean("finger_target", false));
        targetSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_target", isChecked).apply();
            }
        });

        ideasSwitch.setChecked(G.preferences.getBoolean("finger_ideas", false));
        ideasSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_ideas", isChecked).apply();
            }
        });

        successSwitch.setChecked(G.preferences.getBoolean("finger_success", false));
        successSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_success", isChecked).apply();
            }
        });

        doSwitch.setChecked(G.preferences.getBoolean("finger_do", false));
        doSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_do", isChecked).apply();
            }
        });

        thanksSwitch.setChecked(G.preferences.getBoolean("finger_thanks", false));
        thanksSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_thanks", isChecked).apply();
            }
        });

        emphasisSwitch.setChecked(G.preferences.getBoolean("finger_emphasis", false));
        emphasisSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_emphasis", isChecked).apply();
            }
        });

        ticketSwitch.setChecked(G.preferences.getBoolean("finger_ticket", false));
        ticketSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_ticket", isChecked).apply();
            }
        });

        postecheSwitch.setChecked(G.preferences.getBoolean("finger_postiche", false));
        postecheSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_postiche", isChecked).apply();
            }
        });

        bulletinSwitch.setChecked(G.preferences.getBoolean("finger_bulletin", false));
        bulletinSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_bulletin", isChecked).apply();
            }
        });

        // Unlike the other switches, the "all" switch also writes its value back while being
        // restored, through saveAllFinger. For example, on a first run the key is absent and reads
        // as false, so the else branch stores an explicit false.
        if (G.preferences.getBoolean("finger_all", false)) {

            allSwitch.setChecked(true);
            // Rewrites the true that was just read; the listener is not attached yet, so
            // saveAllFinger is called directly.
            saveAllFinger(true);
        } else {
            allSwitch.setChecked(false);
            // Stores false here, which also covers the case where the key was never saved before.
            saveAllFinger(false);
        }

        // Toggling "all" passes through saveAllFinger, which writes only the "finger_all" key and
        // leaves the other switches and their keys as they are.
        allSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                saveAllFinger(isChecked);
            }
        });

        // From here, the accounting, market, media and link switches follow the same
        // restore-then-listen steps, each under its own key.
        appSwitch.setChecked(G.preferences.getBoolean("finger_app", false));
        appSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_app", isChecked).apply();
            }
        });

        allHesabSwitch.setChecked(G.preferences.getBoolean("finger_all_hesab", false));
        allHesabSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_all_hesab", isChecked).apply();
            }
        });

        checkSwitch.setChecked(G.preferences.getBoolean("finger_check", false));
        checkSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_check", isChecked).apply();
            }
        });

        checkSwitch.setChecked(G.preferences.getBoolean("finger_check", false));
        checkSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_check", isChecked).apply();
            }
        });

        debtSwitch.setChecked(G.preferences.getBoolean("finger_debt", false));
        debtSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_debt", isChecked).apply();
            }
        });

        incomeSwitch.setChecked(G.preferences.getBoolean("finger_income", false));
        incomeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_income", isChecked).apply();
            }
        });

        installmentSwitch.setChecked(G.preferences.getBoolean("finger_installment", false));
        installmentSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_installment", isChecked).apply();
            }
        });

        daraeeSwitch.setChecked(G.preferences.getBoolean("finger_daraee", false));
        daraeeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_daraee", isChecked).apply();
            }
        });

        visitSwitch.setChecked(G.preferences.getBoolean("finger_visit", false));
        visitSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_visit", isChecked).apply();
            }
        });

        pepoleSwitch.setChecked(G.preferences.getBoolean("finger_pepole", false));
        pepoleSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_pepole", isChecked).apply();
            }
        });

        vamSwitch.setChecked(G.preferences.getBoolean("finger_vam", false));
        vamSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_vam", isChecked).apply();
            }
        });

        sepordehSwitch.setChecked(G.preferences.getBoolean("finger_sepordeh", false));
        sepordehSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_sepordeh", isChecked).apply();
            }
        });

        reportSwitch.setChecked(G.preferences.getBoolean("finger_report", false));
        reportSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_report", isChecked).apply();
            }
        });

        marketSwitch.setChecked(G.preferences.getBoolean("finger_market", false));
        marketSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_market", isChecked).apply();
            }
        });

        mediaSwitch.setChecked(G.preferences.getBoolean("finger_media", false));
        mediaSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_media", isChecked).apply();
            }
        });

        linkSwitch.setChecked(G.preferences.getBoolean("finger_link", false));
        linkSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("finger_link", isChecked).apply();
            }
        });
    }

    /**
     * Single writer of the "finger_all" key, used both when the switch is restored in onCreate and
     * when the user toggles it.
     */
    private void saveAllFinger(boolean isCheck) {

        // Asynchronous commit, the same as the per-switch listeners, so callers do not wait for
        // disk I/O.
        G.preferences.edit().putBoolean("finger_all", isCheck).apply();
    }

    /**
     * Makes one tab active and resets all the others in a single pass, so exactly one frame stays
     * visible after each call. For example, tabIndex 2 gives btn_hesabdari the dark cyan fill with
     * white text and shows frm_hesab, while the other five buttons get their outline and colour
     * and their frames become GONE (not just hidden, so they take up no space). An index outside
     * 0–5 matches no button, so all frames end up GONE.
     */
    private void selectTab(int tabIndex) {
        for (int i = 0; i < tabButtonIds.length; i++) {
            // Each button is cast to TextView, so the views in tabButtonIds must be TextView or a
            // subclass such as Button.
            if (i == tabIndex) {
                ((TextView) findViewById(tabButtonIds[i])).setBackground(getResources().getDrawable(tabSelectedBackgrounds[i]));
                ((TextView) findViewById(tabButtonIds[i])).setTextColor(getResources().getColor(R.color.white));
                ((LinearLayout) findViewById(tabFrameIds[i])).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(tabButtonIds[i])).setBackground(getResources().getDrawable(tabBackgrounds[i]));
                ((TextView) findViewById(tabButtonIds[i])).setTextColor(getResources().getColor(tabTextColors[i]));
                ((LinearLayout) findViewById(tabFrameIds[i])).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first keeps the base activity's own result handling, such as forwarding
        // results to fragments, working.
        super.onActivityResult(requestCode, resultCode, data);

        // Only the lock screen started in onCreate is handled here; results for any other request
        // code are ignored.
        if (requestCode == 777) {
            // The screen stays open only when the lock activity returns RESULT_OK together with an
            // Intent whose "result" extra is true. Going back (RESULT_CANCELED), no Intent, or a
            // missing or false extra all close it, which also discards the switch screen that was
            // built underneath.
            if (resultCode != RESULT_OK || data == null || !data.getBooleanExtra("result", false))
                finish();
        }
    }
}
