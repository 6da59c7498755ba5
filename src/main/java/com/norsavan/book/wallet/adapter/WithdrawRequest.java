/*
 * Plain string holder for one row shown by WithdrawRequestAdapter.
 */
package com.norsavan.book.wallet.adapter;

public class WithdrawRequest {
    public String  price,state,date,bankName,bankAccount,description;
}
