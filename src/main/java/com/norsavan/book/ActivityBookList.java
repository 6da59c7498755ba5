/*
 * Shows the book's 25 sections as a vertical list. Each section pairs a title, an optional chapter
 * label, an icon, an audio resource, an optional demo audio and up to four image names. onCreate
 * fills parallel arrays in which index i always describes the same section. It copies entry i of
 * each array into a BookItem and hands the finished list to BookListAdapter. The order of the
 * arrays is the display order, so adding or moving a section means editing every array at the same
 * index.
 */
package com.norsavan.book;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookList extends AppCompatActivity {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        recyclerView = findViewById(R.id.audioList);
        TextView toolbar = findViewById(R.id.txtTitle);
        FrameLayout header = findViewById(R.id.header);
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip
        // relayout of the whole view when items change.
        recyclerView.setHasFixedSize(true);

        G.scaleHeight(header, 7.6923075f);

        ImageView backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen and returns to whichever activity started it.
                finish();
            }
        });

        // LinearLayoutManager defaults to a vertical list, one BookItem per row.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        List<BookItem> data = new ArrayList<>();
        // Drawable ids by position. Entry i must line up with entry i in audios, titles and
        // chapters, and each of these arrays holds 25 values.
        Integer[] icons = new Integer[]{
                R.drawable.moghadame,
                R.drawable.pishgoftar,
                R.drawable.season_one,
                R.drawable.season_two,
                R.drawable.season_three,
                R.drawable.season_four,
                R.drawable.season_five,
                R.drawable.season_six,
                R.drawable.season_seven,
                R.drawable.season_eight,
                R.drawable.season_nine,
                R.drawable.season_ten,
                R.drawable.season_eleven,
                R.drawable.season_twelve,
                R.drawable.season_thirteen,
                R.drawable.season_fourteen,
                R.drawable.season_fifteen,
                R.drawable.season_sixteen,
                R.drawable.season_seventeen,
                R.drawable.season_eighteen,
                R.drawable.season_nineteen,
                R.drawable.season_twenty,
                R.drawable.season_twentyone,
                R.drawable.season_twentytwo,
                R.drawable.sokhane_payani
        };
        // Raw resource ids for each section's audio, in the same order as titles. For example,
        // index 2 (season_one) pairs with the third title and the chapter at index 2.
        Integer[] audios = new Integer[]{
                R.raw.moghadame,
                R.raw.pishgoftar,
                R.raw.season_one,
                R.raw.season_two,
                R.raw.season_three,
                R.raw.season_four,
                R.raw.season_five,
                R.raw.season_six,
                R.raw.season_seven,
                R.raw.season_eight,
                R.raw.season_nine,
                R.raw.season_ten,
                R.raw.season_eleven,
                R.raw.season_twelve,
                R.raw.season_thirteen,
                R.raw.season_fourteen,
                R.raw.season_fifteen,
                R.raw.season_sixteen,
                R.raw.season_seventeen,
                R.raw.season_eighteen,
                R.raw.season_nineteen,
                R.raw.season_twenty,
                R.raw.season_twentyone,
                R.raw.season_twentytwo,
                R.raw.sokhane_payani
        };
        // Display titles. The first two entries and the last one are outside the numbered
        // chapters, which is why chapters has null at those positions.
        String[] titles = new String[]{
                "مقدمه",
                "پیشگفتار",
                "هدف گذاری",
                "برنامه ریزی و مدیریت زمان",
                "ارتباطات",
                "تمرکز(زندگی کردن در اکنون)",
                "تنبلی",
                "اعتماد به نفس",
                "بخشش راز آرامش",
                "چرا باید ورزش کنیم؟",
                "سحرخیزی چرا و چگونه؟",
                "سخت کوشی و پافشاری",
                "کاهش وزن و رژیم غذایی",
                "انعطاف پذیری",
                "بزرگ اندیشی",
                "خواب",
                "شکرگزاری",
                "هنر",
                "دفع و کنترل استرس",
                "قانون جذب",
                "عبارات تاکیدی",
                "باور",
                "زندگی مشترک",
                "گنجینه سخن",
                "سخن پایانی"
        };
        // Null at indexes 0, 1 and 24 leaves those items with a null chapterTitle. Indexes 2 to 23
        // carry the 22 chapter labels.
        String[] chapters = new String[]{
                null,
                null,
                "فصل اول",
                "فصل دوم",
                "فصل سوم",
                "فصل چهارم",
                "فصل پنجم",
                "فصل ششم",
                "فصل هفتم",
                "فصل هشتم",
                "فصل نهم",
                "فصل دهم",
                "فصل یازدهم",
                "فصل دوازدهم",
                "فصل سیزدهم",
                "فصل چهاردهم",
                "فصل پانزدهم",
                "فصل شانزدهم",
                "فصل هفدهم",
                "فصل هجدهم",
                "فصل نوزدهم",
                "فصل بیستم",
                "فصل بیست و یکم",
                "فصل بیست و دوم",
                null
        };

        // Only the first entries have demo audio; missing indexes fall back to 0 below
        Integer[] demos = new Integer[]{
                0,
                R.raw.demo_pishgoftar,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
        };

        String[] audioTitle = new String[]{
                "moghadame",
                "pishgoftar",
                "first",
                "second",
                "third",
                "fourth",
                "fifth",
                "sixth",
                "seventh",
                "eighth",
                "ninth",
                "tenth",
                "eleventh",
                "twelfth",
                "thirteenth",
                "fourteenth",
                "fifteenth",
                "sixteenth",
                "seventeenth",
                "eighteenth",
                "nineteenth",
                "twentieth",
                "twentyoneth",
                "twentytwoth",
                "sokhaneakhar"
        };

        // Image resource names kept as strings rather than ids. The first two entries hold "0" and
        // indexes 13 and 23 are empty, so not every section names a real first image here.
        String[] firstImages = new String[]{
                "0",
                "0",
                "season_one_image",
                "season_two_image",
                "season_three_image",
                "season_four_image",
                "season_five_image",
                "season_six_image",
                "season_seven_image",
                "season_eight_image",
                "season_nine_image",
                "season_ten_image",
                "season_eleven_image",
                "",
                "season_therteen_image",
                "season_fourteen_image",
                "season_fifteen_image",
                "season_sixteen_image",
                "season_seventeen_image",
                "season_eighteen_image",
                "season_nineteen_image",
                "season_twenty_image",
                "season_twentyone_image",
                "",
                "sokhane_payani_image",
        };
        // Only indexes 10, 11, 12, 16, 21 and 24 name a second image, and the rest are empty.
        // Index 10 is season_nine, because the chapters start at index 2.
        String[] secondImageNames = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "season_nine_image_second",
                "season_ten_image_second",
                "season_eleven_image_second",
                "",
                "",
                "",
                "season_fifteen_image_second",
                "",
                "",
                "",
                "",
                "season_twenty_image_second",
                "",
                "",
                "sokhane_payani_image_second"
        };
        // A third image exists only at index 11 (season_ten) and index 24 (the closing section).
        String[] thirdImageNames = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "season_ten_image_third",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "sokhane_payani_image_third"
        };
        // Same two positions as thirdImageNames, 11 and 24. These are the only sections that carry
        // all four image names.
        String[] fourthImageNames = new String[]{
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "season_ten_image_fourth",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "sokhane_payani_image_fourth"
        };
        // The bound of 25 is fixed rather than read from an array length. Every array except demos
        // has exactly 25 entries, so a shorter one would throw here outside the try.
        for (int i = 0; i < 25; i++) {
            BookItem item = new BookItem();
            item.title = titles[i];
            item.chapterTitle = chapters[i];
            item.icon = icons[i];
            item.audio = audios[i];
            // demos has only 12 entries. For example, i = 1 gets R.raw.demo_pishgoftar, i = 5 gets
            // the listed 0, and i = 12 to 24 throw ArrayIndexOutOfBoundsException and reach the
            // catch.
            try {
                item.demoAudio = demos[i];
            } catch (Exception e) {
                item.demoAudio = 0;
            }
            String itemAudioTitle = audioTitle[i];
            item.imageName = firstImages[i];
            item.secondImageName = secondImageNames[i];
            item.thirdImageName = thirdImageNames[i];
            item.fourthImageName = fourthImageNames[i];

            data.add(item);
        }
        // The list is complete before the adapter is created and is not changed afterwards in this
        // class.
        adapter = new BookListAdapter(this, data);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Plain data holder filled field by field in onCreate. As a non-static inner class, each
     * instance keeps a reference to its enclosing ActivityBookList.
     */
    public class BookItem {
        public int icon;
        public String title;
        public String chapterTitle;
        public int audio;
        public int demoAudio;
        /**
         * The image names default to empty strings, though the loop assigns all four for every
         * item it builds.
         */
        public String imageName = "";
        public String secondImageName = "";
        public String thirdImageName = "";
        public String fourthImageName = "";
    }
}
