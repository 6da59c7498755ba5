/*
 * Plain holder for one wallet transaction row's string fields, filled from JSON.
 */
package com.norsavan.book.wallet.adapter;

public class WalletEntry {
    public String  price,type,date,description;
}
