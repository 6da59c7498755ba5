/*
 * Keeps one current Phrase. The database marks it as today's phrase by setting its translation
 * field to today's yyyy-MM-dd date, and its status counts repetitions toward the settings'
 * repeatCount. load() rereads all phrases and finds the one dated today. choose() moves that date
 * mark whenever a random, next or previous phrase takes over. The buttons call move, the repeat
 * counter or insert, and every path ends in show() to refresh the two text views. An optional
 * fingerprint lock opens first once the lock timeout has passed.
 */
package com.norsavan.book.emphasis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.DialogHelper;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.emphasis.adapter.Phrase;
import com.norsavan.book.emphasis.adapter.PhraseAdapter;
import com.norsavan.book.emphasis.database.EmphasisDbHelper;
import com.norsavan.book.settings.Finger_sequrity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The daily affirmation: the phrase of the day (the one whose datevisit is today, num = times said
 * today), moving to the next or previous phrase, the list of all phrases with delete, adding an own
 * phrase (type "0", kept by the sync), and the settings page. A new day, or the daily notification
 * (pref emphasis_new_day), picks a random phrase.
 */
public class MainActivity extends AppCompatActivity {

    EmphasisDbHelper database;
    /**
     * The phrase of the day, or null when there are no phrases; its translation holds its date and
     * its status holds the count as a numeric string.
     */
    Phrase current;
    /**
     * Shared with PhraseAdapter and refilled in place, so the adapter sees new contents after
     * notifyDataSetChanged.
     */
    ArrayList<Phrase> phrases = new ArrayList<>();
    PhraseAdapter adapter;
    TextView phraseText, countText;
    /**
     * Set only in load, so a day change while the screen stays open is noticed only on the next
     * load, e.g. on resume.
     */
    String today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emphasis);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.green));

        database = new EmphasisDbHelper(this);
        // updateSetting only rewrites an existing row, so the settings page needs one to exist.
        if (database.getSetting().id == 0) {
            database.insertDefaultSetting();
        }

        // Seconds since the last unlock: unlocked 400 s ago with a 300 s timeout gives 400 >= 300,
        // so the lock screen opens.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - G.lastUnlockTime.getTime());
        if (G.preferences.getBoolean("finger_emphasis", false) && (seconds >= G.lockTimeoutSeconds || G.lockRequired)) {
            // Request code 777 ties the answer to onActivityResult.
            startActivityForResult(new Intent(this, Finger_sequrity.class).putExtra("type", 8), 777);
        }

        phraseText = findViewById(R.id.txt_phrase);
        countText = findViewById(R.id.txt_count);
        adapter = new PhraseAdapter(this, phrases);
        ((ListView) findViewById(R.id.list_phrases)).setAdapter(adapter);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EmphasisSetting.class));
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        findViewById(R.id.btn_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current == null) return;
                // Both status and repeatCount are numeric strings; parseInt throws on anything
                // else.
                int said = Integer.parseInt(current.status);
                int goal = Integer.parseInt(database.getSetting().repeatCount);
                // Counting stops at the goal. With goal 3 and said 2, status becomes 3 and the
                // toast shows. A further tap keeps 3 and shows the toast again.
                if (said < goal) {
                    current.status = "" + (said + 1);
                    database.updateEmphasis(current.status, "" + current.id, today);
                }
                if (said + 1 >= goal) {
                    Toast.makeText(MainActivity.this, "عبارت امروز کامل شد", Toast.LENGTH_SHORT).show();
                }
                show();
            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = findViewById(R.id.edt_phrase);
                if (input.getText().toString().trim().length() == 0) {
                    Toast.makeText(MainActivity.this, "عبارت را وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                Phrase phrase = new Phrase();
                phrase.phrase = input.getText().toString().trim();
                // -1 means the insert failed; the input then keeps its text so the user can try
                // again.
                if (database.insertEmphasis(phrase) == -1) {
                    Toast.makeText(MainActivity.this, "خطا", Toast.LENGTH_SHORT).show();
                    return;
                }
                input.setText("");
                // Reloads so the list and the phrase of the day reflect the stored rows.
                load();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings page may have synced new phrases.
        load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the lock screen answers OK with a false result.
        if (resultCode == RESULT_OK && requestCode == 777 && !data.getBooleanExtra("result", false)) {
            finish();
        }
    }

    /** Called by PhraseAdapter's delete button. */
    public void deletePhrase(final Integer id) {
        final DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showDeleteDialog("آیا میخواهید عبارت را حذف کنید؟", 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed delete still closes the dialog and reloads, so the list shows what is
                // actually stored.
                if (!database.deleteById("" + id)) {
                    Toast.makeText(MainActivity.this, "مشکلی در حذف پیش آمده است", Toast.LENGTH_SHORT).show();
                }
                dialogHelper.dismissDialog();
                load();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissDialog();
            }
        }, "حذف");
    }

    void load() {
        // Locale.US keeps the digits ASCII whatever the device locale, so the string compares
        // equal to the dates written by choose().
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        phrases.clear();
        phrases.addAll(database.getByType("-1"));
        adapter.notifyDataSetChanged();
        current = null;
        for (Phrase phrase : phrases) {
            // If several phrases carry today's date, the last one in list order wins.
            if (today.equals(phrase.translation)) current = phrase;
        }
        // A random phrase takes over when none is dated today or the new-day flag is set; with no
        // phrases nothing is chosen and current stays null.
        if ((current == null || G.preferences.getBoolean("emphasis_new_day", false)) && !phrases.isEmpty()) {
            choose(database.getRandom());
        }
        // The flag is cleared on every load, so it forces only one new pick.
        G.preferences.edit().putBoolean("emphasis_new_day", false).apply();
        show();
    }

    /** go -1: the next phrase, 1: the previous one, wrapping around at either end. */
    void move(int go) {
        if (current == null) return;
        // A result with a null phrase means there is no neighbour in that direction, so the first
        // or last phrase is taken instead, wrapping around.
        Phrase phrase = database.getAdjacent(current.id, go);
        if (phrase.phrase == null) {
            phrase = database.getFirstOrLast(current.id, go);
        }
        choose(phrase);
        show();
    }

    /** Makes phrase the phrase of the day: the old one loses today's date, a new one starts at 0. */
    private void choose(Phrase phrase) {
        // The old phrase loses its date only if it was today's phrase and is a different row; its
        // count is written back unchanged. Choosing the same phrase again changes nothing here.
        if (current != null && today.equals(current.translation) && !current.id.equals(phrase.id)) {
            database.updateEmphasis(current.status, "" + current.id, "");
        }
        // A phrase whose stored date is not today restarts at 0, including one that lost its date
        // when another was chosen: going back to it resets its count.
        if (!today.equals(phrase.translation)) {
            phrase.status = "0";
            phrase.translation = today;
            database.updateEmphasis(phrase.status, "" + phrase.id, today);
        }
        current = phrase;
    }

    private void show() {
        if (current == null) {
            phraseText.setText("عبارتی ثبت نشده است؛ از تنظیمات، عبارات را به روز کنید یا عبارت خودتان را بیفزایید.");
            countText.setText("");
            return;
        }
        phraseText.setText(current.phrase);
        // Shows e.g. "2 / 5"; repeatCount is reread from the settings each time.
        countText.setText(current.status + " / " + database.getSetting().repeatCount);
    }
}
