/*
 * Lists cities by reusing CountryArrayAdapter.catalogRow, so city and country rows share one
 * layout and the same image sizing.
 */
package ru.dalmevia.hike.view.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.City;

/**
 * Города страны: название и превью с сервера
 */
public class CityArrayAdapter extends ArrayAdapter<City> {

	public CityArrayAdapter(Context context, ArrayList<City> cities) {
		super(context, R.layout.catalog_item, cities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = getCity(position);
		return CountryArrayAdapter.catalogRow(convertView, parent, city.getName(), city.getPreviewImage());
	}

	public City getCity(int position) {
		// ArrayAdapter's getItem, typed as City for callers.
		return getItem(position);
	}
}
