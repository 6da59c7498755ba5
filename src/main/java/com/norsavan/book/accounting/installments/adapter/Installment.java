/*
 * Plain data holder for one installment row and its payment state.
 */
package com.norsavan.book.accounting.installments.adapter;

public class Installment {
    public Integer id;
    public Long time;
    public String amount;
    public String dueDate;
    public String paidDate;
    public Boolean paid;
}
