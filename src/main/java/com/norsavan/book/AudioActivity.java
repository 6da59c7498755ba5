/*
 * Builds a screen listing 25 audio entries: onCreate inflates the layout, makes the back button
 * finish the activity, then builds one AudioItem per index from seven parallel arrays and hands
 * the list to an AudioListAdapter shown in a RecyclerView. onResume asks that adapter to rebind
 * its rows each time the screen comes to the foreground. The adapter field is shared by both
 * callbacks and is set in onCreate, which Android always runs before onResume.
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

public class AudioActivity extends AppCompatActivity {

    private RecyclerView audioList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        audioList = (RecyclerView) findViewById(R.id.audioList);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        FrameLayout header = (FrameLayout) findViewById(R.id.header);
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it can
        // skip re-measuring itself on updates.
        audioList.setHasFixedSize(true);
        G.scaleHeight(header, 7.6923075F);

        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity, returning to whatever screen launched it.
                finish();
            }
        });

        // A LinearLayoutManager built from a context alone lays rows out vertically.
        layoutManager = new LinearLayoutManager(this);
        audioList.setLayoutManager(layoutManager);

        List<AudioItem> uriList = new ArrayList<>();
        // The length of this array (25) sets the loop count below, and every other array is read
        // at the same index, so all seven must keep the same order.
        Integer[] resId = new Integer[]{R.drawable.moghadame,R.drawable.pishgoftar,R.drawable.season_one,R.drawable.season_two,
                                        R.drawable.season_three,R.drawable.season_four,R.drawable.season_five,R.drawable.season_six,
                                        R.drawable.season_seven,R.drawable.season_eight,R.drawable.season_nine,R.drawable.season_ten,
                                        R.drawable.season_eleven,R.drawable.season_twelve,R.drawable.season_thirteen,R.drawable.season_fourteen,
                                        R.drawable.season_fifteen,R.drawable.season_sixteen,R.drawable.season_seventeen,R.drawable.season_eighteen,
                                        R.drawable.season_nineteen,R.drawable.season_twenty,R.drawable.season_twentyone,R.drawable.season_twentytwo,R.drawable.sokhane_payani};
        String[] amadeh  = new String[]{"مقدمه","پیشگفتار","هدف گذاری","برنامه ریزی و مدیریت زمان","ارتباطات","تمرکز(زندگی کردن در اکنون)"
                                            ,"تنبلی","اعتماد به نفس","بخشش راز آرامش","چرا باید ورزش کنیم؟","سحرخیزی چرا و چگونه؟","سخت کوشی و پافشاری",
                                            "کاهش وزن و رژیم غذایی","انعطاف پذیری","بزرگ اندیشی","خواب","شکرگزاری","هنر","دفع و کنترل استرس","قانون جذب"
                                            ,"عبارات تاکیدی","باور","زندگی مشترک","گنجینه سخن","سخن پایانی"};
        // The first two entries and the last one are null, so those items carry no chapter label.
        String[] amadeh2 = new String[]{null,null,"فصل اول", "فصل دوم", "فصل سوم", "فصل چهارم", "فصل پنجم", "فصل ششم", "فصل هفتم", "فصل هشتم", "فصل نهم", "فصل دهم", "فصل یازدهم",
                "فصل دوازدهم", "فصل سیزدهم", "فصل چهاردهم", "فصل پانزدهم", "فصل شانزدهم", "فصل هفدهم", "فصل هجدهم", "فصل نوزدهم", "فصل بیستم", "فصل بیست و یکم",  "فصل بیست و دوم",null};

        String[] duration = new String[]{"03:48","06:52","22:49","11:56","16:21","20:37","18:32","11:08","08:24","15:35","19:56","18:13","09:09","06:37",
                                        "04:23","08:23","14:51","07:36","13:35","13:31","13:06","13:25","41:50","16:42","08:30"};

        // Only index 2 names a file; every other entry holds "0".
        String[] first = new String[]{"0","0","demo_first.mp3","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
        // Apart from the first two and the last entry, track names are the numbers "1" to "22",
        // matching indices 2 to 23.
        String[] track = new String[]{"moghadame","pishgoftar","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","sokhanepayani"};
        String[] cover = new String[]{"moghadame_audio_cover.png","pishgoftar_audio_cover.png","first_audio_cover.png","second_audio_cover.png","third_audio_cover.png","fourth_audio_cover.png"
                                    ,"fifth_audio_cover.png","sixth_audio_cover.png","seventh_audio_cover.png","eighth_audio_cover.png","ninth_audio_cover.png","tenth_audio_cover.png"
                                    ,"eleventh_audio_cover.png","twelfth_audio_cover.png","thirteenth_audio_cover.png","fourteenth_audio_cover.png","fifteenth_audio_cover.png","sixteenth_audio_cover.png"
                                    ,"seventeenth_audio_cover.png","eighteenth_audio_cover.png","nineteenth_audio_cover.png","twentyth_audio_cover.png","twentioneth_audio_cover.png","twentytwoth_audio_cover.png", "sokhane_payani_audio_cover.png"};

        AudioItem item = null;
        for (int i = 0; i < resId.length; i++) {
            item = new AudioItem();
            item.title = amadeh[i];
            item.chapter = amadeh2[i];
            item.imageResId = resId[i];
            // If duration were shorter than resId, the caught index error would leave duration
            // null instead of aborting; the next line does the same with "" for demoFile.
            try {item.duration = duration[i];} catch (Exception e) {item.duration = null;}
            try {item.demoFile = first[i];} catch (Exception e) {item.demoFile = "";}
            item.trackName = track[i];
            item.coverFile = cover[i];
            uriList.add(item);
        }
        // The adapter is kept in a field so onResume can reach it.
        adapter = new AudioListAdapter(this, uriList);
        audioList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, rebinding all rows
        // from the same list.
        adapter.notifyDataSetChanged();
    }


    /**
     * Non-static inner class, so each item keeps a reference to the enclosing activity; one
     * instance backs each list row.
     */
    public class AudioItem {
        public int imageResId;
        public String demoFile;
        public String coverFile;
        public String title;
        public String chapter;
        public String duration;
        public String trackName;
    }
}
