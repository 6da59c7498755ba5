/*
 * Plain data holder for a title, a note, an integer order and an integer priority, each with a
 * getter and setter pair; two further fields, unused and reserved, have setters only.
 */
package com.norsavan.book;

public class ItemModel {

 private String title;
 private String note;
    private int order;
    private int priority;
    private String unused;
    private int reserved;
 public String getTitle() {
  return title;
 }
 public void setTitle(String title) {
  this.title = title;
 }
 public String getNote() {
  return note;
 }
 public void setNote(String note) {
  this.note = note;
 }

    public void setUnused(String unusedVar) {
        this.unused = unusedVar;
    }

    public void setReserved(int unusedVar) {
        this.reserved = unusedVar;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
