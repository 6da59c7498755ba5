/*
 * Shows the people list from PeopleDbHelper in a RecyclerView, filtered by a search text and a
 * bookmark flag that are both passed to searchPeople. Every change replaces the adapter with a new
 * PeopleAdapter built from a fresh query; nothing updates the existing one. This happens on search
 * submit, bookmark toggle, back and resume. When the "finger_pepole" preference is true,
 * Finger_sequrity is started with request code 777 and the activity finishes unless a positive
 * result comes back. Back unwinds state in a fixed order: search box first, then the bookmark
 * filter, then the screen itself.
 */
package com.norsavan.book.accounting.people;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.people.activity.Add_People;
import com.norsavan.book.accounting.people.adapter.PeopleAdapter;
import com.norsavan.book.accounting.people.database.PeopleDbHelper;
import com.norsavan.book.settings.Finger_sequrity;

public class MainActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    FloatingActionButton addButton;
    PeopleDbHelper database;
    ImageView searchIcon;
    EditText searchEdit;
    InputMethodManager inputMethodManager;
    ImageView bookmarkButton;
    /**
     * Holds only "0" or "1" and is passed unchanged to searchPeople. It starts at "0", and
     * onBackPressed returns it to "0" before it allows the activity to finish.
     */
    String bookmarkFilter="0";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 777 is the request code used in onCreate. A cancelled result, a null intent, or a
        // missing or false "result" extra all finish the activity, so the list stays open only
        // after an explicit true.
        if (requestCode == 777)
            if (resultCode != RESULT_OK || intent == null || !intent.getBooleanExtra("result", false)) {
                finish();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main9);
        // Status and navigation bar colours can only be set on API 21 and later; older devices
        // keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.yellow));
        }
        context=this;


        // The check screen is launched before the list is built, so the list still loads
        // underneath it. onActivityResult is what closes this screen on failure.
        if(G.preferences.getBoolean("finger_pepole", false))
        {
            Intent intent=new Intent(this, Finger_sequrity.class);
            intent.putExtra("type",10);
            startActivityForResult(intent,777);
        }


        database = new PeopleDbHelper(context);
        addButton = findViewById(R.id.add_item);
        recyclerView = findViewById(R.id.recycle);
        searchEdit = findViewById(R.id.search_edit);
        bookmarkButton = findViewById(R.id.bookmark_main_btn);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // The first load uses an empty search text with the starting filter "0".
        recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople("",bookmarkFilter)));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Add_People.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchIcon = findViewById(R.id.img_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
                // The manager is fetched again in each handler before use, so the shared field is
                // never read before it has been assigned.
                inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a query. Any other action returns false
                // so the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    searchEdit.clearFocus();
                    recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople(searchEdit.getText().toString(),bookmarkFilter)));
                    handled = true;
                }
                return handled;
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips "0" to "1" or "1" to "0" and requeries with the current search text, so
                // the bookmark filter combines with any search in progress.
                if(bookmarkFilter.equals("0"))
                    bookmarkFilter="1";
                else
                    bookmarkFilter="0";
                recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople(searchEdit.getText().toString(),bookmarkFilter)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Step one of three: a visible search box is closed and its text cleared, keeping the
        // bookmark filter. Step two resets an active bookmark filter. Only when neither applies
        // does back finish the activity.
        if (searchEdit.getVisibility() == View.VISIBLE) {
            searchEdit.setVisibility(View.GONE);
            searchEdit.setText("");
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchEdit.clearFocus();
            recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople("",bookmarkFilter)));
        }
        else if(bookmarkFilter.equals("1"))
        {
            bookmarkFilter="0";
            recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople("",bookmarkFilter)));
        }else
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the query is swallowed, leaving the previously set adapter on screen.
        try {
            // Reloads with the current bookmark filter, so people added or edited in other
            // screens show up on return.
            recyclerView.setAdapter(new PeopleAdapter(context, database.searchPeople("",bookmarkFilter)));
        } catch (Exception e) {
        }
    }
}
