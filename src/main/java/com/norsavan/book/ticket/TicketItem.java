/*
 * Plain holder of ticket row fields; the new-alarm flag starts false and the alarm state starts at
 * zero.
 */
package com.norsavan.book.ticket;

public class TicketItem {
    public String rowId;
    public String date, time, status;
    public String title, lastMessage;
    public Boolean hasNewAlarm = false;
    public Float alarmState = 0F;

}
