/*
 * Shows a three-column grid of media items. The items come page by page from the server's
 * Get_media.php with request type 4, filtered by a search key and by the category from the
 * launching intent. onCreate wires the views and makes the first load. Refresh, the search button,
 * the keyboard search action and the clear button each empty items and call loadMedia with start
 * "0", while the scroll listener asks for the page number held in page. loadMedia posts the
 * request, appends one MediaItem per returned object and advances page. The loading flag,
 * requestGen and endReached together decide which scroll loads start and which replies are
 * applied.
 */
package com.norsavan.book.mediacollection;

import android.content.Context;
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
import com.norsavan.book.mediacollection.adapter.MediaAdapter;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.radio.RadioMainActivity;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSound extends AppCompatActivity {
    ImageView backButton;
    EditText searchEdit;
    ImageView closeSearchButton;
    ImageView searchButton;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * Scratch values for the scroll listener: firstVisibleItem holds the child count and
     * lastVisibleItem the first visible position.
     */
    int lastVisibleItem;
    int firstVisibleItem;
    int totalItemCount;
    LottieAnimationView loadingView;
    /**
     * Overwritten in onCreate from the typemedia and category intent extras; category is sent as
     * the category field of every request.
     */
    String mediaType = "0";
    String category = "0";
    TextView alarmBox;
    /**
     * List handed to MediaAdapter; each change is followed by notifyDataSetChanged, and each new
     * query clears it before page 0 is loaded.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Gate for scroll-triggered loads: the scroll listener clears it before requesting a page, and
     * the error, offline and applied-reply paths set it back, so only one scroll load is pending
     * at a time. loadMedia shows the loading animation only while it is true.
     */
    private boolean  loading = true;
    /**
     * Next page number to request, set to start + 1 after a non-empty page; for example, a filled
     * reply to start "2" makes it 3, and the first reply of a new query sets it to 1.
     */
    Integer page = 0;
    // Counts first-page loads, so a response that belongs to an earlier query can be dropped.
    private int requestGen = 0;
    // Set once a later page comes back empty, and cleared when a new first page is requested.
    private boolean endReached = false;

    /**
     * True only when an active network exists and reports itself connected; loadMedia checks this
     * before sending anything.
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
        setContentView(R.layout.activity_tag_sound);
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        searchEdit = findViewById(R.id.search_edit);
        closeSearchButton = findViewById(R.id.close_searchtext_btn);
        searchButton = findViewById(R.id.search_searchtext_btn);
        loadingView = findViewById(R.id.loading);
        alarmBox = findViewById(R.id.alarm_box);
        recyclerView = findViewById(R.id.recycle);
        // The launching intent must carry extras; typemedia, category and tag are all read from
        // them.
        mediaType = getIntent().getExtras().getString("typemedia");
        category = getIntent().getExtras().getString("category");
        TextView textView = findViewById(R.id.title_activity);
        textView.setText("صوت");
        searchEdit.setText(getIntent().getExtras().getString("tag"));
        // A non-empty tag from the intent starts the screen in the searched state, with the clear
        // button shown instead of the search button.
        if(!searchEdit.getText().toString().equals("")){
            searchButton.setVisibility(View.GONE);
            closeSearchButton.setVisibility(View.VISIBLE);
        }

        // Initial Items List
        items.clear();
        adapter = new MediaAdapter(this,items);
        adapter.setHasStableIds(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of the 3 columns; any other view type spans the whole row.
                return adapter.getItemViewType(position) != 0 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // First load of page 0, using the tag from the intent as the key.
        loadMedia("0",searchEdit.getText().toString(),mediaType,category);


        swipeRefresh = findViewById(R.id.swipeContainermain);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        // Reset so the loading animation shows and scroll paging can resume once
                        // this first page is applied.
                        loading = true;
                        loadMedia("0",searchEdit.getText().toString(),mediaType,category);
                        swipeRefresh.setEnabled(true);
                    }
                }
        );
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    firstVisibleItem =  layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (loading && !endReached) {
                        // Example: 9 children laid out, first visible position 12 and 24 items
                        // give 9 + 12 = 21 >= 24 - 3, so the next page is requested while about
                        // three items are still below the view.
                        if ((firstVisibleItem + lastVisibleItem) >= (totalItemCount - 3)) {
                            // Cleared before the call so further scroll events don't request the
                            // same page while this one is pending.
                            loading = false;
                            loadMedia(page + "",searchEdit.getText().toString(),mediaType,category);
                        }
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Queries shorter than two characters are ignored; the keyboard stays up
                        // and the list is kept.
                        if(searchEdit.getText().toString().length() > 1){
                            InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeSearchButton.setVisibility(View.VISIBLE);
                            items.clear();
                            adapter.notifyDataSetChanged();
                            loadMedia("0",searchEdit.getText().toString(),mediaType,category);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the handler is shown as a toast instead of being thrown.
                    Toast.makeText(TagSound.this, ex.toString(),Toast.LENGTH_LONG).show();
                }

                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                items.clear();
                adapter.notifyDataSetChanged();
                // Clearing the search reloads page 0 with an empty key.
                loadMedia("0","",mediaType,category);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-character minimum as the keyboard search action.
                if(searchEdit.getText().toString().length() > 1){
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadMedia("0",searchEdit.getText().toString(),mediaType,category);
                }
            }
        });



        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Posts one page request and fills items from the reply. start is a decimal page number
     * string, with "0" meaning a new query; key is the search text; category is sent as the
     * category field. The request runs asynchronously, and its callbacks update items, page,
     * loading and the visible state.
     */
    public void loadMedia(String start,String key,String mediaType,String category){
        // Starting a new query bumps requestGen, so replies still in flight for older queries
        // become stale, and allows paging again.
        if (start.equals("0")) {
            requestGen++;
            endReached = false;
        }
        // Captured per call so the reply can check whether its query is still current; later pages
        // of the same query share this value and are still applied.
        final int gen = requestGen;
        if(isNetworkAvailable()){
            // Scroll-triggered loads clear loading first, so only first-page loads show the
            // animation.
            if(loading) {
                loadingView.setVisibility(View.VISIBLE);
            }
            alarmBox.setVisibility(View.GONE);

            // Bookmarked row ids are stored as one preference string separated by "|"; each
            // returned item is checked against these entries.
            String[] mediaBookamrk = G.preferences.getString("media_bookmark", "0").split("\\|");

            // this is for set TIMEOUT
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            Log.i("fetch",TagSound.class.getName()+"1");
            ANRequest.PostRequestBuilder url = AndroidNetworking.post(G.baseUrl+"Get_media.php");
            url.addBodyParameter("type","4");
            // start, key and category travel as form fields of the POST body alongside type 4.
            url.addBodyParameter("start",start);
            url.addBodyParameter("key",key);
            url.addBodyParameter("category",category);
            url.setPriority(Priority.MEDIUM);
            url.setOkHttpClient(okHttpClient);
            url.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError apiError) {
                    G.showMessage("اینترنت متصل نیست");
                    loading = true;
                    alarmBox.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject data) {
                    // A reply for a query replaced since this call is dropped without touching
                    // items, page or loading.
                    if (gen != requestGen) {
                        return;
                    }
                    try {
                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", data.toString());
                        // An empty "post" string means no results, so nothing is added, and
                        // alarmBox is shown only when the list is empty.
                        if(!data.getString("post").isEmpty()) {
                            // The post field holds the result array as a JSON string, so it is
                            // parsed a second time here.
                            JSONArray array = new JSONArray(data.getString("post"));
                            int n = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                item.rowId = object.getString("rowid");
                                item.media = object.getString("media");
                                item.typeMedia = object.getString("typemedia");
                                item.coverVideo = object.getString("covervideo");
                                item.categoryTitle = object.getString("categorytitle");
                                item.category = object.getString("category");
                                item.tag = object.getString("tag");
                                item.lenTime = object.getString("lentime");
                                // The categories string ":a::b:" becomes ":a|b:" after the first
                                // replace and "a|b" after the second.
                                item.categories = object.getString("categories").replace("::","|").replace(":","");
                                item.isAd = object.getBoolean("is_ad");
                                // The item is flagged when its rowId equals any stored bookmark
                                // entry.
                                for (int y = 0; y < mediaBookamrk.length; y++) {
                                    if (mediaBookamrk[y].equals(item.rowId)) {
                                        item.bookmarked = true;
                                    }
                                }
                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            // Derived from the request's own start rather than from the current
                            // page, so a reply always points paging at the page after the one it
                            // answered.
                            page = Integer.parseInt(start) + 1;
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        }else{
                            if (items.isEmpty()) {
                                alarmBox.setVisibility(View.VISIBLE);
                            } else {
                                // An empty page after earlier results stops scroll paging for this
                                // query.
                                endReached = true;
                            }
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    // Reset after either branch so the scroll listener may ask again; with
                    // endReached set it still won't.
                    loading = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("json", e.toString());
                    loading = true;
                }
             }
            });
        }else{
            // Offline: nothing is sent, loading is reset so a later scroll or refresh can retry,
            // and both progress indicators are hidden.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            loading = true;
            alarmBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            // the first load runs before the refresh layout is assigned
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }
}
