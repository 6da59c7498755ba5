/*
 * Plain mutable record of one cheque whose public fields are read directly by the list adapter and
 * the alarm screen; dueDate holds "year-month-day" text, or "0" when unset.
 */
package com.norsavan.book.accounting.cheque.model;

public class Cheque {
    public Integer chequeId;
    public Integer personId;
    public Integer kind;
    public Integer bankIndex;
    public String dueDate="";
    public String amount="";
    public String reference="";
    public Integer status;
    public Boolean alarmEnabled;
    public Boolean notifyEnabled;
    public String serial;
    public String accountNumber;
    public String owner;
    public String bankName;
    public String branch;
    public String bankIds;
    public String holderName;
    public String description;
    public String note;
    public String phone;
}
