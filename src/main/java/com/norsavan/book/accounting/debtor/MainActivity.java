/*
 * Shows the debtor ledger screen: a bottom bar of five tabs, each swapping its own fragment into
 * the container, plus a search dialog and a date picker dialog. On start it may send the user to a
 * fingerprint screen and show a purchase dialog, and either one can close the activity. It also
 * loads the current book id and title from preferences, creating a default book in the database
 * when none has been chosen yet. The search filters are kept as fields; the search dialog, the
 * back button and the tab handlers work together by changing those fields and then firing the
 * current tab's click handler, which builds a new fragment.
 */
package com.norsavan.book.accounting.debtor;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.norsavan.book.accounting.debtor.adapter.Book;
import com.norsavan.book.accounting.debtor.database.DebtorDatabase;
import com.norsavan.book.accounting.debtor.debtorlist.DebtorGiveFragment;
import com.norsavan.book.accounting.debtor.debtorlist.DebtorListFragment;
import com.norsavan.book.accounting.debtor.debtorlist.DebtorListFragment2;
import com.norsavan.book.accounting.debtor.debtorlist.DebtorListFragment3;
import com.norsavan.book.accounting.debtor.debtorlist.DebtorReportFragment;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.webShow;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    ImageView imgBack;
    ImageView imgSearch;


    LinearLayout archiveLayout;
    LinearLayout longLayout;
    LinearLayout middleLayout;
    LinearLayout shortLayout;
    LinearLayout sportLayout;

    FragmentTransaction fragmentTransaction;

    DebtorDatabase debtorDatabase;

    /**
     * Index of the active tab, from 0 to 4. It is the same index passed to updateTabStyles and
     * tested by the switch statements in the search and back handlers.
     */
    int selectedTab = 0;
    /**
     * Zero means no book is known yet. It stays zero if creating the default book fails.
     */
    public Integer debtorBookId = 0;
    public String debtorBookTitle = "";

    /**
     * Resource id of the tab layout clicked last. It is only ever assigned in this class.
     */
    int selectedViewId;
    /**
     * One-element arrays so that showDatePicker can write the chosen date into slot 0 through the
     * array reference. An empty string means no date filter.
     */
    public String[] dateFromValue = {""};
    public String[] dateToValue = {""};
    /**
     * An empty string means that filter is not set. The cancel button's visibility and the back
     * handler both test every one of these for length > 0.
     */
    public String searchName = "";
    public String searchNumber = "";
    public String searchFromPrice = "";
    public String searchToPrice = "";

    /**
     * Highlighted icons, indexed like tabIconViews: entry i belongs to the tab whose ImageView id
     * is tabIconViews[i].
     */
    private int[] tabIcons = {
            R.drawable.debtor_report_blue,
            R.drawable.debtor_archive_blue,
            R.drawable.debtor_home_blue,
            R.drawable.debtor_in_blue,
            R.drawable.debtor_out_blue
    };

    /**
     * Labels written into each tab's TextView on every updateTabStyles call, in the same index
     * order as tabIconViews.
     */
    private String[] tabTitles = {
            "گزارش",
            "تسویه",
            "همه",
            "طلبکار",
            "بدهکار"
    };
    /**
     * Icons for tabs that are not selected, in the same index order as tabIcons.
     */
    private int[] tabUnselectedIcons = {
            R.drawable.success_sayer_white,
            R.drawable.check_archive_white,
            R.drawable.success_home_white,
            R.drawable.in_com_ic,
            R.drawable.debtor_out_white
    };

    Context context;
    Dialog searchDialog = null;
    Dialog dateDialog = null;

    /**
     * The order of these ids fixes the tab indices: archive 0, long 1, sport 2, middle 3, short 4.
     * The tab click handlers pass exactly these numbers, so reordering this array means changing
     * them too.
     */
    Integer [] tabIconViews = {R.id.archive_img,R.id.long_img,R.id.sport_img,R.id.middle_img,R.id.short_img};
    Integer [] tabTextViews = {R.id.archive_txt,R.id.long_txt,R.id.sport_txt,R.id.middle_txt,R.id.short_txt};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main14);

        // The status and navigation bar color setters only exist from API 21 on, so older devices
        // keep the theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.work_color));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.work_color));
        }
        G.initActivity(this);
        context = MainActivity.this;

        // When fingerprint protection is enabled for this section, the lock screen opens with
        // request code 777. onActivityResult closes this activity unless the lock screen reports
        // success.
        if (G.preferences.getBoolean("finger_debt", false)) {

            Intent intent = new Intent(MainActivity.this, Finger_sequrity.class);
            intent.putExtra("type", 10);
            startActivityForResult(intent, 777);
        }

        dialogHelper = new DialogHelper(MainActivity.this);
        // Without an active subscription a purchase dialog is shown. When it closes, the activity
        // finishes unless the subscription became active in the meantime.
        if (!G.isVip1Active()){
            dialogHelper.showShopTreeDialog("https://site.example/hesabdari/", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVip1Active()) finish();
                }
            });
        }
        imgBack = findViewById(R.id.img_back);
        imgSearch = findViewById(R.id.img_search);

        archiveLayout = findViewById(R.id.linear_archive);
        longLayout = findViewById(R.id.linear_long);
        middleLayout = findViewById(R.id.linear_middle);
        shortLayout = findViewById(R.id.linear_short);
        sportLayout = findViewById(R.id.linear_sport);


        debtorDatabase = new DebtorDatabase(MainActivity.this);

        // A stored id of 0 means no book has been chosen. The code then falls back to the first
        // book in the database and saves its id and title, so later launches take the else branch.
        if (G.preferences.getInt("debtor_book_id", 0) == 0) {

            Book book = debtorDatabase.getFirstBook();
            // stays false when the default book could not be created
            boolean bookReady = true;


            // A bookId of 0 from getFirstBook is treated as "no book exists". A default book is
            // inserted and read back so that its database-assigned id is picked up.
            if (book.bookId == 0) {
                book.title = "دفتر حساب شخصی";

                // A return value of 0 or less is treated as a failed insert. The flag then stays
                // false, nothing is saved, and the next launch tries again.
                if (debtorDatabase.insertBook(book) > 0) {
                    book = debtorDatabase.getFirstBook();


                } else {
                    bookReady = false;
                }


            }
            // The preferences are written only when a real book is available, so a failed insert
            // never stores id 0 as if it had been chosen.
            if (bookReady) {
                debtorBookId = book.bookId;
                debtorBookTitle = book.title;
                G.preferences.edit().putInt("debtor_book_id", debtorBookId).apply();
                G.preferences.edit().putString("debtor_book_title", debtorBookTitle).apply();
            }
        } else {
            debtorBookId = G.preferences.getInt("debtor_book_id", 0);
            debtorBookTitle = G.preferences.getString("debtor_book_title", "");
        }

        // Every tab handler follows the same steps: restyle the bar, record the index, replace the
        // container with a fresh fragment, and remember the clicked layout. The search and back
        // handlers reuse these handlers to reload a tab.
        archiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTabStyles(0);

                selectedTab = 0;
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, DebtorReportFragment.newInstance(""), "music");
                // Each tab switch is pushed onto the back stack. Because onBackPressed never calls
                // super, the back button does not pop these entries.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                selectedViewId = R.id.linear_archive;
            }
        });
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTabStyles(1);
                selectedTab = 1;
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, DebtorListFragment.newInstance(""), "meditation");
                fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                selectedViewId = R.id.linear_long;
            }
        });
        middleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTabStyles(3);

                selectedTab = 3;
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, DebtorGiveFragment.newInstance(""), "say");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                selectedViewId = R.id.linear_middle;
            }
        });
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTabStyles(4);

                selectedTab = 4;
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, DebtorListFragment2.newInstance(""), "padcast");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                selectedViewId = R.id.linear_short;
            }
        });


        sportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateTabStyles(2);
                selectedTab = 2;
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.viewpager, DebtorListFragment3.newInstance(""), "sport");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                selectedViewId = R.id.linear_sport;
            }
        });
        // Runs only after every listener is set. It opens tab 2, the sport layout, as the start
        // tab, and this also sets selectedTab and the bar styling.
        sportLayout.callOnClick();

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSearchDialog("");

            }
        });

        // Closes the screen directly, without the filter-clearing step that onBackPressed
        // performs.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView ic_work_list = findViewById(R.id.ic_work_list2);
        ic_work_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://site.example/movafaghiat/aparat/video-251/clock.html");
                startActivity(intent);
            }
        });


        if (getIntent().getExtras() != null) {
            String show = getIntent().getExtras().getString("show");

        }

    }

    /**
     * Restyles all five tabs in one pass: the tab at selectedIndex gets its highlighted icon and
     * dark text, and every other tab gets its plain icon and muted text. selectedIndex must be
     * between 0 and 4 to highlight a tab; any other value leaves all tabs plain.
     */
    private void updateTabStyles(int selectedIndex) {
        for (int i = 0; i < tabIconViews.length; i++) {
            ImageView iconView = findViewById(tabIconViews[i]);
            TextView textView = findViewById(tabTextViews[i]);

            textView.setText(tabTitles[i]);

            if (selectedIndex == i) {

                iconView.setImageResource(tabIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.verydarkblue));

            } else {
                iconView.setImageResource(tabUnselectedIcons[i]);
                textView.setTextColor(getResources().getColor(R.color.tab_unselect));

            }

        }
    }

    /**
     * Opens a Jalali date dialog that starts on today's date and, when withTime is true, on the
     * current time. On OK it writes the result into dateValues[0], and into timeValues[0] when
     * withTime is true, and shows it in target. timeValues must not be null when withTime is true.
     * switchButton is not used in this method.
     */
    public void showDatePicker(final boolean withTime, final TextView target, final String[] dateValues, final String[] timeValues, final SwitchButton switchButton){

        dateDialog = new Dialog(context);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setContentView(R.layout.popup_dateandtime_blue);



        LinearLayout rootLayout = dateDialog.findViewById(R.id.rootLayout);


        Animation zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);

        final NumberPicker month_picker = dateDialog.findViewById(R.id.month_picker);
        final NumberPicker year_picker = dateDialog.findViewById(R.id.year_picker);
        final NumberPicker day_picker = dateDialog.findViewById(R.id.day_picker);

        final NumberPicker hours_picker = dateDialog.findViewById(R.id.houre_picker);
        final NumberPicker min_picker = dateDialog.findViewById(R.id.min_picker);

        RelativeLayout relSec1 = dateDialog.findViewById(R.id.rel_sec1);

        Button okBtn = dateDialog.findViewById(R.id.ok_btn);



        zoomInAnimation.setDuration(200);
        rootLayout.startAnimation(zoomInAnimation);
        G.scaleWidth(rootLayout, 1.1764706f, true);


        // Pads the displayed numbers to two digits, so 5 is shown as "05". It only affects the
        // display: the values written on OK are not padded.
        android.widget.NumberPicker.Formatter mFormatter = new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = String.format("%02d", value);
                return tmpStr;
            }
        };




        // The year picker covers Jalali years 1399 to 1430. The pickers start on today's date
        // converted to Jalali below.
        year_picker.setMinValue(1399);
        year_picker.setMaxValue(1430);

        month_picker.setMinValue(1);
        month_picker.setMaxValue(12);
        month_picker.setFormatter(mFormatter);

        day_picker.setMinValue(1);
        day_picker.setMaxValue(31);
        day_picker.setFormatter(mFormatter);

        hours_picker.setMinValue(0);
        hours_picker.setMaxValue(23);
        hours_picker.setFormatter(mFormatter);

        min_picker.setMinValue(0);
        min_picker.setMaxValue(59);
        min_picker.setFormatter(mFormatter);



        // For a date-only pick, the time section is hidden. The hour and minute pickers still get
        // filled in, but their values are never read.
        if (!withTime){
            relSec1.setVisibility(View.GONE);
        }


        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // The Gregorian month from Calendar is zero-based, so 1 is added before the conversion.
        // For example, a Calendar month of 2, which is March, is passed as 3.
        final String PersianCalendarString = DateConverter.toJalaliString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),"/");

        final String [] dateArray = PersianCalendarString.split("/"); // first is year --- second is month --- third is day

        int currentYear = Integer.parseInt(dateArray[0]);
        int currentMonth = Integer.parseInt(dateArray[1]);
        int currentDay = Integer.parseInt(dateArray[2]);

        year_picker.setValue(currentYear);
        month_picker.setValue(currentMonth);
        day_picker.setValue(currentDay);
        // This call comes after the year, month and day values have all been set.
        DateConverter.limitDayPicker(year_picker, month_picker, day_picker);



        // The current time is formatted and then split on the dash. For example, "09-05" gives
        // hour 9 and minute 5.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH-mm");

        String currentTime = simpleTimeFormat.format(new Date()) ;
        String [] timeArray = currentTime.split("-");

        int currentMinute = Integer.parseInt(timeArray[1]);
        int currentHour = Integer.parseInt(timeArray[0]);

        min_picker.setValue(currentMinute);
        hours_picker.setValue(currentHour);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!withTime) {
                    // The date is built without padding, so year 1402, month 3 and day 5 give
                    // "1402/3/5". The same string is written to the shared slot and to the text
                    // view.
                    dateValues[0] = year_picker.getValue() + "/" + month_picker.getValue() + "/" + day_picker.getValue();
                    target.setText(year_picker.getValue() + "/" + month_picker.getValue() + "/" + day_picker.getValue());
                }else {
                    // With time the text view also gets the time after a separator label, while
                    // dateValues[0] and timeValues[0] each hold only their own part, for example
                    // "1402/3/5" and "9:5".
                    dateValues[0] = year_picker.getValue() + "/" + month_picker.getValue() + "/" + day_picker.getValue();
                    timeValues[0] = hours_picker.getValue() + ":" + min_picker.getValue();
                    target.setText(year_picker.getValue() + "/" + month_picker.getValue() + "/" + day_picker.getValue() + " ساعت " + hours_picker.getValue() + ":" + min_picker.getValue());
                }

                dateDialog.dismiss();
            }
        });


        dateDialog.show();
    }

    /**
     * Builds the search dialog from the current filter fields. Text filters are stored only when
     * Search is pressed, but a date chosen in the date picker is written into its shared slot as
     * soon as OK is tapped, even if this dialog is later closed with the back image.
     */
    public void showSearchDialog(final String query){


        searchDialog = new Dialog(context);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        searchDialog.setCancelable(true);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setContentView(R.layout.popup_debtor_search);



        LinearLayout rootLayout = searchDialog.findViewById(R.id.rootLayout);


        Animation zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);


        zoomInAnimation.setDuration(200);
        rootLayout.startAnimation(zoomInAnimation);
        G.scaleWidth(rootLayout, 1.1764706f, true);


        final EditText etName = searchDialog.findViewById(R.id.namefamily);
        final EditText etNum = searchDialog.findViewById(R.id.num_check);
        final EditText etFrom = searchDialog.findViewById(R.id.from_price);
        final EditText etTo = searchDialog.findViewById(R.id.to_price);

        final TextView tvDateTo = searchDialog.findViewById(R.id.edit_date_to);
        final TextView tvDateFrom= searchDialog.findViewById(R.id.edit_date_from);

        ImageView backImg = searchDialog.findViewById(R.id.img_back);

        Button searchBtn = searchDialog.findViewById(R.id.search);
        Button cancelBtn = searchDialog.findViewById(R.id.cancel_search);

        // The price fields get thousands separators while typing. The commas are stripped again
        // when the values are stored, so "1,250,000" is kept as "1250000".
        final CurrencyTextWatcher priceWatcher = new CurrencyTextWatcher(etFrom, "#,###");
        etFrom.addTextChangedListener(priceWatcher);
        final CurrencyTextWatcher priceWatcher2 = new CurrencyTextWatcher(etTo, "#,###");
        etTo.addTextChangedListener(priceWatcher2);

        etName.setText(searchName);
        etNum.setText(searchNumber);
        etFrom.setText(searchFromPrice);
        etTo.setText(searchToPrice);

        tvDateTo.setText(dateToValue[0]);
        tvDateFrom.setText(dateFromValue[0]);

        // The clear button is shown only when at least one of the six filters is non-empty.
        cancelBtn.setVisibility(searchNumber.length() > 0 || dateFromValue[0].length() > 0 || dateToValue[0].length() > 0 || searchName.length() > 0 || searchFromPrice.length() > 0 || searchToPrice.length() > 0 ? View.VISIBLE : View.GONE);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                searchName = etName.getText().toString();
                searchNumber = etNum.getText().toString();
                searchFromPrice = etFrom.getText().toString().replace(",", "");
                searchToPrice = etTo.getText().toString().replace(",", "");


                // The current tab is reloaded by firing its click handler, which builds a new
                // fragment after the filters have changed. There is no case 0, so the report tab
                // is not reloaded.
                switch (selectedTab){
                    case 1:
                        longLayout.callOnClick();
                        break;

                    case 2:
                        sportLayout.callOnClick();
                        break;

                    case 3:
                        middleLayout.callOnClick();
                        break;

                    case 4:
                        shortLayout.callOnClick();
                        break;

                }

                searchDialog.dismiss();
            }
        });

        // Clears all six filters, including both date slots, and then reloads the current tab in
        // the same way as the Search button.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                searchName = "";
                searchNumber = "";
                searchToPrice = "";
                searchFromPrice = "";
                dateFromValue[0] = "";
                dateToValue[0] = "";


                switch (selectedTab){
                    case 1:
                        longLayout.callOnClick();
                        break;

                    case 2:
                        sportLayout.callOnClick();
                        break;

                    case 3:
                        middleLayout.callOnClick();
                        break;

                    case 4:
                        shortLayout.callOnClick();
                        break;

                }

                searchDialog.dismiss();
            }
        });

        // The picker writes into the dateToValue array, so the chosen date stays in that slot
        // after this dialog is closed and is shown again when the dialog is reopened.
        tvDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDatePicker(false, tvDateTo, dateToValue, null, null);


            }
        });
        tvDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(false, tvDateFrom, dateFromValue, null, null);
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDialog.dismiss();
            }
        });
        searchDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fingerprint request handled here is checked. It counts as passed only when the
        // result is RESULT_OK, data is not null, and the boolean extra "result" is true. A
        // cancelled screen or missing data closes the activity.
        if (requestCode == 777) {


            boolean result = resultCode == RESULT_OK && data != null && data.getBooleanExtra("result", false);
            if (!result) {
                finish();
            }
        }
    }

    DialogHelper dialogHelper;

    /**
     * With any filter active, the first back press clears every filter and reloads the current
     * tab, and a second press closes the screen. super is never called, so the fragment back stack
     * built by the tab handlers is never popped.
     */
    @Override
    public void onBackPressed() {


        if (searchNumber.length() > 0 || dateToValue[0].length() > 0 || dateFromValue[0].length() > 0 || searchName.length() > 0 || searchToPrice.length() > 0 || searchFromPrice.length() > 0) {


            searchName = "";
            searchNumber = "";
            searchToPrice = "";
            searchFromPrice = "";
            dateToValue[0] = "";
            dateFromValue[0] = "";


            switch (selectedTab) {
                case 1:
                    longLayout.callOnClick();
                    break;

                case 2:
                    sportLayout.callOnClick();
                    break;

                case 3:
                    middleLayout.callOnClick();
                    break;

                case 4:
                    shortLayout.callOnClick();
                    break;

            }

        } else {
            finish();
        }

    }

}
