/*
 * Fetches podcast posts, request type "2", and shows them in the list shared through
 * MainActivity's static tvItems and tvAdapter. The lifecycle drives it in order: onCreateView
 * inflates the layout, onViewCreated reads the key argument and finds the views, and
 * onActivityCreated binds the shared adapter, hooks pull-to-refresh and makes the first load. Each
 * load empties the list, posts the request and, when the reply arrives, rebuilds the list from it,
 * flagging bookmarked rows and rows above the stored last-seen id.
 */
package com.norsavan.book.tv.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.tv.MainActivity;
import com.norsavan.book.tv.adapter.TvItem;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastFragment extends Fragment {
    /**
     * Found in initViews and used by loadPosts and its callbacks, so they must be set before the
     * first load.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ListView postsList;
    LottieAnimationView loadingView;
    TextView alarmBox;
    /**
     * Copied from the "Key" argument in onViewCreated and sent as the key body parameter.
     */
    private String key = "";

    @SuppressLint("NewApi")
    private void initViews(View view) {

        swipeRefresh = view.findViewById(R.id.swipeContainermain);
        postsList = view.findViewById(R.id.postslist_recycler_view);
        loadingView = view.findViewById(R.id.loading);
        alarmBox = view.findViewById(R.id.alarm_box);

    }

    /**
     * Returns right after sending; the listener below does the filling. With no network, only a
     * message is shown and the spinner stopped.
     */
    private void loadPosts() {
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            // Pipe-separated bookmark ids, split with an escaped pipe since split reads a regex:
            // "3|9" becomes {"3","9"}, and an unset preference gives {"0"}.
            String str = G.preferences.getString("tv_bookmark_list", "0");
            String[] val = str.split("\\|");

            // The list is emptied at send time so old rows vanish while waiting.
            MainActivity.tvItems.clear();
            MainActivity.tvAdapter.notifyDataSetChanged();

            // 8-second limits on connect, read and write; exceeding one fails the request into
            // onError.
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder newBuilder = client.newBuilder();
            newBuilder.connectTimeout(8, TimeUnit.SECONDS);
            newBuilder.readTimeout(8, TimeUnit.SECONDS);
            newBuilder.writeTimeout(8, TimeUnit.SECONDS);
            client = newBuilder.build();

            // Logs the class name followed by the digit 1.
            Log.i("fetch", PodcastFragment.class.getName()+1);
            ANRequest.PostRequestBuilder builder=AndroidNetworking.post(G.baseUrl+"Get_tv.php");
            // Type "2" asks the same script for this feed instead of the "0" used by HomeFragment.
            builder.addBodyParameter("type","2");
            builder.addBodyParameter("key",key);
            builder.setPriority(Priority.MEDIUM);
            builder.setOkHttpClient(client);
            builder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    // A failed request shows a message and clears the spinner and loader, leaving
                    // the list empty.
                    G.showMessage("اینترنت متصل نیست");
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Clearing again inside the handler leaves only this reply's rows, even if
                    // another request added rows after loadPosts cleared the list.
                    MainActivity.tvItems.clear();
                    try {

                        Log.i("MainActivity", response.toString());
                        swipeRefresh.setRefreshing(false);
                        // "post" holds the JSON array as a string, parsed separately; a missing
                        // field throws JSONException, and an empty value shows the alarm box.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray json = new JSONArray(response.getString("post"));
                            json.length();
                            // Taken once, so all rows of this reply are compared with the value
                            // stored before it, not with updates made during the loop.
                            int lastView = G.preferences.getInt("tv_last_view", 0);
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject s2 = json.getJSONObject(i);

                                TvItem listItem = new TvItem();
                                listItem.rowId = s2.getString("rowid");
                                listItem.title = s2.getString("title");
                                listItem.description = s2.getString("description");
                                listItem.dateEntry = s2.getString("dateentry");
                                listItem.smallImage = s2.getString("smallimage");
                                listItem.largeImage = s2.getString("largimage");
                                listItem.category = s2.getString("category");
                                listItem.link = s2.getString("link");
                                listItem.typeLink = s2.getString("typelink");
                                listItem.lenTime = s2.getString("lentime");
                                // flag items whose id is in the saved bookmark list
                                for (int z = 0; z < val.length; z++) {
                                    if (val[z].equals(listItem.rowId)) {
                                        listItem.bookmarked = true;
                                    }
                                }


                                // newer than the last seen post: remember it and flag as new
                                if (lastView < Integer.valueOf(s2.getString("rowid"))) {
                                    // The second read keeps the stored id at the maximum seen.
                                    // Example: stored 5, rows 8, 6: both are new against 5, and
                                    // the stored value becomes 8 and stays 8 because 6 is not
                                    // above it. Because apply changes the in-memory preferences
                                    // immediately, this read sees those writes. HomeFragment and
                                    // TvBookmarkFragment use the same key. A rowid that is not an
                                    // integer makes Integer.valueOf throw NumberFormatException,
                                    // outside the JSONException catch.
                                    if (G.preferences.getInt("tv_last_view", 0) < Integer.valueOf(s2.getString("rowid"))) {
                                        G.preferences.edit().putInt("tv_last_view", Integer.valueOf(s2.getString("rowid"))).apply();
                                    }
                                    listItem.isNew = true;
                                }
                                MainActivity.tvItems.add(listItem);
                            }
                            // initialTab matches the list just built.
                            MainActivity.initialTab = MainActivity.tvItems.size();
                            // With the handler's clear, initialTab equals the number of rows in
                            // this reply.
                            MainActivity.tvAdapter.notifyDataSetChanged();

                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);

                        } else {
                            // Redraws the emptied list before showing the alarm box.
                            MainActivity.tvAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.VISIBLE);

                            loadingView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // Only logged; rows added before the failing row remain in the list.
                        e.printStackTrace();

                        Log.i("json", e.toString());
                    }

                }
            });
        } else {
            // Without a network nothing is requested and the list is not touched here.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            swipeRefresh.setRefreshing(false);

        }
    }

    /**
     * Connected only if a default network exists and reports connected; a null NetworkInfo means
     * none. Uses getActivity(), so the fragment must be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Puts the text into arguments under "Key" for onViewCreated to read.
     */
    public static PodcastFragment newInstance(String text) {

        PodcastFragment f = new PodcastFragment();
        Bundle b = new Bundle();
        b.putString("Key", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shares MainActivity's static adapter with the other TV fragments.
        postsList.setAdapter(MainActivity.tvAdapter);

        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Runs before loadPosts' own check, so a refresh with no network still empties the
                // list.
                MainActivity.tvItems.clear();
                MainActivity.tvAdapter.notifyDataSetChanged();
                loadPosts();

                // Leaves the swipe gesture enabled for the next refresh.
                swipeRefresh.setEnabled(true);
            }
        });

        // Initial load once the adapter is attached.
        loadPosts();
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        // Not attached here because the fragment manager adds the view; fragment_tv_padcast must
        // contain the ids initViews finds.
        return inflater.inflate(R.layout.fragment_tv_padcast, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Arguments come from newInstance; without "Key", key is the empty string. Done before
        // onActivityCreated starts the first load.
        key = getArguments().getString("Key", "");

        initViews(v);

    }
}
