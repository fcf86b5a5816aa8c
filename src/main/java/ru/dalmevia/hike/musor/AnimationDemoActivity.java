/*
 * Shows a single marker on a full-screen map and fades it in and out on a repeating timer.
 * onCreate builds the map, an overlay that holds one item, and a Timer whose ticks hop to the UI
 * thread. Each tick clamps the alpha, applies it to the marker's drawable, takes the overlay off
 * and puts it back, then steps the alpha. The timer runs until onDestroy cancels it.
 */
package ru.dalmevia.hike.musor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import ru.dalmevia.hike.R;

/**
 * Shows one marker on a map and pulses its opacity from 0 up to 255 and back down until the screen closes.
 */
public class AnimationDemoActivity extends Activity {
    private static final float DUMMY_LAT = 20.60636F;
    private static final float DUMMY_LON = 8.13008F;
    /**
     * Amount added to or taken from the alpha on each tick.
     */
    public static final int PULSE_INTERVAL = 20;
    /**
     * Initial delay and repeat period of the timer, in milliseconds, so the alpha changes ten
     * times a second.
     */
    public static final int PULSE_SPEED = 100;
    
    /**
     * True while the alpha is rising, false while it is falling.
     */
    private boolean alphaDirection;
    private int currentOverlayAlpha;
    private MapView osmMapView;
    private OverlayItem overlayItem;
    private ItemizedIconOverlay<OverlayItem> overlayIcon;
    private Timer timer;
    
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// The map is built in code with 256-pixel tiles rather than inflated from a layout.
	osmMapView = new MapView(this, 256);
	GeoPoint dummyGeoPoint = new GeoPoint(DUMMY_LAT, DUMMY_LON);
	osmMapView.getController().setCenter(dummyGeoPoint);
	Drawable 	overlayDrawable = getResources().getDrawable(R.drawable.marker_departure);
	ArrayList<OverlayItem> overlayItemArray = new ArrayList<OverlayItem>();
	
	overlayItem = new OverlayItem("title", "description", dummyGeoPoint);
	overlayItem.setMarker(overlayDrawable);
	overlayItemArray.add(overlayItem);
	
	// The null listener means taps on the marker get no handling.
	overlayIcon = new ItemizedIconOverlay<OverlayItem>(overlayItemArray, null,
		new DefaultResourceProxyImpl(getBaseContext()));
	osmMapView.getOverlays().add(overlayIcon);
	addContentView(osmMapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	// animation
	timer = new Timer();
	alphaDirection = true;
	currentOverlayAlpha = 0;
	timer.schedule(new TimerTask() {
	    public void run() {
		// Timer ticks run on a background thread, so all view work is posted to the UI thread.
		runOnUiThread(new Runnable() {
		    public void run() {
			// Clamping happens only after an overshoot: from 0 in steps of 20 the alpha reaches
			// 260, which is cut to 255 and reverses; on the way down 15 becomes -5, which is cut
			// to 0 and rises again.
			if (currentOverlayAlpha > 255) {
			    currentOverlayAlpha = 255;
			    alphaDirection = !alphaDirection;
			} else if (currentOverlayAlpha < 0) {
			    currentOverlayAlpha = 0;
			    alphaDirection = !alphaDirection;
			}
			// The overlay is taken off and re-added around the marker update, and invalidate asks
			// the map to redraw.
			osmMapView.getOverlays().remove(overlayIcon);
			osmMapView.invalidate();
			Drawable overlayDrawable = overlayItem.getDrawable();
			overlayDrawable.setAlpha(currentOverlayAlpha);
			overlayItem.setMarker(overlayDrawable);
			overlayIcon.removeAllItems();
			overlayIcon.addItem(overlayItem);
			osmMapView.getOverlays().add(overlayIcon);
			if (alphaDirection == true)
			    currentOverlayAlpha += PULSE_INTERVAL;
			else
			    currentOverlayAlpha -= PULSE_INTERVAL;
		    }
		});
	    }
	}, PULSE_SPEED, PULSE_SPEED);  

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Without this, ticks would keep posting work for an activity that is gone.
	timer.cancel();
    }
    
}
