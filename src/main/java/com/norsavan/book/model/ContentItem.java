/*
 * A bean whose private fields are reached only through getters and setters, which IdeaDatabase
 * fills. Several numeric and text fields carry meanings other than their names, as the mapping
 * above gives, so read them by that mapping rather than by name.
 */
package com.norsavan.book.model;

/**
 * One idea row as IdeaDatabase maps it: rank is the rowid, sortOrder the type, pageNumber the
 * percent, subtitle the text, description the creation date and link the '#'-joined image names.
 */
public class ContentItem {
    /**
     * The numbers start at 0 until their setters run; no setter checks or converts a value.
     */
    private int rank, sortOrder, pageNumber;
    /**
     * The strings stay null until set, so readers of an unset field get null, not an empty string.
     */
    private String title, subtitle, description, link, imageUrl, hint, tag, label, note;
    private boolean enabled, selected, visible;

    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public int getPageNumber() { return pageNumber; }
    public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setHint(String hint) { this.hint = hint; }
    public void setTag(String tag) { this.tag = tag; }
    public void setLabel(String label) { this.label = label; }
    public void setNote(String note) { this.note = note; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
