/*
 * Shows one list of audio items fetched by a POST to Get_radio.php, with type 3 and the key given
 * to newInstance. Each item is flagged as downloaded, new, playing or bookmarked from local files
 * and stored values. Android calls onCreateView to inflate the layout and onViewCreated to read
 * the key and bind the views. It then calls onActivityCreated, which attaches the adapter,
 * installs the refresh and scroll listeners and starts the first load. The item list and its
 * adapter are static fields of RadioMainActivity, so every fragment that fills them shares one
 * list, and each successful response replaces its whole contents.
 */
package com.norsavan.book.radio.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.radio.adapter.RadioItem;

import java.io.File;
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

public class MeditationListFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private ListView postsList;
    /**
     * First visible row index from the previous onScroll call; comparing it with the new index
     * gives the scroll direction.
     */
    private Integer lastScrollPosition = 0;
    LottieAnimationView loadingAnimation;
    TextView alarmBox;

    /**
     * Read from the "Key" argument in onViewCreated and sent as the key body parameter of every
     * request.
     */
    private String key = "";

    @SuppressLint("NewApi")
    private void bindViews(@NonNull View layout) {
        refreshLayout = layout.findViewById(R.id.swipeContainermain);

        postsList = layout.findViewById(R.id.postslist_recycler_view);
        loadingAnimation = layout.findViewById(R.id.loading);
        alarmBox = layout.findViewById(R.id.alarm_box);
    }

    /**
     * Works asynchronously: the callbacks refill RadioMainActivity.radioItems, and every path
     * stops the refresh spinner and the loading animation.
     */
    private void loadPosts() {

        // When offline, no request is made and the current list stays; only a message is shown and
        // the spinner is stopped.
        if (isNetworkAvailable()) {
            loadingAnimation.setVisibility(View.VISIBLE);

            String bookmarks = G.preferences.getString("radio_bookmark_list", "0");
            // Bookmarks are one pipe-separated string with a leading "0" placeholder; "0|12|15"
            // splits into "0", "12" and "15", which are matched against each rowId below.
            String[] bookmarkIds = bookmarks.split("\\|");
            // The play list is rebuilt below from the files already downloaded
            G.preferences.edit().putString("radio_play_list","0").apply();

            // A separate client with 8-second connect, read and write timeouts; a request that
            // exceeds any of them ends in onError.
            OkHttpClient httpClient = new OkHttpClient();
            OkHttpClient.Builder httpClientBuilder = httpClient.newBuilder();
            httpClientBuilder.connectTimeout(8, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(8, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(8, TimeUnit.SECONDS);
            httpClient = httpClientBuilder.build();

            Log.i("fetch", MeditationListFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post
                    (G.baseUrl + "Get_radio.php");
            // Only this type value sets this request apart from the other list fragments, which
            // post to the same URL.
            request.addBodyParameter("type", "3");
            request.addBodyParameter("key", key);
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(httpClient);
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(@NonNull ANError anError) {
                    G.showMessage("اینترنت متصل نیست");
                    // On failure the list is left as it was; only the indicators are reset.
                    loadingAnimation.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so the list never mixes rows from an earlier load
                    // with this response.
                    RadioMainActivity.radioItems.clear();
                    try {
                            Log.i("MainActivity", response.toString());
                            refreshLayout.setRefreshing(false);

                            // The "post" field holds the array as JSON text, so it is tested as a
                            // string and parsed separately; a missing field throws JSONException
                            // into the catch.
                            if (!response.getString("post").isEmpty()) {
                                JSONArray posts = new JSONArray(response.getString("post"));
                                int lenght = posts.length();
                                // Snapshot of the highest rowid seen before this load, so every
                                // row newer than it counts as new even after the stored value
                                // rises inside the loop.
                                int lastView = G.preferences.getInt("radio_last_view", 0);
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject wp = posts.getJSONObject(i);
                                    RadioItem item = new RadioItem();
                                    item.rowId = wp.getString("rowid");
                                    item.title = wp.getString("title");
                                    item.smallImage = wp.getString("smallimage");
                                    item.dateCreate = wp.getString("datecreate");
                                    item.category = wp.getString("category");
                                    item.lenTime = wp.getString("lentime");
                                    item.linkAudio = wp.getString("linkaudio");
                                    item.fileSize = wp.getString("filesize");


                                    // A row counts as downloaded when a file named by its
                                    // linkaudio exists under ghab/radio in the public Downloads
                                    // directory.
                                    String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/" + item.linkAudio;
                                    File file = new File(fileName);
                                    boolean exists = file.exists();
                                    if (exists) {
                                        item.downloaded = true;
                                        // Appends to the play list that was reset earlier; with
                                        // a.mp3 and then b.mp3 on disk it becomes "0|a.mp3|b.mp3",
                                        // in response order.
                                        G.preferences.edit().putString("radio_play_list",G.preferences.getString("radio_play_list", "0")+"|"+item.linkAudio).apply();
                                    }


                                    // Compared with the value stored before the loop. With 10 stored
                                    // and rows 12 then 11, both are flagged new.
                                    if (lastView < Integer.valueOf(wp.getString("rowid"))) {
                                        // rowid must be a decimal integer string for
                                        // Integer.valueOf; the stored value only rises, so with 10
                                        // stored and rows 12 then 11 it ends at 12.
                                        if (G.preferences.getInt("radio_last_view", 0) < Integer.valueOf(wp.getString("rowid"))) {
                                            G.preferences.edit().putInt("radio_last_view", Integer.valueOf(wp.getString("rowid"))).apply();
                                        }
                                        item.newPost = true;
                                    }

                                    // An item is flagged only when its audio name equals
                                    // radio_playing and the player exists and reports playing, so
                                    // a paused track leaves no item flagged.
                                    if (G.preferences.getString("radio_playing", "").equals(item.linkAudio)) {
                                        if (G.mediaPlayer !=null)
                                            if (G.mediaPlayer.isPlaying()){
                                                item.playing = true;
                                            }
                                    }
                                    // The "0" placeholder can only match a row whose rowid is "0".
                                    for (int j = 0; j < bookmarkIds.length; j++) {
                                        if (bookmarkIds[j].equals(item.rowId)) {
                                            item.bookmarked = true;
                                        }
                                    }
                                    RadioMainActivity.radioItems.add(item);
                                    Log.i("play_list",G.preferences.getString("radio_play_list","0"));

                                }
                                // One notification after the loop, so the adapter redraws once per
                                // load.
                                RadioMainActivity.radioAdapter.notifyDataSetChanged();
                                alarmBox.setVisibility(View.GONE);


                                loadingAnimation.setVisibility(View.GONE);
                            } else {
                                // An empty "post" string leaves the list empty, since it was
                                // cleared above, and shows the alarm box in its place.
                                RadioMainActivity.radioAdapter.notifyDataSetChanged();


                                alarmBox.setVisibility(View.VISIBLE);
                                loadingAnimation.setVisibility(View.GONE);
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        // A parse error partway through keeps the items added before it, and this
                        // notification shows them; alarmBox keeps its previous visibility.
                        RadioMainActivity.radioAdapter.notifyDataSetChanged();
                        loadingAnimation.setVisibility(View.GONE);
                    }
                }

            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Needs an attached activity to supply the connectivity service; with no active network it
     * returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public MeditationListFragment() {
    }

    /**
     * Stores the key under "Key"; onViewCreated reads it back, so the fragment must be created
     * here or given the same arguments.
     */
    public static MeditationListFragment newInstance(String input) {
        MeditationListFragment fragment = new MeditationListFragment();
        Bundle args = new Bundle();
        args.putString("Key", input);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Valid only after onViewCreated has bound postsList.
     */
    public void scrollToPosition(int i) {
        postsList.smoothScrollToPosition(i);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list fragments share this one adapter, so it shows whatever the latest load put into
        // radioItems.
        postsList.setAdapter(RadioMainActivity.radioAdapter);

        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped by setRefreshing(false) in the response, error or offline path.
                if (isNetworkAvailable()) {
                    // Clearing only when online keeps the old rows visible offline, where
                    // loadPosts makes no request to replace them.
                    RadioMainActivity.radioItems.clear();
                    RadioMainActivity.radioAdapter.notifyDataSetChanged();
                }
                // Called even when offline, so that its offline branch shows the message and stops
                // the spinner.
                loadPosts();
                refreshLayout.setEnabled(true);
            }
        });

        // A one-element array, so the anonymous listener can change it; it is true once the last
        // move was downward.
        final Boolean[] hide = {false};

        postsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.i("Ghab", "swipe Container State : " + Integer.toString(firstVisibleItem));
                // The activity is called only when the direction changes. With first visible rows
                // 0, 3, 5 and then 2, it runs at 3 (hide becomes true) and at 2 (hide becomes
                // false), but not at 5. The cast requires the host to be RadioMainActivity.
                if (lastScrollPosition > firstVisibleItem) {
                    if (hide[0] ) {
                        ((RadioMainActivity) getContext()).togglePlayerVisibility(false);
                        hide[0] = false;
                    }


                } else if (lastScrollPosition < firstVisibleItem) {
                    if (!hide[0]) {
                        ((RadioMainActivity) getContext()).togglePlayerVisibility(false);
                        hide[0] = true;
                    }
                }

                // Updated on every callback, including the many where the first visible row has
                // not changed.
                lastScrollPosition = firstVisibleItem;
            }


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

        });


        // The first load runs after the adapter and listeners are set, so its result is displayed.
        loadPosts();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_meditation, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null; a missing "Key" gives an empty key.
        key = getArguments().getString("Key", "");
        bindViews(view);
    }
}
