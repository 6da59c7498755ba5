/*
 * Builds the month's day list by probing days 1 to 31. Each Jalali day is converted to a padded
 * Gregorian date, checked by converting it back, and counted through DoListStore.getTasksByDate.
 * Only days with at least one task become rows. The parallel days list keeps their day numbers, so
 * a tapped position maps straight to its day. The year and month strings are passed on unchanged
 * to ShowArchive.
 */
package com.norsavan.book.dolist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.R;
import com.norsavan.book.dolist.database.DoListStore;
import com.norsavan.book.util.DateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of one Jalali month ("year", "month" extras) that have tasks; tapping a day opens
 * ShowArchive for it.
 */
public class Archive_Do_Month extends AppCompatActivity {
    /**
     * Indexed by month - 1, so the month extra must be 1..12 or the lookup throws.
     */
    String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_do_month);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.work_color));

        final String year = getIntent().getExtras().getString("year");
        final String month = getIntent().getExtras().getString("month");
        // Both extras must be numeric strings; parseInt throws on anything else.
        int y = Integer.parseInt(year), m = Integer.parseInt(month);
        ((TextView) findViewById(R.id.txt_title_page)).setText("آرشیو کارهای " + monthNames[m - 1] + " " + year);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DoListStore store = new DoListStore(this);
        final List<Integer> days = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // 31 covers the longest Jalali month; shorter months stop early at the round-trip check
        // below.
        for (int d = 1; d <= 31; d++) {
            String date = DateConverter.toGregorianPaddedString(y, m, d, "-");
            // The date is split on the same '-' separator it was built with, giving year, month
            // and day for the reverse conversion.
            String[] g = date.split("-");
            // A day past the month's end converts into the next month: skip it.
            if (!DateConverter.toJalaliString(Integer.parseInt(g[0]), Integer.parseInt(g[1]), Integer.parseInt(g[2]), "/").equals(y + "/" + m + "/" + d))
                break;
            // One query per day, up to 31 per opening of the screen; only the size of the result
            // is used.
            int count = store.getTasksByDate(date).size();
            if (count > 0) {
                days.add(d);
                // rows and days are appended together, so they keep the same length and order,
                // which the click handler relies on.
                rows.add(d + " " + monthNames[m - 1] + " " + year + "  (" + count + " کار)");
            }
        }
        // The empty label shows only when no day of the month had a task.
        findViewById(R.id.txt_empty).setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.list_days);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Archive_Do_Month.this, ShowArchive.class)
                        .putExtra("year", year).putExtra("month", month).putExtra("day", "" + days.get(position)));
            }
        });
    }
}
