/*
 * Mutable holder of one notification's title, text, timestamp, icon resource ids and routing
 * values, exposed both as public fields and through getters and setters.
 */
package app.notification;

public class NotificationData {

  public String content;
  public long when;
  public int smallIcon;
  public String title;
  /**
   * Resource id of the large icon; 0, the default, makes the builder use the app icon instead.
   */
  public int largeIcon;
  /**
   * When empty, the dialog factory opens the activity directly instead of the panel intent.
   */
  public String ticketId;
  public String className;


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

  public long getWhen() {
    return when;
  }

  public void setWhen(long when) {
    this.when = when;
  }

  public String getTicketId() {
    return ticketId;
  }

  public void setTicketId(String ticketId) {
    this.ticketId = ticketId;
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

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }
}
