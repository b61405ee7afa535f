package com.yy.framework.core;

/**
 * A message broadcast through a NotificationCenter, identified by its id.
 */
public class Notification {
    public final int id;

    private Notification(int id) {
        this.id = id;
    }

    public static Notification obtain(int id) {
        return new Notification(id);
    }
}
