/*
 * A mutable bean for one reminder. Every field is a string except id and the two flags, so numeric
 * codes are kept as text and callers parse them. The alias getters have no setters of their own,
 * so setting a field through its main setter changes every alias that reads it.
 */
package com.norsavan.book.reminder.model;

/**
 * One reminder of util.ReminderStore. Several screens read a field under an older name; each such
 * alias returns the same field: getReminderId = getId, getRepeat = getKind, getLunarDate =
 * getRepeatType, getCategory = getRepeatValue, getDaysBefore = getType = getDayOffset, isLunar =
 * getVibrate, getNote = getAlarmId.
 */
public class Reminder {
    /**
     * 0 until setId is called.
     */
    private int id;
    private String title;
    /** Jalali "y/m/d". */
    private String date;
    /** "H:m". */
    private String time;
    /** 0 other, 1 meeting, 2 anniversary, 3 birthday. */
    private String kind;
    /** -1 none, 0 every N hours, 1 daily, 2 weekly, 3 monthly, 4 yearly. */
    private String repeatType;
    /** Hours for repeat type 0, weekday parity (0 all, 1, 2) for type 1. */
    private String repeatValue;
    /** Days before the date: 0 to 4. */
    private String dayOffset;
    /**
     * Both flags default to false until their setters run.
     */
    private boolean vibrate;
    private boolean sound;
    /** First ring, epoch ms. */
    private String alarmTime;
    private String alarmId;

    public int getId() {
        return id;
    }

    public int getReminderId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    /**
     * Stored as given; nothing here checks the Jalali y/m/d form.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    /**
     * Stored as given; nothing here checks the H:m form.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getKind() {
        return kind;
    }

    public String getRepeat() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public String getLunarDate() {
        return repeatType;
    }

    /**
     * Works together with repeatValue: type "0" with value "6" repeats every 6 hours, and type "1"
     * with value "0" repeats daily on all weekdays.
     */
    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatValue() {
        return repeatValue;
    }

    public String getCategory() {
        return repeatValue;
    }

    /**
     * The meaning depends on repeatType, so set both; for types 2 to 4 and -1 the comment above
     * gives it no use.
     */
    public void setRepeatValue(String repeatValue) {
        this.repeatValue = repeatValue;
    }

    public String getDayOffset() {
        return dayOffset;
    }

    public String getDaysBefore() {
        return dayOffset;
    }

    public String getType() {
        return dayOffset;
    }

    /**
     * Accepts any string; the 0..4 range is not enforced here.
     */
    public void setDayOffset(String dayOffset) {
        this.dayOffset = dayOffset;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public boolean isLunar() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean getSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * Kept as a string of epoch milliseconds; callers parse it as a long.
     */
    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getNote() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }
}
