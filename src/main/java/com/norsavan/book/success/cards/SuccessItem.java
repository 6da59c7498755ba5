/*
 * Plain holder for one success record; type defaults to "0", description to empty.
 */
package com.norsavan.book.success.cards;

public class SuccessItem {

    public String title, type, description, subtitle;
    public String imagePath;
    public Integer id;

    public SuccessItem() {
        type = "0";
        description = "";
    }

}
