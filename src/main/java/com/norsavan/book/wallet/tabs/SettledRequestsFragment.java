/*
 * Loads the user's wallet requests of type "1" from Get_Wallet_Request.php and shows them in a
 * vertical list. onCreateView inflates the layout and hands it to setupViews, which binds the list
 * and refresh container, runs fetchData once and makes each pull run it again. fetchData checks
 * the network, posts id and type, maps each returned object to a WithdrawRequest and sets a new
 * WithdrawRequestAdapter. Unlike the offline path, a failed request here logs and clears the
 * spinner without calling G.showMessage.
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
import com.norsavan.book.wallet.adapter.WithdrawRequest;
import com.norsavan.book.wallet.adapter.WithdrawRequestAdapter;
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

public class SettledRequestsFragment extends Fragment {
    /**
     * Bound in setupViews; its adapter is replaced by each non-empty response.
     */
    RecyclerView recyclerView;
    /**
     * Used by the offline branch and by both callbacks, so setupViews must assign it before
     * calling fetchData.
     */
    private SwipeRefreshLayout refreshLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * fragment_tab10 is inflated without attaching to the container, which the fragment host does;
     * loading begins as soon as the view is built.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab10, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The views are found first because fetchData may call refreshLayout immediately when
        // there is no network.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainermain);
        LottieAnimationView loading = view.findViewById(R.id.loading);
        TextView alarmBox = view.findViewById(R.id.alarm_box);
        fetchData();
        refreshLayout.setEnabled(true);
        // Each pull runs a new request. The spinner clears when the request finishes or when
        // there is no network.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
                refreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Every call creates and sends a separate request; with two pulls in flight, the later
     * response overwrites the list.
     */
    private void fetchData() {
        if (isNetworkAvailable()) {
            // Connect, read and write each time out after 8 seconds, so a stuck request ends in
            // onError and clears the spinner.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", SettledRequestsFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Get_Wallet_Request.php");
            // G.userId is appended to "" to form the id parameter; type is sent as "1".
            androidNetworking.addBodyParameter("id", "" + G.userId);
            androidNetworking.addBodyParameter("type", "1");
            androidNetworking.setPriority(Priority.MEDIUM);
            // Anything other than a parsable JSON array, including timeouts and HTTP errors, is
            // delivered to onError.
            androidNetworking.setOkHttpClient(httpClient).build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError error) {
                    // Logs only; the user gets no message, and the list from an earlier fetch
                    // stays shown.
                    Log.i("giftcode", error.toString());
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONArray response) {
                    refreshLayout.setRefreshing(false);
                    // An empty array prints as "[]" and skips the rebuild, so the current adapter,
                    // if any, is kept.
                    if (!response.toString().equals("[]")) {
                        List<WithdrawRequest> entries = new ArrayList<>();
                        // Failures are caught per row, so with five objects where one is not an
                        // object at all, getJSONObject throws for it and four entries remain.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject temp = response.getJSONObject(i);
                                WithdrawRequest entry = new WithdrawRequest();
                                // rows without a rowid are skipped
                                temp.getString("rowid");
                                // getString turns numeric values into text, e.g. 250000 becomes
                                // "250000"; an absent key throws and that row is left out.
                                entry.price = temp.getString("price");
                                entry.date = temp.getString("date_request");
                                entry.state = temp.getString("state");
                                entry.description = temp.getString("description");
                                entry.bankAccount = temp.getString("bank_hesab");
                                entry.bankName = temp.getString("bank_name");
                                entries.add(entry);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Replaces the adapter outright with one built from this response's rows.
                        recyclerView.setAdapter(new WithdrawRequestAdapter(getContext(), entries));
                    }
                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reports true only for an active, connected network; getActivity() is used for the system
     * service, so the fragment must be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
