/*
 * Builds point markers for one hike from its export file, read through FileTools.readExportFile.
 * The file is parsed with the same hike parser, and each parsed entry becomes a PointMapInfo with
 * its title, id and the same fixed coordinates. A new object reads the file again on every
 * construction.
 */
package ru.dalmevia.hike.model;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;

public class PointMapInfoList {
	final String LOG_TAG = "hikeLogs";
	private ArrayList<PointMapInfo> pointMapInfos;
	private static HikesMapInfoList instance;
	private static HikesMapInfoList instance2;

	public PointMapInfoList(String hike_id) {
		pointMapInfos = new ArrayList<PointMapInfo>();

		ArrayList<Hike> hikes;

		String hikeJson = null;
		try {
			hikeJson = FileTools.readExportFile(hike_id);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// When reading fails the file content stays null, so the list is returned empty.
		if (hikeJson != null) {
			hikes = new ParseJSON("").getHikesFromJson(hikeJson, false);
			for (int j = 0; j < hikes.size(); j++) {
				PointMapInfo h = new PointMapInfo();
				h.setName(hikes.get(j).getTitle());
				h.setId(hikes.get(j).getId());

				// координаты пока фиксированные
				h.setLatitude(55.75293f);
				h.setLongitude(37.601154f);

				pointMapInfos.add(h);
			}
		}
	}

	private float getRand(int start, int end) {
		return (float) (start + (Math.random() * ((end - start) + 1)));
	}

	public ArrayList<PointMapInfo> getPointMapInfos() {
		return pointMapInfos;
	}

}
