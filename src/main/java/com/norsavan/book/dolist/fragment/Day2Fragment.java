/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day2Fragment extends DayFragment {

    public Day2Fragment() {
    }

    public Day2Fragment(String date) {
        super(date);
    }
}
