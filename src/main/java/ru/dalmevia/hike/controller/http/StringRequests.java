/*
 * Builds API request URLs from Constants.GENERAL and a language, runs them through background
 * tasks, and parses or caches the responses. The caller waits at most one second for each task's
 * result. refreshAll goes country, then city, then hike: each response is saved before it is
 * parsed for the next level of ids, and the collected city ids are saved last. Images come either
 * from GetImageHttpTask, with a second try using a leading slash, or from a direct
 * HttpURLConnection on the caller's thread. isOnline and the async image path read
 * Constants.APP_CONTEXT, so it must be set before they run.
 */
package ru.dalmevia.hike.controller.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.model.City;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Country;
import ru.dalmevia.hike.model.Hike;

public class StringRequests {
	private static String TAG = "hikeLogs";
	/**
	 * Only this builder takes the language as an argument; the others read Constants.CURRENT_LANG
	 * on each call, so a language change applies to them on their next call.
	 */
	public static String countriesRequest(String lang){return Constants.GENERAL + "/api/v2/countries?lang=" + lang;}//Only countries
	public static String citiesRequest(String countryId){return Constants.GENERAL + "/api/v2/cities?country=" +  countryId + "&lang=" + Constants.CURRENT_LANG;}//All cities for selected country
	public static String hikesRequest(String cityId){return Constants.GENERAL + "/api/v2/hikes?city=" + cityId + "&lang=" + Constants.CURRENT_LANG;}// All hikes for city
	public static String pointsRequest(String hikeId){return Constants.GENERAL + "/api/v2/points/?hike=" + hikeId + "&lang=" + Constants.CURRENT_LANG;}//All points for hike
	public static String downloadRequest(String hikeId){return Constants.GENERAL + "/api/v2/hikes/" + hikeId + "/download?lang=" + Constants.CURRENT_LANG; }//Zipped data for hike
	public static String getHikeSize(String id){return Constants.GENERAL + "/api/v2/hikes/" + id + "/contentSize?lang=" + Constants.CURRENT_LANG;}//Hike size
	
	
	/**
	 * Any exception from a fetch stops the walk. Responses saved before the failure stay on disk,
	 * but saveCitiesIds is not reached. Country and city responses are saved under their ids, and
	 * the country list under "cntr", all through the same saveRespond.
	 */
	public static void refreshAll(String lang) throws IOException, InterruptedException, ExecutionException, TimeoutException{
		String countries = doRequestAsynck(StringRequests.countriesRequest(lang));
		FileTools.saveRespond(countries, "cntr");
		ArrayList<Country> contr = StringRequests.getCountries(countries, true);
		ArrayList<String> citiesIds = new ArrayList<String>();
			for(Country c : contr){
				String cities = doRequestAsynck(StringRequests.citiesRequest(c.getId()));
				FileTools.saveRespond(cities, c.getId()); // id=countryId
				ArrayList<City> city = StringRequests.getCities(cities, true);
				for(City ct : city){
					String hikes = doRequestAsynck(StringRequests.hikesRequest(ct.getId()));
					FileTools.saveRespond(hikes, ct.getId()); // id=cityId
					// Ids from every country go into one list in the order they are visited.
					// Duplicates are kept.
					citiesIds.add(ct.getId());
				}
			}
			FileTools.saveCitiesIds(citiesIds);
	}
	
	/**
	 * Starts a RequestsTask and blocks the calling thread for up to one second on its result. A
	 * slower response throws TimeoutException instead of returning partial data.
	 */
	public static String doRequestAsynck(String request) throws InterruptedException, ExecutionException, TimeoutException {
		String respond = "";
		RequestsTask mt=new RequestsTask();
		mt.execute(request);
	    if (mt==null)
	        respond = null;
	    else {
	    	respond = mt.get(1, TimeUnit.SECONDS);
	    }
	    return respond;
	}
	
	
	
	/**
	 * Returns null when offline, when name is null, or when both tries fail. Exceptions are
	 * logged, not thrown. Each try waits at most one second, so a call can block for about two
	 * seconds.
	 */
	public static Bitmap getImageHttpAsync(String name){
		Bitmap image = null;
		if( isOnline()){
			if(!(name == null)){
				GetImageHttpTask imageHttp=new GetImageHttpTask();
				imageHttp.execute(Constants.GENERAL+name);
			    
				
				try {
					image = imageHttp.get(1,TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Log.e(TAG, "getImageHttpAsync InterruptedException e");
				} catch (ExecutionException e) {
					Log.e(TAG, "getImageHttpAsync ExecutionException");
				} catch (TimeoutException e) {
					Log.e(TAG, "getImageHttpAsync TimeoutException");
				}
				// Retry with a leading slash in the image path
				if(image==null){
					GetImageHttpTask imageHttpFuckReq=new GetImageHttpTask();
					// For example, name "img/a.jpg" is first requested as GENERAL + "img/a.jpg"
					// and then as GENERAL + "/img/a.jpg".
					String fuckReq = "/" + name;
					imageHttpFuckReq.execute(Constants.GENERAL + fuckReq);
					try {
						image = imageHttpFuckReq.get(1,TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Log.e(TAG, "getImageHttpAsync InterruptedException e");
					} catch (ExecutionException e) {
						Log.e(TAG, "getImageHttpAsync ExecutionException");
					} catch (TimeoutException e) {
						Log.e(TAG, "getImageHttpAsync TimeoutException");
					}
				}
				
			}
		}
	    return image;
	}
	
	/**
	 * Does the network call on the calling thread, with no isOnline or null-name check. Any status
	 * other than 200, and any IO error, gives null.
	 */
	public static Bitmap getImageHttpSync(String name){
		Bitmap image = null;
		String nName = Constants.GENERAL + name;
		InputStream is = null;
	    	try {
				URL url = new URL(nName);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				int responseCode = connection.getResponseCode();
				if (!(connection instanceof HttpURLConnection)) throw new IOException("URL is not an Http URL");
				Log.e(TAG, "-------------------------------get sync image link =  " + name);
				if(responseCode==HttpURLConnection.HTTP_OK){
					is = connection.getInputStream();
					final BitmapFactory.Options o2 = new BitmapFactory.Options();
		            // A sample size of 2 halves each side, so an 800x600 image decodes to 400x300.
		            // RGB_565 uses two bytes per pixel and no alpha, so that bitmap takes 240000
		            // bytes.
		            o2.inSampleSize = 2;
		            o2.inPreferredConfig = Bitmap.Config.RGB_565;
		            image = BitmapFactory.decodeStream(is, null, o2);					
				}
				
			} catch (MalformedURLException e) {
				Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! MalformedURLException ");
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (IOException e) {
				Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! IOException ");
				Log.e(TAG, Log.getStackTraceString(e));
			} finally {
				// The stream is only opened on a 200 response, so on the other paths there is
				// nothing to close.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return image;
	}
		
	/**
	 * Each of these helpers builds a new ParseJSON and passes saveImage on unchanged.
	 */
	public static ArrayList<Country> getCountries(String strJson, boolean saveImage){
		ParseJSON j = new ParseJSON("");
		return j.getCountriesFromJson(strJson, saveImage);
	}
	public static ArrayList<City> getCities(String strJson, boolean saveImage){
		ParseJSON j = new ParseJSON("");
		return j.getCitiesFromJson(strJson, saveImage);
	}
	public static ArrayList<Hike> getHikes(String strJson, boolean saveImage){
		ParseJSON j = new ParseJSON("");
		return j.getHikesFromJson(strJson, saveImage);
	}
	
	public static boolean isOnline() {
		boolean netconnection = false;
		ConnectivityManager cm = (ConnectivityManager) Constants.APP_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	    	netconnection = true;
	    }
	    return netconnection;
	}
	
	/**
	 * Sends the request built by getHikeSize and passes the response, waited on for up to one
	 * second, to ParseJSON.parseKostilHikeSize with pointsCount. Any exception, including one from
	 * parsing, is logged and gives 0, so a failure looks the same as a size of 0.
	 */
	public static int getKostilHikeSize(String id, int pointsCount){
		int rezult = 0;
		RequestsTask mt=new RequestsTask();
		mt.execute(StringRequests.getHikeSize(id));
		try {
			rezult = ParseJSON.parseKostilHikeSize(mt.get(1, TimeUnit.SECONDS), pointsCount);
		} catch (InterruptedException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (ExecutionException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (TimeoutException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch(Exception e){
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return rezult;
	}
	

}
