/*
 * Shows a list of loans fetched from a server, with column sorting, title search, bookmarks and a
 * two-slot comparison. loadLoans posts the sort column, sort direction and search key, then
 * refills the loans list that the LoanAdapter displays; every sort tap, search and closing of the
 * search box calls it again with the current orderBy and orderDesc. Bookmarks are kept as ids
 * joined by | in the preference string loan_bookmark_list, read by loadLoans to mark items and
 * changed by setBookmark. The compare ids live in G.compareFirstId and G.compareSecondId, so
 * onCreate restores their badge and updateCompare changes it.
 */
package com.norsavan.book.accounting.loan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.loan.activity.ActiveLoan;
import com.norsavan.book.accounting.loan.activity.Bookmarks;
import com.norsavan.book.accounting.loan.activity.CompareLoan;
import com.norsavan.book.accounting.loan.adapter.LoanAdapter;
import com.norsavan.book.accounting.loan.adapter.LoanItem;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {

    private LoanAdapter adapter;
    /**
     * This is the same list instance given to the adapter; loadLoans clears and refills it in
     * place, so notifyDataSetChanged shows new items without a new adapter.
     */
    public  ArrayList<LoanItem> loans = new ArrayList<>();
    /**
     * orderBy is the code of the tapped sort header sent as order (2 for order_by_bank up to 8 for
     * order_by_blocked), and orderDesc is the direction sent as order_type, 0 or 1.
     */
    Integer                       orderDesc = 0, orderBy = 0;
    RecyclerView                  recyclerView;
    LinearLayout                  buyButton;
    FrameLayout                   compareFrame;
    TextView                      compareCount;
    ImageView                     searchButton;
    EditText                      searchEdit;
    InputMethodManager            inputMethodManager;


    /**
     * Returns false when there is no active network or it is not connected; loadLoans checks this
     * before every request.
     */
    private boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * "0" marks an empty compare slot. While the pair is incomplete, the loan already in it is not
     * added again. While both slots are full, a new choice, even one of that pair, starts a new pair
     * in the first slot and empties the second. The
     * badge counts the filled slots and is hidden when both are "0".
     */
    public void updateCompare(String id) {
        // Example: with first "5" and second "0", id "5" returns here and id "7" fills the second
        // slot, giving a badge of 2; a later id "9" then sets first to "9", empties second and
        // shows 1.
        if (G.compareSecondId.equals("0") && G.compareFirstId.equals(id)) return;
        if (G.compareFirstId.equals("0") || !G.compareSecondId.equals("0")) {
            G.compareFirstId = id;
            G.compareSecondId = "0";
        } else {
            G.compareSecondId = id;
        }
        if (G.compareFirstId.equals("0") && G.compareSecondId.equals("0")) {
            compareFrame.setVisibility(View.GONE);
        } else {
            int           count        = 0;
            if (!G.compareFirstId.equals("0"))count++;
            if (!G.compareSecondId.equals("0"))count++;
             compareFrame.setVisibility(View.VISIBLE);
            compareCount.setText(count + "");
        }
    }

    public void setBookmark(String id, boolean status) {
        // The stored string starts with the sentinel 0, so an empty list reads "0" and one
        // bookmark gives "0|12".
        String[] bookmarks = G.preferences.getString("loan_bookmark_list", "0").split("\\|");
        boolean  inBookmark = false;
        for (int i = 0; i < bookmarks.length; i++) {
            if (bookmarks[i].equals(id)) {
                inBookmark = true;
            }
        }
        // Adding an id that is already present writes nothing, so each id is stored once.
        if (status) {
            if (!inBookmark)
            G.preferences.edit().putString("loan_bookmark_list", G.preferences.getString("loan_bookmark_list", "0") + "|" + id).apply();
        } else {
            // Rebuild the list from scratch without the removed id
            G.preferences.edit().putString("loan_bookmark_list", "0").apply();
                // Example: with "0|4|9" and id 4, the string is reset to "0" and the loop appends
                // 9, leaving "0|9"; each pass reads back what the previous pass wrote, and the
                // sentinel is skipped so it is not doubled.
                for (int i = 0; i < bookmarks.length; i++) {
                    if (!bookmarks[i].equals(id) && !bookmarks[i].equals("0"))
                        G.preferences.edit().putString("loan_bookmark_list", G.preferences.getString("loan_bookmark_list", "0") + "|" + bookmarks[i]).apply();
                }
            Log.i("bookmark",G.preferences.getString ("loan_bookmark_list", "0"));
        }
    }

    @Override
    public void onBackPressed () {
        // While the search box is open, back closes it and reloads with an empty key and the
        // current sort instead of leaving the screen.
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchEdit.setVisibility(View.GONE);
            searchEdit.setText("");
             inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();
            loadLoans("0", "", orderBy + "", orderDesc + "");
        } else {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main18);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.loan_gray));
        }

        buyButton = findViewById(R.id.btn_buy);
        recyclerView = findViewById(R.id.recycle);
          compareFrame = findViewById(R.id.frm_compare);
        compareCount  = findViewById(R.id.num_compare);
        searchButton = findViewById(R.id.img_search);
        searchEdit = findViewById(R.id.search_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
         // The adapter receives the activity and the same loans list that loadLoans refills.
         adapter = new LoanAdapter(this, loans);
        recyclerView.setAdapter(adapter);
        // The first load sends order 0 and order_type 0; orderBy and orderDesc are set to 1
        // further down, so reloads from back or search send 1 and 1 until a header is tapped.
        loadLoans("0", "", "0", "0");

        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });
        // When G.hasActiveVam() is false, the bookmark button gets no listener, and the same holds
        // below for the sort headers and the search button.
        if (G.hasActiveVam()) {
            ((ImageView) findViewById(R.id.bookmark_main_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, Bookmarks.class));
                }
            });
        }

        // The compare ids outlive this activity, so the badge is set from their values each time
        // the screen is created, showing 1 or 2 filled slots or hiding.
        if (G.compareFirstId.equals("0") && G.compareSecondId.equals("0")) {
            compareFrame.setVisibility(View.GONE);
        } else {
            int           count        = 0;
            if (!G.compareFirstId.equals("0"))count++;
            if (!G.compareSecondId.equals("0"))count++;
            compareFrame.setVisibility(View.VISIBLE);
            compareCount.setText(count + "");
        }

        compareFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CompareLoan.class));
            }
        });

        // Both start at 1, and no header uses code 1, so the first tap on any header sets
        // order_type 0.
        orderBy = 1;
        orderDesc = 1;
        // Tapping the current sort column again flips order_type; another column resets it to 0
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_blocked)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Example: a first tap on the header with code 8 gives order_type 0, a second
                    // gives 1, a third 0 again; tapping the code 7 header afterwards resets it to
                    // 0.
                    if (orderBy == 8) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 8;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }

        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_sod)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (orderBy == 7) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 7;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_sepordeh_need)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (orderBy == 6) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 6;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.oeder_by_installment_num)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (orderBy == 5) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 5;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_category)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (orderBy == 4) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 4;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_price)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Each listener compares orderBy with its own code before overwriting it, so
                    // only a repeated tap on the same header flips the direction.
                    if (orderBy == 3) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 3;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }
        if (G.hasActiveVam()) {
            ((FrameLayout) findViewById(R.id.order_by_bank)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (orderBy == 2) {
                        orderDesc = ((orderDesc == 0) ? 1 : 0);
                    } else {
                        orderDesc = 0;
                    }
                    orderBy = 2;
                    loadLoans("0", "", orderBy + "", orderDesc + "");
                }
            });
        }

        if (G.hasActiveVam()) {
            // Opening search only shows the box and the keyboard; nothing loads until the search
            // action is pressed.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.setVisibility(View.VISIBLE);
                    searchEdit.setFocusable(true);
                    searchEdit.requestFocus();
                     inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

                }
            });


            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search action triggers a load; returning false for other actions
                    // leaves them to the field's default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                         inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchEdit.clearFocus();
                          // The search keeps the current sort; the text is sent as key without
                          // trimming, so an empty box sends an empty key just as closing the
                          // search does.
                          loadLoans("0", searchEdit.getText().toString(), orderBy + "", orderDesc + "");
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        ((FrameLayout) findViewById(R.id.active_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The active loans screen opens whether or not G.hasActiveVam() is true.
                startActivity(new Intent(MainActivity.this, ActiveLoan.class));
            }
        });
    }


    /**
     * Sends the request asynchronously and rebuilds loans inside the response callback; when
     * offline it only shows a message and keeps the current list.
     */
    public void loadLoans(String cat_id, String loan_key, final String order, final String orderType) {
        if (isOnline()) {

            // The bookmark string is read once before the request, so item marks reflect the
            // bookmarks stored at call time.
            final String[] bookmarks = G.preferences.getString("loan_bookmark_list", "0").split("\\|");
            // A new client with 8 second connect, read and write timeouts is built on every call
            // and attached to this request.
            OkHttpClient.Builder clientBuilder =  new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout (8, TimeUnit.SECONDS);
            clientBuilder.readTimeout (8, TimeUnit.SECONDS);
            clientBuilder.writeTimeout (8, TimeUnit.SECONDS);
          OkHttpClient client =clientBuilder.build();

            Log.i("fetch", MainActivity.class.getName() + "1");
            ANRequest.PostRequestBuilder     request = AndroidNetworking.post(G.baseUrl + "Get_Loan.php");
            request.addBodyParameter("order", order);
            request.addBodyParameter("order_type", orderType);
            request.addBodyParameter("key", loan_key);
            request.setPriority(Priority.MEDIUM);
            request.setOkHttpClient(client);
            // The listener runs after loadLoans has returned, so nothing after this call may rely
            // on the new list.
            request.build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    Log.i("main",error.toString());
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject object) {

                    // Clearing first means a malformed response leaves an empty list, which the
                    // catch block still hands to the adapter.
                    loans.clear();
                    try {
                        Log.i("MainActivity", object.toString());
                        // The post field holds the loan array as a JSON string, so it is parsed a
                        // second time; a missing post field throws and ends in the catch.
                        if (!object.getString("post").isEmpty()) {
                            JSONArray loanArray = new JSONArray(object.getString("post"));

                            // alarm_box is shown only for an empty array; an empty post string
                            // skips this and leaves its visibility unchanged.
                            if (loanArray.length() > 0) {
                                ((TextView) findViewById(R.id.alarm_box)).setVisibility(View.GONE);
                            } else {
                                ((TextView) findViewById(R.id.alarm_box)).setVisibility(View.VISIBLE);
                            }

                            // Without a purchase only the first three loans are listed
                            for (int i = 0; i < loanArray.length(); i++) {
                                // Example: with 10 returned loans and G.hasActiveVam() false,
                                // indexes 0, 1 and 2 are kept and 3 to 9 skipped, while alarm_box
                                // still follows the full array length.
                                if (G.hasActiveVam() || (!G.hasActiveVam() && i < 3)) {
                                    JSONObject jsonAdapter = loanArray.getJSONObject(i);
                                    LoanItem   loan        = new LoanItem();
                                    loan.rowId = jsonAdapter.getString("rowid");
                                    loan.image = jsonAdapter.getString("img");
                                    loan.maxAmount = jsonAdapter.getString("maxamount");
                                    loan.category = jsonAdapter.getString("category");
                                    loan.installmentNum = jsonAdapter.getString("installment_num");
                                    loan.sepordehNeed = jsonAdapter.getString("sepordeh_need");
                                    loan.sod = jsonAdapter.getString("sod");
                                    loan.blocked = jsonAdapter.getString("blocked");
                                    // rowid is compared as text with each stored id, so bookmarks
                                    // must be saved in the same form the server sends.
                                    for (int j = 0; j < bookmarks.length; j++) {
                                        if (bookmarks[j].equals(loan.rowId)) {
                                            loan.bookmarked = true;
                                        }
                                    }
                                    loans.add(loan);
                                }
                            }
                             adapter.notifyDataSetChanged();
                            // The buy button follows G.hasActiveVam() and is updated on each
                            // response whose post field is not empty.
                            if (G.hasActiveVam()) {
                                buyButton.setVisibility(View.GONE);
                            } else {
                                buyButton.setVisibility(View.VISIBLE);
                            }

                        }else adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // JSON errors are logged and the emptied list is still published, so the
                        // screen never keeps stale items after a bad response.
                        e.printStackTrace();
                        Log.i("json", e.toString());
                        adapter.notifyDataSetChanged();
                    }

                }
            });


        } else {
            // Offline calls send nothing and leave the list and the alarm box unchanged.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }


    }

}
