package ru.dalmevia.hike;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.adapters.CityArrayAdapter;
import ru.dalmevia.hike.view.adapters.HikesArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/** Countries, then Georgia's cities, then Tbilisi's hikes; returns the hikes list. */
	static ListView openTbilisi(Main2 main) throws Exception {
		AppHost.click(AppHost.list(main), 0);
		AppHost.click(AppHost.waitForList(main, CityArrayAdapter.class), 0);
		ListView hikes = AppHost.waitForList(main, HikesArrayAdapter.class);
		assertEquals(2, hikes.getChildCount());
		return hikes;
	}

	static Button downloadButton(ListView hikes, int row) {
		return (Button) hikes.getChildAt(row).findViewById(R.id.btn_download_hike);
	}

	@Test
	public void onlineCountriesCitiesAndHikesWithTheirToastsAndBack() throws Exception {
		Main2 main = AppHost.start();
		AppHost.click(AppHost.list(main), 2);
		assertEquals("No cities yet", AppHost.lastToast());

		AppHost.click(AppHost.list(main), 0);
		ListView cities = AppHost.waitForList(main, CityArrayAdapter.class);
		assertEquals("Tbilisi", ((CityArrayAdapter) cities.getAdapter()).getCity(0).getName());
		assertEquals("Georgia · cities 2", ((TextView) main.findViewById(R.id.tv_cities_title)).getText().toString());
		AppHost.click(cities, 1);
		assertEquals("No hikes yet", AppHost.lastToast());

		AppHost.click(cities, 0);
		ListView hikes = AppHost.waitForList(main, HikesArrayAdapter.class);
		String oldTbilisi = AppHost.texts(hikes.getChildAt(0));
		assertTrue(oldTbilisi, oldTbilisi.contains("Old Tbilisi\n\nPoints: 3\nSize:  4 MB"));
		// no content on the server: no size
		assertTrue(AppHost.texts(hikes.getChildAt(1)).contains("Points: 1\nDownload"));
		assertEquals("Download", downloadButton(hikes, 0).getText().toString());

		main.onBackPressed();
		AppHost.waitForList(main, CityArrayAdapter.class);
	}

	@Test
	public void offlineTheSameScreensComeFromTheCacheAndDownloadButtonsSayNoConnection() throws Exception {
		openTbilisi(AppHost.start());
		AppHost.offline();
		ListView hikes = openTbilisi(AppHost.start());
		Button download = downloadButton(hikes, 0);
		assertEquals("No connection", download.getText().toString());
		download.performClick();
		assertEquals("Check your connection", AppHost.lastToast());
		assertEquals(View.VISIBLE, download.getVisibility());
	}
}
