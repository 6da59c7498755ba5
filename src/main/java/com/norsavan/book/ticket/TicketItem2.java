/*
 * Plain holder; every field, including the count and category codes, stays a string as received.
 */
package com.norsavan.book.ticket;

/**
 * One ticket of Get_Ticket_User.php: count "0" means nothing unread, category "6" hides the
 * unread badge, typeSite names the app the ticket is about.
 */
public class TicketItem2 {
    public String rowId, title, dateSend, timeSend, status, description, category, count, typeSite;
}
