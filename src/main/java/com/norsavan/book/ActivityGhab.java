/*
 * Shows a screen of tiles, each of which asks the device launcher to pin a home-screen shortcut to
 * one part of the app. onCreate inflates the layout, colors the system bars, looks up every tile,
 * and passes each LinearLayout tile and the header through the same kind of G scaling calls. It
 * then attaches click listeners. Every shortcut listener follows the same sequence: check for
 * Android 8.0 and launcher support, build a launch Intent with an action, wrap it in a
 * ShortcutInfo under a fixed string ID, create a broadcast PendingIntent from the result intent
 * with a request code equal to that ID, submit the pin request, and show a toast. The listeners
 * share no state except the activity itself.
 */
package com.norsavan.book;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norsavan.book.radio.RadioMainActivity;

/**
 * The view fields are written once, in onCreate, and then only used there to attach scaling and
 * listeners. The 24 shortcut IDs in use are 0, 4, 7, 9, 10, 11, 15, 16, 20, 21, 22, 24, 25, 26, 30
 * through 37, 40 and 50. Each one is distinct, and a new tile needs a fresh ID that is not in this
 * set.
 */
public class ActivityGhab extends AppCompatActivity {
    /**
     * First group of LinearLayout tiles. Each one receives the ratio scaling calls and a shortcut
     * listener in onCreate, so a tile added here needs both steps there too.
     */
    private LinearLayout book;
    private LinearLayout alarmClock;
    private LinearLayout hadaf;
    private LinearLayout doList;
    private LinearLayout reminder;
    private LinearLayout excitingTv;
    private LinearLayout emphasis;
    private LinearLayout success;
    private LinearLayout thanks;
    private LinearLayout radio;
    private LinearLayout liveTv;
    private LinearLayout ideas;
    /**
     * Image-based tiles, package-private unlike the fields above. They get shortcut listeners like
     * the other tiles but no G scaling calls.
     */
    ImageView mediaCollection;
    ImageView link;
    ImageView accounting;
    ImageView market;
    ImageView progress;
    /**
     * Second group of LinearLayout tiles. They are scaled with the same ratio as the first group
     * so that both groups come out with matching calls.
     */
    LinearLayout cheque;
    LinearLayout debtor;
    LinearLayout installments;
    LinearLayout visitCard;
    LinearLayout people;
    LinearLayout loanCalculator;
    LinearLayout bank;
    LinearLayout income;
    LinearLayout dong;
    LinearLayout rasgit;
    LinearLayout assets;
    LinearLayout goldRate;

    /**
     * Builds the whole screen in one pass, and the order matters. setContentView must come before
     * any findViewById, and every lookup must finish before the scaling calls and
     * setOnClickListener run, because setOnClickListener on a field still null would throw
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating first is required: findViewById below searches this inflated hierarchy and
        // returns null for any ID that the layout does not contain.
        setContentView(R.layout.activity_ghab);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence this guard.
        // Below that level the bar colors are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // These setters expect an ARGB int, so ContextCompat.getColor first resolves the color
            // resource into that value for the current theme.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.cyan_t));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.cyan_bottom));
        }

        LinearLayout main = findViewById(R.id.l_l_ghab);
        // Each lookup is assigned to a LinearLayout field, so the generic findViewById result is
        // cast at assignment. A layout element of another view type under the same ID would fail
        // here with ClassCastException.
        book = findViewById(R.id.l_l_book);
        hadaf = findViewById(R.id.l_l_hadaf);
        alarmClock = findViewById(R.id.l_l_bidar);
        reminder = findViewById(R.id.l_l_yadavar);
        doList = findViewById(R.id.l_l_do_list);
        success = findViewById(R.id.l_l_movafagh);
        thanks = findViewById(R.id.l_l_shokr);
        liveTv = findViewById(R.id.l_l_tv);
        emphasis = findViewById(R.id.l_l_ebarat);
        radio = findViewById(R.id.l_l_radio);
        excitingTv = findViewById(R.id.l_l_tv_angiz);
        ideas = findViewById(R.id.l_l_ideas);

        // These five IDs carry the same l_l_ prefix as the LinearLayout tiles but are assigned to
        // ImageView fields. The layout therefore has to declare them as ImageView or a subclass.
        mediaCollection = findViewById(R.id.l_l_media);
        link = findViewById(R.id.l_l_link);
        accounting = findViewById(R.id.l_l_accounting);
        progress = findViewById(R.id.l_l_movition);
        market = findViewById(R.id.l_l_market);

        // Lookups for the second group. Only some of these tiles receive click listeners further
        // down, but all of them receive the ratio scaling.
        cheque = findViewById(R.id.l_l_check);
        debtor = findViewById(R.id.l_l_debt);
        income = findViewById(R.id.l_l_income);
        installments = findViewById(R.id.l_l_installment);
        dong = findViewById(R.id.l_l_dong);
        rasgit = findViewById(R.id.l_l_rasgit);
        visitCard = findViewById(R.id.l_l_visit);
        assets = findViewById(R.id.l_l_daraee);
        loanCalculator = findViewById(R.id.l_l_calc_vam);
        people = findViewById(R.id.l_l_user);
        bank = findViewById(R.id.l_l_bank);
        goldRate = findViewById(R.id.l_l_gold);

        // The header gets its own height factor and a width factor of 1 instead of the tile ratio.
        // Its reference stays local because only the two calls below use it.
        LinearLayout topo = findViewById(R.id.blueHeaderBack);
        // One factor is shared by all 24 LinearLayout tiles. Each tile gets scaleHeight(tile,
        // ratio) followed by scaleWidth(tile, ratio, true), so editing this single value changes
        // the calls for both groups together and keeps them identical.
        float ratio = 4.4444447f;
        G.scaleHeight(topo,3.0864198f);
        G.scaleWidth(topo,1,true);
        // First group of twelve tiles. Each pair uses the same arguments, so a tile added to the
        // layout must get both calls to match its neighbours.
        G.scaleHeight(book,ratio);
        G.scaleWidth(book,ratio,true);
        G.scaleHeight(hadaf,ratio);
        G.scaleWidth(hadaf,ratio,true);
        G.scaleHeight(alarmClock,ratio);
        G.scaleWidth(alarmClock,ratio,true);
        G.scaleHeight(reminder,ratio);
        G.scaleWidth(reminder,ratio,true);
        G.scaleHeight(doList,ratio);
        G.scaleWidth(doList,ratio,true);
        G.scaleHeight(success,ratio);
        G.scaleWidth(success,ratio,true);
        G.scaleHeight(thanks,ratio);
        G.scaleWidth(thanks,ratio,true);
        G.scaleHeight(liveTv,ratio);
        G.scaleWidth(liveTv,ratio,true);
        G.scaleHeight(emphasis,ratio);
        G.scaleWidth(emphasis,ratio,true);
        G.scaleHeight(radio,ratio);
        G.scaleWidth(radio,ratio,true);
        G.scaleHeight(excitingTv,ratio);
        G.scaleWidth(excitingTv,ratio,true);
        G.scaleHeight(ideas,ratio);
        G.scaleWidth(ideas,ratio,true);

        // Second group of twelve tiles, with exactly the same call pair and ratio as the first
        // group above.
        G.scaleHeight(cheque, ratio);
        G.scaleWidth(cheque, ratio,true);
        G.scaleHeight(debtor, ratio);
        G.scaleWidth(debtor, ratio,true);
        G.scaleHeight(income, ratio);
        G.scaleWidth(income, ratio,true);
        G.scaleHeight(installments, ratio);
        G.scaleWidth(installments, ratio,true);
        G.scaleHeight(dong, ratio);
        G.scaleWidth(dong, ratio,true);
        G.scaleHeight(rasgit, ratio);
        G.scaleWidth(rasgit, ratio,true);
        G.scaleHeight(visitCard, ratio);
        G.scaleWidth(visitCard, ratio,true);
        G.scaleHeight(assets, ratio);
        G.scaleWidth(assets, ratio,true);
        G.scaleHeight(loanCalculator, ratio);
        G.scaleWidth(loanCalculator, ratio,true);
        G.scaleHeight(people, ratio);
        G.scaleWidth(people, ratio,true);
        G.scaleHeight(bank, ratio);
        G.scaleWidth(bank, ratio,true);
        G.scaleHeight(goldRate, ratio);
        G.scaleWidth(goldRate, ratio,true);

        // The back image is looked up locally because it is used only to attach its listener here.
        ImageView back = findViewById(R.id.backbtn);
        // finish() closes this screen and returns to whatever started it. No result is set, so a
        // caller waiting for one receives the default canceled result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pins a shortcut to the cheque screen in accounting.cheque under ID "31". This handler
        // shows the pattern that every shortcut tile below repeats, so a change to the sequence
        // has to be made in all 24 copies.
        cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShortcutManager and pin requests exist only from Android 8.0 (API 26). On older
                // releases the tap does nothing and no message is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    // Some launchers cannot accept pin requests. When this returns false nothing
                    // is built, no request is made and no toast appears.
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.cheque.MainActivity.class);
                        // ShortcutInfo rejects a shortcut intent that has no action, which is why
                        // ACTION_MAIN is set before setIntent below. Without this line, setIntent
                        // throws IllegalArgumentException.
                        intent.setAction(Intent.ACTION_MAIN);
                        // The string "31" identifies this shortcut to ShortcutManager, so pinning
                        // again with the same ID refers to the same shortcut. The icon is a bitmap
                        // decoded from ic_check_widget. decodeResource returns null for a resource
                        // it cannot decode as an image, so the drawable has to be a decodable
                        // image file.
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "31")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_check_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("مدیر چک")
                                        .build();

                        // The launcher broadcasts this result intent back once the pin has been
                        // accepted. It is derived from this exact ShortcutInfo, so it must be
                        // created after build().
                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        // Request code 31 mirrors the shortcut ID. PendingIntents are matched by
                        // request code plus intent, with extras ignored, so giving each tile its
                        // own code keeps one tile's callback from replacing another's. Flags of 0
                        // request no update or mutability flag.
                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 31,
                                        pinnedShortcutCallbackIntent, 0);

                        // Hands the shortcut and the callback sender to the launcher, which may
                        // ask the user to confirm. The boolean that the call returns is not read
                        // here.
                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        // The toast runs right after the request call returns, in the same click
                        // handler, rather than from the broadcast callback.
                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the debtor screen in accounting.debtor with ID "32", request code 32 and the
        // ic_debt_widget bitmap. The string ID and the numeric request code are kept equal by
        // hand, so editing one means editing the other.
        debtor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.debtor.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "32")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_debt_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("بدهی و طلب")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        // Request code 32 keeps this callback separate from the cheque tile's code
                        // 31, even though both result intents come from the same ShortcutManager
                        // call.
                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 32,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the installments screen in accounting.installments with ID "33" and request code
        // 33. The drawable name ic_inatallment_widget must match the resource exactly as spelled
        // here.
        installments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.installments.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "33")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_inatallment_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("مدیر اقساط")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 33,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the visit-card screen in accounting.visitcard with ID "34", request code 34 and the
        // ic_visit_widget bitmap. Apart from these values and the label, the steps match the
        // cheque handler line for line.
        visitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.visitcard.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "34")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_visit_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("کارت ویزیت")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 34,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the people screen in accounting.people with ID "35" and request code 35, decoding
        // ic_user_widget for the icon.
        people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.people.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "35")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("طرف حساب")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 35,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the bank screen in accounting.bank with ID "36" and request code 36. This is the
        // last of the consecutive 31 to 37 block used by the second group apart from goldRate.
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.bank.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "36")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_bank_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("بانک ها")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 36,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Unlike the other second-group tiles, this one targets webShow rather than a feature
        // MainActivity. The page address and colors travel as intent extras under ID "37" with
        // request code 37.
        goldRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), webShow.class);
                        // The path and the isapp query are appended directly to G.siteUrl with no
                        // separator added. The combined string is therefore only well formed if
                        // G.siteUrl already ends with one.
                        intent.putExtra("link" , G.siteUrl + "hesabdari/currency" + "?isapp=1");
                        // Both extras carry the R.color resource identifier, an int, not a
                        // resolved ARGB value. Shortcut intent extras are kept in a persistable
                        // bundle, which accepts strings and ints like these.
                        intent.putExtra("color" , R.color.yellow_gold);
                        intent.putExtra("bcolor" , R.color.yellow_gold);
                        // The action is set after the extras here. Only its presence before
                        // setIntent matters, so this order is equivalent to the other handlers.
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "37")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_gold_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("نرخ ارز و طلا")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 37,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the media collection screen with ID "25" and request code 25. This tile is an
        // ImageView, and it registers its listener the same way as the LinearLayout tiles.
        mediaCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.mediacollection.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "25")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mediacollection_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("قاب مدیا")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 25,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the link screen in the link package with ID "10" and request code 10, using the
        // ic_link_widget bitmap.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.link.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "10")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_link_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("قاب لینک")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 10,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the top-level accounting MainActivity, which is a different class from the
        // accounting sub-screens above. It uses ID "30" and request code 30, one below the 31 to
        // 37 block.
        accounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.accounting.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "30")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_accounting_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("قاب حسابداری")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 30,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the market screen with ID "50" and request code 50. This is the highest ID in the
        // set.
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.market.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "50")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_market_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("قاب مارکت")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 50,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The unqualified MainActivity here resolves to the class in this same package, since no
        // other MainActivity is imported. It is pinned under ID "40" and request code 40 with the
        // ic_movition_widget bitmap.
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "40")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_movition_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("قاب موفقیت")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 40,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins BookHomeActivity with ID "9" and request code 9. Its short label is much longer
        // than the others, and launchers may cut a long short label when drawing it.
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), BookHomeActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "9")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_book_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("کتاب لطفا جلوی موفقیت خود را نگیرید")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 9,
                                        pinnedShortcutCallbackIntent, 0);

                        // Same request and toast order as the other tiles. This block differs only
                        // by the blank lines around the intent setup.
                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        // The target class lives in the alarmclock.Activity package, with that capitalized package
        // segment, and is pinned under ID "4" with request code 4.
        alarmClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.alarmclock.Activity.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "4")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_clock_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("بیدار باش")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 4,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the hadaf screen from hadaf.activity with ID "7", request code 7 and the
        // ic_hadaf_widget bitmap.
        hadaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.hadaf.activity.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "7")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hadaf_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("هدف نویسی")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 7,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the do-list screen with ID "0". Its request code is also 0, the same value passed
        // as flags, but the two arguments are unrelated.
        doList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.dolist.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "0")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_dolist_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("لیست کارها")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 0,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the reminder screen from reminder.activity with ID "11", request code 11 and the
        // ic_reminder_widget bitmap.
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.reminder.activity.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "11")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_reminder_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("یاد آور")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 11,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the MainActivity of the tv package with ID "15" and request code 15. This is a
        // separate target from the liveTv tile, which opens webShow instead.
        excitingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.tv.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "15")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_tv_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("تلویزیون انگیزشی")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 15,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the emphasis screen with ID "22" and request code 22, using the ic_emphasis_widget
        // bitmap.
        emphasis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.emphasis.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "22")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_emphasis_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("عبارات تاکیدی روز")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 22,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the success package's MainActivity with ID "20" and request code 20. The success
        // local variable below is the PendingIntent, and it is distinct from the success field
        // that owns this listener.
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.success.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "20")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_success_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("موفقیت های من")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 20,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the thanks screen with ID "21" and request code 21, decoding ic_thanks_widget for
        // the icon.
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.thanks.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "21")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_thanks_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("شکرگزاری های من")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 21,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins RadioMainActivity from the imported radio package with ID "16" and request code 16.
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), RadioMainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "16")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_radio_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("رادیو انگیزشی")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 16,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Like goldRate, this tile opens webShow with extras, here a fixed external page address
        // and black for both colors. It is pinned under ID "24" with request code 24.
        liveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {
                        Intent intent = new Intent(getApplicationContext(), webShow.class);
                        // The link extra is a full absolute address, unlike goldRate, which builds
                        // its address from G.siteUrl.
                        intent.putExtra("link" , "https://www.telewebion.com/live/tv1");
                        intent.putExtra("color" , R.color.black);
                        intent.putExtra("bcolor" , R.color.black);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "24")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_tv_widget)))
                                        .setIntent(intent)
                                        .setShortLabel("پخش زنده تلویزیون")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 24,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Pins the ideas screen from ideas.activity with ID "26" and request code 26. Its icon
        // comes from ic_ideas_, which, unlike the other tiles' drawables, has no _widget suffix.
        ideas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    if (shortcutManager.isRequestPinShortcutSupported()) {

                        Intent intent = new Intent(getApplicationContext(), com.norsavan.book.ideas.activity.MainActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        ShortcutInfo pinShortcutInfo =
                                new ShortcutInfo.Builder(G.appContext, "26")
                                        .setIcon(Icon.createWithBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_ideas_)))
                                        .setIntent(intent)
                                        .setShortLabel("ایده های من")
                                        .build();

                        Intent pinnedShortcutCallbackIntent =
                                shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                        PendingIntent successCallback =
                                PendingIntent.getBroadcast(G.appContext, 26,
                                        pinnedShortcutCallbackIntent, 0);

                        shortcutManager.requestPinShortcut(pinShortcutInfo,
                                successCallback.getIntentSender());

                        Toast.makeText(ActivityGhab.this, "میانبر با موفقیت ایجاد گردید.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

}
