/*
 * Shows one TV item in detail. It parses the JSON string that TvCardAdapter puts under the "data"
 * extra and fills the large image, texts and category icon from it. It keeps the row id, link,
 * bookmark flag and list position in fields for the click handlers. The link button and the large
 * image both open webShow with the stored link. The bookmark button edits a pipe-separated id list
 * in G.preferences under "tv_bookmark_list" and mirrors the change into MainActivity.tvItems at
 * the stored position. It then refreshes MainActivity.tvAdapter so the card list shows the new
 * state.
 */
package com.norsavan.book.tv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.webShow;

import org.json.JSONException;
import org.json.JSONObject;

public class viewTv extends AppCompatActivity {
    String data;
    ImageView largeImage,categoryIcon,backButton,bookmarkButton;
    TextView titleView,descriptionView,dateView,lengthView;
    RelativeLayout linkButton;
    /**
     * If parsing fails, link stays "", so webShow receives an empty link.
     */
    String rowId,link= "";
    boolean bookmarked = false;
    int position;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tv);
        // Get the Intent that started this activity and extract its extras
        Intent intent = getIntent();  Bundle extras = intent.getExtras();
        // Status and navigation bar colours can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bluedarkmain));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.bluedarkmain));
        }
        data = extras.getString("data");
        largeImage = findViewById(R.id.largimage);
        categoryIcon = findViewById(R.id.cateroty_icon);

        titleView  = findViewById(R.id.txt_label);
        descriptionView = findViewById(R.id.text_target);
        dateView = findViewById(R.id.time);
        lengthView = findViewById(R.id.lentime);
        backButton = findViewById(R.id.img_back);
        linkButton = findViewById(R.id.btn_link);
        bookmarkButton = findViewById(R.id.bookmark_main_btn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        try {
            // Input the Data into the JSON Object
            JSONObject jsonObject = new JSONObject(data);
            // Only an empty value falls back to the placeholder here, whereas the card needs more
            // than 5 characters before it loads an image.
            if(jsonObject.getString("largimage").length() > 0) {
                Glide.with(this).load(G.siteUrl+jsonObject.getString("largimage")).into(largeImage);
            } else {
                largeImage.setImageDrawable(getResources().getDrawable(R.drawable.blur_video));
            }
            rowId = jsonObject.getString("rowid");
            // This is the card's index in the list, and the bookmark handler uses it to update
            // MainActivity.tvItems.
            position = Integer.valueOf(jsonObject.getString("position"));
            titleView.setText(jsonObject.getString("title"));
            descriptionView.setText(jsonObject.getString("description"));
            dateView.setText(jsonObject.getString("dateentry"));
            lengthView.setText(jsonObject.getString("lentime"));
            link = jsonObject.getString("link");
            Boolean bookmark = jsonObject.getBoolean("is_bookmark");
            bookmarked = bookmark;
            // Full opacity marks a bookmarked item and 0.4 marks one that is not.
            if(bookmark) {
                bookmarkButton.setAlpha((float) 1.0);
            } else {
                bookmarkButton.setAlpha((float) 0.4);
            }
            // Each category shows its own icon, as on the card. Any other value keeps the layout's default icon.
            switch (jsonObject.getString("category")) {
                case  "1":
                    categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.tv_film_icon_white));
                    break;
                case  "2":
                    categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.tv_padcast_icon_white));
                    break;
                case  "3":
                    categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.tv_video_icon_white));
                    break;
                case  "4":
                    categoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.tv_say_icon_white));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // After a parse error the screen keeps the layout's defaults, and the fields keep
            // rowId null, position 0 and bookmarked false.
            e.printStackTrace();
            Log.i("json",e.toString());
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(viewTv.this, webShow.class);
                intent.putExtra("link", link);
                startActivity(intent);
            }
        });
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored list always starts with the sentinel "0", for example "0|12|40". The
                // pipe is escaped because split takes a regex.
                String itemPos = G.preferences.getString("tv_bookmark_list","0");
                String[] bookmarks = itemPos.split("\\|");
                int bookmarkIndex = -1;
                // The scan records the last index that matches the row id, or -1 if none does.
                for (int i = 0 ; i < bookmarks.length ; i++) {
                    if(bookmarks[i].equals(rowId)){
                        bookmarkIndex = i;
                    }
                }
                if(!bookmarked) {
                    // Appends only when the id is absent. Adding 7 to "0|12|40" gives "0|12|40|7".
                    // If the id is already stored, nothing changes and the button stays dimmed.
                    if (bookmarkIndex == -1) {
                        G.preferences.edit().putString("tv_bookmark_list", G.preferences.getString("tv_bookmark_list", "0") + "|" + rowId).apply();
                        MainActivity.tvItems.get(position).bookmarked = true;
                        bookmarkButton.setAlpha((float) 1.0);
                        bookmarked = true;
                    }
                } else {
                    // Removal resets the list to "0" and re-appends every other id, so removing 12
                    // from "0|12|40" leaves "0|40". Each append reads the value back, which works
                    // because apply updates the in-memory preferences at once.
                    G.preferences.edit().putString("tv_bookmark_list", "0").apply();
                    for (int i = 0 ; i < bookmarks.length ; i++) {
                        if(!bookmarks[i].equals(rowId) && !bookmarks[i].equals("0")) {
                            G.preferences.edit().putString("tv_bookmark_list", G.preferences.getString("tv_bookmark_list", "0") + "|" +bookmarks[i]).apply();
                        }
                    }
                    bookmarkButton.setAlpha((float) 0.4);
                    MainActivity.tvItems.get(position).bookmarked = false;
                    bookmarked = false;
                    Log.i("bookmark",G.preferences.getString("radio_bookmark_list","0"));
                }
                // Makes the adapter rebind its cards, so the bookmark icons reflect the updated
                // flags.
                MainActivity.tvAdapter.notifyDataSetChanged();
            }
        });
        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the link button's handler, so tapping the image also opens webShow with
                // the stored link.
                linkButton.callOnClick();
            }
        });
    }
}
