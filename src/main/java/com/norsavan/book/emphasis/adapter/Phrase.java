/*
 * One emphasis phrase; defaults give rowId and status "0" and an empty translation, leaving phrase
 * null.
 */
package com.norsavan.book.emphasis.adapter;

public class Phrase {

    public Integer id;
    public String phrase;
    public String rowId;
    public String status;
    public String translation;

    public Phrase() {

        this.id = 0;
        this.rowId = "0";
        this.translation = "";
        this.status = "0";
    }
}
