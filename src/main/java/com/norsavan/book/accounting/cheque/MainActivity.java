/*
 * Runs the cheque section: a bottom bar of five tabs swaps list, archive and report fragments into
 * R.id.viewpager, and dialogs handle filtering, date picking and the details of one cheque.
 * onCreate may start a fingerprint check and a purchase dialog, wires the tabs, opens the tab at
 * position 2 and, when launched with a "show" extra, opens that cheque's detail dialog. The four
 * public filter fields and the int what are shared state. The search dialog and the back button
 * change the filters, then act(what) re-clicks the current tab so its fragment is rebuilt. The
 * detail dialog reloads the tab the same way after a delete or a status change.
 */
package com.norsavan.book.accounting.cheque;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.G;
import com.norsavan.book.NumberPicker;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.activity.Add_cheque;
import com.norsavan.book.accounting.cheque.activity.ImageViewFullScreen;
import com.norsavan.book.accounting.cheque.archive.ArchiveFragment;
import com.norsavan.book.accounting.cheque.archive.CheckPayFragment;
import com.norsavan.book.accounting.cheque.archive.ChequeListFragment;
import com.norsavan.book.accounting.cheque.archive.ChequeListFragment2;
import com.norsavan.book.accounting.cheque.archive.ChequeReportFragment;
import com.norsavan.book.accounting.cheque.database.ChequeDatabase;
import com.norsavan.book.accounting.cheque.model.Cheque;
import com.norsavan.book.DialogHelper;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.webShow;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Reused by every tab click; each click starts and commits a fresh transaction into this
     * field.
     */
    FragmentTransaction t;
    Context context;

    /**
     * Created in onCreate before the tab listeners run and before showChequeDialog can be called
     * from the launch intent, since showChequeDialog reads it straight away.
     */
    ChequeDatabase chequeDatabase;
    DialogHelper messageDialog;
    ImageView img_back, img_search;
    LinearLayout linear_archive, linear_long, linear_middle, linear_short, linear_sport;
    /**
     * A one-element array rather than a String, so that showDateTimePicker, which receives it as
     * its date parameter, can write the picked date back into this field from its OK listener. The
     * search dialog's date row therefore updates the filter as soon as a date is picked.
     */
    public String[] dateFilter = {""};
    /**
     * nameFilter, numberFilter, priceFilter and dateFilter[0] together form the search filter. All four empty means no
     * search is active; onBackPressed and the clear button's visibility both test this.
     */
    public String nameFilter = "";
    public String numberFilter = "";
    public String priceFilter = "";
    /**
     * imageId2, textId, btn, icon1 and icon2 are parallel arrays indexed by tab position: 0
     * archive_img, 1 long_img, 2 sport_img, 3 middle_img, 4 short_img. selectItem walks them
     * together, so all five must keep the same length and order, and that same index is the value
     * stored in what.
     */
    Integer[] imageId2 = {R.id.archive_img, R.id.long_img, R.id.sport_img, R.id.middle_img, R.id.short_img};
    Integer[] textId = {R.id.archive_txt, R.id.long_txt, R.id.sport_txt, R.id.middle_txt, R.id.short_txt};
    /**
     * Position of the tab last clicked, using selectItem's indexing; act, the delete handler and
     * the state buttons switch on it to reload the visible tab. It starts at 0, but onCreate sets
     * it to 2 at once through linear_sport.callOnClick.
     */
    int what = 0;
    private String[] btn = {"گزارش", "بایگانی", "همه", "دریافتی", "پرداختی"};
    /**
     * Icons for the selected tab; icon2 holds the matching icons for unselected tabs, in the same
     * order.
     */
    private int[] icon1 = new int[]{
            R.drawable.check_sayer_brown
            , R.drawable.check_archive_brown
            , R.drawable.ic_home_brown
            , R.drawable.check_give_berown
            , R.drawable.check_pay_brown
    };
    private int[] icon2 = new int[]{
            R.drawable.success_sayer_white
            , R.drawable.check_archive_white
            , R.drawable.success_home_white
            , R.drawable.check_give_white
            , R.drawable.check_pay_white
    };
    /**
     * Layout id of the last tab clicked, set at the end of each tab listener.
     */
    int selected;
    /**
     * Each field holds the latest instance of its dialog; the listeners inside each dialog dismiss
     * it through the field.
     */
    Dialog dialog = null, dialogDate = null, dialogChicke = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 777 is the Finger_sequrity launch from onCreate. Only a RESULT_OK reply is
        // inspected: an absent or false "result" extra closes the activity, while any other result
        // code leaves it open.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 777) {
            if (!data.getBooleanExtra("result", false)) {
                finish();
            }
        }
    }

    /**
     * Reloads the tab at position what by simulating a click on it, which runs selectItem again
     * and replaces the fragment with a new instance. Position 0 has no action, so the report tab
     * is not rebuilt. The mapping does not follow the view names: 1 is linear_long, 2
     * linear_sport, 3 linear_middle, 4 linear_short.
     */
    private void act(int what) {
        switch (what) {
            case 0:
                //گزارش
                break;
            case 1:
                //بایگانی
                linear_long.callOnClick();
                break;
            case 2:
                //همه
                linear_sport.callOnClick();
                break;
            case 3:
                //دریافتی
                linear_middle.callOnClick();
                break;
            case 4:
                //پرداختی
                linear_short.callOnClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If any of the four filters is set, back clears them all and reloads the current tab
        // instead of leaving; if none is set it finishes. super.onBackPressed is never called, so
        // back never pops the fragment back stack that the tab clicks build up.
        if (numberFilter.length() > 0 || dateFilter[0].length() > 0 || nameFilter.length() > 0 || priceFilter.length() > 0) {
            nameFilter = "";
            numberFilter = "";
            priceFilter = "";
            dateFilter[0] = "";
            act(what);
        } else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main10);

        // The status and navigation bar colour setters need API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.browndarkmain));
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.browndarkmain));
        }

        G.initActivity(this);
        context = this;

        // When the finger_check preference is on, the fingerprint screen is started for result
        // with type 10. The activity keeps building its UI meanwhile, and onActivityResult decides
        // whether to close.
        if (G.preferences.getBoolean("finger_check", false)) {
            Intent i = new Intent(this, Finger_sequrity.class);
            i.putExtra("type", 10);
            startActivityForResult(i, 777);
        }

        messageDialog = new DialogHelper(this);

        // Without an active VIP1 state the shop dialog is shown. On dismissal the state is checked
        // again and the activity closes unless it has become active.
        if (!G.isVip1Active()) {
            messageDialog.showShopTreeDialog("https://vendor.example/hesabdari/", new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!G.isVip1Active())
                        finish();
                }
            });
        }

        img_back = findViewById(R.id.img_back);
        img_search = findViewById(R.id.img_search);
        linear_archive = findViewById(R.id.linear_archive);
        linear_long = findViewById(R.id.linear_long);
        linear_middle = findViewById(R.id.linear_middle);
        linear_short = findViewById(R.id.linear_short);
        linear_sport = findViewById(R.id.linear_sport);

        chequeDatabase = new ChequeDatabase(this);

        // Each tab listener follows the same steps: highlight its position, store it in what,
        // replace the viewpager container with a new fragment under a fixed tag with a fade, push
        // the transaction on the back stack, and record its layout id. Moving a tab to another
        // position means changing selectItem's arrays, act and the three switch copies in
        // showChequeDialog together.
        linear_archive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectItem(0);
                what = 0;
                t = getFragmentManager().beginTransaction();
                t.replace(R.id.viewpager, ChequeReportFragment.newInstance(""), "music");
                t.addToBackStack(null);
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.commit();
                selected = R.id.linear_archive;
            }
        });
        linear_long.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectItem(1);
                what = 1;
                t = getFragmentManager().beginTransaction();
                t.replace(R.id.viewpager, ArchiveFragment.newInstance(""), "meditation");
                t.addToBackStack(null);
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.commit();
                selected = R.id.linear_long;
            }
        });
        linear_middle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectItem(3);
                what = 3;
                t = getFragmentManager().beginTransaction();
                t.replace(R.id.viewpager, ChequeListFragment.newInstance(""), "say");
                t.addToBackStack(null);
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.commit();
                selected = R.id.linear_middle;
            }
        });
        linear_short.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectItem(4);
                what = 4;
                t = getFragmentManager().beginTransaction();
                t.replace(R.id.viewpager, CheckPayFragment.newInstance(""), "padcast");
                t.addToBackStack(null);
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.commit();
                selected = R.id.linear_short;
            }
        });
        linear_sport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectItem(2);
                what = 2;
                t = getFragmentManager().beginTransaction();
                t.replace(R.id.viewpager, ChequeListFragment2.newInstance(""), "sport");
                t.addToBackStack(null);
                t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                t.commit();
                selected = R.id.linear_sport;
            }
        });

        // Must come after the listener setup above; it opens the tab at position 2 as the default
        // and sets what to 2.
        linear_sport.callOnClick();

        img_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showSearchDialog("");
            }
        });
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        ImageView ic_work_list2 = findViewById(R.id.ic_work_list2);
        ic_work_list2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, webShow.class);
                intent.putExtra("link", "https://vendor.example/movafaghiat/aparat/video-251/clock.html");
                startActivity(intent);
            }
        });

        // A launch with a non-null "show" extra opens the detail dialog for the cheque whose id is
        // in the "id" extra; only the presence of "show" matters.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("show") != null) {
            showChequeDialog(getIntent().getExtras().getString("id"));
        }
    }

    /**
     * Builds the filter dialog, prefilled from the current filters. Search copies name, number and
     * price into the filter fields and reloads the current tab. Clear empties all four filters and
     * reloads. The date row writes dateFilter directly through showDateTimePicker.
     */
    public void showSearchDialog(String str) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.popup_cheque_search);

        LinearLayout rootLayout = dialog.findViewById(R.id.rootLayout);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.zoomin);
        myFadeInAnimation.setDuration(200);
        rootLayout.startAnimation(myFadeInAnimation);
        G.scaleWidth(rootLayout, 1.1764706f, true);

        EditText ed_namefamily, ed_num_check, ed_price_check;
        TextView ed_date_check;
        ImageView img_back;
        Button search, cancel_search;

        ed_namefamily = dialog.findViewById(R.id.namefamily);
        ed_num_check = dialog.findViewById(R.id.num_check);
        ed_price_check = dialog.findViewById(R.id.price_check);
        ed_date_check = dialog.findViewById(R.id.edit_date_check);
        img_back = dialog.findViewById(R.id.img_back);
        search = dialog.findViewById(R.id.search);
        cancel_search = dialog.findViewById(R.id.cancel_search);

        ed_namefamily.setText(nameFilter);
        ed_num_check.setText(numberFilter);
        ed_price_check.setText(priceFilter);
        ed_date_check.setText(dateFilter[0]);

        // Formats the price field with grouping commas as the user types, using the "#,###"
        // pattern.
        ed_price_check.addTextChangedListener(new CurrencyTextWatcher(ed_price_check, "#,###"));
        // The clear button shows only when at least one filter is set, the same test that
        // onBackPressed uses.
        cancel_search.setVisibility((numberFilter.length() > 0 || dateFilter[0].length() > 0 || nameFilter.length() > 0 || priceFilter.length() > 0) ? View.VISIBLE : View.GONE);
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                nameFilter = ed_namefamily.getText().toString();
                numberFilter = ed_num_check.getText().toString();
                // Strips the grouping commas that the watcher inserted, so "1,250,000" is stored
                // as "1250000".
                priceFilter = ed_price_check.getText().toString().replace(",", "");
                act(what);
                dialog.dismiss();
            }
        });
        cancel_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                nameFilter = "";
                numberFilter = "";
                priceFilter = "";
                dateFilter[0] = "";
                act(what);
                dialog.dismiss();
            }
        });

        ed_date_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With isTime false the time row is hidden and the null time array and switch are
                // never touched; the picked date goes into dateFilter[0] and into the dialog's
                // date text.
                showDateTimePicker(false, ed_date_check, dateFilter, null, null);
            }
        });
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a Jalali date picker, with hour and minute too when isTime is true, starting at the
     * current date and time. On OK it writes the date as year/month/day into date[0], the time as
     * hour:minute into time[0] when isTime is true, and a display string into tv. Callers must
     * pass a non-null time array when isTime is true, because the OK listener writes into it.
     */
    public void showDateTimePicker(boolean isTime, TextView tv, String[] date, String[] time, SwitchButton switchButton) {
        dialogDate = new Dialog(context);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDate.setCancelable(true);
        dialogDate.setCanceledOnTouchOutside(true);

        dialogDate.setContentView(R.layout.popup_dateandtime);

        LinearLayout rootLayout = dialogDate.findViewById(R.id.rootLayout);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.zoomin);
        myFadeInAnimation.setDuration(200);
        rootLayout.startAnimation(myFadeInAnimation);
        G.scaleWidth(rootLayout, 1.1764706f, true);

        final NumberPicker mon_picker = dialogDate.findViewById(R.id.month_picker);
        final NumberPicker year_picker = dialogDate.findViewById(R.id.year_picker);
        final NumberPicker day_picker = dialogDate.findViewById(R.id.day_picker);
        final NumberPicker houre_picker = dialogDate.findViewById(R.id.houre_picker);
        final NumberPicker min_picker = dialogDate.findViewById(R.id.min_picker);
        final RelativeLayout rel_sec1 = dialogDate.findViewById(R.id.rel_sec1);
        Button ok_btn = dialogDate.findViewById(R.id.ok_btn);
        // Pads month, day, hour and minute to two digits for display only; the strings built on OK
        // are not padded.
        com.norsavan.book.NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        };
        // Years run from 1399 to 1430 on the Jalali calendar; months 1 to 12 and days 1 to 31 are
        // set before DateConverter.limitDayPicker is applied.
        year_picker.setMinValue(1399);
        year_picker.setMaxValue(1430);
        mon_picker.setMinValue(1);
        mon_picker.setMaxValue(12);
        mon_picker.setFormatter(formatter);
        day_picker.setMinValue(1);
        day_picker.setMaxValue(31);
        day_picker.setFormatter(formatter);
        houre_picker.setMinValue(0);
        houre_picker.setMaxValue(23);
        houre_picker.setFormatter(formatter);
        min_picker.setMinValue(0);
        min_picker.setMaxValue(59);
        min_picker.setFormatter(formatter);

        if (!isTime)
            rel_sec1.setVisibility(View.GONE);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat st = new SimpleDateFormat("dd/MM/yyyy");
        // Converts today's Gregorian date to a Jalali string with "/" separators (Calendar.MONTH
        // is zero-based, hence + 1), then splits it to seed the three pickers: index 0 is the
        // year, 1 the month, 2 the day.
        String n = DateConverter.toJalaliString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), "/");
        year_picker.setValue(Integer.parseInt(n.split("/")[0]));
        mon_picker.setValue(Integer.parseInt(n.split("/")[1]));
        day_picker.setValue(Integer.parseInt(n.split("/")[2]));
        DateConverter.limitDayPicker(year_picker, mon_picker, day_picker);

        Date d = new Date(Calendar.getInstance().getTimeInMillis());
        // Formatting the current time as HH-mm and splitting on "-" gives the hour at index 0 and
        // the minute at index 1; "09-05" seeds hour 9 and minute 5.
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");
        n = sdf.format(d);
        min_picker.setValue(Integer.parseInt(n.split("-")[1]));
        houre_picker.setValue(Integer.parseInt(n.split("-")[0]));

        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isTime) {
                    // Values are joined without padding, so year 1402, month 7, day 5 is stored as
                    // "1402/7/5".
                    date[0] = year_picker.getValue() + "/" + mon_picker.getValue() + "/" + day_picker.getValue();
                    tv.setText(year_picker.getValue() + "/" + mon_picker.getValue() + "/" + day_picker.getValue());
                } else {
                    date[0] = year_picker.getValue() + "/" + mon_picker.getValue() + "/" + day_picker.getValue();
                    // The time is joined the same way, so hour 9 and minute 5 become "9:5"; tv
                    // shows the date, then a label and the same time.
                    time[0] = houre_picker.getValue() + ":" + min_picker.getValue();
                    tv.setText(year_picker.getValue() + "/" + mon_picker.getValue() + "/" + day_picker.getValue() + " " + "ساعت " + houre_picker.getValue() + ":" + min_picker.getValue());
                }
                dialogDate.dismiss();
            }
        });

        dialogDate.show();
    }

    /**
     * Loads one cheque by id and fills the detail dialog: title and logo by kind, grouped amount,
     * Jalali issue and due dates, bank from G's tables, optional number, note and images, the two
     * alarm flags and a status label. Edit opens Add_cheque; delete and the three state buttons
     * change the database and, on success, reload the current tab.
     */
    public void showChequeDialog(String id) {
        dialogChicke = new Dialog(context);
        dialogChicke.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChicke.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogChicke.setCancelable(true);
        dialogChicke.setCanceledOnTouchOutside(true);

        dialogChicke.setContentView(R.layout.popup_show_cheque);
        LinearLayout rootLayout = dialogChicke.findViewById(R.id.rootLayout);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.zoomin);
        myFadeInAnimation.setDuration(200);
        rootLayout.startAnimation(myFadeInAnimation);
        G.scaleWidth(rootLayout, 1.1764706f, true);


        TextView title, check_price, check_date, date_reg, bank_id, id1, p_alarm, o_alarm, des, personport, check_state;
        ImageView logo, check_bank_logo, img_back;
        LinearLayout frontlayout, backlayout, edit, delete, ckeck_state1, ckeck_state2, ckeck_state3, primage;
        FrameLayout frm_num_check;

        title = dialogChicke.findViewById(R.id.title_dialog);
        check_price = dialogChicke.findViewById(R.id.price_check);
        check_date = dialogChicke.findViewById(R.id.date_check);
        date_reg = dialogChicke.findViewById(R.id.date_reg);
        bank_id = dialogChicke.findViewById(R.id.bankid);
        check_bank_logo = dialogChicke.findViewById(R.id.bank_logo);
        id1 = dialogChicke.findViewById(R.id.num_check);
        p_alarm = dialogChicke.findViewById(R.id.p_alarm);
        o_alarm = dialogChicke.findViewById(R.id.o_alarm);
        des = dialogChicke.findViewById(R.id.description);
        personport = dialogChicke.findViewById(R.id.namefamily);
        check_state = dialogChicke.findViewById(R.id.state_check);
        logo = dialogChicke.findViewById(R.id.logo);
        img_back = dialogChicke.findViewById(R.id.img_back);
        primage = dialogChicke.findViewById(R.id.check_image);
        frm_num_check = dialogChicke.findViewById(R.id.frm_num_check);
        frontlayout = dialogChicke.findViewById(R.id.img);
        backlayout = dialogChicke.findViewById(R.id.back_img);
        edit = dialogChicke.findViewById(R.id.edit);
        delete = dialogChicke.findViewById(R.id.delete);
        ckeck_state1 = dialogChicke.findViewById(R.id.state_check1);
        ckeck_state2 = dialogChicke.findViewById(R.id.state_check2);
        ckeck_state3 = dialogChicke.findViewById(R.id.state_check3);

        // The result of getCheque is used without a null check, so the id must name a stored
        // cheque.
        final Cheque cheque = chequeDatabase.getCheque(id);
        // Kind 0 gets one title and the check_give_white logo; every other kind gets the other
        // title and the check_pay_white logo.
        if (cheque.kind == 0) {
            title.setText("چک دریافتی");
            logo.setImageDrawable(getResources().getDrawable(R.drawable.check_give_white));
        } else {
            title.setText("چک پرداختی");
            logo.setImageDrawable(getResources().getDrawable(R.drawable.check_pay_white));
        }

        // thousands separators: insert on the reversed digits, then reverse back
        StringBuilder stringBuilder = new StringBuilder(cheque.amount).reverse();
        // Reversing makes the commas fall every three digits from the right, and the step is 4
        // because each insert adds a character. For "1234567", the reversed "7654321" gets a comma
        // at 3 ("765,4321") and at 7 ("765,432,1"); the loop stops at 11, and reversing gives
        // "1,234,567". Amounts of three digits or fewer get no comma.
        for (int i = 4 - 1; i < stringBuilder.length(); i += 4) {
            if (i < stringBuilder.length())
                stringBuilder.insert(i, ",");
        }
        check_price.setText(stringBuilder.reverse());

        // reference and dueDate are split on "-" into year, month and day, in that order, and
        // converted to Jalali for display; a value without three numeric parts throws here.
        date_reg.setText(DateConverter.toJalaliString(Integer.parseInt(cheque.reference.split("-")[0]), Integer.parseInt(cheque.reference.split("-")[1]), Integer.parseInt(cheque.reference.split("-")[2]), "/"));
        check_date.setText(DateConverter.toJalaliString(Integer.parseInt(cheque.dueDate.split("-")[0]), Integer.parseInt(cheque.dueDate.split("-")[1]), Integer.parseInt(cheque.dueDate.split("-")[2]), "/"));
        // bankIndex is 1-based, so 1 reads the first entry of G.bankIcons and G.bankNames; 0 would
        // index -1 and throw.
        check_bank_logo.setImageResource(G.bankIcons[cheque.bankIndex - 1]);
        bank_id.setText(G.bankNames[cheque.bankIndex - 1]);

        // An empty bank id hides the whole number frame, and an empty note hides the description,
        // so no blank rows are shown.
        if (cheque.bankIds.length() > 0) {
            frm_num_check.setVisibility(View.VISIBLE);
            id1.setText(cheque.bankIds);
        } else {
            frm_num_check.setVisibility(View.GONE);
        }
        if (cheque.note.length() > 0) {
            des.setVisibility(View.VISIBLE);
            des.setText("توضیحات: " + cheque.note);
        } else {
            des.setVisibility(View.GONE);
        }

        personport.setText(cheque.holderName);

        // notifyEnabled drives p_alarm and alarmEnabled drives o_alarm, each shown as one of two
        // fixed labels.
        if (cheque.notifyEnabled) {
            p_alarm.setText("فعال");
        } else {
            p_alarm.setText("غیر فعال");

        }
        if (cheque.alarmEnabled) {
            o_alarm.setText("فعال");
        } else {
            o_alarm.setText("غیر فعال");

        }

        // Status codes 0 to 4 each map to a label; any other value leaves the layout's default
        // text. The overdue test below can still replace it.
        switch (cheque.status) {
            case 0:
                check_state.setText("در انتظار");
                break;
            case 1:
                check_state.setText("پاس شده");
                break;
            case 2:
                check_state.setText("برگشتی");
                break;
            case 3:
                check_state.setText("ابطال");
                break;
            case 4:
                check_state.setText("ضمانت");
                break;
        }
        // c is now with seconds and milliseconds cleared; setting its month from mo, another
        // reading of now, keeps it on the current month.
        Calendar c = Calendar.getInstance(), mo = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.MONTH, mo.get(Calendar.MONTH));

        // dt keeps the current hour and minute but takes the due date's year, month (minus 1,
        // since Calendar months are zero-based) and day. Calendar resolves fields lazily, so
        // setting the day after the month is not clipped by the length of a month in between.
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.YEAR, Integer.parseInt(cheque.dueDate.split("-")[0]));
        dt.set(Calendar.MONTH, Integer.parseInt(cheque.dueDate.split("-")[1]) - 1);
        dt.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cheque.dueDate.split("-")[2]));
        dt.set(Calendar.SECOND, 0);
        dt.set(Calendar.MILLISECOND, 0);
        // With the clock times aligned, diff is positive only when the due day is before today:
        // due yesterday gives about 86400000 ms and the overdue label, while due today gives 0 and
        // keeps the status label. The overdue label replaces whatever the status switch set.
        Long diff = (c.getTimeInMillis() - dt.getTimeInMillis());
        if (diff > 0)
            check_state.setText("گذشته");

        // serial and owner are image file names for the front and back. The image area shows if
        // either is non-empty, and each side shows only when its own name is non-empty.
        if (cheque.serial.length() > 0 || cheque.owner.length() > 0)
            primage.setVisibility(View.VISIBLE);
        else primage.setVisibility(View.GONE);

        if (cheque.serial.length() > 0) {
            frontlayout.setVisibility(View.VISIBLE);
        } else {
            frontlayout.setVisibility(View.GONE);
        }
        if (cheque.owner.length() > 0) {
            backlayout.setVisibility(View.VISIBLE);
        } else {
            backlayout.setVisibility(View.GONE);
        }

        // Each image side opens ImageViewFullScreen with its file name in the "FileName" extra.
        frontlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewFullScreen.class);
                intent.putExtra("FileName", cheque.serial);
                startActivity(intent);
            }
        });

        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewFullScreen.class);
                intent.putExtra("FileName", cheque.owner);
                startActivity(intent);
            }
        });

        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is passed as a String. The dialog closes, but the list is not reloaded
                // here.
                MainActivity.this.startActivity(new Intent(MainActivity.this, Add_cheque.class).putExtra("id", cheque.chequeId + ""));
                dialogChicke.dismiss();
            }
        });

        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChicke.dismiss();
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final DialogHelper confirmDialog = new DialogHelper(MainActivity.this);
                // Deletion runs only after confirmation in a second dialog. On success the current
                // tab is reloaded with the same mapping as act; on failure a toast shows. Both
                // dialogs close either way.
                confirmDialog.showDeleteDialog("آیا میخواهید چک را حذف کنید؟", 9, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chequeDatabase.deleteCheque("" + cheque.chequeId)) {
                            switch (what) {
                                case 0:
                                    break;
                                case 1:
                                    linear_long.callOnClick();
                                    break;
                                case 2:
                                    linear_sport.callOnClick();
                                    break;
                                case 3:
                                    linear_middle.callOnClick();
                                    break;
                                case 4:
                                    linear_short.callOnClick();
                                    break;
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                        }
                        dialogChicke.dismiss();
                        confirmDialog.dismissDialog();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismissDialog();
                    }
                }, "حذف");
            }
        });

        ckeck_state1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three state buttons write status 1, 2 and 3 in turn through updateState,
                // then reload the current tab with the same mapping as act; a failed update shows
                // a toast. The detail dialog closes in both cases.
                if (chequeDatabase.updateState("" + cheque.chequeId, "1")) {
                    switch (what) {
                        case 0:
                            break;
                        case 1:
                            linear_long.callOnClick();
                            break;
                        case 2:
                            linear_sport.callOnClick();
                            break;
                        case 3:
                            linear_middle.callOnClick();
                            break;
                        case 4:
                            linear_short.callOnClick();
                            break;
                    }

                } else {
                    Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                }
                dialogChicke.dismiss();
            }
        });
        ckeck_state2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chequeDatabase.updateState("" + cheque.chequeId, "2")) {
                    switch (what) {
                        case 0:
                            break;
                        case 1:
                            linear_long.callOnClick();
                            break;
                        case 2:
                            linear_sport.callOnClick();
                            break;
                        case 3:
                            linear_middle.callOnClick();
                            break;
                        case 4:
                            linear_short.callOnClick();
                            break;
                    }

                } else {
                    Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                }
                dialogChicke.dismiss();
            }
        });
        ckeck_state3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chequeDatabase.updateState("" + cheque.chequeId, "3")) {
                    switch (what) {
                        case 0:
                            break;
                        case 1:
                            linear_long.callOnClick();
                            break;
                        case 2:
                            linear_sport.callOnClick();
                            break;
                        case 3:
                            linear_middle.callOnClick();
                            break;
                        case 4:
                            linear_short.callOnClick();
                            break;
                    }

                } else {
                    Toast.makeText(MainActivity.this, "خطای در حذف رخ داد", Toast.LENGTH_SHORT).show();
                }
                dialogChicke.dismiss();
            }
        });

        dialogChicke.show();
    }

    /**
     * Highlights the tab at position and dims the others, resetting each tab's label from btn as
     * it goes. A position above 4 leaves every tab dimmed.
     */
    private void selectItem(int position) {

        for (int i = 0; i < imageId2.length; i++) {
            ImageView imageView = findViewById(imageId2[i]);
            TextView textView = findViewById(textId[i]);
            textView.setText(btn[i]);
            if (position == i) {
                imageView.setImageResource(icon1[i]);
                textView.setTextColor(getResources().getColor(R.color.verydarkbrown));
            } else {
                imageView.setImageResource(icon2[i]);
                textView.setTextColor(getResources().getColor(R.color.tab_unselect));
            }
        }

    }

}
