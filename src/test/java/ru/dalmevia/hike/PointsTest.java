/*
 * Robolectric tests of NewPointExpListActivity and the AudioService it starts. They cover which
 * points a catalog or downloaded hike opens, the in-screen download, playback with its seek bar
 * and notification, the service's phone-state listener, and the gallery. Rows are built straight
 * from the adapter: group 0 is the hike header and group n is the point numbered n. Robolectric
 * only records started services, so runAudioService takes the last start intent, registers the
 * audio's duration, and runs the service's create and start by hand.
 */
package ru.dalmevia.hike;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import ru.dalmevia.hike.controller.audio.AudioService;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.musor.Main2;
import ru.dalmevia.hike.view.GalaryActivity;
import ru.dalmevia.hike.view.NewPointExpListActivity;
import ru.dalmevia.hike.view.adapters.DowloadedHikeAdapter;
import ru.dalmevia.hike.view.adapters.NewPointExpListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	static final String OLD_TBILISI = DownloadTest.OLD_TBILISI;

	/** Taps a hike in a list and waits for the points screen that it opens. */
	static NewPointExpListActivity openPoints(ListView hikes, int row) throws Exception {
		AppHost.click(hikes, row);
		final NewPointExpListActivity points = AppHost.next(NewPointExpListActivity.class);
		// The adapter is set only after the points have loaded, so the wait is on the adapter
		// rather than on any view.
		AppHost.waitFor("the points", () -> adapter(points) != null);
		return points;
	}

	static ExpandableListView list(Activity points) {
		return (ExpandableListView) points.findViewById(R.id.elv_points);
	}

	static NewPointExpListAdapter adapter(Activity points) {
		return (NewPointExpListAdapter) list(points).getExpandableListAdapter();
	}

	/** A point's row (group 0 is the hike's header). */
	static View group(Activity points, int group) {
		// No view is passed in for reuse, so the adapter is asked for a new row whether or not the
		// list shows it.
		return adapter(points).getGroupView(group, true, null, list(points));
	}

	static View child(Activity points, int group) {
		// Child 0 of a point holds its description, play button, seek bar and to-map button.
		return adapter(points).getChildView(group, 0, true, null, list(points));
	}

	static void play(Activity points, int group) {
		child(points, group).findViewById(R.id.btn_play).performClick();
	}

	/** Runs the service the app started, as Android would, with the duration a device would read. */
	static AudioService runAudioService(String dataSource) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// MediaInfo(3000, 0) makes the source a 3000 ms track with no preparation delay, which is
		// why the seek bar's max is 3000 below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dataSource), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		AudioService service = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
		// Idling runs what the service posted to the main looper before the caller checks the
		// player.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void aCatalogHikeOpensOnlyItsReviewPointsUntilItIsDownloaded() throws Exception {
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 0);
		// Opening a catalog hike saves its points file in the hike's folder. The list then holds
		// the header plus three points.
		assertTrue(new File(FileTools.getFolder() + "/" + OLD_TBILISI, "points.wlk").isFile());
		assertEquals(4, adapter(points).getGroupCount());
		assertEquals("Old Tbilisi\nFrom Narikala fortress to Metekhi and the sulphur baths.\n", AppHost.texts(group(points, 0)));
		assertEquals("2. Metekhi\n", AppHost.texts(group(points, 2)));
		// Before download only some points open: points 1 and 3 are enabled, point 2 is not.
		assertTrue(group(points, 1).isEnabled());
		assertFalse(group(points, 2).isEnabled());
		assertTrue(group(points, 3).isEnabled());
		AppHost.click(list(points), 0); // the header opens nothing
		// The count stays 4, so the header click added no child rows.
		assertEquals(4, list(points).getCount());

		final Button download = (Button) points.findViewById(R.id.btn_download_hike);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		download.performClick(); // a double tap makes one download
		AppHost.waitFor("the download", () -> download.getText().toString().equals("To map"));
		// Once downloaded, point 2 opens too.
		assertTrue(group(points, 2).isEnabled());
		// Of all the broadcasts sent, exactly one may carry a download extra of 11. This shows the
		// second tap started nothing more.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getIntExtra("download", 0) == 11).count());
	}

	@Test
	public void aPointWithNoPicturesStillShows() throws Exception {
		// Row 1 is Tbilisi's second hike, with one point. Its description must show although the
		// point has no pictures.
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 1);
		assertEquals(2, adapter(points).getGroupCount());
		assertEquals("1. Mtatsminda park\n", AppHost.texts(group(points, 1)));
		assertEquals("The upper funicular station.\n", AppHost.texts(child(points, 1).findViewById(R.id.tv_descr)));
	}

	@Test
	public void offlineACatalogHikeOpensTheSavedPoints() throws Exception {
		ListView hikes = CatalogTest.openTbilisi(AppHost.start());
		// The first opening online saves the points, and the screen is then closed. Reopened
		// offline, the same row must show the same four groups from the saved file.
		openPoints(hikes, 0).finish();
		AppHost.offline();
		assertEquals(4, adapter(openPoints(hikes, 0)).getGroupCount());
	}

	@Test
	public void aDownloadedHikeFromMyHikesOpensAllItsPointsAndPlaysItsOwnAudio() throws Exception {
		Main2 main = AppHost.start();
		DownloadTest.download(CatalogTest.openTbilisi(main), 0);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("myhikes");
		NewPointExpListActivity points = openPoints(AppHost.waitForList(main, DowloadedHikeAdapter.class), 0);
		// Opened from My hikes, the screen hides its download button and enables every point.
		assertEquals(View.GONE, points.findViewById(R.id.btn_download_hike).getVisibility());
		assertEquals(4, adapter(points).getGroupCount());
		assertTrue(group(points, 2).isEnabled());

		play(points, 1);
		// A downloaded hike plays the file in its own folder, while a catalog hike plays from the
		// server address (next test).
		runAudioService(FileTools.getFolder() + "/" + OLD_TBILISI + "/narikala_en.wav");
		assertTrue(AudioService.isPlaying());
	}

	@Test
	public void aPointPlaysPausesResumesFollowsItsSeekBarAndStopsAtTheEnd() throws Exception {
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 0);
		play(points, 1);
		// A catalog hike's audio source is Constants.GENERAL followed by the point's file path.
		AudioService service = runAudioService(Constants.GENERAL + "/files/narikala_en.wav");
		assertTrue(AudioService.isPlaying());
		NotificationManager notifications = (NotificationManager) points.getSystemService(Context.NOTIFICATION_SERVICE);
		// The playback notification is titled with the point's name.
		assertEquals("Narikala", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

		View child = child(points, 1);
		SeekBar seekBar = (SeekBar) child.findViewById(R.id.sb_play_progress);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		// While playing, the play button shows the pause drawable.
		assertEquals(R.drawable.pause, shadowOf(child.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
		// After one simulated second the bar spans the full 3000 ms and has advanced by at least
		// 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(3000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 1000);

		// setProgress reports a change not made by the user. The test then calls the adapter's
		// listener with fromUser true, as a drag would, and the player must then sit at 500 ms.
		seekBar.setProgress(500); // a user's drag, as the SeekBar reports it
		adapter(points).onProgressChanged(seekBar, 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, AudioService.getCurrentPosition());

		// The first tap pauses. The tap on a newly built row of the same point resumes.
		child.findViewById(R.id.btn_play).performClick();
		assertFalse(AudioService.isPlaying());
		View resumed = child(points, 1);
		resumed.findViewById(R.id.btn_play).performClick();
		assertTrue(AudioService.isPlaying());

		// About 2500 ms of the track remain, so idling 3000 ms reaches its end. Playback stops,
		// the seek bar hides and the service stops itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(AudioService.isPlaying());
		assertEquals(View.GONE, resumed.findViewById(R.id.sb_play_progress).getVisibility());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aServiceStartedAgainForAnotherPointLeavesNoCallListenerBehind() throws Exception {
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 0);
		play(points, 3); // no audio: the service stays, with no player
		// The same service instance is created once, then gets a second start, id 2, for point 1
		// with registered audio, and is destroyed.
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		play(points, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.GENERAL + "/files/narikala_en.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2).destroy();
		// The telephony shadow's private registration map is read by reflection. It must be empty,
		// so neither start leaves a phone-state listener once the service is gone.
		Field registrations = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
		registrations.setAccessible(true);
		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		assertTrue(((Map<?, ?>) registrations.get(shadowOf(phone))).isEmpty());
	}

	@Test
	public void switchingToAPointWithNoAudioToasts() throws Exception {
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 0);
		play(points, 1);
		runAudioService(Constants.GENERAL + "/files/narikala_en.wav");
		// Switching from a playing point to point 3, which has no audio, stops the service and
		// starts it again with an empty audio extra. Running that start shows the toast.
		play(points, 3);
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(AudioService.class.getName(), stopped.getComponent().getClassName());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("", intent.getStringExtra("audio"));
		Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 2);
		assertEquals("Unable to play audio", AppHost.lastToast());
	}

	@Test
	public void anExpandedPointsPictureOpensItsGalleryOnePagePerImage() throws Exception {
		NewPointExpListActivity points = openPoints(CatalogTest.openTbilisi(AppHost.start()), 0);
		// The preview in point 1's row opens the gallery with one page per image, two here. The
		// first caption shows, and paging to the second brings its caption into the pager.
		group(points, 1).findViewById(R.id.iv_point_preview).performClick();
		GalaryActivity gallery = AppHost.next(GalaryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_galary);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Стены крепости", ((TextView) gallery.findViewById(R.id.tv_galary_element_name)).getText().toString());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.texts(pager).contains("Вид на город"));
	}
}
