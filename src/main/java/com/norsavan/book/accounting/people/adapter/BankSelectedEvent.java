/*
 * Event carrying the id and display name of a bank tapped in BankListAdapter; the constructor
 * overwrites both defaults.
 */
package com.norsavan.book.accounting.people.adapter;

public class BankSelectedEvent {

    Integer bankIndex=0;
    String bankName="";

    public BankSelectedEvent(Integer index,String bankName) {
        this.bankIndex = index;
        this.bankName=bankName;
    }

    public Integer getBankIndex() {
        return this.bankIndex;
    }

    public String getBankName() {
        return this.bankName;
    }
}
