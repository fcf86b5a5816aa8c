/*
 * A HikeMapInfo subtype with no extra members, used for hike point markers.
 */
package ru.dalmevia.hike.model;

public class PointMapInfo extends HikeMapInfo {

	public PointMapInfo() {
		super();
	}

}
