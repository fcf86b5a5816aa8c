/*
 * Keeps one shared country list, built lazily on the first getInstance call. When the device is
 * online, the private constructor requests countries in the fixed language, parses them, and saves
 * the raw response under COUNTRIES_FILE_NAME. When it is offline, it parses that saved response
 * instead. Once built, the instance is never rebuilt, so later calls get the same list. The public
 * constructor wraps a given list without touching the shared instance.
 */
package ru.dalmevia.hike.model;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.http.StringRequests;

public class CountryList {// singleton , наш список стран

	private static CountryList instance;
	final static String TAG = "hikeLogs";
	/**
	 * Every countries request uses this language, whatever CURRENT_LANG holds.
	 */
	private static final String tempLang = "ru";

	private ArrayList<Country> countryLists;

	public CountryList(ArrayList list) {
		this.countryLists = list;
	}

	private CountryList() {
		countryLists = new ArrayList<Country>();

		String strJson = null;

        ParseJSON j = new ParseJSON("");

		if (StringRequests.isOnline()) {
        	try {
        		strJson = StringRequests.doRequestAsynck(StringRequests.countriesRequest(tempLang));// #countries[lang]

    			Log.e(TAG, "CountryList() = " + strJson);

				countryLists = j.getCountriesFromJson(strJson, true);

				// Saving runs only after the request and parse return, so the cache is written
				// only from a response that arrived.
				FileTools.saveRespond(strJson, Constants.COUNTRIES_FILE_NAME);
			} catch (InterruptedException e1) {
				e1.printStackTrace();	
			} catch (ExecutionException e1) {
				e1.printStackTrace();	
			} catch (TimeoutException e1) {
				e1.printStackTrace();	
			} catch (IOException e1) {
                e1.printStackTrace();
            }

			Log.e(TAG, "--------------------------------- reading country list from server");
        } else {
        	try {
        		// Offline the list comes only from the response saved by an earlier online run.
        		strJson = FileTools.readRespond(Constants.COUNTRIES_FILE_NAME);

        	} catch (IOException e) {
				e.printStackTrace();
			}

			countryLists = j.getCountriesFromJson(strJson, false);

			Log.e(TAG, "--------------------------------- reading country list from memory");

        }

	}

	public ArrayList<Country> getCountriesList() {
		return this.countryLists;
	}

	public static CountryList getInstance() {

		// The first call does the network or file work; later calls return the cached object.
		if (instance == null) {

			instance = new CountryList();

		}

        Log.e(TAG, "--------------------------------- getCountriesList instance");

		return instance;
	}

	@Override
	public String toString() {
		// Builds one id per line, e.g. ids "3" and "7" give "3\n7\n", and returns an empty string
		// when the list is null.
		StringBuilder builder = new StringBuilder();
		ArrayList<Country> list = this.getCountriesList();

		if (list != null) {
			for (Country c : list) {
				builder.append(c.getId());
                Log.e(TAG,  "--------------------------------- c.getId() = " + c.getId());
				builder.append("\n");
			}
		}

		return builder.toString();
	}

}
