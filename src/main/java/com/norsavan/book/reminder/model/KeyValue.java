/*
 * An immutable pair: both strings are fixed in the constructor and read back only through the two
 * getters.
 */
package com.norsavan.book.reminder.model;

/**
 * The delete event of the reminder list: label is the reminder id and value its alarm id.
 */
public class KeyValue {
    private final String label;
    private final String value;

    public KeyValue(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
