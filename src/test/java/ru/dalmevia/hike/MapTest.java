/*
 * Robolectric tests of the Main4 map screen, opened three ways: by a downloaded hike's To map
 * button, by a point's to-map button, and by a bubble on the hikes map. Each time the test checks
 * the ViewPager of point pages and the MapView centre. openedMap idles the main looper so the
 * app's start of Main4 happens, then creates that activity. It returns only once the pager has an
 * adapter, which appears after the hike has loaded.
 */
package ru.dalmevia.hike;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

import ru.dalmevia.hike.map.GenericMapView;
import ru.dalmevia.hike.map.PointMarker;
import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.musor.Main4;
import ru.dalmevia.hike.view.NewPointExpListActivity;
import ru.dalmevia.hike.view.SettingsActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * GenericMapView wraps the osmdroid MapView that carries the centre and the overlays.
	 */
	static MapView mapView(Main4 map) {
		return ((GenericMapView) map.findViewById(R.id.map1)).getMapView();
	}

	/** The map the "to map" broadcast opens, once its hike has loaded. */
	static ViewPager openedMap(final Main4[] opened) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The caller's one-slot array receives the new Main4 alongside the returned pager, and
		// each call overwrites it.
		opened[0] = AppHost.next(Main4.class);
		final ViewPager pager = (ViewPager) opened[0].findViewById(R.id.vp_navigation);
		AppHost.waitFor("the hike's pages", () -> pager.getAdapter() != null);
		return pager;
	}

	static void assertCentre(Main4 map, double latitude) {
		// A tolerance of 0.001 degrees, so the centres below are compared to three decimals.
		assertEquals(latitude, mapView(map).getMapCenter().getLatitude(), 0.001);
	}

	@Test
	public void toMapButtonsOpenTheHikesPointsAtTheChosenPointAndPagingMovesTheMap() throws Exception {
		Main2 main = AppHost.start();
		ListView hikes = CatalogTest.openTbilisi(main);
		// download hands back the button, which now reads To map, and tapping it opens the map.
		DownloadTest.download(hikes, 0).performClick();
		Main4[] map = new Main4[1];
		ViewPager pager = openedMap(map);
		// Old Tbilisi has three points, so the map shows three pages and three markers, opening on
		// page 0 centred on the first point.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertCentre(map[0], 41.6880);
		int markers = 0;
		for (Overlay o : mapView(map[0]).getOverlays())
			if (o instanceof Marker) markers++;
		assertEquals(3, markers);

		// Group 2 of the points list is the second point, since group 0 is the hike header. Its
		// to-map button closes the points screen and opens the map on page 1.
		NewPointExpListActivity points = PointsTest.openPoints(hikes, 0);
		PointsTest.child(points, 2).findViewById(R.id.btn_to_map).performClick();
		assertTrue(points.isFinishing());
		pager = openedMap(map);
		assertEquals(1, pager.getCurrentItem());
		assertCentre(map[0], 41.6905);
		// Turning the pager re-centres the map on that page's point.
		pager.setCurrentItem(2);
		assertCentre(map[0], 41.6878);

		pager.setCurrentItem(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The pager keeps more than one page as children. The page whose text starts with the
		// second point is found before its play button is tapped.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (AppHost.texts(pager.getChildAt(i)).startsWith("2. Metekhi"))
				pager.getChildAt(i).findViewById(R.id.btn_page_play).performClick();
		// The started service's audio extra is the point's path as the hike stores it, with no
		// server address.
		assertEquals("/files/metekhi_en.wav", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("audio"));
	}

	@Test
	public void theHikesMapShowsEveryCachedHikeAndABubbleOpensThatHike() throws Exception {
		Main2 main = AppHost.start();
		// Refreshing the hike list from Settings fills the hikes the map then draws.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		AppHost.next(SettingsActivity.class).findViewById(R.id.btn_refresh_hike_list).performClick();
		shadowOf(main).clickMenuItem(R.id.action_map);
		Main4 hikesMap = AppHost.next(Main4.class);

		// The clusterer overlay holds a PointMarker for each hike. Collected as a set, their ids
		// must be exactly the three hikes.
		RadiusMarkerClusterer clusterer = null;
		for (Overlay o : mapView(hikesMap).getOverlays())
			if (o instanceof RadiusMarkerClusterer) clusterer = (RadiusMarkerClusterer) o;
		HashSet<String> ids = new HashSet<String>();
		PointMarker kazanKremlin = null;
		for (Marker m : clusterer.getItems()) {
			ids.add(((PointMarker) m).getId());
			if (m.getTitle().equals("Kazan Kremlin")) kazanKremlin = (PointMarker) m;
		}
		assertEquals(new HashSet<String>(asList(DownloadTest.OLD_TBILISI, "5f0c2c33e6613d8417649e04",
				"5ffb24bfdd32853d40c93cdc")), ids);

		kazanKremlin.showInfoWindow(); // what a tap on a lone marker does: a hike never opened
		ViewGroup mv = mapView(hikesMap);
		// The info window opened above is the MapView's last child.
		View bubble = mv.getChildAt(mv.getChildCount() - 1);
		assertEquals("Kazan Kremlin\n", AppHost.texts(bubble));
		// An ACTION_UP on the bubble opens that hike's map, here a hike with two points, on its
		// first page.
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Main4[] map = new Main4[1];
		ViewPager pager = openedMap(map);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertCentre(map[0], 55.7983);
	}
}
