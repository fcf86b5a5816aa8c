/*
 * Callbacks for a seek control: current and total position, plus show and hide.
 */
package ru.dalmevia.hike.controller.audio;

public interface ISeekBarPosListener {
	public void updatePosition(int currentPos, int maxPos);
	public void showSeek();
	public void hideSeek();
}
