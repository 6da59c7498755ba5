/*
 * Plain data holder whose public fields are set while parsing and read by the lists and players;
 * only categories has a default, so it is empty rather than null where a list does not read it.
 */
package com.norsavan.book.mediacollection.adapter;

import java.io.Serializable;

/**
 * One row of Get_media.php (or of a Get_Media_Category.php section). typeMedia is "0" image,
 * "1" video, "2" sound, or an ad's action code; categories holds the badge codes joined by '|'
 * (empty where a list does not read them), tag the labels joined by '-'. An ad row carries its
 * picture's aspect ratio in lenTime. Serializable: lists of items travel in Intents ("allItem").
 */
public class MediaItem implements Serializable {
    public String rowId, media, typeMedia, coverVideo, categoryTitle, category, tag, lenTime;
    public String categories = "";
    public boolean isAd, bookmarked, selected, adFlag, playing;
}
