/*
 * Wallet report screen that fetches and shows the balance the same way as MainActivity, above a
 * three-page ViewPager of report fragments. A row of three tab buttons stays in step with the
 * pager both ways. Tapping a button sets the page and the highlight, and swiping fires
 * onPageSelected, which records the page and moves the highlight. Page position, button id and
 * text id share one index, so fragments must be added in the same order as the two id arrays.
 */
package com.norsavan.book.wallet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.wallet.tabs.AllEntriesFragment;
import com.norsavan.book.wallet.tabs.DebitEntriesFragment;
import com.norsavan.book.wallet.tabs.WalletReportFragment;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONException;
import org.json.JSONObject;

public class Report_wallet extends AppCompatActivity {

    private ViewPager viewPager;
    int currentPage;
    TextView walletText;
    ImageView backButton;
    int balance = 0;
    /**
     * Index i in both arrays belongs to pager position i, so tab_btn_2 and tab_btn2_txt go with
     * position 0, the first fragment added in setupViewPager.
     */
    int[] tabButtonIds = {R.id.tab_btn_2, R.id.tab_btn_1, R.id.tab_btn_0};
    int[] tabTextIds = {R.id.tab_btn2_txt, R.id.tab_btn1_txt, R.id.tab_btn0_txt};


    /**
     * Gives the text view at currentTab the red bottom-border background and clears the background
     * on every other tab text; an index outside 0 to 2 clears all three.
     */
    private void highlightTab(int currentTab) {
        for (int i = 0; i < tabTextIds.length; i++) {
            if (currentTab == i) {
                ((TextView)findViewById(tabTextIds[i])).setBackground(getResources().getDrawable(R.drawable.bottom_border_red));
            } else {
                ((TextView)findViewById(tabTextIds[i])).setBackground(null);
            }
        }
    }
    /**
     * All three tabs are added before the adapter is set, so the pager reads a count of 3 from the
     * list sizes.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The title strings are only returned by getPageTitle; the visible tab row uses the
        // layout's own text views.
        adapter.addTab(new WalletReportFragment(), "Tab 2");
        adapter.addTab(new DebitEntriesFragment(), "Tab 1");
        adapter.addTab(new AllEntriesFragment(), "Tab 0");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.i("Mainactivity", String.valueOf(i));
                Log.i("Mainactivity", String.valueOf(v));
                Log.i("Mainactivity", String.valueOf(i1));
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is only written here and is not read elsewhere in this class.
                currentPage = position;
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_wallet);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_t));
        }
        walletText = (TextView) findViewById(R.id.day_use);
        // Same balance fetch as MainActivity. Here `balance` is only displayed, and when offline
        // the text keeps its layout default.
        if (isOnline()) {
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder();
            okHttpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(8, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = okHttpBuilder.build();
            Log.i("fetch", Report_wallet.class.getName() + "1");

            ANRequest.PostRequestBuilder myrequest = AndroidNetworking.post(G.baseUrl + "get_wallet.php");
            myrequest.addBodyParameter("id", String.valueOf(G.userId));
            myrequest.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            myrequest.addBodyParameter("current_version", G.versionName);
            myrequest.setPriority(Priority.MEDIUM);
            myrequest.setOkHttpClient(client);
            myrequest.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("wallet", G.userId + "|" + jsonObject.toString());
                    try {
                        if (jsonObject.getInt("success") == 1) {
                            balance = jsonObject.getInt("wallet");

                            walletText.setText(G.formatNumber("" + balance));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());
                    }
                }

                @Override
                public void onError(ANError apiError) {
                    Log.i("wallet", apiError.toString());
                }
            });


        }
        backButton = (ImageView) findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CircularProgressIndicator circularProgressIndicator = findViewById(R.id.circular_progress);
        circularProgressIndicator.setMaxProgress(1);
        circularProgressIndicator.setCurrentProgress(1);

        viewPager = findViewById(R.id.viewpager);
        // The limit of 4 exceeds the 3 pages, so every fragment stays attached once created
        // instead of being rebuilt when the user swipes away.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        for (int i = 0; i < tabButtonIds.length; i++) {
            // The anonymous listener can only capture an effectively final variable, so each pass
            // copies the loop counter.
            int tabIndex = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setCurrentItem fires onPageSelected only when the page actually changes, so
                    // the direct highlightTab call still runs when the tapped tab is already
                    // current.
                    viewPager.setCurrentItem(tabIndex);
                    highlightTab(tabIndex);
                }
            });
        }
        // Out-of-range index is clamped by the pager to the last tab
        viewPager.setCurrentItem(4);



    }
    /**
     * Keeps fragments and titles in two parallel lists that addTab grows together, so index n in
     * each refers to the same tab.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. A position outside the list throws, but the pager only
            // asks for positions below getCount.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
