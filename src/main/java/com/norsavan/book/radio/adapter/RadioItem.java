/*
 * Plain holder: the text fields stay strings as received, and the four flags default to false
 * until parsing sets them.
 */
package com.norsavan.book.radio.adapter;

/**
 * One row of Get_radio.php, shown by RadioCardAdapter. The flags are set while parsing: the file
 * is already under Download/ghab/radio, it is the one playing, it is bookmarked, it is newer than
 * the last visit.
 */
public class RadioItem {
    public String rowId, title, smallImage, dateCreate, category, lenTime, linkAudio, fileSize;
    public boolean downloaded, playing, bookmarked, newPost;
}
