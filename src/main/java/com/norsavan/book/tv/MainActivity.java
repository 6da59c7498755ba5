/*
 * Hosts the TV section: five bottom tabs and a bookmark button each swap a fragment into the
 * viewpager container, passing the current search text to the new fragment. Each tab listener
 * records its index in selectedTab. Submitting a search or pressing back re-runs the listener for
 * that index, so the fragment is rebuilt with the new or cleared query. onCreate wires every
 * listener, then clicks the sport tab so the home fragment is shown first. updateBookmark keeps a
 * pipe-separated list of row ids in preferences and refreshes the shared static adapter.
 */
package com.norsavan.book.tv;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.tv.adapter.TvCardAdapter;
import com.norsavan.book.tv.adapter.TvItem;
import com.norsavan.book.tv.fragment.HomeFragment;
import com.norsavan.book.tv.fragment.PodcastFragment;
import com.norsavan.book.tv.fragment.TvBookmarkFragment;
import com.norsavan.book.tv.fragment.TvFilmFragment;
import com.norsavan.book.tv.fragment.TvVideoFragment;
import com.norsavan.book.webShow;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {


    ImageView backButton;
    ImageView searchButton;
    ImageView workListButton;
    ImageView bookmarkButton;
    LinearLayout longTab;
    LinearLayout middleTab;
    LinearLayout shortTab;
    LinearLayout sportTab;
    LinearLayout archiveTab;
    EditText searchEdit;
    /**
     * Index of the fragment being shown: 0 to 4 for the five tabs and -1 for bookmarks. The search
     * and back handlers switch on this value.
     */
    int selectedTab=0;
    int lastTabViewId;
    InputMethodManager inputMethodManager;
    FragmentTransaction transaction;
    public static int initialTab;

    /**
     * The icon, id and title arrays are parallel and indexed by tab number, so entry i of each
     * must describe the same tab: 0 long, 1 short, 2 sport, 3 archive, 4 middle.
     */
    private int[] tabIconsUnselected = {
            R.drawable.tv_video_icon_white,
            R.drawable.tv_film_icon_white,
            R.drawable.home_white_icon ,
            R.drawable.tv_say_icon_white,
            R.drawable.tv_padcast_icon_white
    };


    private int[] tabIconsSelected = {
            R.drawable.tv_video_icon_blue,
            R.drawable.tv_film_icon_blue,
            R.drawable.home_blue_dark,
            R.drawable.tv_say_icon_blue,
            R.drawable.tv_padcast_icon_blue
    };

    Integer[] tabImageIds = new Integer[]{
            R.id.long_img, R.id.short_img, R.id.sport_img,R.id.archive_img,R.id.middle_img
    };

    Integer[] tabTextIds = new Integer[]{
            R.id.long_txt,R.id.short_txt, R.id.sport_txt,R.id.archive_txt,R.id.middle_txt
    };

    private String[] tabTitles=new String[] {"موزیک ویدئو","فیلم سینمایی","همه","سخنرانی","پادکست"};


    /**
     * Static, so the list and adapter outlive any one activity instance. onCreate replaces
     * tvAdapter each time, while tvItems keeps its contents.
     */
    public static ArrayList<TvItem> tvItems = new ArrayList<TvItem>();
    public static TvCardAdapter tvAdapter;


    /**
     * Shows a dialog that neither the back key nor an outside touch can dismiss; its only button
     * closes the whole activity.
     */
    private void showNoSupportDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_no_support);
        LinearLayout header =  dialog.findViewById(R.id.header);
        LinearLayout root_layout =  dialog.findViewById(R.id.rootLayout);
        TextView txt_text = dialog.findViewById(R.id.txtText);
        TextView txt_header = dialog.findViewById(R.id.txtHeader);
        final Button btn_active = dialog.findViewById(R.id.btnActive);

        float factor = 1.1764706f;

        G.scaleWidth(root_layout,factor, true);

        btn_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        G.initActivity(this);


        // Status and navigation bar colors can only be set from API 21, so older versions keep
        // their defaults.
        if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.bluedarkmain));
            getWindow().setNavigationBarColor(ContextCompat.getColor(MainActivity.this, R.color.bluedarkmain));

        }

// فلگ تست ورژن اندروید دارای پشتیبانی پخش از طریق پلیر یا وبلیو

        if(G.notSupported == 1){

            // The dialog appears over the activity but setup below still runs, so the tabs load
            // behind it.
            showNoSupportDialog(this);

        }


        backButton = findViewById(R.id.img_back);
        searchButton = findViewById(R.id.img_search);
        archiveTab = findViewById(R.id.linear_archive);
        longTab = findViewById(R.id.linear_long);
        middleTab = findViewById(R.id.linear_middle);
        shortTab = findViewById(R.id.linear_short);
        sportTab = findViewById(R.id.linear_sport);
        FloatingActionButton homeButton=findViewById(R.id.home);
        searchEdit = findViewById(R.id.search_edit);


        workListButton=findViewById(R.id.ic_work_list2);

        bookmarkButton=findViewById(R.id.bookmark_main_btn);
        // Sets selectedTab to -1 without calling selectTab, so the bottom bar keeps highlighting
        // the tab shown before. The fragment is added under the tag "bookmark".
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab=-1;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager,TvBookmarkFragment.newInstance(searchEdit.getText().toString())
                        , "bookmark");
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                transaction.commit();
            }
        });



       // updateBookmark calls notifyDataSetChanged on this instance, so it must be assigned before
       // any bookmark update.
       tvAdapter =
                new TvCardAdapter(MainActivity.this,tvItems);
        workListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens webShow with a fixed page address passed in the "link" extra.
                Intent openURL=new Intent(MainActivity.this, webShow.class);
                openURL.putExtra("link","https://tv-portal.example/movafaghiat/aparat/video-261/tv.html");
                startActivity(openURL);
            }
        });






        // Every tab listener follows the same order: highlight the tab, store its index, then
        // replace the container fragment with one built from the current search text. A new
        // fragment instance is made even when that tab is already shown.
        archiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(3);
                selectedTab=3;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager,com.norsavan.book.tv.fragment.TvSayFragment.newInstance(searchEdit.getText().toString()));
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                lastTabViewId = R.id.linear_archive;
            }
        });

        longTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectTab(0);
                selectedTab=0;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, TvVideoFragment.newInstance(searchEdit.getText().toString()));
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                lastTabViewId = R.id.linear_long;
            }
        });


        middleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(4);
                selectedTab=4;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, PodcastFragment.newInstance(searchEdit.getText().toString()));
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                lastTabViewId = R.id.linear_middle;
            }
        });


        shortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                selectedTab=1;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, TvFilmFragment.newInstance(searchEdit.getText().toString()));
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                lastTabViewId = R.id.linear_short;

            }
        });
        sportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(2);
                selectedTab=2;
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.viewpager, HomeFragment.newInstance(searchEdit.getText().toString()));
                transaction.addToBackStack(null);
                transaction .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.commit();
                lastTabViewId = R.id.home;
            }
        });
        // Simulates a tap on the sport tab, so the screen starts on HomeFragment with selectedTab
        // 2 and an empty query.
        sportTab.callOnClick();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reveals the search box and asks for the soft keyboard. The query is applied only
                // when the keyboard's search action fires.
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);


            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Handles only the IME search action. Returning true consumes it, and any other
                // action returns false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();

                    // Re-clicks the current tab's listener to rebuild its fragment with the
                    // submitted text; with selectedTab -1 the bookmark list is rebuilt instead.
                    switch (selectedTab){
                        case 0:
                            longTab.callOnClick();
                            break;
                        case 1:
                            shortTab.callOnClick();
                            break;
                        case 2:
                            sportTab.callOnClick();
                            break;
                        case 3:
                            archiveTab.callOnClick();
                            break;
                        case 4:
                            middleTab.callOnClick();
                            break;
                        case -1:
                            bookmarkButton.callOnClick();
                            break;
                    }



                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Recolors the whole bottom bar: the tab whose index equals tabNumber gets its selected icon
     * and dark text, and every other tab gets its unselected look. A number outside 0 to 4 leaves
     * all tabs unselected. Titles are reset on each call.
     */
    private void selectTab(int tabNumber) {

        for(int i=0;i<tabImageIds.length;i++){

            ImageView bottomIcon = findViewById(tabImageIds[i]);
            TextView bottomText = findViewById(tabTextIds[i]);
            bottomText.setText(tabTitles[i]);

            if(tabNumber==i) {

                bottomIcon.setImageResource(tabIconsSelected[i]);
                bottomText.setTextColor(getResources().getColor(R.color.verydarkblue));

            }else {

                bottomIcon.setImageResource(tabIconsUnselected[i]);
                bottomText.setTextColor(getResources().getColor(R.color.tab_unselect));
            }

        }
    }

    @Override
    public void onBackPressed() {

        // While the search box is open, back closes it and rebuilds the current fragment without
        // the filter. Back finishes the activity only when the box is hidden.
        if(searchEdit.getVisibility()==View.VISIBLE){

            searchEdit.setVisibility(View.GONE);
            // Clearing the text before the re-click below means the rebuilt fragment receives an
            // empty query.
            searchEdit.setText("");
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();

            switch (selectedTab){
                case 0:
                    longTab.callOnClick();
                    break;
                case 1:
                    shortTab.callOnClick();
                    break;
                case 2:
                    sportTab.callOnClick();
                    break;
                case 3:
                    archiveTab.callOnClick();
                    break;
                case 4:
                    middleTab.callOnClick();
                    break;
                case -1:
                    bookmarkButton.callOnClick();
                    break;
            }

        }else{
            finish();
        }

    }


    // Adds or removes a row id in the saved TV bookmark list
    public void updateBookmark(String rowId, boolean isAdded)
    {

        int position=-1;// Bookmark item position
        // The list is stored as one string that starts with the placeholder "0", e.g. "0|12|30".
        // Splitting on the escaped pipe gives ["0","12","30"], and position ends at the last index
        // whose entry equals rowId.
        String bookmarkList[]= G.preferences.getString("tv_bookmark_list","0").split("\\|");
        for(int i=0;i<bookmarkList.length;i++)
            if (bookmarkList[i].equals(rowId))
                position=i;

        // Add to bookmark list
        if (isAdded)
        {

            // Adding an id that is already present does nothing, so as long as the list is changed
            // only here it holds each id once.
            if (position==-1)
            {// If item wasn't in list then add it
                G.preferences.edit().putString("tv_bookmark_list", G.preferences.getString("tv_bookmark_list", "0") + "|" + rowId).apply();
            }
        }
        /* If the request is not for adding to list then it's for remove.
         *so remove item from list*/
        else
        {
            // Removal rebuilds the stored string from "0", appending every entry that is neither
            // rowId nor "0". Removing "12" from "0|12|30" leaves "0|30". Each append reads back
            // the value the previous apply wrote, which works because apply updates the in-memory
            // value at once.
            G.preferences.edit().putString("tv_bookmark_list", "0").apply();
            for(int i=0;i<bookmarkList.length;i++)
                if (!bookmarkList[i].equals(rowId))
                    if (!(bookmarkList[i]).equals("0"))
                        G.preferences.edit().putString("tv_bookmark_list", G.preferences.getString("tv_bookmark_list", "0") + "|" + bookmarkList[i]).apply();

            Log.i("bookmark",G.preferences.getString("tv_bookmark_list", "0"));

        }
        // Runs for both add and remove, even when nothing changed, so the shared adapter redraws
        // its rows.
        tvAdapter.notifyDataSetChanged();
    }

}
