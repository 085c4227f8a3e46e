/*
 * Holds one push payload as a mutable bean, and App keeps the latest one. The no-argument
 * constructor sets every text field to "" and id and type to 0, so a new payload has no null
 * fields. The setters do accept null, and a getter then returns it as stored.
 */
package com.ixdemex.mobiscore.data.models.FCM;

/** A push payload: what it says, what it points at and how it is shown. */
public final class NotificationData {
    private String title;
    private String body;
    private long id;
    private String action;
    private int type;
    private String actionDescription;
    private String media;

    public NotificationData(String title, String body, long id, String action, int type,
            String actionDescription, String media) {
        this.title = title;
        this.body = body;
        this.id = id;
        this.action = action;
        this.type = type;
        this.actionDescription = actionDescription;
        this.media = media;
    }

    /**
     * Delegates to the full constructor with blank values; App's starting payload is built this
     * way.
     */
    public NotificationData() {
        this("", "", 0L, "", 0, "", "");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
