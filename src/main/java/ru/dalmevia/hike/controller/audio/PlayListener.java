/*
 * Declares an empty class with no members.
 */
package ru.dalmevia.hike.controller.audio;

public class PlayListener {
}
