/*
 * Holds an osmdroid MapView that is built only once setTileProvider supplies a tile provider, so
 * getMapView returns null until then.
 */
package ru.dalmevia.hike.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.views.MapView;

/**
 * Обёртка разметки: MapView создаётся, когда известен источник тайлов
 */
public class GenericMapView extends FrameLayout {
	private MapView mapView;

	public GenericMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTileProvider(MapTileProviderBase provider) {
		// Any earlier map is removed first, so repeated calls leave a single MapView filling the
		// layout; 256 is the tile size in pixels passed to MapView.
		removeAllViews();
		mapView = new MapView(getContext(), 256, new DefaultResourceProxyImpl(getContext()), provider);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public MapView getMapView() {
		return mapView;
	}
}
