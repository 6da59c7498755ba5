/*
 * Shows the current user's tickets from the server in a pull-to-refresh list and opens
 * TicketSender for a tapped ticket. The tickets list is shared with TicketAdapter2: loads append
 * to it and call notifyDataSetChanged, while refreshes and a returning AddTicket clear it first.
 * loadGeneration tags each request so that only the newest one appends its results. When ticket
 * locking is on and the unlock has expired, creation launches Finger_sequrity with request code
 * 777, and a negative result closes this screen. After a ticket is created, the reload opens the
 * first ticket of the response.
 */
package com.norsavan.book.ticket;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.settings.Finger_sequrity;

import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTicket extends AppCompatActivity {

    public ArrayList<TicketItem2> tickets = new ArrayList<>();
    private ListView listView;
    /**
     * Set only after AddTicket returns success; the next load that yields at least one ticket
     * consumes it.
     */
    private Boolean openFirstOnLoad = false;
    FloatingActionButton addButton;
    private TicketAdapter2 adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Incremented for each request sent; a response whose captured generation is no longer current
     * is dropped.
     */
    private int loadGeneration = 0;

    private void loadTickets(){

        if (isNetworkAvailable()) {
            // Captured per request. If a refresh starts load 3 while load 2 is in flight, load 2's
            // response sees 2 != 3 and returns without appending, so the list is not filled twice.
            final int generation = ++loadGeneration;
            OkHttpClient.Builder TimeOut = new OkHttpClient().newBuilder();
            TimeOut.connectTimeout(8, TimeUnit.SECONDS);
            TimeOut.readTimeout(8, TimeUnit.SECONDS);
            TimeOut.writeTimeout(8, TimeUnit.SECONDS);

            OkHttpClient i = TimeOut.build();
            Log.i("fetch", MainTicket.class.getName() + "1");

            ANRequest.PostRequestBuilder client = AndroidNetworking.post(G.baseUrl + "Get_Ticket_User.php");
            // The server selects tickets by this user rowid, read from the stored "id" with
            // G.userId as the fallback.
            client.addBodyParameter("rowid", String.valueOf(G.preferences.getInt("id",G.userId)));

            client.setPriority(Priority.MEDIUM);
            client.setOkHttpClient(i);
            client.build().getAsJSONObject(new JSONObjectRequestListener() {
                public void onError(ANError anError) {
                    swipeRefresh.setRefreshing(false);
                    G.showMessage("اینترنت متصل نیست");
                }

                public void onResponse(JSONObject response) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    try {
                        Log.i("MainActivity", response.toString());

                        swipeRefresh.setRefreshing(false);

                        // "post" is a string holding a JSON array; an empty string means no
                        // tickets and leaves the list and adapter untouched.
                        if (!response.getString("post").isEmpty()) {

                            JSONArray jsonArray = new JSONArray(response.getString("post"));
                            int i = 0;
                            // A missing field throws JSONException out of the loop. The tickets
                            // already appended stay in the list, while the first-ticket opening
                            // and the adapter notification below are skipped.
                            while (i < jsonArray.length()) {

                                JSONObject post = jsonArray.getJSONObject(i);

                                    TicketItem2 ticket = new TicketItem2();
                                    ticket.rowId = post.getString("rowid");
                                    ticket.title = post.getString("title");
                                    ticket.dateSend = post.getString("datasend");
                                    ticket.timeSend = post.getString("timesend");
                                    ticket.status = post.getString("status");
                                    ticket.description = post.getString("description");
                                    ticket.category = post.getString("category");
                                    ticket.count = post.getString("count");

                                    tickets.add(ticket);

                                i++;
                            }

                            // Opens index 0 of the freshly loaded list; the flag is cleared first
                            // so later refreshes do not open it again.
                            if(openFirstOnLoad && tickets.size() > 0){
                                openFirstOnLoad = false;
                                Intent myIntent = new Intent(MainTicket.this, TicketSender.class);
                                myIntent.putExtra("IdTk", tickets.get(0).rowId.toString());
                                myIntent.putExtra("title", tickets.get(0).title.toString());
                                myIntent.putExtra("status", tickets.get(0).status.toString());
                                startActivity(myIntent);
                            }

                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", e.toString());
                    }
                }
            });

        }else{
            swipeRefresh.setRefreshing(false);
            String MessageText = "دستگاه شما به اینترنت متصل نیست!";
            G.showMessage(MessageText);
        }
    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is AddTicket. On success the list is emptied and reloaded so the new ticket
        // appears, and openFirstOnLoad opens the first result.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if(tickets.size() > 0){
                tickets.clear();
                adapter.notifyDataSetChanged();
            }
            openFirstOnLoad = true;
            loadTickets();
        }
        if (resultCode == RESULT_OK && requestCode == 777) {
                // Request 777 is the lock screen. A RESULT_OK reply must carry an intent, and a
                // missing or false "result" closes this screen.
                boolean result = data.getBooleanExtra("result",false);

                if(!result){
                    finish();
                }

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ticket);
        Date cDate = Calendar.getInstance().getTime();
        // Seconds since the last unlock. For an unlock 90 seconds ago and a timeout of 60, 90 >=
        // 60, so the lock screen is shown.
        long Seconds_Between_Dates = TimeUnit.MILLISECONDS.toSeconds(cDate.getTime() - G.lastUnlockTime.getTime());

        // The lock applies only when the "finger_ticket" preference is on. In that case
        // G.lockRequired also triggers it regardless of elapsed time.
        if(G.preferences.getBoolean("finger_ticket", false)) {
            if (Seconds_Between_Dates >= G.lockTimeoutSeconds || G.lockRequired) {
                Intent intent = new Intent(getApplicationContext(), Finger_sequrity.class);
                intent.putExtra("type", 9);
                startActivityForResult(intent, 777);
            }
        }
        swipeRefresh = findViewById(R.id.swipeContainermain);
        ImageView btnBack = findViewById(R.id.btnBack);

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        addButton = findViewById(R.id.btn_float);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AddTicket.class);
                startActivityForResult(intent, 1);
            }
        });
        adapter = new TicketAdapter2(this, tickets);
        listView = (ListView) findViewById(R.id.postslist_recycler_view);
        listView.setAdapter(adapter);

        swipeRefresh.setRefreshing(false);
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing before reloading stops rows of the previous load from staying
                        // alongside the new ones.
                        tickets.clear();
                        adapter.notifyDataSetChanged();
                        loadTickets();
                        swipeRefresh.setEnabled(true);
                    }
                });

        // The first load starts right away, whether or not the lock screen was launched above.
        loadTickets();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TicketItem2 product = (TicketItem2) adapter.getItem(position);
                // Clear the unread counter of the opened ticket
                if(!tickets.get(position).count.equals("0")){
                    tickets.get(position).count = "0";

                    adapter.notifyDataSetChanged();
                }

                // TicketSender receives the ticket's rowid as "IdTk" together with its title and
                // status, the same extras used when a new ticket is opened after creation.
                Intent myIntent = new Intent(view.getContext(), TicketSender.class);
                myIntent.putExtra("IdTk", product.rowId.toString());
                myIntent.putExtra("title", product.title.toString());
                myIntent.putExtra("status", product.status.toString());
                startActivity(myIntent);
            }
        });

    }


}
