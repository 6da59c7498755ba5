/*
 * Hosts a three-page swipeable screen with a row of tab buttons and a search field that can be
 * hidden. setupViewPager fills TabPagerAdapter with one fragment per page. A page change, by swipe
 * or by tapping a tab button, moves a bottom border onto the matching tab label through
 * highlightTab. Typing, or pressing the keyboard's search key, stores the field text in the public
 * searchQuery and then calls onResume on every page fragment. Back hides the search first and only
 * closes the screen when the field is already hidden.
 */
package com.norsavan.book.accounting.bank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norsavan.book.R;
import com.norsavan.book.accounting.bank.tabs.BankAllFragment;
import com.norsavan.book.accounting.bank.tabs.BankOneFragment;
import com.norsavan.book.accounting.bank.tabs.BankZeroFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public EditText searchField;
    ImageView backButton, searchButton;
    /**
     * Both id arrays list tabs in page order and must stay aligned with the addFragment calls in
     * setupViewPager: index 0 is tab_btn_2, which shows BankOneFragment, and index 2 is tab_btn_0,
     * which shows BankAllFragment.
     */
    int[] tabButtonIds = {R.id.tab_btn_2, R.id.tab_btn_1,R.id.tab_btn_0};
    int[] tabTextIds = {R.id.tab_btn2_txt, R.id.tab_btn1_txt,R.id.tab_btn0_txt};
    int currentPage;
    InputMethodManager inputMethodManager ;
    /**
     * Holds the last text taken from the search field, and is reset to an empty string whenever
     * the search is closed.
     */
    public String searchQuery = "";
    private ViewPager pager;

    /**
     * Only the label at index currentPage gets the dark cyan bottom border. The others get a null
     * background, which clears an earlier border. An index outside 0..2 leaves every label plain.
     */
    private void highlightTab(int currentPage) {
        TextView txt;
        Drawable background;
        for (int i = 0; i < tabTextIds.length; i++) {
            txt = findViewById(tabTextIds[i]);
            if (currentPage == i) background = getResources().getDrawable(R.drawable.bottom_border_darkcyan);
                else background = null;
            txt.setBackground(background);
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists, so position i means the same page in
     * getItem and getPageTitle. getItem hands back the stored instance rather than creating a new
     * one.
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

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BankOneFragment(), "Tab 2");
        adapter.addFragment(new BankZeroFragment(), "Tab 1");
        adapter.addFragment(new BankAllFragment(), "Tab 0");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                Log.i("Mainactivity",String.valueOf(position));
                Log.i("Mainactivity",String.valueOf(positionOffset));
                Log.i("Mainactivity",String.valueOf(positionOffsetPixels));
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                highlightTab(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the search field is shown, back closes the search rather than the screen. It hides
        // the field and the keyboard, empties searchQuery, and calls onResume on every page.
        if (searchField.getVisibility()==View.VISIBLE) {
            searchField.setVisibility(View.GONE);
            // Changing the text also fires the TextWatcher set in onCreate. That copies the empty
            // text into searchQuery and resumes the pages before the explicit reset below.
            searchField.setText("");
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            searchField.clearFocus();
            searchQuery = "";
            // instantiateItem returns the fragment already attached for that position. Calling
            // onResume directly reruns that fragment's resume code without any lifecycle change.
            for(int i=0;i<this.pager.getAdapter().getCount();i++) ((Fragment)this.pager.getAdapter().instantiateItem(this.pager,i)).onResume();
        }
        else finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main15);

        // in Lollipop, set color explicitly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.darkcyan));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.dark_lightcyan));
        }

        backButton = findViewById(R.id.img_back);
        searchButton = findViewById(R.id.img_search);
        searchField = findViewById(R.id.search_edit);
        pager = findViewById(R.id.viewpager);

        // A limit of 2 keeps both neighbours of any page loaded, so with three pages all of them
        // stay attached while the search loops reach them through instantiateItem.
        pager.setOffscreenPageLimit(2);
        setupViewPager(pager);
        for (int i = 0; i < tabButtonIds.length; i++) {
            final int tabIndex = i;
            findViewById(tabButtonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(tabIndex);
                    highlightTab(tabIndex);
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setVisibility(View.VISIBLE);
                // The field is made visible and focusable before requestFocus, because a view that
                // is gone or not focusable cannot take focus for the keyboard.
                searchField.setFocusable(true);
                searchField.requestFocus();
                inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchField,InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Runs on every keystroke, so each typed character refreshes all three pages.
                searchQuery = searchField.getText().toString();
                for(int i=0;i<pager.getAdapter().getCount();i++) ((Fragment)pager.getAdapter().instantiateItem(pager,i)).onResume();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Returning false for any other
                // action leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    searchField.clearFocus();

                    searchQuery = searchField.getText().toString();
                    for(int i=0;i<pager.getAdapter().getCount();i++) ((Fragment)pager.getAdapter().instantiateItem(pager,i)).onResume();


                    handled = true;
                }
                return handled;
            }
        });

        // Opens on the last page. With three pages that is index 2, BankAllFragment, which is
        // selected by tab_btn_0.
        pager.setCurrentItem(pager.getAdapter().getCount()-1);
    }
}
