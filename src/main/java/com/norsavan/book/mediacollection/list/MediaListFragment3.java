/*
 * Shows media items in a three-column grid, loaded one page at a time from a server, with
 * pull-to-refresh, paging on scroll and a text search. setupViews finds the views, sets the
 * listeners and starts the first load. Every path that needs data calls loadMedia, which posts a
 * page index and a search key and appends the parsed items to the static mediaItems list that the
 * adapter shows. canLoadMore gates loads started by scrolling, page holds the next page to ask
 * for, and loadGeneration lets only the latest request change state. Tapping an ad item opens a
 * screen chosen by its numeric type; tapping any other item opens a detail screen with its
 * position.
 */
package com.norsavan.book.mediacollection.list;

import android.app.Activity;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

public class MediaListFragment3 extends Fragment {
    /**
     * Static, so every instance of this fragment shares one list, and it outlives any single view.
     * The adapter gets this same list, so adding to it or clearing it must be followed by a notify
     * call before the grid redraws.
     */
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * Starts true so the first load shows the loading animation. It is cleared only by the scroll
     * listener, and it is set again when a request or a reset ends.
     */
    private boolean canLoadMore = true;
    /**
     * Raised by each call to loadMedia. Callbacks compare it with the value they captured, so a
     * reply to an older request is dropped. Example: a scroll load takes 4, then a search takes 5,
     * and when reply 4 arrives it returns at once.
     */
    private int loadGeneration;
    /**
     * The page index that the next scroll load sends as "start". It is set to the index of the
     * last non-empty reply plus one, so a reply for "2" makes it 3.
     */
    Integer page = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Filled by the scroll listener from the layout manager. The names don't match the values
     * stored: firstVisibleItem holds the child count and lastVisibleItem the first visible
     * position.
     */
    int lastVisibleItem, firstVisibleItem, totalItemCount;
    LottieAnimationView loadingView;
    EditText searchEdit;
    ImageView searchButton, clearSearchButton;
    TextView alarmBox;

    public MediaListFragment3() {
    }

    /**
     * Builds a plain-text invitation and lets the user pick an app to share it with. G.storeType
     * picks which of two bodies is sent. Any exception, including no app able to receive it, is
     * caught and shows a short message instead.
     */
    private void shareApp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "MotiveBook");
            String shareBody = "";
            // A storeType of 1 picks the first body; every other value, 0 and 2 included, falls to
            // the else branch.
            if (G.storeType == 1) {
                shareBody = "\n" +
                        "سلام" + "\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی." + "\n"
                        + " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:" + "\n\n"
                        + "https://cafebazaar.ir/app/com.norsavan.book/" + "\n\n";
            } else {
                shareBody = "\n" +
                        "سلام" + "\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی." + "\n"
                        + " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:" + "\n\n"
                        + "www.app-download.example" + "\n\n";
            }

            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception ignored) {
            ignored.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }

    /**
     * Setup must run on a freshly inflated rootView, because every field used later (the list, the
     * search box, the buttons, loadingView, alarmBox, swipeRefresh) is looked up here. The method
     * ends by installing the listeners, and it starts the first load along the way, before the
     * view is returned.
     */
    private void setupViews(final View rootView) {
        recyclerView = rootView.findViewById(R.id.recycle);
        swipeRefresh = rootView.findViewById(R.id.swipeContainermain);
        searchEdit = rootView.findViewById(R.id.search_edit);
        clearSearchButton = rootView.findViewById(R.id.close_searchtext_btn);
        searchButton = rootView.findViewById(R.id.search_searchtext_btn);
        loadingView = rootView.findViewById(R.id.loading);
        alarmBox = rootView.findViewById(R.id.alarm_box);
        // The shared static list may still hold items from an earlier view or instance, so it is
        // emptied before the new adapter and the first load.
        mediaItems.clear();

        // With change animations off, a notify after new items are added does not cross-fade the
        // cells already shown.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        adapter = new MediaAdapter(getContext(), mediaItems);
        // Stable ids let RecyclerView keep track of cells across notifyDataSetChanged, which every
        // update in this class uses.
        adapter.setHasStableIds(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // view type 0 takes one column, every other type the whole row
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        return 1;
                    default:
                        return 3;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Sends page "0" with an empty key. canLoadMore is still true here, so loadMedia shows the
        // loading animation.
        loadMedia("0", "");


        swipeRefresh.setEnabled(true);
        // A pull resets to page 0 but keeps the current search text. Clearing the list first means
        // the reply replaces the items instead of being appended.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                // Set back to true so the new load shows the loading animation, and so scrolling
                // can page again after the end was reached.
                canLoadMore = true;
                loadMedia("0", searchEdit.getText().toString());
                swipeRefresh.setEnabled(true);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, final int dy) {
                // Only downward scrolls are checked; upward or sideways movement never starts a
                // load.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // request more items when scrolling down close to the end of the list
                    if (canLoadMore) {
                        // Fires when the items on screen come within three of the end. Example: 12
                        // children on screen, first visible position 40, 54 items: 12 + 40 = 52
                        // and 54 - 3 = 51, so a load starts.
                        if (firstVisibleItem + lastVisibleItem >= totalItemCount - 3) {
                            // The flag is cleared before the request so further scroll events
                            // cannot start another load. Every outcome of loadMedia sets it back
                            // to true: failure, a parsed response, a JSON error and no network,
                            // but not an empty response after items are shown. A new exit path
                            // must do the same, or scrolling never loads again.
                            canLoadMore = false;
                            // Scroll loads ask for the next page and do
                            // not clear the list. Whatever comes back is appended after the
                            // current items.
                            loadMedia(page + "", searchEdit.getText().toString());
                        }
                    }
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is used directly as an index into mediaItems, so the grid and the list
                // must hold the same items in the same order.
                Intent intent;
                if (mediaItems.get(position).isAd) {
                    // ad items carry a numeric target type in typeMedia
                    switch (Integer.parseInt(mediaItems.get(position).typeMedia)) {
                        case 1:
                            intent = new Intent(getActivity(), RadioMainActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            break;
                        case 3:
                            intent = new Intent(getActivity(), MainTicket_n.class);
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(getActivity(), gifCode.class);
                            startActivity(intent);
                            break;
                        case 5:
                            // For ad items coverVideo holds a link rather than a cover; case 5
                            // opens it in the in-app web screen.
                            intent = new Intent(getActivity(), webShow.class);
                            intent.putExtra("link", mediaItems.get(position).coverVideo);
                            startActivity(intent);
                            break;
                        case 6:
                            // Case 6 hands the same coverVideo link to whatever app handles
                            // ACTION_VIEW for that URI.
                            String urlString = Uri.parse(mediaItems.get(position).coverVideo).buildUpon().build().toString();
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            startActivity(urlIntent);
                            break;
                        case 7:
                            intent = new Intent(getActivity(), BookHomeActivity.class);
                            startActivity(intent);
                            break;
                        case 8:
                            intent = new Intent(getActivity(), AudioActivity.class);
                            startActivity(intent);
                            break;
                        case 9:
                            intent = new Intent(getActivity(), ActivityBookList.class);
                            startActivity(intent);
                            break;
                        case 10:
                            intent = new Intent(getActivity(), com.norsavan.book.hadaf.activity.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 11:
                            intent = new Intent(getActivity(), com.norsavan.book.alarmclock.Activity.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 12:
                            intent = new Intent(getActivity(), com.norsavan.book.reminder.activity.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 13:
                            intent = new Intent(getActivity(), com.norsavan.book.emphasis.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 14:
                            intent = new Intent(getActivity(), com.norsavan.book.thanks.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 15:
                            intent = new Intent(getActivity(), ActivityDoList.class);
                            startActivity(intent);
                            break;
                        case 16:
                            intent = new Intent(getActivity(), com.norsavan.book.success.MainActivity.class);
                            startActivity(intent);
                            break;
                        case 17:
                            String urlString2;
                            // With storeType 1 the live stream opens in an outside viewer. Any
                            // other value opens it in the in-app web screen, offering a home
                            // screen shortcut first.
                            if (G.storeType == 1) {
                                urlString2 = "https://www.telewebion.com/live/tv1";
                                urlString2 = Uri.parse(urlString2).buildUpon().build().toString();
                                Intent urlIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString2));
                                startActivity(urlIntent2);
                            } else {
                                // ask once to pin a home screen shortcut to the live stream
                                if (!G.preferences.getBoolean("hasCreatedShortcutlivetv", false)) {
                                    // The flag is saved before the API level and launcher support
                                    // are checked, so the offer is made at most once, even on a
                                    // device where it could not be shown.
                                    G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ShortcutManager shortcutManager = getContext().getSystemService(ShortcutManager.class);
                                        if (shortcutManager.isRequestPinShortcutSupported()) {
                                            Intent shortcutIntent = new Intent(getActivity(), webShow.class);
                                            shortcutIntent.putExtra("link", "https://www.telewebion.com/live/tv1");
                                            shortcutIntent.setAction(Intent.ACTION_MAIN);
                                            // Shortcut id "24" and the broadcast request code 24
                                            // name this one shortcut, so asking again refers to
                                            // the same pinned item.
                                            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(G.appContext, String.valueOf(24))
                                                    .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                                    .setIntent(shortcutIntent)
                                                    .setShortLabel("پخش زنده تلویزیون")
                                                    .build();
                                            Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                                            PendingIntent successCallback = PendingIntent.getBroadcast(G.appContext, 24, pinnedShortcutCallbackIntent, 0);
                                            shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
                                        }
                                    }
                                }

                                // Reached whether or not the shortcut offer was made, so the tap
                                // always ends by opening the stream in the web screen.
                                urlString2 = "https://www.telewebion.com/live/tv1";
                                Intent intent2 = new Intent(getActivity(), webShow.class);
                                intent2.putExtra("link", urlString2);
                                startActivity(intent2);
                            }
                            break;
                        case 18:
                            intent = new Intent(getActivity(), dialogType.class);
                            intent.putExtra("type", "pay");
                            startActivity(intent);
                            break;
                        case 19:
                            // Case 19 runs the share chooser from shareApp instead of opening a
                            // screen.
                            shareApp();
                            break;
                        case 20:
                            intent = new Intent(getActivity(), ActivityContactUs.class);
                            startActivity(intent);
                            break;
                        case 21:
                            intent = new Intent(getActivity(), ActivityAboutUs.class);
                            startActivity(intent);
                            break;
                        case 22:
                            intent = new Intent(getActivity(), ActivityAparat.class);
                            startActivity(intent);
                            break;
                        case 23:
                            // open the app's store page; which store depends on marketType
                            try {
                                // storeType 1 and 0 send the same store intent. 2 tries a market:
                                // URI first and falls back to a web page when no app claims it.
                                // Any other value does nothing.
                                if (G.storeType == 1) {
                                    Intent intent5 = new Intent(Intent.ACTION_EDIT);
                                    intent5.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intent5.setPackage("com.farsitel.bazaar");
                                    startActivity(intent5);
                                } else if (G.storeType == 0) {
                                    Intent intent1 = new Intent(Intent.ACTION_EDIT);
                                    intent1.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intent1.setPackage("com.farsitel.bazaar");
                                    startActivity(intent1);
                                } else if (G.storeType == 2) {
                                    String url = getContext().getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                                    }
                                }
                            } catch (Exception ignored) {
                                // Reached when no activity can handle the store intent for types 0
                                // and 1, or when the type 2 web fallback also fails; it shows a
                                // message instead of crashing.
                                G.showMessage("برنامه کافه بازار یافت نشد.");
                            }
                    }
                } else {
                    // Non-ad items open the detail screen with their adapter position as the
                    // "position" extra, which matches their index in the static mediaItems list.
                    getContext().startActivity(new Intent(getContext(), com.norsavan.book.mediacollection.ShowMedia5.class).putExtra("position", position));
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
                    // A search needs at least two characters; a single character or an empty box
                    // is ignored, and the keyboard stays open.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && searchEdit.getText().toString().length() > 1) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        searchEdit.clearFocus();
                        searchButton.setVisibility(View.GONE);
                        clearSearchButton.setVisibility(View.VISIBLE);
                        // Clearing the list and setting canLoadMore makes the search start at page
                        // 0 with the loading animation, like a pull-to-refresh but with the new
                        // key.
                        mediaItems.clear();
                        canLoadMore = true;
                        adapter.notifyDataSetChanged();
                        loadMedia("0", searchEdit.getText().toString());
                    }

                } catch (Exception e) {
                    // Any exception while handling the key is shown as a long toast with its text
                    // instead of being thrown.
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
                // Returns false in every case, so the keyboard's own handling of the action still
                // runs after this.
                return false;
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text, swapping the buttons back and loading page 0 with an empty
                // key returns the grid to the unfiltered list.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                clearSearchButton.setVisibility(View.GONE);
                mediaItems.clear();
                canLoadMore = true;
                adapter.notifyDataSetChanged();
                loadMedia("0", "");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two-character minimum as the keyboard search action, so both search
                // paths behave alike.
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    clearSearchButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    searchEdit.clearFocus();

                    mediaItems.clear();
                    canLoadMore = true;
                    adapter.notifyDataSetChanged();
                    loadMedia("0", searchEdit.getText().toString());
                }
            }
        });
    }

    /**
     * True only when there is an active network that reports itself connected. getActivity() must
     * be non-null here, so a call after the fragment is detached would fail.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) (getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating and setting up are done together here, so the first request is already under
        // way when the view is returned.
        View rootView = inflater.inflate(R.layout.fragment_tab5, container, false);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * type is the page index, sent as "start", and key is the search text. An empty key gets the
     * unfiltered list. Results are appended to mediaItems. Callers that want a fresh list clear it
     * and set canLoadMore before calling.
     */
    public void loadMedia(String type, String key) {
        // Taken before the network check, so even a call that fails because there is no network
        // makes earlier pending replies stale.
        final int generation = ++loadGeneration;

        if (isNetworkAvailable()) {

            // A scroll load clears canLoadMore before calling, so paging runs with no animation,
            // while first loads, refreshes and searches show it.
            if (canLoadMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            alarmBox.setVisibility(View.GONE);
            // ids of bookmarked media, separated by '|'
            String[] mediaCollection = G.preferences.getString("media_bookmark", "0").split("\\|");


            // A new client with 8-second connect, read and write timeouts is built for each
            // request; a stalled server ends in onError after that time.
            final OkHttpClient.Builder httpBuilder = new OkHttpClient().newBuilder();
            httpBuilder.connectTimeout(8, TimeUnit.SECONDS);
            httpBuilder.readTimeout(8, TimeUnit.SECONDS);
            httpBuilder.writeTimeout(8, TimeUnit.SECONDS);
            final OkHttpClient client = httpBuilder.build();
            Log.i("fetch", MediaListFragment3.class.getName() + "1");

            ANRequest.PostRequestBuilder jsonRequestData = AndroidNetworking.post(G.baseUrl + "Get_media.php");
            // The server's "type" field is sent as "0" on every request; the method's type
            // argument goes into "start".
            jsonRequestData.addBodyParameter("type", "0");
            jsonRequestData.addBodyParameter("start", type);
            jsonRequestData.addBodyParameter("key", key);
            jsonRequestData.setPriority(Priority.MEDIUM);
            jsonRequestData.setOkHttpClient(client);
            jsonRequestData.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError compilation) {
                    // A failure for an older request leaves every view and flag alone, because a
                    // newer request now owns them.
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.i("main", compilation.toString());
                    G.showMessage("اینترنت متصل نیست");
                    // Restoring the flag lets the user trigger the same page again by scrolling
                    // once the connection returns.
                    canLoadMore = true;
                    alarmBox.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Every current reply also empties the static radio list in RadioMainActivity
                    // before parsing starts.
                    RadioMainActivity.radioItems.clear();
                    try {
                        swipeRefresh.setRefreshing(false);
                        String test = jsonObject.toString();

                        Log.i("MainActivity", test);
                        // "post" holds a JSON array encoded as a string. An empty string means no
                        // results and shows alarmBox if the list is empty. A missing key throws
                        // JSONException and goes to the catch below.
                        if (!jsonObject.getString("post").isEmpty()) {
                            // Each element must have all nine fields; getString or getBoolean
                            // throws on a missing one. Items added before that element stay in
                            // mediaItems, but the catch below skips the notify and the page
                            // update.
                            JSONArray jsonArray1 = new JSONArray(jsonObject.getString("post"));
                            int jsonArray1Lenth = jsonArray1.length();
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject radioJsonObject = jsonArray1.getJSONObject(i);
                                MediaItem audioItem = new MediaItem();
                                audioItem.rowId = radioJsonObject.getString("rowid");
                                audioItem.media = radioJsonObject.getString("media");
                                audioItem.typeMedia = radioJsonObject.getString("typemedia");
                                audioItem.coverVideo = radioJsonObject.getString("covervideo");
                                audioItem.categoryTitle = radioJsonObject.getString("categorytitle");
                                audioItem.category = radioJsonObject.getString("category");
                                audioItem.tag = radioJsonObject.getString("tag");
                                audioItem.lenTime = radioJsonObject.getString("lentime");
                                audioItem.isAd = radioJsonObject.getBoolean("is_ad");

                                // Marks the item when its rowId equals any saved id. Example:
                                // saved "0|15|27" gives ids 0, 15 and 27, so row "15" is marked
                                // and row "16" is not.
                                for (String s : mediaCollection) {
                                    if (s.equals(audioItem.rowId)) {
                                        audioItem.bookmarked = Boolean.TRUE;
                                    }
                                }

                                mediaItems.add(audioItem);
                            }
                            adapter.notifyDataSetChanged();
                            // Only a reply with items moves page forward, so an empty or failed
                            // reply leaves the next scroll asking for the same index.
                            page = Integer.parseInt(type) + 1;
                            alarmBox.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // The empty-state box appears only when nothing at all is shown; an
                            // empty later page just hides the animation.
                            if (mediaItems.isEmpty())
                                alarmBox.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        // Example: after an empty reply with 30 items shown, this is false and
                        // scrolling stops asking; with no items shown it stays true, so a refresh
                        // or search can try again.
                        canLoadMore = mediaItems.isEmpty() || !jsonObject.getString("post").isEmpty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        canLoadMore = true;
                    }
                }
            });
        } else {
            // With no network nothing is sent. The flag and the indicators are reset the same way
            // as in onError, so the user can try again.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            canLoadMore = true;
            alarmBox.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }

    }
}
