/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.norrevan.menus;

public class MainMenuEvent {
}
