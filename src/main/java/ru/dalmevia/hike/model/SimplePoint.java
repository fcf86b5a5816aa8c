package ru.dalmevia.hike.model;

// A bare place (latitude, longitude) around which map tiles are cached.
public class SimplePoint {
	private float latitude;
	private float longitude;

	public SimplePoint(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}
}
