/*
 * Shows media search results in a three-column grid and loads more results as the user scrolls.
 * onCreate takes the search text from the launching intent and sets up the grid, swipe-refresh,
 * scroll, item-click and search controls. Each control calls fetchMedia with a start index and the
 * current text. fetchMedia posts to the media endpoint and appends the parsed MediaItem objects to
 * mediaList, which is the list the adapter displays. The loadAllowed flag, the page counter and
 * the loadGeneration counter are shared between the listeners and the request callbacks:
 * loadAllowed gates scroll paging, and loadGeneration makes callbacks of superseded requests do
 * nothing.
 */
package com.norsavan.book.mediacollection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.adapter.MediaAdapter;
import com.norsavan.book.mediacollection.adapter.MediaItem;

import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import okhttp3.OkHttpClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAll extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Scratch values for the scroll listener. firstVisible holds the child count and visibleCount
     * holds the first visible position, which is the reverse of what their names suggest.
     */
    int visibleCount;
    int firstVisible;
    int totalCount;

    LottieAnimationView loadingView;
    TextView alarmBox;
    /**
     * Passed to MediaAdapter and never reassigned. Fetches append to it, and every reset clears it
     * in place and then notifies the adapter.
     */
    public ArrayList<MediaItem> mediaList = new ArrayList<>();
    private MediaAdapter adapter;


    EditText searchEdit;
    ImageView closeButton, searchButton, backButton;


    /**
     * True only when an active network exists and reports itself connected. fetchMedia checks this
     * before it builds any request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        // setStatusBarColor exists from API 21, so older devices keep the default bar. The
        // light-status-bar flag asks for dark icons over the white bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        searchEdit = findViewById(R.id.search_edit);
        closeButton = findViewById(R.id.close_searchtext_btn);
        searchButton = findViewById(R.id.search_searchtext_btn);

        loadingView = findViewById(R.id.loading);
        alarmBox = findViewById(R.id.alarm_box);
        recyclerView = findViewById(R.id.recycle);

        // The launching intent must carry extras, because getExtras() returning null would throw
        // here. Its "key" string becomes the initial search text.
        Log.i("key__", getIntent().getExtras().getString("key"));

        searchEdit.setText( getIntent().getExtras().getString("key"));
        // The screen opens with a query already set, so the close icon is shown in place of the
        // search icon.
        searchButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        mediaList.clear();
        adapter = new MediaAdapter(this, mediaList);
        adapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The grid has three spans. View type 0 fills one column, so three such items share a row;
        // any other view type takes all three spans and fills a row alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    default:
                        return 3;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loads start "0" for the passed-in text as soon as the grid is wired.
        fetchMedia("0", searchEdit.getText().toString());
        // Refresh items
        swipeRefresh = findViewById(R.id.swipeContainermain);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and turning loadAllowed back on lets a refresh restart from
                // "0" even while a scroll request is pending. The new request's higher generation
                // makes the older reply be ignored.
                mediaList.clear();
                adapter.notifyDataSetChanged();
                loadAllowed = true;
                fetchMedia("0", searchEdit.getText().toString());
                swipeRefresh.setEnabled(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    firstVisible = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.findFirstVisibleItemPosition();
                    if (loadAllowed) {
                        // Near-end test: child count plus first visible position must reach the
                        // item count minus 3. For example, 12 children shown from position 30 of
                        // 45 items gives 42 >= 42, so the next page is requested.
                        if ((firstVisible + visibleCount) >= (totalCount - 3)) {
                            // Cleared before fetching so that later scroll events skip this block
                            // until a callback sets it again. It also stops fetchMedia from
                            // showing the loading animation for paging.
                            loadAllowed = false;
                            // page is the one after the last batch received and is sent as the
                            // start value.
                            fetchMedia(page + "", searchEdit.getText().toString());
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens ShowMediaTag with the tapped adapter position and the whole current list,
                // so the position indexes into the allItem list.
                Intent mBroadcastIntent = new Intent(SearchAll.this, ShowMediaTag.class)
                        .putExtra("position", position)
                        .putExtra("allItem",mediaList);
                startActivity(mBroadcastIntent);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        /////////////search view/////////////

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Only queries of two or more characters are sent; a one-character entry
                        // does nothing.
                        if (searchEdit.getText().toString().length() > 1) {
                            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeButton.setVisibility(View.VISIBLE);
                            // A new query restarts at "0" on an emptied list. loadAllowed is left
                            // as it is, so it keeps its current value.
                            mediaList.clear();
                            adapter.notifyDataSetChanged();
                            fetchMedia("0", searchEdit.getText().toString());

                        }

                    }
                } catch (Exception ex) {
                    // Any exception thrown in the handler is shown as a toast instead of
                    // propagating.
                    Toast.makeText(SearchAll.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
                // Returning false reports the editor action as not consumed.
                return false;
            }

        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text brings back the search icon and reloads from "0" with an empty
                // key, which is not the query the screen was launched with.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                mediaList.clear();
                adapter.notifyDataSetChanged();
                fetchMedia("0", "");

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same two-character minimum as the keyboard search action.
                if (searchEdit.getText().toString().length() > 1)
                {
                    searchButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    mediaList.clear();
                    adapter.notifyDataSetChanged();
                    fetchMedia("0", searchEdit.getText().toString());


                }


            }
        });

    //    ///////end search view  

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Gate for scroll-triggered paging. The scroll listener clears it; the fetch callbacks, the
     * offline branch and a refresh set it back to true.
     */
    private boolean loadAllowed = true;
    private int loadGeneration;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Start index for the next scroll fetch: one more than the start of the last non-empty reply.
     */
    Integer page = 0;

    /**
     * Requests one batch beginning at startIndex for the search text key and appends it to
     * mediaList. Each call takes a new generation number, and a callback acts only if its number
     * still equals loadGeneration. For example, if a reply to generation 3 arrives after a new
     * search has started generation 4, it changes nothing.
     */
    public void fetchMedia(String startIndex, String key) {
        final int generation = ++loadGeneration;

        if (isNetworkAvailable()) {
            // The loading animation shows only while loading is allowed, so scroll-paging calls,
            // which clear the flag first, load without it.
            if (loadAllowed) {
                loadingView.setVisibility(View.VISIBLE);
            }
            alarmBox.setVisibility(View.GONE);
            // Bookmarked row ids are stored as one "|"-separated preference string with default
            // "0". The pipe is escaped because split takes a regex; for example, "12|40" gives
            // {"12","40"}.
            final String[] bookmark = G.preferences.getString("media_bookmark", "0").split("\\|");
            // A new client with 8-second connect, read and write timeouts is built for every
            // request.
            OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
            okHttpClient.connectTimeout(8, TimeUnit.SECONDS);
            okHttpClient.readTimeout(8, TimeUnit.SECONDS);
            okHttpClient.writeTimeout(8, TimeUnit.SECONDS);
            final OkHttpClient okClient = okHttpClient.build();
            Log.i("fetch", SearchAll.class.getName() + "1");

            // Form fields sent: a fixed type "5", the start index, the search key and the raw
            // bookmark string.
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_media.php");
              requestBuilder.addBodyParameter("type", "5");

            requestBuilder.addBodyParameter("start", startIndex);
            requestBuilder.addBodyParameter("key", key);
            requestBuilder.addBodyParameter("bookmark", G.preferences.getString("media_bookmark", "0"));
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(okClient);
            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError e) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.i("main", e.toString());
                    // Any request failure is reported as a no-connection message. The flag and
                    // indicators are reset so that scrolling or refreshing can try again.
                    G.showMessage("اینترنت متصل نیست");
                    loadAllowed = true;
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

                        // Stopped before parsing so the refresh spinner ends even if the reply
                        // turns out to be malformed.
                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", response.toString());
                        // "post" holds a JSON array encoded as a string; an empty string means
                        // this request returned no items.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray dataArr = new JSONArray(response.getString("post"));
                            int length = dataArr.length();
                            for (int i = 0; i < dataArr.length(); i++) {

                                JSONObject dataObj = dataArr.getJSONObject(i);
                                MediaItem mediaModel = new MediaItem();

                                mediaModel.rowId = dataObj.getString("rowid");
                                mediaModel.media = dataObj.getString("media");
                                mediaModel.typeMedia = dataObj.getString("typemedia");
                                mediaModel.coverVideo = dataObj.getString("covervideo");
                                mediaModel.categoryTitle = dataObj.getString("categorytitle");
                                mediaModel.category = dataObj.getString("category");
                                mediaModel.tag = dataObj.getString("tag");
                                mediaModel.lenTime = dataObj.getString("lentime");
                                // Double colons become pipes and the remaining single colons are
                                // dropped. For example, ":3::4:" becomes ":3|4:" and then "3|4".
                                mediaModel.categories = dataObj.getString("categories").replace("::", "|").replace(":", "");
                                mediaModel.isAd = dataObj.getBoolean("is_ad");
                                mediaModel.selected = false;
                                // rowId is compared as an exact string against each saved id; if
                                // none matches, bookmarked keeps its default.
                                for (int k = 0; k < bookmark.length; k++) {
                                    if (bookmark[k].equals(mediaModel.rowId))
                                    {
                                        mediaModel.bookmarked = true;
                                    }
                                }
                                mediaList.add(mediaModel);
                            }
                            adapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            // Only a non-empty reply advances paging: a start of "2" sets page to
                            // 3 for the next scroll. An empty reply leaves page unchanged.
                            page = Integer.parseInt(startIndex) + 1;
                        } else {

                            // The no-results box appears only when nothing is loaded; an empty
                            // later page keeps the items already shown.
                            if (mediaList.size()<=0)
                            {
                                alarmBox.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }


                            adapter.notifyDataSetChanged();

                        }
                        // Set again after both branches. After an empty page, another scroll near
                        // the end therefore sends the same start again.
                        loadAllowed = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        loadAllowed = true;
                    }
                }

            });


        } else {

            // Offline: no request is sent, a no-connection message is shown and the indicators are
            // reset.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            loadAllowed = true;
            alarmBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // the first fetch in onCreate runs before the refresh layout is looked up
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }


    }

}
