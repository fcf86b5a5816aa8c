/*
 * Catalogue list of the hikes for one city. onActivityCreated starts a background task that loads
 * the list and then installs an adapter on the main thread. The fragment also takes
 * download-status callbacks and connectivity broadcasts and uses them to restyle each row's
 * download button. The list comes from a saved response file when the city id is already in
 * Constants.cityIdsForCache, from the network when online, or from the saved file as a fallback.
 * Each hike's button state is read from a SharedPreferences file named after the city id. The
 * receiver is registered in onResume and unregistered in onPause, and the dispatcher listener is
 * removed in onDestroyView.
 */
package ru.dalmevia.hike.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.dowload_hike_listener.DownloadHikeDispatcher;
import ru.dalmevia.hike.controller.dowload_hike_listener.IDowloadStatusListener;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.HikesList;
import ru.dalmevia.hike.view.adapters.HikesArrayAdapter;

public class HikesFragment extends ListFragment implements IDowloadStatusListener{
	
	HikesArrayAdapter adapter;
	ListView listView;
	ArrayList<Hike> hikes;
	SharedPreferences prefs;
	String tabTag;
	String cityId;
	/**
	 * Position of the row that was opened last. updateButtons invalidates that row so it redraws
	 * with its current state.
	 */
	int indexHikeReviwe;
	BroadcastReceiver onLineReceiver;
	final String TAG = "hikeLogs";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the argument is missing, the text "no argument pass" is used as the city id for both
		// the request and the preferences file.
		cityId = getArguments().getString("cityId", "no argument pass");

		// The list is fetched only while no adapter exists. A later onActivityCreated on the same
		// instance therefore keeps the list that is already loaded.
		if(adapter==null){
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			new GetDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cityId);
		}
			
		// These preferences map a hike id to a saved download status code, and updateButtons reads
		// them.
		prefs = Constants.APP_CONTEXT.getSharedPreferences(cityId, Context.MODE_PRIVATE);
		DownloadHikeDispatcher.addListener(this);
		listView = getListView();
		
		// Every connectivity change restyles all rows. A null network info and a disconnected
		// network both count as offline.
		onLineReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					boolean isConn = netInfo.isConnectedOrConnecting();
					if (isConn)
						updateButtons(true);
					else
						updateButtons(false);
				} else
					updateButtons(false);
			}
		};
	}
	
	
	private class GetDataAsync extends AsyncTask<String, Void, HikesList> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected HikesList doInBackground(String... cityIds) {
			
			InputStream in = null;
			HttpURLConnection conection = null;
			BufferedReader r = null;
			ArrayList<Hike> hikes = null;
			String respond = "";
			ParseJSON j;
			j = new ParseJSON(respond);
			
			
			// onActivityCreated passes a single city id, so this loop runs once.
			for (String cityId : cityIds) {
				
				String requestStr = StringRequests.hikesRequest(cityId);
				
				// When the city is already cached, the saved response is parsed with the flag
				// false, the global GetDataFromCash flag is set, and the task returns at once. If
				// reading the file fails, hikes stays null.
				if(Constants.cityIdsForCache!=null){
					for (String cityForCache : Constants.cityIdsForCache) {
						if(cityForCache.equals(cityId)){
							try { 
								respond = FileTools.readRespond(cityId);
								hikes = j.getHikesFromJson(respond, false);
								Constants.GetDataFromCash=true;
							} catch (IOException e) {
								Log.e(TAG, Log.getStackTraceString(e));
							}
							return new HikesList(hikes);
						}
					}
				}
				
				if (StringRequests.isOnline()) {
					try {
						Log.e(TAG,
								"===================== request url = "
										+ requestStr);
						URL url = new URL(requestStr);
						conection = (HttpURLConnection) url.openConnection();
						conection.setAllowUserInteraction(false);
						conection.setInstanceFollowRedirects(true);
						conection.setRequestMethod("GET");
						conection.connect();

						int responseCode = conection.getResponseCode();

						if (conection instanceof HttpURLConnection) {
							if (responseCode == HttpURLConnection.HTTP_OK) {
								in = conection.getInputStream();
								r = new BufferedReader(
										new InputStreamReader(in));
								StringBuilder total = new StringBuilder();
								String line;
								while ((line = r.readLine()) != null) {
									total.append(line);
								}
								// readLine strips line breaks, so the lines are joined directly
								// into one string.
								respond = total.toString();
							} else throw new IOException("The server answered " + responseCode);

							// A fresh response is parsed with the flag true. The city id is then
							// recorded and the response saved, so later tasks for this city read
							// the file instead of the network.
							hikes = j.getHikesFromJson(
									respond, true);
							Constants.cityIdsForCache.add(cityId);
							FileTools.saveRespond(respond, cityId);
						} else {
							throw new IOException("URL is not an Http URL");
						}
					} catch (MalformedURLException e) {
						Log.e(TAG,
								"===================== request MalformedURLException Hikes");
						e.printStackTrace();
					} catch (IOException e) {
						// Any I/O failure, including a status other than 200, falls back to the
						// saved response for this city. If that read fails too, it is ignored and
						// hikes keeps its earlier value.
						Log.e(TAG,
								"===================== request IOException Hikes");

						try {
							respond = FileTools
									.readRespond(cityId);
							hikes = j.getHikesFromJson(respond, false);
						} catch (IOException e1) {

						}

					} finally {
						// The stream, the reader and the connection are released here whether the
						// request succeeded or failed.
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (conection != null) {
							conection.disconnect();
						}
						if (r != null) {
							try {
								r.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// When offline, the saved response for this city is the only source.
					try {
						respond = FileTools
								.readRespond(cityId);
						hikes = j.getHikesFromJson(respond, false);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			
			// hikes can still be null here when every source failed.
			return new HikesList(hikes);
		}

		@Override
		protected void onPostExecute(HikesList result) {
			super.onPostExecute(result);
			// If the activity is gone by the time the task finishes, no adapter is built, because
			// the adapter needs a context.
			if (getActivity() == null) return;
			// Keeping the list in a field lets updateButton and updateButtons look up hikes by row
			// position.
			hikes = result.getHikesList();
			adapter = new HikesArrayAdapter(getActivity(),
					result.getHikesList(), tabTag,
					getActivity(), cityId, Constants.HIKE_FROM_CATALOG);
			HikesFragment.this.setListAdapter(adapter);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// With a null parent the layout root's own layout parameters are not applied.
		View view = inflater.inflate(R.layout.fragment_hikes, null);
		
		TextView textDetail;
		Button button;
		
		textDetail = (TextView) view.findViewById(R.id.tv_hikes_title);
		button = (Button) view.findViewById(R.id.btn_download_hike_qr);
		
		Bundle bundl = getArguments();
		
		final StringBuilder sb = new StringBuilder();
		// The title is country, a separator string and city, joined by spaces. A missing key
		// becomes a single space.
		if(bundl!=null){
			sb.append(bundl.getString("COUNTRY", " "));
			sb.append(" ");
			sb.append(getResources().getText(R.string.big_point));
			sb.append(" ");
			sb.append(bundl.getString("CITY", " "));			
			textDetail.setText(sb.toString());
		}

		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Hike itemInstance;

		
		itemInstance = adapter.getHike(position);
		// The activity is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(Constants.APP_CONTEXT, NewPointExpListActivity.class);
		intent.putExtra("id", itemInstance.getId());
		intent.putExtra("HIKE_SOURCE", Constants.HIKE_FROM_CATALOG);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// This is a reference comparison, so VISIBILITY is added only when tabTag holds the very
		// String instance Constants.CATALOG_TAG.
		if(tabTag==Constants.CATALOG_TAG)
			intent.putExtra("VISIBILITY", true);
		
		try {
			indexHikeReviwe = position;			
			Constants.APP_CONTEXT.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		
		
	}
	
	/**
	 * Restyles one row's button according to a status code, and codes other than the four cases
	 * are ignored. Row views are recycled, so the child index is the position minus the first
	 * visible position. For example, position 12 with first visible 10 gives child 2. A row that
	 * is off screen gives a null view and is skipped.
	 */
	private void updateButton(final int position, int resCode) {
		if(listView!=null) {
			switch (resCode) {
				case Constants.DOWNLOADING:
					View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
					if(v!=null){
						Button btn = (Button) v.findViewById(R.id.btn_download_hike);
						if(btn!=null)
							ButtonCangeStyle.setButtonDowloading(btn);
					}
					break;
				case Constants.DOWNLOAD_COMPLETE:
					v = listView.getChildAt(position - listView.getFirstVisiblePosition());
					if(v!=null){
						Button btn = (Button) v.findViewById(R.id.btn_download_hike);
						if(btn!=null)
							ButtonCangeStyle.setButtonDowloadComplete(btn,hikes.get(position).getId() ,resCode,Constants.HIKE_FROM_CATALOG);					
					}
					break;
				case Constants.DOWNLOAD_NO_CONNECTION:
					v = listView.getChildAt(position - listView.getFirstVisiblePosition());
					if(v!=null){
						Button btn = (Button) v.findViewById(R.id.btn_download_hike);
						if(btn!=null)
							ButtonCangeStyle.setButtonDowloadNoConnection(btn);	
					}	
					break;
				case Constants.DOWNLOAD_START:
					v = listView.getChildAt(position - listView.getFirstVisiblePosition());
					if(v!=null){
						Button btn = (Button) v.findViewById(R.id.btn_download_hike);
						if(btn!=null)
							ButtonCangeStyle.setButtonDowloadStart(btn, hikes.get(position),
								getActivity(), getActivity());
					}	
					break;
			}
		}
	}
	
	/**
	 * A status saved in prefs takes priority for each hike. A hike with no saved status shows
	 * "start" when online and "no connection" when offline.
	 */
	private void updateButtons(Boolean isOnline){
		int hikeCondition;
		if(hikes!=null) {
			for (int i = 0; i < hikes.size(); i++) {
				if (prefs.contains(hikes.get(i).getId())) {
					hikeCondition = prefs.getInt(hikes.get(
							i).getId(), Constants.DOWNLOAD_START);
					updateButton(i, hikeCondition);
				} else {
					if (isOnline) {
						updateButton(i, Constants.DOWNLOAD_START);
					} else {
						updateButton(i, Constants.DOWNLOAD_NO_CONNECTION);
					}
				}
			}
		}
		
		if(getListView()!=null) {
			// Only the row opened last is redrawn explicitly, and only if it is currently visible.
			if (getListView().getChildAt(indexHikeReviwe - getListView().getFirstVisiblePosition())!=null){
				getListView().getChildAt(indexHikeReviwe - getListView().getFirstVisiblePosition()).invalidate();
			}
		}
		
	}
	
	/**
	 * Returns -1 when the list is not loaded yet or the id is not in it, and onDowloadComplete
	 * then ignores the event.
	 */
	private int getPositionByHikeId(String hikeId){
		if(hikes!=null)
			for (int i = 0; i < hikes.size(); i++) {
				if(hikes.get(i).getId().equals(hikeId)){
					return i;
				}
			}
		return -1;
	}

	/**
	 * Interface for getting download hike progress status
	 * @param resCode
	 * 		11 in progress, 13 complete, 7 failed, 15 not downloaded
	 */
	@Override
	public void onDowloadComplete(int resCode, String hikeId) {
		int position = getPositionByHikeId(hikeId);
		if(position!=-1){
			updateButton(position, resCode);
		}
	}
		
	public String getTabTag() {
		return tabTag;
	}

	public void setTabTag(String tabTag) {
		this.tabTag = tabTag;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver fires right after it is
        // registered. This restyles the buttons on every resume.
        getActivity().registerReceiver(onLineReceiver, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listener that was added in onActivityCreated, so callbacks stop once the
		// list view is gone.
		DownloadHikeDispatcher.removeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(onLineReceiver);
		// Clearing the loader's memory cache frees decoded bitmaps while the fragment is not in
		// the foreground.
		ImageLoader.getInstance().clearMemoryCache();
	}

}
