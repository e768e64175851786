/*
 * Carries a notification name plus two optional payload objects. NotificationCenter uses the name
 * to pick observers and hands the whole object to each of them. The shorter constructors set the
 * missing payloads to null.
 */
package com.garbelix.operations.migrate.notification;

public class Notification {
    public String name;
    public Object object;
    public Object userInfo;
    public Notification(String name)
    {
        this(name, null, null);
    }
    public Notification(String name, Object object)
    {
        this(name, object, null);
    }
    public Notification(String name, Object object, Object userInfo)
    {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    public Object getUserInfo() {
        return userInfo;
    }
}
