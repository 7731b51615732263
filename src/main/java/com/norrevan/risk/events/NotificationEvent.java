/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.norrevan.risk.events;

public class NotificationEvent {

}
