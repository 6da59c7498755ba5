/*
 * Shows a three-column grid of media items fetched page by page from the server's Get_media.php
 * with request type 2 and an optional search key. Tapping an item opens ShowMediaTag with the
 * whole list. onCreate wires the views and loads page 0. Refresh, both search triggers and the
 * clear button empty items, reset loading and reload page 0, and the scroll listener asks for the
 * page number held in page. loadMedia posts the request and appends one MediaItem per returned
 * object; requestSeq lets only the newest request's reply or error act. Back first clears an
 * active search before leaving.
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

public class WishActivity extends AppCompatActivity {
    ImageView backButton;
    EditText searchEdit;
    ImageView closeSearchButton;
    ImageView searchButton;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * Scratch values for the scroll listener: lastVisibleItem holds the child count and
     * firstVisibleItem the first visible position.
     */
    int lastVisibleItem;
    int firstVisibleItem;
    int totalItemCount;
    LottieAnimationView loadingView;
    /**
     * Never reassigned in this class; both are passed to loadMedia on each call.
     */
    String mediaType = "0";
    String category = "0";
    /**
     * Next page number to request, set to start + 1 only after a non-empty page; for example, a
     * filled reply to start "1" makes it 2.
     */
    Integer page = 0;
    TextView alarmBox;
    /**
     * List handed to MediaAdapter and also passed whole to ShowMediaTag on a tap; each change is
     * followed by notifyDataSetChanged.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();
    /**
     * Gate for network loads. The scroll listener starts a load only while this is true and clears
     * it first, and every outcome of loadMedia but an empty page after items sets it back. A load
     * begun while it is false skips the loading animation.
     */
    private boolean  loading = true;
    /**
     * Number of the latest loadMedia request. Responses from earlier requests are ignored.
     */
    private int requestSeq = 0;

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
    public void onBackPressed() {
        // With text in the search box, back acts as the clear button, which empties the search and
        // reloads page 0, instead of closing the screen.
        if(searchEdit.getText().length() > 0){
            closeSearchButton.callOnClick();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish);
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
        // First load of page 0, keyed by whatever the search box holds at startup.
        loadMedia("0",searchEdit.getText().toString(),mediaType,category);


        swipeRefresh = findViewById(R.id.swipeContainermain);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        // Reset so the animation shows and scroll paging resumes even after an
                        // empty page had stopped it.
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
                    lastVisibleItem =  layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 6 children laid out, first visible position 15 and 24 items
                        // give 6 + 15 = 21 >= 24 - 3, so the next page is requested before the end
                        // is reached.
                        if ((lastVisibleItem + firstVisibleItem) >= (totalItemCount - 3)) {
                            // Cleared before the call so further scroll events don't request the
                            // same page while this one is pending.
                            loading = false;
                            loadMedia(page+"",searchEdit.getText().toString(),mediaType,category);
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped adapter position and the current items list go to ShowMediaTag as
                // extras; a long press does nothing.
                startActivity(
                        new Intent(WishActivity.this, ShowMediaTag.class)
                                .putExtra("position", position)
                                .putExtra("allItem", items));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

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
                            // Reset before the load so its animation shows and scroll paging can
                            // resume for the new query.
                            loading = true;
                            adapter.notifyDataSetChanged();
                            loadMedia("0",searchEdit.getText().toString(),mediaType,category);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the handler is shown as a toast instead of being thrown.
                    Toast.makeText(WishActivity.this, ex.toString(),Toast.LENGTH_LONG).show();
                }

                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search reloads page 0 with an empty key.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                items.clear();
                loading = true;
                adapter.notifyDataSetChanged();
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
                    loading = true;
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
     * string, with "0" for a fresh list, and key is the search text; only type 2, start and key
     * are sent. The request runs asynchronously, and its callbacks update items, page, loading and
     * the visible state.
     */
    public void loadMedia(String start,String key,String mediaType,String category){
        if(isNetworkAvailable()){
            // Scroll-triggered loads clear loading first, so only loads started with loading true
            // show the animation.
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
            Log.i("fetch",WishActivity.class.getName()+"1");
            ANRequest.PostRequestBuilder url = AndroidNetworking.post(G.baseUrl+"Get_media.php");
            url.addBodyParameter("type","2");
            url.addBodyParameter("start",start);
            url.addBodyParameter("key",key);
            url.setPriority(Priority.MEDIUM);
            url.setOkHttpClient(okHttpClient);
            // Each networked call, later pages included, takes a new number, so any newer request
            // turns the older one's callbacks into no-ops; the offline path takes none.
            final int requestId = ++requestSeq;
            url.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError apiError) {
                    // A failure of a superseded request is ignored, so it can't hide the animation
                    // or show a message for the newer one.
                    if (requestId != requestSeq) {
                        return;
                    }
                    G.showMessage("اینترنت متصل نیست");
                    // Resetting loading lets scrolling retry, and page stays unchanged, so the
                    // same page is requested again.
                    loading = true;
                    alarmBox.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject data) {
                    // Returns before loading is reset; the newer request's own callback resets it.
                    if (requestId != requestSeq) {
                        return;
                    }
                    try {
                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", data.toString());
                        // An empty "post" string means no results, so alarmBox is shown on an
                        // empty list, nothing is added and page stays put.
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
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            // Derived from the request's own start, so a reply always points
                            // paging at the page after the one it answered.
                            page = Integer.parseInt(start) + 1;
                        }else{
                            if (items.isEmpty())
                                alarmBox.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        // Examples: a filled page gives true; an empty page with 30 items already
                        // shown gives false || false = false, so scrolling stops asking until
                        // refresh, search or clear sets loading again; an empty first page leaves
                        // items empty and gives true.
                        loading = items.isEmpty() || !data.getString("post").isEmpty();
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
