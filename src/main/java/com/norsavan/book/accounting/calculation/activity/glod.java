/*
 * Gold jewellery price calculator screen. It reads a per-gram price, a weight split into whole and
 * fractional digits, and wage, seller-profit and tax percentages, then computes each component and
 * the total when the calculate button is tapped. The per-gram price can be filled from a server
 * request, which runs once when the screen is created and again from the inquiry button. The
 * calculate listener stores the amounts in fields, writes them into text views and passes them to
 * loadChart, which draws a pie chart in a WebView. The share button appears only after a
 * calculation; it renders the scroll view to a JPEG in the cache directory and offers it through a
 * share chooser.
 */
package com.norsavan.book.accounting.calculation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.accounting.cheque.CurrencyTextWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest calculation's inputs and results in fields that only the calculate listener
 * assigns; each tap overwrites them, and nothing else clears them.
 */
public class glod extends AppCompatActivity {

    EditText priceGoldInput;
    EditText weightWhole;
    EditText weightFraction;
    EditText wageInput;
    EditText profitInput;
    EditText taxInput;
    Button inquiryButton;
    LinearLayout calcButton;
    LinearLayout shareButton;
    TextView totalPriceView;
    /**
     * Weight in grams, built by joining the two weight fields around a decimal point; it feeds
     * both goldPrice and wageAmount.
     */
    Float goldWeight;
    /**
     * Per-gram price parsed with grouping commas removed, so "1,000,000" becomes 1000000.
     */
    long pricePerGram;
    Long goldPrice;
    Long wageAmount;
    Long profitAmount;
    Long taxAmount;
    Long totalPrice;
    /**
     * Used only to format amounts for log output.
     */
    NumberFormat formatter;

    /**
     * Reports only whether an active network is connected, not whether the server answers. A null
     * active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void shareImage(File file) {
        // The authority is the package name plus ".provider". It must match a declared
        // FileProvider, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Sends an attribution text along with the image. Receiving apps may use it or ignore it.
        intent.putExtra(Intent.EXTRA_TEXT,
                "منبع عکس: اپلیکیشن قاب موفقیت بخش حسابداری\n" +
                        "دریافت از www.app-site.example");
        startActivity(Intent.createChooser(intent, "Share Image File"));
    }

    /**
     * The four arguments are pasted unquoted into the JavaScript data array, so they must be
     * numeric strings. Their order, gold, tax, wage, seller profit, matches the labels and colors
     * in the page.
     */
    private void loadChart(String dataOne, String dataTow, String dataThree, String dataFour) {
        WebView chart = findViewById(R.id.WebView2);
        // Enable Javascript
        chart.getSettings().setJavaScriptEnabled(true);
        chart.getSettings().setAllowContentAccess(true);

        chart.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        chart.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        chart.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:78.0) Gecko/20100101 Firefox/78.0");
        chart.getSettings().setLoadWithOverviewMode(true);
        chart.getSettings().setUseWideViewPort(false);
        chart.getSettings().setAllowFileAccess(true);
        chart.getSettings().setAllowContentAccess(true);
        chart.getSettings().setAllowFileAccessFromFileURLs(true);
        chart.getSettings().setAllowUniversalAccessFromFileURLs(true);
        chart.getSettings().setDomStorageEnabled(true);
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(false);

        // Chart.min.js is referenced by a relative path and resolves against the base URL given to
        // loadDataWithBaseURL, which points at the chart assets folder. The font is loaded from
        // the fonts asset folder by an absolute file URL.
        String chartHtml = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<style >\n" +
                "@font-face {font-family: 'sans';src: url('file:///android_asset/fonts/iran_sans.ttf');}body{\n" +
                "\tdirection:rtl;\n" +
                "\tfont-family:'sans';\n" +
                "\tfont-size:12px;}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<canvas id=\"bar-chart-grouped\" width=\"1000\" height=\"1000\"></canvas>\n" +
                "<script type=\"text/javascript\" src=\"Chart.min.js\"></script>  \n" +
                "<script type=\"text/javascript\">\n" +
                "window.onload = function() {\n" +
                "\n" +
                "Chart.defaults.global.defaultFontFamily = 'sans';" +
                "Chart.defaults.global.defaultFontSize = 10;" +
                "new Chart(document.getElementById(\"bar-chart-grouped\"), {\n" +
                "    type: 'pie',\n" +
                "    data: {\n" +
                "      labels: [\"طلا\", \" مالیات\", \"کارمزد\", \" سود فروشنده\"],\n" +
                "      datasets: [{\n" +
                "        label: \"Population (millions)\",\n" +
                "        backgroundColor: [\"#ffa200\", \"#fa4a4a\",\"#32b941\",\"#c560fa\"],\n" +
                "        data: [" + dataOne + "," + dataTow + "," + dataThree + "," + dataFour + "]\n" +
                "      }]\n" +
                "    },\n" +
                "    options: {\n" +
                "      title: {\n" +
                "        display: false,\n" +
                "        text: 'Predicted world population (millions) in 2050'\n" +
                "      },\n" +
                "\t  legend:{\n" +
                "\t\tdisplay:false\n" +
                "\t  }\n" +
                ",\n" +
                "\t  animation: {\n" +
                "            duration:200\n" +
                "        }" +
                "    }\n" +
                "});\n" +
                "\n" +
                "\n" +
                "}\n" +
                "</script>\n" +
                "</body>\n" +
                "</html>";

        // WebView Load HTML file
        chart.loadDataWithBaseURL("file:///android_asset/chart/", chartHtml, "text/html", "UTF-8", null);
        // The chart container is made visible only here, so it stays hidden until the first
        // calculation.
        FrameLayout frameLayout = findViewById(R.id.chart_v);
        frameLayout.setVisibility(View.VISIBLE);
    }


    private void captureAndShare() {
        Bitmap bitmap = null;
        try {
            String nomeDiretorio = getCacheDir() + "/shot.jpg";
            View view = findViewById(R.id.scroll);
            view.setDrawingCacheEnabled(true);
            ScrollView scrollView = findViewById(R.id.scroll);
            // Uses the child's height rather than the ScrollView's own, so the capture covers
            // content scrolled out of view.
            int height = scrollView.getChildAt(0).getHeight();
            // Lays the view out at the full content size before building the cache, so the cached
            // bitmap spans the whole content and not just the visible viewport.
            view.layout(0, 0, scrollView.getChildAt(0).getWidth(), height);
            view.buildDrawingCache(true);

            // Copies the cached bitmap before the cache is disabled on the next line, because
            // disabling it discards the cached bitmap.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false); // clear drawing cache
            // The file name is fixed, so each share overwrites the previous shot in the cache
            // directory.
            File fileImage = new File(nomeDiretorio);
            FileOutputStream out = new FileOutputStream(fileImage);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            shareImage(fileImage);

        } catch (Throwable e) {
            // Any failure, such as a file error or a scroll view without a child, is only logged.
            // The user sees no message and no chooser opens.
            Log.i("shot", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glod);

        // setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.clac_pink2));
        }
        formatter = new DecimalFormat("#0");
        ImageView backBtn = findViewById(R.id.img_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        inquiryButton = findViewById(R.id.btn_inquiry);
        calcButton = findViewById(R.id.calc_btn);
        shareButton = findViewById(R.id.share_btn);
        priceGoldInput = findViewById(R.id.price_gold);
        weightWhole = findViewById(R.id.weight01);
        weightFraction = findViewById(R.id.weight02);
        wageInput = findViewById(R.id.wage);
        profitInput = findViewById(R.id.profit);
        taxInput = findViewById(R.id.tax);
        totalPriceView = findViewById(R.id.price_all_show);

        // Attaches a watcher with the "#,###" pattern. The calculation strips commas from this
        // field before parsing it.
        priceGoldInput.addTextChangedListener(new CurrencyTextWatcher(priceGoldInput, "#,###"));

        calcButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty fields are set to "0" in the views themselves, so the user sees
                        // the assumed value and the parses below get a number.
                        if (weightWhole.getText().length() <= 0) {
                            weightWhole.setText("0");
                        }
                        if (weightFraction.getText().length() <= 0) {
                            weightFraction.setText("0");
                        }
                        if (priceGoldInput.getText().length() <= 0) {
                            priceGoldInput.setText("0");
                        }
                        if (wageInput.getText().length() <= 0) {
                            wageInput.setText("0");
                        }
                        if (profitInput.getText().length() <= 0) {
                            profitInput.setText("0");
                        }
                        if (taxInput.getText().length() <= 0) {
                            taxInput.setText("0");
                        }
                        // The two parts are joined as decimal digits: whole "3" and fraction "5"
                        // give 3.5, and fraction "05" gives 3.05.
                        goldWeight = Float.parseFloat(weightWhole.getText() + "." + weightFraction.getText());
                        Log.i("MainGold", goldWeight + "");
                        // parseUnsignedLong rejects a sign or any other non-digit by throwing
                        // NumberFormatException, and this listener does not catch it.
                        pricePerGram = Long.parseUnsignedLong(priceGoldInput.getText().toString().replace(",", "") + "");
                        Log.i("MainGold_gram", pricePerGram + "");
                        // The product is computed in float, then truncated to a long. For example,
                        // 3.5 g at 1000000 gives 3500000.
                        goldPrice = new Float(goldWeight * pricePerGram).longValue();
                        Log.i("MainGold_price", formatter.format(goldPrice) + "");
                        // The percentage step uses long division and truncates before the weight
                        // is applied. With wage 7: 1000000 × 7 / 100 = 70000, and × 3.5 = 245000.
                        wageAmount = new Float(((pricePerGram * Long.valueOf(wageInput.getText().toString())) / 100) * goldWeight).longValue();
                        Log.i("MainGold_wage", formatter.format(wageAmount) + "");
                        // Profit is charged on gold plus wage, with the long division truncating.
                        // With profit 10: (3500000 + 245000) × 10 / 100 = 374500.
                        profitAmount = ((goldPrice + wageAmount) * (Integer.valueOf(profitInput.getText().toString())) / 100);
                        Log.i("MainGold_profit_", formatter.format(profitAmount) + "");
                        // Tax applies to gold, wage and profit together. With tax 9: 4119500 × 9 /
                        // 100 = 370755.
                        taxAmount = (((profitAmount + wageAmount + goldPrice) * (Integer.parseInt(taxInput.getText().toString()))) / 100);
                        Log.i("MainGold", BigDecimal.valueOf(taxAmount) + "");
                        // Continuing the example, the total is 3500000 + 245000 + 374500 + 370755
                        // = 4490255.
                        totalPrice = goldPrice + wageAmount + profitAmount + taxAmount;
                        Log.i("MainGold", totalPrice + "");
                        // The total is turned into a string through BigDecimal and then passed to
                        // G.formatNumber.
                        totalPriceView.setText("قیمت کلی طلا: " + G.formatNumber((BigDecimal.valueOf(totalPrice)) + "") + " ریال");

                        totalPriceView.setVisibility(View.VISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                        // Fills the per-component breakdown rows that sit beside the chart.
                        TextView price01 = findViewById(R.id.p_01);
                        price01.setText("طلا " + G.formatNumber((goldPrice) + "") + " ریال");

                        TextView price02 = findViewById(R.id.p_02);
                        price02.setText("مالیات " + G.formatNumber((taxAmount) + "") + " ریال");

                        TextView price03 = findViewById(R.id.p_03);
                        price03.setText("کارمزد " + G.formatNumber((wageAmount) + "") + " ریال");

                        TextView price04 = findViewById(R.id.p_04);
                        price04.setText("سود فروشنده " + G.formatNumber((profitAmount) + "") + " ریال");

                        // The argument order must match loadChart's label order: gold, tax, wage,
                        // profit.
                        loadChart(goldPrice + "", taxAmount + "", wageAmount + "", profitAmount + "");

                    }
                }
        );
        inquiryButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchGoldPrice();
                    }
                });

        // Requests the price once at startup, so the price field can be prefilled before the user
        // calculates.
        fetchGoldPrice();
        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captureAndShare();
                    }
                });

    }

    /**
     * Posts to the Get_Gold.php endpoint under G.baseUrl and writes the returned 18-karat per-gram
     * price into the price field. Without a connected network it shows a message and sends
     * nothing.
     */
    public void fetchGoldPrice() {

        if (isNetworkAvailable()) {
            // HTTP client with 8 second timeouts
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .writeTimeout(8, TimeUnit.SECONDS)
                    .build();
            // Built as a POST with no body parameters set here. The client above supplies the
            // 8-second timeouts.
            ANRequest.PostRequestBuilder getRequest = AndroidNetworking.post(G.baseUrl + "Get_Gold.php");
            getRequest.setPriority(Priority.MEDIUM);
            getRequest.setOkHttpClient(okHttpClient);
            getRequest.build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject period = null;
                            try {
                                Log.i("MainGold", response.toString());
                                // "current" is expected to be a string that holds JSON, so it is
                                // parsed a second time. A missing key makes getString throw
                                // JSONException, which the catch below logs.
                                if (!response.getString("current").isEmpty()) {
                                    JSONObject current = new JSONObject(response.getString("current"));
                                    if (current.length() > 0) {
                                        // Writing "p" into the price field replaces anything the
                                        // user typed.
                                        period = current.getJSONObject("geram18");
                                        priceGoldInput.setText(period.getString("p"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("json", e.toString());
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // This callback also covers timeouts and server errors, yet it always
                            // shows the no-internet message.
                            Log.i("main", anError.toString());
                            G.showMessage("اینترنت متصل نیست");
                        }
                    });
        } else {
            // Reached when isNetworkAvailable finds no connected network, so no request is made.
            G.showMessage("دستگاه شما به اینترنت متصل نیست!");
        }

    }
}
