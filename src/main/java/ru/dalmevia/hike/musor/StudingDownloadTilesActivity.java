/*
 * Experimental screen for tile caching. It limits the map's zoom range, builds a bounding box from
 * a list of points, and wires two buttons: one creates a MyCacheManager and logs the click, and
 * the other clears every saved hike through SaveInSharedPref.
 */
package ru.dalmevia.hike.musor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.map.GenericMapView;
import ru.dalmevia.hike.map.MyCacheManager;

public class StudingDownloadTilesActivity extends AppCompatActivity {
    private static final String TILES = "tiles";
    /**
     * Only leftTop is put into point, so the box built in onCreate comes from that single
     * location.
     */
    protected final GeoPoint leftTop = new GeoPoint(45.390882,32.480576);
    protected final GeoPoint rigthBottom =  new GeoPoint(-45.354408, 168.823161);
    protected final double mLatNorthE6 =  -44.45039;
    protected final double mLatSouthE6 = -45.45039 ;
    protected final double mLonEastE6 =  167.886278 ;
    protected final double mLonWestE6 =  165.886278 ;
    BoundingBoxE6 testBoundingBox;
    /**
     * Input list for BoundingBoxE6.fromGeoPoints.
     */
    ArrayList<GeoPoint> point = new ArrayList<GeoPoint>();

    MapView map;
    Context ctx;
    Button btnDowload, remove;

    protected GenericMapView genericMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.musor_activity_studing_download_tiles);
	point.add(leftTop);
	ctx = this;

	map = (MapView) findViewById(R.id.mapnull);
	// The user can zoom the map only between levels 5 and 18.
	map.setMinZoomLevel(5);
	map.setMaxZoomLevel(18);
	// fromGeoPoints takes the extremes of the listed points; with one point, north equals south
	// and east equals west.
	testBoundingBox = BoundingBoxE6.fromGeoPoints(point);

	btnDowload = (Button) findViewById(R.id.btn_download_map);
	btnDowload.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The manager is held only in this local variable and is dropped when the handler returns.
		MyCacheManager cm = new MyCacheManager();
		Log.e(TILES, "onClick");
	    }
	});
	remove = (Button) findViewById(R.id.btn_remove_all_hikes);
	remove.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Runs on every tap, with no confirmation step.
		SaveInSharedPref.removeAllHikes();
	    }
	});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.musor_menu_studing_download_tiles, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	//noinspection SimplifiableIfStatement
	if (id == R.id.action_settings) {
	    return true;
	}

	return super.onOptionsItemSelected(item);
    }
}
