/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day4Fragment extends DayFragment {

    public Day4Fragment() {
    }

    public Day4Fragment(String date) {
        super(date);
    }
}
