/*
 * Builds a city's hike list only from the response cached on disk under the city id, with no
 * network request.
 */
package ru.dalmevia.hike.model;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;

//примитивное кэширование списков, походы всегда вытаскиваются из сохраненных в памяти ответов

public class HikesList {
	private ArrayList<Hike> hikesList;
	final String TAG = "hikeLogs";
	public HikesList(String cityId) {
		Log.e(TAG, "HikesList  cityId = " + cityId);
		hikesList = new ArrayList<Hike>();

		String hikeJson =  null;
		try {
			// If reading fails, hikesList stays the empty list created above.
			hikeJson = FileTools.readRespond(cityId);

			hikesList = new ParseJSON("").getHikesFromJson(hikeJson, false);

            Log.e(TAG, "--------------------------------- reading cities list from memory");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public HikesList(ArrayList<Hike> hikesLists) {
		this.hikesList = hikesLists;
	}

	public ArrayList<Hike> getHikesList() {
		return this.hikesList;
	}
}
