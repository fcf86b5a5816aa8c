/*
 * List of hikes saved on the device. onActivityCreated loads the stored hike ids, and a background
 * task reads and parses each hike's export file before installing a list adapter on the main
 * thread. Tapping a row opens the detail screen marked as a downloaded hike. When the global flag
 * toUpdateMyHikesFragment is set, onResume detaches and reattaches the fragment, which rebuilds
 * its view and reloads the list.
 */
package ru.dalmevia.hike.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.HikesList;
import ru.dalmevia.hike.view.adapters.DowloadedHikeAdapter;

public class NewMyHikesFragment extends ListFragment{

	DowloadedHikeAdapter adapter;
	ArrayList<Hike> hikes;
	String tabTag;
	int indexHikeReviwe;
	/**
	 * The field is static, so it is shared by every instance, and the background task reads it.
	 */
	static ArrayList<String> hikeIds=null;
	ListFragment thisFragment;

	final String TAG = "hikeLogs";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hikeIds = SaveInSharedPref.loadHikeIds();
		// A single empty string is passed so the outer loop in doInBackground runs once; its value
		// is not used.
		new GetDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	private class GetDataAsync extends AsyncTask<String, Void, HikesList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HikesList doInBackground(String... arg0) {
			String respond;
			ArrayList<Hike> hikes = new ArrayList<Hike>();			
			ParseJSON j;
			
			for (String hikesExportId : arg0) {
				if(hikeIds!=null){
					for (String hikeId : hikeIds) {
						try {
							respond = FileTools.readExportFile(hikeId);
							// Empty files are skipped. A missing or unreadable file is logged and
							// that hike is left out, so the list can be shorter than hikeIds.
							if(!respond.isEmpty()){
								j = new ParseJSON(respond);
								j.parseHike();
								hikes.add(j.getHike());
								
							}
						} catch (IOException e) {
							Log.e(TAG, "no exist hike = " + hikeId);
						}
					}
				} 
			}
			return new HikesList(hikes);
		}

		@Override
		protected void onPostExecute(HikesList result) {
			super.onPostExecute(result);
			hikes = result.getHikesList();
			adapter = new DowloadedHikeAdapter(getActivity(),
					result.getHikesList(), tabTag, getActivity());
			adapter.notifyDataSetChanged();
			NewMyHikesFragment.this.setListAdapter(adapter);
		}
	}
	            



	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_my_hikes, null);
		// Creating a fresh view clears the flag, because the new view is built from freshly loaded
		// data.
		Constants.toUpdateMyHikesFragment=false;		
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set elsewhere. The rebuild happens once, and the flag is then reset so the
		// next resume does not repeat it.
		if(Constants.toUpdateMyHikesFragment){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.detach(this).attach(this).commit();	
			Constants.toUpdateMyHikesFragment=false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().clearMemoryCache();
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Hike itemInstance;

		// The clicked position indexes the adapter's list, which is the one the task returned.
		itemInstance = adapter.getHike(position);

		Intent intent = new Intent(Constants.APP_CONTEXT,
				NewPointExpListActivity.class);
		intent.putExtra("id", itemInstance.getId());
		intent.putExtra("HIKE_SOURCE", Constants.HIKE_DOWNLOADED);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Downloaded hikes always open with VISIBILITY false, whereas the catalogue only adds it
		// for its own tab.
		intent.putExtra("VISIBILITY", false);
		try {
			indexHikeReviwe = position;	
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

	}
	
}
