/*
 * Robolectric tests of the catalog tab's three levels: countries, then a country's cities, then a
 * city's hikes, with their toasts, going back, server errors and offline use. Every test first
 * calls AppHost.start, which clears the app's static state, so each run starts fresh. openTbilisi
 * and downloadButton are shared helpers that DownloadTest, MapTest and PointsTest also call. The
 * row positions and the two-hike count they assert therefore bind those tests too.
 */
package ru.dalmevia.hike;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import ru.dalmevia.hike.controller.dowload_hike_listener.DownloadHikeDispatcher;
import ru.dalmevia.hike.model.Constants;

import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.adapters.CityArrayAdapter;
import ru.dalmevia.hike.view.adapters.CountryArrayAdapter;
import ru.dalmevia.hike.view.adapters.HikesArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/** Countries, then Georgia's cities, then Tbilisi's hikes; returns the hikes list. */
	static ListView openTbilisi(Main2 main) throws Exception {
		// Country row 0 leads to the city list whose row 0 is Tbilisi, as the first test shows.
		AppHost.click(AppHost.list(main), 0);
		AppHost.click(AppHost.waitForList(main, CityArrayAdapter.class), 0);
		ListView hikes = AppHost.waitForList(main, HikesArrayAdapter.class);
		// Tbilisi has exactly two hikes, and callers pick them by row 0 or 1.
		assertEquals(2, hikes.getChildCount());
		return hikes;
	}

	static Button downloadButton(ListView hikes, int row) {
		// getChildAt counts the rows now on screen, not adapter positions. After a scroll, row 0
		// is the first visible hike rather than the first hike.
		return (Button) hikes.getChildAt(row).findViewById(R.id.btn_download_hike);
	}

	@Test
	public void onlineCountriesCitiesAndHikesWithTheirToastsAndBack() throws Exception {
		Main2 main = AppHost.start();
		// Row 2 is a country with no cities, so the app only shows a toast and the countries list
		// stays current for the next click.
		AppHost.click(AppHost.list(main), 2);
		assertEquals("No cities yet", AppHost.lastToast());

		AppHost.click(AppHost.list(main), 0);
		ListView cities = AppHost.waitForList(main, CityArrayAdapter.class);
		assertEquals("Tbilisi", ((CityArrayAdapter) cities.getAdapter()).getCity(0).getName());
		assertEquals("Georgia · cities 2", ((TextView) main.findViewById(R.id.tv_cities_title)).getText().toString());
		AppHost.click(cities, 1);
		assertEquals("No hikes yet", AppHost.lastToast());

		// The dispatcher's private static listener list is read by reflection. Its size is noted
		// before the hikes screen opens, so closing that screen can be shown to remove what it
		// registered.
		Field listeners = DownloadHikeDispatcher.class.getDeclaredField("listenerList");
		listeners.setAccessible(true);
		int listening = ((List<?>) listeners.get(null)).size();
		AppHost.click(cities, 0);
		ListView hikes = AppHost.waitForList(main, HikesArrayAdapter.class);
		String oldTbilisi = AppHost.texts(hikes.getChildAt(0));
		assertTrue(oldTbilisi, oldTbilisi.contains("Old Tbilisi\n\nPoints: 3\nSize:  4 MB"));
		// no content on the server: no size
		assertTrue(AppHost.texts(hikes.getChildAt(1)).contains("Points: 1\nDownload"));
		assertEquals("Download", downloadButton(hikes, 0).getText().toString());

		// Back leaves the hikes screen and returns to the cities list.
		main.onBackPressed();
		AppHost.waitForList(main, CityArrayAdapter.class);
		assertEquals("the closed hikes list hears no downloads", listening, ((List<?>) listeners.get(null)).size());
	}

	@Test
	public void citiesThatArriveAfterBackAreDropped() throws Exception {
		Main2 main = AppHost.start();
		// This child manager holds the catalog stack. Its pending transactions are run by hand, so
		// the cities screen is created and then removed before its request can answer.
		FragmentManager catalog = main.getSupportFragmentManager().findFragmentByTag(Constants.CATALOG_TAG).getChildFragmentManager();
		AppHost.click(AppHost.list(main), 0);
		catalog.executePendingTransactions(); // the cities screen asks for its list
		main.onBackPressed();
		catalog.executePendingTransactions(); // and closes before the list arrives
		// The sleep gives the request's real thread time to finish, and idle delivers the late
		// result. The countries adapter must still be showing afterwards.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.list(main).getAdapter() instanceof CountryArrayAdapter);
	}

	@Test
	public void aServerErrorKeepsTheCachedCountriesCitiesAndHikes() throws Exception {
		// The first start browses online down to Tbilisi's hikes, which fills the cache.
		openTbilisi(AppHost.start());
		// A second start resets static state and supplies the launch intent. The next activity is
		// built with only create run, so the server address changes before its later lifecycle
		// steps.
		Intent launch = AppHost.start().getIntent();
		ActivityController<Main2> next = Robolectric.buildActivity(Main2.class, launch).create();
		Constants.GENERAL += "/moved"; // from here the server answers 404 to every request
		Main2 main = next.start().postCreate(null).resume().visible().get();
		AppHost.waitForList(main, CountryArrayAdapter.class);
		// With every request failing, the same three levels must still open from the cache.
		openTbilisi(main);
	}

	@Test
	public void offlineTheSameScreensComeFromTheCacheAndDownloadButtonsSayNoConnection() throws Exception {
		openTbilisi(AppHost.start());
		// Browsing once online stored these screens, so with no network the restarted app must
		// reach the same two hikes.
		AppHost.offline();
		ListView hikes = openTbilisi(AppHost.start());
		Button download = downloadButton(hikes, 0);
		// Offline, the button reads No connection, a tap only shows a toast, and the button stays
		// visible.
		assertEquals("No connection", download.getText().toString());
		download.performClick();
		assertEquals("Check your connection", AppHost.lastToast());
		assertEquals(View.VISIBLE, download.getVisibility());
	}
}
