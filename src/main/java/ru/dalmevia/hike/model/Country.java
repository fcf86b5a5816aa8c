/*
 * A plain data holder for one country: its id, name, number of cities, two image paths and a
 * language, with a getter and a setter for each.
 */
package ru.dalmevia.hike.model;

// A country of the catalog, as the server's countries list gives it.
public class Country {
	private String id;
	private String name;
	private int citiesCount;
	private String fullImage;
	/**
	 * The catalog row loads the preview from Constants.GENERAL followed by this value, so it is
	 * relative to the server.
	 */
	private String previewImage;
	private String lang;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCitiesCount() {
		return citiesCount;
	}

	public void setCitiesCount(int citiesCount) {
		this.citiesCount = citiesCount;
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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
