/*
 * Holds one row of AlarmDatabase's Wake table, filled column by column through the setters by
 * getAlarm and getAllAlarms. Values stay as the strings they were stored as, so volume, snoozeNum
 * and countNum need parsing by their users.
 */
package com.norsavan.book.model2;

public class AlarmRecord {

    String musicType;
    String musicMemory;
    String musicStorage;
    /**
     * SQLite rowid, which addresses the row in deleteAlarm, updateState and replaceAlarm.
     */
    int rowId;
    String title;
    String time;
    String days;
    /**
     * Written from a Float, read back as text such as "0.5".
     */
    String volume;
    /**
     * Both flags are decoded from stored 1/0 values with > 0.
     */
    boolean increaseVolume;
    boolean snooze;
    String snoozeNum;
    String countNum;
    String songName;
    /**
     * Text form of the int request code that deleteAlarm parses to cancel the pending alarm.
     */
    String alarmId;
    /**
     * Enabled flag. It defaults to false and is set only by getAllAlarms.
     */
    boolean state;

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setState(boolean st) {
        this.state = st;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public String getCountNum() {
        return countNum;
    }

    public String getDays() {
        return days;
    }

    public String getMusicMemory() {
        return musicMemory;
    }

    public String getMusicStorage() {
        return musicStorage;
    }

    public String getMusicType() {
        return musicType;
    }

    public int getRowId() {
        return rowId;
    }

    public String getSnoozeNum() {
        return snoozeNum;
    }

    public String getSongName() {
        return songName;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getVolume() {
        return volume;
    }

    public boolean getState() {
        return state;
    }

    public boolean isIncreaseVolume() {
        return increaseVolume;
    }

    public boolean isSnooze() {
        return snooze;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public void setCountNum(String countNum) {
        this.countNum = countNum;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setIncreaseVolume(boolean increaseVolume) {
        this.increaseVolume = increaseVolume;
    }

    public void setMusicMemory(String musicMemory) {
        this.musicMemory = musicMemory;
    }

    public void setMusicStorage(String musicStorage) {
        this.musicStorage = musicStorage;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setSnooze(boolean snooze) {
        this.snooze = snooze;
    }

    public void setSnoozeNum(String snoozeNum) {
        this.snoozeNum = snoozeNum;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
