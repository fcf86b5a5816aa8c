package ru.dalmevia.hike.model;

// A language of the server's langs list, with its countries count.
public class LangForRespond extends Language {
	private int countriesCount;

	public int getCountriesCount() {
		return countriesCount;
	}

	public void setCountriesCount(int countriesCount) {
		this.countriesCount = countriesCount;
	}
}
