/*
 * Loads TV posts with request type "0" plus the saved bookmark id list, and shows them in the list
 * that MainActivity shares statically with the other TV fragments. Android's lifecycle order
 * matters: onViewCreated reads the key and finds the views, then onActivityCreated binds the
 * shared adapter, sets up pull-to-refresh and calls loadPosts. The reply handler rebuilds the list
 * from the JSON rows, flags rows whose ids appear in the bookmark preference and flags rows newer
 * than the stored last-seen id, raising that id as it goes.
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

public class TvBookmarkFragment extends Fragment {
    /**
     * Filled by initViews and used by loadPosts and its callbacks, so initViews has to run first.
     */
    private SwipeRefreshLayout swipeRefresh;
    private ListView postsList;
    LottieAnimationView loadingView;
    TextView alarmBox;
    /**
     * Holds the "Key" argument once onViewCreated runs and is posted as the key body parameter.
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
     * Requests type "0" posts along with the saved bookmark list and rebuilds MainActivity.tvItems
     * from the reply. Without a network it only shows a message and leaves the list as it is.
     */
    private void loadPosts() {
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            // Pipe-separated ids split on an escaped pipe, since split treats its argument as a
            // regex; "21|4" yields {"21","4"}, and an unset preference yields {"0"}. Read once, so
            // later bookmark edits are not seen by the callback.
            String str = G.preferences.getString("tv_bookmark_list", "0");
            String[] val = str.split("\\|");

            // Emptied at send time, so the list is blank until the reply arrives.
            MainActivity.tvItems.clear();
            MainActivity.tvAdapter.notifyDataSetChanged();

            // 8 seconds for connect, read and write each; a timeout sends the request to onError.
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder newBuilder = client.newBuilder();
            newBuilder.connectTimeout(8, TimeUnit.SECONDS);
            newBuilder.readTimeout(8, TimeUnit.SECONDS);
            newBuilder.writeTimeout(8, TimeUnit.SECONDS);
            client = newBuilder.build();

            // The tag text is the class name with "1" appended.
            Log.i("fetch", TvBookmarkFragment.class.getName()+1);
            ANRequest.PostRequestBuilder builder=AndroidNetworking.post(G.baseUrl+"Get_tv.php");
            builder.addBodyParameter("type","0");
            builder.addBodyParameter("key",key);
            // The bookmark string is read from preferences again here and sent unsplit, "0" when
            // nothing is saved, while the flags below use the array read before the request.
            builder.addBodyParameter("bookmark",G.preferences.getString("tv_bookmark_list", "0"));
            builder.setPriority(Priority.MEDIUM);
            builder.setOkHttpClient(client);
            builder.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    // On failure the spinner and loader stop and a message appears; the list stays
                    // empty.
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Clearing inside the handler leaves the list holding only this reply's rows,
                    // even if another request filled it after the clear at send time.
                    MainActivity.tvItems.clear();
                    try {

                        Log.i("MainActivity", response.toString());
                        swipeRefresh.setRefreshing(false);
                        // "post" is a string carrying a JSON array, parsed in a second step; if it
                        // is absent, getString throws JSONException, and if it is empty the alarm
                        // box is shown.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray json = new JSONArray(response.getString("post"));
                            json.length();
                            // Read once, so every row in this reply is judged against the id
                            // stored before it arrived.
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
                                    // Re-reading the stored id keeps it at the maximum seen.
                                    // Example: stored 20, rows 25, 22: both are new against 20,
                                    // the stored id becomes 25 and 22 does not lower it. apply
                                    // updates the in-memory values at once, so this read sees
                                    // them. The id is shared with the other TV fragments. A rowid
                                    // that is not an integer makes Integer.valueOf throw
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    if (G.preferences.getInt("tv_last_view", 0) < Integer.valueOf(s2.getString("rowid"))) {
                                        G.preferences.edit().putInt("tv_last_view", Integer.valueOf(s2.getString("rowid"))).apply();
                                    }
                                    listItem.isNew = true;
                                }
                                MainActivity.tvItems.add(listItem);
                            }

                            // initialTab is kept equal to the size of the finished list.
                            MainActivity.initialTab = MainActivity.tvItems.size();
                            // One redraw after the loop covers the whole batch; initialTab above
                            // equals the rows from this reply.
                            MainActivity.tvAdapter.notifyDataSetChanged();

                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // Redraws the emptied list and shows the alarm box when the reply has
                            // no posts.
                            MainActivity.tvAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.VISIBLE);

                            loadingView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // Only logged; rows built before the failing row stay in the list.
                        e.printStackTrace();

                        Log.i("json", e.toString());
                    }

                }
            });
        } else {
            // No request is sent here.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            swipeRefresh.setRefreshing(false);

        }
    }

    /**
     * True only for a present, connected default network; getActiveNetworkInfo returns null when
     * there is no network. Requires an attached fragment for getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the text as the "Key" argument, read back in onViewCreated.
     */
    public static TvBookmarkFragment newInstance(String text) {

        TvBookmarkFragment f = new TvBookmarkFragment();
        Bundle b = new Bundle();
        b.putString("Key", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds the same static adapter the other TV fragments use.
        postsList.setAdapter(MainActivity.tvAdapter);

        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clears before loadPosts checks connectivity, so refreshing offline still empties
                // the list.
                MainActivity.tvItems.clear();
                MainActivity.tvAdapter.notifyDataSetChanged();
                loadPosts();

                // Keeps the swipe gesture available afterwards.
                swipeRefresh.setEnabled(true);
            }
        });

        // First load, after the adapter and refresh listener are in place.
        loadPosts();
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        // Not attached here since the fragment manager adds the view; fragment_tv_bookmark must
        // contain the ids initViews expects.
        return inflater.inflate(R.layout.fragment_tv_bookmark, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Arguments come from newInstance; an absent "Key" gives the empty string. Runs before
        // onActivityCreated triggers the first load.
        key = getArguments().getString("Key", "");

        initViews(v);

    }
}
