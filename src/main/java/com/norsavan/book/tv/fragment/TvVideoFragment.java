/*
 * Fetches the TV items that Get_tv.php returns for type "3" and shows them in a swipe-to-refresh
 * list. The list's data and adapter are static members of MainActivity, and TvFilmFragment and
 * TvSayFragment share them. A key set through newInstance is carried in the arguments and restored
 * in onViewCreated, alongside the view lookups. onActivityCreated then attaches the adapter and
 * performs the first load. loadPosts clears the list, posts the request and rebuilds items from
 * the reply. It marks an item bookmarked when its row id is in tv_bookmark_list and new when the
 * id exceeds tv_last_view, then saves the highest id. The other tabs compare against that same
 * saved id.
 */
package com.norsavan.book.tv.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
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

public class TvVideoFragment extends Fragment {
    private ListView postsList;
    private SwipeRefreshLayout refreshLayout;
    LottieAnimationView loadingView;
    TextView emptyMessage;
    /**
     * Starts empty and is replaced by the "Key" argument in onViewCreated, before any load can
     * run.
     */
    private String key = "";

    /**
     * Fills the view fields from the inflated layout; they must be set before onActivityCreated
     * touches the list and refresh container.
     */
    @SuppressLint({"NewApi"})
    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeContainermain);
        postsList = view.findViewById(R.id.postslist_recycler_view);
        loadingView = view.findViewById(R.id.loading);
        emptyMessage = view.findViewById(R.id.alarm_box);

    }

    /**
     * Online: shows the loading animation, empties the shared list and sends the request, leaving
     * the rest to the callbacks. Offline: only reports the problem and stops the refresh spinner,
     * keeping the list untouched.
     */
    private void loadPosts() {
        if (isOnline()) {
            loadingView.setVisibility(View.VISIBLE);
            // One preference string holds all bookmarked row ids separated by "|", e.g. "3|8"
            // yields ["3", "8"]. The pipe needs escaping because split uses a regex, and the
            // default "0" still yields one element.
            String[] bookmarkList = G.preferences.getString("tv_bookmark_list", "0").split("\\|");
            MainActivity.tvItems.clear();
            MainActivity.tvAdapter.notifyDataSetChanged();
            // A fresh client with 8-second connect, read and write timeouts is created on each
            // load, so an unresponsive server reaches onError.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", TvVideoFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(G.baseUrl + "Get_tv.php");
            // Type "3" is the value that selects this tab's items from the shared endpoint; the
            // key is the one passed to newInstance.
            request.addBodyParameter("type", "3")
                    .addBodyParameter("key", key)
                    .setPriority(Priority.MEDIUM)
                    .setOkHttpClient(client)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        // On a failed request the message is shown first and then both progress
                        // indicators are cleared; the list stays empty from the clear before
                        // sending.
                        @Override
                        public void onError(ANError aNError) {
                            G.showMessage("اینترنت متصل نیست");
                            refreshLayout.setRefreshing(false);
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(JSONObject aNResponse) {
                            // Cleared once more so that overlapping requests started by repeated
                            // refreshes do not append to each other's items.
                            MainActivity.tvItems.clear();

                            try {
                                Log.i("MainActivity", aNResponse.toString());
                                refreshLayout.setRefreshing(false);
                                // The array is embedded as a string in "post" and parsed
                                // separately. An empty string means nothing to show, and an absent
                                // field throws to the catch.
                                if (!aNResponse.getString("post").isEmpty()) {
                                    JSONArray post_result = new JSONArray(aNResponse.getString("post"));
                                    post_result.length();
                                    // The highest row id already seen across the tabs, or 0 before
                                    // any load has been saved.
                                    int lastView = G.preferences.getInt("tv_last_view", 0);
                                    int newestView = lastView;
                                    for (int i2 = 0; i2 < post_result.length(); i2++) {
                                        JSONObject jObj = post_result.getJSONObject(i2);
                                        TvItem item = new TvItem();
                                        item.rowId = jObj.getString("rowid");
                                        item.title = jObj.getString("title");
                                        item.description = jObj.getString("description");
                                        item.dateEntry = jObj.getString("dateentry");
                                        item.smallImage = jObj.getString("smallimage");
                                        item.largeImage = jObj.getString("largimage");
                                        item.category = jObj.getString("category");
                                        item.link = jObj.getString("link");
                                        item.typeLink = jObj.getString("typelink");
                                        item.lenTime = jObj.getString("lentime");
                                        // Compares the rowid string with every saved id; equal
                                        // strings only, so "007" and "7" differ.
                                        for (int i = 0; i < bookmarkList.length; i++) {
                                            if (bookmarkList[i].equals(item.rowId)) {
                                                item.bookmarked = true;
                                            }
                                        }
                                        // Items newer than the last seen row id are flagged as new
                                        if (lastView < Integer.valueOf(jObj.getString("rowid"))) {
                                            // Example: lastView 40 with row ids 41, 39, 45 flags
                                            // 41 and 45, not 39, and newestView ends at 45
                                            // whatever the order.
                                            newestView = Math.max(newestView, Integer.valueOf(jObj.getString("rowid")));
                                            item.isNew = true;
                                        }
                                        MainActivity.tvItems.add(item);
                                    }
                                    // Saved once after the loop, so every item in this reply is
                                    // compared with the value from before it; reloading the same
                                    // items flags none of them.
                                    G.preferences.edit().putInt("tv_last_view", newestView).apply();
                                    MainActivity.initialTab = MainActivity.tvItems.size();
                                    MainActivity.tvAdapter.notifyDataSetChanged();
                                    emptyMessage.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                } else {
                                    MainActivity.tvAdapter.notifyDataSetChanged();
                                    emptyMessage.setVisibility(View.VISIBLE);
                                    loadingView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // Reached when a required field is missing or "post" does not
                                // parse as an array; the error is logged under "json".
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }
                    });
        } else {
            // No network: the request is skipped and the existing list is kept.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Connected only if an active network exists and says it is connected. getActivity() must not
     * be null, so call it while attached.
     */
    private boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Carries the key in the arguments under "Key", which the system keeps when it recreates the
     * fragment.
     */
    public static TvVideoFragment newInstance(String key) {

        TvVideoFragment fragment = new TvVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Attaches the shared adapter so the list view reflects MainActivity.tvItems, registers the
     * refresh handler and runs the first load.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        postsList.setAdapter(MainActivity.tvAdapter);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blanks the list immediately on a pull; loadPosts also clears before requesting.
                MainActivity.tvItems.clear();
                MainActivity.tvAdapter.notifyDataSetChanged();
                loadPosts();
                refreshLayout.setEnabled(true);
            }
        });
        loadPosts();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_tvvideo, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The "Key" name matches what newInstance stores; an absent entry gives the empty string.
        key = getArguments().getString("Key", "");
        bindViews(view);
    }
}
