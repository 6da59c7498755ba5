/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day6Fragment extends DayFragment {

    public Day6Fragment() {
    }

    public Day6Fragment(String date) {
        super(date);
    }
}
