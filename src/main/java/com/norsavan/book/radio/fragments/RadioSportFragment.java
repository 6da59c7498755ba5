/*
 * Fetches the "5" category of radio items and lists them through RadioMainActivity's static
 * radioItems list and radioAdapter. newInstance stores a key in the arguments; onViewCreated reads
 * it and binds the views, and onActivityCreated attaches the shared adapter, adds pull-to-refresh
 * and a scroll listener, and runs loadPosts. loadPosts posts the type and key, and its callback
 * clears the shared list and fills it again, marking each item from local files, G.preferences and
 * G.mediaPlayer. Along the way it rewrites the "radio_play_list" and "radio_last_view" preference
 * values.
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

public class RadioSportFragment extends Fragment {

    /**
     * Shown when a request starts and hidden in every response and error branch; the offline path
     * never shows it.
     */
    LottieAnimationView loadingView;
    /**
     * Visible only after an empty "post" string, and hidden again when a filled list comes back.
     */
    TextView alarmBox;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The last firstVisibleItem from onScroll, used to decide the scroll direction on the next
     * call.
     */
    private Integer lastScrollY = 0;
    /**
     * Sent as the "key" body parameter; set from the arguments in onViewCreated, "" before that.
     */
    private String key = "";

    /**
     * Keeps key2 in the arguments under "Key", which the framework preserves when it re-creates
     * the fragment; onViewCreated reads it back.
     */
    public static RadioSportFragment newInstance(String key2) {
        RadioSportFragment fragmentContent = new RadioSportFragment();
        Bundle extras = new Bundle();
        extras.putString("Key", key2);
        fragmentContent.setArguments(extras);
        return fragmentContent;
    }

    /**
     * Uses listView from bindViews, so it works only once onViewCreated has run.
     */
    public void scrollToPosition(int pos) {
        listView.smoothScrollToPosition(pos);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing "Key" gives ""; the key must be set before onActivityCreated sends the first
        // request.
        key = getArguments().getString("Key", "");
        bindViews(view);
    }

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeContainermain);
        listView = view.findViewById(R.id.postslist_recycler_view);
        loadingView = view.findViewById(R.id.loading);
        alarmBox = view.findViewById(R.id.alarm_box);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sibling fragments attach the same static adapter and list, so a load here replaces
        // data they also show.
        listView.setAdapter(RadioMainActivity.radioAdapter);

        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and redrawing before the request hides stale rows; every loadPosts path
                // stops the spinner.
                RadioMainActivity.radioItems.clear();
                RadioMainActivity.radioAdapter.notifyDataSetChanged();
                loadPosts();
                swipeRefresh.setEnabled(true);
            }
        });
        // A one-element array lets the anonymous listener update this flag, which tracks the
        // direction of the last togglePlayerVisibility call.
        final Boolean[] isHidden = {false};
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("Ghab", "swipe Container State : " + Integer.toString(firstVisibleItem));
                // Example: lastScrollY 4 and firstVisibleItem 2 take this branch; the call happens
                // only while the flag is true, then the flag flips, so a series of events one way
                // makes one call. Equal indices change nothing.
                if (lastScrollY > firstVisibleItem) {
                    if (isHidden[0]) {
                        ((RadioMainActivity) getContext()).togglePlayerVisibility(false);
                        isHidden[0] = false;
                    }

                } else if (lastScrollY < firstVisibleItem) {
                    if (!isHidden[0]) {
                        ((RadioMainActivity) getContext()).togglePlayerVisibility(false);
                        isHidden[0] = true;
                    }
                }
                // Saved after the checks so the next event compares against this position.
                lastScrollY = firstVisibleItem;
            }
        });
        // Runs after both listeners exist, so a failed first load can be retried by pulling down.
        loadPosts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the four ids bindViews looks up; attachToRoot is false because
        // the framework adds the view.
        return inflater.inflate(R.layout.fragment_sport, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks connectivity, then sends the request asynchronously; the list fills later in the
     * listener, not when this returns.
     */
    private void loadPosts() {
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            // Bookmarks are a "|"-separated row id string: "0|3|25" splits into ["0", "3", "25"],
            // so rowid "25" is marked. The default "0" gives ["0"].
            String[] bookmark_id = G.preferences.getString("radio_bookmark_list", "0").split("\\|");
            // Reset to "0" before the request; each downloaded file appends "|" plus linkAudio, so
            // "s.mp3" and "t.mp3" give "0|s.mp3|t.mp3". After an error it stays "0".
            G.preferences.edit().putString("radio_play_list", "0").apply();
            String url = G.baseUrl + "Get_radio.php";
            // A fresh client per call with 8-second connect, read and write timeouts, so a stalled
            // server ends in onError.
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
            okHttpClientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            okHttpClientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            Log.i("fetch", RadioSportFragment.class.getName() + 1);
            ANRequest.PostRequestBuilder s = AndroidNetworking.post(url);
            // "5" selects this category; the sibling fragments send "1" and "2" to the same URL.
            s.addBodyParameter("type", "5");
            s.addBodyParameter("key", key);
            s.setPriority(Priority.MEDIUM);
            s.setOkHttpClient(okHttpClient);
            // getAsJSONObject returns at once; one listener method runs when the request finishes.
            s.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    // Hides the loading view, stops the spinner and passes a message to
                    // G.showMessage; the list keeps its contents, which are empty after a
                    // pull-to-refresh.
                    loadingView.setVisibility(View.GONE);
                    RadioSportFragment.this.swipeRefresh.setRefreshing(false);
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a JSON error at index 4 leaves items 0 to 3, and
                    // the catch redraws them.
                    RadioMainActivity.radioItems.clear();
                    try {
                        Log.i("MainActivity", response.toString());
                        RadioSportFragment.this.swipeRefresh.setRefreshing(false);
                        // "post" carries the array as JSON text, which is parsed a second time
                        // below. An empty string shows the alarm box over an empty list. A missing
                        // "post" or bad array text throws JSONException, and the catch logs it,
                        // notifies the adapter and hides the loading view.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray jsonArray = new JSONArray(response.getString("post"));
                            int number = jsonArray.length();
                            int i = 0;
                            int lastView = G.preferences.getInt("radio_last_view", 0);
                            while (i < jsonArray.length()) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                RadioItem radioItem = new RadioItem();
                                radioItem.rowId = obj.getString("rowid");
                                radioItem.title = obj.getString("title");
                                radioItem.smallImage = obj.getString("smallimage");
                                radioItem.dateCreate = obj.getString("datecreate");
                                radioItem.category = obj.getString("category");
                                radioItem.lenTime = obj.getString("lentime");
                                radioItem.linkAudio = obj.getString("linkaudio");
                                radioItem.fileSize = obj.getString("filesize");
                                // The checked file is linkAudio appended to Download/ghab/radio/
                                // under the public external storage directory.
                                String file_path = Environment.getExternalStoragePublicDirectory("Download").toString() + "/ghab" + "/radio/";
                                // already downloaded files join the play list
                                if (new File(file_path + radioItem.linkAudio).exists()) {
                                    radioItem.downloaded = true;
                                    G.preferences.edit().putString("radio_play_list", G.preferences.getString("radio_play_list", "0") + "|" + radioItem.linkAudio).apply();
                                }
                                // remember the newest row id and flag newer items
                                if (lastView < Integer.valueOf(obj.getString("rowid"))) {
                                    // Compared with the value stored before the loop. With 40
                                    // stored and rowids 42, 41, 43, all three are flagged new,
                                    // and 43 is kept.
                                    if (G.preferences.getInt("radio_last_view", 0) < Integer.valueOf(obj.getString("rowid"))) {
                                        G.preferences.edit().putInt("radio_last_view", Integer.valueOf(obj.getString("rowid"))).apply();
                                    }
                                    radioItem.newPost = true;
                                }
                                // flag the item that is playing right now
                                if (G.preferences.getString("radio_playing", "").equals(radioItem.linkAudio) && G.mediaPlayer != null && G.mediaPlayer.isPlaying()) {
                                    radioItem.playing = true;
                                }
                                // Each entry is compared by exact string match with rowId, and the
                                // loop runs to the end; the "0" default matches only a row id of
                                // "0".
                                for (int j = 0; j < bookmark_id.length; j++) {
                                    if (bookmark_id[j].equals(radioItem.rowId))
                                        radioItem.bookmarked = true;
                                }
                                // Items keep the order of the server's array.
                                RadioMainActivity.radioItems.add(radioItem);
                                Log.i("play_list", G.preferences.getString("radio_play_list", "0"));

                                i++;
                            }
                            // A single redraw after the loop instead of one per item.
                            RadioMainActivity.radioAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // Still redraws, since the list was cleared above and may have shown
                            // rows before.
                            RadioMainActivity.radioAdapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        // Shows the items added before the failure; alarmBox keeps its earlier
                        // visibility.
                        RadioMainActivity.radioAdapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Offline: a message goes to G.showMessage and the spinner stops; the loading view was
            // never shown and the list is left as it was.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            swipeRefresh.setRefreshing(false);
        }

    }

    private boolean isNetworkAvailable() {
        // True only if an active network exists and reports connected; getActivity() must be
        // non-null, so the fragment must be attached.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
