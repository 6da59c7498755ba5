/*
 * A mutable row holder. Its numbers stay as the strings received, and only bookmarked and type
 * have typed values.
 */
package com.norsavan.book.accounting.loan.adapter;

/**
 * One loan row of Get_Loan.php; image is a path under G.siteUrl. type 0 is a row of the loan
 * list, 1 a row of Bookmarks (the adapter calls back into that screen).
 */
public class LoanItem {
    public String rowId;
    public String image;
    public String maxAmount;
    public String category;
    public String installmentNum;
    public String sepordehNeed;
    public String sod;
    public String blocked;
    public boolean bookmarked;
    /**
     * Defaults to 0, a row of the loan list, when it is not set.
     */
    public int type;
}
