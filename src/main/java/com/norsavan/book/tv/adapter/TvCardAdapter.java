/*
 * Binds each TvItem to a tv_cardview card. It fills the text, thumbnail, bookmark icon, new badge
 * and category label and icon, and it sets the card padding from the item's position. Tapping the
 * thumbnail packs the item into a JSON string and opens viewTv with it under the "data" extra.
 * viewTv reads the same keys back, so the key names in both files must match. Tapping the bookmark
 * icon passes the row id and the new state to the hosting MainActivity and flips the flag in
 * MainActivity.tvItems at the same position. This only works while the adapter's context is a
 * MainActivity and the list order matches tvItems.
 */
package com.norsavan.book.tv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.tv.MainActivity;
import com.norsavan.book.tv.viewTv;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TvCardAdapter extends ArrayAdapter<TvItem> {
    /**
     * Overwritten on each getView call. Used to start viewTv from the image click.
     */
    private Context appContext;
   /**
    * These view fields are reassigned on every getView call, so they only point at the card being
    * bound right now. The click listeners rely on the final locals item and position instead.
    */
   TextView titleView,descriptionView,categoryTitleView,timeView;
   ImageView categoryIconView,bookmarkView,smallImageView;
   RelativeLayout cardFrame;
    public TvCardAdapter(Context context, ArrayList<TvItem> items) {
        // Passes 0 as the layout resource because getView inflates tv_cardview itself.
        super(context, 0, items);
    }
    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        appContext = getContext();
        final TvItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A recycled view keeps whatever the previous item set, so every property below is set
            // on both branches.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tv_cardview, parent, false);
        }
        // Lookup view for data population
        TextView rowId = convertView.findViewById(R.id.rowid);
        titleView = convertView.findViewById(R.id.title);
        descriptionView = convertView.findViewById(R.id.description);
        categoryTitleView = convertView.findViewById(R.id.cateroty_title);
        timeView = convertView.findViewById(R.id.time);
        categoryIconView = convertView.findViewById(R.id.cateroty_icon);
        smallImageView = convertView.findViewById(R.id.smallimage);
        cardFrame = convertView.findViewById(R.id.frm_cardview);
        bookmarkView = convertView.findViewById(R.id.bookmark_btn);

        // Setup Margins
        G.dpToPx(10);
        // The dp values are converted to pixels and rounded to the nearest pixel. At a density of
        // 2.0, 10*2+0.5 = 20.5 gives 20 px and 25*2+0.5 = 50.5 gives 50 px.
        final float scale = appContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (10*scale + 0.5f);
        int mediumMargin = (int) (25*scale + 0.5f);

        // Only the first card gets the larger top padding.
        if(position == 0) {
            cardFrame.setPadding(dpAsPixels,mediumMargin,dpAsPixels,0);
        } else {
            cardFrame.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,0);
        }
        Log.i("tv",MainActivity.initialTab + "");
        // Extra bottom padding goes only on the card at index initialTab - 1, and only past index
        // 3. With initialTab 10, card 9 gets 25 dp below it, while card 2 never does.
        if(position == MainActivity.initialTab - 1 && position > 3) {
            cardFrame.setPadding(dpAsPixels,dpAsPixels,dpAsPixels,mediumMargin);
        }





        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Populate the data into the template view using the data object
        titleView.setText(item.title);
        descriptionView.setText(item.description);
        timeView.setText(item.lenTime);
        // A path longer than 5 characters is loaded from G.siteUrl plus the path. Shorter values,
        // including an empty one, show the blur_video placeholder.
        if(item.smallImage.length() > 5 ) {
            Glide.with(appContext).load(G.siteUrl + item.smallImage).into(smallImageView);
        } else {
            smallImageView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.blur_video));
        }
        if(item.bookmarked) {
            bookmarkView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_mark));
        } else {
            bookmarkView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_unmark));
        }
        if(item.isNew) {
            ((TextView) convertView.findViewById(R.id.new_post)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView.findViewById(R.id.new_post)).setVisibility(View.GONE);
        }
        // Category codes "1" to "4" set a label and a light icon. Any other code leaves the label
        // and icon that the recycled view already had.
        switch (item.category) {
            case  "1":
                categoryTitleView.setText("فیلم سینمایی");
                categoryIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_film_icon_light));
                break;
            case  "2":
                categoryTitleView.setText("پادکست");
                categoryIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_padcast_icon_light));
                break;
            case  "3":
                categoryTitleView.setText("موزیک ویدئو");
                categoryIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_video_icon_light));
                break;
            case  "4":
                categoryTitleView.setText("سخنرانی");
                categoryIconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tv_say_icon_light));
                break;
            default:
                break;
        }

        smallImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Create the Object data to put to the intent
                    JSONObject jsonObject = new JSONObject();
                    // The "largimage" key spelling is the one viewTv reads back.
                    jsonObject.put("rowid",item.rowId);
                    jsonObject.put("title",item.title);
                    jsonObject.put("description",item.description);
                    jsonObject.put("dateentry",item.dateEntry);
                    jsonObject.put("smallimage",item.smallImage);
                    jsonObject.put("largimage",item.largeImage);
                    jsonObject.put("category",item.category);
                    jsonObject.put("link",item.link);
                    jsonObject.put("typelink",item.typeLink);
                    jsonObject.put("lentime",item.lenTime);
                    jsonObject.put("is_bookmark",item.bookmarked);
                    // The position is stored as a string. viewTv parses it with Integer.valueOf
                    // and uses it as an index into MainActivity.tvItems.
                    jsonObject.put("position","" + position);
                    Intent intent = new Intent(view.getContext(), viewTv.class);
                    intent.putExtra("data", jsonObject.toString()); // Pass the item as a JSON string
                    appContext.startActivity(intent);

                } catch (JSONException e) {
                    // If building the JSON fails, no activity is started.
                    e.printStackTrace();
                }
            }
        });
        bookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of the item's flag at click time. The icon itself
                // is not redrawn here.
                if(item.bookmarked) {
                    ((MainActivity)getContext()).updateBookmark(item.rowId,false);
                    MainActivity.tvItems.get(position).bookmarked = false;
                } else {
                    ((MainActivity)getContext()).updateBookmark(item.rowId,true);
                    MainActivity.tvItems.get(position).bookmarked = true;
                }
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
