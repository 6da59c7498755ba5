/*
 * Keeps process-wide static state and small helpers that the app's screens share. onCreate stores
 * the application context, starts the AndroidNetworking library, opens the "com.norsavan.book"
 * shared preferences and derives a device id. The asset readers, showMessage, dpToPx and the
 * subscription checks all need those fields, so they only work after onCreate has run.
 * initActivity, called with an activity, fills Screen.width and the three typefaces, and the scale
 * helpers divide that width. The subscription checks parse a stored expiry date of the form
 * year-month-day from preferences and compare it with today at midnight.
 */
package com.norsavan.book;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.androidnetworking.AndroidNetworking;
import com.norsavan.book.alarm.AlarmApp;

/**
 * Every field is static, so one value is shared by all activities for the life of the process and
 * any class can overwrite it.
 */
public class G extends AlarmApp {
    public static boolean isPlaying;
    public static MediaPlayer mediaPlayer;
    /**
     * Ten slots, each 0 as declared; 0 is never a valid Android resource id, so a 0 entry means no
     * sound resource has been stored there.
     */
    public static int[] alarmSoundResIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String currentAudio;
    public static boolean isUpToDate = true;
    public static int userId;
    public static String compareFirstId = "0";
    public static String compareSecondId = "0";
    public static RemoteViews notificationView;
    public static androidx.core.app.NotificationCompat.Builder notificationBuilder;
    /**
     * Evaluated once, when the class is first initialized, so it starts as that moment rather than
     * as the time of a real unlock.
     */
    public static Date lastUnlockTime = Calendar.getInstance().getTime();
    public static String userToken = "";
    public static String lastAction = "";
    public static String uuid;
    public static int currentIndex;
    public static int pageIndex;
    public static int storeType;
    public static String deviceDetails = "";
    public static String lastSyncId = "0";
    /**
     * Fifty names, each prefixed with its own 1-based position: index 0 holds "01 …" and index 49
     * holds "50 …".
     */
    public static String[] soundNames = {
            "01 A Great Day",
            "02 Upbeat",
            "03 Amazing Hopeful Theme",
            "04 Contemporary Commercial",
            "05 Cheerful Positive Fun",
            "06 Christmas",
            "07 GiftShop",
            "08 Happy Day",
            "09 Business",
            "10 Acoustic Happy Fun",
            "11 Happy Upbeat",
            "12 My Christmas",
            "13 Cheerful Whistle",
            "14 Christmas Party",
            "15 Call the Midwife Theme",
            "16 Catchy Commercial Joy",
            "17 Be Happy",
            "18 Happy Christmas",
            "19 Happy Life",
            "20 Christmas Is Here",
            "21 Clap For Me",
            "22 Encouraging Inspiration",
            "23 Happy Ukulele",
            "24 Exciting Achievements",
            "25 Happy Pop Rock",
            "26 Inspirational Pop Rock",
            "27 Happy Feet",
            "28 Happy",
            "29 Magical",
            "30 Upbeat Rock",
            "31 We Made It",
            "32 Happy Smiles",
            "33 Hopeful Uplifting Inspiration",
            "34 It's An Alright Feeling",
            "35 Motivational Pop Rock",
            "36 Positive",
            "37 Happy Pop Rock",
            "38 Inspirational Day",
            "39 Technology",
            "40 Uplifting",
            "41 Finish Line",
            "42 Fun",
            "43 Inspire Your Life",
            "44 Motivational Rock",
            "45 Ocean Waves",
            "46 Upbeat Summertime",
            "47 Uplifting Rock",
            "48 Sunshine Feeling",
            "49 Warm Acoustic Tune",
            "50 Whole World of Inspiration"};
    /**
     * bankIds and bankTypes are read index by index together. Both hold 39 entries and
     * must stay the same length.
     */
    public static Integer[] bankIds = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39};
    /**
     * Each entry is either 0 or 1.
     */
    public static Integer[] bankTypes = {0,0,0,0,0,0,0,1,1,0,1,1,0,0,0,0,0,1,0,1,0,0,0,1,1,1,0,0,1,0,0,1,1,0,1,0,0,0,0};
    /**
     * bankNames, bankIcons and bankCodes are parallel arrays of 39 entries each. Adding a bank
     * means inserting at the same position in all three.
     */
    public static String[] bankNames = {
            "اقتصاد نوین", "انصار", "ایران زمین", "آرمان", "آینده", "پارسیان", "پاسارگاد",
            "پست بانک", "تجارت", "توسعه", "توسعه صادرات", "توسعه و تعاون", "خاورمیانه",
            "ثامن", "حکمت ایرانیان", "دی", "رسالت", "رفاه", "سامان", "سپه", "سرمایه", "سینا",
            "شهر", "صادرات", "صنعت و معدن", "قوامین", "کارآفرین", "کاسپین", "کشاورزی", "کوثر",
            "گردشگری", "مسکن", "ملت", "ملل", "ملی", "مهر اقتصاد", "مهر ایران", "نور", "دیگر بانک ها"};
    /**
     * Drawable resource ids; the last entry is the generic icon that pairs with the last,
     * catch-all name.
     */
    public static Integer[] bankIcons = {
            R.drawable.eghtesad_novin, R.drawable.ansar, R.drawable.iran_zamin, R.drawable.arman,
            R.drawable.ayande, R.drawable.parsian, R.drawable.pasargad, R.drawable.post_bank,
            R.drawable.tejarat, R.drawable.toseeh, R.drawable.tosee_saderat, R.drawable.toseeh_taavon,
            R.drawable.khavarmiane, R.drawable.samen, R.drawable.hekmat_iranian, R.drawable.day,
            R.drawable.resalat, R.drawable.refah, R.drawable.saman, R.drawable.sepah,
            R.drawable.sarmaye, R.drawable.sina, R.drawable.shahr, R.drawable.saderat,
            R.drawable.sanat_madan, R.drawable.ghavamin, R.drawable.karafarin,
            R.drawable.caspian, R.drawable.keshavarzi, R.drawable.kosar, R.drawable.gardeshgari,
            R.drawable.maskan, R.drawable.mellat, R.drawable.melal, R.drawable.melli,
            R.drawable.mehr_eghtesad, R.drawable.mehr_iran, R.drawable.noor, R.drawable.other};
    /**
     * Four entries are empty strings, at the 4th, 14th, 15th and last positions, so those banks
     * have no code to look up by.
     */
    public static String[] bankCodes = {
            "eghtesad_novin", "ansar", "iran_zamin", "", "ayande", "parsian", "pasargad",
            "post_bank", "tejarat", "toseeh", "toseeh_saderat", "toseeh_taavon", "khavarmiane",
            "", "", "day", "resalat", "refah_kargaran", "saman", "sepah", "sarmaye", "sina",
            "shahr", "saderat", "sanat_madan", "ghavamin", "karafarin", "caspian",
            "keshavarzi", "kosar", "gardeshgari", "maskan", "mellat", "melal", "melli",
            "mehr_eghtesad", "mehr_iran", "noor", ""};
    /**
     * Twenty-four colors in #RRGGBB form, the format Color.parseColor accepts.
     */
    public static String[] chartColors = {
            "#ed1b24", "#ffcb05", "#2196f3", "#00803f", "#762282", "#a0470b", "#790102",
            "#c30174", "#005961", "#002664", "#f46f22", "#f799ab", "#8dc73d", "#c5122f",
            "#fef200", "#c890c1", "#30641c", "#2153f4", "#dd21f2", "#606060", "#393738",
            "#007461", "#6a3201", "#009b9f"};

    /**
     * Created eagerly when the class initializes, unlike mediaPlayer, which stays null until
     * something assigns it.
     */
    public static MediaPlayer player = new MediaPlayer();
    /**
     * Both URL strings and apiVersionPath end with "/", so they can be joined to an endpoint name
     * by plain concatenation.
     */
    public static String baseUrl = "https://service.example/application/";
    public static String apiVersionPath = "core/v1/";
    public static String siteUrl = "https://service.example/";
    /**
     * Null until onCreate runs; readDataJson, readPoemJson, showMessage and dpToPx dereference it
     * directly.
     */
    public static Context appContext;
    public static String defaultName = "نام شما";
    /**
     * All three stay null until initActivity loads them, and each later call replaces them with
     * newly created Typeface objects.
     */
    public static Typeface typeface, yekanTypeface, nazaninTypeface;
    /**
     * Prices are kept as digit strings so they can go straight into formatNumber, which turns
     * "88000" into "88,000".
     */
    public static String priceVipYearly = "88000";
    public static String priceVipMonthly = "45000";
    public static String priceVip1Monthly = "25000";
    public static String priceVipQuarterly = "40000";
    public static String priceVip1Yearly = "25000";
    public static String priceVipWeekly = "15000";
    public static String priceVipLifetime = "60000";
    public static String priceVip1Weekly = "35000";
    public static String defaultBio = "زندگی آسون نمیشه من قوی تر میشم";
    public static String versionName = "6.5.0";
    public static SharedPreferences preferences;
    public static boolean isLoading;
    public static int isVam;
    public static int isVip;
    public static long lockTimeoutSeconds = 10L;
    /**
     * A boxed Boolean: it starts as true, but if null is assigned, unboxing it in a condition
     * throws NullPointerException.
     */
    public static Boolean lockRequired = true;
    public static int isVip1;
    /** Plan prices from check_user_new.php (price1 to price6), shown by the gift shop. */
    public static String price1, price2, price3, price4, price5, price6;
    /** transfer from check_user_new.php: 1 means the account moved to another device. */
    public static int transfer;
    /**
     * Set when a notification is posted (push or daily phrase): pushAction is the page to open
     * (extra.action of the push, 99 for the daily phrase) and pushUrl the link that goes with it.
     */
    public static boolean fromPush;
    public static int pushAction;
    public static String pushUrl;
    /** Id of the media row whose audio is playing, "0" when none. */
    public static String playingMediaId = "0";
    /** 1 when this device cannot play the radio and TV streams (nothing sets it yet). */
    public static int notSupported;
    /** Set when the shop page reports a finished payment (nothing reads it yet). */
    public static boolean purchaseUpdated;

    /**
     * The order matters. super.onCreate runs first, then appContext is set, and the device id is
     * derived last because it is built from appContext.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext(); // ✅ مقداردهی برای دسترسی به Context در تمام اپ
        // Must run before any request goes through AndroidNetworking, which is why it sits in
        // application startup.
        AndroidNetworking.initialize(getApplicationContext());
        // preferences must be set before isVipActive, hasActiveVam or isVip1Active run, because they
        // dereference it with no null check.
        preferences = getSharedPreferences("com.norsavan.book", MODE_PRIVATE);
        // Built from appContext, so it must stay below the line that assigns it.
        uuid = new DeviceInfo(appContext).getId().toString();
    }

    /**
     * Reads the whole data.json asset into one string. The buffer is sized from available() and
     * filled with a single read. Any IOException, including a missing asset, is printed and turned
     * into a null return, so callers must check for null.
     */
    public static String readDataJson() {
        String json = null;
        try {
            InputStream is = appContext.getAssets().open("data.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decoding explicitly as UTF-8 keeps non-ASCII text intact whatever the platform's
            // default charset is.
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Same steps as readDataJson, applied to the poem.json asset, with the same null return on
     * IOException.
     */
    public static String readPoemJson() {
        String json = null;
        try {
            InputStream is = appContext.getAssets().open("poem.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Sets the height to a fraction of the screen width: a width of 1080 with d 4 gives 270 px.
     * Screen.width stays 0 until initActivity runs, and until then the height comes out as
     * 0.
     */
    public static void scaleHeight(View view, float d) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (Screen.width / d);
        view.setLayoutParams(params);
    }

    /**
     * Sets the width to a fraction of the screen width: a width of 1080 with d 3 gives 360 px. It
     * is 0 before initActivity has run.
     */
    public static void scaleWidth(View view, float d, boolean isMatchParent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (Screen.width / d);
        view.setLayoutParams(params);
    }

    /**
     * Scales the default 14 by the ratio of a target width to the view's current width. With a
     * screen of 1080 and d 4 the target is 270 px, so a 540 px wide view gets 270 / 540 × 14 = 7,
     * which setTextSize(float) applies in sp. Before layout getWidth returns 0, and float division
     * then yields Infinity, or NaN when the target is also 0.
     */
    public static void setTextSizeRatio(TextView txt, float d) {
        float px = Screen.width / d;
        txt.setTextSize(px / txt.getWidth() * 14);
    }

    public static void logEvent(Context context, String tp, String item) {}

    /**
     * Groups digits in threes from the right by working on the reversed string. "1234567" reverses
     * to "7654321", commas go in at 3 and 7 to give "765,432,1", and reversing back yields
     * "1,234,567". A leading "-" stays outside the groups ("-123" gives "-123"); every other
     * character counts as a digit, so the input should otherwise be plain digits. Null gives "0".
     */
    public static String formatNumber(String number) {
        if (number != null) {
            StringBuilder sb = new StringBuilder(number).reverse();
            // The step is 4, not 3, because each inserted comma shifts every later position by
            // one. For a negative number the bound drops by one so no comma lands next to the
            // trailing "-": "-123" reverses to "321-", the bound is 3, and the loop never runs.
            for (int i = 3; i < sb.length() - (number.startsWith("-") ? 1 : 0); i += 4) {
                sb.insert(i, ",");
            }
            return sb.reverse().toString();
        } else {
            return "0";
        }
    }

    /**
     * Must run in an activity before scaleHeight, scaleWidth, setTextSizeRatio or any use of the
     * typefaces, since those read Screen.width and the typeface fields.
     */
    public static void initActivity(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Screen.width = displayMetrics.widthPixels;

        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/iran_sans.ttf");
        yekanTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/nyekan.ttf");
        nazaninTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/nazanin.ttf");
    }

    /**
     * Uses the application context rather than an activity, so it can be called from any class,
     * while no activity is showing.
     */
    public static void showMessage(String chk) {
        Toast.makeText(appContext, chk, Toast.LENGTH_LONG).show();
    }

    /**
     * Multiplies dp by the display density and truncates. At density 2.0, 16 dp gives 32 px; at
     * density 1.5, 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Returns the constant true, so any check made through it always passes.
     */
    public static boolean isAlwaysEnabled() { return true; }

    /**
     * Returns the constant false.
     */
    public static boolean isFreeVersion() { return false; }

    /**
     * The date path applies only when "ex_vip" differs from "0" and "isVIP" is at least 5. Both
     * "ex_vip" and "start_vip" must then hold three numeric parts split by "-", or parseInt and
     * the array index throw. Otherwise only isVIP values 1 to 3 count as active, so 0, 4, or 5 and
     * above with no expiry date return false.
     */
    public static boolean isVipActive() {
        if (!preferences.getString("ex_vip", "0").equals("0") && preferences.getInt("isVIP", 0) >= 5) {
            Calendar expire = Calendar.getInstance();
            // Calendar months are 0-based, so the stored month, 1 to 12, has 1 taken off;
            // "2024-03-15" becomes year 2024, MONTH 2, DATE 15.
            expire.set(Calendar.YEAR, Integer.parseInt(preferences.getString("ex_vip", "").split("-")[0]));
            expire.set(Calendar.MONTH, Integer.parseInt(preferences.getString("ex_vip", "").split("-")[1]) - 1);
            expire.set(Calendar.DATE, Integer.parseInt(preferences.getString("ex_vip", "").split("-")[2]));
            expire.set(Calendar.HOUR_OF_DAY, 0); expire.set(Calendar.MINUTE, 0); expire.set(Calendar.SECOND, 0); expire.set(Calendar.MILLISECOND, 0);
            Calendar start = Calendar.getInstance();
            start.set(Calendar.YEAR, Integer.parseInt(preferences.getString("start_vip", "").split("-")[0]));
            start.set(Calendar.MONTH, Integer.parseInt(preferences.getString("start_vip", "").split("-")[1]) - 1);
            start.set(Calendar.DATE, Integer.parseInt(preferences.getString("start_vip", "").split("-")[2]));
            start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0);
            Long days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - start.getTimeInMillis());
            Calendar today = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0); today.set(Calendar.MINUTE, 0); today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            // Both calendars are at midnight, so this counts whole days to expiry. With expiry
            // tomorrow it is 1 and the result is true; with expiry today it is 0 and the result is
            // false.
            days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - today.getTimeInMillis());
            return days > 0;
        }
        // Levels 1 to 3 need no expiry date at all.
        return (preferences.getInt("isVIP", 0) >= 1 && preferences.getInt("isVIP", 0) <= 3);
    }

    /**
     * Same date scheme as isVipActive, using the keys "ex_vam", "start_vam" and the lowercase
     * "isvam". Preference keys are case-sensitive, so they must match exactly. When the expiry
     * date is "0" or isvam is below 1, it returns false with no fallback level.
     */
    public static boolean hasActiveVam() {
        if (!preferences.getString("ex_vam", "0").equals("0") && preferences.getInt("isvam", 0) >= 1) {
            Calendar expire = Calendar.getInstance();
            expire.set(Calendar.YEAR, Integer.parseInt(preferences.getString("ex_vam", "").split("-")[0]));
            expire.set(Calendar.MONTH, Integer.parseInt(preferences.getString("ex_vam", "").split("-")[1]) - 1);
            expire.set(Calendar.DATE, Integer.parseInt(preferences.getString("ex_vam", "").split("-")[2]));
            expire.set(Calendar.HOUR_OF_DAY, 0); expire.set(Calendar.MINUTE, 0); expire.set(Calendar.SECOND, 0); expire.set(Calendar.MILLISECOND, 0);
            Calendar start = Calendar.getInstance();
            start.set(Calendar.YEAR, Integer.parseInt(preferences.getString("start_vam", "").split("-")[0]));
            start.set(Calendar.MONTH, Integer.parseInt(preferences.getString("start_vam", "").split("-")[1]) - 1);
            start.set(Calendar.DATE, Integer.parseInt(preferences.getString("start_vam", "").split("-")[2]));
            start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0);
            Long days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - start.getTimeInMillis());
            Calendar today = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0); today.set(Calendar.MINUTE, 0); today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - today.getTimeInMillis());
            return days > 0;
        }
        return false;
    }

    /**
     * Same date scheme again, using the keys "ex_vip1", "start_vip1" and "isVIP1". Any level of 1
     * or more enables the date check, and there is no fallback path without a date.
     */
    public static boolean isVip1Active() {
        if (!preferences.getString("ex_vip1", "0").equals("0") && preferences.getInt("isVIP1", 0) >= 1) {
            Calendar expire = Calendar.getInstance();
            expire.set(Calendar.YEAR, Integer.parseInt(preferences.getString("ex_vip1", "").split("-")[0]));
            expire.set(Calendar.MONTH, Integer.parseInt(preferences.getString("ex_vip1", "").split("-")[1]) - 1);
            expire.set(Calendar.DATE, Integer.parseInt(preferences.getString("ex_vip1", "").split("-")[2]));
            expire.set(Calendar.HOUR_OF_DAY, 0); expire.set(Calendar.MINUTE, 0); expire.set(Calendar.SECOND, 0); expire.set(Calendar.MILLISECOND, 0);
            Calendar start = Calendar.getInstance();
            start.set(Calendar.YEAR, Integer.parseInt(preferences.getString("start_vip1", "").split("-")[0]));
            start.set(Calendar.MONTH, Integer.parseInt(preferences.getString("start_vip1", "").split("-")[1]) - 1);
            start.set(Calendar.DATE, Integer.parseInt(preferences.getString("start_vip1", "").split("-")[2]));
            start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0);
            Long days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - start.getTimeInMillis());
            Calendar today = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0); today.set(Calendar.MINUTE, 0); today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MONTH, now.get(Calendar.MONTH));
            days = TimeUnit.MILLISECONDS.toDays(expire.getTimeInMillis() - today.getTimeInMillis());
            return days > 0;
        }
        return false;
    }

    // Screen width in pixels, set by initActivity
    public static class Screen {
        public static int width;
    }
}
