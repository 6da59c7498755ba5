/*
 * Data for one bank card: display title, icon resource id and link code.
 */
package com.norsavan.book.accounting.bank.adapter;

public class BankItem {
    public String title;
    public Integer iconRes;
    public String code;
}
