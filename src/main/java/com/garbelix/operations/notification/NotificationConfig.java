package com.garbelix.operations.notification;

/**
 * What a module shows for one push: text, icons, the activity the tap opens and, for tickets, the
 * ticket id. The time is when the push arrived.
 */
public class NotificationConfig {
    private String title;
    private String content;
    /**
     * Drawable resource ids; both stay 0 until set.
     */
    private int smallIcon;
    private int largeIcon;
    private String launchActivityName;
    private String ticketId;
    /**
     * Set once when the object is created, not when the notification is shown. Creating the config
     * when the push arrives keeps the time right.
     */
    private final long when = System.currentTimeMillis();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public long getWhen() {
        return when;
    }
}
