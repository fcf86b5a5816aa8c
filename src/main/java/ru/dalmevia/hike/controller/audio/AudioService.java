/*
 * Plays one hike audio track at a time in a started service, keeping the MediaPlayer in a static
 * field so other classes can query and drive it through the static play, pause and position
 * methods. Each start command reads the track data from the intent and builds a path: a local file
 * for downloaded hikes, or a path under Constants.GENERAL otherwise. It then prepares the player
 * asynchronously, and onPrepared starts playback. A Handler polls the position every 200 ms for
 * SeekBarPosDispatcher, while buffering broadcasts bracket preparation and seeks. A phone state
 * listener pauses playback on ringing or off-hook and resumes it when the call goes idle.
 */
package ru.dalmevia.hike.controller.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.musor.Main2;

/**
 * initPlayer sets this service as the player's completion, error, prepared and seek-complete
 * listener, so those callbacks drive the playback lifecycle.
 */
public class AudioService extends Service implements MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

	// ///////////////////////////////////////////////
	// //////// VARIABLES ///////////////////////////

	private static final int NOTIFICATION_ID = 1;
	/**
	 * Shared by all callers. It is null until the first initPlayer and again after onDestroy
	 * releases it, so stopMedia, pauseMedia and playMedia may only be called while the service has
	 * a player.
	 */
	public static MediaPlayer player;
	String trackId;
	/**
	 * These fields are static so the static playMedia and initNotification can read them. Each
	 * valid start command overwrites them.
	 */
	static String hikeId;
	static String title;
	/**
	 * Zero-based point index, also copied to Constants.playIndex when playback starts.
	 */
	static int index;
	static String image;
	/**
	 * Filled from SaveInSharedPref for the hike id, not from the intent's DOWNLOADED extra.
	 */
	static boolean isDowloaded;

	/**
	 * Set only when a call pauses a track that was actually playing. Going idle after the call
	 * therefore resumes only what the call interrupted, not a track the user paused.
	 */
	private boolean isPausedInCall = false;

	private static String TAG = "mp3";

	private static int fuckCounter = 0;

	private String sntAudioLink;

	// telephone call during playback
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	public AudioService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Runs on every startService call, so a new track replaces the old one inside the same service
	 * and the same static player. With START_STICKY the system may recreate the service with a
	 * null intent; getDataFromIntent treats that as invalid and the user sees a toast.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// manage incoming phone calls
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// one listener per service: the previous track's goes
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// RINGING and OFFHOOK share one branch, so both an incoming call and an active
				// call pause playback.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// resume playback paused by a call
					if (player != null && isPausedInCall) {
						isPausedInCall = false;
						playMedia();
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (player != null) {
						if (player.isPlaying()) {
							pauseMedia();
							isPausedInCall = true;
						}
					}
					break;
				}
			}
		};
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Polling starts only for valid data. On invalid data the existing player, if any, is left
		// untouched.
		if (getDataFromIntent(intent)) {
			initPlayer();
			// create and start seek bar poll
			setupHandler();
		} else {
			Toast.makeText(Constants.APP_CONTEXT,
					Constants.APP_CONTEXT.getString(R.string.unable_to_play_audio), Toast.LENGTH_SHORT).show();
		}

		Log.e(TAG,
				" ------------------------------------------------------------- onStartCommand ");
		return START_STICKY;
	}

	/**
	 * The data is valid only when the "audio" extra is non-null, non-empty and not the literal
	 * text "null". hikeId and isDowloaded are updated even when the result is false; image, title
	 * and index then keep their previous values.
	 */
	private boolean getDataFromIntent(Intent i) {
		boolean isValid = false;
		Log.e(TAG,
				" -------------------------------------------------------------- getDataFromIntent ");
		if (i != null) {
			hikeId = i.getStringExtra("id");
			isDowloaded = SaveInSharedPref.isHikeDownloaded(hikeId);
			String trackFileName = i.getStringExtra("audio");
			trackId = trackFileName;
			Log.e(TAG, "trackFileName = " + trackFileName + "            trackId = " + trackId);
			if (trackFileName != null && !trackFileName.equals(null)
					&& !trackFileName.isEmpty()) {
				if (!trackFileName.equals("null")) {
					image = i.getStringExtra("image");
					title = i.getStringExtra("title");
					// A missing index extra defaults to 0, the first point.
					index = i.getIntExtra("index", 0);
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * Brings the player to the idle state before setDataSource. It creates a new player if none
	 * exists, stops and resets one that is playing, or releases any other existing player and
	 * builds a fresh one.
	 */
	private void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
			player.reset();
		} else {
			if (player.isPlaying()) {
				player.stop();
				player.reset();
				cancelNotification();
			} else {
				player.release();
				player = new MediaPlayer();
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setOnPreparedListener(this);
				player.setOnSeekCompleteListener(this);
				player.reset();
			}
		}
		
				// With a null hike id no data source is set, so the player stays idle and nothing
				// plays.
				if(hikeId != null){
		   	 
		   	 if(!(trackId.isEmpty()))
		   	{
					String filePath;
					if (isDowloaded) {
						String folder = FileTools.getFolder();
						String trackName = new File(trackId).getName();
						// Only the file name of the track is kept. For example, folder F, hikeId 7
						// and trackId audio/a.mp3 give F/7/a.mp3.
						filePath = folder + "/" + hikeId + "/" + trackName;
					} else {
						// Remote tracks use the track id unchanged, appended to Constants.GENERAL.
						filePath = Constants.GENERAL + trackId;
					}

					try {
						Log.e(TAG,
								"============================================ AudioService start   = "
										+ filePath + "   index = " + index
										+ ",  title = " + title
										+ ", isDowloaded = " + isDowloaded);
						// Buffering "1" goes out before preparation; onPrepared, onError or the
						// catch below sends the matching "0".
						sendBufferingBroadcast();
						player.setDataSource(filePath);
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setVolume(100, 100);
						// Returns at once; the outcome arrives later through onPrepared or
						// onError.
						player.prepareAsync();
					} catch (IOException e) {
						// Only IOException is handled here. The handler also ends the buffering
						// state and hides the seek bar, so the UI does not keep waiting on a track
						// that never prepares.
						stopSelf();
						Log.e("mp3", Log.getStackTraceString(e));
						Toast.makeText(Constants.APP_CONTEXT,
								Constants.APP_CONTEXT.getString(R.string.unable_to_play_audio), Toast.LENGTH_SHORT)
								.show();
						sendBufferedCompleteBroadcast();
	    		     	 SeekBarPosDispatcher.notifyAllHide();
					}
						} else {
							Toast.makeText(Constants.APP_CONTEXT,
									Constants.APP_CONTEXT.getString(R.string.unable_to_play_audio), Toast.LENGTH_SHORT)
									.show();
						}
				}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///////////////// ACTIONS WITH PLAYER //////////////////////
	public static void stopMedia() {
		if (player.isPlaying()) {
			Constants.playerPaused = false;
			player.stop();
			cancelNotification();
		}
	}

	/**
	 * The status broadcast carries true here, just as in playMedia and onDestroy, so its extra
	 * does not tell play from pause; Constants.playerPaused does.
	 */
	public static void pauseMedia() {
		if (player.isPlaying()) {
			Constants.playerPaused = true;
			sendBroacastButtonStatus(true);
			player.pause();
			cancelNotification();
		}
	}

	/**
	 * Records index and hike id in Constants. SimplePlayListener compares its own point against
	 * them to choose between toggling and restarting.
	 */
	public static void playMedia() {
		if (!player.isPlaying()) {
			Constants.playerPaused = false;
			sendBroacastButtonStatus(true);
			player.start();
			initNotification();
			Constants.playIndex = index;
			Constants.playingHikeId = hikeId;
			SeekBarPosDispatcher.notifyAllShow();
		}
	}

	/**
	 * Null-safe: returns false before the first start and after onDestroy.
	 */
	public static boolean isPlaying() {
		if (player == null) {
			return false;
		}
		return player.isPlaying();
	}

	// /////////////////////////////////////////////////////////////////////////
	// /////////////////////////// MediaPlayer callbacks ///////////////////////
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// player -> error state
		stopSelf();
		sendBufferedCompleteBroadcast();
		SeekBarPosDispatcher.notifyAllHide();
		Toast.makeText(Constants.APP_CONTEXT, Constants.APP_CONTEXT.getString(R.string.unable_to_play_audio),
				Toast.LENGTH_SHORT).show();
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.e(TAG,
					"??????????????????????????????????????"
							+ "MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e(TAG, "??????????????????????????????????????"
					+ "MediaPlayer.MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e(TAG, "??????????????????????????????????????"
					+ " MediaPlayer.MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			Log.e(TAG, "??????????????????????????????????????"
					+ "MediaPlayer.MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			Log.e(TAG, "??????????????????????????????????????"
					+ "MediaPlayer.MEDIA_ERROR_MALFORMED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			Log.e(TAG, "??????????????????????????????????????"
					+ "MediaPlayer.MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			Log.e(TAG, "??????????????????????????????????????"
					+ "MediaPlayer.MEDIA_ERROR_UNSUPPORTED");
			break;
		}
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion as
		// well, which stops the service again.
		return false;
	}

	/**
	 * Resets the seek bar to 0 out of the track's duration and hides it, then stops the service.
	 * Its onDestroy releases the player and clears Constants.playIndex.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// playing completed
		SeekBarPosDispatcher.notifyAllUpdatePosition(0, mp.getDuration());
		SeekBarPosDispatcher.notifyAllHide();
		stopMedia();
		stopSelf();
	}

	/**
	 * Ends the buffering state and starts playback, which also posts the notification and shows
	 * the seek bar.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		sendBufferedCompleteBroadcast();
		playMedia();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	//
	// ////////////////////////////////////////////////////////
	// ////////////// OTHER FUNCTIONS /////////////////////////
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Runs once per service instance, before the first onStartCommand. This creates bufferIntent
	 * before any buffering broadcast, and both receivers stay registered until onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		fuckCounter++;
		bufferIntent = new Intent("ru.dalmevia.hike.broadcastbuffering");
		registerReceiver(nextTrackReceiver, new IntentFilter(
				"ru.dalmevia.player.next_track"));
		registerReceiver(seekBarReceiver, new IntentFilter(
				"ru.dalmevia.hike.broadcastseekbar"));
	}

	/**
	 * Releases the shared player and nulls it so the next start builds a fresh one. The polling
	 * callback is removed as well, because it would otherwise keep reading the now-null player.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		cancelNotification();
		// -1 matches no point index, marking that nothing is playing.
		Constants.playIndex = -1;
		unregisterReceiver(nextTrackReceiver);
		sendBroacastButtonStatus(true);
		unregisterReceiver(seekBarReceiver);
		handler.removeCallbacks(sendUpdatesToUI);
	}

	/**
	 * Loads the large icon synchronously on the calling thread: from the hike folder as a file URI
	 * when the hike is downloaded, otherwise from Constants.GENERAL plus the image path, falling
	 * back to Constants.NO_IMAGE.
	 */
	private static void initNotification() {
		Context cntx = Constants.APP_CONTEXT;
		NotificationManager notificationManager = getNotificationManager();
		Intent notificationIntent = new Intent(cntx, Main2.class);
		Bitmap largeIcon = null;
		if (SaveInSharedPref.isHikeDownloaded(hikeId)) {
			String folder = FileTools.getFolder();
			String imageName = new File(AudioService.image).getName();
			largeIcon = ImageLoader.getInstance().loadImageSync(
					"file:///" + folder + "/" + hikeId + "/" + imageName);
		} else {
			largeIcon = ImageLoader.getInstance().loadImageSync(
					Constants.GENERAL + AudioService.image);
		}

		if (largeIcon == null) {
			largeIcon = Constants.NO_IMAGE;
		}

		// The text is the point_number string followed by index + 1, so index 0 shows as point 1.
		Notification.Builder builder = new Notification.Builder(cntx)
				.setContentTitle(AudioService.title)
				.setContentText(cntx.getString(R.string.point_number) + (index + 1))
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setLargeIcon(largeIcon);
		Notification notification = builder.build();
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

		notification.contentIntent = PendingIntent.getActivity(cntx, 1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The fixed id means each call replaces the previous notification, and cancelNotification
		// removes it by the same id.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private static void cancelNotification() {
		NotificationManager notificationManager = getNotificationManager();
		notificationManager.cancel(NOTIFICATION_ID);
	}

	private static NotificationManager getNotificationManager() {
		return (NotificationManager) Constants.APP_CONTEXT
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// //////////////////////////////////////////////////
	// ///////////////// BROADCAST RECEIVERS //////////////

	private BroadcastReceiver nextTrackReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
		}
	};




	/**
	 * Created in onCreate and reused for every buffering broadcast; each send overwrites all three
	 * extras.
	 */
	Intent bufferIntent;

	/**
	 * Sent through the application context, so the static methods can call it without a service
	 * instance.
	 */
	private static void sendBroacastButtonStatus(boolean value) {
		Intent playerStatus = new Intent("ru.dalmevia.player.status").putExtra(
				"audio", value);
		Constants.APP_CONTEXT.sendBroadcast(playerStatus);
	}

	// //////////////////////////////////////////////////
	// ///// SEEK BAR /////////////////////

	int mediaPos;
	int mediaMax;
	private final Handler handler = new Handler();
	int intSeekPos;

	/**
	 * Seeks only while playing, so a paused track ignores the request. Polling stops during the
	 * seek and a buffering broadcast goes out; onSeekComplete then sends the matching buffered one
	 * and setupHandler resumes polling.
	 */
	public void updateSeekPos(Intent intent) {
		// Position in milliseconds; a missing extra seeks to the start.
		int seekPos = intent.getIntExtra("seekpos", 0);
		if (player.isPlaying()) {
			handler.removeCallbacks(sendUpdatesToUI);
			player.seekTo(seekPos);
			sendBufferingBroadcast();
			setupHandler();
		}
	}

	private BroadcastReceiver seekBarReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			updateSeekPos(intent);
		}
	};

	/**
	 * Removing first keeps a single polling chain; calling this twice would otherwise double the
	 * update rate.
	 */
	private void setupHandler() {
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 200);
	}

	/**
	 * Reposts itself every 200 ms until removed, so polling continues while paused, though
	 * logMediaPosition sends nothing then.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			logMediaPosition();
			handler.postDelayed(this, 200);
		}
	};

	/**
	 * Reports only while playing, so a paused or preparing player leaves the last position on the
	 * seek bar.
	 */
	private void logMediaPosition() {
		if (player.isPlaying()) {
			mediaPos = player.getCurrentPosition();
			mediaMax = player.getDuration();

			SeekBarPosDispatcher.notifyAllUpdatePosition(mediaPos, mediaMax);
		}
	}

	/**
	 * Returns zero when no player exists, as after onDestroy.
	 */
	public static int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public static int getMaxPosition() {
		return player != null ? player.getDuration() : 0;
	}

	/**
	 * The buffering flag is sent as the string "1" or "0", not an int, so receivers have to read
	 * it with getStringExtra.
	 */
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "" + 1);
		bufferIntent.putExtra("index", index);
		bufferIntent.putExtra("hikeId", hikeId);
		sendBroadcast(bufferIntent);
		Log.e(TAG, "sendBufferingBroadcast() 1 ");
	}

	private void sendBufferedCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "" + 0);
		bufferIntent.putExtra("index", index);
		bufferIntent.putExtra("hikeId", hikeId);
		sendBroadcast(bufferIntent);
		Log.e(TAG, "sendBufferedCompleteBroadcast() 0 ");
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
		sendBufferedCompleteBroadcast();

	}
}
