/*
 * Shows one page of a book's text at a time and rebuilds itself for every page turn. Each move
 * starts a fresh instance carrying the new page index, file id, image ids and demo flag in its
 * intent, and finishes the old one. On create it wires the controls; loadBookText then decodes the
 * raw resource and, once the first layout gives the text view a size, inserts image spans, applies
 * stored reader settings, paginates and picks the page from a bookmark offset, the intent index or
 * the saved last-read offset. Reader settings and the last-read offset are kept in G.preferences,
 * so they carry across these restarts. Highlights are rows in bookmarkDb, stored as absolute
 * offsets into the full text and drawn as clickable spans that delete themselves when tapped.
 */
package com.norsavan.book;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityBook extends AppCompatActivity {

    /**
     * Zero-based index into the paginator's pages. It comes from the CurrentIndex extra, and the
     * bookmark or last-read lookup in loadBookText may replace it.
     */
    private int currentPage = 0;
    /**
     * Set by each repaginate from the paginator. The page seek bar's max is this minus one, and
     * the counter text shows it as the total.
     */
    private int pageCount = 0;
    private MyTextView textView;
    private TextView pageCountText, fontSizeText;
    /**
     * Raw resource id of the book file. It also keys the saved last-read offset (LASTREAD followed
     * by this id) and is the value loadBookmarksForFile filters rows by.
     */
    private int bookFileId;
    private ConstraintLayout backgroundLayout;
    private LinearLayout controllerLayout, header;
    private SeekBar pageSeekBar, brightnessBar;
    private CheckBox lightCheckBox, volumeCheckBox;
    /**
     * True only when the intent carried a nonzero CurrentIndex. A requested page 0 cannot be told
     * apart from a missing extra, so opening at page 0 falls back to the saved last-read offset.
     */
    private boolean startIndexGiven;
    /**
     * Replaced on every repaginate. It holds the page start and end offsets into bookText and cuts
     * the shown page from it.
     */
    private TextPaginator paginator;
    private ContentResolver contentResolver;
    /**
     * Last value read from the system SCREEN_BRIGHTNESS setting. It is kept when a read fails, so
     * before any successful read it is 0.
     */
    private int systemBrightness;
    private TextView spaceSizeText;
    /**
     * Set by a bookmark span's click so that the delayed tap handler firing for the same touch
     * does nothing. That handler clears it again.
     */
    private boolean ignoreTap = false;
    /**
     * Shared result list. Both loaders clear and refill this same object and return it, so a list
     * handed out earlier changes on the next load.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();
    private BookmarkDao bookmarkDb = new BookmarkDao(G.appContext);
    /**
     * Full decoded book text including image and highlight spans. Pages are cut from it, and
     * bookmark offsets refer to positions in it.
     */
    private CharSequence bookText;
    /**
     * Image ids from the IMAGE_ID1 to IMAGE_ID4 extras, in order. insertImageSpans pairs them one
     * by one with the '<' markers in the text.
     */
    private List<String> imageIds;
    /**
     * An absolute character offset to open at. -1 means none.
     */
    private int bookmarkPosition = -1;
    /**
     * Read from the isDemo extra and passed on to every restarted instance. When set, trying to go
     * past the last page opens the shop dialog.
     */
    private boolean demoMode = false;

    /**
     * Shows a borderless, cancelable dialog whose button starts ActivityShop. The click handler
     * does not dismiss the dialog, so it is still there when the user comes back.
     */
    private void showShopDialog(Context context){
        final Context finalContext = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_shop);
        LinearLayout header = (LinearLayout) dialog.findViewById(R.id.header);
        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.rootLayout);
        TextView mText = (TextView) dialog.findViewById(R.id.txtText);
        TextView mHeader = (TextView) dialog.findViewById(R.id.txtHeader);
        ImageView mActiveIcon = (ImageView) dialog.findViewById(R.id.btnActive);

        mText.setTypeface(G.yekanTypeface);
        mHeader.setTypeface(G.yekanTypeface);

        G.scaleWidth(rootLayout, 1.1764706f, true);
        G.scaleWidth(mActiveIcon, 2.7855153f, true);
        G.scaleHeight(mActiveIcon, 7.4074073f);

        mActiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(finalContext,ActivityShop.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Order matters here: views and listeners are set up before loadBookText, because its deferred
     * layout callback reads the controls and the text view's size.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_book);

        textView = (MyTextView) findViewById(R.id.mTextView);
        pageCountText = (TextView) findViewById(R.id.txtPageCount);
        fontSizeText = (TextView) findViewById(R.id.txtFontSize);
        backgroundLayout = (ConstraintLayout) findViewById(R.id.rootLayout);
        controllerLayout = (LinearLayout) findViewById(R.id.controller);
        pageSeekBar = (SeekBar) findViewById(R.id.seekBar2);

        // Tints the page seek bar's track and thumb white.
        pageSeekBar.getProgressDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        pageSeekBar.getThumb().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        header = (LinearLayout) findViewById(R.id.header);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        ImageView imgBookmark = (ImageView) findViewById(R.id.imgBookmark);

        pageCountText.setTypeface(G.yekanTypeface);
        // Hidden after the first layout pass rather than at once. toggleControls later shows it
        // together with the controller.
        header.post(new Runnable() {
            @Override
            public void run() {
                header.setVisibility(View.GONE);
            }
        });

        G.scaleWidth(btnBack, 16.528925f, true);
        G.scaleWidth(imgBookmark, 16.528925f, true);
        G.scaleHeight(imgBookmark, 21.052631f);
        G.scaleHeight(header, 8.695652f);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookmarks();
            }
        });

        imageIds = new ArrayList<>();
        startIndexGiven = false;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 when the extra is absent, and startIndexGiven treats 0 as no index
            // given.
            currentPage = extras.getInt("CurrentIndex");
            bookFileId = extras.getInt("FILE_ID");
            // The default -1 means no bookmark. Any value of 0 or more takes priority over both
            // the intent index and the last-read offset in loadBookText.
            bookmarkPosition = extras.getInt("Bookmark", -1);
            String imgId1 = extras.getString("IMAGE_ID1");
            String imgId2 = extras.getString("IMAGE_ID2");
            String imgId3 = extras.getString("IMAGE_ID3");
            String imgId4 = extras.getString("IMAGE_ID4");
            try {
                // demoMode stays false unless the extra holds true.
                demoMode = extras.getBoolean("isDemo");
            } catch (Exception e) {
                demoMode = false;
            }

            // Empty ids are skipped, so imageIds keeps only the filled slots in their original
            // order. For example, ids A, empty, B, C give [A, B, C], and the third '<' marker gets
            // C.
            if (!"".equals(imgId1)) imageIds.add(imgId1);
            if (!"".equals(imgId2)) imageIds.add(imgId2);
            if (!"".equals(imgId3)) imageIds.add(imgId3);
            if (!"".equals(imgId4)) imageIds.add(imgId4);

            if (currentPage != 0) {
                startIndexGiven = true;
            }
        }

        // The callbacks map as follows: a left tap and a right swipe go forward; a right tap and a
        // left swipe go back; a center tap and either vertical swipe show or hide the controls.
        textView.setOnTouchListener(new PageFlipTouchListener(this) {

            @Override
            public void onCenterTap() {
                // Taps run 50 ms later so that a bookmark span's onClick, which sets ignoreTap,
                // can run first. The flag then swallows this one tap instead of also toggling or
                // turning the page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ignoreTap) {
                            ignoreTap = false;
                        } else {
                            toggleControls();
                        }
                    }
                }, 50);
            }

            @Override
            public void onLeftTap() {
                // Same deferral as the center tap: a tap that hit a highlight turns no page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ignoreTap) {
                            ignoreTap = false;
                        } else {
                            goNextPage();
                        }
                    }
                }, 50);
            }

            @Override
            public void onRightTap() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ignoreTap) {
                            ignoreTap = false;
                        } else {
                            goPreviousPage();
                        }
                    }
                }, 50);
            }

            // Swipes run at once and do not check ignoreTap.
            @Override
            public void onSwipeUp() {
                toggleControls();
            }

            @Override
            public void onSwipeDown() {
                toggleControls();
            }

            @Override
            public void onSwipeLeft() {
                goPreviousPage();
            }

            @Override
            public void onSwipeRight() {
                goNextPage();
            }
        });

        textView.setTextColor(Color.BLACK);

        LinearLayout rootSizes = (LinearLayout) findViewById(R.id.rootSizes);
        LinearLayout btnPlus = (LinearLayout) findViewById(R.id.btnPlus);
        LinearLayout btnMinuse = (LinearLayout) findViewById(R.id.btnMinuse);
        LinearLayout btnPlusSpace = (LinearLayout) findViewById(R.id.btnPlusSpace);
        LinearLayout btnMinuseSpace = (LinearLayout) findViewById(R.id.btnMinuseSpace);
        LinearLayout btnLight = (LinearLayout) findViewById(R.id.btnLight);
        LinearLayout btnVolume = (LinearLayout) findViewById(R.id.btnVolume);
        ImageView imgPlusSpace = (ImageView) findViewById(R.id.imgPlusSpace);
        ImageView imgMinuseSpace = (ImageView) findViewById(R.id.imgMinuseSpace);
        ImageView imgPlus = (ImageView) findViewById(R.id.imgPlus);
        ImageView imgMinuse = (ImageView) findViewById(R.id.imgMinuse);
        ImageView btnDay = (ImageView) findViewById(R.id.btnDay);
        ImageView btnSepia = (ImageView) findViewById(R.id.btnSepia);
        ImageView btnGray = (ImageView) findViewById(R.id.btnGray);
        ImageView btnNight = (ImageView) findViewById(R.id.btnNight);
        ImageView btnFirstFont = (ImageView) findViewById(R.id.btnFirstFont);
        ImageView btnSecondFont = (ImageView) findViewById(R.id.btnSecondFont);
        ImageView btnThirdFont = (ImageView) findViewById(R.id.btnThirdFont);
        spaceSizeText = (TextView) findViewById(R.id.txtSpaceSize);
        TextView lightText = (TextView) findViewById(R.id.txtLight);
        TextView volumeText = (TextView) findViewById(R.id.txtVolume);
        brightnessBar = (SeekBar) findViewById(R.id.brightnessBar);
        lightCheckBox = (CheckBox) findViewById(R.id.chkLight);
        volumeCheckBox = (CheckBox) findViewById(R.id.chkVolume);

        // 255 is the top of the system SCREEN_BRIGHTNESS range that setSystemBrightness writes
        // progress values into.
        brightnessBar.setMax(255);

        G.scaleHeight(rootSizes, 6.75f);
        G.scaleHeight(imgPlusSpace, 13.012048f);
        G.scaleWidth(imgPlusSpace, 8.1203f, true);
        G.scaleHeight(imgMinuseSpace, 11.868132f);
        G.scaleWidth(imgMinuseSpace, 8.852459f, true);
        G.scaleHeight(imgPlus, 22.978724f);
        G.scaleWidth(imgPlus, 7.105263f, true);
        G.scaleHeight(imgMinuse, 22.978724f);
        G.scaleWidth(imgMinuse, 7.105263f, true);

        fontSizeText.setTypeface(G.yekanTypeface);
        volumeText.setTypeface(G.yekanTypeface);
        lightText.setTypeface(G.yekanTypeface);
        spaceSizeText.setTypeface(G.yekanTypeface);

        // A checked light box means the reader follows the system brightness (SYS_LIGHT true).
        // Clicking while checked switches to manual control, where the bar writes the system
        // brightness setting. Clicking while unchecked goes back to system mode and disables the
        // bar.
        btnLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (lightCheckBox.isChecked()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // On API 23 and up, writing system settings needs the user's grant.
                        // Without it the user is sent to this app's write-settings screen and the
                        // checkbox stays as it is, so the next click checks again.
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Unchecks the box and stores SYS_LIGHT false. applyReaderSettings
                            // reads this on every page restart to re-enable the bar and its
                            // listener.
                            lightCheckBox.toggle();
                            boolean isSystemWide = G.preferences.getBoolean("SYS_LIGHT", false);
                            G.preferences.edit().putBoolean("SYS_LIGHT", false).apply();
                            brightnessBar.setEnabled(true);
                            brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    setSystemBrightness(progress);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });
                        }
                    } else {
                        // Below API 23 there is no grant check, so manual mode is entered
                        // directly.
                        lightCheckBox.toggle();
                        brightnessBar.setEnabled(true);
                        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                setSystemBrightness(progress);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                    }
                } else {
                    // Disabling the bar stops user drags. The stored SYS_LIGHT true makes later
                    // page instances show the system value in a disabled bar.
                    lightCheckBox.toggle();
                    brightnessBar.setEnabled(false);
                    boolean isSystemWide = G.preferences.getBoolean("SYS_LIGHT", true);
                    G.preferences.edit().putBoolean("SYS_LIGHT", true).apply();
                }
            }
        });

        btnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then stores the new checked state as USE_VOLUME, which onKeyDown
                // reads on each key press.
                volumeCheckBox.toggle();

                if (volumeCheckBox.isChecked()) {
                    boolean useVolume = G.preferences.getBoolean("USE_VOLUME", true);
                    G.preferences.edit().putBoolean("USE_VOLUME", true).apply();
                } else {
                    boolean useVolume = G.preferences.getBoolean("USE_VOLUME", false);
                    G.preferences.edit().putBoolean("USE_VOLUME", false).apply();
                }
            }
        });

        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each theme button applies its colors now and stores FOREGROUND_COLOR and
                // BACKGROUND_COLOR, which applyReaderSettings reapplies in the next page instance.
                textView.setTextColor(Color.BLACK);
                pageCountText.setTextColor(Color.BLACK);
                backgroundLayout.setBackgroundColor(Color.parseColor("#F5F4EC"));

                String foregroundColor = G.preferences.getString("FOREGROUND_COLOR", "#000000");
                String backgroundColor = G.preferences.getString("BACKGROUND_COLOR", "#F5F4EC");
                G.preferences.edit().putString("FOREGROUND_COLOR", "#000000").apply();
                G.preferences.edit().putString("BACKGROUND_COLOR", "#F5F4EC").apply();
            }
        });
        btnSepia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textView.setTextColor(Color.BLACK);
                pageCountText.setTextColor(Color.BLACK);
                backgroundLayout.setBackgroundColor(Color.parseColor("#D2CDAD"));

                String foregroundColor = G.preferences.getString("FOREGROUND_COLOR", "#000000");
                String backgroundColor = G.preferences.getString("BACKGROUND_COLOR", "#D2CDAD");
                G.preferences.edit().putString("FOREGROUND_COLOR", "#000000").apply();
                G.preferences.edit().putString("BACKGROUND_COLOR", "#D2CDAD").apply();
            }
        });
        btnGray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textView.setTextColor(Color.WHITE);
                pageCountText.setTextColor(Color.WHITE);
                backgroundLayout.setBackgroundColor(Color.parseColor("#4D4D4D"));

                String foregroundColor = G.preferences.getString("FOREGROUND_COLOR", "#ffffff");
                String backgroundColor = G.preferences.getString("BACKGROUND_COLOR", "#4D4D4D");
                G.preferences.edit().putString("FOREGROUND_COLOR", "#ffffff").apply();
                G.preferences.edit().putString("BACKGROUND_COLOR", "#4D4D4D").apply();
            }
        });
        btnNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textView.setTextColor(Color.WHITE);
                pageCountText.setTextColor(Color.WHITE);
                backgroundLayout.setBackgroundColor(Color.parseColor("#000000"));

                String foregroundColor = G.preferences.getString("FOREGROUND_COLOR", "#ffffff");
                String backgroundColor = G.preferences.getString("BACKGROUND_COLOR", "#000000");
                G.preferences.edit().putString("FOREGROUND_COLOR", "#ffffff").apply();
                G.preferences.edit().putString("BACKGROUND_COLOR", "#000000").apply();
            }
        });
        btnFirstFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A font change alters glyph widths and so moves page breaks, hence the
                // repaginate. The stored FONT name must match a case in applyReaderSettings, or
                // that switch leaves the typeface unchanged.
                textView.setTypeface(G.yekanTypeface);
                repaginate();
                String fontStyle = G.preferences.getString("FONT", "BYekan");
                G.preferences.edit().putString("FONT", "BYekan").apply();
            }
        });
        btnSecondFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setTypeface(G.typeface);
                repaginate();
                String fontStyle = G.preferences.getString("FONT", "Sans");
                G.preferences.edit().putString("FONT", "Sans").apply();
            }
        });
        btnThirdFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setTypeface(G.nazaninTypeface);
                repaginate();
                String fontStyle = G.preferences.getString("FONT", "Nazanin");
                G.preferences.edit().putString("FONT", "Nazanin").apply();
            }
        });
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sizes are in pixels: getTextSize returns px and setTextSize is called with
                // COMPLEX_UNIT_PX. So 36 px becomes 37 px, and FONTSize stores 37, the same value
                // applyReaderSettings sets back.
                float currentTextSize = G.preferences.getFloat("FONTSize", textView.getTextSize() + 1);
                G.preferences.edit().putFloat("FONTSize", textView.getTextSize() + 1).apply();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + 1);
                repaginate();

                fontSizeText.setText("" + (int) textView.getTextSize());
            }
        });
        btnMinuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shrinking stops only when the size is exactly 30 px. At that size a message is
                // shown instead and nothing changes.
                if (textView.getTextSize() != 30) {
                    float currentTextSize = G.preferences.getFloat("FONTSize", textView.getTextSize() - 1);
                    G.preferences.edit().putFloat("FONTSize", textView.getTextSize() - 1).apply();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 1);
                    repaginate();
                    fontSizeText.setText("" + (int) textView.getTextSize());
                } else {
                    G.showMessage("امکان کوچک کردن سایز فونت بیش از این وجود ندارد!");
                }
            }
        });
        btnPlusSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 1 px of extra line spacing and keeps the multiplier. For example, 4 becomes
                // 5, is shown as 5, is stored as FONTSPACE, and the text is repaginated because
                // fewer lines now fit a page.
                float space = textView.getLineSpacingExtra() + 1;
                float currentSpace = G.preferences.getFloat("FONTSPACE", space);
                G.preferences.edit().putFloat("FONTSPACE", space).apply();

                spaceSizeText.setText("" + (int) space);

                textView.setLineSpacing(space, textView.getLineSpacingMultiplier());
                repaginate();
            }
        });
        btnMinuseSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lower bound is checked here; each click lowers the extra spacing by 1 px and
                // stores the result.
                float space = textView.getLineSpacingExtra() - 1;
                float currentSpace = G.preferences.getFloat("FONTSPACE", space);
                G.preferences.edit().putFloat("FONTSPACE", space).apply();
                spaceSizeText.setText("" + (int) space);

                textView.setLineSpacing(space, textView.getLineSpacingMultiplier());
                repaginate();
            }
        });

        // Must come after the controls are found, since its deferred layout callback uses them.
        loadBookText();

        setupTextSelectionMenu();
    }

    private void toggleControls() {
        // The header follows the controller: both are visible or both are gone.
        controllerLayout.setVisibility(controllerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        header.setVisibility(controllerLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists bookmarks from every book file. Picking one reopens this activity on that bookmark's
     * file at its offset and finishes the current instance.
     */
    private void showBookmarks() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_bookmark);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.rootLayout);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        // This is the shared bookmarks field, refilled by loadAllBookmarks; the adapter and the
        // click handler both read it.
        final List<Bookmark> list = loadAllBookmarks();

        G.scaleWidth(rootLayout, (float) (160 / 120.00d), true);
        G.scaleHeight(rootLayout, (float) (160 / 128d));

        BookmarkAdapter adapter = new BookmarkAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(G.appContext, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent = new Intent(ActivityBook.this, ActivityBook.class);
                        // A nonzero CurrentIndex marks the start as given, but the Bookmark extra
                        // set below decides the page.
                        intent.putExtra("CurrentIndex", 1);

                        for (int i = 0; i < imageIds.size(); i++) {
                            intent.putExtra("IMAGE_ID" + (i + 1), imageIds.get(i));
                        }

                        int fileID = list.get(position).fileIndex;

                        // Bookmarks saved in the demo point at demo files; map them to the full files
                        if (G.isVipActive()) {
                            // The two arrays are parallel by position. When the condition holds, a
                            // bookmark made on demo_season_two (position 3) is reopened on
                            // season_two, the file at the same position.
                            Integer[] realFileIds = {R.raw.moghadame, R.raw.pishgoftar, R.raw.season_one, R.raw.season_two, R.raw.season_three,
                                    R.raw.season_four, R.raw.season_five, R.raw.season_six, R.raw.season_seven, R.raw.season_eight, R.raw.season_nine, R.raw.season_ten,
                                    R.raw.season_eleven, R.raw.season_twelve, R.raw.season_thirteen, R.raw.season_fourteen, R.raw.season_fifteen, R.raw.season_sixteen,
                                    R.raw.season_seventeen, R.raw.season_eighteen, R.raw.season_nineteen, R.raw.season_twenty, R.raw.season_twentyone, R.raw.season_twentytwo,
                                    R.raw.sokhane_payani};

                            Integer[] demoFileIds = {R.raw.demo_moghadame, R.raw.demo_pishgoftar, R.raw.demo_season_one, R.raw.demo_season_two, R.raw.demo_season_three,
                                    R.raw.demo_season_four, R.raw.demo_season_five, 0, 0, 0, 0, 0};

                            // Only the first 12 positions are compared. The trailing 0 entries
                            // never equal a real resource id, so those positions never map, and a
                            // file id found nowhere is kept as it is.
                            for (int i = 0; i < 12; i++) {
                                if (demoFileIds[i] == fileID) {
                                    fileID = realFileIds[i];
                                    break;
                                }
                            }
                        }
                        intent.putExtra("FILE_ID", fileID);
                        // startPoint is an absolute offset into the full text; the new instance
                        // turns it into a page index after layout.
                        intent.putExtra("Bookmark", list.get(position).startPoint);
                        intent.putExtra("isDemo", demoMode);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        // The dialog is closed and this instance finished, so only the newly
                        // opened page remains.
                        dialog.cancel();
                        finish();
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
        dialog.show();
    }

    /**
     * Reads every row from bookmarkDb into the shared bookmarks list, including the title, and
     * returns that same list.
     */
    private List<Bookmark> loadAllBookmarks() {
        bookmarks.clear();
        Cursor c = bookmarkDb.queryBookmarks();
        if (c != null) {
            // Places the cursor before the first row so the loop's first moveToNext lands on row
            // 0.
            c.moveToPrevious();
        }
        while (c.moveToNext()) {

            Bookmark temp = new Bookmark();

            temp.text = c.getString(c.getColumnIndexOrThrow("text"));
            temp.title = c.getString(c.getColumnIndexOrThrow("title"));
            temp.fileIndex = c.getInt(c.getColumnIndexOrThrow("fileName"));
            temp.bookmarkId = c.getInt(c.getColumnIndexOrThrow("_id"));
            temp.startPoint = c.getInt(c.getColumnIndexOrThrow("startPoint"));
            temp.endPoint = c.getInt(c.getColumnIndexOrThrow("endPoint"));

            bookmarks.add(temp);
        }
        return bookmarks;
    }

    /**
     * Uses the same row walk as loadAllBookmarks but keeps only rows whose fileName column equals
     * bookFileId. The title field is left unset.
     */
    private List<Bookmark> loadBookmarksForFile() {
        bookmarks.clear();
        Cursor c = bookmarkDb.queryBookmarks();
        if (c != null) {
            c.moveToPrevious();
        }
        while (c.moveToNext()) {
            int tempFileID = c.getInt(c.getColumnIndexOrThrow("fileName"));

            if (tempFileID == bookFileId) {
                Bookmark temp = new Bookmark();

                temp.text = c.getString(c.getColumnIndexOrThrow("text"));
                temp.fileIndex = c.getInt(c.getColumnIndexOrThrow("fileName"));
                temp.bookmarkId = c.getInt(c.getColumnIndexOrThrow("_id"));
                temp.startPoint = c.getInt(c.getColumnIndexOrThrow("startPoint"));
                temp.endPoint = c.getInt(c.getColumnIndexOrThrow("endPoint"));

                bookmarks.add(temp);
            }
        }
        return bookmarks;
    }

    /**
     * Reads the system SCREEN_BRIGHTNESS (0 to 255) into systemBrightness and returns it. If the
     * setting is missing, the previous value is returned, which is 0 before any successful read.
     */
    private int getSystemBrightness() {
        if (Build.VERSION.SDK_INT >= 23) {
            contentResolver = getContentResolver();
            try {
                systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return systemBrightness;
        } else {
            contentResolver = getContentResolver();
            try {
                systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return systemBrightness;
        }
    }

    /**
     * The raw resource holds Base64 text. The whole stream is read into one buffer sized by
     * available(), decoded, then read as UTF-8. Any failure leaves a fixed error message as the
     * text.
     */
    private void loadBookText() {
        try {
            InputStream is = getResources().openRawResource(bookFileId);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            byte[] arrayOfByte = Base64.decode(new String(buffer), Base64.DEFAULT);
            bookText = new String(arrayOfByte, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            bookText = "Error: can't show help.";
        }
        // Pagination needs the text view's real width and height, which are 0 until layout, so the
        // rest waits for the first global layout. The listener removes itself so it runs once.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Images go in before the settings. applyReaderSettings ends with repaginate,
                // which creates the paginator the lookups below need.
                insertImageSpans();
                applyReaderSettings();

                // Page choice follows this priority: a bookmark offset first, then the intent's
                // nonzero page index (already in currentPage), then the saved last-read offset.
                if (bookmarkPosition >= 0) {
                    int index = bookmarkPosition;
                    if (index >= 0) {
                        // Finds the page holding a character offset. Both bounds are inclusive.
                        for (int j = 0; j < paginator.pageStarts.size(); j++) {
                            // The loop stops at the first match, so an offset equal to one page's
                            // end and the next page's start goes to the earlier page. An offset
                            // beyond every page leaves currentPage unchanged.
                            if (paginator.getPageStart(j) <= index &&
                                    paginator.getPageEnd(j) >= index) {
                                currentPage = j;
                                repaginate();
                                break;
                            }
                        }
                    }
                } else if (!startIndexGiven) {
                    // LASTREAD holds a page's start offset saved in onPause. A value of 0 is
                    // skipped because that is already the first page.
                    int index = G.preferences.getInt("LASTREAD" + bookFileId, 0);

                    if (index != 0) {
                        for (int j = 0; j < paginator.pageStarts.size(); j++) {
                            if (paginator.getPageStart(j) <= index &&
                                    paginator.getPageEnd(j) >= index) {
                                currentPage = j;
                                repaginate();
                                break;
                            }
                        }
                    }
                }

                // Set only after the page is chosen so the thumb shows the restored page. For
                // example, 120 pages give a max of 119.
                pageSeekBar.setMax(pageCount - 1);
                pageSeekBar.setProgress(currentPage);
                pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // Jumps happen only on release. A new position restarts the activity at that
                    // page, sliding right when moving forward and left when moving back.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (seekBar.getProgress() != currentPage) {
                            if (currentPage < seekBar.getProgress()) {
                                currentPage = seekBar.getProgress();
                                Intent intent = new Intent(ActivityBook.this, ActivityBook.class);
                                intent.putExtra("CurrentIndex", currentPage);
                                intent.putExtra("CurrentText", bookText);

                                for (int i = 0; i < imageIds.size(); i++) {
                                    intent.putExtra("IMAGE_ID" + (i + 1), imageIds.get(i));
                                }

                                intent.putExtra("FILE_ID", bookFileId);
                                intent.putExtra("isDemo", demoMode);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                finish();
                            } else {
                                currentPage = seekBar.getProgress();
                                Intent intent = new Intent(ActivityBook.this, ActivityBook.class);
                                intent.putExtra("CurrentIndex", currentPage);
                                intent.putExtra("CurrentText", bookText);

                                for (int i = 0; i < imageIds.size(); i++) {
                                    intent.putExtra("IMAGE_ID" + (i + 1), imageIds.get(i));
                                }

                                intent.putExtra("isDemo", demoMode);
                                intent.putExtra("FILE_ID", bookFileId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                finish();
                            }
                        }
                    }
                });

                // Only bookmarks that start on the current page, with pageStart <= startPoint <
                // pageEnd, are highlighted. A highlight may run past pageEnd, since endPoint is
                // not clipped.
                loadBookmarksForFile();
                int pageStart = paginator.getPageStart(currentPage);
                int pageEnd = paginator.getPageEnd(currentPage);

                for (int i = 0; i < bookmarks.size(); i++) {
                    if (bookmarks.get(i).startPoint >= pageStart && bookmarks.get(i).startPoint < pageEnd) {

                        // Each match wraps the whole text in a new SpannableString, which keeps
                        // earlier spans, and adds three spans over the bookmark's range.
                        final Spannable spannable = new SpannableString(bookText);
                        final int start = bookmarks.get(i).startPoint;
                        final int end = bookmarks.get(i).endPoint;
                        final BackgroundColorSpan highlight = new BackgroundColorSpan(Color.parseColor("#8003A9F4"));
                        // ClickableSpan draws in the link color; this span, added after it,
                        // restores the current text color over the same range.
                        final ForegroundColorSpan textColor = new ForegroundColorSpan(textView.getTextColors().getDefaultColor());
                        final int bookmarkId = bookmarks.get(i).bookmarkId;

                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Marks the touch so the delayed tap handler skips its page turn
                                // or toggle. The row is then deleted and the text rebuilt without
                                // it.
                                ignoreTap = true;
                                spannable.removeSpan(highlight);
                                spannable.removeSpan(textColor);
                                spannable.removeSpan(this);
                                bookmarkDb.deleteBookmark(bookmarkId);
                                reloadBookText();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                // Removes the underline that ClickableSpan draws by default.
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(textColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Only spans are added and the text length is unchanged, so stored offsets
                        // stay valid; the repaginate shows the new spans.
                        bookText = TextUtils.concat(spannable);
                        repaginate();
                    }
                }
            }
        });
    }

    /**
     * Synchronous form of loadBookText's work, run after layout when a highlight is tapped. It
     * re-reads the file, so the deleted bookmark's spans are gone, then reapplies images,
     * settings, page choice and the remaining highlights. The seek bar is left as it was.
     */
    private void reloadBookText() {

        try {
            InputStream inputStream = getResources().openRawResource(bookFileId);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            byte[] data = Base64.decode(new String(buffer), Base64.DEFAULT);
            bookText = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            bookText = "Error: can't show help.";
        }

        insertImageSpans();
        applyReaderSettings();

        // Repeats loadBookText's priority. With no bookmark and an index that was given,
        // currentPage stays as it is.
        if (bookmarkPosition >= 0) {
            int index = bookmarkPosition;
            if (index >= 0) {
                for (int i = 0; i < paginator.pageStarts.size(); i++) {
                    if (paginator.getPageStart(i) <= index &&
                            paginator.getPageEnd(i) >= index) {
                        currentPage = i;
                        repaginate();
                        break;
                    }
                }
            }
        } else if (!startIndexGiven) {
            int index = G.preferences.getInt("LASTREAD" + bookFileId, 0);

            if (index != 0) {
                for (int j = 0; j < paginator.pageStarts.size(); j++) {
                    if (paginator.getPageStart(j) <= index &&
                            paginator.getPageEnd(j) >= index) {
                        currentPage = j;
                        repaginate();
                        break;
                    }
                }
            }
        }

        loadBookmarksForFile();
        int pageStart = paginator.getPageStart(currentPage);
        int pageEnd = paginator.getPageEnd(currentPage);

        // Highlights the remaining bookmarks on this page exactly as loadBookText does, each with
        // its own delete-on-click span.
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).startPoint >= pageStart && bookmarks.get(i).startPoint < pageEnd) {

                final Spannable spannable = new SpannableString(bookText);
                final int start = bookmarks.get(i).startPoint;
                final int end = bookmarks.get(i).endPoint;
                final BackgroundColorSpan highlight = new BackgroundColorSpan(Color.parseColor("#8003A9F4"));
                final ForegroundColorSpan textColor = new ForegroundColorSpan(textView.getTextColors().getDefaultColor());
                final int bookmarkId = bookmarks.get(i).bookmarkId;

                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ignoreTap = true;
                        spannable.removeSpan(highlight);
                        spannable.removeSpan(textColor);
                        spannable.removeSpan(this);
                        bookmarkDb.deleteBookmark(bookmarkId);
                        reloadBookText();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(textColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bookText = TextUtils.concat(spannable);
                repaginate();
            }
        }
    }

    /**
     * Replaces the selection menu's standard actions with one item, id 0, that saves the selection
     * as a bookmark and highlights it.
     */
    private void setupTextSelectionMenu() {

        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, 0, 0, "هایلایت");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The standard actions are removed each time the menu is prepared. An exception
                // from removing shareText is ignored.
                menu.removeItem(android.R.id.selectAll);
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.copy);
                try {
                    menu.removeItem(android.R.id.shareText);
                } catch (Exception exception) {
                }

                int min = 0;
                int max = textView.getText().length();

                final int selStart = textView.getSelectionStart();
                final int selEnd = textView.getSelectionEnd();

                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case 0:

                        int max = textView.getText().length();

                        final int selStart = textView.getSelectionStart();
                        final int selEnd = textView.getSelectionEnd();

                        // The selection ends are ordered and clamped at 0: a backward drag gives
                        // start greater than end, and a missing selection reports -1.
                        int mSelStart = Math.max(0, Math.min(selStart, selEnd));
                        int mSelEnd = Math.max(0, Math.max(selStart, selEnd));
                        CharSequence charSequence = textView.getText().subSequence(mSelStart, mSelEnd);
                        final Spannable spannable = new SpannableString(bookText);
                        // Selection offsets are relative to the shown page, so the page's start
                        // offset converts them to full-text offsets. For example, a page starting
                        // at 1200 with selection 10 to 25 stores 1210 to 1225.
                        final int pageStart = paginator.getPageStart(currentPage);
                        final int start = mSelStart + pageStart;
                        final int end = mSelEnd + pageStart;
                        // The new row id, narrowed to int, is the id the span's click later
                        // deletes.
                        final int id = (int) bookmarkDb.insertBookmark(charSequence.toString(), bookFileId, start, end);

                        final BackgroundColorSpan highlight = new BackgroundColorSpan(Color.parseColor("#8003A9F4"));
                        final ForegroundColorSpan textColor = new ForegroundColorSpan(textView.getTextColors().getDefaultColor());

                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                ignoreTap = true;
                                spannable.removeSpan(highlight);
                                spannable.removeSpan(textColor);
                                spannable.removeSpan(this);
                                bookmarkDb.deleteBookmark(id);
                                reloadBookText();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(textColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bookText = TextUtils.concat(spannable);

                        // Closes the action mode, then repaginates after 400 ms so the shown page
                        // picks up the new spans.
                        mode.finish();
                        repaginateDelayed(true);

                        return true;
                    default:
                        return true;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    /**
     * Reapplies the stored reader settings to the views and ends with repaginate, so later page
     * lookups use a paginator built for the current size, spacing and font. Size and spacing
     * default to the view's current values, so a first run keeps the layout's own.
     */
    private void applyReaderSettings() {

        boolean useVolume = G.preferences.getBoolean("USE_VOLUME", true);
        boolean sysLight = G.preferences.getBoolean("SYS_LIGHT", true);
        String foregroundColor = G.preferences.getString("FOREGROUND_COLOR", "#000000");
        String backgroundColor = G.preferences.getString("BACKGROUND_COLOR", "#F5F4EC");
        float currentSize = G.preferences.getFloat("FONTSize", textView.getTextSize());
        float currentSpaceBetweenLines = G.preferences.getFloat("FONTSPACE", textView.getLineSpacingExtra());
        String fontStyle = G.preferences.getString("FONT", "BYekan");
        backgroundLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        textView.setTextColor(Color.parseColor(foregroundColor));
        pageCountText.setTextColor(Color.parseColor(foregroundColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
        textView.setLineSpacing(currentSpaceBetweenLines, textView.getLineSpacingMultiplier());

        fontSizeText.setText("" + (int) currentSize);
        spaceSizeText.setText("" + (int) currentSpaceBetweenLines);

        switch (fontStyle) {
            case "BYekan": {
                textView.setTypeface(G.yekanTypeface);
                break;
            }
            case "Sans": {
                textView.setTypeface(G.typeface);
                break;
            }
            case "Nazanin": {
                textView.setTypeface(G.nazaninTypeface);
                break;
            }
        }

        // In system mode the bar only shows the system value. In manual mode it is enabled, and
        // each progress change writes the system brightness.
        if (sysLight) {
            brightnessBar.setProgress(getSystemBrightness());
            brightnessBar.setEnabled(false);
        } else {
            brightnessBar.setEnabled(true);
            brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setSystemBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // Setting the checked state here does not run the click handlers, which sit on the parent
        // layouts.
        volumeCheckBox.setChecked(useVolume);
        lightCheckBox.setChecked(sysLight);

        repaginate();
    }

    // Replaces each "<" placeholder in the text with the next downloaded image
    private void insertImageSpans() {
        // i is the last marker found and index the next image to use. Each marker gets an
        // ImageSpan over five characters, from '<' through the fourth character after it; for
        // example, a marker at 300 covers 300 to 304. A missing image file leaves the marker as
        // text and keeps index, so the next marker tries the same image. Markers beyond the image
        // count stay as text.
        int i = -1;
        int index = 0;

        // The i++ at the bottom plus indexOf's i + 1 start the next search two characters after
        // the marker just found.
        while ((i = bookText.toString().indexOf("<", i + 1)) != -1) {
            if (index < imageIds.size()) {
                Spannable spannable = new SpannableString(bookText);
                int start = i;
                int end = i + 4;
                String path = getFilesDir().toString() + "/" + imageIds.get(index) + ".jpg";
                File imgFile = new File(path);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(getFilesDir() + "/" + imageIds.get(index) + ".jpg");
                    Drawable d = new BitmapDrawable(getResources(), myBitmap);
                    // Each image is sized to the whole text view, so it fills a page.
                    d.setBounds(0, 0, textView.getWidth(), textView.getHeight());
                    spannable.setSpan(new ImageSpan(d), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bookText = TextUtils.concat(spannable);
                    index++;
                }
            }
            i++;
        }
    }

    /**
     * Moves forward by restarting this activity with the next index; the finishing instance saves
     * the old page's start offset in onPause. On the last page it opens the shop dialog in demo
     * mode and otherwise does nothing.
     */
    private void goNextPage() {
        if (currentPage < (paginator.getPageTotal() - 1)) {
            currentPage++;
            Intent intent = new Intent(ActivityBook.this, ActivityBook.class);
            intent.putExtra("CurrentIndex", currentPage);
            intent.putExtra("CurrentText", bookText);

            for (int i = 0; i < imageIds.size(); i++) {
                intent.putExtra("IMAGE_ID" + (i + 1), imageIds.get(i));
            }

            intent.putExtra("FILE_ID", bookFileId);
            intent.putExtra("isDemo", demoMode);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        } else if (demoMode) {
            showShopDialog(this);
        }
    }

    /**
     * Mirror of goNextPage with the reverse slide. On page 0 nothing happens.
     */
    private void goPreviousPage() {
        if (currentPage > 0) {
            currentPage--;
            Intent intent = new Intent(ActivityBook.this, ActivityBook.class);
            intent.putExtra("CurrentIndex", currentPage);
            intent.putExtra("CurrentText", bookText);

            for (int i = 0; i < imageIds.size(); i++) {
                intent.putExtra("IMAGE_ID" + (i + 1), imageIds.get(i));
            }

            intent.putExtra("isDemo", demoMode);
            intent.putExtra("FILE_ID", bookFileId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
        }
    }

    /**
     * Must run after any change to the text, font, size or spacing, since page breaks depend on
     * all of them and on the view's size.
     */
    private void repaginate() {
        paginator = new TextPaginator(bookText,
                textView.getWidth(),
                textView.getHeight(),
                textView.getPaint(),
                textView.getLineSpacingMultiplier(),
                textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding());
        pageCount = paginator.getPageCount();
        updatePageInfo();
    }

    private void repaginateDelayed(boolean showControlsAfter) {
        // Same work as repaginate, but 400 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                paginator = new TextPaginator(bookText,
                        textView.getWidth(),
                        textView.getHeight(),
                        textView.getPaint(),
                        textView.getLineSpacingMultiplier(),
                        textView.getLineSpacingExtra(),
                        textView.getIncludeFontPadding());
                pageCount = paginator.getPageCount();
                updatePageInfo();
            }
        }, 400);
    }

    private void updatePageInfo() {
        // Shows a 1-based counter: currentPage 0 of 120 pages reads as page 1 of 120. A null page
        // leaves the old text. LinkMovementMethod is what delivers taps to the ClickableSpans.
        pageCountText.setText("صفحه " + (currentPage + 1) + " از " + pageCount);
        CharSequence page = paginator.getPage(currentPage);
        if (page != null) {
            textView.setText(page);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Writes the device-wide SCREEN_BRIGHTNESS setting, which stays in effect after leaving the
     * reader. On API 23 and up this needs the write-settings grant that the light button asks for.
     */
    public void setSystemBrightness(int brightness) {
        ContentResolver contentResolver = null;
        if (Build.VERSION.SDK_INT >= 23) {
            contentResolver = getApplicationContext().getContentResolver();
            getWindow();
        } else {
            contentResolver = getContentResolver();
            this.contentResolver = contentResolver;
        }

        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    @Override
    protected void onDestroy() {
        // Saves the start offset of the shown page rather than its index, so the position survives
        // font or spacing changes that move page breaks.
        G.preferences.edit().putInt("LASTREAD" + bookFileId, paginator.getPageStart(currentPage)).apply();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Each page turn finishes this instance, so this runs on every turn and keeps LASTREAD at
        // the current page.
        G.preferences.edit().putInt("LASTREAD" + bookFileId, paginator.getPageStart(currentPage)).apply();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When USE_VOLUME is on, volume down goes forward and volume up goes back, returning true
        // so the system volume does not change. Otherwise keys go to the default handling.
        boolean useVolume = G.preferences.getBoolean("USE_VOLUME", true);

        if (useVolume) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                goNextPage();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                goPreviousPage();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * startPoint and endPoint are offsets into the full book text, not into the page. fileIndex is
     * the raw resource id from the fileName column, and title is filled only by loadAllBookmarks.
     */
    public class Bookmark {
        public String text;
        public String title;
        public int fileIndex;
        public int bookmarkId;
        public int startPoint;
        public int endPoint;
    }
}
