package ru.dalmevia.hike.model;

// A language of the server's langs list, shown by name in the settings spinner.
public class Language {
	private String id;
	private String code;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The settings spinner's ArrayAdapter shows this.
	@Override
	public String toString() {
		return name;
	}
}
