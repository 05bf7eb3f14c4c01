package com.galtelio.jonasapp.memberapp.Model;

import java.util.Date;

/**
 * A notification the member received. AppManager stores the lists per user with Gson (prefs
 * UserNotificationList), so the fields are plain values: the creation time is kept in
 * milliseconds, which reads back the same whatever the device locale.
 *
 * type is one of "resetpassword", "alert" or "url"; url is the page a "url" notification opens.
 */
public class Notification {

    private String title;
    private String text;
    private String type;
    private String url;
    private long dateCreated;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Never null: the notification screens switch on it and compare it with equals.
     */
    public String getType() {
        return (type == null) ? "" : type;
    }

    public String getUrl() {
        return (url == null) ? "" : url;
    }

    public Date getDateCreated() {
        return new Date(dateCreated);
    }
}
