/*
 * Fills one ticket card row per item, reusing the recycled row view when the list supplies one.
 * Each getView call looks up the row's child views and sets the card padding by row position. It
 * then fills the title, date, message and id text, and picks the status badge and avatar icon from
 * numeric codes that the item holds as strings.
 */
package com.norsavan.book.ticket.newtheme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.book.R;
import com.norsavan.book.ticket.TicketItem2;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Binds each TicketItem2 onto a ticket card. The view fields are reassigned on every getView call,
 * so they only refer to the row being bound at that moment.
 */
public class TicketListAdapter extends ArrayAdapter<TicketItem2> {
    TextView titleView;
    TextView idView;
    TextView dateView;
    TextView lastMessageView;
    TextView statusView;
    FrameLayout newAlarmLayout;
    FrameLayout cardLayout;
    ImageView avatarView;

    private Context appContext;

    /**
     * Passes 0 as the layout resource; getView inflates ticket_cardview_n itself, so the
     * superclass layout id is not used.
     */
    public TicketListAdapter(Context context, ArrayList<TicketItem2> users) {
        super(context, 0, users);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        appContext = getContext();

        TicketItem2 item = getItem(position);

        // Inflates only when no recycled row is given, with attachToRoot false so the list, not
        // this call, attaches the row to parent.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ticket_cardview_n, parent, false);
        }

        // Converts dp to pixels with rounding. At density 2.0, pad_lr = (int)(10.5) = 10, pad_top
        // = (int)(20.5) = 20 and pad_top_m = (int)(6.5) = 6.
        float density = appContext.getResources().getDisplayMetrics().density;
        int pad_lr = (int) (5.0f * density + 0.5f);
        int pad_top = (int) (10.0f * density + 0.5f);
        int pad_top_m = (int) (3.0f * density + 0.5f);

        idView = (TextView) convertView.findViewById(R.id.rowid);
        titleView = (TextView) convertView.findViewById(R.id.title);
        statusView = (TextView) convertView.findViewById(R.id.status);
        dateView = (TextView) convertView.findViewById(R.id.datetime);
        lastMessageView = (TextView) convertView.findViewById(R.id.lastmessage);
        newAlarmLayout = (FrameLayout) convertView.findViewById(R.id.chat_new_alarm);
        avatarView = (ImageView) convertView.findViewById(R.id.avatar);
        cardLayout = (FrameLayout) convertView.findViewById(R.id.frm_cardview);


        // Only the first row gets the larger top padding; every later row gets the smaller one,
        // and no row gets bottom padding.
        if (position == 0) {

            cardLayout.setPadding(pad_lr, pad_top, pad_lr, 0);
        } else {

            cardLayout.setPadding(pad_lr, pad_top_m, pad_lr, 0);
        }


        titleView.setText(item.title);
        // A count of exactly "0" greys the title and hides chat_new_alarm. Any other string,
        // including an empty one, shows it with a black title, and a null count throws here.
        if (item.count.equals("0")) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.gray));
            newAlarmLayout.setVisibility(View.GONE);
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.black));
            newAlarmLayout.setVisibility(View.VISIBLE);
        }

        dateView.setText(item.dateSend + "   " + item.timeSend);
        // Java-style escapes in the description, such as backslash-n or backslash-u sequences, are
        // turned into the characters they stand for before display.
        lastMessageView.setText(StringEscapeUtils.unescapeJava(item.description));
        idView.setText(item.rowId);
        //status

        switch (Integer.parseInt(item.status)) {

            case 0:
                statusView.setText("بسته شد");
                statusView.setBackground(appContext.getResources().getDrawable(R.drawable.status_close));
                statusView.setTextColor(appContext.getResources().getColor(R.color.ticket_gray));
                break;

            case 1:
                statusView.setText("باز");
                statusView.setBackground(appContext.getResources().getDrawable(R.drawable.status_open));
                break;

            case 2:
                statusView.setText("پاسخ مشتری");
                statusView.setBackground(appContext.getResources().getDrawable(R.drawable.status_answer_user));
                statusView.setTextColor(appContext.getResources().getColor(R.color.ticket_orang));
                break;

            case 3:
                statusView.setText("پاسخ داده شد");
                statusView.setBackground(appContext.getResources().getDrawable(R.drawable.status_answer));
                statusView.setTextColor(appContext.getResources().getColor(R.color.ticket_green));
                break;

            case 4:
                statusView.setText("در حال بررسی");
                statusView.setBackground(appContext.getResources().getDrawable(R.drawable.status_process));
                statusView.setTextColor(appContext.getResources().getColor(R.color.ticket_red));
                break;
            default:

                break;
        }

        // Category "6" hides the badge entirely, even though the switch above has already styled
        // it.
        if (item.category.equals("6"))
            statusView.setVisibility(View.GONE);
        else
            statusView.setVisibility(View.VISIBLE);

        // typeSite picks the avatar drawable for codes 2, 5, 6, 7, 8 and 12. Other codes leave the
        // ImageView's current image, and non-numeric text throws NumberFormatException.
        switch (Integer.parseInt(item.typeSite)) {
            case 2:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_ic));
                break;
            case 5:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_mov_ic));
                break;
            case 6:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_hesab_ic));
                break;
            case 7:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_link_ic));
                break;
            case 8:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_media_ic));
                break;
            case 12:
                avatarView.setImageDrawable(appContext.getResources().getDrawable(R.drawable.ghab_market_ic));
                break;
            default:

                break;
        }


        return convertView;
    }

}
