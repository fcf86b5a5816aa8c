/*
 * A mutable holder for one hike point: id, title, description, audio path, float coordinates, a
 * boolean flag and a list of gallery images. images starts empty, so PageFragment can call
 * isEmpty() on a new point. The getter returns the list itself, so changes made through it alter
 * this point.
 */
package ru.dalmevia.hike.model;

import java.util.ArrayList;

// A point of a hike: place, text, audio and images.
public class Point {
	private String id;
	private String title;
	private String description;
	private String audio;
	private float latitude;
	private float longitude;
	private boolean reviewVersionFlag;
	private ArrayList<GalaryElement> images = new ArrayList<GalaryElement>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * PageFragment passes this value to SimplePlayListener as the audio to play.
	 */
	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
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

	public boolean getReviewVersionFlag() {
		return reviewVersionFlag;
	}

	public void setReviewVersionFlag(boolean reviewVersionFlag) {
		this.reviewVersionFlag = reviewVersionFlag;
	}

	public ArrayList<GalaryElement> getImages() {
		return images;
	}

	public void setImages(ArrayList<GalaryElement> images) {
		this.images = images;
	}
}
