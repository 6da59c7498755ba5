/*
 * Lays out the whole text once with StaticLayout and walks its lines. A new page starts at the
 * first line whose bottom would pass the height, measured from the current page's top. Only the
 * page start offsets are kept; page ends and page text are derived from the next start.
 */
package com.norsavan.book;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the reader's text into pages that fit a view of the given size, with the view's paint
 * and line spacing. A page's end is its last character, one before the next page's start; the
 * pages keep the text's spans.
 */
public class TextPaginator {
    public final List<Integer> pageStarts = new ArrayList<>();
    private final CharSequence text;

    public TextPaginator(CharSequence text, int width, int height, TextPaint paint,
                         float spacingMult, float spacingExtra, boolean includePad) {
        this.text = text;
        pageStarts.add(0);
        // The width is kept at least 1, so a view that has not been measured yet still gives a
        // layout.
        StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 1),
                Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingExtra, includePad);
        int pageTop = 0;
        for (int line = 1; line < layout.getLineCount(); line++) {
            if (layout.getLineBottom(line) - pageTop > height) {
                pageStarts.add(layout.getLineStart(line));
                pageTop = layout.getLineTop(line);
            }
        }
    }

    public int getPageCount() {
        return pageStarts.size();
    }

    public int getPageTotal() {
        return pageStarts.size();
    }

    public int getPageStart(int page) {
        return pageStarts.get(page);
    }

    public int getPageEnd(int page) {
        // For the last page the end is text.length() - 1. Empty text gives -1, and getPage(0) then
        // returns an empty sequence.
        return (page + 1 < pageStarts.size() ? pageStarts.get(page + 1) : text.length()) - 1;
    }

    public CharSequence getPage(int page) {
        if (page < 0 || page >= pageStarts.size()) return null;
        return text.subSequence(getPageStart(page), getPageEnd(page) + 1);
    }
}
