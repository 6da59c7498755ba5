/*
 * Fills ticket_cardview rows for a list adapter from TicketItem2 objects. getView reuses a
 * recycled row view when one is passed, looks up its child views, then writes the title, read
 * state, send date and time, unescaped last message, row id and a status badge. The view fields
 * are overwritten on each call, so they only refer to the row being bound at that moment.
 */
package com.norsavan.book.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norsavan.book.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class TicketAdapter2 extends ArrayAdapter<TicketItem2> {
    private Context context = null;

    TextView rowIdView, titleView, statusView, datetimeView, lastMessageView;
    FrameLayout newAlarmView;


    /**
     * Resource id 0 is passed because getView inflates the row layout itself rather than relying
     * on ArrayAdapter to do it.
     */
    public TicketAdapter2(Context context, ArrayList<TicketItem2> users) {
        super(context, 0, users);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        context = getContext();

        // Get the data item for this position
        TicketItem2 ticket = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ticket_cardview, parent, false);
        }
        // Lookup view for data population
        rowIdView = (TextView) convertView.findViewById(R.id.rowid);
        titleView = (TextView) convertView.findViewById(R.id.title);
        statusView = (TextView) convertView.findViewById(R.id.status);
        datetimeView = (TextView) convertView.findViewById(R.id.datetime);
        lastMessageView = (TextView) convertView.findViewById(R.id.lastmessage);
        newAlarmView = (FrameLayout) convertView.findViewById(R.id.chat_new_alarm);
        // Populate the data into the template view using the data object
        titleView.setText(ticket.title);
        // A count of exactly "0" marks the ticket as read, giving a gray title and a hidden alarm
        // frame; any other string, for example "3", gives a black title and a visible alarm frame.
        if (ticket.count.equals("0")) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.gray));
            newAlarmView.setVisibility(View.GONE);
        } else {
            titleView.setTextColor(getContext().getResources().getColor(R.color.black));
            newAlarmView.setVisibility(View.VISIBLE);
        }
        datetimeView.setText("تاریخ : " + ticket.dateSend + "   " + "ساعت : " + ticket.timeSend);
        // Java escape sequences stored in the text are turned back into characters, so a backslash
        // followed by n becomes a line break.
        lastMessageView.setText(StringEscapeUtils.unescapeJava(ticket.description));
        rowIdView.setText(ticket.rowId);
        // The status string must parse as an integer, or parseInt throws NumberFormatException;
        // numbers outside 0 to 4 match no case and leave the status view as it is.
        switch (Integer.parseInt(ticket.status)) {
            case 0:
                statusView.setText("بسته شد");
                statusView.setBackground(context.getResources().getDrawable(R.drawable.status_close));
                statusView.setTextColor(context.getResources().getColor(R.color.ticket_gray));
                break;
            case 1:
                statusView.setText("باز");
                statusView.setBackground(context.getResources().getDrawable(R.drawable.status_open));
                break;

            case 2:
                statusView.setText("پاسخ مشتری");
                statusView.setBackground(context.getResources().getDrawable(R.drawable.status_answer_user));
                statusView.setTextColor(context.getResources().getColor(R.color.ticket_orang));

                break;
            case 3:
                statusView.setText("پاسخ داده شد");
                statusView.setBackground(context.getResources().getDrawable(R.drawable.status_answer));
                statusView.setTextColor(context.getResources().getColor(R.color.ticket_green));

                break;
            case 4:
                statusView.setText("در حال بررسی");
                statusView.setBackground(context.getResources().getDrawable(R.drawable.status_process));
                statusView.setTextColor(context.getResources().getColor(R.color.ticket_red));

                break;
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
