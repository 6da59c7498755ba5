/*
 * Mutable fields of one entry; imagePaths holds '#'-joined image file names.
 */
package com.norsavan.book.thanks.adapter;

public class ThanksItem
{
    public Integer id;
    public String title;
    public String description;
    public String imagePaths;
    public String category;
    public String notes="";

}
