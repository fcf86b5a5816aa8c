/*
 * A plain data holder for one city: its id, its country's id, its name, how many hikes it has and
 * two image paths. Every field is set through a setter and read through a getter.
 */
package ru.dalmevia.hike.model;

// A city of a country, as the server's cities list gives it.
public class City {
	private String id;
	private String countryId;
	private String name;
	private int hikesCount;
	private String fullImage;
	/**
	 * CityArrayAdapter loads the preview from Constants.GENERAL followed by this value, so it
	 * holds a path relative to the server.
	 */
	private String previewImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHikesCount() {
		return hikesCount;
	}

	public void setHikesCount(int hikesCount) {
		this.hikesCount = hikesCount;
	}

	public String getFullImage() {
		return fullImage;
	}

	public void setFullImage(String fullImage) {
		this.fullImage = fullImage;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}
}
