/*
 * Starts the app and checks its first screen: the catalog and myhikes tabs, three countries in
 * list order, and that the settings and map menu items start SettingsActivity and Main4.
 */
package ru.dalmevia.hike;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.musor.Main4;
import ru.dalmevia.hike.view.SettingsActivity;
import ru.dalmevia.hike.view.adapters.CountryArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsBothTabsAndTheCountriesAndItsMenuOpensSettingsAndTheHikesMap() throws Exception {
		Main2 main = AppHost.start();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Robolectric keeps the tab specs rather than drawing them, so each tab is checked by its
		// tag.
		assertNotNull(shadowOf(tabs).getSpecByTag("catalog"));
		assertNotNull(shadowOf(tabs).getSpecByTag("myhikes"));
		ListView countries = AppHost.list(main);
		assertEquals(3, countries.getAdapter().getCount());
		CountryArrayAdapter adapter = (CountryArrayAdapter) countries.getAdapter();
		assertEquals("Georgia", adapter.getCountry(0).getName());
		assertEquals("Armenia", adapter.getCountry(2).getName());

		shadowOf(main).clickMenuItem(R.id.action_settings);
		// AppHost.next is given the activity class this menu item should have started.
		AppHost.next(SettingsActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_map);
		AppHost.next(Main4.class);
	}
}
