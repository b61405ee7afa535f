/*
 * Receives the notifications that NotificationCenter delivers for the ids it registered for.
 */
package com.yy.framework.core;

public interface INotify {
    void notify(Notification notification);
}
