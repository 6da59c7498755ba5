/*
 * Holds one to-do entry's id, title, type letter, date and done flag.
 */
package com.norsavan.book.dolist.model;

public class TodoItem {
    public Integer id;
    public String title, type = "", date;
    public Boolean done;
}
