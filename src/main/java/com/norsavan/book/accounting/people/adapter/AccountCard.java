/*
 * Mutable record of one person's account, card and sheba numbers and bank.
 */
package com.norsavan.book.accounting.people.adapter;

public class AccountCard {

    public Integer id;
    public Integer bankIndex;
    public String accountNumber;
    public String cardNumber;
    public String shebaNumber;
    public Integer personId;

}
