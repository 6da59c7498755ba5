/*
 * Plain mutable record for one target, filled through setters and read through getters by code
 * such as the adapter, with no validation or derived values. Fields left unset stay null, 0 or
 * false, so callers that split images, startDate or time need those set first. The amount is kept
 * as text and parsed by its readers, and percent is stored as given rather than computed from
 * dates.
 */
package com.norsavan.book.model3;

public class Target {

    /**
     * Row id from storage; together with key, it identifies the row the adapter deletes.
     */
    int id;

    /**
     * The adapter parses images as '#'-joined file names, startDate as three '/'-separated
     * numbers, and time as 'hour:minute'.
     */
    String title, description, images, note, category, key
            , amount, startDate, time;

    int count, percent;

    /**
     * finished, reminder and archived all default to false, and their getters use the get prefix
     * rather than is.
     */
    boolean reminder, archived, finished;


    public void setTime(String time) {
        this.time = time;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }


    public String getKey() {
        return key;
    }

    public String getAmount() {
        return amount;
    }

    public boolean getFinished() {
        return finished;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public int getPercent() {
        return percent;
    }

    public String getNote() {
        return note;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean getReminder() {
        return reminder;
    }

    public boolean getArchived() {
        return archived;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
