/*
 * Plain data holder for one installment contract. The adapter reads its contractId, kind,
 * iconIndex, title, startDate (yyyy-MM-dd), totalPrice and installmentCount.
 */
package com.norsavan.book.accounting.installments.adapter;

public class Contract {

    public Integer contractId;
    public Integer kind;
    public Integer iconIndex;
    public String title;
    public String startDate;
    public String totalPrice;
    public String otherText;
    public Integer extraNumber;
    public String extraName;
    public String extraText;
    public Integer installmentCount;
    public Integer extraCount;
    public String note;
    public Boolean flag;
}
