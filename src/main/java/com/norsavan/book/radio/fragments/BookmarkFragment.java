/*
 * Loads the radio list for the bookmarks screen into the list and adapter shared by
 * RadioMainActivity. It posts the stored bookmark list and the user key to Get_radio.php, then
 * rebuilds RadioMainActivity.radioItems from the response's "post" array. While rebuilding, it
 * marks each item as downloaded, new, playing or bookmarked from files on disk, preferences and
 * the player. It also rewrites the "radio_play_list" preference to hold the downloaded files.
 * onViewCreated must run before onActivityCreated, since it binds the views and reads the key that
 * loadPosts and the listeners rely on. Swipe-to-refresh repeats the load, and scrolling calls the
 * host activity's togglePlayerVisibility.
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

public class BookmarkFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout ;
    private ListView listView;
    TextView alarmBox;
    LottieAnimationView loadingView;
    /**
     * Filled from the "Key" argument in onViewCreated and sent as the "key" body parameter.
     */
    private String userKey = "";
    /**
     * The previous firstVisibleItem, used to tell the scroll direction.
     */
    private Integer lastScrollPosition = 0;

    @SuppressLint("NewApi")
    private void initViews(View v) {

        refreshLayout = v.findViewById(R.id.swipeContainermain);
        listView = v.findViewById(R.id.postslist_recycler_view);
        loadingView = v.findViewById(R.id.loading);
        alarmBox = v.findViewById(R.id.alarm_box);
    }

    /**
     * With no connection, this only stops the refresh spinner and shows a message; the list stays
     * as it is.
     */
    private void loadPosts() {

        if(isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);

            // Bookmarked rowids are stored joined by "|", with the default "0". The pipe is
            // escaped because split takes a regex, so "0|12|15" gives ["0", "12", "15"].
            String[] bookmarkList =  G.preferences.getString("radio_bookmark_list","0").split("\\|");

            // Empties the shared list before the request so the old rows disappear while loading.
            RadioMainActivity.radioItems.clear();
            RadioMainActivity.radioAdapter.notifyDataSetChanged();
            // Resets the play list to "0". Each downloaded file found below is then appended,
            // giving for example "0|a.mp3|b.mp3".
            G.preferences.edit().putString("radio_play_list","0").apply();
            // Connect, read and write each time out after 8 seconds.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = builder.build();

            Log.i("fetch", BookmarkFragment.class.getName()+"1");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post( G.baseUrl + "Get_radio.php");
            request.addBodyParameter("type","0");
            request.addBodyParameter("key",userKey);
            request.addBodyParameter("bookmark",G.preferences.getString("radio_bookmark_list","0"));
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(okHttpClient);
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(final JSONObject response) {
                    loadingView.setVisibility(View.GONE);
                    // Cleared again so the list holds only the items from this response.
                    RadioMainActivity.radioItems.clear();
                    try {
                        Log.i("MainActivity", response.toString());
                        refreshLayout.setRefreshing(false);
                        // "post" carries the array as a string. An empty string shows the alarm
                        // box instead of rows.
                        if (!response.getString("post").isEmpty()) {

                            JSONArray jsonarray = new JSONArray(response.getString("post"));
                            int size = jsonarray.length();
                            int lastView = G.preferences.getInt("radio_last_view", 0);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                RadioItem item = new RadioItem();
                                item.rowId = jsonobject.getString("rowid");
                                item.title = jsonobject.getString("title");
                                item.smallImage = jsonobject.getString("smallimage");
                                item.dateCreate = jsonobject.getString("datecreate");
                                item.category = jsonobject.getString("category");
                                item.lenTime = jsonobject.getString("lentime");
                                item.linkAudio = jsonobject.getString("linkaudio");
                                item.fileSize = jsonobject.getString("filesize");

                                // An item counts as downloaded when a file named by its linkAudio
                                // exists under Downloads/ghab/radio.
                                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/ghab/radio/" +item.linkAudio;
                                File file = new File(filePath);
                                if(file.exists()) {
                                    item.downloaded = true;
                                    G.preferences.edit().putString("radio_play_list",
                                            G.preferences.getString("radio_play_list","0") + "|" + item.linkAudio).apply();
                                }

                                // "radio_last_view" keeps the highest rowid seen; rows are compared
                                // with the value stored before the loop. With 5 stored and items 7
                                // then 6, both are marked new and the stored value becomes 7.
                                if(lastView < Integer.valueOf(jsonobject.getString("rowid"))) {
                                    if(G.preferences.getInt("radio_last_view",0) < Integer.valueOf(jsonobject.getString("rowid")))
                                        G.preferences.edit().putInt("radio_last_view",Integer.valueOf(jsonobject.getString("rowid"))).apply();
                                    item.newPost = true;
                                }

                                // An item is marked as playing only when it matches the stored
                                // "radio_playing" value and a player exists and is currently
                                // playing.
                                if(G.preferences.getString("radio_playing","").equals(item.linkAudio) && G.mediaPlayer != null){
                                    if(G.mediaPlayer.isPlaying())
                                        item.playing = true;
                                }

                                // Checks the rowid against each stored bookmark id. The default
                                // "0" entry can only match a rowid of "0".
                                for (int j = 0; j < bookmarkList.length; j++) {
                                    if(bookmarkList[j].equals(item.rowId))
                                        item.bookmarked = true;
                                }

                                // Items are added in the order the response lists them.
                                RadioMainActivity.radioItems.add(item);
                                Log.i("play_list",G.preferences.getString("radio_play_list","0"));

                            }

                            // The adapter is notified once, after every item has been added.
                            RadioMainActivity.radioAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        }
                        else {
                            alarmBox.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            RadioMainActivity.radioAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        RadioMainActivity.radioAdapter.notifyDataSetChanged();
                    }

                }

                // On failure a message is shown and the loading indicators are cleared.
                @Override
                public void onError(final ANError anError) {
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    G.showMessage("اینترنت متصل نیست");

                }
            });

        }

        else
        {
            refreshLayout.setRefreshing(false);
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");

        }
    }

    /**
     * Returns true only when there is an active network and it reports being connected.
     * getActivity must be attached for this to work.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;

        }
        return false;
    }

    /**
     * The key is stored under "Key", which onViewCreated reads back.
     */
    public static BookmarkFragment newInstance(String key) {
        BookmarkFragment fragment = new BookmarkFragment();

        Bundle args = new Bundle();

        args.putString("Key",key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * listView is set only after onViewCreated, so this must not be called before then.
     */
    public void scrollToPosition(int Position){
        listView.smoothScrollToPosition(Position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the shared static adapter, so changes that loadPosts makes to radioItems show up in
        // this list.
        listView.setAdapter(RadioMainActivity.radioAdapter);
        refreshLayout.setEnabled(true);

        // A pull clears the list and runs the same load as the first display.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RadioMainActivity.radioItems.clear();
                RadioMainActivity.radioAdapter.notifyDataSetChanged();
                loadPosts();
                refreshLayout.setEnabled(true);

            }
        });

        // A one-element array so the anonymous listener can change the flag.
        final Boolean[] isShow = {false};

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.i("Ghab", "swipe Container State : " + Integer.toString(firstVisibleItem));

                // Both scroll directions call togglePlayerVisibility(false), but only when the
                // direction changes, as tracked by isShow. For example, moving the first visible
                // index from 3 to 5 sets the flag to true, and then from 5 to 4 sets it back to
                // false.
                if(lastScrollPosition > firstVisibleItem) {
                    if(isShow[0]) {
                        ((RadioMainActivity)getContext()).togglePlayerVisibility(false);

                        isShow[0] = false;
                    }
                }

                else if (lastScrollPosition < firstVisibleItem){

                    if(!isShow[0]) {
                        ((RadioMainActivity)getContext()).togglePlayerVisibility(false);

                        isShow[0] = true;
                    }

                }

                // Saved for the next comparison; equal indexes change nothing.
                lastScrollPosition = firstVisibleItem;
            }
        });

        // The first load runs after the adapter and listeners are in place.
        loadPosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmark, container, false);
        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects the arguments set by newInstance.
        userKey = getArguments().getString("Key","");

        // Binds the views here so they exist when onActivityCreated uses listView and
        // refreshLayout.
        initViews(view);

    }
}
