/*
 * Shows the user's bookmarked loans in a vertical list fetched from the server, and keeps the
 * bookmark set in shared preferences. The set is one pipe-separated string under
 * "loan_bookmark_list" that starts with "0". setBookmark edits that string, and loadLoans sends it
 * with each request. onCreate wires seven sort headers; each one updates the shared sortColumn and
 * sortDescending fields and then reloads. Each successful response replaces the contents of loans,
 * which is the same list the LoanAdapter was built with, and then notifies the adapter. Rows built
 * here carry type 1, so the adapter calls back into this activity.
 */
package com.norsavan.book.accounting.loan.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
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

public class Bookmarks extends AppCompatActivity {

    RecyclerView recyclerView;
    private LoanAdapter adapter;
    /**
     * Shared by reference with the adapter. loadLoans clears and refills it, and the adapter
     * removes a row from it when that row is unbookmarked here.
     */
    public ArrayList<LoanItem> loans = new ArrayList<LoanItem>();

    /**
     * Current sort state, sent as the order and order_type parameters. sortDescending only ever
     * toggles between 0 and 1. sortColumn holds the code of the last header pressed, from 2 to 8.
     */
    Integer sortColumn=0,sortDescending=0;

    /**
     * Returns true only when there is an active network that reports itself connected. loadLoans
     * checks this before building any request.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }


    /**
     * Adds or removes id in the pipe-separated bookmark string, whose leading "0" is never treated
     * as an id. Marking appends only when id is absent: "0|5" marked with 9 becomes "0|5|9", and
     * marking 9 again leaves it unchanged. Unmarking rebuilds the string from "0" and appends
     * every other entry in its old order, so "0|5|9" without 5 becomes "0|9". Any duplicates of id
     * are dropped too.
     */
    public void setBookmark(String id,boolean mark)
    {
        // The pipe is escaped because split takes a regular expression, and a bare pipe would
        // split between every character.
        String[] strArray= G.preferences.getString("loan_bookmark_list","0").split("\\|");

        // Holds the index of the last match, or -1 when there is none. Only the mark branch reads
        // it.
        int isExsit=-1;

        for(int i=0;i<strArray.length;i++)
            if(strArray[i].equals(id))
                isExsit=i;

        if(mark)
        {
            if(isExsit==-1)
            {

                G.preferences.edit().putString("loan_bookmark_list", G.preferences.getString("loan_bookmark_list", "0") +"|"+id).apply();
            }
        }
        else
        {

            // Resets the string first, then appends each kept entry. Each append rereads the
            // stored value, which apply updates in memory at once, so the entries build up in
            // order.
            G.preferences.edit().putString("loan_bookmark_list","0").apply();

            for(int i=0;i<strArray.length;i++)
                if(!strArray[i].equals(id) && !strArray[i].equals("0"))
                    G.preferences.edit().putString("loan_bookmark_list", G.preferences.getString("loan_bookmark_list", "0") +"|"+strArray[i]).apply();

            Log.i("bookmark",""+G.preferences.getString("loan_bookmark_list", "0"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);


        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.loan_gray));
        }


        recyclerView = findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // The adapter holds this same list, so anything loadLoans puts into loans appears after
        // notifyDataSetChanged.
        adapter=new LoanAdapter(Bookmarks.this,loans);
        recyclerView.setAdapter(adapter);

        // The first load asks for order "0" with order type "0".
        loadLoans("0","","0","0");

        ImageView btn_back = findViewById(R.id.img_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // These values are set after the first load. The first press on any header therefore finds
        // a different column, selects it, and sends order type 0.
        sortColumn=1;sortDescending=1;

        FrameLayout order_by_blocked = findViewById(R.id.order_by_blocked);

        order_by_blocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every header follows the same pattern. Pressing the active column flips
                // sortDescending; pressing another column selects it with 0. For example, with
                // column 3 active, pressing this header sends order 8 with type 0, a second press
                // sends 8 with 1, and a third sends 8 with 0 again.
                if(sortColumn==8)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=8;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });


        // Selects or toggles order code 7.
        FrameLayout order_by_sod = findViewById(R.id.order_by_sod);

        order_by_sod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==7)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=7;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });

        // Selects or toggles order code 6.
        FrameLayout order_by_sepordeh_need = findViewById(R.id.order_by_sepordeh_need);

        order_by_sepordeh_need.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==6)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=6;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });

        // Selects or toggles order code 5.
        FrameLayout oeder_by_installment_num = findViewById(R.id.oeder_by_installment_num);

        oeder_by_installment_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==5)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=5;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });


        // Selects or toggles order code 4.
        FrameLayout order_by_category = findViewById(R.id.order_by_category);

        order_by_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==4)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=4;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");

            }
        });


        // Selects or toggles order code 3.
        FrameLayout order_by_price = findViewById(R.id.order_by_price);

        order_by_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==3)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=3;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });

        // Selects or toggles order code 2.
        FrameLayout order_by_bank = findViewById(R.id.order_by_bank);

        order_by_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sortColumn==2)
                {
                    if(sortDescending==0)
                        sortDescending=1;
                    else
                        sortDescending=0;
                }

                else
                {
                    sortDescending=0;sortColumn=2;
                }

                loadLoans("0","",sortColumn+"",sortDescending+"");
            }
        });

    }



    /**
     * Posts the sort order and the bookmark string to Get_Loan.php and replaces loans with the
     * rows in the response. Of the four arguments, only order and ordertype go into the request.
     * Without a network it only shows a message and leaves the list as it was.
     */
    public void loadLoans(String bankID,String categoryID,String order,String ordertype)
    {

        if(isNetworkAvailable())
        {
            // Read once per call and used inside the callback to flag rows. A bookmark change made
            // while the request is in flight is not reflected in these flags.
            String[] strArray=G.preferences.getString("loan_bookmark_list","0").split("\\|");

            // Builds a new client on each call, with 8-second connect, read and write limits. A
            // server slower than that ends in onError.
            OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
            okHttpClient.connectTimeout(8, TimeUnit.SECONDS);
            okHttpClient.readTimeout(8,TimeUnit.SECONDS);
            okHttpClient.writeTimeout(8,TimeUnit.SECONDS);
            OkHttpClient client=okHttpClient.build();

            Log.i("fetch",Bookmarks.class.getName()+"1");
            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(G.baseUrl+"Get_Loan.php");
            requestBuilder.addBodyParameter("order",order);
            requestBuilder.addBodyParameter("order_type",ordertype);
            requestBuilder.addBodyParameter("bookmark",G.preferences.getString("loan_bookmark_list","0"));


            requestBuilder
                    .setPriority(Priority.MEDIUM)
                    .setOkHttpClient(client)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onError(ANError error) {
                    Log.i("main",error.toString());
                    G.showMessage("اینترنت متصل نیست");
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so an empty, missing or malformed "post" leaves an
                    // empty list once the adapter is notified.
                    loans.clear();

                    try {
                        JSONArray jsonArray;
                        JSONObject jsonObject;

                        // response will be a json object

                        Log.i("MainActivity",response.toString());

                        // getString throws if "post" is absent, which sends control to the catch
                        // block. An empty string means there are no rows to show.
                        if(!response.getString("post").isEmpty())
                        {
                            // "post" holds the array as JSON text, so it is parsed a second time
                            // here.
                            jsonArray = new JSONArray(response.getString("post"));
                            int l=jsonArray.length();

                            for(int i=0;i<jsonArray.length();i++)
                            {

                                // non-premium users see only the first three rows
                                if(G.hasActiveVam() || (!G.hasActiveVam() && i<3))
                                {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    LoanItem row =new LoanItem();

                                    row.rowId=jsonObject.getString("rowid");
                                    row.image=jsonObject.getString("img");
                                    row.maxAmount=jsonObject.getString("maxamount");
                                    row.category=jsonObject.getString("category");
                                    row.installmentNum=jsonObject.getString("installment_num");
                                    row.sepordehNeed=jsonObject.getString("sepordeh_need");
                                    row.sod=jsonObject.getString("sod");
                                    row.blocked=jsonObject.getString("blocked");

                                    // Type 1 tells LoanAdapter to cast its context to Bookmarks
                                    // rather than MainActivity.
                                    row.type=1;

                                    // Flagged when rowid matches any entry of the bookmark string
                                    // that was read before the request.
                                    for(int k=0;k<strArray.length;k++)
                                        if(strArray[k].equals(row.rowId))
                                            row.bookmarked=true;

                                    loans.add(row);
                                }

                            }

                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        // A field missing from one row stops the loop at that row. Rows already
                        // added stay in loans and are still shown.
                        e.printStackTrace();

                        Log.i("json",e.toString());
                        adapter.notifyDataSetChanged();
                        G.showMessage("خطا در دریافت اطلاعات");

                    }



                }

            });
        }
        else G.showMessage("دستگاه شما به اینترنت متصل نیست!");
    }

}
