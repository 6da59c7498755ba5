/*
 * Displays the user's wallet requests of type "-10", loaded from Get_Wallet_Request.php, in a
 * vertical list. onCreateView inflates the layout and passes it to setupViews, which binds the
 * list and refresh container, loads once and reloads on each pull. fetchData checks connectivity,
 * posts id and type, maps every valid object to a WithdrawRequest and installs a new
 * WithdrawRequestAdapter. A failed request only logs and stops the spinner; the offline path also
 * calls G.showMessage.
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

public class WithdrawRequestsFragment extends Fragment {
    /**
     * Bound in setupViews; receives a fresh adapter on each non-empty response.
     */
    RecyclerView recyclerView;
    /**
     * fetchData and its callbacks stop this spinner, so it is set before the first fetch.
     */
    private SwipeRefreshLayout refreshLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * fragment_tab8 is inflated without attaching to the container, since the fragment host
     * attaches the returned view; the load starts during view creation.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab8, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // The views are located before fetchData, because with no network it immediately uses
        // refreshLayout.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainermain);
        LottieAnimationView loading = view.findViewById(R.id.loading);
        TextView alarmBox = view.findViewById(R.id.alarm_box);
        fetchData();
        refreshLayout.setEnabled(true);
        // Each pull issues a new request. A JSONArray response, an error or no network stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchData();
                refreshLayout.setEnabled(true);
            }
        });
    }

    /**
     * Every call sends a separate request and none are cancelled, so with two in flight the later
     * answer wins.
     */
    private void fetchData() {
        if (isNetworkAvailable()) {
            // A per-call client caps connect, read and write at 8 seconds each, so a hung server
            // reaches onError.
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch", WithdrawRequestsFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Get_Wallet_Request.php");
            // The id parameter is G.userId appended to ""; the type parameter is the literal
            // "-10".
            androidNetworking.addBodyParameter("id", "" + G.userId);
            androidNetworking.addBodyParameter("type", "-10");
            androidNetworking.setPriority(Priority.MEDIUM);
            // If the body is not a JSON array, or the call times out or fails, onError runs
            // instead of onResponse.
            androidNetworking.setOkHttpClient(httpClient).build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError error) {
                    // Only logs after stopping the spinner; no message is shown and any earlier
                    // list is kept.
                    refreshLayout.setRefreshing(false);
                    Log.i("giftcode", error.toString());
                }

                @Override
                public void onResponse(JSONArray response) {
                    refreshLayout.setRefreshing(false);
                    // "[]" is an empty array's text form; in that case the adapter is not touched
                    // and earlier rows remain.
                    if (!response.toString().equals("[]")) {
                        List<WithdrawRequest> entries = new ArrayList<>();
                        // Errors are caught per row: among three objects, one missing "bank_hesab"
                        // is dropped and two entries reach the adapter.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject temp = response.getJSONObject(i);
                                WithdrawRequest entry = new WithdrawRequest();
                                // rows without a rowid are skipped
                                temp.getString("rowid");
                                // getString gives numbers back as text, so a price of 300000
                                // becomes "300000"; an absent key throws and skips the row.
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
                        // The whole adapter is replaced with one holding only this response's
                        // rows.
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
     * True only for an active network that reports connected; the fragment must be attached, since
     * getActivity() provides the system service.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
