/*
 * Plain mutable record for one card; cardId starts at 0 and active at "0".
 */
package com.norsavan.book.accounting.visitcard.adapter;

public class VisitCard {
    public Integer cardId = 0;
    public String  databaseFileName;
    public String  backupFileName;
    public String  title;
    public String  note;
    public String active = "0";
    public Integer order;

}
