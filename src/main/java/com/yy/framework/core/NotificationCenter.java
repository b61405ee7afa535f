/*
 * Keeps observers in a list per notification id, created on the first registration for that id.
 * notify looks up the list for the id and calls each observer in registration order.
 */
package com.yy.framework.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each notification, on the calling thread, to the observers registered for its id.
 */
public class NotificationCenter {
    private static final NotificationCenter sGlobalInstance = new NotificationCenter();

    private final Map<Integer, List<INotify>> mObservers = new ConcurrentHashMap<>();

    public static NotificationCenter getGlobalInstance() {
        return sGlobalInstance;
    }

    public void registerObserver(int id, INotify observer) {
        // Registering the same observer twice for an id adds it twice, so it is notified twice.
        mObservers.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public void notify(Notification notification) {
        List<INotify> observers = mObservers.get(notification.id);
        if (observers != null) {
            // The copy-on-write list lets observers register during delivery, and an observer
            // added then misses the current notification.
            for (INotify observer : observers) {
                observer.notify(notification);
            }
        }
    }
}
