// Stand-in for osmbonuspack's RadiusMarkerClusterer, which no registry serves: markers lying within
// its radius of each other on screen are drawn as one cluster icon with their count.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Groups markers afresh at each draw: each marker not yet taken claims every remaining one within
 * mRadius screen pixels, so grouping follows list order. Lone markers draw themselves and alone
 * get taps; groups draw mClusterIcon, set beforehand, with their count.
 */
public class RadiusMarkerClusterer extends Overlay {
	public float mAnchorU = 0.5f, mAnchorV = 0.5f;
	public float mTextAnchorU = 0.5f, mTextAnchorV = 0.5f;
	protected int mRadius = 100;
	protected Bitmap mClusterIcon;
	protected Paint mTextPaint = new Paint();
	protected ArrayList<Marker> mItems = new ArrayList<Marker>();
	// the markers drawn alone at the last draw; they get the taps
	protected ArrayList<Marker> mSingles = new ArrayList<Marker>();

	public RadiusMarkerClusterer(Context ctx) {
		super(ctx);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setFakeBoldText(true);
	}

	public void setIcon(Bitmap icon) {
		mClusterIcon = icon;
	}

	public Paint getTextPaint() {
		return mTextPaint;
	}

	public void add(Marker marker) {
		mItems.add(marker);
	}

	public ArrayList<Marker> getItems() {
		return mItems;
	}

	// groups are made anew at every draw
	public void invalidate() {
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		mSingles.clear();
		Projection pj = mapView.getProjection();
		ArrayList<Marker> left = new ArrayList<Marker>(mItems);
		Point p = new Point(), q = new Point();
		while (!left.isEmpty()) {
			Marker first = left.remove(0);
			pj.toPixels(first.getPosition(), p);
			int count = 1;
			for (Iterator<Marker> it = left.iterator(); it.hasNext();) {
				pj.toPixels(it.next().getPosition(), q);
				if (Math.hypot(q.x - p.x, q.y - p.y) <= mRadius) {
					it.remove();
					count++;
				}
			}
			if (count == 1) {
				first.draw(canvas, mapView, false);
				mSingles.add(first);
			} else {
				float x = p.x - mAnchorU * mClusterIcon.getWidth();
				float y = p.y - mAnchorV * mClusterIcon.getHeight();
				canvas.drawBitmap(mClusterIcon, x, y, null);
				canvas.drawText(String.valueOf(count), x + mTextAnchorU * mClusterIcon.getWidth(),
						y + mTextAnchorV * mClusterIcon.getHeight() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
			}
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		for (Marker m : mSingles) {
			if (m.onSingleTapConfirmed(e, mapView))
				return true;
		}
		return false;
	}
}
