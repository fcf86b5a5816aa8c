package ru.dalmevia.hike.model;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.ParseJSON;
import ru.dalmevia.hike.controller.http.StringRequests;

//примитивное кэширование списков, на случай отсутсвия связи можно будет вытаскивать загруженные из памяти

public class CitiesList {
	private ArrayList<City> citiesList;
	final String TAG = "hikeLogs";
	/**
	 * Loads cities online from the server, offline or when the request fails from the response
	 * saved under countryId. It is already filled if only saving fails.
	 */
	public CitiesList(String countryId) {
		Log.e(TAG, "CitiesList getCitiesFromJson countryId = " + countryId);
		citiesList = new ArrayList<City>();

		ParseJSON j = new ParseJSON("");

		String strJson = null;
		// check if we have internet connection
        if (StringRequests.isOnline()) {// вытаскиваем (запрос к серверу делаем) из сети
			try {
				// если интернет есть - вытаскиваем данные с сервера
				strJson = StringRequests.doRequestAsynck(StringRequests.citiesRequest(countryId));

				citiesList = j.getCitiesFromJson(strJson, true);

				// Saving runs after parsing, so the offline branch below reads back the last
				// response that got this far.
				FileTools.saveRespond(strJson, countryId);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (ExecutionException e1) {
				e1.printStackTrace();
			} catch (TimeoutException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
                e1.printStackTrace();
            }
			if (strJson == null) {// запрос не удался - сохранённый ответ
				try {
					citiesList = j.getCitiesFromJson(FileTools.readRespond(countryId), false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Logged even when the request above failed.
			Log.e(TAG, "--------------------------------- reading cities list from server");
		} else {//вытаскиваем из файлов по списку
			try {
				strJson = FileTools.readRespond(countryId);

				citiesList = j.getCitiesFromJson(strJson, false);

                Log.e(TAG, "--------------------------------- reading cities list from memory");

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the caller's list object itself; later changes by the caller show up here.
	 */
	public CitiesList(ArrayList<City> citiesLists) {
		this.citiesList = citiesLists;
	}

	public ArrayList<City> getCitiesList() {
		return this.citiesList;
	}

}
