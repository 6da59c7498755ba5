/*
 * Mutable people row; bankIds is comma-separated 1-based bank indexes, empty meaning none.
 */
package com.norsavan.book.accounting.people.adapter;

public class PersonItem {
    public Integer personId;
    public String fullName;
    public String mobile;
    public String photoPath;
    public Integer bookmarked=0;
    public String bankIds="";
}
