/*
 * Binds each RadioItem to a card row of a list. It fills in the text fields, loads the item's
 * image with Glide from G.siteUrl plus the item's path, and maps category codes "1" to "5" to a
 * label and an icon. It also sets the alpha of three overlapping Lottie views to show the play,
 * downloaded or playing state. The click handlers on the image and the download frame call
 * playTrack on the hosting RadioMainActivity. The bookmark button calls updateBookmark and writes
 * the flag into RadioMainActivity.radioItems at the same position. The adapter's context must be a
 * RadioMainActivity for these casts to hold.
 */
package com.norsavan.book.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.norsavan.book.G;
import com.norsavan.book.R;
import com.norsavan.book.radio.RadioMainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioCardAdapter extends ArrayAdapter<RadioItem> {

  /**
   * These view fields are reassigned on every getView call and so hold only the last bound row.
   * The listeners below capture the item and the position instead of these fields.
   */
  TextView titleView;
  TextView dateView;
  TextView sizeView;
  TextView durationView;
  TextView categoryView;
  ImageView smallImageView;
  ImageView categoryIcon;
  ImageView bookmarkButton ;
  LottieAnimationView playButton;
  LottieAnimationView downloadButton;
  LottieAnimationView playingButton;
  FrameLayout downloadFrame;
  RelativeLayout cardLayout;
  private Context appContext;

  /**
   * The resource id is 0 because getView inflates radio_cardview itself.
   */
  public RadioCardAdapter(Context context, ArrayList<RadioItem> posts) {
    super(context, 0, posts);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    appContext = getContext();
    final RadioItem item = getItem(position);

    // A recycled card still shows the previous row's state, which is why each visible property is
    // set again below.
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.radio_cardview, parent, false);
    }

    TextView rowIdView = convertView.findViewById(R.id.rowid);
    titleView = convertView.findViewById(R.id.title);
    dateView = convertView.findViewById(R.id.datecreate);
    sizeView = convertView.findViewById(R.id.filesize);
    categoryView = convertView.findViewById(R.id.cateroty_title);
    durationView = convertView.findViewById(R.id.time);
    categoryIcon = convertView.findViewById(R.id.cateroty_icon);
    smallImageView = convertView.findViewById(R.id.smallimage);
    playButton = convertView.findViewById(R.id.btn_paly);
    downloadButton = convertView.findViewById(R.id.btn_download);
    playingButton = convertView.findViewById(R.id.btn_playing);
    cardLayout = convertView.findViewById(R.id.frm_cardview);
    CardView cardImage = convertView.findViewById(R.id.card_img);
    downloadFrame = convertView.findViewById(R.id.download_audio);
    bookmarkButton = convertView.findViewById(R.id.bookmark_btn);

    G.dpToPx(10);

    // Converts dp to px with rounding. With a density of 2.0, pxTop = 20, pxBotton = 50 and pxLast
    // = 60.
    final float scale = appContext.getResources().getDisplayMetrics().density;
    int pxTop = (int) (10 * scale + 0.5f);
    int pxBotton = (int) (25 * scale + 0.5f);

    int pxLast = (int) (30 * scale + 0.5f);

    // The first row gets 25dp of top padding; every other row gets 10dp.
    if(position == 0)
      cardLayout.setPadding(pxTop,pxBotton,pxTop,0);
    else
      cardLayout.setPadding(pxTop,pxTop,pxTop,0);

    // Compares against the static radioItems size, so this adapter must be backed by that same
    // list. Extra bottom padding is given to the last row only when the list has at least five
    // rows.
    if(position == RadioMainActivity.radioItems.size() -1 && position > 3)
      cardLayout.setPadding(pxTop,pxTop,pxTop,pxLast);

    if(item.newPost)
      ((TextView) convertView.findViewById(R.id.new_post)).setVisibility(View.VISIBLE);
    else
      ((TextView) convertView.findViewById(R.id.new_post)).setVisibility(View.GONE);

    titleView.setText(item.title);
    dateView.setText(item.dateCreate);
    durationView.setText(item.lenTime);
    sizeView.setText(item.fileSize + " مگابایت");

    //set image...

    Glide.with(appContext).load(G.siteUrl + item.smallImage).into(smallImageView);

    // set category properties
    switch (item.category) {
      case "1":
        categoryView.setText("پادکست");
        categoryIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_padkast_brown));
        break;
      case "2":
        categoryView.setText("سخنرانی");
        categoryIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_say_brown));
        break;
      case "3":
        categoryView.setText("مدیتیشن");
        categoryIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_med_brown));
        break;
      case "4":
        categoryView.setText("آهنگ");
        categoryIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_music_brown));
        break;
      case "5":
        categoryView.setText("ورزش");
        categoryIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_sport_brown));
        break;
    }

    // set Buttons State!
    if(item.bookmarked)
      bookmarkButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_mark));
    else
      bookmarkButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.radio_unmark));

    // check if file is downloaded
    if(item.downloaded){
      // A downloaded item shows only the download view, at half alpha. Otherwise only the play
      // view shows, at 0.6.
      playButton.setAlpha(0f);
      playingButton.setAlpha(0f);
      downloadButton.setAlpha(0.5f);
    }
    else{
      playButton.setAlpha(0.6f);
      playingButton.setAlpha(0f);
      downloadButton.setAlpha(0f);
    }

    // check if file is playing
    if(item.playing) {
      // The playing state overrides both cases above: only the playing view stays visible.
      playButton.setAlpha(0f);
      playingButton.setAlpha(.7f);
      downloadButton.setAlpha(0f);
    }

    // Tapping the image starts playback of the item's linkAudio through the host activity.
    smallImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          JSONObject newdt = new JSONObject();
          newdt.put("rowid",item.rowId);
          newdt.put("title",item.title);
          newdt.put("smallimage",item.smallImage);
          newdt.put("datecreate",item.dateCreate);
          newdt.put("category",item.category);
          newdt.put("lentime",item.lenTime);
          newdt.put("linkaudio",item.linkAudio);

          ((RadioMainActivity) getContext()).playTrack(item.linkAudio);

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });


    downloadFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A downloaded item only shows a message with its storage folder. Otherwise playback
        // starts, as with the image tap.
        if(item.downloaded)
          G.showMessage("فایل مورد نظر در مسیر زیر قرار دارد.\nstorag/download/ghab/radio");
        else
          ((RadioMainActivity) getContext()).playTrack(item.linkAudio);

      }
    });

    bookmarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // add or remove from book mark...
        if(item.bookmarked) {
          ((RadioMainActivity) getContext()).updateBookmark(item.rowId,false);
          // Updates the shared list at the position bound when this view was built. The bookmark
          // icon itself changes only when the row is bound again.
          RadioMainActivity.radioItems.get(position).bookmarked = false;
        }
        else {
          ((RadioMainActivity) getContext()).updateBookmark(item.rowId,true);
          RadioMainActivity.radioItems.get(position).bookmarked = true;

        }
      }
    });


    return convertView;
  }

}
