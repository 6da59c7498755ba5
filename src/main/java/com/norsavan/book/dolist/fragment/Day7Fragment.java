/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day7Fragment extends DayFragment {

    public Day7Fragment() {
    }

    public Day7Fragment(String date) {
        super(date);
    }
}
