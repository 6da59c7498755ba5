/*
 * Lets the user turn individual alarm categories on or off, each SwitchButton mirroring one
 * boolean in G.preferences under an "alarm_" key. onCreate sets every switch from its stored value
 * before attaching a listener that writes later changes straight back. appSwitch acts as a master:
 * its stored "alarm_app" value decides, through setSwitchesEnabled, whether the ten other switches
 * can be touched, without changing their stored values. Six tab buttons share one click path into
 * selectTab, which shows one content frame at a time and restyles the buttons to match.
 */
package com.norsavan.book.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.suke.widget.SwitchButton;

public class AlarmSetting extends AppCompatActivity {

    RelativeLayout txtFaal;
    /**
     * appSwitch is the master toggle and is left out of setSwitchesEnabled, so it stays usable
     * while the others are locked.
     */
    SwitchButton fanniSwitch, emphasisSwitch, radioSwitch, tvSwitch, allSwitch, appSwitch, posticheSwitch, alarmSwitch, allHesabSwitch, checkSwitch, installmentSwitch;

    ImageView img_back;
    /**
     * btn_Id, frm_ID, bg_Btn_Select, bg_Unselect and color_txt are parallel arrays: index j in
     * each belongs to the same tab, so all five must keep the same order and the same length of
     * six.
     */
    int[] btn_Id = new int[]{R.id.btn_ghab, R.id.btn_movafagh, R.id.btn_hesabdari, R.id.btn_market, R.id.btn_media, R.id.btn_link};
    int[] frm_ID = new int[]{R.id.frm_app, R.id.frm_motiv, R.id.frm_hesab, R.id.frm_market, R.id.frm_media, R.id.frm_link};
    int[] bg_Btn_Select = new int[]{R.drawable.border_button_cyan_fill, R.drawable.border_button_orang_round, R.drawable.border_button_cyan_dark_fill, R.drawable.border_button_pour_fill, R.drawable.bg_round_green_l, R.drawable.border_button_red_fill};
    int[] bg_Unselect = new int[]{R.drawable.border_button_cyan_bg_white, R.drawable.border_button_orang_bg_white, R.drawable.border_button_cyan_dark_bg_white, R.drawable.border_button_pour_bg_white, R.drawable.border_button_green_bg_white, R.drawable.border_button_red_bg_white};
    int[] color_txt = new int[]{R.color.cyan_light, R.color.orange, R.color.cyan_mo, R.color.pour, R.color.greenl, R.color.red};


    /**
     * Enables or disables the ten dependent switches, dims them to 40% opacity when disabled and
     * saves the flag as "alarm_app"; their checked states and their own keys are untouched, so
     * switching the master back on restores the earlier choices.
     */
    private void setSwitchesEnabled(boolean b) {

        tvSwitch.setEnabled(b);
        radioSwitch.setEnabled(b);
        emphasisSwitch.setEnabled(b);
        fanniSwitch.setEnabled(b);
        posticheSwitch.setEnabled(b);
        alarmSwitch.setEnabled(b);
        allHesabSwitch.setEnabled(b);
        checkSwitch.setEnabled(b);
        installmentSwitch.setEnabled(b);
        allSwitch.setEnabled(b);
        // Writing here keeps "alarm_app" in step with appSwitch, because the master's listener
        // calls only this method and does no write of its own.
        G.preferences.edit().putBoolean("alarm_app", b).apply();
        tvSwitch.setAlpha(b ? 1f : 0.4f);
        radioSwitch.setAlpha(b ? 1f : 0.4f);
        emphasisSwitch.setAlpha(b ? 1f : 0.4f);
        fanniSwitch.setAlpha(b ? 1f : 0.4f);
        posticheSwitch.setAlpha(b ? 1f : 0.4f);
        alarmSwitch.setAlpha(b ? 1f : 0.4f);
        allHesabSwitch.setAlpha(b ? 1f : 0.4f);
        checkSwitch.setAlpha(b ? 1f : 0.4f);
        installmentSwitch.setAlpha(b ? 1f : 0.4f);
        allSwitch.setAlpha(b ? 1f : 0.4f);

    }

    /**
     * Selects tab i: the matching button gets its filled background and white text and its frame
     * is shown, while every other button gets its outlined background and own text colour and its
     * frame is hidden. An i outside 0 to 5 leaves all six frames hidden.
     */
    private void selectTab(int i) {
        for (int j = 0; j < btn_Id.length; j++) {
            if (j == i) {
                ((TextView) findViewById(btn_Id[j])).setBackground(getResources().getDrawable(bg_Btn_Select[j]));
                ((TextView) findViewById(btn_Id[j])).setTextColor(getResources().getColor(R.color.white));
                ((LinearLayout) findViewById(frm_ID[j])).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(btn_Id[j])).setBackground(getResources().getDrawable(bg_Unselect[j]));
                ((TextView) findViewById(btn_Id[j])).setTextColor(getResources().getColor(color_txt[j]));
                ((LinearLayout) findViewById(frm_ID[j])).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_setting);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_status));

        }


        G.initActivity(this);

        fanniSwitch = findViewById(R.id.fani_switch);
        emphasisSwitch = findViewById(R.id.emphasis_switch);
        radioSwitch = findViewById(R.id.radio_switch);
        tvSwitch = findViewById(R.id.tv_switch);
        allSwitch = findViewById(R.id.all_switch);
        appSwitch = findViewById(R.id.app_switch);
        posticheSwitch = findViewById(R.id.postiche_switch);
        alarmSwitch = findViewById(R.id.alarm_switch);
        allHesabSwitch = findViewById(R.id.all_hesab_switch);
        checkSwitch = findViewById(R.id.check_switch);
        installmentSwitch = findViewById(R.id.installment_switch);
        txtFaal = findViewById(R.id.txt_faal);
        G.scaleWidth(txtFaal, 1f, true);
        G.scaleHeight(txtFaal, 5.291005f);
        for (int i = 0; i < btn_Id.length; i++) {
            // A per-iteration copy is needed because the anonymous listener can capture only an
            // effectively final variable; clicking the third button calls selectTab(2).
            int finalI = i;
            (findViewById(btn_Id[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(finalI);
                }
            });
        }

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Each switch below follows the same steps: read its stored value (default true, except
        // "alarm_emphasis", which defaults to false), set the switch, then attach a listener that
        // saves later changes under that same key. Because the value is set before the listener
        // exists, loading does not write it back.
        installmentSwitch.setChecked(G.preferences.getBoolean("alarm_installment", true));
        installmentSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_installment", isChecked).apply();

            }
        });

        checkSwitch.setChecked(G.preferences.getBoolean("alarm_check", true));
        checkSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_check", isChecked).apply();

            }
        });

        allHesabSwitch.setChecked(G.preferences.getBoolean("alarm_all_hesab", true));
        allHesabSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_all_hesab", isChecked).apply();

            }
        });

        alarmSwitch.setChecked(G.preferences.getBoolean("alarm_alarm", true));
        alarmSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_alarm", isChecked).apply();

            }
        });

        posticheSwitch.setChecked(G.preferences.getBoolean("alarm_postiche", true));
        posticheSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_postiche", isChecked).apply();

            }
        });

        // Set before its listener exists; the master state reaches the other switches further
        // down, once all of them are loaded.
        appSwitch.setChecked(G.preferences.getBoolean("alarm_app", true));
        appSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                setSwitchesEnabled(isChecked);

            }
        });

        // fanniSwitch is stored under "alarm_ticket", a key that does not follow its field name,
        // so anything reading this choice must use that key.
        fanniSwitch.setChecked(G.preferences.getBoolean("alarm_ticket", true));
        fanniSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_ticket", isChecked).apply();

            }
        });

        emphasisSwitch.setChecked(G.preferences.getBoolean("alarm_emphasis", false));
        emphasisSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_emphasis", isChecked).apply();

            }
        });

        radioSwitch.setChecked(G.preferences.getBoolean("alarm_radio", true));
        radioSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_radio", isChecked).apply();

            }
        });

        tvSwitch.setChecked(G.preferences.getBoolean("alarm_tv", true));
        tvSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_tv", isChecked).apply();

            }
        });

        // Loaded here, before its listener is attached after the master block below.
        allSwitch.setChecked(G.preferences.getBoolean("alarm_all", true));

        // Applies the stored master state: with "alarm_app" true (the default) all dependent
        // switches are enabled at full opacity, and with false they are disabled and dimmed.
        // setSwitchesEnabled is called directly as well as through setChecked, so the result holds
        // whether or not the listener fires for an unchanged value; it also rewrites "alarm_app"
        // with the same value.
        if (G.preferences.getBoolean("alarm_app", true)) {
            appSwitch.setChecked(true);
            setSwitchesEnabled(true);
        } else {
            appSwitch.setChecked(false);
            setSwitchesEnabled(false);
        }

        allSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                G.preferences.edit().putBoolean("alarm_all", isChecked).apply();

            }
        });

    }

}
