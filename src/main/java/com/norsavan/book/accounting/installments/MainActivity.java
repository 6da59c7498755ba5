/*
 * Hosts the installment screens: a bar of five tabs, each swapping a different list fragment into
 * the R.id.viewpager container, plus search and date-picker dialogs whose filter values live in
 * this activity's public fields. On creation it may first launch the fingerprint screen for result
 * 777 and a purchase dialog, then selects tab index 2 so HomeFragment shows first. A search or its
 * reset rewrites the shared filter fields and re-clicks the current tab, so a fresh fragment is
 * built with the new searchName. A reminder notification's contract id is opened either straight
 * from onCreate or, when the lock is on, only after the lock reports success.
 */
package com.norsavan.book.accounting.installments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;
import com.norsavan.book.accounting.installments.activity.Show_installment;
import com.norsavan.book.accounting.installments.database.InstallmentDatabase;
import com.norsavan.book.accounting.installments.lists.ArchiveFragment;
import com.norsavan.book.accounting.installments.lists.HomeFragment;
import com.norsavan.book.accounting.installments.lists.InstallmentReportFragment;
import com.norsavan.book.accounting.installments.lists.OnDayFragment;
import com.norsavan.book.accounting.installments.lists.OutDayFragment;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.webShow;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    Context context;
    FragmentTransaction transaction;
    DialogHelper dialogHelper;
    /**
     * Index of the active tab as passed to highlightTab: 0 archiveTab, 1 longTab, 2 sportTab, 3
     * middleTab, 4 shortTab. The search, reset and back-key switches read it to know which tab to
     * re-click.
     */
    int selectedTab = 0;
    /**
     * A one-element array rather than a String so showDateTimePicker can write the chosen date
     * into it by reference through its date parameter.
     */
    public String[] dateText = {""};
    /**
     * Filter state shared by the dialogs and tab clicks; an empty string means that filter is off,
     * and all four empty means no search is active.
     */
    public String searchName = "";
    public String searchNumber = "";
    public String searchPrice = "";
    int selectedTabId;
    /**
     * The three arrays below and iconIds/textIds are indexed in parallel by tab index, so all five
     * must keep the same order and length.
     */
    private final int[] selectedIcons = {R.drawable.install_report_cyan, R.drawable.install_archive_cyan, R.drawable.thanks_home_cyan, R.drawable.install_moa_cyan, R.drawable.install_roz_cyan};
    private final String[] tabLabels = {"گزارش", "بایگانی", "همه", "معوق", "به روز"};
    private final int[] unselectedIcons = {R.drawable.success_sayer_white, R.drawable.check_archive_white, R.drawable.success_home_white, R.drawable.install_moa_white, R.drawable.install_roz_white};
    Integer[] iconIds = {
            R.id.archive_img,
            R.id.long_img,
            R.id.sport_img,
            R.id.middle_img,
            R.id.short_img
    };
    Integer[] textIds = {
            R.id.archive_txt,
            R.id.long_txt,
            R.id.sport_txt,
            R.id.middle_txt,
            R.id.short_txt
    };

    ImageView backButton, searchButton;
    LinearLayout archiveTab, shortTab, middleTab, longTab, sportTab;
    Dialog searchDialog = null;
    Dialog dateDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 777) {
                boolean result = data.getBooleanExtra("result", false);
                // A false "result" closes the screen; a true one continues to the reminded
                // contract, which onCreate skipped while the lock was enabled.
                if (!result) {
                    finish();
                }
                if (result) openRemindedContract();
            }
        }
    }
    /**
     * Recolors all five tabs on every call, so exactly one tab (selectedIndex) gets the cyan icon
     * and dark text and the rest get the white icon and unselected color; an index outside 0..4
     * leaves every tab unselected.
     */
    private void highlightTab(int selectedIndex) {
        for (int i = 0; i < iconIds.length; i++) {
            ImageView icon = findViewById(iconIds[i]);
            TextView text = findViewById(textIds[i]);
            // Labels are reassigned on each call from tabLabels, so the text shown comes from this
            // array rather than the layout.
            text.setText(tabLabels[i]);
            if (selectedIndex == i) {
                icon.setImageResource(selectedIcons[i]);
                text.setTextColor(getResources().getColor(R.color.cyandark));
            } else {
                icon.setImageResource(unselectedIcons[i]);
                text.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no filter set the screen closes; otherwise the first press only resets the search,
        // and a second press closes it.
        if (searchNumber.length() <= 0 && dateText[0].length() <= 0 && searchName.length() <= 0 && searchPrice.length() <= 0) {
            finish();
        } else {
            searchName = "";
            searchNumber = "";
            searchPrice = "";
            dateText[0] = "";

            // Re-clicking the current tab rebuilds its fragment with the now-empty searchName;
            // when selectedTab is 0 no case matches and the shown fragment is left as it was.
            switch (selectedTab) {
                case 1:
                    longTab.callOnClick();
                    break;
                case 2:
                    sportTab.callOnClick();
                    break;
                case 3:
                    middleTab.callOnClick();
                    break;
                case 4:
                    shortTab.callOnClick();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main13);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.cyan_light));
            getWindow().setNavigationBarColor(ContextCompat.getColor(MainActivity.this, R.color.cyan_light));
        }
        // G.initActivity runs before G.preferences and G.isVip1Active are read below.
        G.initActivity(this);
        context = this;
        // When the fingerprint preference is on, the lock screen is started for result and
        // openRemindedContract is deferred to onActivityResult.
        if (G.preferences.getBoolean("finger_installment", false)) {
            Intent myIntent = new Intent(this, Finger_sequrity.class);
            myIntent.putExtra("type", 10);
            startActivityForResult(myIntent, 777);
        }
        dialogHelper = new DialogHelper(this);
        if (!G.isVip1Active()) {
            // The dismiss listener checks again, so the screen stays only if the purchase dialog
            // left isVip1Active true; otherwise it finishes.
            dialogHelper.showShopTreeDialog("https://publisher.example/hesabdari/", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVip1Active()) {
                        finish();
                    }
                }
            });
        }


        backButton = findViewById(R.id.img_back);
        searchButton = findViewById(R.id.img_search);
        archiveTab = findViewById(R.id.linear_archive);
        shortTab = findViewById(R.id.linear_short);
        middleTab = findViewById(R.id.linear_middle);
        longTab = findViewById(R.id.linear_long);
        sportTab = findViewById(R.id.linear_sport);


        /* initialize installment database */
        new InstallmentDatabase(this);

        // Each tab listener follows the same order: highlight, store selectedTab, then replace the
        // container's fragment in a new transaction with a fade and a back-stack entry. searchName
        // is read at click time, which is why re-clicking a tab applies a new search.
        archiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(0);
                selectedTab = 0;
                transaction = getFragmentManager().beginTransaction();
                // This tab always gets an empty string, so the search fields do not reach its
                // fragment.
                InstallmentReportFragment mFragment = InstallmentReportFragment.newInstance("");
                transaction.replace(R.id.viewpager, mFragment, "music");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                transaction.commit();
                selectedTabId = R.id.linear_archive;
            }
        });
        longTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(1);
                selectedTab = 1;
                transaction = getFragmentManager().beginTransaction();
                ArchiveFragment mFragment = ArchiveFragment.newInstance(searchName);
                transaction.replace(R.id.viewpager, mFragment, "meditation");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_long;
            }
        });
        middleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(3);
                selectedTab = 3;
                transaction = getFragmentManager().beginTransaction();
                OutDayFragment mFragment = OutDayFragment.newInstance(searchName);
                transaction.replace(R.id.viewpager, mFragment, "say");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_middle;
            }
        });
        shortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(4);
                selectedTab = 4;
                transaction = getFragmentManager().beginTransaction();
                OnDayFragment mFragment = OnDayFragment.newInstance(searchName);
                transaction.replace(R.id.viewpager, mFragment, "padcast");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                transaction.commit();
                selectedTabId = R.id.linear_short;
            }
        });
        sportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightTab(2);
                selectedTab = 2;
                transaction = getFragmentManager().beginTransaction();
                HomeFragment mFragment = HomeFragment.newInstance(searchName);
                transaction.replace(R.id.viewpager, mFragment, "sport");
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                selectedTabId = R.id.linear_sport;
            }
        });
        // Selecting tab index 2 here sets the first fragment and highlighting; nothing else fills
        // the container at start.
        sportTab.callOnClick();


        // The argument passed here is not read by showSearchDialog; the dialog prefills from the
        // filter fields instead.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog("");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView imageView2 = findViewById(R.id.ic_work_list2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MainActivity.this, webShow.class);
                myIntent.putExtra("link", "https://publisher.example/movafaghiat/aparat/video-251/clock.html");
                MainActivity.this.startActivity(myIntent);
            }
        });
        // Mirrors the check in onCreate: only when the lock is off is the reminded contract opened
        // now, since with the lock on it waits for result 777.
        if (!G.preferences.getBoolean("finger_installment", false)) openRemindedContract();

    }

    /**
     * An installment reminder's notification starts this screen with the contract's rowid in
     * "id_db". The contract opens after the fingerprint lock, and only while accounting is active.
     */
    private void openRemindedContract() {
        String id = getIntent().getStringExtra("id_db");
        if (id == null) return;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(110);
        if (G.isVip1Active()) startActivity(new Intent(this, Show_installment.class).putExtra("id", id));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("lifecycle", "onDestroy invoked");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("lifecycle", "onPause invoked");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("lifecycle", "onRestart invoked");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("lifecycle", "onResume invoked");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("lifecycle", "onStart invoked");
    }

    @Override
    protected void onStop() {
        super.onStop();
        RelativeLayout mainViewLaoding = findViewById(R.id.loading);
        mainViewLaoding.setVisibility(View.GONE);
    }

    /**
     * Public so other screens or fragments holding this activity can show the overlay; onStop is
     * the only place in this class that hides it again.
     */
    public  void showLoading() {
        RelativeLayout mainViewLaoding = findViewById(R.id.loading);
        mainViewLaoding.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh dialog on each call and stores it in dateDialog, which the OK listener
     * dismisses. Results come back only through the arrays and TextView passed in: date[0] is
     * always written, time[0] only when hasTime is true, so callers passing false may give null
     * for time.
     */
    public void showDateTimePicker(final boolean hasTime, final TextView dateTV, final String[] date, final String[] time, final SwitchButton scheduleSwitch) {
        dateDialog = new Dialog(context);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime);
        LinearLayout rootLayout = dateDialog.findViewById(R.id.rootLayout);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        NumberPicker monthpicker = dateDialog.findViewById(R.id.month_picker);
        NumberPicker yearpicker = dateDialog.findViewById(R.id.year_picker);
        NumberPicker daypicker = dateDialog.findViewById(R.id.day_picker);
        NumberPicker hourpicker = dateDialog.findViewById(R.id.houre_picker);
        NumberPicker minpicker = dateDialog.findViewById(R.id.min_picker);
        RelativeLayout rel_sec1 = dateDialog.findViewById(R.id.rel_sec1);
        Button ok_btn = dateDialog.findViewById(R.id.ok_btn);
        in.setDuration(200);
        rootLayout.startAnimation(in);
        // Applied to the root layout, as in showSearchDialog, so both popups get the same width
        // treatment.
        G.scaleWidth(rootLayout, 1.1764705882f, true);
        // Pads to two digits for display only, e.g. 7 shows as "07"; the values written on OK use
        // getValue() and stay unpadded.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };
        final String[] dateTime = new String[1];

        // The year parsed from DateConverter.toJalaliString below must fall within 1399..1430 for
        // the picker to start on today's year.
        yearpicker.setMinValue(1399);
        yearpicker.setMaxValue(1430);

        monthpicker.setMinValue(1);
        monthpicker.setMaxValue(12);
        monthpicker.setFormatter(formatter);

        daypicker.setMinValue(1);
        // The day range is 1..31 for every month; no check ties it to the selected month.
        daypicker.setMaxValue(31);
        daypicker.setFormatter(formatter);

        hourpicker.setMinValue(0);
        hourpicker.setMaxValue(23);
        hourpicker.setFormatter(formatter);

        minpicker.setMinValue(0);
        minpicker.setMaxValue(59);
        minpicker.setFormatter(formatter);

        // Without time the hour and minute section is hidden, but those pickers are still filled
        // below and simply ignored on OK.
        if (!hasTime) {
            rel_sec1.setVisibility(View.GONE);
        }


        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Today's Gregorian date is converted with "/" as separator; the three parts seed year,
        // month and day in that order, e.g. "1402/3/7" gives 1402, 3, 7.
        String currentDate = DateConverter.toJalaliString(c.get(c.YEAR), c.get(c.MONTH) + 1, c.get(c.DAY_OF_MONTH), "/");
        dateTime[0] = currentDate;
        yearpicker.setValue(Integer.parseInt(dateTime[0].split("/")[0]));
        monthpicker.setValue(Integer.parseInt(dateTime[0].split("/")[1]));
        daypicker.setValue(Integer.parseInt(dateTime[0].split("/")[2]));

        // "HH-mm" gives a 24-hour string such as "14-07", split into hour 14 and minute 7;
        // parseInt drops the leading zero.
        sdf = new SimpleDateFormat("HH-mm");
        String currentTime = sdf.format(new Date());
        minpicker.setValue(Integer.parseInt(currentTime.split("-")[1]));
        hourpicker.setValue(Integer.parseInt(currentTime.split("-")[0]));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasTime) {
                    // The written date is unpadded, e.g. year 1402, month 3, day 7 gives
                    // "1402/3/7", and the TextView shows the same string.
                    date[0] = yearpicker.getValue() + "/" + monthpicker.getValue() + "/" + daypicker.getValue();
                    dateTV.setText(yearpicker.getValue() + "/" + monthpicker.getValue() + "/" + daypicker.getValue());
                } else {
                    date[0] = yearpicker.getValue() + "/" + monthpicker.getValue() + "/" + daypicker.getValue();
                    // Time is unpadded too: hour 9 and minute 5 give "9:5".
                    time[0] = hourpicker.getValue() + ":" + minpicker.getValue();
                    dateTV.setText(yearpicker.getValue() + "/" + monthpicker.getValue() + "/" + daypicker.getValue() + " " + "ساعت" + " " + hourpicker.getValue() + ":" + minpicker.getValue());
                }
                dateDialog.dismiss();
            }
        });

        dateDialog.show();
    }

    /**
     * The nameFamily parameter is not read; the fields are prefilled from the stored filter values
     * so an active search can be edited.
     */
    public void showSearchDialog(String nameFamily) {
        searchDialog = new Dialog(context);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        searchDialog.setCancelable(true);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setContentView(R.layout.popup_cheque_search);
        LinearLayout rootLayout = searchDialog.findViewById(R.id.rootLayout);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        in.setDuration(200);
        rootLayout.startAnimation(in);
        G.scaleWidth(rootLayout, 1.1764705882f, true);

        EditText namefamily = searchDialog.findViewById(R.id.namefamily);
        EditText numcheck = searchDialog.findViewById(R.id.num_check);
        EditText pricecheck = searchDialog.findViewById(R.id.price_check);
        TextView dateEditText = searchDialog.findViewById(R.id.edit_date_check);
        ImageView back_btn = searchDialog.findViewById(R.id.img_back);
        Button search = searchDialog.findViewById(R.id.search);
        Button cancel_btn = searchDialog.findViewById(R.id.cancel_search);
        namefamily.setText(searchName);
        numcheck.setText(searchNumber);
        pricecheck.setText(searchPrice);
        dateEditText.setText(dateText[0]);
        // The watcher formats the price with grouping commas while typing; the commas are stripped
        // again when the search is applied.
        pricecheck.addTextChangedListener(new CurrencyTextWatcher(pricecheck, "#,###"));

        // The reset button is shown only while at least one filter is non-empty, matching the
        // condition onBackPressed uses.
        cancel_btn.setVisibility(searchNumber.length() > 0 || dateText[0].length() > 0 || searchName.length() > 0 || searchPrice.length() > 0 ? View.VISIBLE : View.GONE);
        View.OnClickListener searchClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date filter is not read here; dateText[0] is already updated by the date
                // picker the moment its OK is pressed.
                searchName = namefamily.getText().toString();
                searchNumber = numcheck.getText().toString();
                // Stores the bare number, e.g. "1,250,000" becomes "1250000", so it can be written
                // back into the field and reformatted next time.
                searchPrice = pricecheck.getText().toString().replace(",", "");
                // Re-clicking the current tab builds a new fragment; only searchName is passed to
                // newInstance, while the other filters stay in this activity's public fields.
                switch (selectedTab) {
                    case 1:
                        longTab.callOnClick();
                        break;

                    case 2:
                        sportTab.callOnClick();
                        break;
                    case 3:
                        middleTab.callOnClick();
                        break;
                    case 4:
                        shortTab.callOnClick();
                        break;
                    // For tab 0 nothing is reloaded, though the filter fields are still updated
                    // and the dialog closes.
                    default:
                        break;
                }
                searchDialog.dismiss();
            }
        };
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears all four filters, including the date, then reloads the current tab
                // exactly as the back key does.
                searchName = "";
                searchNumber = "";
                searchPrice = "";
                dateText[0] = "";

                switch (selectedTab) {
                    case 1:
                        longTab.callOnClick();
                        break;
                    case 2:
                        sportTab.callOnClick();
                        break;
                    case 3:
                        middleTab.callOnClick();
                        break;
                    case 4:
                        shortTab.callOnClick();
                        break;
                    default:
                        break;
                }
                searchDialog.dismiss();
            }
        };
        cancel_btn.setOnClickListener(cancelClick);
        search.setOnClickListener(searchClick);
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing dateText lets the picker write the chosen date straight into the shared
                // filter and show it in this dialog's field; with hasTime false the null time and
                // switch are not touched.
                showDateTimePicker(false, dateEditText, dateText, null, null);
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with this button keeps any date already picked in dateText[0] but does
                // not apply the text fields or reload the tab.
                searchDialog.dismiss();
            }
        });
        searchDialog.show();
    }
}
