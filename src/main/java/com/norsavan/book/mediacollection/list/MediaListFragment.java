/*
 * Shows server media items in a three-column grid and loads them one page at a time, with search,
 * pull-to-refresh and loading more as the user scrolls. initViews binds the views, attaches the
 * adapter to the static mediaList, starts the first load and installs every listener. Each reset
 * path clears mediaList, notifies the adapter and calls loadMedia with start "0". loadMedia posts
 * the start and search key, appends the parsed items, marks the bookmarked ones and stores the
 * next start in page. canLoadMore stops overlapping scroll loads, and loadGeneration makes sure
 * only the newest request's callback changes the views.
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
import com.norsavan.book.mediacollection.ShowMedia;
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

public class MediaListFragment extends Fragment {

    /**
     * Created in initViews over the same mediaList object, so every change to the list must be
     * followed by a notify call on this adapter.
     */
    private MediaAdapter adapter;
    /**
     * Set to false by the scroll listener before it requests a page, and set back to true in each
     * callback branch. loadMedia also reads it to decide whether to show the loading animation.
     */
    private boolean canLoadMore = true;
    /**
     * Raised by one on each loadMedia call. Callbacks compare it with the value they captured, so
     * if a search (generation 4) starts while a page load (generation 3) is in flight, the
     * generation 3 response is ignored.
     */
    private int loadGeneration;
    /**
     * The start value for the next scroll load, set to id + 1 after a non-empty response. For
     * example, a response to start "2" sets it to 3. Refresh and search send "0" directly, and
     * their response overwrites it.
     */
    Integer page = 0;
    /**
     * Static, so its contents outlive this view. The click listener indexes it by adapter
     * position, so it must stay in step with what the adapter shows.
     */
    public static ArrayList<MediaItem> mediaList = new ArrayList<>();
    RecyclerView recyclerView;
    LottieAnimationView loadingView;
    TextView emptyText;
    /**
     * Written only by the scroll listener, which uses them to test whether the end of the list is
     * near.
     */
    int visibleItemCount, firstVisibleItem, totalItemCount;
    EditText searchEdit;
    ImageView closeSearchButton, searchButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Opens a share chooser for a plain-text invitation. The message body depends on G.storeType:
     * value 1 gets one download text, and any other value gets the other.
     */
    private void shareApp() {
        try {

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "MotiveBook");


            if (G.storeType == 1) {
                i.putExtra(
                        Intent.EXTRA_TEXT,
                        "\nسلام\n" +
                                "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته." +
                                " امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                                " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:\n\n" +
                                "https://cafebazaar.ir/app/com.norsavan.book/\n\n");

            } else {
                i.putExtra(
                        Intent.EXTRA_TEXT,
                        "\nسلام\n" +
                                "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته." +
                                " امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                                " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:\n\n" +
                                "www.app-download.example\n\n");

            }
            // Wrapping the intent in a chooser makes the user pick a target app every time instead
            // of reusing a default handler.
            startActivity(Intent.createChooser(i, "choose one"));

        } catch (Exception ex) {
            // Any failure here, such as having no app to handle the intent, is logged and shown as
            // a generic message instead of crashing the screen.
            ex.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }


    /**
     * Needs the freshly inflated root view, because every field below is looked up from it. The
     * loads and listeners it installs depend on all these views being non-null.
     */
    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycle);
        swipeRefresh = rootView.findViewById(R.id.swipeContainermain);
        searchEdit = rootView.findViewById(R.id.search_edit);
        closeSearchButton = rootView.findViewById(R.id.close_searchtext_btn);
        searchButton = rootView.findViewById(R.id.search_searchtext_btn);
        loadingView = rootView.findViewById(R.id.loading);
        emptyText = rootView.findViewById(R.id.alarm_box);

        // mediaList is static and may still hold items from an earlier view. Clearing it stops the
        // first load from appending a second copy of those items.
        mediaList.clear();

        // Turning off change animations stops the default cross-fade when items are rebound after
        // the frequent notifyDataSetChanged calls.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        adapter = new MediaAdapter(getContext(), mediaList);
        // Stable ids hold only if the adapter's getItemId returns a distinct id for each item that
        // does not change.
        adapter.setHasStableIds(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of the three columns. Any other view type takes the full
                // row width of three spans.
                switch (adapter.getItemViewType(position)) {
                    default:
                        return 3;
                    case 0:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The first page has start "0" and an empty search key, which fetches the list without a
        // filter.
        loadMedia("0", "");

        swipeRefresh.setEnabled(true);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging and sets canLoadMore to true so loadMedia shows its
                // loading view. It sends the current search text, so an active search stays in
                // effect.
                mediaList.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = true;
                loadMedia("0", searchEdit.getText().toString());
                swipeRefresh.setEnabled(true);

            }
        });

        //checking how much Scrolled(scroll return value - vertical) to load more
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a load. Upward scrolling and layout passes
                // with dy of 0 are ignored.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    //load more when it is allowed and the end of the list is near
                    if (canLoadMore)
                        if (visibleItemCount + firstVisibleItem >= totalItemCount - 3) {
                            // Cleared before the request so further scroll events cannot start
                            // duplicate loads. Because the flag is false here, loadMedia also
                            // skips the loading animation for these page loads.
                            canLoadMore = false;
                            // page is an Integer, and concatenating it with an empty string turns
                            // it into the string start parameter.
                            loadMedia(page + "", searchEdit.getText().toString());

                        }
                }
            }
        });


        //listening for clicks
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent i;

                // Ad items are routed by typeMedia, which must hold an integer string. Numbers
                // that have no case below do nothing.
                if (mediaList.get(position).isAd) {
                    switch (Integer.parseInt(mediaList.get(position).typeMedia)) {
                        case 1://radio
                            i = new Intent(getActivity(), RadioMainActivity.class);
                            startActivity(i);
                            break;
                        case 2://tv
                            i = new Intent(getActivity(), MainActivity.class);
                            startActivity(i);
                            break;
                        case 3://ticket
                            i = new Intent(getActivity(), MainTicket_n.class);
                            startActivity(i);
                            break;
                        case 4://gifcode
                            i = new Intent(getActivity(), gifCode.class);
                            startActivity(i);
                            break;
                        case 5://web browser
                            i = new Intent(getActivity(), webShow.class);
                            // For ad items, coverVideo holds the link to open rather than a cover.
                            i.putExtra("link", mediaList.get(position).coverVideo);
                            startActivity(i);
                            break;
                        case 6://external link
                            // The link is parsed, rebuilt and parsed again, then handed to
                            // whichever app handles ACTION_VIEW for it.
                            String link = Uri.parse(mediaList.get(position).coverVideo).buildUpon().build().toString();
                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(i);
                            break;
                        case 7://book
                            i = new Intent(getActivity(), BookHomeActivity.class);
                            startActivity(i);
                            break;
                        case 8://audios
                            i = new Intent(getActivity(), AudioActivity.class);
                            startActivity(i);
                            break;
                        case 9://books
                            i = new Intent(getActivity(), ActivityBookList.class);
                            startActivity(i);
                            break;
                        case 10://hadaf
                            i = new Intent(getActivity(), com.norsavan.book.hadaf.activity.MainActivity.class);
                            startActivity(i);
                            break;
                        case 11://alarm
                            i = new Intent(getActivity(), com.norsavan.book.alarmclock.Activity.MainActivity.class);
                            startActivity(i);
                            break;
                        case 12://yadavar
                            i = new Intent(getActivity(), com.norsavan.book.reminder.activity.MainActivity.class);
                            startActivity(i);
                            break;
                        case 13://takid
                            i = new Intent(getActivity(), com.norsavan.book.emphasis.MainActivity.class);
                            startActivity(i);
                            break;
                        case 14://shokr gozari
                            i = new Intent(getActivity(), com.norsavan.book.thanks.MainActivity.class);
                            startActivity(i);
                            break;
                        case 15://do list
                            i = new Intent(getActivity(), ActivityDoList.class);
                            startActivity(i);
                            break;
                        case 16://success
                            i = new Intent(getActivity(), com.norsavan.book.success.MainActivity.class);
                            startActivity(i);
                            break;
                        case 17://live tv

                            // When G.storeType is 1, the live stream opens in an outside app.
                            // Other values open it inside the app and may first offer a
                            // home-screen shortcut.
                            if (G.storeType == 1) {
                                String link1 = Uri.parse("https://www.telewebion.com/live/tv1").buildUpon().build().toString();
                                i = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
                                startActivity(i);
                                break;

                            } else {
                                if (!G.preferences.getBoolean("hasCreatedShortcutlivetv", false)) {

                                    // The flag is saved before the attempt, so the shortcut prompt
                                    // is offered at most once, even if pinning is unsupported or
                                    // the user declines.
                                    G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();

                                    // Pinned shortcuts need API 26 (Android O). On older devices
                                    // the code goes straight to opening the stream.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ShortcutManager mShortcutManager =
                                                getContext().getSystemService(ShortcutManager.class);

                                        if (mShortcutManager.isRequestPinShortcutSupported()) {
                                            Intent shortcutIntent = new Intent(getActivity(),
                                                    webShow.class);

                                            shortcutIntent.putExtra("link", "https://www.telewebion.com/live/tv1");

                                            // A shortcut intent must have an action set, or the
                                            // ShortcutInfo builder rejects it.
                                            shortcutIntent.setAction(Intent.ACTION_MAIN);


                                            // Shortcut id "24" matches the PendingIntent request
                                            // code below.
                                            ShortcutInfo pinShortcutInfo =
                                                    new ShortcutInfo.Builder(G.appContext, "24")
                                                            .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                                            .setIntent(shortcutIntent)
                                                            .setShortLabel("پخش زنده تلویزیون")
                                                            .build();
                                            // The system broadcasts this intent back through the
                                            // PendingIntent once the user confirms pinning.
                                            Intent pinnedShortcutCallbackIntent =
                                                    mShortcutManager.createShortcutResultIntent(pinShortcutInfo);

                                            PendingIntent successCallback = PendingIntent.getBroadcast(G.appContext, /* request code */ 24,
                                                    pinnedShortcutCallbackIntent, /* flags */ 0);
                                            mShortcutManager.requestPinShortcut(pinShortcutInfo,
                                                    successCallback.getIntentSender());

                                        }
                                    }

                                }

                                // Whether or not a shortcut was offered, the stream then opens in
                                // webShow with the same link.
                                i = new Intent(getActivity(), webShow.class);
                                i.putExtra("link", "https://www.telewebion.com/live/tv1");
                                startActivity(i);
                                break;
                            }

                        case 18://payCenter
                            i = new Intent(getActivity(), dialogType.class);
                            i.putExtra("type", "pay");
                            startActivity(i);
                            break;

                        case 19://share app
                            shareApp();
                            break;

                        case 20://contact us

                            i = new Intent(getActivity(), ActivityContactUs.class);
                            startActivity(i);
                            break;

                        case 21://about us

                            i = new Intent(getActivity(), ActivityAboutUs.class);
                            startActivity(i);
                            break;

                        case 22://aparat

                            i = new Intent(getActivity(), ActivityAparat.class);
                            startActivity(i);
                            break;

                        case 23://rate us
                            try {
                                // G.storeType values 1 and 0 both send the same store-app intent.
                                // Value 2 tries the market scheme first, and any other value does
                                // nothing.
                                if (G.storeType == 1) {
                                    i = new Intent(Intent.ACTION_EDIT);
                                    i.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    i.setPackage("com.farsitel.bazaar");
                                    startActivity(i);

                                } else if (G.storeType == 0) {
                                    i = new Intent(Intent.ACTION_EDIT);
                                    i.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    i.setPackage("com.farsitel.bazaar");
                                    startActivity(i);

                                } else if (G.storeType == 2) {
                                    final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        // Used only when no app handles the market scheme. It
                                        // opens the same details page through an https link
                                        // instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            } catch (Exception e) {
                                // Any other failure in this branch, such as the store app not
                                // being installed, ends up here.
                                G.showMessage("برنامه کافه بازار یافت نشد." +
                                        "");
                                break;
                            }

                            break;
                    }
                } else {
                    //normal item
                    getContext().startActivity(new Intent(getContext(), ShowMedia.class)
                            .putExtra("position", position));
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
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The search needs more than one character. For example, "ab" starts a
                        // search, while "a" is ignored and leaves the list unchanged.
                        if (searchEdit.getText().toString().length() > 1) {
                            InputMethodManager inputManager = (InputMethodManager)
                                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeSearchButton.setVisibility(View.VISIBLE);
                            mediaList.clear();
                            adapter.notifyDataSetChanged();
                            loadMedia("0", searchEdit.getText().toString());
                        }

                    }
                } catch (Exception e) {
                    // Any exception in this handler is shown to the user as a long toast with the
                    // exception text.
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
                // Returning false lets the default editor-action handling continue after the
                // search starts.
                return false;

            }
        });


        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and reloading with an empty key brings back the unfiltered
                // list from start "0". It also swaps the close button for the search button.
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                mediaList.clear();
                adapter.notifyDataSetChanged();
                loadMedia("0", "");

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same more-than-one-character rule and steps as the keyboard search
                // action, but takes the window token from the root view.
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager)
                            rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    mediaList.clear();
                    adapter.notifyDataSetChanged();
                    loadMedia("0", searchEdit.getText().toString());
                }
            }
        });
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected. Without an
        // active network it returns false.
        if (ni != null && ni.isConnected())
            return true;
        return false;
    }


    public MediaListFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab1, container, false);
        // initViews runs while the view is being created, so the first network load starts before
        // onCreateView returns.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }


    //-------------------------------Get Media function----------------------
    public void loadMedia(final String id, String searchKey) {
        // The generation is raised even when offline, so any request still in flight becomes stale
        // and is ignored.
        final int generation = ++loadGeneration;
        if (isNetworkAvailable()) {
            // Shows the animation only for resets and the first load. Scroll loads reach here with
            // canLoadMore set to false.
            if (canLoadMore) {
                loadingView.setVisibility(View.VISIBLE);
            }
            emptyText.setVisibility(View.GONE);
            // Bookmarks are stored as rowids separated by "|". For example, "12|40" splits into
            // ["12","40"], so an item with rowid 40 is marked. The default "0" gives a single
            // entry.
            final String[] bookmarkList = G.preferences.getString("media_bookmark", "0").split("\\|");

            // Each request gets its own client with 8-second connect, read and write timeouts.
            OkHttpClient.Builder getHttpClient = new OkHttpClient().newBuilder();
            getHttpClient.connectTimeout(8L, TimeUnit.SECONDS);
            getHttpClient.readTimeout(8L, TimeUnit.SECONDS);
            getHttpClient.writeTimeout(8L, TimeUnit.SECONDS);

            OkHttpClient client = getHttpClient.build();

            Log.i("fetch", MediaListFragment.class.getName() + "1");

            // Posts a fixed type of -1, the start value and the search key. An empty key returns
            // the unfiltered list.
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl + "Get_media.php");
            requestBuilder.addBodyParameter("type", "-1");
            requestBuilder.addBodyParameter("start", id);
            requestBuilder.addBodyParameter("key", searchKey);
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(client);
            requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onError(ANError error) {
                    // A stale callback returns before touching any state, so it cannot reset
                    // canLoadMore or hide the loading view that a newer request owns.
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.i("main", error.toString());
                    G.showMessage("اینترنت متصل نیست");
                    // page is left unchanged, so the next scroll retries the same start value.
                    canLoadMore = true;
                    emptyText.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(JSONObject r) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    try {
                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", r.toString());
                        // "post" holds the JSON array as text. An empty string shows the
                        // empty-list message without adding items.
                        if (!r.getString("post").isEmpty()) {
                            JSONArray jArr = new JSONArray(r.getString("post"));
                            int mediaLen = jArr.length();
                            // Each element must have every key read below. A missing key throws
                            // JSONException, which is caught below.
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject jData = jArr.getJSONObject(i);
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.rowId = jData.getString("rowid");
                                mediaItem.media = jData.getString("media");
                                mediaItem.typeMedia = jData.getString("typemedia");
                                mediaItem.coverVideo = jData.getString("covervideo");
                                mediaItem.categoryTitle = jData.getString("categorytitle");
                                mediaItem.category = jData.getString("category");
                                mediaItem.tag = jData.getString("tag");
                                mediaItem.lenTime = jData.getString("lentime");
                                mediaItem.isAd = jData.getBoolean("is_ad");

                                // The loop checks every bookmark entry, so one match marks the
                                // item. Duplicate entries do no harm.
                                for (int j = 0; j < bookmarkList.length; j++) {
                                    if (bookmarkList[j].equals(mediaItem.rowId)) {
                                        mediaItem.bookmarked = true;
                                    }
                                }
                                mediaList.add(mediaItem);
                            }
                            // One notify call follows the whole batch, so the grid rebinds once
                            // per page.
                            adapter.notifyDataSetChanged();
                            // Derived from the requested start, not from the earlier page value.
                            // For example, a reply to start "0" makes the next scroll ask for "1".
                            page = Integer.parseInt(id) + 1;

                            emptyText.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);

                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        canLoadMore = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        // canLoadMore is also set back to true when parsing fails, so later
                        // scrolling can try again.
                        canLoadMore = true;
                    }
                }

            });
        } else {
            // With no network, no request is sent. The flags and views are reset just as on a
            // request error, so the user can refresh or scroll again later.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            canLoadMore = true;
            emptyText.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }
}
