/*
 * Holds two strings set in the constructor and read back through getFirst and getSecond.
 */
package com.norsavan.book.model2;

public class StringPair {
    String first;
    String second;
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
    public String getSecond() {
        return second;
    }
    public String getFirst() {
        return first;
    }
}
