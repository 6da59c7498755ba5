/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day1Fragment extends DayFragment {

    public Day1Fragment() {
    }

    public Day1Fragment(String date) {
        super(date);
    }
}
