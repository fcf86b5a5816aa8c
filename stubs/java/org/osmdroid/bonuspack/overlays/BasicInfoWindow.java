// Stand-in for osmbonuspack's BasicInfoWindow, which no registry serves: a layout shown on the map
// at an item's position; it shows a Marker's title in the layout's bubble_title.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class BasicInfoWindow {
	protected View mView;
	protected MapView mMapView;
	protected boolean mIsOpen;

	public BasicInfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, null);
	}

	public void open(Object item, GeoPoint position, int offsetX, int offsetY) {
		close();
		mMapView.addView(mView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
		mIsOpen = true;
		onOpen(item);
	}

	public void close() {
		if (mIsOpen) {
			mIsOpen = false;
			((ViewGroup) mView.getParent()).removeView(mView);
			onClose();
		}
	}

	public void onOpen(Object item) {
		if (item instanceof Marker) {
			// the app's R is not visible here
			Context context = mView.getContext();
			int id = context.getResources().getIdentifier("bubble_title", "id", context.getPackageName());
			TextView title = (TextView) mView.findViewById(id);
			if (title != null)
				title.setText(((Marker) item).getTitle());
		}
	}

	public void onClose() {
	}
}
