/*
 * Feeds a ListView of one city's hikes, where each row shows the title, point count, optional
 * size, a download button and a server-hosted preview with a progress spinner. The button is first
 * styled from connectivity alone and then replaced by any download state saved under the hike id
 * in the SharedPreferences file named after the city id. A hike with a stored state therefore
 * shows that state whether online or offline. Missing sizes are looked up through StringRequests
 * and cached on the Hike when positive. A static nested listener toggles the row's spinner around
 * each image load and records which image URIs have loaded at least once.
 */
package ru.dalmevia.hike.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.view.ButtonCangeStyle;

public class HikesArrayAdapter extends BaseAdapter {
	
	Activity runingUi;
	int hikeSource;
	private static final String TAG = "hikeLogs";
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<Hike> hikesList;
	String tabTag, cityId;
	private DisplayImageOptions options;
	SharedPreferences prefs;
	
	public HikesArrayAdapter(Context context, ArrayList<Hike> hikes,
			String tag, Activity uiThread, String cityId, int hikeSource) {
		runingUi = uiThread;
		this.cityId = cityId;
		ctx = context;
		hikesList = hikes;
		tabTag = tag;
		this.hikeSource = hikeSource;
		// The inflater and image options need this context, but the preferences below are opened
		// through the application context in Constants, so they are set up even when context is
		// null.
		if (ctx!=null){
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		 options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.no_image)
		.showImageOnFail(R.drawable.no_image)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true) 
		.build();}
		
		  // Download states of the city's hikes
		  prefs = Constants.APP_CONTEXT.getSharedPreferences(cityId,
			                    Context.MODE_PRIVATE);
		
	}

	@Override
	public int getCount() {
		return hikesList.size();
	}

	@Override
	public Object getItem(int position) {
		return hikesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	static class ViewHolder {
	    ProgressBar spinner;
		ImageView imageView;
		TextView tvHikeName;
		Button btnDownload;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		    // A local holder, not a field, so each image listener keeps the holder of the row it
		    // was started for.
		    ViewHolder holder;
			View view = convertView;
			Hike hike = getHike(position); 
			
		 if (view == null) {
		        view = lInflater.inflate(R.layout.hike_item, parent, false);
		        
		        holder = new ViewHolder();
			    holder.imageView = (ImageView) view.findViewById(R.id.iv_hike_image);
			    holder.tvHikeName = (TextView) view.findViewById(R.id.tv_hike_name);
			    holder.spinner = (ProgressBar) view.findViewById(R.id.pb_loading);
		        holder.btnDownload = (Button) view.findViewById(R.id.btn_download_hike);
		        
		        view.setTag(holder);
		    } else { 
		        holder = (ViewHolder) view.getTag();
		    }
		    
		   
		   StringBuilder sb = new StringBuilder();
		   sb.append(hike.getTitle());
		   sb.append("\n");
		   sb.append("\n");
		   sb.append(ctx.getString(R.string.points));
		   sb.append(" ");
		   sb.append(hike.getPointsCount());
		   if ( hike.getSize() != 0){
			   sb = addSizeToSBuilder(sb, hike.getSize());
		   }else{
			   int kostilSize = StringRequests.getKostilHikeSize(hike.getId(), hike.getPointsCount());
			   sb = addSizeToSBuilder(sb, kostilSize);
			   if (kostilSize>0) hike.setSize(kostilSize);
		   }
		    
		    holder.tvHikeName.setText(sb.toString());
		    
		    // Default styling is a start-download button when online and a no-connection button
		    // when offline; a saved state below can replace it.
		    if (StringRequests.isOnline()){
		    	ButtonCangeStyle.setButtonDowloadStart(holder.btnDownload,
		    						hike,
		    						ctx,
		    						runingUi);
		    }else{
		    	ButtonCangeStyle.setButtonDowloadNoConnection(holder.btnDownload);
		    }
		    
		    // Saved download state: 11 downloading, 13 complete, 15 not started
		    if (prefs.contains(hike.getId())) {
		    	// contains was checked first, so the stored code is what gets read; a code
		    	// matching no case falls to default and keeps the style set above.
		    	int resCode = prefs.getInt(hike.getId(),
		    			Constants.DOWNLOAD_START
		    			);
		    	switch (resCode){
		    	case Constants.DOWNLOADING:
		    		ButtonCangeStyle.setButtonDowloading(holder.btnDownload);
		    		break;
		    	case Constants.DOWNLOAD_COMPLETE:
		    		ButtonCangeStyle.setButtonDowloadComplete(holder.btnDownload,
		    				hike.getId(),
		    				Constants.MAP_START_FROM_TAB,
		    				hikeSource);
		    		break;
			    // Restores the start button even when offline, replacing the no-connection style.
			    case Constants.DOWNLOAD_START:
			    	ButtonCangeStyle.setButtonDowloadStart(holder.btnDownload,
			    						hike,
			    						ctx,
			    						runingUi);
			    	break;
			    default:
			    	break;
		    	}
		    }
		    
		    
		    String imgName = hike.getImagePreview();
		    	// A new listener on each bind ties spinner visibility to this row's holder;
		    	// resetViewBeforeLoading clears a recycled row's old image before the new one
		    	// loads.
		    	ImageLoader.getInstance().displayImage(Constants.GENERAL + imgName, holder.imageView, options, new AnimateFirstDisplayListener(holder));
	    
			return view;
	}

	 /**
	  * Shows the row's spinner while a preview loads and hides it once loading ends.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		 
		    ViewHolder holder;
			/**
			 * Static, so every listener instance shares it; it is a synchronized list, and entries
			 * are only ever added, never removed.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		 AnimateFirstDisplayListener(ViewHolder viewHolder){
			 holder = viewHolder;
		 }
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {
	            holder.spinner.setVisibility(View.VISIBLE);
	        }
	 
	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                // A URI is added only on its first successful load, so the list holds each URI
	                // once.
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    displayedImages.add(imageUri);
	                }
	            }
	            // Hidden after every completion, including one with a null bitmap, just as in the
	            // failure and cancel callbacks.
	            holder.spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            holder.spinner.setVisibility(View.GONE);
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {
	            holder.spinner.setVisibility(View.GONE);
	        }
	 }
	
	public Hike getHike(int position) {
		return ((Hike) getItem(position));
	}
 
	private StringBuilder addSizeToSBuilder(StringBuilder sb, int size){
		if (size > 0){
			sb.append("\n"+ctx.getString(R.string.size));
			   sb.append("  ");
			   sb.append(size);
			   sb.append(" ");
			   sb.append(ctx.getString(R.string.mb));
		}
		return sb;
	}
	
	
	
}
