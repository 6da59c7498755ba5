/*
 * Wraps a single label string, returned unchanged by getValue.
 */
package com.norsavan.book.model2;

public class LabelHolder {
    String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getValue() {
        return label;
    }
}
