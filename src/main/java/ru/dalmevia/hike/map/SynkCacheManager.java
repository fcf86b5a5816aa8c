/*
 * downloadAreaSync walks the zoom range and converts the point to the tile that contains it at
 * each zoom. It passes each tile to downloadTile, which builds the tile's URL from the source and
 * hands the response body to a TileWriter. Failures are counted rather than thrown, so one bad
 * tile does not stop the rest.
 */
package ru.dalmevia.hike.map;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.TileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.dalmevia.hike.model.SimplePoint;

// Fetches, on the calling thread, the default source's tile holding a point at each zoom level into osmdroid's tile cache.
public class SynkCacheManager {
	private static String TAG = "hikeLogs";

	/**
	 * Returns how many tiles failed (a non-200 answer, an I/O error or a failed save).
	 */
	public int downloadAreaSync(Context ctx, SimplePoint point, int zoomMin, int zoomMax) {
		OnlineTileSourceBase source = TileSourceFactory.DEFAULT_TILE_SOURCE;
		TileWriter writer = new TileWriter();
		int errors = 0;
		// Both ends are inclusive: zoomMin 10 and zoomMax 12 fetch three tiles, one per zoom; if
		// zoomMin exceeds zoomMax, nothing is fetched and 0 is returned.
		for (int zoom = zoomMin; zoom <= zoomMax; zoom++) {
			// Latitude and longitude first become global pixel coordinates at this zoom; dividing
			// those by the tile size then gives the tile column and row.
			Point pixel = TileSystem.LatLongToPixelXY(point.getLatitude(), point.getLongitude(), zoom, null);
			Point tileXY = TileSystem.PixelXYToTileXY(pixel.x, pixel.y, null);
			if (!downloadTile(writer, source, new MapTile(zoom, tileXY.x, tileXY.y))) errors++;
		}
		return errors;
	}

	private boolean downloadTile(TileWriter writer, OnlineTileSourceBase source, MapTile tile) {
		String link = source.getTileURLString(tile);
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "SynkCacheManager response " + connection.getResponseCode() + " " + link);
				return false;
			}
			in = connection.getInputStream();
			// The result of saveFile decides success, so a failed write counts as an error just
			// like a bad response.
			return writer.saveFile(source, tile, in);
		} catch (IOException e) {
			Log.e(TAG, "SynkCacheManager IOException " + link);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
