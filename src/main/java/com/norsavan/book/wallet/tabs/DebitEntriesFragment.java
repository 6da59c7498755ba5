/*
 * Fragment that shows wallet entries requested from Report_wallet.php with type "-1", with
 * pull-to-refresh. onCreateView inflates fragment_tab6 and hands the view to setupViews.
 * setupViews saves the list and refresh layout into fields before loadEntries runs, because the
 * network callbacks and the offline branch reach them there. A non-empty reply is turned into a
 * new WalletEntry list shown through a fresh WalletEntryAdapter, and each branch of loadEntries
 * clears the refresh spinner.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitEntriesFragment extends Fragment {

    RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Called once for each inflated view; rows are laid out top to bottom by the linear layout
     * manager set here.
     */
    private void setupViews(View view) {

        recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        refreshLayout = view.findViewById(R.id.swipeContainermain);

        LottieAnimationView loading = view.findViewById(R.id.loading);
        TextView alam_box = view.findViewById(R.id.alarm_box);

        // The initial fetch is started here, ahead of attaching the refresh listener.
        loadEntries();


        refreshLayout.setEnabled(true); // Enable swipe pull to refresh
        // A pull triggers loadEntries again, and the spinner it starts is cleared by the offline
        // branch, onError or onResponse.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadEntries();
                refreshLayout.setEnabled(true);

            }
        });


    }

    private void loadEntries() {
        if (isNetworkConnected()) {

            // Built fresh for every load, with 8-second limits on connect, read and write; running
            // past any of them ends in onError.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Log.i("fetch", DebitEntriesFragment.class.getName() + "1");
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Report_wallet.php");

            // Posts the user id with type "-1", the only form field that differs from
            // AllEntriesFragment.
            androidNetworking.addBodyParameter("id", G.userId + "");
            androidNetworking.addBodyParameter("type", "-1");

            androidNetworking.setPriority(Priority.MEDIUM);
            androidNetworking.setOkHttpClient(client);


            androidNetworking.build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onError(ANError error) {
                    //If API got Error This Method Will Execute
                    Log.i("giftcode", error.toString());
                    // Clears the spinner and leaves the current adapter and its rows unchanged.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONArray json) {

                    refreshLayout.setRefreshing(false);

                    // An empty array skips the rebuild, so rows from an earlier load remain on
                    // screen.
                    if (!json.toString().equals("[]")) {

                        List<WalletEntry> entries = new ArrayList<>();
                        // Elements are handled one at a time inside the try, so an element that is
                        // not an object or lacks price, dateentry, typeop or description is
                        // dropped while the others are kept.
                        for (int i = 0; i < json.length(); i++) {
                            try {

                                //Getting object of current index
                                JSONObject object =  json.getJSONObject(i);
                                WalletEntry entry = new WalletEntry();
                                // entries without a rowid are skipped through the exception
                                object.getString("rowid");
                                entry.price = object.getString("price");
                                entry.date =object.getString("dateentry");
                                entry.type = object.getString("typeop");
                                entry.description = object.getString("description");



                                //Adding the object data in ArrayList
                                entries.add(entry);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // The adapter loads its type icons through the context given here.
                        recyclerView.setAdapter(new WalletEntryAdapter(getContext(), entries));
                    }

                }
            });


        } else {
            // When no network is found, nothing is sent: the message is passed to G.showMessage
            // and the spinner is cleared.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }
    }


    private boolean isNetworkConnected() {
        // Reaches the connectivity service through getActivity, so this only works while the
        // fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    public DebitEntriesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tab6, container, false);
        // Connects the views and triggers the first load each time the view is created.
        setupViews(rootView);

        return rootView;


    }
}
