/*
 * Lists the to-do tasks stored for one Jalali day, passed in as year, month and day extras, and
 * offers the same slide-up menu of twelve month links. onCreate converts the day to a Gregorian
 * yyyy-MM-dd key and sets the title. It then gives the result of DoListStore.getTasksByDate for
 * that key to a DoListAdapter in a vertical RecyclerView. toggleMenu and onBackPressed keep
 * menuOpen in step with the menu's position, and back closes an open menu before it closes the
 * screen.
 */
package com.norsavan.book.dolist;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.PageFlipTouchListener;
import com.norsavan.book.R;
import com.norsavan.book.util.DateConverter;
import com.norsavan.book.dolist.database.DoListStore;
import com.norsavan.book.dolist.model.DoListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShowArchive extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Jalali year, month and day as numeric strings from the starting Intent. The month must be
     * 1..12, because it indexes monthNames.
     */
    String selectedYear,selectedMonth,selectedDay;
    ImageView backButton;
    RecyclerView recyclerView;
    DoListStore archiveRepository;
    String[] monthNames={"فروردین","اردیبهشت","خرداد","تیر","مرداد","شهریور","مهر","آبان","آذر","دی","بهمن","اسفند"};
    TextView titleView;
    int[] titleIds={R.id.title1,R.id.title2,R.id.title3,R.id.title4,R.id.title5,R.id.title6,R.id.title7,
            R.id.title8,R.id.title9,R.id.title10,R.id.title11,R.id.title12};
    int[] deleteButtonIds={R.id.del_btn1,R.id.del_btn2,R.id.del_btn3,R.id.del_btn4,R.id.del_btn5,R.id.del_btn6,R.id.del_btn7,
            R.id.del_btn8,R.id.del_btn9,R.id.del_btn10,R.id.del_btn11,R.id.del_btn12};
    FrameLayout menuLayout;
    ImageView pushButton;
    /**
     * Opens the menu to translationY 0, or hides it 540 dp down (e.g. 1620 px at density 3),
     * flipping pushButton around X. menuOpen changes at once rather than when the animation ends.
     */
    private void toggleMenu() {
        if (!menuOpen) {
            menuLayout.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(180).setInterpolator(new DecelerateInterpolator(2));
            menuOpen = true;
        } else {
            float hiddenY = 540 * getResources().getDisplayMetrics().density;
            menuLayout.animate()
                    .translationY(hiddenY)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(0).setInterpolator(new DecelerateInterpolator(2));
            menuOpen = false;
        }
    }

    /**
     * True while the menu is shown. It starts false, which treats the layout's initial position as
     * hidden.
     */
    boolean menuOpen = false;
    @Override
    public void onBackPressed() {
        // Back closes an open menu first and finishes the activity only when the menu is already
        // closed.
        if (menuOpen) {
            float hiddenY = 540 * getResources().getDisplayMetrics().density;
            menuLayout.animate()
                    .translationY(hiddenY)
                    .setInterpolator(new DecelerateInterpolator(2));
            pushButton.animate().rotationX(0).setInterpolator(new DecelerateInterpolator(2));

            menuOpen = false;
        } else {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_archive);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.work_color));
            getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.work_color));
        }
        // All three extras must be present as numeric strings; parseInt throws on anything else
        // before the screen is built.
        selectedYear=getIntent().getExtras().getString("year");
        selectedMonth=getIntent().getExtras().getString("month");
        selectedDay=getIntent().getExtras().getString("day");
        String dateToSearch= DateConverter.jalaliToGregorian(Integer.parseInt(selectedYear),Integer.parseInt(selectedMonth),Integer.parseInt(selectedDay),"-");

        titleView=findViewById(R.id.txt_title_page);
        titleView.setText("آرشیو کارهای "+selectedDay+" "+
                monthNames[Integer.parseInt(selectedMonth)-1]+" "+selectedYear);

        try {
            // The Gregorian parts are put into a lenient Calendar and formatted again, giving a
            // zero-padded yyyy-MM-dd key, the pattern MainActivity uses for task dates. An
            // out-of-range day rolls into the next month. If any part fails to parse, dateToSearch
            // keeps the converter's string.
            Calendar calendar=Calendar.getInstance();
            calendar.set(Calendar.YEAR,Integer.parseInt(dateToSearch.split("-")[0]));
            calendar.set(Calendar.MONTH,Integer.parseInt(dateToSearch.split("-")[1])-1);
            calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dateToSearch.split("-")[2]));
            calendar.set(Calendar.HOUR_OF_DAY,1);
            calendar.set(Calendar.MINUTE,1);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateToSearch= dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton=findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView=findViewById(R.id.recycle);
        archiveRepository=new DoListStore(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // The tasks for the key are queried once here and passed straight to the adapter.
        recyclerView.setAdapter(new DoListAdapter(this,archiveRepository.getTasksByDate(dateToSearch)));

        menuLayout = findViewById(R.id.linermenu);
        pushButton = findViewById(R.id.push_btn);
        // Vertical swipes on the menu toggle it; horizontal swipes do nothing.
        menuLayout.setOnTouchListener(new PageFlipTouchListener(this) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeDown() {
                toggleMenu();
            }

            @Override
            public void onSwipeUp() {
                toggleMenu();
            }

        });

        pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu();
            }
        });

        // Month titles count back from today's Jalali month and year, taken from the first and
        // second '/'-separated parts.
        Calendar calendar= Calendar.getInstance();
        String current_date_jalali= DateConverter.toJalaliString(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1
                ,calendar.get(Calendar.DAY_OF_MONTH),"/");
        int month=Integer.parseInt(current_date_jalali.split("/")[1]);
        int year=Integer.parseInt(current_date_jalali.split("/")[0]);
        for (int i = 0; i < titleIds.length; i++) {
            ((TextView)findViewById(titleIds[i])).setText(monthNames[month-1]+" ماه سال  "+year);
            int finalYear = year;
            int finalMonth = month;
            findViewById(titleIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    startActivity(new Intent(ShowArchive.this,Archive_Do_Month.class).putExtra("year",""+ finalYear).putExtra("month",""+ finalMonth));
                }
            });
            // Month 1 wraps to 12 and decrements the year; for example, starting at month 1 of
            // year Y gives 1/Y, 12/Y-1, 11/Y-1, and so on.
            if (month-1>0)
                month--;
            else
            {
                year--;
                month=12;
            }
        }
        // Every delete button in the month menu is hidden on this screen.
        for (int i = 0; i < deleteButtonIds.length; i++) {
            ((ImageView)findViewById(deleteButtonIds[i])).setVisibility(View.GONE);
        }
    }
}
