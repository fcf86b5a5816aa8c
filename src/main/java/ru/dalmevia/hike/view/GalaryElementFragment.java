/*
 * Shows one gallery page. newInstance packs an element's name, image paths and the hike id into
 * the arguments bundle, and onCreate reads them back and builds the image-loading options.
 * onCreateView then shows the title and loads the picture into a zoomable view. The picture comes
 * from a local per-hike folder when the hike is marked as downloaded, and otherwise from the
 * remote base prefix joined to the stored full path.
 */
package ru.dalmevia.hike.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ortiz.touch.TouchImageView;

import java.io.File;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.GalaryElement;

public class GalaryElementFragment extends Fragment {
	TouchImageView ivImage;
	String imageName;
	String fullImagePath;
	String previewImagePath;
	TextView tvImageTitle;
	String hikeId;

	/**
	 * These keys are shared by newInstance, which writes the arguments, and onCreate, which reads
	 * them back with getString.
	 */
	public static final String IMAGE_NAME = "imageName";
	public static final String FULL_IMAGE_PATH = "fullImagePath";
	public static final String PREVIEW_IMAGE_PATH = "previewImagePath";

	public static GalaryElementFragment newInstance(GalaryElement galaryElement, String hikeId) {
		Bundle args = new Bundle();
		args.putSerializable(IMAGE_NAME, galaryElement.getImageName());
		args.putSerializable(FULL_IMAGE_PATH, galaryElement.getFullImagePath());
		args.putSerializable(PREVIEW_IMAGE_PATH,
				galaryElement.getPreviewImagePath());
		args.putString("id", hikeId);
		GalaryElementFragment fragment = new GalaryElementFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageName = getArguments().getString(IMAGE_NAME);
		fullImagePath = getArguments().getString(FULL_IMAGE_PATH);
		previewImagePath = getArguments().getString(PREVIEW_IMAGE_PATH);
		hikeId = getArguments().getString("id");
		// RGB_565 uses two bytes per pixel instead of four and drops alpha. resetViewBeforeLoading
		// blanks the view while the new image loads, and considerExifParams applies the EXIF
		// orientation. Decoded images are also cached on disk.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.considerExifParams(true).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_galary, parent, false);
		tvImageTitle = (TextView) v.findViewById(R.id.tv_galary_element_name);
		tvImageTitle.setText(imageName);
		ivImage = (TouchImageView) v.findViewById(R.id.iv_galary_image);
		// The downloaded check decides where the image is loaded from, so the same element can
		// show a local or a remote copy.
		if (SaveInSharedPref.isHikeDownloaded(hikeId)) {
			String folder = FileTools.getFolder();
			String imageFile = new File(fullImagePath).getName();
			ImageLoader.getInstance().displayImage(
					"file:///" + folder + "/" + hikeId
							+ "/" + imageFile, ivImage, options);
		} else {
			ImageLoader.getInstance().displayImage(
					Constants.GENERAL + fullImagePath, ivImage, options);
		}
		return v;
	}
}
