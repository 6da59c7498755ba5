/*
 * Carries three values set once in the constructor. Each pair of getters returns the same field,
 * so either name gives the same answer.
 */
package com.norsavan.book.accounting.debtor.adapter;

/**
 * Posted by BookAdapter: the book's rowid as a string, its title, and the action (0 = pick the
 * book, 1 = edit it). Subscribers read the id as getId or getBookId and the action as getAction or
 * getType.
 */
public class BookSelectedEvent {

    String id="";
    String title="";
    /**
     * Kept exactly as given, with no check that it is 0 or 1.
     */
    int action=0;

    public BookSelectedEvent(String id,String title,int action) {
        this.id = id;
        this.title=title;
        this.action=action;
    }

    public String getId() {
        return this.id;
    }

    public String getBookId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public int getAction() {
        return this.action;
    }

    public int getType() {
        return this.action;
    }
}
