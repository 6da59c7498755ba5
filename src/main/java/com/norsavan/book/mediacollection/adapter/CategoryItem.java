/*
 * Holds plain data for one category row; the adapters here show its title and cover image.
 */
package com.norsavan.book.mediacollection.adapter;

public class CategoryItem {
    public String key;
    public String title;
    public String cover;
}
