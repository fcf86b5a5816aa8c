/*
 * Handles a click on a track button by deciding whether to start AudioService for this hike point
 * or to toggle the track already loaded. It compares its hike id and index with
 * Constants.playingHikeId and Constants.playIndex. The same point toggles play and pause through
 * the static AudioService methods; any other point stops the service and starts it again with this
 * point's extras.
 */
package ru.dalmevia.hike.controller.audio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.dalmevia.hike.model.Constants;

public class SimplePlayListener implements View.OnClickListener {

	private static SimplePlayListener instace;
	String hikeId;
	String audio;
	String title;
	String imageName;
	boolean isDowloaded;
	int index;
	boolean toPlay = false;
	Button btn;
	TextView parentTitle;

	Context ctx = Constants.APP_CONTEXT;

	public static SimplePlayListener getInstance(String hikeId, String audio,
			String title, String image, boolean toPlay, int index,
			boolean isDowloadedHike, Button btn, TextView parentTitle) {
		return instace == null ? new SimplePlayListener(hikeId, audio, title, image, toPlay, index,
				isDowloadedHike, btn, parentTitle) : instace;
	}

	private SimplePlayListener(String hikeId, String audio, String title, String image,
			boolean toPlay, int index, boolean isDowloadedHike, Button btn,
			TextView parentTitle) {
		this.hikeId = hikeId;
		this.toPlay = toPlay;
		this.audio = audio;
		this.title = title;
		this.imageName = image;
		this.isDowloaded = isDowloadedHike;
		this.btn = btn;
		this.index = index;
		this.parentTitle = parentTitle;
	}

	@Override
	public void onClick(View v) {
		try {
			if (AudioService.player != null) {
				if (Constants.playingHikeId.equals(hikeId)) {
					if (index != Constants.playIndex) {
						// Stopping first lets onDestroy release the player and clear the shared
						// state before the service is started again for this point.
						ctx.stopService(new Intent(ctx, AudioService.class));
						startAudioServise();
					} else {
						try {
							if (!AudioService.player.isPlaying()) {
								AudioService.playMedia();
							} else {
								AudioService.pauseMedia();
							}

						} catch (IllegalStateException e) {
							Log.e("mp3", Log.getStackTraceString(e));
						}
					}
				} else {
					ctx.stopService(new Intent(ctx, AudioService.class));
					startAudioServise();
				}
			} else {
				startAudioServise();
			}

		} catch (Exception e) {
			Log.e("mp3", Log.getStackTraceString(e));
		}
	}

	/**
	 * The DOWNLOADED extra is sent, but AudioService takes the downloaded flag from
	 * SaveInSharedPref instead.
	 */
	private void startAudioServise() {
		Intent intent = new Intent(ctx, AudioService.class);
		intent.putExtra("id", hikeId);
		intent.putExtra("audio", audio);
		intent.putExtra("image", imageName);
		intent.putExtra("title", title);
		intent.putExtra("index", index);
		intent.putExtra("DOWNLOADED", isDowloaded);
		ctx.startService(intent);
	}
}
