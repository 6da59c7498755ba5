/*
 * Shows the user's wallet report as a vertical list, fetched from Report_wallet.php with type "1".
 * onCreateView inflates the layout and calls setupViews, which binds the list and the refresh
 * container, loads once and reloads on each pull. fetchData checks the network, posts id and type,
 * converts each object into a WalletEntry with price, date, type and description, and installs a
 * new WalletEntryAdapter. The spinner is cleared on success, on error and when offline; only the
 * offline path calls G.showMessage.
 */
package com.norsavan.book.wallet.tabs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.wallet.adapter.WalletEntry;
import com.norsavan.book.wallet.adapter.WalletEntryAdapter;
import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletReportFragment extends Fragment {
    /**
     * Assigned in setupViews and given a new WalletEntryAdapter after each non-empty response.
     */
    RecyclerView recyclerView;
    /**
     * setupViews must set this before calling fetchData, because the offline branch and both
     * callbacks stop its spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * fragment_tab7 is inflated with attachToRoot false, leaving the attach to the fragment host;
     * the first request starts while the view is being created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab7, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // Lookups come first, since fetchData reaches refreshLayout immediately when no network is
        // found.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainermain);
        LottieAnimationView loading = view.findViewById(R.id.loading);
        TextView alarmBox = view.findViewById(R.id.alarm_box);
        fetchData();
        refreshLayout.setEnabled(true);
        // Each pull starts a new request. The spinner is cleared when a JSONArray response or an
        // error arrives, or when offline.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
                refreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Each call issues its own POST; overlapping calls are not cancelled, so the last response to
     * arrive fills the list.
     */
    private void fetchData() {
        if (isNetworkAvailable()) {
            // Each call gets a client whose connect, read and write steps time out after 8
            // seconds, so a stall ends in onError.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", WalletReportFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Report_wallet.php");
            // The id is G.userId joined to "" to make a string; type is the fixed "1".
            androidNetworking.addBodyParameter("id", "" + G.userId);
            androidNetworking.addBodyParameter("type", "1");
            androidNetworking.setPriority(Priority.MEDIUM);
            // The body must parse as a JSON array; other bodies, timeouts and HTTP errors call
            // onError.
            androidNetworking.setOkHttpClient(httpClient).build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError error) {
                    // Logs the error but passes nothing to G.showMessage, so the list stays as it
                    // was with no notice.
                    refreshLayout.setRefreshing(false);
                    Log.i("giftcode", error.toString());
                }

                @Override
                public void onResponse(JSONArray response) {
                    refreshLayout.setRefreshing(false);
                    // An empty array serializes to "[]"; the adapter is then left unchanged,
                    // keeping any earlier rows.
                    if (!response.toString().equals("[]")) {
                        List<WalletEntry> entries = new ArrayList<>();
                        // Rows are parsed independently: if the second of three objects has no
                        // "typeop", it is skipped and the adapter gets two entries.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject temp = response.getJSONObject(i);
                                WalletEntry entry = new WalletEntry();
                                // rows without a rowid are skipped
                                temp.getString("rowid");
                                // Numeric values are returned as text by getString, so a price of
                                // 75000 is stored as "75000"; missing keys throw.
                                entry.price = temp.getString("price");
                                entry.date = temp.getString("dateentry");
                                entry.type = temp.getString("typeop");
                                entry.description = temp.getString("description");
                                entries.add(entry);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Rows from this response replace the old adapter's list entirely.
                        recyclerView.setAdapter(new WalletEntryAdapter(getContext(), entries));
                    }
                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * True only when an active network exists and is connected; getActivity() supplies the system
     * service, so the fragment must be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
