/*
 * Shows a paged, searchable grid of media items fetched as JSON from the server, and routes taps
 * either to a media viewer or, for ad items, to other app screens and actions. initViews wires the
 * views, adapter, grid, refresh, scroll, search and tap listeners, then starts the first load.
 * Every load goes through loadMedia, which posts the page number, search key and bookmark list,
 * then appends parsed items to the shared static mediaItems list and notifies the adapter. The
 * canLoad flag and the page counter drive infinite scrolling. The loadGeneration counter discards
 * responses from requests that a newer load has superseded.
 */
package com.norsavan.book.mediacollection.list;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norsavan.book.ActivityAboutUs;
import com.norsavan.book.ActivityAparat;
import com.norsavan.book.ActivityBookList;
import com.norsavan.book.ActivityContactUs;
import com.norsavan.book.ActivityDoList;
import com.norsavan.book.AudioActivity;
import com.norsavan.book.BookHomeActivity;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.RecyclerItemClickListener;
import com.norsavan.book.dialogType;
import com.norsavan.book.gifCode;
import com.norsavan.book.mediacollection.ShowMedia4;
import com.norsavan.book.mediacollection.adapter.MediaAdapter;
import com.norsavan.book.mediacollection.adapter.MediaItem;
import com.norsavan.book.radio.RadioMainActivity;
import com.norsavan.book.ticket.newtheme.MainTicket_n;
import com.norsavan.book.tv.MainActivity;
import com.norsavan.book.webShow;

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

/**
 * Holds its view references only after onCreateView has run initViews, so loadMedia and every
 * listener assume the view has been created.
 */
public class MediaListFragment2 extends Fragment {

    /**
     * Public and static, so the list outlives any single fragment instance and any class can reach
     * it; the adapter wraps this same list, and every change made here must be followed by a
     * notify call.
     */
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    int visibleCount;
    int totalCount;
    int firstVisible;
    /**
     * Next page to request on scroll: it is set to start + 1 after each non-empty response, so
     * after page "0" loads, the next scroll requests "1".
     */
    Integer page = 0;
    ImageView searchButton;
    ImageView closeSearchButton;
    EditText searchEdit;
    private MediaAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Blocks duplicate scroll-triggered loads: the scroll listener clears it before requesting,
     * and every completion path of loadMedia sets it back to true.
     */
    private boolean canLoad = true;
    /**
     * Incremented by each loadMedia call; each request's callbacks capture the value they started
     * with and ignore their result if another load has begun since.
     */
    private int loadGeneration;
    TextView alarmBox;

    LottieAnimationView loadingView;
    RecyclerView recyclerView;

    public MediaListFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Opens the system share chooser with an invitation text whose wording and download address
     * depend on G.storeType; any failure is caught and reported with a toast-style message instead
     * of crashing.
     */
    private void shareApp() {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MotiveBook");
            // Store type 1 gets a store page link; every other value gets the website text.
            if (G.storeType == 1) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                        "سلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:" + "\n\n" + "https://cafebazaar.ir/app/com.norsavan.book/" + "\n\n");
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n" +
                        "سلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:" + "\n\n" + "www.appsite.example" + "\n\n");
            }
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tab4, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Looks up the views, builds the adapter and the three-column grid, and attaches every
     * listener before starting the first load with page "0" and an empty key.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycle);
        refreshLayout = view.findViewById(R.id.swipeContainermain);
        searchEdit = view.findViewById(R.id.search_edit);
        closeSearchButton = view.findViewById(R.id.close_searchtext_btn);
        searchButton = view.findViewById(R.id.search_searchtext_btn);
        loadingView = view.findViewById(R.id.loading);
        alarmBox = view.findViewById(R.id.alarm_box);
        // The static list may still hold items from an earlier fragment instance, so it is emptied
        // before the adapter wraps it.
        MediaListFragment2.mediaItems.clear();
        // Turns off change animations, so notifyDataSetChanged on the stable-id adapter redraws
        // items in place without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        adapter = new MediaAdapter(getContext(), mediaItems);
        // Must be set before setAdapter below, because RecyclerView rejects changing stable ids
        // once the adapter has observers.
        adapter.setHasStableIds(true);
        final GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        // View type 0 takes one of the three columns, so such items sit three per row; any other
        // type spans all three columns as a full-width row.
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    default:
                        return 3;
                }
            }
        });
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(adapter);
        loadMedia("0", "");
        refreshLayout.setEnabled(true);
        // A pull to refresh drops all items and resets canLoad, then reloads page "0" with the
        // current search text, so an active search survives a refresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MediaListFragment2.mediaItems.clear();
                adapter.notifyDataSetChanged();
                canLoad = true;
                loadMedia("0", searchEdit.getText().toString());
                refreshLayout.setEnabled(true);
            }
        });

        // load more on scroll bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading; upward or horizontal moves are
                // ignored.
                if (dy > 0) {
                    visibleCount = mGridLayoutManager.getChildCount();
                    totalCount = mGridLayoutManager.getItemCount();
                    firstVisible = mGridLayoutManager.findFirstVisibleItemPosition();
                    if (canLoad) {
                        // Loads when the last visible position is within three items of the end;
                        // for example, 9 visible from position 12 gives 21, which is at least 24 -
                        // 3, so the next page is requested.
                        if ((visibleCount + firstVisible) >= (totalCount - 3)) {
                            // Cleared before the request so that further scroll events don't fire
                            // the same page again while it is in flight.
                            canLoad = false;
                            loadMedia(page + "", searchEdit.getText().toString());
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ad items carry a numeric action code in typeMedia and use coverVideo as a link
                // for codes 5 and 6; a code with no case below does nothing.
                if (mediaItems.get(position).isAd) {
                    Intent goTo = null;
                    switch (Integer.parseInt(mediaItems.get(position).typeMedia)) {
                        case 1:
                            goTo = new Intent(getActivity(), RadioMainActivity.class);
                            startActivity(goTo);
                            break;
                        case 2:
                            goTo = new Intent(getActivity(), MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 3:
                            goTo = new Intent(getActivity(), MainTicket_n.class);
                            startActivity(goTo);
                            break;
                        case 4:
                            goTo = new Intent(getActivity(), gifCode.class);
                            startActivity(goTo);
                            break;
                        case 5:
                            goTo = new Intent(getActivity(), webShow.class);
                            // Code 5 opens the link inside the app's web screen, while code 6
                            // below hands it to whatever external app handles ACTION_VIEW.
                            goTo.putExtra("link", mediaItems.get(position).coverVideo);
                            startActivity(goTo);
                            break;
                        case 6:
                            Uri url = Uri.parse(mediaItems.get(position).coverVideo).buildUpon().build();
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url.toString()));
                            startActivity(intent);
                            break;
                        case 7:
                            goTo = new Intent(getActivity(), BookHomeActivity.class);
                            startActivity(goTo);
                            break;
                        case 8:
                            goTo = new Intent(getActivity(), AudioActivity.class);
                            startActivity(goTo);
                            break;
                        case 9:
                            goTo = new Intent(getActivity(), ActivityBookList.class);
                            startActivity(goTo);
                            break;
                        case 10:
                            goTo = new Intent(getActivity(), com.norsavan.book.hadaf.activity.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 11:
                            goTo = new Intent(getActivity(), com.norsavan.book.alarmclock.Activity.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 12:
                            goTo = new Intent(getActivity(), com.norsavan.book.reminder.activity.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 13:
                            goTo = new Intent(getActivity(), com.norsavan.book.emphasis.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 14:
                            goTo = new Intent(getActivity(), com.norsavan.book.thanks.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 15:
                            goTo = new Intent(getActivity(), ActivityDoList.class);
                            startActivity(goTo);
                            break;
                        case 16:
                            goTo = new Intent(getActivity(), com.norsavan.book.success.MainActivity.class);
                            startActivity(goTo);
                            break;
                        case 17:
                            String linkTv = "https://www.telewebion.com/live/tv1";
                            // With store type 1, the stream is opened in an external viewer and
                            // the shortcut logic below is skipped.
                            if (G.storeType == 1) {
                                Uri url2 = Uri.parse(linkTv).buildUpon().build();
                                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url2.toString()));
                                startActivity(intent2);
                                break;
                            }
                            //create shortcut
                            if (!G.preferences.getBoolean("hasCreatedShortcutlivetv", false)) {
                                G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();
                                // Pinned shortcuts need API 26 (Android O) or higher, and the
                                // launcher must also report support.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ShortcutManager shortcutManager = getContext().getSystemService(ShortcutManager.class);
                                    if (shortcutManager.isRequestPinShortcutSupported()) {
                                        Intent intent2 = new Intent(getActivity(), webShow.class);
                                        intent2.putExtra("link", "https://www.telewebion.com/live/tv1");
                                        intent2.setAction(Intent.ACTION_MAIN);
                                        // Shortcut id "24" and broadcast request code 24 identify
                                        // this pinned shortcut and its result callback.
                                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(G.appContext, "24")
                                                .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                                .setIntent(intent2)
                                                .setShortLabel("پخش زنده تلویزیون")
                                                .build();
                                        Intent pinnedShortcutCallbackIntent =
                                                shortcutManager.createShortcutResultIntent(shortcutInfo);
                                        PendingIntent successCallback = PendingIntent.getBroadcast(G.appContext, 24,
                                                pinnedShortcutCallbackIntent, 0);
                                        shortcutManager.requestPinShortcut(shortcutInfo,
                                                successCallback.getIntentSender());
                                    }
                                }
                            }
                            // On every path except store type 1, the stream then opens in the
                            // in-app web screen, whether or not a shortcut was requested.
                            goTo = new Intent(getActivity(), webShow.class);
                            goTo.putExtra("link", linkTv);
                            startActivity(goTo);
                            break;
                        case 18:
                            goTo = new Intent(getActivity(), dialogType.class);
                            goTo.putExtra("type", "pay");
                            startActivity(goTo);
                            break;
                        case 19:
                            shareApp();
                            break;
                        case 20:
                            goTo = new Intent(getActivity(), ActivityContactUs.class);
                            startActivity(goTo);
                            break;
                        case 21:
                            goTo = new Intent(getActivity(), ActivityAboutUs.class);
                            startActivity(goTo);
                            break;
                        case 22:
                            goTo = new Intent(getActivity(), ActivityAparat.class);
                            startActivity(goTo);
                            break;
                        case 23:
                            try {
                                // Store types 0 and 1 both open the store app's edit page for this
                                // package; type 2 tries a market: link and falls back to the web
                                // page if no app handles it. Any other type does nothing, and any
                                // thrown exception shows a not-found message.
                                if (G.storeType == 1) {
                                    Intent intent2 = new Intent(Intent.ACTION_EDIT);
                                    intent2.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intent2.setPackage("com.farsitel.bazaar");
                                    startActivity(intent2);
                                } else if (G.storeType == 0) {
                                    Intent intent2 = new Intent(Intent.ACTION_EDIT);
                                    intent2.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intent2.setPackage("com.farsitel.bazaar");
                                    startActivity(intent2);
                                } else if (G.storeType == 2) {
                                    final String appPackageName = getContext().getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            } catch (Exception e) {
                                G.showMessage("برنامه کافه بازار یافت نشد.");
                            }
                            break;
                    }
                } else {
                    // Non-ad items open the viewer with only the list position as an extra, not
                    // the item itself.
                    getContext().startActivity(new Intent(getContext(), ShowMedia4.class).putExtra("position", position));
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // A search runs only on the keyboard's search action with at least two
                    // characters; for example, "ab" searches and "a" is ignored.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && searchEdit.getText().toString().length() > 1) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        searchEdit.clearFocus();
                        searchButton.setVisibility(View.GONE);
                        closeSearchButton.setVisibility(View.VISIBLE);
                        MediaListFragment2.mediaItems.clear();
                        adapter.notifyDataSetChanged();
                        loadMedia("0", searchEdit.getText().toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        // Clearing the search empties the field, swaps the buttons back and reloads page "0" with
        // no key.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                MediaListFragment2.mediaItems.clear();
                adapter.notifyDataSetChanged();
                loadMedia("0", "");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same two-character minimum as the keyboard search action, hides the
                // keyboard and restarts from page "0".
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    MediaListFragment2.mediaItems.clear();
                    adapter.notifyDataSetChanged();
                    loadMedia("0", searchEdit.getText().toString());
                }
            }
        });
    }

    /**
     * start is the page number as text and searchKey may be empty. Offline, it shows a message and
     * resets the loading state without making a request. Online, it posts asynchronously and
     * handles the result in the callbacks below.
     */
    public void loadMedia(String start, String searchKey) {
        // Captured before any early work so that both callbacks can tell whether a later call has
        // replaced this request.
        final int generation = ++loadGeneration;
        if (isNetworkAvailable()) {
            // Shows the spinner only when canLoad is still true, so scroll loads, which clear
            // canLoad just before calling, run without it.
            if (canLoad) {
                loadingView.setVisibility(View.VISIBLE);
            }
            alarmBox.setVisibility(View.GONE);
            // The bookmark preference is a "|"-separated list of row ids, defaulting to "0"; for
            // example, "12|40|7" marks only items whose rowId is 12, 40 or 7.
            String[] bookmark = G.preferences.getString("media_bookmark", "0").split("\\|");
            // Each request gets its own client with 8-second connect, read and write timeouts.
            OkHttpClient.Builder hb = new OkHttpClient().newBuilder();
            hb.connectTimeout(8L, TimeUnit.SECONDS);
            hb.readTimeout(8L, TimeUnit.SECONDS);
            hb.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient c = hb.build();
            Log.i("fetch", MediaListFragment2.class.getName() + "1");
            ANRequest.PostRequestBuilder ab = AndroidNetworking.post(G.baseUrl + "Get_media.php");
            ab.addBodyParameter("type", "3");
            ab.addBodyParameter("start", start);
            ab.addBodyParameter("key", searchKey);
            // The raw bookmark string is also sent to the server unchanged.
            ab.addBodyParameter("bookmark", G.preferences.getString("media_bookmark", "0"));
            ab.setPriority(Priority.MEDIUM);
            ab.setOkHttpClient(c);
            ab.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError e) {
                    // A stale error is dropped entirely; the newer request's callback resets
                    // canLoad and the views.
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.i("main", e.toString());
                    G.showMessage("اینترنت متصل نیست");
                    canLoad = true;
                    alarmBox.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    try {
                        refreshLayout.setRefreshing(false);
                        Log.i("MainActivity", response.toString());
                        // An empty "post" string marks the end of the results. A missing key or
                        // malformed array throws JSONException, which is caught below and only
                        // resets canLoad.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray jArray = new JSONArray(response.getString("post"));
                            int size = jArray.length();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                MediaItem item = new MediaItem();
                                item.rowId = object.getString("rowid");
                                item.media = object.getString("media");
                                item.typeMedia = object.getString("typemedia");
                                item.coverVideo = object.getString("covervideo");
                                item.categoryTitle = object.getString("categorytitle");
                                item.category = object.getString("category");
                                item.tag = object.getString("tag");
                                item.lenTime = object.getString("lentime");
                                // Turns double colons into "|" and drops single colons; for
                                // example, ":3::5:" becomes "3|5".
                                item.categories = object.getString("categories").replace("::", "|").replace(":", "");
                                item.isAd = object.getBoolean("is_ad");
                                item.selected = false;
                                // Marks the item when any bookmark entry equals its rowId exactly.
                                for (int b = 0; b < bookmark.length; b++) {
                                    if (bookmark[b].equals(item.rowId)) {
                                        item.bookmarked = true;
                                    }
                                }
                                mediaItems.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            // The page only advances after a non-empty page, so an empty reply
                            // leaves it unchanged and later scrolls ask for the same page again.
                            MediaListFragment2.this.page = Integer.parseInt(start) + 1;
                        } else {
                            //end of load
                            if (MediaListFragment2.mediaItems.size() <= 0) {
                                // The empty-state box appears only when nothing at all has loaded;
                                // an empty later page leaves the existing items shown.
                                alarmBox.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Re-enabled after both a page and the end marker, so scrolling can keep
                        // polling for more.
                        canLoad = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        canLoad = true;
                    }
                }
            });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            canLoad = true;
            alarmBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs the fragment to be attached, because it reaches the connectivity service through
     * getActivity(); it reports true only when an active network exists and is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
