/*
 * Lists media for one media type and category, optionally narrowed by a tag, in a three-column
 * grid that loads more items as the user scrolls. onCreate reads typemedia, category and tag from
 * the launching intent and sets the title from them. Refresh, scroll, search and close all go
 * through fetchMedia with the stored type and category. fetchMedia posts to the media endpoint and
 * appends the parsed MediaItem objects to mediaList; the adapter shows this list and item clicks
 * hand it to ShowMediaTag. The loadAllowed flag, the page counter and loadGeneration are shared by
 * the listeners and callbacks, and an empty reply after items are shown leaves paging off until a
 * refresh, search or close.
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
import com.norsavan.book.radio.RadioMainActivity;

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

public class TagCategory extends AppCompatActivity {
    RecyclerView recyclerView;
    int visibleCount;
    int firstVisible;
    int totalCount;

    LottieAnimationView loadingView;
    TextView alarmBox;
    /**
     * The "0" defaults are replaced in onCreate by intent extras, which are then sent with every
     * request as type and category.
     */
    String typeMedia = "0", category = "0";
    public ArrayList<MediaItem> mediaList = new ArrayList<>();
    private MediaAdapter adapter;


    EditText searchEdit;
    ImageView closeButton, searchButton, backButton;


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_category);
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

        // Requires extras carrying typemedia, category and tag. typemedia must not be null because
        // equals is called on it, and tag must not be null when typemedia is not "1".
        typeMedia = getIntent().getExtras().getString("typemedia");
        category = getIntent().getExtras().getString("category");
        // Title: typemedia "1" gets a fixed video title. Otherwise, an empty tag shows the
        // categorytitle extra and a non-empty tag shows a fixed photo title.
        if (typeMedia.equals("1"))
        {
            ((TextView) findViewById(R.id.title_activity)).setText("ویدئو");
        }
        else
        {
            if (getIntent().getExtras().getString("tag").equals(""))
            {
                ((TextView) findViewById(R.id.title_activity)).setText(getIntent().getExtras().getString("categorytitle"));
            }
            else
            {
                ((TextView) findViewById(R.id.title_activity)).setText("عکس");
            }

        }

        searchEdit.setText( getIntent().getExtras().getString("tag"));
        // Starting with a tag swaps the search icon for the close icon; with no tag, both icons
        // keep their layout state.
        if (!searchEdit.getText().toString().equals(""))
        {
            searchButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }

        mediaList.clear();
        adapter = new MediaAdapter(this, mediaList);
        adapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // View type 0 takes one of the three columns; any other view type spans the whole row.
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
        // First page, start "0", using the tag text and the stored type and category.
        fetchMedia("0", searchEdit.getText().toString(), typeMedia, category);
        // Refresh items
        swipeRefresh = findViewById(R.id.swipeContainermain);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mediaList.clear();
                adapter.notifyDataSetChanged();
                // Turned back on so that a refresh can page again even after an earlier empty
                // reply left paging off.
                loadAllowed = true;
                fetchMedia("0", searchEdit.getText().toString(), typeMedia, category);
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
                    // loadAllowed is cleared before the request and set back in each callback
                    // branch, except an empty reply after items are shown, so only one
                    // scroll-triggered request is pending at a time.
                    if (loadAllowed) {
                        // For example, 9 children shown from position 18 of 30 items gives 27 >=
                        // 27, which triggers the next page.
                        if ((firstVisible + visibleCount) >= (totalCount - 3)) {
                            loadAllowed = false;
                            // page is one more than the start of the last non-empty reply.
                            fetchMedia(page + "", searchEdit.getText().toString(), typeMedia, category);
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped position together with the whole current list, so the position
                // indexes into allItem.
                Intent mBroadcastIntent = new Intent(TagCategory.this, ShowMediaTag.class)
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
                        // Queries shorter than two characters are ignored.
                        if (searchEdit.getText().toString().length() > 1) {
                            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeButton.setVisibility(View.VISIBLE);
                            mediaList.clear();
                            // Unlike a scroll fetch, a new query re-enables loading. Paging then
                            // works again even after an earlier empty page, and the loading
                            // animation shows.
                            loadAllowed = true;
                            adapter.notifyDataSetChanged();
                            fetchMedia("0", searchEdit.getText().toString(), typeMedia, category);

                        }

                    }
                } catch (Exception ex) {
                    // Any exception thrown in the handler is shown as a toast instead of
                    // propagating.
                    Toast.makeText(TagCategory.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
                // Returning false reports the editor action as not consumed.
                return false;
            }

        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reloads from "0" with an empty key but the same type and category, and
                // re-enables paging.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                mediaList.clear();
                loadAllowed = true;
                adapter.notifyDataSetChanged();
                fetchMedia("0", "", typeMedia, category);

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (searchEdit.getText().toString().length() > 1)
                {
                    searchButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    mediaList.clear();
                    loadAllowed = true;
                    adapter.notifyDataSetChanged();
                    fetchMedia("0", searchEdit.getText().toString(), typeMedia, category);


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
     * Gate for scroll paging. It is cleared by the scroll listener and set in the callbacks, the
     * offline branch, and by refresh, search and close.
     */
    private boolean loadAllowed = true;
    private int loadGeneration;
    /**
     * Start index for the next scroll fetch; it is advanced only by a non-empty reply.
     */
    Integer page = 0;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Fetches one batch of the given type and category beginning at startIndex and appends it to
     * mediaList. The generation captured here must still equal loadGeneration when a callback
     * runs; otherwise that callback returns without touching state. For example, a reply to
     * generation 5 arriving after a search started generation 6 is dropped.
     */
    public void fetchMedia(String startIndex, String key, String type, String category) {
        final int generation = ++loadGeneration;

        if (isNetworkAvailable()) {
            // The loading animation shows only when loading is allowed, so scroll-triggered calls
            // load without it.
            if (loadAllowed) {
                loadingView.setVisibility(View.VISIBLE);
            }
            alarmBox.setVisibility(View.GONE);
            // Saved bookmark ids are split on "|" (escaped because split takes a regex). They are
            // used only to mark items, not sent.
            final String[] bookmark = G.preferences.getString("media_bookmark", "0").split("\\|");
            // A new client with 8-second connect, read and write timeouts is built for each
            // request.
            OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
            okHttpClient.connectTimeout(8, TimeUnit.SECONDS);
            okHttpClient.readTimeout(8, TimeUnit.SECONDS);
            okHttpClient.writeTimeout(8, TimeUnit.SECONDS);
            final OkHttpClient okClient = okHttpClient.build();
            Log.i("fetch", TagCategory.class.getName() + "1");

            // Form fields: type from typemedia, start index, search key and category.
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_media.php");
              requestBuilder.addBodyParameter("type", type);

            requestBuilder.addBodyParameter("start", startIndex);
            requestBuilder.addBodyParameter("key", key);
            requestBuilder.addBodyParameter("category", category);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(okClient);
            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError e) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Any failure shows a no-connection message, re-enables loading and hides the
                    // indicators.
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
                    // Every current reply empties RadioMainActivity's static radioItems list
                    // before parsing, even when the reply is empty or malformed.
                    RadioMainActivity.radioItems.clear();
                    try {

                        // Stopped first so that the refresh spinner ends even if parsing fails.
                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", response.toString());
                        // An empty "post" string means this request returned no items.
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
                                mediaModel.isAd = dataObj.getBoolean("is_ad");
                                // Exact string match of rowId against each saved id.
                                for (int k = 0; k < bookmark.length; k++) {
                                    if (bookmark[k].equals(mediaModel.rowId))
                                    {
                                        mediaModel.bookmarked = true;
                                    }
                                }

                                mediaList.add(mediaModel);
                            }
                            adapter.notifyDataSetChanged();
                            // Only a non-empty reply moves paging forward; a start of "1" sets
                            // page to 2.
                            page = Integer.parseInt(startIndex) + 1;
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {


                            // The no-results box shows only when nothing has been loaded.
                            if (mediaList.isEmpty())
                                alarmBox.setVisibility(View.VISIBLE);
                            // Hidden in the empty branch whether or not the no-results box is
                            // shown.
                            loadingView.setVisibility(View.GONE);


                            adapter.notifyDataSetChanged();

                        }
                        // A first empty reply leaves the list empty, so this gives true and
                        // scrolling may retry. An empty reply with 30 items shown gives false, and
                        // paging stays off until refresh, search or close.
                        loadAllowed = mediaList.isEmpty() || !response.getString("post").isEmpty();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        loadAllowed = true;
                    }
                }

            });


        } else {

            // Offline: nothing is sent, a message is shown, loading is re-enabled and the
            // indicators are hidden.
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
