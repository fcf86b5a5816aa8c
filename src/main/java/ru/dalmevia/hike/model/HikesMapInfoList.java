/*
 * Builds map markers for every hike found in every cached city response. City ids come from
 * FileTools.readCitiesIds. Each city's saved response is parsed into hikes, and each hike becomes
 * a HikeMapInfo with its title, id and one fixed coordinate pair. getInstance and getInstance2
 * each lazily build their own independent instance, so the files are read once per accessor.
 */
package ru.dalmevia.hike.model;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;

public class HikesMapInfoList {
	final String LOG_TAG = "hikeLogs";
	private ArrayList<HikeMapInfo> hikeMapInfos;
	private static HikesMapInfoList instance;
	private static HikesMapInfoList instance2;

	public HikesMapInfoList() {
		hikeMapInfos = new ArrayList<HikeMapInfo>();

		// списки походов загружаются из сохраненных ответов по городам
		ArrayList<String> citiesIds = new ArrayList<String>();
		// If the ids can't be read, the list stays empty and no markers are built.
		try {
			citiesIds = FileTools.readCitiesIds();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayList<Hike> hikes;

		for (int i = 0; i < citiesIds.size(); i++) {

			String cityJson = null;
			try {
				cityJson = FileTools.readRespond(citiesIds.get(i));
			} catch (IOException e) {
				e.printStackTrace();
			}

			hikes = new ParseJSON("").getHikesFromJson(cityJson, false);

			// Markers are appended in city order, then in each city's hike order.
			for (int j = 0; j < hikes.size(); j++) {
				HikeMapInfo h = new HikeMapInfo();
				h.setName(hikes.get(j).getTitle());
				h.setId(hikes.get(j).getId());

				// координаты пока фиксированные
				h.setLatitude(55.75293f);
				h.setLongitude(37.601154f);

				hikeMapInfos.add(h);
			}
		}
	}

	private float getRand(int start, int end) {
		return (float) (start + (Math.random() * ((end - start) + 1)));
	}

	public ArrayList<HikeMapInfo> getHikeMapInfos() {
		return hikeMapInfos;
	}

	public static HikesMapInfoList getInstance() {
		if (instance == null) {

			instance = new HikesMapInfoList();

		}
		return instance;
	}
	
	public static HikesMapInfoList getInstance2() {
		if (instance2 == null) {

			instance2 = new HikesMapInfoList();

		}
		return instance2;
	}
	
}
