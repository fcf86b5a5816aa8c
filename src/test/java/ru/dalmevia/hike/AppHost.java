package ru.dalmevia.hike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import ru.dalmevia.hike.controller.audio.AudioService;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.adapters.CountryArrayAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: starts the app as a launcher does, with its card in, and lets the
 * app's background work and main-thread messages run.
 */
public final class AppHost {

	/**
	 * A new process (the app's static state empty again: Robolectric keeps one class loader),
	 * then the launcher's start; returns once the first screen shows the countries.
	 */
	public static Main2 start() throws Exception {
		Constants.cityIdsForCache.clear();
		Constants.downloadedHikes.clear();
		Constants.playingHikeId = "";
		AudioService.player = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Main2.class.getName(), launch.getComponent().getClassName());
		Main2 main = Robolectric.buildActivity(Main2.class, launch).setup().get();
		waitForList(main, CountryArrayAdapter.class);
		return main;
	}

	/** Runs the main looper until done holds (the app's AsyncTasks run on real threads). */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Creates the activity the app started last, as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list the current tab shows (the top of the Catalog stack, or My hikes). */
	public static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Waits for the current tab's list to show its rows through an adapter of that type. */
	public static ListView waitForList(final Activity activity, final Class<?> adapter) throws Exception {
		waitFor(adapter.getSimpleName(), () -> list(activity) != null && adapter.isInstance(list(activity).getAdapter())
				&& list(activity).getChildCount() > 0);
		return list(activity);
	}

	public static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts a view shows, one line each. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
