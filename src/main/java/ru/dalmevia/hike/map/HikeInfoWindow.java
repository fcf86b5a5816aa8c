/*
 * Shows a popup for a map PointMarker and puts the marker's image in it when one exists. When a
 * touch is released, the popup closes and the marker id is broadcast with the
 * "ru.dalmevia.hike.hikeId" action through Constants.APP_CONTEXT. getInstance keeps one shared
 * window, and only its constructor adds the touch listener. A MapView passed in later calls is
 * ignored until setNullInfoWindow clears the cached window.
 */
package ru.dalmevia.hike.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.osmdroid.bonuspack.overlays.BasicInfoWindow;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.Constants;

/**
 * InfoWindow to display description of a POI.
 * The layout (R.layout.bonuspack_bubble by default) defines the view of the popup.
 */
public class HikeInfoWindow extends BasicInfoWindow {
	static final String LOG_TAG = "hikeLogs";
	private Overlay overlay;
	private MapView mapView;
	private static HikeInfoWindow instance;
	private View w;
	/**
	 * Set in onOpen and read by the touch listener and onClose, so both depend on onOpen having
	 * run first.
	 */
	protected PointMarker hikeMarker;
	
	private HikeInfoWindow(MapView mapView, Overlay overlay){
		super(R.layout.bonuspack_bubble, mapView);
		this.overlay = overlay;
	}
	
	private HikeInfoWindow(MapView mapView){
		super(R.layout.bonuspack_bubble, mapView);
		this.mapView = mapView;
	}
	
	private HikeInfoWindow(int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		this.mapView = mapView;
		mView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, final MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					close();
					Intent newHikeIntent = new Intent("ru.dalmevia.hike.hikeId");
					newHikeIntent.putExtra("hikeId", hikeMarker.getId());
					Constants.APP_CONTEXT.sendBroadcast(newHikeIntent);
					Log.e(LOG_TAG, "------------!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!========== hikeMarker.getId() " + hikeMarker.getId());
				}
				// Returns true for every touch event, not only the release, so the popup consumes
				// all of them.
				return true;
			}
		});
	}
	
	@Override
	public void onOpen(Object item){
		super.onOpen(item);
		hikeMarker = (PointMarker)item;
		Log.e(LOG_TAG, "onOpen Marker Id = " + hikeMarker.getId());
		ImageView iv = (ImageView) mView.findViewById(R.id.bubble_image);
		Drawable d = hikeMarker.getImage();
		if(!(d == null) && !(iv == null)){
			iv.setImageDrawable(d);
			iv.setVisibility(View.VISIBLE);
		}
		else
			// INVISIBLE keeps the image's layout space.
			iv.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onClose(){
		super.onClose();
		Log.e(LOG_TAG, "onClose Marker Id = " + hikeMarker.getId());
	}
	
	public static HikeInfoWindow getInstance( MapView mapView){
		if(instance == null)
			instance = new HikeInfoWindow( R.layout.bonuspack_bubble, mapView);
		return instance;
	}
	/**
	 * The next getInstance call then builds a new window bound to the MapView it receives.
	 */
	public static void setNullInfoWindow(){
		instance = null;
	}
}
