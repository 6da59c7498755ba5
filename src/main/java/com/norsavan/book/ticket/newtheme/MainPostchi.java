/*
 * Shows the signed-in user's tickets, fetched with the extra ispostchi=1 flag, in a
 * pull-to-refresh list and opens a tapped ticket in TicketSender_n. onCreate builds the views,
 * binds the adapter to the shared tickets list and calls fetchTickets, whose asynchronous callback
 * appends parsed rows and then notifies the adapter. Pull-to-refresh and a RESULT_OK for request
 * code 1 both clear the list before refetching. The request-code-1 path also sets openFirstOnLoad,
 * so the first row of the next response is opened. When the finger_postiche preference is on,
 * Finger_sequrity runs under request code 777, and a false result closes this screen.
 */
package com.norsavan.book.ticket.newtheme;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.settings.Finger_sequrity;
import com.norsavan.book.ticket.TicketItem2;
import com.norsavan.book.ticket.newtheme.adapter.TicketListAdapter;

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

public class MainPostchi extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Only a RESULT_OK for request code 1 sets this. The next response that leaves at least one
     * ticket opens tickets.get(0) and resets the flag, so one set launches one screen.
     */
    private Boolean openFirstOnLoad = false;
    /**
     * The adapter is built on this same list, so each add or clear must be followed by
     * adapter.notifyDataSetChanged() before the ListView shows it.
     */
    public ArrayList<TicketItem2> tickets = new ArrayList<>();
    private ListView postsListView;
    private TicketListAdapter adapter;
    /**
     * Returns true only when an active network exists and reports connected. A null NetworkInfo,
     * meaning no network at all, gives false, and fetchTickets then takes its offline branch.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    /**
     * Posts the user id and ispostchi=1, then appends the parsed tickets in the callback. It never
     * clears tickets, so every caller clears the list first or rows would repeat. The spinner is
     * stopped on every outcome: success, parse error, network error and offline.
     */
    private void fetchTickets() {
        if (isOnline()) {
            // A fresh client is built per call with 8-second connect, read and write timeouts, so
            // a stalled connection ends in onError and stops the spinner.
            OkHttpClient okHttpClient = (new OkHttpClient())
                    .newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            Log.i("fetch",MainPostchi.class.getName()+"1");



            ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post( G.baseUrl + G.apiVersionPath + "Get_Ticket_User.php");
            // The user id comes from the userid preference and falls back to G.userId when that
            // key is absent.
            requestBuilder.addBodyParameter("rowid", String.valueOf(G.preferences.getInt("userid", G.userId)));
            // This body parameter is the only request difference from the list in MainTicket_n,
            // which sends the user id alone.
            requestBuilder.addBodyParameter("ispostchi","1");
            requestBuilder.setPriority(Priority.MEDIUM);
            requestBuilder.setOkHttpClient(okHttpClient)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.i("MainActivity", response.toString());
                                // The spinner is stopped before parsing so that it also ends when
                                // a JSONException skips the rest of this block.
                                refreshLayout.setRefreshing(false);
                                // The post field carries the ticket array as a JSON string. An
                                // empty string adds nothing and leaves the adapter unnotified. A
                                // missing key makes getString throw, which the catch below logs.
                                if (!response.getString("post").isEmpty()) {
                                    JSONArray resultJson = new JSONArray(response.getString("post"));
                                    int count = resultJson.length();

                                    // Each array element becomes one TicketItem2. Every field is
                                    // read with getString, so a missing key throws and stops the
                                    // loop, and items added before it stay in tickets.
                                    for (int i = 0; i < resultJson.length(); i++) {
                                        JSONObject jsonChildNode = resultJson.getJSONObject(i);
                                        TicketItem2 item = new TicketItem2();
                                        item.rowId = jsonChildNode.getString("rowid");
                                        item.title = jsonChildNode.getString("title");
                                        item.dateSend = jsonChildNode.getString("datasend");
                                        item.timeSend = jsonChildNode.getString("timesend");
                                        item.status = jsonChildNode.getString("status");
                                        // Line breaks arrive as <br> tags and are turned into
                                        // newlines, so "a<br>b" is shown on two lines.
                                        item.description = jsonChildNode.getString("description").replace("<br>","\n");
                                        item.category = jsonChildNode.getString("category");
                                        item.count = jsonChildNode.getString("count");
                                        item.typeSite = jsonChildNode.getString("typesite");

                                        tickets.add(item);
                                    }
                                    // This runs after the whole response is appended.
                                    // tickets.get(0) is this response's first row only because
                                    // onActivityResult clears the list before setting the flag.
                                    if (openFirstOnLoad)
                                        if (tickets.size() > 0) {
                                            openFirstOnLoad = false;
                                            Intent intent = new Intent(MainPostchi.this, TicketSender_n.class);
                                            intent.putExtra("IdTk", tickets.get(0).rowId.toString());
                                            intent.putExtra("title", tickets.get(0).title.toString());
                                            intent.putExtra("status", tickets.get(0).status.toString());
                                            intent.putExtra("typesite", tickets.get(0).typeSite.toString());
                                            startActivity(intent);
                                        }
                                    // The adapter is notified once per response, after all rows
                                    // and any launch, so the list redraws a single time.
                                    adapter.notifyDataSetChanged();

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Log.i("json", e1.toString());
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // Any network or HTTP failure stops the spinner and shows a message.
                            // tickets keeps whatever it already held.
                            refreshLayout.setRefreshing(false);
                            G.showMessage("اینترنت متصل نیست");
                        }
                    });
        } else {
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (tickets.size() > 0) {
                    tickets.clear();
                    adapter.notifyDataSetChanged();
                }
                openFirstOnLoad = true;
                fetchTickets();
            }
        }
        // Code 777 is the Finger_sequrity check started in onCreate. A result extra that is false
        // or missing closes this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 777)
                if (!data.getBooleanExtra("result", false)) finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_postchi);
        // setStatusBarColor exists only from API 21, hence the version check.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
            getWindow().setStatusBarColor( ContextCompat.getColor(this,R.color.cyan_status) );
        }
        // The fingerprint screen is started before the list loads. The fetch below still runs, and
        // the check's outcome arrives later through onActivityResult.
        G.initActivity(this);
        if (G.preferences.getBoolean("finger_postiche",false)) {
            Intent mintent = new Intent(this, Finger_sequrity.class);
            mintent.putExtra("type", 10);
            startActivityForResult(mintent, 777);
        }

        final RelativeLayout lnr_h2 = (RelativeLayout) findViewById(R.id.txt_faal);
        G.scaleWidth(lnr_h2, 1, true);
        G.scaleHeight(lnr_h2, 5.291005291005291f);
        refreshLayout = findViewById(R.id.swipeContainermain);
        final ImageView btn_back = (ImageView) findViewById(R.id.img_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter must exist before fetchTickets and the refresh handler run, because both
        // paths call notifyDataSetChanged on it.
        adapter = new TicketListAdapter(this, tickets);

        postsListView = (ListView) findViewById(R.id.postslist_recycler_view);
        postsListView.setAdapter(adapter);

        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared first because fetchTickets only appends.
                tickets.clear();
                adapter.notifyDataSetChanged();
                fetchTickets();
                refreshLayout.setEnabled(true);

            }
        });
        fetchTickets();
        postsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View view,
                                            int position, long id) {
                        // A non-zero count is reset to "0" here so the row shows as read before
                        // opening. The next fetch rebuilds the item from the server's value.
                        final TicketItem2 item = (TicketItem2) adapter.getItem(position);
                        if (!tickets.get(position).count.equals("0")){
                            tickets.get(position).count ="0";
                            adapter.notifyDataSetChanged();
                        }
                        // The ticket is passed as string extras under the same four keys the
                        // auto-open path uses.
                        Intent intent = new Intent(view.getContext(), TicketSender_n.class);
                        intent.putExtra("IdTk",  item.rowId.toString());
                        intent.putExtra("title",  item.title.toString());
                        intent.putExtra("status",  item.status.toString());
                        intent.putExtra("typesite",  item.typeSite.toString());
                        startActivity(intent);

                    }
                });
    }
}
