/*
 * Carries one debt entry's fields for the two list adapters; fields are public and all but
 * paidFlag start as null.
 */
package com.norsavan.book.accounting.debtor.adapter;

public class Transaction {
    public String name;
    public String familyName;
    public Long amount;
    public Integer code;
    public Integer debtorId;
    public Integer personId;
    public Integer multiplier;
    public Integer paidFlag = 0;
    public String address;
    public String note;
    public String date;
    public String imagePath;
}
