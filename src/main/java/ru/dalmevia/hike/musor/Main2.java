/*
 * Starts the app. onCreate fills the static fields of Constants that other screens read,
 * initialises the image loader once per process, then builds the catalog and my-hikes tabs. A
 * receiver that lives as long as the activity turns hike id broadcasts into starts of Main4. Back
 * presses go to the catalog's own fragment stack first, and the menu opens settings or the map.
 */
package ru.dalmevia.hike.musor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.view.NewMyHikesFragment;
import ru.dalmevia.hike.view.SettingsActivity;
import ru.dalmevia.hike.view.tabs.BaseContainerFragment;

/**
 * Стартовый экран: вкладки Каталог и Мои походы
 */
public class Main2 extends FragmentActivity {

	FragmentTabHost tabHost;

	// "на карту": открывает карту похода, присланного кнопками списков, точек и пузыря карты
	BroadcastReceiver hikeIdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies every extra of the broadcast, so Main4 receives the hike id and anything else
			// the sender included.
			Intent map = new Intent(Main2.this, Main4.class);
			map.putExtras(intent);
			startActivity(map);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each launch overwrites these statics before anything else runs; the tab tags set here
		// are used below for the tabs and in onBackPressed.
		Constants.APP_CONTEXT = getApplicationContext();
		Constants.MAIN_ACTIVITY_CONTEXT = this;
		Constants.GENERAL = getString(R.string.server_url);
		Constants.DEFAULT_FOLDER = "hike";
		Constants.CURRENT_LANG = Locale.getDefault().getLanguage();
		Constants.MAIN_PREFS = "main_prefs";
		Constants.CATALOG_TAG = "catalog";
		Constants.MYHIKES_TAG = "myhikes";
		Constants.MAP_TAG = "map";
		Constants.NO_IMAGE = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Constants.SCREEN_WIDTH = metrics.widthPixels;
		Constants.SCREEN_HEIGHT = metrics.heightPixels;
		// The image loader is a process-wide singleton, so init is skipped when it is already
		// initialised and a recreated activity keeps the first configuration.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(Constants.APP_CONTEXT));
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// FragmentTabHost places each tab's fragment in R.id.realtabcontent under its tab tag,
		// which lets onBackPressed find the catalog fragment by CATALOG_TAG.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec(Constants.CATALOG_TAG).setIndicator(getString(R.string.catalog)),
				BaseContainerFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec(Constants.MYHIKES_TAG).setIndicator(getString(R.string.my_hikes)),
				NewMyHikesFragment.class, null);

		// Registered in onCreate and removed in onDestroy, so broadcasts are handled even while
		// another activity is on top.
		registerReceiver(hikeIdReceiver, new IntentFilter("ru.dalmevia.hike.hikeId"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(hikeIdReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// сначала возвращаемся по стеку каталога
		if (Constants.CATALOG_TAG.equals(tabHost.getCurrentTabTag())) {
			BaseContainerFragment catalog = (BaseContainerFragment) getSupportFragmentManager()
					.findFragmentByTag(Constants.CATALOG_TAG);
			// When popFragment returns true, the catalog has gone back one level and the press is
			// consumed; otherwise, or on the other tab, the activity handles the press normally.
			if (catalog != null && catalog.popFragment()) return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		if (id == R.id.action_map) {
			startActivity(new Intent(this, Main4.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
