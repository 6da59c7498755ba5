/*
 * Builds the book home screen: it inflates the layout, binds the buttons, tints the system bars on
 * newer devices and passes each button to G's scaling calls. Each click opens another activity,
 * loads a page inside webShow through a "link" extra, opens an address in an outside app with
 * ACTION_VIEW, or shows a share chooser. G.storeType picks the share text and how the purchase
 * page opens, and G.userId decides whether an ID is shown. Last, the header, buttons and footer
 * get entry animations with start offsets that are staggered or randomised.
 */
package com.norsavan.book;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BookHomeActivity extends Activity {

    /**
     * These view fields are filled in initViews, except bookBuyButton, which is filled in
     * onCreate. They are read only after that, by the click wiring, the G scaling calls and the
     * animation list, so any use before initViews would find them null.
     */
    private LinearLayout audioButton;
    private LinearLayout bookButton;
    private ImageView headerImage;
    private TextView idText;
    private ImageView bookBuyButton;
    private LinearLayout shareButton;
    private LinearLayout gifButton;
    private LinearLayout inviteButton;
    private LinearLayout videoButton;
    private LinearLayout ghabButton;
    private LinearLayout galleryButton;
    private LinearLayout blogButton;
    private LinearLayout aparatButton;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; before
     * that it returns null and the setOnClickListener and setTypeface calls here would throw.
     */
    private void initViews() {
        bookButton = (LinearLayout) findViewById(R.id.btnBook);
        headerImage = (ImageView) findViewById(R.id.imgHeader);
        audioButton = (LinearLayout) findViewById(R.id.btnAudio);
        // shareButton is bound to the view with id btnAparat, and its click runs shareApp, so
        // field name and id do not match; keep this pairing when editing the layout.
        shareButton = (LinearLayout) findViewById(R.id.btnAparat);
        // gifButton is bound to the view with id imgBackContact, and its click opens gifCode.
        gifButton = (LinearLayout) findViewById(R.id.imgBackContact);
        inviteButton = (LinearLayout) findViewById(R.id.btnInvite);
        // videoButton is bound to the view with id btnContactUs, and its click opens a video page
        // in webShow.
        videoButton = (LinearLayout) findViewById(R.id.btnContactUs);
        ghabButton = (LinearLayout) findViewById(R.id.l_l_ghab);
        galleryButton = (LinearLayout) findViewById(R.id.l_l_gallery);
        blogButton = (LinearLayout) findViewById(R.id.l_l_blog);
        aparatButton = (LinearLayout) findViewById(R.id.l_l_aparat);
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        // Back closes this activity with finish, returning to whatever screen started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        idText = (TextView) findViewById(R.id.tv_id);
        idText.setTypeface(G.typeface);
    }

    /**
     * Sends a plain-text ACTION_SEND whose body is the empty shareSub plus a fixed invitation
     * message. Any exception while building or launching it is printed and reported through
     * G.showMessage instead of ending the activity.
     */
    private void shareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "MotiveBook";
            String shareSub = "";
            intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            // A G.storeType of 1 picks the message that ends with a store link; any other value, 0
            // included, picks the one ending with a website address. The rest of the text is the
            // same in both.
            if (G.storeType == 1) {
                intent.putExtra(Intent.EXTRA_TEXT, shareSub + "\nسلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته." +
                        " امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از لینک زیر دانلود و نصب کنی:\n\n" +
                        "https://cafebazaar.ir/app/com.norsavan.book/\n\n"
                );
            }
            else{
                intent.putExtra(Intent.EXTRA_TEXT, shareSub + "\nسلام\n" +
                        "ازت دعوت میکنم که مجموعه اپلیکیشن های قاب موفقیت رو نصب کنی. قاب موفقیت شامل کتاب صوتی و متنی \"لطفا جلوی موفقیت خود را نگیرید\" و 12 اپلیکیشن موفقیته." +
                        " امیدوارم که با خوندن کتاب و استفاده از اپلیکیشن ها به موفقیت و پیروزی دست پیدا کنی.\n" +
                        " می تونی اپلیکیشن رو از سایت زیر دانلود و نصب کنی:\n\n" +
                        "www.appsite.example\n\n"
                );
            }
            // Wrapping the intent in createChooser makes the user pick the receiving app each time
            // instead of using a remembered default.
            startActivity(Intent.createChooser(intent, "choose one"));
        } catch (Exception e) {
            e.printStackTrace();
            G.showMessage("مشکلی رخ داد!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_home);
        G.initActivity(BookHomeActivity.this);
        initViews();

        // setStatusBarColor and setNavigationBarColor exist only from API level 21, so this check
        // keeps older devices from calling methods they lack.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.yellow));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.yellow));
        }

        LinearLayout blueHeaderBack = (LinearLayout) findViewById(R.id.blueHeaderBack);
        LinearLayout rootContent = (LinearLayout) findViewById(R.id.rootContent);
        ImageView imgFooter = (ImageView) findViewById(R.id.imgFooter);
        // Looked up here rather than in initViews, but still before its listener is set and before
        // it joins the animation list below.
        bookBuyButton = (ImageView) findViewById(R.id.l_l_bookbuy);


        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inner Intent is copied into a new one before starting gifCode.
                Intent intent = new Intent(new Intent(BookHomeActivity.this, gifCode.class));
                startActivity(intent);
            }
        });


        G.scaleWidth(rootContent, 1.010101f, true);
        G.scaleHeight(blueHeaderBack, 250f / 81f);
        G.scaleWidth(blueHeaderBack, 1, true);
        G.scaleHeight(imgFooter, 15.384615f);
        G.scaleWidth(imgFooter, 1, true);

        // Each of the eight small buttons passes the same factor, 40/9 (about 4.44), for both
        // height and width, so they all get identical inputs; changing one factor alone makes that
        // button differ from the rest.
        G.scaleHeight(videoButton, 40.f / 9.f);
        G.scaleWidth(videoButton, 40.f / 9.f, true);
        G.scaleHeight(shareButton, 40.f / 9.f);
        G.scaleWidth(shareButton, 40.f / 9.f, true);
        G.scaleHeight(gifButton, 40.f / 9.f);
        G.scaleWidth(gifButton, 40.f / 9.f, true);
        G.scaleHeight(inviteButton, 40.f / 9.f);
        G.scaleWidth(inviteButton, 40.f / 9.f, true);

        G.scaleHeight(blogButton, 40.f / 9.f);
        G.scaleWidth(blogButton, 40.f / 9.f, true);
        G.scaleHeight(aparatButton, 40.f / 9.f);
        G.scaleWidth(aparatButton, 40.f / 9.f, true);
        G.scaleHeight(galleryButton, 40.f / 9.f);
        G.scaleWidth(galleryButton, 40.f / 9.f, true);
        G.scaleHeight(ghabButton, 40.f / 9.f);
        G.scaleWidth(ghabButton, 40.f / 9.f, true);


        // The two large buttons, book and audio, share their own factor of 200/47 (about 4.26) for
        // height and width.
        G.scaleHeight(bookButton, 200.f / 47.f);
        G.scaleWidth(bookButton, 200.f / 47.f, true);

        G.scaleHeight(audioButton, 200.f / 47.f);
        G.scaleWidth(audioButton, 200.f / 47.f, true);

        // A userId of 0 leaves the ID text as the layout set it; otherwise the value shown is
        // offset by 1000, so a userId of 5 displays "ID: 1005".
        if (G.userId != 0)
            idText.setText("ID: " + (G.userId + 1000));

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, ActivityBookList.class);
                startActivity(intent);
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, AudioActivity.class);
                startActivity(intent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        bookBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With storeType 1 the purchase page opens in an outside app through ACTION_VIEW;
                // with any other value the same address loads inside webShow through the "link"
                // extra.
                if (G.storeType == 1) {
                    String url = "https://publisher.example/market/book/?isapp=1";
                    // The address is parsed and rebuilt with no changes, so newUrl is just the
                    // parsed form of url before it is opened.
                    String newUrl = Uri.parse(url)
                            .buildUpon()
                            .build().toString();

                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                    startActivity(openUrlIntent);
                } else {
                    Intent intent = new Intent(new Intent(BookHomeActivity.this, webShow.class));
                    intent.putExtra("link", "https://publisher.example/market/book/?isapp=1");
                    startActivity(intent);
                }


            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, webShow.class);
                // The path part of this link is already percent-encoded, so it is passed to
                // webShow unchanged.
                intent.putExtra("link", "https://publisher.example/bookpage/aparat/video-244/%D9%85%D8%B9%D8%B1%D9%81%DB%8C-%D8%AF%D9%81%D8%AA%D8%B1-%D9%84%D8%A7%DA%A9%D9%BE%D8%B4%D8%AA.html");
                startActivity(intent);
            }
        });
        // inviteButton opens ActiveBook with the extra "type" set to "pay".
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, ActiveBook.class);
                intent.putExtra("type", "pay");
                startActivity(intent);
            }
        });
        // Each footer button opens a fixed address with ACTION_VIEW, using the same
        // parse-and-rebuild step, and lets the system choose the app that handles it.
        ImageView webBtn = (ImageView) findViewById(R.id.footer_web_btn);
        webBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://publisher.example/";
                String newUrl = Uri.parse(url)
                        .buildUpon()
                        .build().toString();

                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(openUrlIntent);
            }
        });
        ImageView whatsBtn = (ImageView) findViewById(R.id.footer_whats_btn);
        whatsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.whatsapp.com/send?phone=+10000000000&text=سلام&data=";
                String newUrl = Uri.parse(url)
                        .buildUpon()
                        .build().toString();

                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(openUrlIntent);
            }
        });
        ImageView telegramBtn = (ImageView) findViewById(R.id.footer_telegram_btn);
        telegramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://t.me/examplechannel";
                String newUrl = Uri.parse(url)
                        .buildUpon()
                        .build().toString();

                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(openUrlIntent);
            }
        });
        ImageView instaBtn = (ImageView) findViewById(R.id.footer_insta_btn);
        instaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.instagram.com/exampleaccount/";
                String newUrl = Uri.parse(url)
                        .buildUpon()
                        .build().toString();

                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(openUrlIntent);
            }
        });
        // aparatButton, blogButton, galleryButton and ghabButton all open webShow and differ only
        // in the "link" extra they pass.
        aparatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, webShow.class);
                intent.putExtra("link", "https://publisher.example/bookpage/aparat");
                startActivity(intent);
            }
        });
        blogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, webShow.class);
                intent.putExtra("link", "https://publisher.example/bookpage/blog/");
                startActivity(intent);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, webShow.class);
                intent.putExtra("link", "https://publisher.example/movafaghiat/gallery/category-22-%DA%A9%D8%AA%D8%A7%D8%A8.html");
                startActivity(intent);
            }
        });
        ghabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookHomeActivity.this, webShow.class);
                intent.putExtra("link", "https://publisher.example/bookpage/");
                startActivity(intent);
            }
        });


        // Holds the eleven buttons that get the random zoom-in; the order of adding does not
        // affect the result, since the loop below picks by random index.
        List<View> views = new ArrayList<>();
        views.add(bookButton);
        views.add(audioButton);
        views.add(bookBuyButton);
        views.add(ghabButton);
        views.add(galleryButton);
        views.add(blogButton);
        views.add(aparatButton);
        views.add(videoButton);
        views.add(shareButton);
        views.add(gifButton);
        views.add(inviteButton);

        // The header animates first, with 0 as its third argument and 500 as its fourth, ahead of
        // every button.
        new ViewAnimationHelper(this, headerImage, 0, 500, R.anim.zoomin);

        // Buttons zoom in one by one in random order, each 50 ms after the previous
        int duration = 350;
        // Each pass picks a random remaining view, animates it and removes it, so every button is
        // animated exactly once and the loop ends when the list is empty. Over the 11 passes the
        // third argument runs 350, 400, up to 850.
        while (views.size() > 0) {
            // nextInt(size) returns 0 to size-1, which is always a valid index while the loop
            // condition holds.
            int RandomNum = new Random().nextInt(views.size());
            new ViewAnimationHelper(this, views.get(RandomNum), duration, 200, R.anim.zoomin);
            duration += 50;
            views.remove(RandomNum);
        }


        // The footer image uses 200 as its third argument, below the first button's 350. The four
        // footer buttons follow at 1000, 1150, 1300 and 1450, 150 apart and all after the last
        // button's 850.
        new ViewAnimationHelper(this, imgFooter, 200, 700, R.anim.slide_up);
        new ViewAnimationHelper(this, webBtn, 1000, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, whatsBtn, 1150, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, telegramBtn, 1300, 200, R.anim.slide_up);
        new ViewAnimationHelper(this, instaBtn, 1450, 200, R.anim.slide_up);
    }
}
