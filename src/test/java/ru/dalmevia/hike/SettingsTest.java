/*
 * Reaches SettingsActivity the way a user does, through Main2's settings menu item, and checks its
 * language list online and offline and what its refresh button writes or reports. openSettings
 * builds each settings screen from the intent Main2 started. assertLanguages is the shared check
 * for the online and offline runs.
 */
package ru.dalmevia.hike;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.SettingsActivity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Robolectric only records the started intent, so the activity is built from that intent and
	 * taken through setup so that its views exist.
	 */
	static ActivityController<SettingsActivity> openSettings(Main2 main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
	}

	static void assertLanguages(SettingsActivity settings) {
		Spinner languages = (Spinner) settings.findViewById(R.id.sp_lang);
		// Exactly two languages, shown by name, with Russian first.
		assertEquals(2, languages.getAdapter().getCount());
		assertEquals("Русский", languages.getAdapter().getItem(0).toString());
		assertEquals("English", languages.getAdapter().getItem(1).toString());
	}

	@Test
	public void theLanguagesShowByNameFromTheServerElseFromTheSavedList() throws Exception {
		Main2 main = AppHost.start();
		ActivityController<SettingsActivity> online = openSettings(main);
		assertLanguages(online.get());
		online.pause().saveInstanceState(new Bundle()).stop().destroy();
		// Offline, the same two names must come from the list kept during the online visit.
		AppHost.offline();
		assertLanguages(openSettings(main).get());
	}

	@Test
	public void refreshCachesEveryCountryCityAndHikeListAndTheCityIds() throws Exception {
		SettingsActivity settings = openSettings(AppHost.start()).get();
		settings.findViewById(R.id.btn_refresh_hike_list).performClick();
		// No toast means the refresh reported no exception.
		assertNull(AppHost.lastToast());
		String image = FileTools.getImageFolder();
		// "cntr" and each id must exist as a .wlk file in the image folder.
		for (String name : asList("cntr", "55a3afc9e6613d8417649e54", "563b4171d0826dc00eb28bc0", "5f0c0a11e6613d8417649e01",
				"55a3b004e6613d8417649e55", "5f0c1b22e6613d8417649e02", "5f0c1b22e6613d8417649e03"))
			assertTrue(name, new File(image, name + ".wlk").isFile());
		assertTrue(new File(image, "p55a3afc9e6613d8417649e54.jpg").isFile());
		// The city ids are read back in this order.
		assertEquals(new ArrayList<String>(asList("55a3b004e6613d8417649e55", "5f0c1b22e6613d8417649e02",
				"5f0c1b22e6613d8417649e03")), FileTools.readCitiesIds());
	}

	@Test
	public void aRefreshThatFailsToastsItsExceptionsName() throws Exception {
		Main2 main = AppHost.start();
		SettingsActivity settings = openSettings(main).get();
		// a file where the cache folder should be: nothing can be saved
		File image = new File(FileTools.getImageFolder());
		// The folder's files go first, because File.delete cannot remove a non-empty directory.
		for (File f : image.listFiles()) assertTrue(f.delete());
		assertTrue(image.delete() && image.createNewFile());
		settings.findViewById(R.id.btn_refresh_hike_list).performClick();
		// The toast carries the simple class name of the exception the refresh hit.
		assertEquals("IOException", AppHost.lastToast());
	}
}
