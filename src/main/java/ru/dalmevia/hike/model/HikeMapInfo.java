/*
 * A mutable holder for a hike's name and id, with latitude and longitude as float, enough to place
 * and identify the hike on the map.
 */
package ru.dalmevia.hike.model;

// A hike's marker on the map: name, id and place.
public class HikeMapInfo {
	private String name;
	private String id;
	private float latitude;
	private float longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
}
