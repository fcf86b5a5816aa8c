/*
 * Robolectric tests of the developer screens: Main3's raw request and unzip buttons, the tile
 * screen's zoom range and hike removal, and the marker animation demo. open first runs
 * AppHost.start, which resets static state and waits for the countries. It then builds the named
 * screen from an intent that names its class.
 */
package ru.dalmevia.hike;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.musor.AnimationDemoActivity;
import ru.dalmevia.hike.musor.Main3;
import ru.dalmevia.hike.musor.StudingDownloadTilesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer screens, started by an intent naming them after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreensTest {

	static <T extends android.app.Activity> T open(Class<T> screen) throws Exception {
		AppHost.start();
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void main3GetShowsTheRawCountriesAnswerAndUnzipUnpacksTheSample() throws Exception {
		Main3 main3 = open(Main3.class);
		main3.findViewById(R.id.btn_get_req).performClick();
		String answer = ((TextView) main3.findViewById(R.id.tv_musor_http)).getText().toString();
		// Only the opening of the response text is pinned, so later fields of the answer may
		// change.
		assertTrue(answer, answer.startsWith("{\"error\": null, \"data\": [{\"id\": \"55a3afc9e6613d8417649e54\""));

		// A one-entry zip holding three bytes is written under the file name the unzip button is
		// expected to read. The entry must come out in the folder named by the same id as
		// DownloadTest.OLD_TBILISI, still three bytes long.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(FileTools.getFolder(), "hike_sample13.zip")));
		zip.putNextEntry(new ZipEntry("images/a.png"));
		zip.write(new byte[]{1, 2, 3});
		zip.close();
		main3.findViewById(R.id.btn_unzip).performClick();
		assertEquals(3, new File(FileTools.getFolder(), "55a3ce1831cac5d80f229100/images/a.png").length());
	}

	@Test
	public void theTilesScreenLimitsZoomAndRemoveAllForgetsEveryDownloadedHike() throws Exception {
		StudingDownloadTilesActivity tiles = open(StudingDownloadTilesActivity.class);
		MapView map = (MapView) tiles.findViewById(R.id.mapnull);
		// On this screen the map's zoom runs from 5 to 18.
		assertEquals(5, map.getMinZoomLevel());
		assertEquals(18, map.getMaxZoomLevel());
		// One saved id is enough to show that the remove-all button empties the whole saved list,
		// not just that id.
		SaveInSharedPref.saveHikeId("55a3ce1831cac5d80f229100");
		tiles.findViewById(R.id.btn_remove_all_hikes).performClick();
		assertFalse(SaveInSharedPref.isHikeDownloaded("55a3ce1831cac5d80f229100"));
		assertTrue(SaveInSharedPref.loadHikeIds().isEmpty());
	}

	@Test
	public void theMarkerDemoPulsesItsMarkerUntilItCloses() throws Exception {
		AppHost.start();
		ActivityController<AnimationDemoActivity> demo = Robolectric.buildActivity(AnimationDemoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AnimationDemoActivity.class)).setup();
		ViewGroup content = (ViewGroup) demo.get().findViewById(android.R.id.content);
		// The demo adds its MapView last to the content view, so the last child is the one taken.
		MapView map = (MapView) content.getChildAt(content.getChildCount() - 1);
		// The alpha is read from item 0 of the first itemized overlay. After 250 ms of real time
		// and an idle it must differ, which shows the pulse is running.
		int before = alpha(map);
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, alpha(map));

		// After destroy, one idle drains any queued frames. The alpha sampled then must stay the
		// same through another 250 ms, so the pulse ended with the activity.
		demo.destroy();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		int closed = alpha(map);
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(closed, alpha(map));
	}

	static int alpha(MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedIconOverlay) return ((ItemizedIconOverlay<?>) o).getItem(0).getDrawable().getAlpha();
		// -1 stands for a map with no itemized overlay.
		return -1;
	}
}
