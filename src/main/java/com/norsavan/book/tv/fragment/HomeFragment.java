/*
 * Fetches TV posts of request type "0" from the server and shows them through the list adapter
 * held statically in MainActivity, which the other TV fragments bind to as well. Android calls
 * onCreateView, then onViewCreated, which reads the key argument and looks up the views, then
 * onActivityCreated, which binds the adapter, installs the pull-to-refresh listener and starts the
 * first load. loadPosts checks connectivity, empties the shared list and posts the request. The
 * reply callback turns each JSON row into a TvItem, marking bookmarks from one preference and new
 * rows against a stored highest row id.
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

/**
 * Shows the main TV feed. It shares MainActivity.tvItems and MainActivity.tvAdapter with the other TV
 * fragments, so loading here replaces whatever they put in the list.
 */
public class HomeFragment extends Fragment {
    /**
     * Set by initViews; loadPosts and its callbacks use these views, so initViews must run before
     * any load, which the onViewCreated-before-onActivityCreated order provides.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ListView postsList;
    LottieAnimationView loadingView;
    TextView alarmBox;
    /**
     * Value of the "Key" argument, sent as the key body parameter; stays empty until onViewCreated
     * reads it.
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
     * Shows the loader, empties the shared list and posts an asynchronous request; the listener
     * callbacks later fill the shared list and update the views. Without a network it only shows a
     * message and stops the refresh spinner.
     */
    private void loadPosts() {
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            // The bookmark preference is a pipe-separated id list, split on an escaped pipe
            // because split takes a regex. For example "12|40|7" gives {"12","40","7"}, and the
            // default "0" gives {"0"}. The array is read once here, so bookmark changes made while
            // the request runs are not seen by the callback.
            String str = G.preferences.getString("tv_bookmark_list", "0");
            String[] val = str.split("\\|");

            // Emptied before the request is sent, so the list is blank while the request is
            // pending.
            MainActivity.tvItems.clear();
            MainActivity.tvAdapter.notifyDataSetChanged();

            // Client with 8-second connect, read and write timeouts; when one expires the request
            // ends in onError.
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder newBuilder = client.newBuilder();
            newBuilder.connectTimeout(8, TimeUnit.SECONDS);
            newBuilder.readTimeout(8, TimeUnit.SECONDS);
            newBuilder.writeTimeout(8, TimeUnit.SECONDS);
            client = newBuilder.build();

            // The tag text is the class name with the digit 1 appended by string concatenation.
            Log.i("fetch", HomeFragment.class.getName() + 1);
            ANRequest.PostRequestBuilder builder = AndroidNetworking.post(G.baseUrl + "Get_tv.php");
            // Type "0" selects this feed; PodcastFragment sends "2" to the same script.
            builder.addBodyParameter("type", "0");
            builder.addBodyParameter("key", key);
            builder.setPriority(Priority.MEDIUM);
            builder.setOkHttpClient(client);
            builder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    // Any request failure ends the spinner and loader and shows a message; the
                    // list stays empty as cleared before sending.
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject response) {
                    // The list is not cleared in this handler. Rows from this reply are appended
                    // to whatever MainActivity.tvItems holds when it arrives.
                    try {

                        Log.i("MainActivity", response.toString());
                        swipeRefresh.setRefreshing(false);
                        // The "post" value is a string holding a JSON array, parsed in a second
                        // step. getString throws JSONException when the field is missing, and an
                        // empty string leads to the else branch.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray json = new JSONArray(response.getString("post"));
                            json.length();
                            // Read once, so every row is compared with the value stored before
                            // this reply, even though the loop raises the stored value.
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
                                    // Re-reading the stored value makes it only rise, to the
                                    // largest row id seen. Example: stored 10, rows 12, 15, 11
                                    // give all three isNew and leave 15 stored, since 11 does not
                                    // exceed 15. apply updates the in-memory preferences at once,
                                    // so this re-read sees earlier writes. The key is shared with
                                    // the other TV fragments, so a load in one changes which rows
                                    // another marks new. rowid must be a decimal integer;
                                    // Integer.valueOf throws NumberFormatException otherwise,
                                    // which the JSONException catch does not handle.
                                    if (G.preferences.getInt("tv_last_view", 0) < Integer.valueOf(s2.getString("rowid"))) {
                                        G.preferences.edit().putInt("tv_last_view", Integer.valueOf(s2.getString("rowid"))).apply();
                                    }
                                    listItem.isNew = true;
                                }
                                MainActivity.tvItems.add(listItem);
                            }

                            // initialTab follows the number of items just loaded.
                            MainActivity.initialTab = MainActivity.tvItems.size();
                            // Notifying after the loop redraws once for the whole batch.
                            // initialTab, set just above, counts the whole shared list, including
                            // rows already in it when this reply arrived.
                            MainActivity.tvAdapter.notifyDataSetChanged();

                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // An empty post string shows the alarm box instead of rows.
                            MainActivity.tvAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.VISIBLE);

                            loadingView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // Parsing errors are only logged; rows added before the failing row stay
                        // in the shared list.
                        e.printStackTrace();

                        Log.i("json", e.toString());
                    }

                }
            });
        } else {
            // No request is sent and the list is left as it is.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            swipeRefresh.setRefreshing(false);

        }
    }

    /**
     * True only when a default network exists and is connected; getActiveNetworkInfo returns null
     * when there is none. Needs the fragment attached, since it goes through getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the text under "Key", the argument onViewCreated reads back into key.
     */
    public static HomeFragment newInstance(String text) {

        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putString("Key", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every TV fragment binds this same static adapter, so they all display the one shared
        // list.
        postsList.setAdapter(MainActivity.tvAdapter);

        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing here, ahead of loadPosts, empties the list even when loadPosts finds no
                // network and sends nothing.
                MainActivity.tvItems.clear();
                MainActivity.tvAdapter.notifyDataSetChanged();
                loadPosts();

                // Keeps pull-to-refresh enabled for later pulls.
                swipeRefresh.setEnabled(true);
            }
        });

        // First load, started after the adapter is bound so the cleared and refilled list is
        // drawn.
        loadPosts();
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // fragment_home2 must hold the four ids initViews looks up.
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // getArguments is filled by newInstance; a missing "Key" falls back to the empty string.
        // This runs before onActivityCreated, so key and the views are ready for the first load.
        key = getArguments().getString("Key", "");
        initViews(v);
    }
}
