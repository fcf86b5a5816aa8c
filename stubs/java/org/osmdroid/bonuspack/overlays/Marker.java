// Stand-in for osmbonuspack's Marker, which no registry serves: an icon drawn at its position
// (bottom centre on it) that opens its info window when tapped.
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {
	protected GeoPoint mPosition = new GeoPoint(0.0, 0.0);
	protected String mTitle;
	protected Drawable mIcon;
	protected BasicInfoWindow mInfoWindow;
	private final Point mPixels = new Point();

	/**
	 * No info window is set here, so showInfoWindow does nothing until setInfoWindow is called,
	 * unlike osmbonuspack's Marker, which starts with a default bubble.
	 */
	public Marker(MapView mapView) {
		super(mapView.getContext());
		mIcon = mResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default);
	}

	public void setPosition(GeoPoint position) {
		mPosition = position;
	}

	public GeoPoint getPosition() {
		return mPosition;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setInfoWindow(BasicInfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void showInfoWindow() {
		if (mInfoWindow != null)
			mInfoWindow.open(this, mPosition, 0, -mIcon.getIntrinsicHeight());
	}

	// the icon's bounds, in the pixels of Projection.toPixels
	private Rect iconBounds(MapView mapView) {
		mapView.getProjection().toPixels(mPosition, mPixels);
		int w = mIcon.getIntrinsicWidth(), h = mIcon.getIntrinsicHeight();
		return new Rect(mPixels.x - w / 2, mPixels.y - h, mPixels.x - w / 2 + w, mPixels.y);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		mIcon.setBounds(iconBounds(mapView));
		mIcon.draw(canvas);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		Rect screen = mapView.getProjection().getIntrinsicScreenRect();
		if (!iconBounds(mapView).contains(screen.left + (int) e.getX(), screen.top + (int) e.getY()))
			return false;
		showInfoWindow();
		return true;
	}
}
