/*
 * Shows media items from a server in a three-column grid, with five category tabs, a search box,
 * pull-to-refresh and loading of further pages while scrolling. onCreateView inflates the layout
 * and hands it to setupViews, which finds the views, builds the adapter over the shared static
 * mediaItems list, starts the first load and registers every listener. Each listener that changes
 * what is shown clears mediaItems and calls loadMedia, which posts a request and appends the
 * parsed items to that same list. canLoadMore stops a second scroll-triggered load while one is
 * running, page holds the next start value, and loadGeneration lets only the newest request's
 * callback change the screen.
 */
package com.norsavan.book.mediacollection.list;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.mediacollection.adapter.MediaAdapter;
import com.norsavan.book.mediacollection.adapter.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFragment extends Fragment{

    /**
     * Static, so every instance of this fragment shares one list; the same list is passed to the
     * adapter, which is why every clear or append here is followed by a notify call.
     */
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    String category = "0";
    RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * Cleared only by the scroll listener before it starts a page load; every outcome of loadMedia
     * sets it back to true.
     */
    private boolean canLoadMore = true;
    /**
     * Raised on every loadMedia call; each request keeps its own value and compares it against
     * this field when its callback runs.
     */
    private int loadGeneration;
    /**
     * Start value for the next scroll-triggered page, set to the last successful direction plus
     * one: loading "0" with a non-empty result makes it 1, so the next scroll request sends "1".
     */
    Integer page = 0;
    LottieAnimationView loadingView;
    TextView alarmBox;
    FrameLayout tabBtn0, tabBtn1, tabBtn2, tabBtn3, tabBtn4;
    int visibleItemCount, firstVisibleItem, totalItemCount;
    EditText searchEdit;
    ImageView closeSearchButton, searchButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Must run on the freshly inflated root view before any loadMedia call, because loadMedia uses
     * loadingView, alarmBox and swipeRefresh found here.
     */
    private void setupViews(View v) {
        recyclerView = v.findViewById(R.id.recycle);
        swipeRefresh = v.findViewById(R.id.swipeContainermain);
        searchEdit = v.findViewById(R.id.search_edit);
        closeSearchButton = v.findViewById(R.id.close_searchtext_btn);
        searchButton = v.findViewById(R.id.search_searchtext_btn);
        loadingView = v.findViewById(R.id.loading);
        alarmBox = v.findViewById(R.id.alarm_box);
        tabBtn0 = v.findViewById(R.id.tab_btn_0);
        tabBtn1 = v.findViewById(R.id.tab_btn_1);
        tabBtn2 = v.findViewById(R.id.tab_btn_2);
        tabBtn3 = v.findViewById(R.id.tab_btn_3);
        tabBtn4 = v.findViewById(R.id.tab_btn_4);

        // The static list can still hold items from an earlier instance, so it is emptied before
        // the adapter is built on it.
        mediaItems.clear();
        final RecyclerView.ItemAnimator rvAnimator = recyclerView.getItemAnimator();
        // Without change animations, rows redrawn by the many notifyDataSetChanged calls (for
        // example when playing flags are reset) are updated in place instead of cross-fading.
        if (rvAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) rvAnimator).setSupportsChangeAnimations(false);

        adapter = new MediaAdapter(getContext(), mediaItems);
        // Stable ids must be set before the adapter is attached, since RecyclerView refuses the
        // change once it observes the adapter.
        adapter.setHasStableIds(true);
        // Three spans per row: three type-0 items share a row, while an item of any other type
        // fills a row by itself.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // View type 0 takes one column, every other type spans the whole row
                if (adapter.getItemViewType(pos) != 0) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // First load: start "0", no search key, and the category field's initial value "0".
        loadMedia("0", "");

        //Initiate pull to refresh event
        swipeRefresh.setEnabled(true);
        // Refresh keeps the current category and search text but restarts from page "0"; the
        // spinner is stopped later by setRefreshing(false) in the loadMedia callbacks or its
        // offline branch.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //When swipe refresh pulled the following code will execute
            @Override
            public void onRefresh() {
                // Clear the list for refresh
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = true;

                loadMedia("0", searchEdit.getText().toString());
                swipeRefresh.setEnabled(true);

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a page load.
                if (dy > 0) {
                    // firstVisibleItem receives the number of attached children and
                    // visibleItemCount the position of the first visible item; the sum below uses
                    // both as they are.
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // With 12 children, first visible position 30 and 45 items in total, 12 +
                        // 30 = 42 reaches 45 - 3 = 42, so the next page is requested three items
                        // before the end.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                            // Cleared before the request so further scroll events add no duplicate
                            // requests; loadMedia's callbacks set it back.
                            canLoadMore = false;
                            loadMedia(page + "", searchEdit.getText().toString());
                        }
                    }
                }
            }
        });

        // Replaces the shared player in G each time the view is set up, so the completion listener
        // always refers to this fragment's list and adapter.
        G.mediaPlayer = new MediaPlayer();
        G.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        G.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When playback ends, every item's playing flag is cleared so no row still shows
                // as playing.
                for (int k = 0; k < mediaItems.size(); k++) {
                    mediaItems.get(k).playing = false;
                }
                adapter.notifyDataSetChanged();
                G.mediaPlayer.stop();
            }
        });

        // Returns false in every case, so the editor's default handling of the action still runs;
        // any exception from the search steps is shown as a toast.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Search needs at least two characters; a one-character query is ignored
                        // and the list is left as it is.
                        if (searchEdit.getText().toString().length() > 1) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeSearchButton.setVisibility(View.VISIBLE);
                            // Clear the list for refresh
                            mediaItems.clear();
                            adapter.notifyDataSetChanged();
                            //Initiate loading
                            loadMedia("0", searchEdit.getText().toString());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });

        // Leaves search mode: empties the field, swaps the buttons back and reloads page "0" with
        // no key in the current category.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                // Clear the list for refresh
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                //Initiate loading
                loadMedia("0", "");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    // v is the fragment root passed to setupViews, not the clicked button; its
                    // window token is enough to hide the keyboard.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    // Clear the list for refresh
                    mediaItems.clear();
                    adapter.notifyDataSetChanged();
                    //Initiate loading
                    loadMedia("0", searchEdit.getText().toString());
                }
            }
        });

        // Lets each tab handler clear the background of all five tabs before highlighting its own.
        final int [] tabIds = {R.id.tab_btn_0, R.id.tab_btn_1, R.id.tab_btn_2, R.id.tab_btn_3, R.id.tab_btn_4};

        // Each tab empties the list, highlights itself, sets category to its own digit and loads
        // page "0" with an empty key, so any text left in the search box is not sent.
        tabBtn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tabIds.length; i++) {
                    FrameLayout ff = v.findViewById(tabIds[i]);
                    ff.setBackground(null);
                }
                tabBtn0.setBackground(getResources().getDrawable(R.drawable.bottom_border_green));
                category = "0";
                loadMedia("0", "");
            }
        });

        // Same steps as the first tab, with category "1".
        tabBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tabIds.length; i++) {
                    FrameLayout ff = v.findViewById(tabIds[i]);
                    ff.setBackground(null);
                }
                tabBtn1.setBackground(getResources().getDrawable(R.drawable.bottom_border_green));
                category = "1";
                loadMedia("0", "");
            }
        });

        // Same steps, with category "2".
        tabBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tabIds.length; i++) {
                    FrameLayout ff = v.findViewById(tabIds[i]);
                    ff.setBackground(null);
                }
                tabBtn2.setBackground(getResources().getDrawable(R.drawable.bottom_border_green));
                category = "2";
                loadMedia("0", "");
            }
        });

        // Same steps, with category "3".
        tabBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tabIds.length; i++) {
                    FrameLayout ff = v.findViewById(tabIds[i]);
                    ff.setBackground(null);
                }
                tabBtn3.setBackground(getResources().getDrawable(R.drawable.bottom_border_green));
                category = "3";
                loadMedia("0", "");
            }
        });

        // Same steps, with category "4".
        tabBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < tabIds.length; i++) {
                    FrameLayout ff = v.findViewById(tabIds[i]);
                    ff.setBackground(null);
                }
                tabBtn4.setBackground(getResources().getDrawable(R.drawable.bottom_border_green));
                category = "4";
                loadMedia("0", "");
            }
        });

    }

    //Fetch data from server
    public void loadMedia(final String direction, String searchkey) {
        // Incremented even when offline, so a reply to an earlier request that arrives afterwards
        // is still dropped.
        final int generation = ++loadGeneration;

        if (isNetworkAvailable()) {
            // A scroll-triggered load has already set canLoadMore to false, so only first-page
            // loads from refresh, search, tabs and startup show the loading animation.
            if (canLoadMore)
                loadingView.setVisibility(View.VISIBLE);
            alarmBox.setVisibility(View.GONE);
            // Bookmarked ids are kept as one pipe-separated string; the pipe is escaped because
            // split takes a regular expression.
            String bookmarks = G.preferences.getString("media_bookmark", "0");
            String[] bookmarkIds = bookmarks.split("\\|");

            // Each call builds its own client with 8-second connect, read and write timeouts.
            OkHttpClient okHttpClient =
                    new OkHttpClient()
                            .newBuilder()
                            .connectTimeout(8, TimeUnit.SECONDS)
                            .readTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(8, TimeUnit.SECONDS)
                            .build();

            Log.i("fetch", SoundFragment.class.getName() + "1");

            // The body carries type "4", the start value, the search key and the category as read
            // at call time, so a tab change takes effect on the next request.
            ANRequest.PostRequestBuilder anr = AndroidNetworking.post(G.baseUrl + "Get_media.php")
                    .addBodyParameter("type", "4")
                    .addBodyParameter("start", direction)
                    .addBodyParameter("key", searchkey)
                    .addBodyParameter("category", category)
                    .setPriority(Priority.MEDIUM)
                    .setOkHttpClient(okHttpClient);
            anr.build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // If a tab is tapped while page 2 is loading, this request holds
                            // generation 5 while the field is 6, so its result is dropped and
                            // old-category items never reach the cleared list.
                            if (generation != loadGeneration) {
                                return;
                            }
                            Log.i("main", anError.toString());
                            G.showMessage("اینترنت متصل نیست");
                            canLoadMore = true;
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            try {
                                swipeRefresh.setRefreshing(false);
                                Log.i("MainActivity", response.toString());
                                // "post" holds a JSON array encoded as a string; an empty string
                                // means the server returned no items.
                                if (!response.getString("post").isEmpty()) {
                                    JSONArray contArray = new JSONArray(response.getString("post"));
                                    JSONObject jsonContent;
                                    int len = contArray.length();
                                    for (int i = 0; i < contArray.length(); i++) {
                                        jsonContent = contArray.getJSONObject(i);
                                        MediaItem m = new MediaItem();
                                        m.rowId = jsonContent.getString("rowid");
                                        m.media = jsonContent.getString("media");
                                        m.typeMedia = jsonContent.getString("typemedia");
                                        m.coverVideo = jsonContent.getString("covervideo");
                                        m.categoryTitle = jsonContent.getString("categorytitle");
                                        m.category = jsonContent.getString("category");
                                        m.tag = jsonContent.getString("tag");
                                        m.lenTime = jsonContent.getString("lentime");
                                        // Turns "::" into "|" and then strips the remaining
                                        // colons: ":3::7:" becomes ":3|7:" and then "3|7".
                                        m.categories = jsonContent.getString("categories").replace("::", "|").replace(":", "");

                                        // An ad item sets both isAd and adFlag; other items only
                                        // set isAd to false.
                                        if (jsonContent.getBoolean("is_ad")) {
                                            m.isAd = true;
                                            m.adFlag = true;
                                        } else
                                            m.isAd = false;

                                        // Marked as bookmarked when its rowId equals any stored
                                        // id; with the default "0" only an item whose rowid is "0"
                                        // matches.
                                        for (int k = 0; k < bookmarkIds.length; k++) {
                                            if (bookmarkIds[k].equals(m.rowId))
                                                m.bookmarked = true;
                                        }
                                        mediaItems.add(m);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // direction is always a numeric string from the callers here,
                                    // so parseInt gets a number.
                                    page = Integer.parseInt(direction) + 1;
                                    alarmBox.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                } else {
                                    // An empty page shows the notice and hides the animation but
                                    // keeps the items already in the list, so scrolling past the
                                    // last page leaves earlier results in place.
                                    alarmBox.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                                // Reached after either branch, allowing the next scroll-triggered
                                // load.
                                canLoadMore = true;
                            } catch (JSONException e) {
                                e.printStackTrace();

                                Log.i("json", e.toString());
                                canLoadMore = true;
                            }

                        }

                    });
        } else {
            // With no active network no request is sent; the flags and indicators are reset as in
            // the error callback.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            canLoadMore = true;
            alarmBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }

    // Checks if a network connection is available
    private boolean isNetworkAvailable() {
        // getActivity() is used here, so this must run only while the fragment is attached to an
        // activity.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Mandatory Constructor
    public SoundFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_sound, container, false);
        setupViews(v);
        return v;
    }

}
