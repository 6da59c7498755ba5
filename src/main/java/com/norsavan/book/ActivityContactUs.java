/*
 * Shows a screen of tiles and icons, each of which opens a fixed web page inside the app's webShow
 * activity. onCreate inflates the layout, colours the system bars on API 21 and later, looks up
 * its views by id into fields, passes most of them through G.scaleHeight and G.scaleWidth with
 * fixed factors, and then attaches click listeners. Each listener builds an explicit Intent to
 * webShow carrying one address under the "link" extra and starts it, while the back button
 * finishes this activity. Beyond the view references no state is kept, and all setup runs once per
 * onCreate, so a recreated activity repeats it from the start.
 */
package com.norsavan.book;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * All behaviour lives in onCreate; there are no other lifecycle overrides, so nothing is refreshed
 * on resume or released on pause.
 */
public class ActivityContactUs extends AppCompatActivity {
    /**
     * Package-private, unlike the private group on the next line; like every view field here they
     * stay null until onCreate assigns them.
     */
    LinearLayout calcVamItem, userItem, bankItem, goldItem;
    private LinearLayout bookItem, goalItem,awarenessItem, memoryItem, todoItem, agreementItem, thanksItem, tvItem, lessonItem, radioItem, motivationTvItem,ideasItem;
    /**
     * These five are ImageViews rather than LinearLayouts; they get click listeners below but are
     * never passed to the scaling calls.
     */
    ImageView mediaIcon, linkIcon, accountingIcon, movitionIcon,marketIcon;
    /**
     * Declared across two lines; these hold references into the layout inflated in onCreate and
     * are scaled together with the other tiles.
     */
    LinearLayout checkItem , debtItem,incomeItem,installmentItem,dongItem,
            rasgitItem,visitItem,daraeeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so AppCompatActivity sets up its delegate and theme before
        // a content view is attached.
        super.onCreate(savedInstanceState);
        // Inflation has to come before every findViewById below; if it came later, those lookups
        // would return null and the first scaling call would throw.
        setContentView(R.layout.activity_contact_us);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // skip this block and keep the theme's bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ActivityContactUs.this.getWindow();
            // ContextCompat.getColor resolves the colour resource against the current theme in the
            // same way on every API level.
            window.setStatusBarColor(ContextCompat.getColor(ActivityContactUs.this, R.color.cyan_t));
            Window Ubwindow = ActivityContactUs.this.getWindow();
            // The navigation bar takes a separate colour resource from the status bar, so the top
            // and bottom bars can be tuned independently.
            Ubwindow.setNavigationBarColor(ContextCompat.getColor(ActivityContactUs.this, R.color.cyan_bottom));
        }
        LinearLayout frameItem = findViewById(R.id.l_l_ghab);
        // Each id must exist in activity_contact_us; a missing id yields null, and the first call
        // made on that field below throws NullPointerException.
        bookItem = findViewById(R.id.l_l_book);
        goalItem = findViewById(R.id.l_l_hadaf);
        awarenessItem = findViewById(R.id.l_l_bidar);
        memoryItem = findViewById(R.id.l_l_yadavar);
        todoItem = findViewById(R.id.l_l_do_list);
        agreementItem = findViewById(R.id.l_l_movafagh);
        thanksItem = findViewById(R.id.l_l_shokr);
        tvItem = findViewById(R.id.l_l_tv);
        lessonItem = findViewById(R.id.l_l_ebarat);
        radioItem = findViewById(R.id.l_l_radio);
        motivationTvItem = findViewById(R.id.l_l_tv_angiz);
        ideasItem = findViewById(R.id.l_l_ideas);
        // The assignment casts each result to the field's declared type, so if the layout used
        // another view class for these ids, onCreate would fail with ClassCastException.
        mediaIcon = findViewById(R.id.l_l_media);
        linkIcon = findViewById(R.id.l_l_link);
        accountingIcon = findViewById(R.id.l_l_accounting);
        movitionIcon = findViewById(R.id.l_l_movition);
        marketIcon = findViewById(R.id.l_l_market);
        checkItem = findViewById(R.id.l_l_check);
        debtItem = findViewById(R.id.l_l_debt);
        incomeItem = findViewById(R.id.l_l_income);
        installmentItem = findViewById(R.id.l_l_installment);
        dongItem = findViewById(R.id.l_l_dong);
        rasgitItem = findViewById(R.id.l_l_rasgit);
        visitItem = findViewById(R.id.l_l_visit);
        daraeeItem = findViewById(R.id.l_l_daraee);
        calcVamItem = findViewById(R.id.l_l_calc_vam);
        userItem = findViewById(R.id.l_l_user);
        bankItem = findViewById(R.id.l_l_bank);
        goldItem = findViewById(R.id.l_l_gold);
        // The header is held only as a local, because after these two scaling calls it is never
        // touched again.
        LinearLayout header = findViewById(R.id.blueHeaderBack);

        // size views relative to the screen
        G.scaleHeight(header, 3.0864198f);
        // The header gets its own pair of factors, different from the pair shared by every tile
        // that follows.
        G.scaleWidth(header, 1.0f, true);

        // Every tile receives the same height and width factor with the boolean passed as true, so
        // changing the tile size means editing each of these pairs consistently.
        G.scaleHeight(bookItem, 4.4444447f);
        G.scaleWidth(bookItem, 4.4444447f, true);

        G.scaleHeight(goalItem, 4.4444447f);
        G.scaleWidth(goalItem, 4.4444447f, true);

        G.scaleHeight(awarenessItem, 4.4444447f);
        G.scaleWidth(awarenessItem, 4.4444447f, true);

        G.scaleHeight(memoryItem, 4.4444447f);
        G.scaleWidth(memoryItem, 4.4444447f, true);

        G.scaleHeight(todoItem, 4.4444447f);
        G.scaleWidth(todoItem, 4.4444447f, true);

        G.scaleHeight(agreementItem, 4.4444447f);
        G.scaleWidth(agreementItem, 4.4444447f, true);

        G.scaleHeight(thanksItem, 4.4444447f);
        G.scaleWidth(thanksItem, 4.4444447f, true);

        G.scaleHeight(tvItem, 4.4444447f);
        G.scaleWidth(tvItem, 4.4444447f, true);

        G.scaleHeight(lessonItem, 4.4444447f);
        G.scaleWidth(lessonItem, 4.4444447f, true);

        G.scaleHeight(radioItem, 4.4444447f);
        G.scaleWidth(radioItem, 4.4444447f, true);

        G.scaleHeight(motivationTvItem, 4.4444447f);
        G.scaleWidth(motivationTvItem, 4.4444447f, true);

        G.scaleHeight(ideasItem, 4.4444447f);
        G.scaleWidth(ideasItem, 4.4444447f, true);


        // The second group of tiles uses the identical factor pair, which keeps both groups the
        // same size on screen.
        G.scaleHeight(checkItem, 4.4444447f);
        G.scaleWidth(checkItem, 4.4444447f, true);


        G.scaleHeight(debtItem, 4.4444447f);
        G.scaleWidth(debtItem, 4.4444447f, true);


        G.scaleHeight(incomeItem, 4.4444447f);
        G.scaleWidth(incomeItem, 4.4444447f, true);

        G.scaleHeight(installmentItem, 4.4444447f);
        G.scaleWidth(installmentItem, 4.4444447f, true);


        G.scaleHeight(dongItem, 4.4444447f);
        G.scaleWidth(dongItem, 4.4444447f, true);


        G.scaleHeight(rasgitItem, 4.4444447f);
        G.scaleWidth(rasgitItem, 4.4444447f, true);

        G.scaleHeight(visitItem, 4.4444447f);
        G.scaleWidth(visitItem, 4.4444447f, true);


        G.scaleHeight(daraeeItem, 4.4444447f);
        G.scaleWidth(daraeeItem, 4.4444447f, true);

        // The pattern continues unchanged; any new tile has to be looked up above and scaled here
        // in the same way.
        G.scaleHeight(calcVamItem, 4.4444447f);
        G.scaleWidth(calcVamItem, 4.4444447f, true);




        G.scaleHeight(userItem, 4.4444447f);
        G.scaleWidth(userItem, 4.4444447f, true);

        G.scaleHeight(bankItem, 4.4444447f);
        G.scaleWidth(bankItem, 4.4444447f, true);

        G.scaleHeight(goldItem, 4.4444447f);
        G.scaleWidth(goldItem, 4.4444447f, true);

        // finish() ends this activity without setting a result, so control returns to whatever
        // activity is below it on the back stack.
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each listener follows one pattern: build an explicit Intent to webShow, put the page
        // address under the key "link", and start it. The key must match the one the webShow side
        // reads, otherwise the page address is lost.
        checkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the anonymous listener, plain this would be the listener, so the outer
                // ActivityContactUs.this is needed as the Context for the Intent.
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-216");
                // Nothing checks for an activity already showing, so each tap starts another
                // webShow on top of this screen.
                startActivity(intent);
            }
        });

        debtItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-215");
                startActivity(intent);
            }
        });

        installmentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-226");
                startActivity(intent);
            }
        });

        visitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-223");
                startActivity(intent);
            }
        });

        // The user, bank and gold tiles below reuse the same section path and differ from one
        // another only by article number.
        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-222");
                startActivity(intent);
            }
        });

        bankItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-214");
                startActivity(intent);
            }
        });

        goldItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-227");
                startActivity(intent);
            }
        });

        // The icon row uses the same Intent pattern, but here the addresses differ by section path
        // as well as by article number.
        mediaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/media/article-26");
                startActivity(intent);
            }
        });

        linkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/link/article-210");
                startActivity(intent);
            }
        });

        // The accounting icon opens a page in the same section as the accounting tiles above, just
        // a different article.
        accountingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/hesabdari/article-213");
                startActivity(intent);
            }
        });

        marketIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/market/article-212");
                startActivity(intent);
            }
        });

        // From this listener through the last one, every address sits in one shared section and
        // differs only by its article number.
        movitionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-40");
                startActivity(intent);
            }
        });

        // A tile's place in the layout need not follow article order; each mapping is fixed only
        // by the string in its own listener.
        bookItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-41");
                startActivity(intent);
            }
        });

        awarenessItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-44");
                startActivity(intent);
            }
        });

        goalItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-42");
                startActivity(intent);
            }
        });

        todoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-45");
                startActivity(intent);
            }
        });

        memoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-43");
                startActivity(intent);
            }
        });

        // The extra is a plain String, so the receiving activity gets the address exactly as
        // written, with no encoding or validation here.
        motivationTvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-34");
                startActivity(intent);
            }
        });

        lessonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-36");
                startActivity(intent);
            }
        });

        agreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-39");
                startActivity(intent);
            }
        });

        thanksItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-38");
                startActivity(intent);
            }
        });

        radioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-35");
                startActivity(intent);
            }
        });

        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-37");
                startActivity(intent);
            }
        });

        // This is the last listener attached; once it is set, onCreate returns and the screen
        // waits for taps, with all navigation going either to webShow or back via finish().
        ideasItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivityContactUs.this, webShow.class);
                intent.putExtra("link","https://media-site.example/aparat/movafaghiat/article-20");
                startActivity(intent);
            }
        });

    }
}
