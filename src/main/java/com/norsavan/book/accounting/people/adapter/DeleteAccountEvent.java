/*
 * Event carrying an account id as text, posted when a card's delete icon is tapped.
 */
package com.norsavan.book.accounting.people.adapter;

public class DeleteAccountEvent {

    String accountId="";

    public DeleteAccountEvent(String id) {
        this.accountId = id;
    }

    public String getAccountId() {
        return this.accountId;
    }
}
