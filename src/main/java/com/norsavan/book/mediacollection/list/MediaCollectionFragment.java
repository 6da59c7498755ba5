/*
 * Builds a home screen of five lists (categories, mobile boxes, wish, sound and video items) plus
 * a search box and list buttons, and fills them from one server request. onCreateView inflates the
 * layout and hands it to initViews, which finds the views, empties the lists, attaches adapters,
 * starts loadMediaCategories, and then wires the tap and search listeners. loadMediaCategories
 * asks for a single JSON object, turns each of its sections into items in the matching public list
 * field, and notifies that list's adapter. While the request runs, the loading view is shown and
 * the content root is hidden; this is swapped back on a successful parse, on a request error, or
 * when there is no connection.
 */
package com.norsavan.book.mediacollection.list;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.mediacollection.SearchAll;
import com.norsavan.book.mediacollection.ShowMediaTag;
import com.norsavan.book.mediacollection.TagCategory;
import com.norsavan.book.mediacollection.TagSound;
import com.norsavan.book.mediacollection.adapter.BoxAdapter;
import com.norsavan.book.mediacollection.adapter.CategoryAdapter;
import com.norsavan.book.mediacollection.adapter.CategoryItem;
import com.norsavan.book.mediacollection.adapter.MediaAdapter2;
import com.norsavan.book.mediacollection.adapter.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five list fields are filled by the response callback and read by the tap handlers, so a
 * tapped position is looked up in the same field the parse appended to.
 */
public class MediaCollectionFragment extends Fragment {

    EditText searchEdit;
    ImageView searchButton, closeSearchButton;
    public ArrayList<CategoryItem> mobileItems = new ArrayList<>();
    public ArrayList<MediaItem> wishItems = new ArrayList<>();
    public ArrayList<MediaItem> videoItems = new ArrayList<>();
    public ArrayList<MediaItem> soundItems = new ArrayList<>();
    public ArrayList<CategoryItem> categoryItems = new ArrayList<>();
    RecyclerView mobileRecycler, categoryRecycler, wishRecycler, videoRecycler, soundRecycler;
    private BoxAdapter mobileAdapter;
    private MediaAdapter2 videoAdapter, wishAdapter, soundAdapter;
    private RelativeLayout homeBase;
    private LottieAnimationView loadingView;
    private CategoryAdapter categoryAdapter;

    /**
     * Must run after the layout is inflated, since every view reference below comes from the given
     * root. The adapters are created before loadMediaCategories is called because the response
     * callback notifies them.
     */
    private void initViews(View view) {
        mobileRecycler = view.findViewById(R.id.recycle_mobile);
        wishRecycler = view.findViewById(R.id.recycle_wish);
        soundRecycler = view.findViewById(R.id.recycle_sound);
        categoryRecycler = view.findViewById(R.id.recycle_category);
        videoRecycler = view.findViewById(R.id.recycle_video);
        homeBase = view.findViewById(R.id.home_base);
        loadingView = view.findViewById(R.id.loading);
        searchEdit = view.findViewById(R.id.search_edit);
        closeSearchButton = view.findViewById(R.id.close_searchtext_btn);
        searchButton = view.findViewById(R.id.search_searchtext_btn);

        // The content stays invisible until loadMediaCategories decides what to show; every path
        // through that method ends by making it visible.
        homeBase.setVisibility(View.INVISIBLE);
        // All five lists start empty each time the view is rebuilt.
        wishItems.clear();
        categoryItems.clear();
        mobileItems.clear();
        soundItems.clear();
        videoItems.clear();

        // Each list gets its own adapter over its own field, so the callback can notify each list
        // separately.
        mobileAdapter = new BoxAdapter(getActivity(), mobileItems);
        mobileRecycler.setAdapter(mobileAdapter);
        // The third argument is reverseLayout, so item 0 is placed at the end of the horizontal
        // row rather than the start. The same holds for the other horizontal lists.
        mobileRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        wishAdapter = new MediaAdapter2(getActivity(), wishItems);
        wishRecycler.setAdapter(wishAdapter);
        wishRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        soundAdapter = new MediaAdapter2(getActivity(), soundItems);
        soundRecycler.setAdapter(soundAdapter);
        soundRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        videoAdapter = new MediaAdapter2(getActivity(), videoItems);
        videoRecycler.setAdapter(videoAdapter);
        videoRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        categoryAdapter = new CategoryAdapter(getActivity(), categoryItems);
        categoryRecycler.setAdapter(categoryAdapter);
        // Vertical with reverseLayout true puts item 0 at the bottom. Nested scrolling is turned
        // off so this list does not scroll separately from its container.
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
        categoryRecycler.setNestedScrollingEnabled(false);

        // Starts the fetch only once the adapters, loading view and content root exist. The two
        // arguments are not read inside the method, so the response is the same for any values.
        loadMediaCategories("0", "");
        // Item taps: categories open their tag list, media items open the media viewer
        mobileRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mobileRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A mobile box opens the tag list with the box's key as the category, "-1" as
                // typemedia, its title, and an empty tag. The category list below sends the same
                // extras taken from its own items.
                startActivity(new Intent(getActivity(), TagCategory.class).
                        putExtra("category", mobileItems.get(position).key).
                        putExtra("typemedia", "-1").
                        putExtra("categorytitle", mobileItems.get(position).title).putExtra("tag", ""));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        categoryRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(getActivity(), TagCategory.class).
                        putExtra("category", categoryItems.get(position).key).
                        putExtra("typemedia", "-1").
                        putExtra("categorytitle", categoryItems.get(position).title).putExtra("tag", ""));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        wishRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), wishRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped index and the whole wish list go to the media viewer as extras. The
                // video list below does the same with videoItems.
                startActivity(new Intent(getActivity(), ShowMediaTag.class)
                        .putExtra("position", position)
                        .putExtra("allItem", wishItems));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        videoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), videoRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(getActivity(), ShowMediaTag.class)
                        .putExtra("position", position)
                        .putExtra("allItem", videoItems));
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        TextView listWish = view.findViewById(R.id.list_wish_btn);
        listWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wish and video list buttons differ only in the typemedia extra ("0" here,
                // "1" below). Both send category "0" and an empty tag.
                startActivity(new Intent(getActivity(), TagCategory.class)
                        .putExtra("typemedia", "0").putExtra("category", "0").putExtra("tag", ""));
            }
        });
        TextView listVideo = view.findViewById(R.id.list_video_btn);
        listVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TagCategory.class)
                        .putExtra("typemedia", "1").putExtra("category", "0").putExtra("tag", ""));
            }
        });
        TextView listSound = view.findViewById(R.id.list_sound_btn);
        listSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sound button opens a different screen and sends an empty typemedia and no
                // tag extra.
                startActivity(new Intent(getActivity(), TagSound.class)
                        .putExtra("typemedia", "").putExtra("category", "0"));
            }
        });
        // Pressing the keyboard's search key starts a search with the current text, hiding the
        // keyboard first. Unlike the search button below, it does not swap the search and close
        // buttons.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                try {
                    // A search needs at least two characters: "a" is ignored, while "ab" opens
                    // SearchAll with key "ab". Any other editor action falls through.
                    if (arg1 == EditorInfo.IME_ACTION_SEARCH && searchEdit.getText().toString().length() > 1) {
                        InputMethodManager inputManager = (InputMethodManager) arg0.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        inputManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

                        startActivity(new Intent(getContext(), SearchAll.class)
                                .putExtra("key", searchEdit.getText().toString()));
                    }
                } catch (Exception e) {
                    // Any exception thrown while hiding the keyboard or starting the search is
                    // reported as a toast showing the exception text instead of ending the app.
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search starts.
                return false;
            }
        });
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text and swapping the buttons back returns the bar to its idle
                // state. No new search or reload is triggered.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
            }
        });
        // The button only reacts when there are at least two characters; otherwise the tap does
        // nothing and the buttons keep their state.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);

                    // `view` here is the initViews root, not the clicked button `v`, so the
                    // keyboard is hidden through the root layout's window token.
                    InputMethodManager inputManager = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Focus is cleared so the field does not hold focus after the search screen is
                    // opened.
                    searchEdit.clearFocus();
                    startActivity(new Intent(getContext(), SearchAll.class)
                            .putExtra("key", searchEdit.getText().toString()));
                }
            }
        });
    }

    /**
     * Reports whether there is an active network that says it is connected. It needs an attached
     * activity because it reads the connectivity service through getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public MediaCollectionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two argument strings are read into locals and go no further than this block.
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_home6, container, false);
        // The views are wired before the root is returned, so the network request is already under
        // way when the fragment's view is first shown.
        initViews(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * With no connection, a message and the content are shown and nothing is requested. Otherwise
     * the content is hidden behind the loading view while the request runs.
     */
    public void loadMediaCategories(String typemedia, String category) {

        // The connection check decides between two paths. Online, the request is sent and the
        // screen waits behind the loading view. Offline, a message is shown and the content
        // appears at once with whatever the lists hold.
        if (isNetworkAvailable()) {
            loadingView.setVisibility(View.VISIBLE);
            homeBase.setVisibility(View.GONE);

            // A client is built for each call, with connect, read and write timeouts of 8 seconds
            // each. A request that stalls therefore ends in onError rather than waiting
            // indefinitely.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(8, TimeUnit.SECONDS);
            builder.readTimeout(8, TimeUnit.SECONDS);
            builder.writeTimeout(8, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            Log.i("fetch", MediaCollectionFragment.class.getName() + "1");
            // A GET to the category endpoint under G.baseUrl. No query parameters are added, so
            // the server sends every section in one object.
            ANRequest.GetRequestBuilder builder2 = AndroidNetworking.get(G.baseUrl + "Get_Media_Category.php");
            builder2.setPriority(Priority.MEDIUM);
            builder2.setOkHttpClient(client);
            // The reply is parsed as one JSON object. Sections whose field is an empty string are
            // skipped, but their adapter is still notified.
            builder2.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError apiError) {
                    // On error, a log entry and a message are produced and the content is shown
                    // again. The lists keep their current state.
                    Log.i("main", apiError.toString());
                    G.showMessage("اینترنت متصل نیست");
                    loadingView.setVisibility(View.GONE);
                    homeBase.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Only the wish list is emptied before parsing. The other four lists get the
                    // new rows appended to what they already hold, which after initViews is
                    // nothing.
                    wishItems.clear();
                    try {
                        Log.i("MainActivity", jsonObject.toString());

                        // Each section arrives as a JSON array encoded in a string field
                        if (!jsonObject.getString("cat").isEmpty()) {
                            // The section string is parsed again as an array. getString throws
                            // JSONException when a key is missing, and that sends control to the
                            // catch below for the whole response.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("cat"));

                            // The length is read once into size, so each element from index 0 to
                            // size-1 is visited exactly once.
                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                JSONObject objectInArray = jsonArray.getJSONObject(i);
                                CategoryItem item = new CategoryItem();
                                item.key = objectInArray.getString("rowid");
                                // For category entries the title comes from the "typemedia" field
                                // and the cover from "media"; "rowid" becomes the key used by the
                                // tap handler.
                                item.title = objectInArray.getString("typemedia");
                                item.cover = objectInArray.getString("media");
                                categoryItems.add(item);
                            }
                            // The notify call is made on both branches, so the adapter redraws
                            // whether or not rows were added.
                            categoryAdapter.notifyDataSetChanged();

                        } else
                            categoryAdapter.notifyDataSetChanged();


                        // The mobile section is parsed exactly like the category section but goes
                        // into mobileItems, which the mobile boxes display.
                        if (!jsonObject.getString("mobile").isEmpty()) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("mobile"));

                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                JSONObject objectInArray = jsonArray.getJSONObject(i);
                                CategoryItem item = new CategoryItem();
                                item.key = objectInArray.getString("rowid");
                                item.title = objectInArray.getString("typemedia");
                                item.cover = objectInArray.getString("media");
                                mobileItems.add(item);
                            }
                            mobileAdapter.notifyDataSetChanged();

                        } else
                            mobileAdapter.notifyDataSetChanged();

                        // Each wish entry needs all nine fields. A missing one throws and stops
                        // the parse for this section and every section after it.
                        if (!jsonObject.getString("wish").isEmpty()) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("wish"));

                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                JSONObject objectInArray = jsonArray.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                item.rowId = objectInArray.getString("rowid");
                                item.media = objectInArray.getString("media");
                                item.typeMedia = objectInArray.getString("typemedia");
                                item.coverVideo = objectInArray.getString("covervideo");
                                item.categoryTitle = objectInArray.getString("categorytitle");
                                item.category = objectInArray.getString("category");
                                item.tag = objectInArray.getString("tag");
                                item.lenTime = objectInArray.getString("lentime");
                                // getBoolean reads "is_ad" as a boolean. A value it cannot read as
                                // true or false throws JSONException like a missing key.
                                item.isAd = objectInArray.getBoolean("is_ad");
                                wishItems.add(item);
                            }
                            wishAdapter.notifyDataSetChanged();
                        } else
                            wishAdapter.notifyDataSetChanged();

                        // Sound entries have the same fields as wish entries plus a "categories"
                        // string, which is reshaped before it is stored.
                        if (!jsonObject.getString("sound").isEmpty()) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("sound"));

                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                JSONObject objectInArray = jsonArray.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                item.rowId = objectInArray.getString("rowid");
                                item.media = objectInArray.getString("media");
                                item.typeMedia = objectInArray.getString("typemedia");
                                item.coverVideo = objectInArray.getString("covervideo");
                                item.categoryTitle = objectInArray.getString("categorytitle");
                                item.category = objectInArray.getString("category");
                                item.tag = objectInArray.getString("tag");
                                item.lenTime = objectInArray.getString("lentime");
                                // Each "::" becomes "|" first, then any remaining ":" is dropped.
                                // For example ":3::7:" becomes ":3|7:" and then "3|7". The order
                                // matters: removing ":" first would join the ids into "37".
                                item.categories = objectInArray.getString("categories").replace("::", "|").replace(":", "");
                                item.isAd = objectInArray.getBoolean("is_ad");
                                soundItems.add(item);
                            }
                            soundAdapter.notifyDataSetChanged();
                        } else
                            soundAdapter.notifyDataSetChanged();

                        // The video section is parsed the same way as the wish section and stored
                        // in videoItems, which the video tap handler passes to the viewer.
                        if (!jsonObject.getString("video").isEmpty()) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("video"));

                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                JSONObject objectInArray = jsonArray.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                item.rowId = objectInArray.getString("rowid");
                                item.media = objectInArray.getString("media");
                                item.typeMedia = objectInArray.getString("typemedia");
                                item.coverVideo = objectInArray.getString("covervideo");
                                item.categoryTitle = objectInArray.getString("categorytitle");
                                item.category = objectInArray.getString("category");
                                item.tag = objectInArray.getString("tag");
                                item.lenTime = objectInArray.getString("lentime");
                                item.isAd = objectInArray.getBoolean("is_ad");
                                videoItems.add(item);
                            }
                            videoAdapter.notifyDataSetChanged();
                        }
                        else
                            videoAdapter.notifyDataSetChanged();
                        // The loading view is hidden and the content shown only after all five
                        // sections have been parsed.
                        loadingView.setVisibility(View.GONE);
                        homeBase.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        // A parse failure is logged twice, as a stack trace and under the "json"
                        // tag. The lists keep whatever rows were added before the failure.
                        e.printStackTrace();
                        Log.i("json", e.toString());
                    }
                }
            });
        } else {
            // The offline path shows its own message and reveals the content straight away, so the
            // screen is not left hidden when no request is sent.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            loadingView.setVisibility(View.GONE);
            homeBase.setVisibility(View.VISIBLE);
        }
    }
}
