/*
 * Shows a three-column grid of media items loaded page by page from the server, with
 * swipe-to-refresh, infinite scroll and a text search. setupViews wires the views and listeners
 * and starts the first load. Each reload path clears the shared static mediaItems list, resets
 * canLoadMore and calls loadMedia with page "0" and the current key. loadMedia posts the request,
 * appends the parsed items, records the next page number and decides whether scrolling may load
 * again, while a generation counter drops replies from superseded requests. Tapping an ad item
 * opens a screen chosen by its numeric typeMedia; tapping any other item opens ShowMedia2 with the
 * item's index.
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
import com.norsavan.book.mediacollection.ShowMedia2;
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

public class MediaCollectionFragment2 extends Fragment {

    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private MediaAdapter adapter;
    LottieAnimationView loadingAnimation;
    /**
     * Static, so the list outlives this fragment instance and other classes can reach it. The
     * adapter is built over this same list, so items must be changed in place and followed by a
     * notify call, not replaced. Indices in it are the grid positions that the click handler uses
     * and passes to ShowMedia2.
     */
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    TextView alarmText;
    /**
     * Only the scroll listener fills these. Despite the names, firstVisibleItem gets the number of
     * attached child views and lastVisibleItem gets the first visible adapter position.
     */
    int lastVisibleItem, firstVisibleItem, totalItemCount;
    /**
     * Gates the scroll-triggered load and, inside loadMedia, whether the loading animation is
     * shown. A scroll load clears it first, so paging loads run without the full loading
     * animation.
     */
    private boolean canLoadMore = true;
    /**
     * Incremented at the start of every loadMedia call. A reply is applied only if its captured
     * value still equals this, so only the newest request updates the list.
     */
    private int loadGeneration;
    /**
     * Next page number to request when scrolling. It is set to the requested start plus one after
     * a non-empty reply.
     */
    Integer page = 0;
    EditText searchEdit;
    ImageView closeSearchButton, searchButton;


    /**
     * Shares an invitation as plain text through the system chooser. G.storeType 1 picks one body
     * text; any other value picks a text with a different download location. Any exception,
     * including a failed chooser start, is logged and reported through G.showMessage.
     */
    private void shareApp() {

        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, "MotiveBook");
            if (G.storeType == 1)
                share.putExtra(Intent.EXTRA_TEXT, "\nسلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:\n\n" +
                        "https://cafebazaar.ir/app/com.norsavan.book/\n" + "\n");
            else
                share.putExtra(Intent.EXTRA_TEXT, "\nسلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته. امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:\n\n" +
                        "www.app-site.example" + "\n" + "\n");
            this.startActivity(Intent.createChooser(share, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }

    /**
     * Must run after inflation, since every field it assigns comes from the given root view. The
     * adapter and layout manager are created once per view, and loadMedia("0", "") starts before
     * any listener is attached.
     */
    private void setupViews(View view) {

        recyclerView = view.findViewById(R.id.recycle);
        swipeRefresh = view.findViewById(R.id.swipeContainermain);
        searchEdit = view.findViewById(R.id.search_edit);
        closeSearchButton = view.findViewById(R.id.close_searchtext_btn);
        searchButton = view.findViewById(R.id.search_searchtext_btn);
        loadingAnimation = view.findViewById(R.id.loading);
        alarmText = view.findViewById(R.id.alarm_box);


        // The static list may still hold items from an earlier view of this fragment. Clearing it
        // before the adapter is built makes the new grid start empty.
        mediaItems.clear();
        // With stable ids, notifyDataSetChanged would otherwise play change animations on rows.
        // Turning them off stops rows from cross-fading each time a page is appended.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        adapter = new MediaAdapter(getContext(), mediaItems);
        adapter.setHasStableIds(true);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // items with a non-zero view type take the whole row
                if (adapter.getItemViewType(position) != 0)
                    return 3;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadMedia("0", "");

        swipeRefresh.setEnabled(true);
        // Refresh clears the list and reloads page 0 with the current search text, so an active
        // search filter survives a pull-to-refresh. canLoadMore is reset because an earlier empty
        // page may have blocked scroll loading.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mediaItems.clear();
                adapter.notifyDataSetChanged();
                canLoadMore = true;
                loadMedia("0", searchEdit.getText().toString());
                swipeRefresh.setEnabled(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls are checked. The attached child count plus the first
                // visible position gives roughly one past the last visible item. For example, 9
                // children starting at position 24 sum to 33; with 36 items loaded, 33 >= 33, so
                // the next page starts three items before the end.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (canLoadMore)
                        if (firstVisibleItem + lastVisibleItem >= (totalItemCount - 3)) {
                            // This is cleared before the request starts so that further scroll
                            // events cannot fire duplicate loads. Completion paths of loadMedia
                            // set it back to true, except an empty result after items are shown.
                            canLoadMore = false;
                            loadMedia(page + "", searchEdit.getText().toString());
                        }
                }

            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // position indexes mediaItems directly, which matches the adapter because both
                // share the list. For ads, typeMedia is parsed as an integer to pick the target.
                // Cases that build an Intent break to the shared startActivity below; cases that
                // start something themselves, or do nothing, return early.
                if (mediaItems.get(position).isAd)
                {
                    Intent intent;
                    switch (Integer.parseInt(mediaItems.get(position).typeMedia)) {
                        case 1:
                            intent = new Intent(getActivity(), RadioMainActivity.class);
                            break;
                        case 2:
                            intent = new Intent(getActivity(), MainActivity.class);
                            break;
                        case 3:
                            intent = new Intent(getActivity(), MainTicket_n.class);
                            break;
                        case 4:
                            intent = new Intent(getActivity(), com.norsavan.book.gifCode.class);
                            break;
                        case 5:
                            intent = new Intent(getActivity(), webShow.class);
                            // Case 5 passes coverVideo to webShow under "link". Case 6 instead
                            // hands the same field, parsed as a URI, to any app that can view it.
                            intent.putExtra("link", mediaItems.get(position).coverVideo);
                            break;
                        case 6:
                            String urlString = Uri.parse(mediaItems.get(position).coverVideo).buildUpon().build().toString();
                            Intent intentplay = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            startActivity(intentplay);
                            return;
                        case 7:
                            intent = new Intent(getActivity(), BookHomeActivity.class);
                            break;
                        case 8:
                            intent = new Intent(getActivity(), AudioActivity.class);
                            break;
                        case 9:
                            intent = new Intent(getActivity(), ActivityBookList.class);
                            break;
                        case 10:
                            intent = new Intent(getActivity(), com.norsavan.book.hadaf.activity.MainActivity.class);
                            break;
                        case 11:
                            intent = new Intent(getActivity(), com.norsavan.book.alarmclock.Activity.MainActivity.class);
                            break;
                        case 12:
                            intent = new Intent(getActivity(), com.norsavan.book.reminder.activity.MainActivity.class);
                            break;
                        case 13:
                            intent = new Intent(getActivity(), com.norsavan.book.emphasis.MainActivity.class);
                            break;
                        case 14:
                            intent = new Intent(getActivity(), com.norsavan.book.thanks.MainActivity.class);
                            break;
                        case 15:
                            intent = new Intent(getActivity(), ActivityDoList.class);
                            break;
                        case 16:
                            intent = new Intent(getActivity(), com.norsavan.book.success.MainActivity.class);
                            break;
                        case 17:
                            // Store type 1 opens the live TV page in an external viewer. Every
                            // other store type opens it inside webShow, after a one-time request
                            // to pin a shortcut.
                            if (G.storeType == 1) {
                                String urlString2 = Uri.parse("https://www.telewebion.com/live/tv1").buildUpon().build().toString();
                                Intent intentplay2 = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString2));
                                startActivity(intentplay2);
                                return;
                            } else {
                                // The preference flag is written before the API level and pin
                                // support are checked, so the shortcut is offered at most once per
                                // install even when the device cannot pin. Pinning needs API 26,
                                // hence the SDK check.
                                if (!G.preferences.getBoolean("hasCreatedShortcutlivetv", false)) {
                                    //create shortcut
                                    G.preferences.edit().putBoolean("hasCreatedShortcutlivetv", true).apply();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ShortcutManager mShortCutManager = getContext().getSystemService(ShortcutManager.class);
                                        if (mShortCutManager.isRequestPinShortcutSupported()) {
                                            Intent intentx = new Intent(getActivity(), webShow.class);
                                            intentx.putExtra("link", "https://www.telewebion.com/live/tv1");

                                            intentx.setAction(Intent.ACTION_MAIN);
                                            // Shortcut id "24" and request code 24 identify this
                                            // pin request. The shortcut's intent opens webShow
                                            // with the same link and the ACTION_MAIN action.
                                            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(G.appContext, "24")
                                                    .setIcon(Icon.createWithResource(G.appContext, R.drawable.ic_live_tv_widget))
                                                    .setIntent(intentx)
                                                    .setShortLabel("پخش زنده تلویزیون")
                                                    .build();

                                            // The result intent is wrapped in a broadcast
                                            // PendingIntent, whose IntentSender is given to
                                            // requestPinShortcut as the callback for a confirmed
                                            // pin.
                                            Intent pinnedShortcutCallbackIntent = mShortCutManager.createShortcutResultIntent(pinShortcutInfo);
                                            PendingIntent successCallback = PendingIntent.getBroadcast(
                                                    G.appContext, 24, pinnedShortcutCallbackIntent, 0);
                                            mShortCutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
                                        }
                                    }
                                }

                                intent = new Intent(getActivity(), webShow.class);
                                intent.putExtra("link", "https://www.telewebion.com/live/tv1");
                            }

                            break;
                        case 18:
                            intent = new Intent(getActivity(), com.norsavan.book.dialogType.class);
                            intent.putExtra("type", "pay");
                            break;

                        case 19:
                            shareApp();
                            return;

                        case 20:
                            intent = new Intent(getActivity(), ActivityContactUs.class);
                            break;

                        case 21:
                            intent = new Intent(getActivity(), ActivityAboutUs.class);
                            break;

                        case 22:
                            intent = new Intent(getActivity(), ActivityAparat.class);
                            break;

                        // Opens this app's store page. Store types 0 and 1 both send an edit
                        // intent bound to the Bazaar package. Type 2 tries the market scheme and
                        // falls back to the Play web page when no app handles it. Any other type
                        // does nothing. A failure to start the Bazaar intent is reported as the
                        // store app missing.
                        case 23:
                            try {
                                Intent intentbazaar;
                                if (G.storeType == 1)//bazaar
                                {
                                    intentbazaar = new Intent(Intent.ACTION_EDIT);
                                    intentbazaar.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intentbazaar.setPackage("com.farsitel.bazaar");
                                } else if (G.storeType == 0)
                                {
                                    intentbazaar = new Intent(Intent.ACTION_EDIT);
                                    intentbazaar.setData(Uri.parse("bazaar://details?id=" + getContext().getPackageName()));
                                    intentbazaar.setPackage("com.farsitel.bazaar");

                                } else if (G.storeType == 2)//googlestore
                                {

                                    final String appPackageName = getContext().getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                    return;
                                } else
                                    return;
                                startActivity(intentbazaar);


                            } catch (Exception e) {
                                G.showMessage("برنامه کافه بازار یافت نشد.");
                                return;
                            }
                            return;
                        // Unknown type numbers are ignored, so a new type from the server needs a
                        // case here before a tap does anything.
                        default:
                            return;
                    }
                    startActivity(intent);
                }
                else
                {
                    // Only the grid index is passed, as the "position" extra, not the item itself.
                    getContext().startActivity(new Intent(getContext(), ShowMedia2.class).putExtra("position", position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // A search needs at least two characters; a shorter query is ignored without a message.
        // Returning false keeps the editor's default handling of the action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (searchEdit.getText().toString().length() > 1) {
                            ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
                            searchEdit.clearFocus();
                            searchButton.setVisibility(View.GONE);
                            closeSearchButton.setVisibility(View.VISIBLE);
                            mediaItems.clear();
                            canLoadMore = true;
                            adapter.notifyDataSetChanged();
                            loadMedia("0", searchEdit.getText().toString());
                        }
                    }


                } catch (Exception e) {
                    // Any failure is shown in a long toast with the exception text.
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();

                }
                return false;
            }
        });
        // Clearing the search reloads the unfiltered list from page 0 and shows the search button
        // again.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchButton.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.GONE);
                mediaItems.clear();
                canLoadMore = true;
                adapter.notifyDataSetChanged();
                loadMedia("0", "");


            }
        });
        // Same flow as the keyboard search action, except that the keyboard is hidden with the
        // fragment root view's window token.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText().toString().length() > 1) {
                    searchButton.setVisibility(View.GONE);
                    closeSearchButton.setVisibility(View.VISIBLE);
                    ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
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
     * Needs the fragment attached, since the service comes from getActivity(). Returns true only
     * when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public MediaCollectionFragment2() {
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
        View view = inflater.inflate(R.layout.fragment_tab2, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * start is a page number sent as a string, and key is the search text, empty for no filter.
     * Results are appended and never replace the list, so callers that want a fresh list clear
     * mediaItems first. With no network, state is reset at once and no request is sent.
     */
    public void loadMedia(String start, String key) {
        // Captured per call so the callbacks can tell whether a newer load has started since this
        // one.
        final int generation = ++loadGeneration;
        if (isNetworkAvailable()) {
            if (canLoadMore)
                loadingAnimation.setVisibility(View.VISIBLE);
            alarmText.setVisibility(View.GONE);
            String[] bookMark;
            // Bookmarked row ids are stored as one preference string separated by "|", with "0" as
            // the default. The pipe is escaped because split takes a regex.
            String bookmarkString = G.preferences.getString("media_bookmark", "0");
            bookMark = bookmarkString.split("\\|");
            // A fresh client is built for each call, with 8-second connect, read and write
            // timeouts, and is attached to this request only.
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
            httpClientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(8L, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = httpClientBuilder.build();
            Log.i("fetch", MediaCollectionFragment2.class.getName() + "1");
            // Form fields: type is fixed at "1", start carries the page number and key carries the
            // search text.
            ANRequest.PostRequestBuilder androidNetworking = AndroidNetworking.post(G.baseUrl + "Get_media.php");
            androidNetworking.addBodyParameter("type", "1");
            androidNetworking.addBodyParameter("start", start);
            androidNetworking.addBodyParameter("key", key);
            androidNetworking.setPriority(Priority.MEDIUM);
            androidNetworking.setOkHttpClient(okHttpClient);
            androidNetworking.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError thejson) {
                    // An error from a superseded request is ignored, so it cannot hide the newer
                    // request's loading state.
                    if (generation != loadGeneration) {
                        return;
                    }
                    Log.i("main", thejson.toString());
                    G.showMessage("اینترنت متصل نیست");
                    // Any error is reported as no connection. Scroll loading is re-enabled so that
                    // scrolling can request the same page again.
                    canLoadMore = true;
                    alarmText.setVisibility(View.GONE);
                    loadingAnimation.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);

                }

                @Override
                public void onResponse(JSONObject response) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Every current reply clears RadioMainActivity's static radioItems before
                    // parsing.
                    RadioMainActivity.radioItems.clear();
                    try {

                        swipeRefresh.setRefreshing(false);
                        Log.i("MainActivity", response.toString());
                        // "post" holds a JSON array encoded as a string, and an empty string means
                        // the page has no items. A missing key in the reply or in an item throws
                        // JSONException into the catch below.
                        if (!response.getString("post").isEmpty()) {
                            JSONArray posts = new JSONArray(response.getString("post"));
                            int len = posts.length();
                            for (int i = 0; i < posts.length(); i++) {
                                JSONObject thePost = posts.getJSONObject(i);
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.rowId = thePost.getString("rowid");
                                mediaItem.media = thePost.getString("media");
                                mediaItem.typeMedia = thePost.getString("typemedia");
                                mediaItem.coverVideo = thePost.getString("covervideo");
                                mediaItem.categoryTitle = thePost.getString("categorytitle");
                                mediaItem.category = thePost.getString("category");
                                mediaItem.tag = thePost.getString("tag");
                                mediaItem.lenTime = thePost.getString("lentime");
                                mediaItem.isAd = thePost.getBoolean("is_ad");
                                // Marks the item bookmarked when its rowId equals any stored
                                // entry; for example, a stored "12|40" marks rows 12 and 40.
                                for (int k = 0; k < bookMark.length; k++)
                                    if (bookMark[k].equals(mediaItem.rowId))
                                        mediaItem.bookmarked = true;
                                mediaItems.add(mediaItem);
                            }
                            adapter.notifyDataSetChanged();
                            // The next scroll requests the page after the one just received: start
                            // "0" sets page to 1, and start "1" sets it to 2.
                            page = Integer.parseInt(start) + 1;
                            alarmText.setVisibility(View.GONE);
                            loadingAnimation.setVisibility(View.GONE);
                        } else {
                            // The empty notice appears only when nothing is listed, so reaching
                            // the end of a non-empty list shows nothing.
                            if (mediaItems.isEmpty())
                                alarmText.setVisibility(View.VISIBLE);
                            loadingAnimation.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        // Loading stays blocked once an empty result follows items already
                        // shown, so scrolling at the end does not repeat the same request.
                        canLoadMore = mediaItems.isEmpty() || !response.getString("post").isEmpty();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        // A malformed reply leaves scroll loading enabled, so scrolling can
                        // request the page again.
                        canLoadMore = true;
                    }


                }

            });
        } else {
            // This branch runs at once, without the generation check, and also stops a refresh
            // indicator that a pull has started.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            canLoadMore = true;
            alarmText.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);


        }
    }

}
