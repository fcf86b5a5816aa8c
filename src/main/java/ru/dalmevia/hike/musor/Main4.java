/*
 * Map screen with two modes, chosen by the HIKE_ID intent extra. onCreate registers a MapBox
 * satellite tile source and wires up the map view, a scale bar and a ViewPager whose page changes
 * recenter the map. Without an id, hikesOverlay draws one clustered marker for each hike in
 * HikesMapInfoList. With an id, hikeOverlay loads that hike in the background and adds a marker
 * for each point. Only after that does it create the pager adapter and fill the points list that
 * centerOnPoint reads. onDestroy resets the shared info window.
 */
package ru.dalmevia.hike.musor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.OpenHikeTask;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.map.GenericMapView;
import ru.dalmevia.hike.map.HikeInfoWindow;
import ru.dalmevia.hike.map.PointMarker;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.HikeMapInfo;
import ru.dalmevia.hike.model.HikesMapInfoList;
import ru.dalmevia.hike.model.Point;
import ru.dalmevia.hike.view.adapters.MyFragmentPagerAdapter;

public class Main4 extends FragmentActivity {
    private static String LOG_TAG = "hikeLogs";
    protected GenericMapView genericMap;
    protected MapView map;
    protected RadiusMarkerClusterer hikesMarks;

    protected IMapController mapController;
    OnlineTileSourceBase MAPBOXSATELLITELABELLED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_map);
	// Reads the MapBox map id from the app's manifest metadata before the tile source is created.
	MapBoxTileSource.retrieveMapBoxMapId(this);
	// Tiles from this source are 256-pixel JPEG images for zoom levels 1 to 17.
	MAPBOXSATELLITELABELLED = new MapBoxTileSource("MapBoxSatelliteLabelled",
		ResourceProxy.string.mapbox, 1, 17, 256, ".jpeg");
	// Registering the source lets it be looked up by name through TileSourceFactory.
	TileSourceFactory.addTileSource(MAPBOXSATELLITELABELLED);
	
	genericMap = (GenericMapView)findViewById(R.id.map1);
	MapTileProviderBasic bitmapProvider = new MapTileProviderBasic(getApplicationContext());
	genericMap.setTileProvider(bitmapProvider);
	map = genericMap.getMapView();
	mapController = map.getController();
	map.setBuiltInZoomControls(true);
	map.setMultiTouchControls(true);	
	ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(this);
	map.getOverlays().add(scaleBarOverlay);	
	// pagerAdapter is still null at this point, so the pager has no pages until hikeOverlay
	// supplies an adapter.
	pager = (ViewPager) findViewById(R.id.vp_navigation);
	pager.setAdapter(pagerAdapter);
	// listener смены страницы
	 pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	     // The page index doubles as an index into points, so this needs the points loaded by
	     // hikeOverlay.
	     public void onPageSelected(int lengthPage) {
		 Log.d(LOG_TAG, "onPageSelected, position = " + lengthPage);
		 centerOnPoint(lengthPage);
	     }
	 
	     public void onPageScrolled(int arg0, float arg1, int arg2) {
	     }
	 
	     public void onPageScrollStateChanged(int arg0) {
	     }
	 });
	String hikeId = getIntent().getStringExtra(Constants.HIKE_ID);
	// An absent HIKE_ID opens the overview of all hikes.
	if (hikeId == null) hikesOverlay(); else hikeOverlay(hikeId);
    }

    /**
     * Точки похода на карте и пейджер их страниц, открытый на выбранной точке
     */
    public void hikeOverlay(final String hikeId) {
	// The hike is read off the UI thread on the shared thread pool; onPostExecute runs back on the
	// UI thread, where the map and pager can be touched.
	new OpenHikeTask() {
	    @Override
	    protected void onPostExecute(Hike h) {
		super.onPostExecute(h);
		// Kept in the field so that centerOnPoint and the page listener can map pages to
		// coordinates.
		points = h.getPoints();
		for (Point p : points) {
		    Marker m = new Marker(map);
		    m.setPosition(new GeoPoint(p.getLatitude(), p.getLongitude()));
		    m.setTitle(p.getTitle());
		    map.getOverlays().add(m);
		}
		// с вкладок (и из пузыря) - с первой точки, из списка точек - с выбранной
		int position = getIntent().getIntExtra(Constants.MAP_START, Constants.MAP_START_FROM_TAB) == Constants.MAP_START_FROM_TAB
			? 0 : getIntent().getIntExtra("point_position", 0);
		// position is 0 unless MAP_START holds a value other than MAP_START_FROM_TAB; in that case
		// point_position is used, so 3 opens the fourth page and centers on the fourth point. The
		// adapter also gets the play flag, which defaults to false, and whether this hike is saved
		// as downloaded.
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), h, position,
			getIntent().getBooleanExtra("play", false), SaveInSharedPref.isHikeDownloaded(hikeId));
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		mapController.setZoom(15);
		// get(position) would throw on an empty list, so centering is skipped when the hike has no
		// points.
		if (!points.isEmpty()) centerOnPoint(position);
	    }
	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hikeId);
    }

    /**
     * The caller must pass an index inside points.
     */
    private void centerOnPoint(int position) {
	Point p = points.get(position);
	mapController.setCenter(new GeoPoint(p.getLatitude(), p.getLongitude()));
    }

    @Override
    protected void onDestroy() {
	// hikesOverlay gives every marker the window from HikeInfoWindow.getInstance(map), and this
	// reset runs in both modes.
	super.onDestroy();
	// пузырь привязан к карте этого экрана
	HikeInfoWindow.setNullInfoWindow();
    }

    public void hikesOverlay(){
	Log.e(LOG_TAG, "hikesOverlay");
	hikesMarks = new RadiusMarkerClusterer(this);
	Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
	// The cast needs marker_cluster to load as a BitmapDrawable; any other drawable type throws
	// ClassCastException.
	Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
	hikesMarks.setIcon(clusterIcon);
	// An anchor of 1.0 puts the bottom edge of the icon on the cluster position; the count text
	// sits 70% of the way across and 27% of the way down the icon.
	hikesMarks.mAnchorV = 1.0f;
	hikesMarks.mTextAnchorU = 0.70f;
	hikesMarks.mTextAnchorV = 0.27f;
	hikesMarks.getTextPaint().setTextSize(12);
	map.getOverlays().add(hikesMarks);

	ArrayList<HikeMapInfo> hikesList =  HikesMapInfoList.getInstance().getHikeMapInfos();
	Log.e(LOG_TAG, "hikesList.size = " + hikesList.size());
	for (HikeMapInfo h:hikesList) {
	    // Each marker is built with its hike's id, and all of them share one info window.
	    PointMarker m = new PointMarker(map, h.getId(), null);
	    m.setPosition(new GeoPoint(h.getLatitude(), h.getLongitude()));
	    m.setTitle(h.getName());
	    m.setInfoWindow(HikeInfoWindow.getInstance(map));
	    Log.e(LOG_TAG, "lat = " + h.getLatitude() + ", lon = " + h.getLongitude());
	    hikesMarks.add(m);

	}
	// Clusters are recomputed from the added markers before the map is redrawn.
	hikesMarks.invalidate();
	map.invalidate();
    }


    /**
     * Set only in hikeOverlay's callback, together with points; both stay null in the all-hikes
     * mode.
     */
    PagerAdapter pagerAdapter;
    ArrayList<Point> points;

    ViewPager pager;
}
