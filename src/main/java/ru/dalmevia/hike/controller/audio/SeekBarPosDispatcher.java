/*
 * Fans out seek bar events to every ISeekBarPosListener kept in one static list shared by the
 * whole process. Listeners register through addListener. Each notify method walks the list in
 * registration order and skips null entries, so a null listener can be added without breaking a
 * broadcast.
 */
package ru.dalmevia.hike.controller.audio;

import java.util.ArrayList;

// Passes the player's seek bar events (AudioService) to every listener, as DownloadHikeDispatcher does.
public class SeekBarPosDispatcher {

	/**
	 * Static, so registrations outlive any one screen; a listener added twice is called twice for
	 * each event.
	 */
	private static ArrayList<ISeekBarPosListener> listenerList = new ArrayList<ISeekBarPosListener>();

	public static void addListener(ISeekBarPosListener listener) {
		listenerList.add(listener);
	}

	public static void notifyAllUpdatePosition(int currentPos, int maxPos) {
		for (ISeekBarPosListener l : listenerList) {
			if (l != null) {
				l.updatePosition(currentPos, maxPos);
			}
		}
	}

	public static void notifyAllShow() {
		for (ISeekBarPosListener l : listenerList) {
			if (l != null) {
				l.showSeek();
			}
		}
	}

	public static void notifyAllHide() {
		for (ISeekBarPosListener l : listenerList) {
			if (l != null) {
				l.hideSeek();
			}
		}
	}
}
