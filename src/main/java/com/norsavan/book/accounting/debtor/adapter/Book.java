/*
 * Holds one account book's id and title; bookId starts at 0.
 */
package com.norsavan.book.accounting.debtor.adapter;

public class Book {
    public Integer bookId = 0;
    public String title;
}
