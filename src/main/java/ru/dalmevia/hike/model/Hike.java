/*
 * A mutable data holder for one hike: the ids of the hike, its city and its country, texts, image
 * paths, language, status, two counts and an ordered list of Point objects. points starts as an
 * empty list, so getPoints on a new Hike returns an empty list rather than null unless setPoints
 * was given null.
 */
package ru.dalmevia.hike.model;

import java.util.ArrayList;

// A hike (walking route) of a city with its points.
public class Hike {
	private String id;
	private String cityId;
	private String countryId;
	private String title;
	private String description;
	private String imageFull;
	private String imagePreview;
	private String lang;
	private String status;
	/**
	 * Stored separately from points, so this class does not keep it equal to points.size().
	 */
	private int pointsCount;
	private int size;
	private ArrayList<Point> points = new ArrayList<Point>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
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

	public String getImageFull() {
		return imageFull;
	}

	public void setImageFull(String imageFull) {
		this.imageFull = imageFull;
	}

	public String getImagePreview() {
		return imagePreview;
	}

	public void setImagePreview(String imagePreview) {
		this.imagePreview = imagePreview;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPointsCount() {
		return pointsCount;
	}

	public void setPointsCount(int pointsCount) {
		this.pointsCount = pointsCount;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this hike;
	 * NewPointExpListActivity passes it straight to its adapter.
	 */
	public ArrayList<Point> getPoints() {
		return points;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void setPoints(ArrayList<Point> points) {
		this.points = points;
	}
}
