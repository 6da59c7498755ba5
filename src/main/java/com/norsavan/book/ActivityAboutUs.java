/*
 * Shows a screen of tiles and images, each of which opens a web page in webShow by passing its
 * address in the link extra. onCreate colors both system bars, looks up every tile by id, and
 * passes each one through G.scaleHeight and G.scaleWidth. It then attaches one click listener per
 * tile. The fields hold views only so that onCreate can size them and wire them after lookup; no
 * other method of the class reads them. No tile finishes this screen, so back from a page returns
 * here, while the back image closes it.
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
 * Holds only view references; all behaviour is set up inside onCreate, and the class has no other
 * methods.
 */
public class ActivityAboutUs extends  AppCompatActivity {

    /**
     * Twelve private tiles form the article rows; each gets its own address in the block after the
     * Rows marker.
     */
    private LinearLayout ideasLayout;
    private LinearLayout ebaratLayout;
    private LinearLayout hadafLayout;
    private LinearLayout bidarLayout;
    private LinearLayout yadavarLayout;
    private LinearLayout doListLayout;
    private LinearLayout tvLayout;
    private LinearLayout tvAngizLayout;
    private LinearLayout radioLayout;
    private LinearLayout movafaghLayout;
    private LinearLayout shokrLayout;
    private LinearLayout bookLayout;

    /**
     * Package-private tiles of the second group are looked up and sized with the same factor as
     * the rows.
     */
    LinearLayout checkLayout;
    LinearLayout debtLayout;
    LinearLayout installmentLayout;
    LinearLayout visitLayout;
    LinearLayout dongLayout;
    LinearLayout rasgitLayout;
    LinearLayout daraeeLayout;
    LinearLayout calcVamLayout;
    LinearLayout userLayout;
    LinearLayout bankLayout;
    LinearLayout goldLayout;
    LinearLayout incomeLayout;


    /**
     * Five image views are found under l_l_ ids like the tiles, and each opens a page of its own.
     */
    ImageView mediaImage;
    ImageView linkImage;
    ImageView accountingImage;
    ImageView movitionImage;
    ImageView marketImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // Both bar colors need API 21, so earlier versions skip this block and keep the theme's
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window win = this.getWindow();
            win.setStatusBarColor(ContextCompat.getColor(this,R.color.cyan_t));
            win.setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_bottom));
        }

        LinearLayout par1Layout = findViewById(R.id.l_l_ghab);
        // findViewById returns null for an id absent from activity_about_us, and the sizing and
        // listener calls below would then throw a NullPointerException; every id here must exist
        // in that layout.
        bookLayout = findViewById(R.id.l_l_book);
        hadafLayout = findViewById(R.id.l_l_hadaf);
        bidarLayout = findViewById(R.id.l_l_bidar);
        yadavarLayout = findViewById(R.id.l_l_yadavar);
        doListLayout = findViewById(R.id.l_l_do_list);
        movafaghLayout = findViewById(R.id.l_l_movafagh);
        shokrLayout = findViewById(R.id.l_l_shokr);
        tvLayout = findViewById(R.id.l_l_tv);
        ebaratLayout = findViewById(R.id.l_l_ebarat);
        radioLayout = findViewById(R.id.l_l_radio);
        tvAngizLayout = findViewById(R.id.l_l_tv_angiz);
        ideasLayout = findViewById(R.id.l_l_ideas);


        // The generic findViewById result is cast on assignment, so each of these ids must name an
        // ImageView or one of its subclasses in the layout, or a ClassCastException is thrown
        // here.
        mediaImage = findViewById(R.id.l_l_media);
        linkImage = findViewById(R.id.l_l_link);
        accountingImage = findViewById(R.id.l_l_accounting);
        movitionImage = findViewById(R.id.l_l_movition);
        marketImage = findViewById(R.id.l_l_market);
        // The rest of the second group starts here, and its views are declared as LinearLayout, so
        // the layout must match that type too.
        checkLayout = findViewById(R.id.l_l_check);
        debtLayout = findViewById(R.id.l_l_debt);
        incomeLayout = findViewById(R.id.l_l_income);
        installmentLayout = findViewById(R.id.l_l_installment);
        dongLayout = findViewById(R.id.l_l_dong);
        rasgitLayout = findViewById(R.id.l_l_rasgit);
        visitLayout = findViewById(R.id.l_l_visit);
        daraeeLayout = findViewById(R.id.l_l_daraee);
        calcVamLayout = findViewById(R.id.l_l_calc_vam);
        userLayout = findViewById(R.id.l_l_user);
        bankLayout = findViewById(R.id.l_l_bank);
        goldLayout = findViewById(R.id.l_l_gold);


        // The header gets its own height factor and a width factor of 1, unlike the tiles, which
        // pass one identical value to both calls.
        LinearLayout headerLayout = findViewById(R.id.blueHeaderBack);
        // The fully qualified com.norsavan.book.G is the same class that Active calls as plain G,
        // since both files share the package.
        com.norsavan.book.G.scaleHeight(headerLayout, 3.0864198f);
        com.norsavan.book.G.scaleWidth(headerLayout, 1, true);

        // Every tile from here on passes 4.4444447f to both calls with true as the third argument;
        // resizing one tile means editing both of its lines to keep the pair in step.
        com.norsavan.book.G.scaleHeight(bookLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(bookLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(hadafLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(hadafLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(bidarLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(bidarLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(yadavarLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(yadavarLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(doListLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(doListLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(movafaghLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(movafaghLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(shokrLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(shokrLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(tvLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(tvLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(ebaratLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(ebaratLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(radioLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(radioLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(tvAngizLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(tvAngizLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(ideasLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(ideasLayout, 4.4444447f, true);

        // Tiles of the second group are sized with the same factor as the rows, so both groups
        // render at one size.
        com.norsavan.book.G.scaleHeight(checkLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(checkLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(debtLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(debtLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(incomeLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(incomeLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(installmentLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(installmentLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(dongLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(dongLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(rasgitLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(rasgitLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(visitLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(visitLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(daraeeLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(daraeeLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(calcVamLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(calcVamLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(userLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(userLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(bankLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(bankLayout, 4.4444447f, true);

        com.norsavan.book.G.scaleHeight(goldLayout, 4.4444447f);
        com.norsavan.book.G.scaleWidth(goldLayout, 4.4444447f, true);

        // The back image is looked up locally because only its listener uses it; finish() removes
        // this screen so the previous one shows again.
        ImageView backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each listener builds an explicit Intent for webShow and stores the address under the key
        // link; the key string is the only value that connects the two screens here.
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityAboutUs.this is needed because a bare this inside the anonymous listener
                // is the listener, not a Context.
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-402");
                // startActivity is called without finish(), so this screen stays beneath webShow
                // and back from the page lands here again.
                startActivity(intent);
            }
        });
        // The debt, installment, visit, user, bank and gold tiles repeat this pattern, and only
        // the article number in the address changes.
        debtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-401");
                startActivity(intent);
            }
        });
        installmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-412");
                startActivity(intent);
            }
        });
        // A new Intent is built on every tap instead of once in onCreate, so no state carries over
        // between taps.
        visitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-409");
                startActivity(intent);
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-408");
                startActivity(intent);
            }
        });
        // No connectivity check is made before opening the page here, unlike the activation
        // screen; loading happens entirely inside webShow.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-400");
                startActivity(intent);
            }
        });
        goldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-413");
                startActivity(intent);
            }
        });

        // The five images use the same pattern as the tiles, but media, link and market each point
        // to a section path of their own.
        mediaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/media/article-397");
                startActivity(intent);
            }
        });
        linkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/link/article-396");
                startActivity(intent);
            }
        });
        // The accounting image opens a page in the same section as the second tile group.
        accountingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/hesabdari/article-399");
                startActivity(intent);
            }
        });
        marketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/market/article-398");
                startActivity(intent);
            }
        });
        // The movition image points into the same section that the Rows block below uses for all
        // twelve tiles.
        movitionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-173");
                startActivity(intent);
            }
        });


        /////// Rows
        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows block: all twelve private tiles open pages in one section and differ only
                // by article number, so each address must stay paired with its tile.
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-180");
                startActivity(intent);
            }
        });
        bidarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-177");
                startActivity(intent);
            }
        });
        // The listeners are attached in a different order from the lookups above; the order does
        // not matter because each one is independent.
        hadafLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-139");
                startActivity(intent);
            }
        });
        doListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-176");
                startActivity(intent);
            }
        });
        yadavarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-175");
                startActivity(intent);
            }
        });
        // Each anonymous listener keeps an implicit reference to the activity, which it needs as
        // the Intent context, and lives only as long as its view does.
        tvAngizLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-195");
                startActivity(intent);
            }
        });
        ebaratLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-194");
                startActivity(intent);
            }
        });
        movafaghLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-190");
                startActivity(intent);
            }
        });
        shokrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-193");
                startActivity(intent);
            }
        });
        // Every tap opens a fresh webShow, so tapping two different tiles in a row stacks two
        // pages above this screen.
        radioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-191");
                startActivity(intent);
            }
        });
        tvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-196");
                startActivity(intent);
            }
        });
        // Ideas is the last tile to be wired. Nothing is written to savedInstanceState, so a
        // recreated activity repeats the lookup, sizing and wiring from scratch.
        ideasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAboutUs.this, webShow.class);
                intent.putExtra("link","https://publisher.example/blog/movafaghiat/article-415");
                startActivity(intent);
            }
        });

    }

}
