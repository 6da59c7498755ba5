/*
 * Holds plain data for one tag; TagAdapter shows its text as a label.
 */
package com.norsavan.book.mediacollection.adapter;

public class TagItem {
    public String text;
}
