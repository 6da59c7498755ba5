/*
 * Plain data holder for one bulletin; its public fields are filled directly by whichever code
 * parses or reads the row.
 */
package com.norsavan.book.bulletin.adapter;

/**
 * One bulletin, as Get_bulletin.php sends it and bulletin.db stores it (BulletinDatabaseHelper).
 * isShow is 0 until the bulletin has been shown, then 1.
 */
public class BulletinItem {
    public String id, title, subtitle, description, img, actionBtn, dateEntry, link, button;
    public int isShow;
}
