/*
 * Builds one page per hike point. newInstance packs the point's index, title, audio, first preview
 * and two flags into arguments, and onCreateView reads them back to show the numbered title and
 * the preview and to wire the play button. Because everything is kept in the arguments Bundle, the
 * system can recreate the page without the Point object.
 */
package ru.dalmevia.hike.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.audio.SimplePlayListener;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Point;

/**
 * Страница точки под картой: номер, название, превью и кнопка проигрывания
 */
public class PageFragment extends Fragment {

	public static PageFragment newInstance(int position, Point point, boolean toPlay, boolean isHikeDownloaded,
										   String hikeTitle, String hikeImage, String cityId, String hikeId) {
		Bundle args = new Bundle();
		args.putInt(Constants.INDEX, position);
		args.putString(Constants.TITLE, point.getTitle());
		args.putString(Constants.AUDIO, point.getAudio());
		// Only the first image's preview is used; a point with no images stores an empty string
		// rather than null.
		args.putString(Constants.PREVIEW, point.getImages().isEmpty() ? "" : point.getImages().get(0).getPreviewImagePath());
		args.putBoolean(Constants.PLAY, toPlay);
		args.putBoolean(Constants.IS_DOWNLOADED, isHikeDownloaded);
		args.putString(Constants.HIKE_ID, hikeId);
		PageFragment fragment = new PageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_fragment, container, false);
		Bundle args = getArguments();
		int position = args.getInt(Constants.INDEX);
		String title = args.getString(Constants.TITLE);
		String preview = args.getString(Constants.PREVIEW);
		String hikeId = args.getString(Constants.HIKE_ID);
		boolean isHikeDownloaded = args.getBoolean(Constants.IS_DOWNLOADED);

		((TextView) view.findViewById(R.id.tv_page_title)).setText((position + 1) + ". " + title);
		ImageView image = (ImageView) view.findViewById(R.id.iv_page_image);
		if (isHikeDownloaded)
			ImageLoader.getInstance().displayImage("file:///" + FileTools.getFolder() + "/" + hikeId + "/" + new File(preview).getName(), image);
		else
			ImageLoader.getInstance().displayImage(Constants.GENERAL + preview, image);
		Button play = (Button) view.findViewById(R.id.btn_page_play);
		// The listener receives the play button itself along with the page's audio, title, index
		// and flags.
		play.setOnClickListener(SimplePlayListener.getInstance(hikeId, args.getString(Constants.AUDIO), title, preview,
				args.getBoolean(Constants.PLAY), position, isHikeDownloaded, play, null));
		return view;
	}
}
