/*
 * A to-do pager page; only the date handed to DayFragment differs.
 */
package com.norsavan.book.dolist.fragment;

public class Day3Fragment extends DayFragment {

    public Day3Fragment() {
    }

    public Day3Fragment(String date) {
        super(date);
    }
}
