/*
 * Robolectric tests of downloading a hike from the catalog. They check the button texts along the
 * way, and what a success leaves behind: unpacked files, a saved id, cached map tiles, and a row
 * in My hikes. They also check the toast and reset when the server refuses. download is the shared
 * step that MapTest and PointsTest reuse. It polls the button text through AppHost.waitFor because
 * the download runs on real background threads.
 */
package ru.dalmevia.hike;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.NewPointExpListActivity;
import ru.dalmevia.hike.view.adapters.CityArrayAdapter;
import ru.dalmevia.hike.view.adapters.DowloadedHikeAdapter;
import ru.dalmevia.hike.view.adapters.HikesArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Id of row 0 in Tbilisi's hike list. The unpacked files land in a folder of this name under
	 * FileTools.getFolder, and the same id is saved as downloaded.
	 */
	static final String OLD_TBILISI = "55a3ce1831cac5d80f229100";

	/** Taps a hike row's Download button and waits until the button leaves "Downloading". */
	static Button download(ListView hikes, int row) throws Exception {
		final Button button = CatalogTest.downloadButton(hikes, row);
		button.performClick();
		// The trailing space is part of the text while downloading. The wait below compares
		// against the same string, so the two must change together.
		assertEquals("Downloading ", button.getText().toString());
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The start of the download must post exactly one notification.
		assertEquals(1, shadowOf(notifications).size());
		AppHost.waitFor("the download's end", () -> !button.getText().toString().equals("Downloading "));
		return button;
	}

	@Test
	public void downloadUnpacksTheHikeCachesItsTilesAndMyHikesListsIt() throws Exception {
		Main2 main = AppHost.start();
		ListView hikes = CatalogTest.openTbilisi(main);
		Button button = download(hikes, 0);
		assertEquals("To map", button.getText().toString());

		File folder = new File(FileTools.getFolder(), OLD_TBILISI);
		assertTrue(new File(folder, "export.json").isFile());
		assertTrue(new File(folder, "narikala_en.wav").isFile());
		assertTrue(new File(folder, "old_tbilisi_preview.png").isFile());
		assertTrue(SaveInSharedPref.isHikeDownloaded(OLD_TBILISI));
		// Tiles for zoom levels 13 to 18 must each have a Mapnik directory in osmdroid's tile
		// cache.
		for (int zoom = 13; zoom <= 18; zoom++)
			assertTrue("zoom " + zoom, new File(OpenStreetMapTileProviderConstants.TILE_PATH_BASE, "Mapnik/" + zoom).isDirectory());

		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myhikes");
		// The myhikes tab lists only downloaded hikes, so after one download it has one row,
		// showing the same texts as the catalog row.
		ListView myHikes = AppHost.waitForList(main, DowloadedHikeAdapter.class);
		assertEquals(1, myHikes.getAdapter().getCount());
		String row = AppHost.texts(myHikes.getChildAt(0));
		assertTrue(row, row.contains("Old Tbilisi\n\nPoints: 3\nSize:  4 MB\nTo map"));
		// Tapping that row starts the points screen with the hike id and a HIKE_SOURCE of 1.
		AppHost.click(myHikes, 0);
		Intent points = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewPointExpListActivity.class.getName(), points.getComponent().getClassName());
		assertEquals(OLD_TBILISI, points.getStringExtra("id"));
		assertEquals(1, points.getIntExtra("HIKE_SOURCE", 0));

		// after a restart the city's list still shows it downloaded
		assertEquals("To map", CatalogTest.downloadButton(CatalogTest.openTbilisi(AppHost.start()), 0).getText().toString());
	}

	@Test
	@Config(qualifiers = "h180dp") // a small screen, its hikes list scrolled to the second hike
	public void aDownloadTheServerRefusesToastsAndGivesTheDownloadButtonBack() throws Exception {
		Main2 main = AppHost.start();
		AppHost.click(AppHost.list(main), 0);
		AppHost.click(AppHost.waitForList(main, CityArrayAdapter.class), 0);
		ListView hikes = AppHost.waitForList(main, HikesArrayAdapter.class);
		// setSelection alone may leave row 0 on screen. Scrolling in 10-pixel steps, at most 50 of
		// them, continues until position 1 is first, so row 0 below is the second hike.
		hikes.setSelection(1); // and scrolled until its first row is gone
		for (int moves = 0; moves < 50 && hikes.getFirstVisiblePosition() == 0; moves++) hikes.scrollListBy(10);
		assertEquals(1, hikes.getFirstVisiblePosition());
		// The server refuses this hike, so the button returns to Download, the toast says
		// Connection error, and no id is saved.
		Button button = download(hikes, 0);
		assertEquals("Download", button.getText().toString());
		assertEquals("Connection error", AppHost.lastToast());
		assertFalse(SaveInSharedPref.isHikeDownloaded("5f0c2c33e6613d8417649e04"));
		assertEquals(0, SaveInSharedPref.loadHikeIds().size());
	}
}
