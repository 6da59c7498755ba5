/*
 * Event carrying an account id as text, posted when a card body is tapped.
 */
package com.norsavan.book.accounting.people.adapter;

public class OpenAccountEvent {

    String accountId="";

    public OpenAccountEvent(String id) {
        this.accountId = id;
    }

    public String getAccountId() {
        return this.accountId;
    }
}
