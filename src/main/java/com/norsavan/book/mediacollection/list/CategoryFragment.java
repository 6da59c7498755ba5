/*
 * Shows a vertically stacked list of media categories loaded from the server, and opens a category
 * screen when one is tapped. onCreateView inflates the layout and hands it to initViews, which
 * empties the lists, binds a CategoryAdapter to the categories list, starts fetchCategories and
 * registers the tap handler. fetchCategories posts to the category endpoint only when a network
 * connection exists. Its response callback appends parsed entries to categories and refreshes the
 * adapter. The tap handler indexes the same categories list, so tap positions match the rows the
 * adapter draws.
 */
package com.norsavan.book.mediacollection.list;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.TagCategory;
import com.norsavan.book.mediacollection.adapter.CategoryAdapter;
import com.norsavan.book.mediacollection.adapter.CategoryItem;
import com.norsavan.book.mediacollection.adapter.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import okhttp3.OkHttpClient;

public class CategoryFragment extends Fragment {


    public ArrayList<CategoryItem> mediaItems = new ArrayList<>();
    public ArrayList<MediaItem> headers = new ArrayList<>();
    /**
     * Shared by the adapter, the response callback that fills it and the tap handler that reads it
     * by position.
     */
    public ArrayList<CategoryItem> categories = new ArrayList<>();
    private CategoryAdapter adapter;
    RecyclerView categoryList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab3, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    private void initViews(View v) {


        categoryList = v.findViewById(R.id.recycle_category);
        // The fragment's fields outlive its view, so emptying them here keeps a recreated view
        // from showing entries appended by an earlier load.
        headers.clear();
        categories.clear();
        mediaItems.clear();
        adapter = new CategoryAdapter(getActivity(), categories);
        categoryList.setAdapter(adapter);
        // The reverse flag lays items out from the bottom, so position 0 appears at the bottom of
        // the list.
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
        categoryList.setNestedScrollingEnabled(false);
        // Called after the adapter is attached, because the response callback notifies that
        // adapter.
        fetchCategories("0", "");


        categoryList.addOnItemTouchListener(new RecyclerItemClickListener
                (getActivity(), categoryList, new RecyclerItemClickListener.OnItemClickListener() {


                    @Override
                    public void onItemClick(View view, int position) {
                        // Passes the tapped row's key and title, with a media type of "-1" and an
                        // empty tag, to TagCategory.
                        startActivity(new Intent(getActivity(), TagCategory.class).putExtra("category", categories.get(position).key).putExtra("typemedia", "-1").putExtra("categorytitle", categories.get(position).title).putExtra("tag", ""));

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {


                    }
                }));


    }

    /**
     * Checks whether an active network connection exists.
     *
     * @return true if the device is connected
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // False both when there is no active network and when the active one is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    public void fetchCategories(String page, String SearchKey) {
        // When offline, no request is made and only a message is shown.
        if (isNetworkAvailable()) {


            // A client with 8-second connect, read and write timeouts, used only for this request.
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = clientBuilder.build();
            Log.i("fetch", CategoryFragment.class.getName() + 1 + "");

            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking
                    .post(G.baseUrl + "Get_Media_Category.php");
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(okHttpClient);
            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onError(ANError anError) {
                    Log.i("main", anError.toString());
                    // The same fixed message is shown for every failure, whatever its cause.
                    G.showMessage("اینترنت متصل نیست");

                }

                @Override
                public void onResponse(JSONObject response) {
                    headers.clear();
                    try {
                        Log.i("MainActivity", response.toString());
                        // The "cat" field carries a JSON array encoded as a string, which is
                        // parsed a second time on the next line. A missing field throws and is
                        // caught below.
                        if (!response.getString("cat").isEmpty()) {
                            JSONArray moduleArray = new JSONArray(response.getString("cat"));
                            int nov = moduleArray.length();

                            for (int i = 0; i < moduleArray.length(); i++) {
                                JSONObject explrObject = moduleArray.getJSONObject(i);
                                CategoryItem details = new CategoryItem();
                                // rowid becomes the key sent on tap, typemedia the shown title,
                                // and media the cover.
                                details.key =explrObject.getString("rowid");
                                details.title= explrObject.getString("typemedia");
                                details.cover =explrObject.getString("media");
                                // Appends to any existing entries, since only initViews empties
                                // this list.
                                categories.add(details);

                            }
                        }

                        // Runs even when "cat" is empty, which redraws the list unchanged.
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        // If a later entry fails to parse, earlier entries stay in the list, but
                        // the adapter is not notified of them.
                        e.printStackTrace();
                        Log.i("json", e.toString());


                    }
                }


            });
        } else
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");

    }
}
