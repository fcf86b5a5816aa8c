/*
 * An osmdroid bonuspack Marker that also carries a hike id and a Drawable; both are fixed at
 * construction and can only be read afterwards.
 */
package ru.dalmevia.hike.map;

import android.graphics.drawable.Drawable;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;

/**
 * Маркер похода: его id и картинка для пузыря HikeInfoWindow
 */
public class PointMarker extends Marker {
	private String id;
	private Drawable image;

	public PointMarker(MapView mapView, String id, Drawable image) {
		super(mapView);
		this.id = id;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public Drawable getImage() {
		return image;
	}
}
