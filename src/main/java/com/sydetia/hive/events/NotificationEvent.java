/*
 * An empty class with no members, so it can only serve as a marker type.
 */
package com.sydetia.hive.events;

public class NotificationEvent {
}
