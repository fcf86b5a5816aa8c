/*
 * Adapts the list held by a CountryList to catalog rows. catalogRow is static and shared with
 * CityArrayAdapter, so both lists recycle the same row layout and load previews with one options
 * object.
 */
package ru.dalmevia.hike.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Country;
import ru.dalmevia.hike.model.CountryList;

/**
 * Страны каталога: название и превью с сервера
 */
public class CountryArrayAdapter extends ArrayAdapter<Country> {

	/**
	 * Shared by every row: an empty URI or a failed load shows no_image, and loaded images are
	 * cached on disk, so scrolling back does not fetch them again.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.no_image)
			.showImageOnFail(R.drawable.no_image)
			.cacheOnDisk(true)
			.build();

	public CountryArrayAdapter(Context context, CountryList countries) {
		super(context, R.layout.catalog_item, countries.getCountriesList());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Country country = getCountry(position);
		return catalogRow(convertView, parent, country.getName(), country.getPreviewImage());
	}

	/**
	 * Строка каталога (страна или город): название и превью высотой в долю ширины экрана
	 */
	static View catalogRow(View view, ViewGroup parent, String name, String previewImage) {
		// A recycled row is reused when the ListView offers one; a new row is inflated only
		// otherwise.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_item, parent, false);
		}
		((TextView) view.findViewById(R.id.tv_catalog_name)).setText(name);
		ImageView image = (ImageView) view.findViewById(R.id.iv_catalog_image);
		// The height is set on every bind, including recycled rows, so every preview takes the
		// height from Constants.getCatalogItemImageHeight().
		image.getLayoutParams().height = Constants.getCatalogItemImageHeight();
		ImageLoader.getInstance().displayImage(Constants.GENERAL + previewImage, image, options);
		return view;
	}

	public Country getCountry(int position) {
		return getItem(position);
	}
}
