/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day5Fragment extends DayFragment {

    public Day5Fragment() {
    }

    public Day5Fragment(String date) {
        super(date);
    }
}
