/*
 * Checks rules of the app's own helpers against fixed inputs: the stored record of downloaded hike
 * ids, tile caching over a range of zooms when one zoom fails, the hike size figure, the language
 * fallback of texts, and list and hike parsing. Most tests build their JSON inline, and some set
 * Constants.CURRENT_LANG to choose which i18n entry the parser should pick.
 */
package ru.dalmevia.hike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.map.SynkCacheManager;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.SimplePoint;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Parsing, caching and download rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void theDownloadedHikesRecordOutlivesTheProcessAndForgetsRemovedHikes() throws Exception {
		AppHost.start();
		SaveInSharedPref.saveHikeId("a");
		SaveInSharedPref.saveHikeId("b");
		Constants.downloadedHikes.clear(); // a new process
		// After the in-memory set is emptied, the test still expects true, so the answer has to
		// come from what saveHikeId stored.
		assertTrue(SaveInSharedPref.isHikeDownloaded("a"));
		SaveInSharedPref.removeHikeId("a");
		Constants.downloadedHikes.clear();
		assertFalse(SaveInSharedPref.isHikeDownloaded("a"));
		// removeHikeId drops "a" from the stored list as well, which leaves only "b".
		assertEquals(asList("b"), SaveInSharedPref.loadHikeIds());
		// A null id must give false rather than an exception.
		assertFalse(SaveInSharedPref.isHikeDownloaded(null));
	}

	@Test
	public void aTileTheServerRefusesCountsAsFailedAndTheOthersAreCached() throws Exception {
		AppHost.start();
		// a tile server has no zoom 20
		assertEquals(1, new SynkCacheManager().downloadAreaSync(RuntimeEnvironment.getApplication(),
				new SimplePoint(41.688f, 44.8086f), 19, 20));
		// The call returns the number of failed tiles. Here that is 1, the refused zoom-20 tile,
		// while the zoom-19 tiles are still written under Mapnik/19 and no Mapnik/20 folder is
		// made.
		assertTrue(new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "Mapnik/19").isDirectory());
		assertFalse(new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "Mapnik/20").exists());
	}

	@Test
	public void theHikeSizeIsPointsPlusOneUnderAMegabyteElseMegabytesPlusPoints() {
		// 500000 bytes is under a megabyte, so the size is 12 points + 1 = 13.
		assertEquals(13, ParseJSON.parseKostilHikeSize("{\"data\":{\"totalSize\":500000}}", 12));
		// 5500000 bytes counts as 5 megabytes, and 5 + 12 points = 17.
		assertEquals(17, ParseJSON.parseKostilHikeSize("{\"data\":{\"totalSize\":5500000}}", 12));
		// Null JSON gives 0 rather than throwing.
		assertEquals(0, ParseJSON.parseKostilHikeSize(null, 12));
	}

	@Test
	public void textsFallBackToEnglishWhenTheDevicesLanguageIsMissing() {
		Constants.CURRENT_LANG = "de";
		String city = "{\"data\":[{\"id\":\"1\",\"image\":{},\"hikesCount\":\"2\","
				+ "\"i18n\":{\"ru\":{\"name\":\"Тбилиси\"},\"en\":{\"name\":\"Tbilisi\"}}}]}";
		// The city has no "de" entry, so its English name is used.
		assertEquals("Tbilisi", new ParseJSON("").getCitiesFromJson(city, false).get(0).getName());
		Constants.CURRENT_LANG = "ru";
		assertEquals("Тбилиси", new ParseJSON("").getCitiesFromJson(city, false).get(0).getName());
	}

	@Test
	public void anotherLanguageWithNoEnglishBeforeTheDevicesLanguageLosesNoItem() {
		Constants.CURRENT_LANG = "ru";
		// Each item's i18n lists "de" before "ru" and has no "en". Every parser below must still
		// return the "ru" text, and each list must keep its second item.
		String texts = "\"image\":{},\"pointsCount\":\"1\",\"x\":\"44.8\",\"y\":\"41.7\",\"images\":[],"
				+ "\"i18n\":{\"de\":{\"name\":\"D\",\"title\":\"D\"},\"ru\":{\"name\":\"Р\",\"title\":\"Р\"}}}";
		String list = "{\"data\":[{\"id\":\"1\"," + texts + ",{\"id\":\"2\"," + texts + "]}";
		// The hike JSON holds two points built from the same texts, plus the hike's own texts
		// after the array.
		ParseJSON parser = new ParseJSON("{\"points\":[{" + texts + ",{" + texts + "]," + texts);
		assertEquals("Р", parser.getCountriesFromJson(list, false).get(1).getName());
		assertEquals("Р", parser.getCitiesFromJson(list, false).get(1).getName());
		assertEquals("Р", parser.getHikesFromJson(list, false).get(1).getTitle());
		assertEquals("Р", parser.getPointsFromJson(list, false).get(1).getTitle());
		assertEquals("Р", parser.parseHike().getTitle());
		assertEquals("Р", parser.getHike().getPoints().get(1).getTitle());
	}

	@Test
	public void aDownloadedHikesPointWithNoPicturesIsKeptWithNone() {
		// The point has no "images" key at all.
		String point = "{\"x\":\"44.8\",\"y\":\"41.7\",\"i18n\":{\"en\":{\"title\":\"A\"}}}";
		ParseJSON parser = new ParseJSON("{\"image\":{},\"points\":[" + point + "," + point + "]}");
		assertEquals(0, parser.parseHike().getPoints().get(1).getImages().size());
	}
}
