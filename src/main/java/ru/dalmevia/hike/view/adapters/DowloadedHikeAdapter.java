/*
 * Feeds a ListView of downloaded hikes, where each row shows the title, the point count and, when
 * known, the size in megabytes, plus a map button and a preview image. Rows are recycled through a
 * ViewHolder kept as the view's tag, so inflation and findViewById run only for new rows. When a
 * hike's size is 0, getView asks StringRequests for a size from the id and point count, and it
 * caches a positive result on the Hike so later binds skip that call. Previews load from the local
 * hike folder when the hike is marked downloaded, and otherwise from the server with a placeholder
 * for empty or failed loads.
 */
package ru.dalmevia.hike.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.controller.http.StringRequests;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.view.ButtonCangeStyle;

public class DowloadedHikeAdapter extends BaseAdapter {
	String cityId;
	private static final String TAG = "hikeLogs";
	Context ctx;
	LayoutInflater lInflater;
	ArrayList<Hike> hikesList;
	String tabTag;
	Activity runingUi;
	private DisplayImageOptions options;

	public DowloadedHikeAdapter(Context context,
			ArrayList<Hike> myHikes,
			String tag,
			Activity uiThread) {
		runingUi = uiThread;
		
		ctx = context;
		hikesList = myHikes;
		tabTag = tag;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.no_image)
		.showImageOnFail(R.drawable.no_image).cacheOnDisk(true)
		.build();
	}

	@Override
	public int getCount() {
		return hikesList.size();
	}

	@Override
	public Object getItem(int position) {
		return hikesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the row bound most recently; getView reassigns it on every call, so it refers to the
	 * right row only during that call.
	 */
	ViewHolder holder;

	static class ViewHolder {
		public ImageView imageView;
		public TextView tvHikeName;
		public Button btnDownload;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.e(TAG, "HikesArrayAdapter   getView = " + position);

		View view = convertView;
		Hike h = getHike(position);

		if (view == null) {
			view = lInflater.inflate(R.layout.hike_item_dowloaded, parent,
					false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.iv_my_hike_image);
			holder.tvHikeName = (TextView) view
					.findViewById(R.id.tv_my_hike_name);
			holder.btnDownload = (Button) view
					.findViewById(R.id.btn_to_map_hike);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		
		StringBuilder sb = new StringBuilder();
		  sb.append(h.getTitle());
		  sb.append("\n");
		   sb.append("\n");
		   sb.append(ctx.getString(R.string.points));
		   sb.append(" ");
		   sb.append(h.getPoints().size());
		   // Size 0 means unknown: a hike with size 0 and 12 points triggers a lookup with its id
		   // and 12.
		   if ( h.getSize() != 0){
			   sb = addSizeToSBuilder(sb, h.getSize());
		   }else{
			   int kostilSize = StringRequests.getKostilHikeSize(h.getId(), h.getPointsCount());
			   sb = addSizeToSBuilder(sb, kostilSize);
			   // Stored only when positive, so a zero or failed lookup is tried again on the next
			   // bind.
			   if (kostilSize>0) h.setSize(kostilSize);
		   }
		holder.tvHikeName.setText(sb.toString());

		  ButtonCangeStyle.setButtonDowloadComplete(holder.btnDownload,
				  h.getId(),
				  Constants.MAP_START_FROM_TAB,
				  Constants.HIKE_DOWNLOADED);
		
		  
		  String imgName = h.getImagePreview();
		  // Downloaded hikes show their preview from local storage
		  if (SaveInSharedPref.isHikeDownloaded(h.getId())){
			  String folder = FileTools.getFolder();
			  String id = h.getId();
			  ImageLoader.getInstance().displayImage("file:///"+folder+"/"+id+"/"+imgName, holder.imageView);
			  		  
		  }else{
			  ImageLoader.getInstance().displayImage(Constants.GENERAL + imgName, holder.imageView, options);  
		  }
		  
		return view;
	}

	public Hike getHike(int position) {
		return ((Hike) getItem(position));
	}

	private StringBuilder addSizeToSBuilder(StringBuilder sb, int size){
		// Non-positive sizes append nothing, so the text ends at the point count.
		if (size > 0){
			sb.append("\n"+ctx.getString(R.string.size));
			   sb.append("  ");
			   sb.append(size);
			   sb.append(" ");
			   sb.append(ctx.getString(R.string.mb));
		}
		return sb;
	}
	
	
	

}
