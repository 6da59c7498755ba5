/*
 * A plain holder filled through setters. Only the title and the message have getters, so those two
 * fields are what NotificationHelper shows.
 */
package com.norsavan.book;

/**
 * What a posted notification shows and carries: a push message (MyFirebaseMessagingService) or a
 * local reminder (alarm_reciver). The type is the push "action" text, or a number for local ones.
 */
public class NotificationPayload {
    /**
     * These fields are null until set, and NotificationHelper passes title and message to the
     * builder as they are.
     */
    private String title;
    private String message;
    private String imageUrl;
    private String bigImageUrl;
    private String target;
    private String link;
    private String extra;
    /**
     * Kept as text so that push action names and local numeric types share one field; setType(int)
     * stores the decimal form, so 3 becomes "3".
     */
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType(int type) {
        this.type = String.valueOf(type);
    }
}
