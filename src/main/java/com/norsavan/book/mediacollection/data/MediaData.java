/*
 * A static field shared by every screen in the process; it starts as an empty list and afterwards
 * holds whichever list was assigned last.
 */
package com.norsavan.book.mediacollection.data;

import com.norsavan.book.mediacollection.adapter.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound list the user last acted on: MediaAdapter points it at its own list when a row's
 * play button or the row is tapped, so the playing flags and ShowSound index that list.
 */
public class MediaData {
    public static List<MediaItem> mediaItems = new ArrayList<>();
}
