/*
 * Shows the visit cards of one category as a two-column grid, with a search box, a bookmark-only
 * filter and a detail popup. Each refresh path (onResume, typing, the search key, a back press)
 * queries CardDatabase.listCards with the search text, the category as a string and
 * bookmarkFilter. It then replaces visits, shows or hides the empty-result notice and attaches a
 * new VisitCardAdapter. showVisitPopup is public and takes a card id. It loads that card and shows
 * its images, and from there the user can toggle its bookmark, step to a neighbouring card by
 * rowid with wrap-around, open an image full screen or share a snapshot. The handlers all share
 * category, bookmarkFilter, visits, adapter and popupDialog.
 */
package com.norsavan.book.accounting.visitcard.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.activity.ImageViewFullScreen;
import com.norsavan.book.accounting.visitcard.adapter.VisitCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class List_of_Visits extends AppCompatActivity {
    RecyclerView recyclerView;
    Context context;
    public EditText searchEdit;
    TextView titleView, alarmBox;
    ImageView backImage, iconImage, bookmarkButton;
    /**
     * Category number read from the cat extra. A value of 0 adds no category condition in the
     * neighbour queries, and list queries receive it as a string.
     */
    Integer category = 0;
    com.norsavan.book.accounting.visitcard.adapter.VisitCardAdapter adapter;
    /**
     * Rows behind the current adapter. Each refresh clears this list and swaps in a new one from
     * listCards, and the popup's bookmark handler edits entries in place.
     */
    private List<VisitCard> visits = new ArrayList<>();
    com.norsavan.book.accounting.visitcard.database.CardDatabase visitDao;
    /**
     * Flipped between 0 and 1 by the bookmark button and passed to every listCards call. The
     * button is drawn at half opacity for 0 and at full opacity for 1.
     */
    Integer bookmarkFilter = 0;
    /**
     * Dialog currently opened by showVisitPopup. Each call replaces it, and the navigation
     * handlers dismiss it through this field before opening the next one.
     */
    Dialog popupDialog = null;


    /**
     * A back press with text in the search box resets the list instead of leaving. It loads the
     * unfiltered list for the category and bookmark filter, then empties the box, and emptying the
     * box fires the text watcher, which queries once more with the empty string. With an empty box
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (searchEdit.getText().length() > 0) {

            visits.clear();
            visits = visitDao.listCards("", category + "", bookmarkFilter);

            adapter = new com.norsavan.book.accounting.visitcard.adapter.VisitCardAdapter(this, visits);

            recyclerView.setAdapter(adapter);
            searchEdit.setText("");

            if (visits.size() == 0) {
                alarmBox.setVisibility(View.VISIBLE);
            } else {
                alarmBox.setVisibility(View.GONE);
            }
        } else {
            finish();
        }

    }  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of__visits);

          // Status and navigation bar colours can only be set from API 21 on, so older devices
          // keep the theme's bars.
          if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.green));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.green_));
        }
        context = this;
        G.initActivity(this);
        visitDao = new com.norsavan.book.accounting.visitcard.database.CardDatabase(this);

        recyclerView = findViewById(R.id.recycle);
        searchEdit = findViewById(R.id.search_edit);
        alarmBox = findViewById(R.id.alarm_box);

        backImage = findViewById(R.id.img_back);
        iconImage = findViewById(R.id.ic_work_list2);
        bookmarkButton = findViewById(R.id.bookmark_btn);
        titleView = findViewById(R.id.title_activity);

        // The launching intent must carry an int extra named cat. The switch below sets icon and
        // title only for values 0 to 8, and any other value keeps the layout's defaults.
        category = getIntent().getExtras().getInt("cat");
       // The bookmark filter starts off (0), which is shown as half opacity.
       bookmarkButton.setAlpha(0.5f);
        switch (category) {
            case 0:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.visit_ic));
                titleView.setText("همه دسته بندی ها");
                break;
            case 1:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_1_ic));
                titleView.setText("پزشکی، درمانی و بهداشتی");
                break;
            case 2:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_2_ic));
                titleView.setText("تاسیساتی، فنی و مهندسی");
                break;
            case 3:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_3_ic));
                titleView.setText("مغازه و فروشگاه");
                break;
            case 4:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_4_ic));
                titleView.setText("حمل و نقل و سفر");
                break;
            case 5:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_5_ic));
                titleView.setText("خدمات اداری و دفتری");
                break;
            case 6:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_6_ic));
                titleView.setText("فروش و خدمات هنر");
                break;
            case 7:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_7_ic));
                titleView.setText("خدمات آموزشی");
                break;
            case 8:
                iconImage.setImageDrawable(getResources().getDrawable(R.drawable.white_8_ic));
                titleView.setText("سایر موارد");
                break;



        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            // Every text change reruns the query with the whole current box content, so the list
            // follows each typed or deleted character.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                visits.clear();
                visits = visitDao.listCards(searchEdit.getText().toString(), category + "", bookmarkFilter);
                if (visits.size() == 0) {
                    alarmBox.setVisibility(View.VISIBLE);
                } else {
                    alarmBox.setVisibility(View.GONE);
                }
                adapter = new com.norsavan.book.accounting.visitcard.adapter.VisitCardAdapter(List_of_Visits.this, visits);

                recyclerView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;

                // The keyboard's search action repeats the text watcher's query and returns true
                // so the event counts as consumed. Other actions return false and get default
                // handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {


                    visits.clear();
                    visits = visitDao.listCards(searchEdit.getText().toString(), category + "", bookmarkFilter);
                    if (visits.size() == 0) {
                        alarmBox.setVisibility(View.VISIBLE);
                    } else {
                        alarmBox.setVisibility(View.GONE);
                    }
                    adapter = new com.norsavan.book.accounting.visitcard.adapter.VisitCardAdapter(List_of_Visits.this, visits);
                    recyclerView.setAdapter(adapter);

                    handled = true;

                }
                return handled;
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Flips bookmarkFilter between 0 and 1 and calls onResume directly to reload the grid.
        // That reload uses an empty search string, so the box text is not applied again until it
        // next changes.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(bookmarkFilter==1){
                    bookmarkFilter=0;
                    bookmarkButton.setAlpha(0.5f);
                }
               else
               {
                   bookmarkFilter=1;
                    bookmarkButton.setAlpha(1f);
                }
                onResume();
            }
        });



    }

    /**
     * Runs on each return to the activity and on each bookmark-filter toggle. It reloads with an
     * empty query, sets a fresh two-column GridLayoutManager and attaches a new adapter, so
     * changes made elsewhere appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        visits.clear();
        visits = visitDao.listCards("", category + "", bookmarkFilter);
        if (visits.size() == 0) {
            alarmBox.setVisibility(View.VISIBLE);
        } else {
            alarmBox.setVisibility(View.GONE);
        }
        adapter = new com.norsavan.book.accounting.visitcard.adapter.VisitCardAdapter(this, visits);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

    }



    /**
     * Builds and shows a dialog for the card with the given id. Navigation calls this again with a
     * neighbour's id, so the dialog is rebuilt rather than updated.
     */
    public void showVisitPopup(final String cardId) {
        popupDialog = new Dialog(context);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background with no title lets the popup layout's own shape show,
        // and back presses or outside touches close it.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);




        popupDialog.setContentView(R.layout.popup_show_visit);

        LinearLayout rootLayout = popupDialog.findViewById(R.id.rootLayout);
        final TextView titleDialog = popupDialog.findViewById(R.id.title_dialog);
        final TextView subtitleDialog = popupDialog.findViewById(R.id.subtitle_dialog);

        final ImageView frontImage = popupDialog.findViewById(R.id.img);
        final ImageView backImageView = popupDialog.findViewById(R.id.back_img);
         final CardView frontCard = popupDialog.findViewById(R.id.card_img);
       final   CardView backCard = popupDialog.findViewById(R.id.card_img2);
        LinearLayout backButton = popupDialog.findViewById(R.id.back_btn);
        LinearLayout nextButton = popupDialog.findViewById(R.id.next_btn);
        LinearLayout shareButton = popupDialog.findViewById(R.id.share_btn);
        final LinearLayout shareTarget = popupDialog.findViewById(R.id.box_image);
        ImageView imgBack = popupDialog.findViewById(R.id.img_back);

        final ImageView logoImage = popupDialog.findViewById(R.id.logo);

        final ImageView bookmark = popupDialog.findViewById(R.id.bookmark_btn);

        // The zoomin animation plays with its duration forced to 200 ms.
        Animation pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        pulseAnimation.setDuration(200);
        rootLayout.startAnimation(pulseAnimation);
        final float temp = (float) 1.1764705882352941 / 1;
        G.scaleWidth(rootLayout, temp, true);

        // The id must name an existing card, because the fields of the result are read directly
        // below.
        final VisitCard card = visitDao.getCardById(cardId);


        titleDialog.setText(card.title);
        // Concatenating with an empty string turns a null note into the text null.
        subtitleDialog.setText(card.note+"");

        // card.order picks one of eight green icons for values 1 to 8. Any other value leaves the
        // layout's logo in place.
        switch (card.order)
        {
            case 1:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_1_ic));
                break;
            case 2:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_2_ic));

                break;
            case 3:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_3_ic));

                break;
            case 4:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_4_ic));

                break;
            case 5:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_5_ic));

                break;
            case 6:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_6_ic));

                break;
            case 7:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_7_ic));

                break;
            case 8:
                logoImage.setImageDrawable(getResources().getDrawable(R.drawable.green_8_ic));

                break;


        }
          bookmark.setImageDrawable(getResources().getDrawable(R.drawable.bookmark_green_ic));

          // active holds the bookmark flag as the string 1 or 0, and full opacity marks a
          // bookmarked card.
          if(card.active.equals("1"))
              bookmark.setAlpha(1f);
              else
              bookmark.setAlpha(0.5f);

        // The front and back images are files in the app's databases directory, named by
        // databaseFileName and backupFileName. An empty name hides that side's card view.
        if(card.databaseFileName.length()>0) {

            frontCard.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + card.databaseFileName);
            frontImage.setImageBitmap(bitmap);
        }
       else
        {
            frontCard.setVisibility(View.GONE);
        }
        if(card.backupFileName.length()>0) {

            backCard.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapFactory.decodeFile(getApplicationInfo().dataDir + "/databases/" + card.backupFileName);

            backImageView.setImageBitmap(bitmap);
        }
        else
        {
            backCard.setVisibility(View.GONE);
        }
        // Toggles the bookmark in the database and in this card object, then copies the new flag
        // into the matching entry of visits so the grid redraws without a new query. With the
        // bookmark filter on, an unbookmarked card stays listed until the next reload.
        bookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                  if(card.active.equals("1")) {
                      //If Bookmark is Active then clear it
                      bookmark.setAlpha(0.5f);
                      visitDao.updateBookmark(cardId,"0");
                      card.active="0";
                  }
                else{
                      //If Bookmark is not Active then make it Active
                      bookmark.setAlpha(1f);
                      visitDao.updateBookmark(cardId,"1");
                      card.active="1";
                  }

                // Stops at the first entry with the same cardId. If the card is not in the current
                // list, nothing in the list changes.
                for (int i = 0; i < visits.size(); i++) {
                    if (Objects.equals(visits.get(i).cardId, card.cardId))
                    {
                        visits.get(i).active = card.active;
                        break;
                    }
                }


                adapter.notifyDataSetChanged();
            }
        });
        // The full-screen viewer receives only the file name, under the extra key FileName.
        frontImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewFullScreen.class);
                intent.putExtra("FileName", card.databaseFileName);
                startActivity(intent);
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ImageViewFullScreen.class);
                intent.putExtra("FileName", card.backupFileName);
                startActivity(intent);
            }
        });
        // Next moves to the card with the largest rowid below the current one (rowid< id, ordered
        // DESC), limited to the category when it is not 0. Example: with ids 3, 7 and 9 in the
        // category, current 7 gives 3, while current 3 finds nothing and wraps.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String where = "", clause="";
                if (category == 0)
                    where = "rowid<";
                else {
                    where = " category=" + category + " and rowid<";
                }
                where += cardId;
                clause = "rowid DESC";

                VisitCard tempv = visitDao.getAdjacentCard(cardId,where,clause);
                // A cardId of 0 is treated as no card found. The retry drops the rowid condition
                // but keeps DESC, so it wraps to the highest rowid in the category, which is 9 in
                // the example.
                if(tempv.cardId!=0)
                {
                    // The current dialog is dismissed before showVisitPopup overwrites
                    // popupDialog, which would otherwise lose the reference to it.
                    popupDialog.dismiss();
                    showVisitPopup(tempv.cardId+ "");
                }
                else
                {
                    //No further card: wrap around without the rowid condition
                    where = "";
                    if (category != 0)
                        where = " category=" + category;
                    VisitCard tempCard = visitDao.getAdjacentCard(cardId,where,clause);
                    popupDialog.dismiss();
                    showVisitPopup(tempCard.cardId+ "");
                }
            }
        });

        // Back mirrors next: rowid> id ordered ASC picks the smallest larger rowid. With 3, 7 and
        // 9, current 7 gives 9, and from 9 the retry without the rowid condition wraps to 3, the
        // lowest rowid.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String where = "", clause = "";

                if (category == 0)
                    where = "rowid>";
                else {
                    where = " category=" + category + " and rowid>";
                }
                where += cardId;
                clause = "rowid ASC";

                VisitCard tempv = visitDao.getAdjacentCard(cardId, where, clause);
                if (tempv.cardId != 0) {
                    popupDialog.dismiss();
                    showVisitPopup(tempv.cardId + "");
                } else {
                    //No further card: wrap around without the rowid condition
                    where = "";
                    if (category != 0)
                        where = " category=" + category;
                    VisitCard tempCard = visitDao.getAdjacentCard(cardId, where, clause);
                    popupDialog.dismiss();
                    showVisitPopup(tempCard.cardId + "");

                }

            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {



                    // The drawing cache has to be enabled to read the layout as a bitmap.
                    // createBitmap copies it before the cache is disabled, because disabling it
                    // discards the cached bitmap.
                    shareTarget.setDrawingCacheEnabled(true); // it is a layout where my views are located.
                    Bitmap bitmap = Bitmap.createBitmap(shareTarget.getDrawingCache());
                    shareTarget.setDrawingCacheEnabled(false);

                    // Each share overwrites the same screen.jpg in the cache directory, written as
                    // JPEG at quality 100.
                    String imageLocationPath = context.getCacheDir() + "/screen.jpg";
                    File imageFile = new File(imageLocationPath);
                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    int quality = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The file is exposed through a FileProvider whose authority is the package
                    // name plus .provider, and that authority must match a provider declared for
                    // the app.
                    Uri contentUri = FileProvider.getUriForFile(List_of_Visits.this,
                            getPackageName() + ".provider", imageFile);

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "منبع عکس: اپلیکیشن قاب حسابداری بخش کارت ویزیت\nدریافت از www.cardapp.example");

                    // The chooser lets the user pick the target app. An IOException while writing
                    // the file is only printed, so nothing is shared in that case.
                    startActivity(Intent.createChooser(sharingIntent, "Share Image File"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        popupDialog.show();

    }
}
