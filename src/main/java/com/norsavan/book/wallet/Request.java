/*
 * Activity that shows the user's wallet balance above a four-page pager of request-list fragments,
 * with one tab button per page. onCreate sends one POST to get_wallet.php when a network is
 * available, and the callback writes the returned balance into dayUseText. It then builds the
 * pager, wires the tab buttons and opens the last page. Buttons, tab texts and pages are matched
 * by index, so tabButtonIds, tabTextIds and the addFragment order in setupPager must stay in the
 * same sequence. selectTab is reached both from button clicks and from the pager's page-selected
 * callback.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.wallet.tabs.DepositRequestsFragment;
import com.norsavan.book.wallet.tabs.RejectedRequestsFragment;
import com.norsavan.book.wallet.tabs.SettledRequestsFragment;
import com.norsavan.book.wallet.tabs.WithdrawRequestsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends androidx.appcompat.app.AppCompatActivity {

    ImageView backButton;
    /**
     * Balance from the last successful get_wallet.php reply; it stays 0 if the request is skipped,
     * fails or lacks success 1.
     */
    int walletBalance = 0;

    private ViewPager viewPager;
    /**
     * Index i is pager page i: tab_btn_3 opens page 0 (RejectedRequestsFragment) and tab_btn_0
     * opens page 3 (WithdrawRequestsFragment).
     */
    int[] tabButtonIds = {R.id.tab_btn_3, R.id.tab_btn_2,
            R.id.tab_btn_1, R.id.tab_btn_0};
    /**
     * Parallel to tabButtonIds; selectTab underlines the entry whose index equals the selected
     * page.
     */
    int[] tabTextIds = {R.id.tab_btn3_txt, R.id.tab_btn2_txt,
            R.id.tab_btn1_txt, R.id.tab_btn0_txt};


    /**
     * Index of the page most recently reported by onPageSelected.
     */
    int currentTab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.cyan_t));
            getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.cyan_t));
        }

        // Assigned before the request starts, because onResponse later writes the balance into
        // this view.
        dayUseText = findViewById(R.id.day_use);


        // Without an active, connected network no request is sent, and the balance view keeps its
        // layout text.
        if (isNetworkConnected()) {

            // Client built for this one call, with 8-second connect, read and write limits; a
            // slower server ends in onError instead.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Log.i("fetch", Request.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "get_wallet.php");

            // Posts the user id, store type and app version as form fields, and the reply is
            // parsed as a single JSON object.
            androidNetworking.addBodyParameter("id", String.valueOf(G.userId));
            androidNetworking.addBodyParameter("type_ISP", String.valueOf(G.storeType));
            androidNetworking.addBodyParameter("current_version", G.versionName);

            androidNetworking.setPriority(Priority.MEDIUM);
            androidNetworking.setOkHttpClient(client);


            androidNetworking.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    //If API got Error This Method Will Execute
                    Log.i("wallet", error.toString());
                }

                @Override
                public void onResponse(JSONObject response) {
                    Log.i("wallet", G.userId + "|" + response.toString());

                    try {
                        // The balance is read only when success equals 1; a missing or non-integer
                        // key throws JSONException, which is logged below and leaves the view as
                        // it was.
                        if (response.getInt("success") == 1) {
                            walletBalance = response.getInt("wallet");

                            // Appending an empty string turns the int into the String form that
                            // G.formatNumber is given.
                            dayUseText.setText(G.formatNumber(walletBalance + ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("Eee", e.getMessage());

                    }
                }
            });


        }

        backButton = findViewById(R.id.backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Max and current progress are both 1, so the indicator is drawn full.
        CircularProgressIndicator rProMax = findViewById(R.id.circular_progress);
        rProMax.setMaxProgress(1 );
        rProMax.setCurrentProgress(1);


        viewPager = findViewById(R.id.viewpager);
        // A limit of 4 covers every other page of the four, so all tab fragments stay created
        // while the user swipes between them.
        viewPager.setOffscreenPageLimit(4);
        setupPager(viewPager);


        // set onClick events on tab buttons
        for (int i = 0; i < tabButtonIds.length; i++) {

            // Copied into a final local because the anonymous listener must capture a fixed value,
            // not the loop variable.
            final int tab = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to a new page also fires onPageSelected, which calls selectTab; this
                    // direct call also updates the underline when the clicked tab is already
                    // current.
                    viewPager.setCurrentItem(tab);
                    selectTab(tab);
                }

            });
        }


        // ViewPager clamps a position past the end to the last index, so 4 opens page 3, the
        // WithdrawRequestsFragment page.
        viewPager.setCurrentItem(4);
    }


    /**
     * Example: tab 2 gives tab_btn1_txt the red bottom border and clears the background of the
     * other three texts.
     */
    private void selectTab(int tab) {
        for (int i = 0; i < tabTextIds.length; i++) {
            if (tab == i) {
                ((TextView) findViewById(tabTextIds[i])).setBackground(getResources().getDrawable(R.drawable.bottom_border_red));

            } else {
                ((TextView) findViewById(tabTextIds[i])).setBackground(null);
            }

        }
    }

    /**
     * Pages are added in the order the index-based tab arrays assume.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RejectedRequestsFragment(), "Tab 3");
        adapter.addFragment(new SettledRequestsFragment(), "Tab 2");
        adapter.addFragment(new DepositRequestsFragment(), "Tab 1");
        adapter.addFragment(new WithdrawRequestsFragment(), "Tab 0");
        viewPager.setAdapter(adapter);


        // Listen to ViewPager's page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Logs position, offset fraction and pixel offset on every scroll step; nothing
                // else reacts to scrolling.
                Log.i("Mainactivity", String.valueOf(i));
                Log.i("Mainactivity", String.valueOf(v));
                Log.i("Mainactivity", String.valueOf(i1));

            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }


        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, where index i of each belongs to page i,
     * and getCount follows the fragment list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment; a position past the list throws
            // IndexOutOfBoundsException.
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


    /**
     * Shows the formatted wallet balance; declared here, but assigned at the top of onCreate.
     */
    TextView dayUseText;
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

}
