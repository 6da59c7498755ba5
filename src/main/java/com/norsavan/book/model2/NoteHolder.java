/*
 * Wraps a single note string, returned unchanged by getValue.
 */
package com.norsavan.book.model2;

public class NoteHolder {
    String note;

    public NoteHolder(String note) {
        this.note = note;
    }

    public String getValue() {
        return note;
    }
}
