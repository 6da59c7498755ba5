/*
 * Builds one row of the ticket conversation list for each TicketItem. It picks one of two card
 * layouts from the item's lastMessage flag, then shows text, an image or a video frame based on
 * its status code. Image rows read the file from the app's external files "ghab" folder when it
 * exists, and otherwise load it from the site's ticket image URL through Glide. Video rows show a
 * circular upload progress driven by the item's hasNewAlarm and alarmState, which the activity
 * changes while an upload runs.
 */
package com.norsavan.book.ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.norsavan.book.G;
import com.norsavan.book.R;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class TicketAdapter extends ArrayAdapter<TicketItem> {

    /**
     * These view fields are overwritten by every getView call, so they only ever refer to the row
     * built most recently.
     */
    TextView messageView;
    TextView dateTimeView;
    ImageView imageView;
    CircularProgressBar uploadProgress;
    private TicketItem currentItem;
    /**
     * Reassigned on every getView call. Glide uses it below.
     */
    private Context context;
    private FrameLayout videoFrame;

    /**
     * The layout resource is passed as 0 because getView inflates its own layouts. The list given
     * here is the one the activity appends to, so its notifyDataSetChanged calls rebuild these
     * rows.
     */
    public TicketAdapter(Context context, ArrayList<TicketItem> chatItems) {
        super(context, 0, chatItems);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,
                        @NonNull ViewGroup parent) {
        context = getContext();
        currentItem = getItem(position);
        View listItemView = null;

        // A lastMessage of "1" selects myticket_cardview and any other value selects
        // outticket_cardview. convertView is never reused, so each call inflates a new view.
        if (currentItem.lastMessage.equals("1")) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.myticket_cardview, parent, false);
        } else {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.outticket_cardview, parent, false);
        }

        // Tags the row with its rowId, which is "0" for items the activity adds locally before
        // their upload finishes.
        listItemView.setTag(currentItem.rowId);

        messageView = listItemView.findViewById(R.id.msg);
        dateTimeView = listItemView.findViewById(R.id.ock);
        ImageView recIcon = listItemView.findViewById(R.id.recd);
        imageView = listItemView.findViewById(R.id.image);
        videoFrame = listItemView.findViewById(R.id.video);
        uploadProgress = listItemView.findViewById(R.id.upload_progress);

        // Status "0" shows text, "1" an image and "2" a video frame; any other value makes none of
        // these views visible here.
        switch (currentItem.status) {
            case "0": {
                messageView.setVisibility(View.VISIBLE);
                // Messages are sent Java-escaped, so unescapeJava turns sequences such as a
                // backslash followed by n back into the characters they encode before display.
                messageView.setText(StringEscapeUtils.unescapeJava(currentItem.title.toString()));
                break;
            }
            case "1":
                imageView.setVisibility(View.VISIBLE);
                // A positive rowId marks a row that came back from the server. The local copy is
                // preferred, and the remote URL is used only when that file is absent. parseInt
                // throws on a non-numeric rowId.
                if (Integer.parseInt(currentItem.rowId) > 0) {
                    final String filePath=getContext().getExternalFilesDir(null)+"/ghab/"+currentItem.title;
                    File file=new File(filePath);
                    if(file.exists())
                    {
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        imageView.setImageBitmap(bitmap);
                    }
                    else
                    {
                        Glide
                                .with(context)
                                .load(G.siteUrl+"media/ticket/image/"+currentItem.title)
                                .into(imageView);
                    }
                } else {
                    // A rowId of 0 or less means the image exists only on the device. decodeFile
                    // returns null for a missing or undecodable file, which leaves the ImageView
                    // empty.
                    final String filePath=getContext().getExternalFilesDir(null)
                            +"/ghab/"+currentItem.title;
                    File file=new File(filePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    imageView.setImageBitmap(bitmap);
                }

                break;
            case "2":
                videoFrame.setVisibility(View.VISIBLE);
                // The progress bar is visible only while hasNewAlarm is true. alarmState is the 0
                // to 100 percentage written by the upload progress listener.
                if (currentItem.hasNewAlarm) {
                    uploadProgress.setVisibility(View.VISIBLE);
                    uploadProgress.setProgress(currentItem.alarmState);
                    Log.i("uploading", currentItem.alarmState + " as " + position);
                } else {
                    uploadProgress.setVisibility(View.GONE);
                }
                break;
        }
        // Date and time are shown together, separated by " - ", for both sent and received rows.
        dateTimeView.setText(currentItem.date.toString() + " - " + currentItem.time.toString());
        return listItemView;
    }
}
