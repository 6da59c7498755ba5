/*
 * Wraps a single title string, returned unchanged by getValue.
 */
package com.norsavan.book.model2;

public class TitleHolder {
    String title;

    public TitleHolder(String title) {
        this.title = title;
    }

    public String getValue() {
        return title;
    }
}
