/*
 * Shows one hike, named by the id in the launching Intent, as a list of its points loaded off the
 * main thread by OpenHikeTask. Two receivers, registered in onCreate and unregistered in
 * onDestroy, redraw the list when the player changes state and update the download button when
 * this hike's download status changes. setButtonStatus maps a status to a button style and checks
 * connectivity for the fallback case.
 */
package ru.dalmevia.hike.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.OpenHikeTask;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.view.adapters.NewPointExpListAdapter;

/**
 * Точки похода: шапка (картинка, название, описание) и раскрывающийся список точек
 */
public class NewPointExpListActivity extends AppCompatActivity {

	/**
	 * Set in onCreate, so each new instance replaces the previous one here.
	 */
	public static NewPointExpListActivity POINT_ACTIVITY;
	final String TAG = "hikeLogs";

	ExpandableListView lvPoints;
	Button btnDownload;
	NewPointExpListAdapter adapter;
	Hike hike;
	String hikeId;
	int hikeSource;

	// статус загрузки этого похода от DowloadHikeListener
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other hikes are ignored, and so is any that arrives before the hike
			// has loaded, while hike and adapter are still null.
			if (hike != null && hikeId.equals(intent.getStringExtra("hikeId"))) {
				// A missing extra counts as DOWNLOAD_ERROR, which falls into the default case of
				// setButtonStatus.
				int status = intent.getIntExtra("download", Constants.DOWNLOAD_ERROR);
				if (status == Constants.DOWNLOAD_COMPLETE) adapter.notifyDataSetChanged();
				setButtonStatus(status);
			}
		}
	};

	// плеер сменил состояние: перерисовываем кнопки play/pause
	BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_list);
		POINT_ACTIVITY = this;
		hikeId = getIntent().getStringExtra(Constants.ID);
		hikeSource = getIntent().getIntExtra(Constants.HIKE_SOURCE, Constants.HIKE_FROM_CATALOG);
		lvPoints = (ExpandableListView) findViewById(R.id.elv_points);
		btnDownload = (Button) findViewById(R.id.btn_download_hike);
		// The button stays hidden unless the caller passes VISIBILITY as true.
		btnDownload.setVisibility(getIntent().getBooleanExtra(Constants.VISIBILITY, false) ? View.VISIBLE : View.GONE);
		registerReceiver(downloadReceiver, new IntentFilter(Constants.BROADCAST_DOWNLOAD));
		registerReceiver(playerReceiver, new IntentFilter(Constants.BROADCAST_PLAYER_STATUS));

		// The hike is read on the thread pool executor, so it does not wait behind other
		// AsyncTasks on the serial executor; everything that needs the hike is set in
		// onPostExecute on the main thread.
		new OpenHikeTask() {
			@Override
			protected void onPostExecute(Hike h) {
				super.onPostExecute(h);
				hike = h;
				adapter = new NewPointExpListAdapter(NewPointExpListActivity.this, h.getPoints(), hikeId,
						h.getDescription(), h.getImagePreview(), Constants.toPlay, hikeSource, h.getTitle());
				lvPoints.setAdapter(adapter);
				// The first button state comes from the stored set of downloaded ids, not from a
				// broadcast: DOWNLOAD_COMPLETE if the id is saved, otherwise DOWNLOAD_START.
				setButtonStatus(SaveInSharedPref.isHikeDownloaded(hikeId) ? Constants.DOWNLOAD_COMPLETE : Constants.DOWNLOAD_START);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hikeId);
	}

	private void setButtonStatus(int status) {
		switch (status) {
			case Constants.DOWNLOADING:
				ButtonCangeStyle.setButtonDowloading(btnDownload);
				break;
			case Constants.DOWNLOAD_COMPLETE:
				ButtonCangeStyle.setButtonDowloadComplete(btnDownload, hikeId, Constants.MAP_START_FROM_TAB, hikeSource);
				break;
			// Every status that matches neither case above offers a new download when online and
			// shows a no-connection state otherwise.
			default:
				if (StringRequests.isOnline())
					ButtonCangeStyle.setButtonDowloadStart(btnDownload, hike, this, this);
				else
					ButtonCangeStyle.setButtonDowloadNoConnection(btnDownload);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(playerReceiver);
		super.onDestroy();
	}
}
