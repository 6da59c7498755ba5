/*
 * Plain holder whose public fields are filled and read directly; it has no logic or checks.
 */
package com.norsavan.book.tv.adapter;

/**
 * One row of Get_tv.php, shown by TvCardAdapter and passed to viewTv as JSON.
 */
public class TvItem {
    public String rowId, title, description, dateEntry, smallImage, largeImage, category, link, typeLink, lenTime;
    public boolean bookmarked, isNew;
}
