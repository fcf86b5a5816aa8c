/*
 * Feeds an expandable list of hike points. Group 0 is a header built from the hike image, the
 * metadata text and an HTML description. Each later group is a point row with a preview and a
 * numbered title, and its single child holds the description, a play button, a seek bar and a map
 * button. Because the constructor inserts a null at index 0, group N is the point with audio index
 * N - 1. The adapter registers with SeekBarPosDispatcher so playback updates reach the seek bar
 * bound most recently, and user drags on that bar are broadcast back as a seek position.
 */
package ru.dalmevia.hike.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.audio.AudioService;
import ru.dalmevia.hike.controller.audio.ISeekBarPosListener;
import ru.dalmevia.hike.controller.audio.SeekBarPosDispatcher;
import ru.dalmevia.hike.controller.audio.SimplePlayListener;
import ru.dalmevia.hike.controller.files.FileTools;
import ru.dalmevia.hike.controller.files.SaveInSharedPref;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Point;
import ru.dalmevia.hike.view.GalaryActivity;
import ru.dalmevia.hike.view.NewPointExpListActivity;

public class NewPointExpListAdapter extends BaseExpandableListAdapter implements SeekBar.OnSeekBarChangeListener, ISeekBarPosListener{
    private static final int FIRST_ELEMENT_IN_ARRAY = 0;
    private static int songEnded = 0;
    Intent seekBarIntent;
    /**
     * Holds only the seek bar from the child view bound most recently by getChildView;
     * updatePosition, showSeek and hideSeek act on this one bar.
     */
    private SeekBar seekBar;
    final String TAG = "myLogs";
    private Context mContext;
    private ArrayList<Point> mGroups;
    private String hikeId = null;
    private String descr = null;
    private String hikeImgName = null;
    /**
     * Passed unchanged to the map as the "play" extra when the map button is pressed.
     */
    private boolean toPlay;
    private int seekMax;
    private int hikeSource;
    private DisplayImageOptions options;

    /**
     * Cached at construction and refreshed in notifyDataSetChanged. Row locking and the child's
     * play listener use this cached value, while image paths query SaveInSharedPref again on each
     * bind.
     */
    boolean isHikeDowloaded;
    boolean mBroadcastIsRegister;

    /**
     * Static, so every new adapter replaces it. It holds one false per group, header included, so
     * 3 points give 4 entries.
     */
    public static ArrayList<Boolean> isRed;
    String metaData;

    public NewPointExpListAdapter(Context context, ArrayList<Point> groups, String id, String descr, String img, boolean playing, int hike_source, String metaData) {
        mContext = context;
        hikeSource = hike_source;
        // Position 0 is reserved for the hike header
        if (groups != null) {
            // Mutates the caller's list in place. After this, list index and group position match,
            // and the point at index 1 is group 1.
            groups.add(FIRST_ELEMENT_IN_ARRAY, null);
        }

        mGroups = groups;
        hikeId = id;
        this.descr = descr;
        hikeImgName = img;
        toPlay = playing;
        this.metaData = metaData;
        isHikeDowloaded = SaveInSharedPref.isHikeDownloaded(id);
        // Empty or failed URIs show no_image. RGB_565 uses two bytes per pixel instead of four,
        // and results are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).
                showImageForEmptyUri(R.drawable.no_image).
                showImageOnFail(R.drawable.no_image).
                bitmapConfig(Bitmap.Config.RGB_565).
                cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
                build();

        isRed = new ArrayList<Boolean>();
        // Reads the size after the header null was added.
        for (int i = 0; groups != null && i < groups.size(); i++){
            isRed.add(false);
        }
        // One intent is reused for every seek broadcast; onProgressChanged overwrites its
        // "seekpos" extra each time.
        seekBarIntent = new Intent("ru.dalmevia.hike.broadcastseekbar");
        // Registering in the constructor means position updates start arriving as soon as the
        // adapter exists, even before any child view is bound.
        SeekBarPosDispatcher.addListener(this);
    }

    public int getGroupCount() {
        // A null list, which also skips the header insertion, gives zero groups.
        return mGroups != null ? mGroups.size() : 0;
    }

    public int getChildrenCount(int groupPosition) {
        // Each point has one detail child. The header group has none.
        return groupPosition == FIRST_ELEMENT_IN_ARRAY ? 0 : 1;
    }

    public Object getGroup(int groupPosition) {
        // Position 0 returns the null header placeholder.
        return mGroups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        // The child has no data object of its own; getChildView reads the point directly from
        // mGroups.
        return 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        // Ids equal positions, and the list never reorders, so they stay stable.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * convertView is ignored and a new row is inflated on every call, so listeners set on a locked
     * or expanded row are never carried into another row.
     */
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        if (groupPosition == FIRST_ELEMENT_IN_ARRAY) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.group_view0, null);
            final ImageView localImage = (ImageView) view.findViewById(R.id.iv_point_preview);

            if (SaveInSharedPref.isHikeDownloaded(hikeId))
                ImageLoader.getInstance().displayImage("file:///" + FileTools.getFolder() + "/" + hikeId + "/" + new File(hikeImgName).getName(), localImage, options);
            else
                ImageLoader.getInstance().displayImage(Constants.GENERAL + hikeImgName, localImage, options);
            final TextView hikeTitle = (TextView) view.findViewById(R.id.tv_point_zero_title);
            TextView hikeDescription = (TextView) view.findViewById(R.id.tv_point_decription);
            hikeTitle.setText(metaData);
            hikeDescription.setText(Html.fromHtml(descr));
            hikeDescription.setMovementMethod(LinkMovementMethod.getInstance());
            // The header row is disabled so it does not respond like a point row.
            view.setEnabled(false);
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.group_view, null);
            final ImageView localImage = (ImageView) view.findViewById(R.id.iv_point_preview);
            final ImageView loupe = (ImageView) view.findViewById(R.id.iv_point_loupe);
            final TextView groupView_title = (TextView) view.findViewById(R.id.tv_point_title);
            // Only an expanded point opens the gallery and shows the loupe. A collapsed row is
            // freshly inflated, so it carries no click listener.
            if (isExpanded) {
                localImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent galleryIntent = new Intent(mContext, GalaryActivity.class);
                        galleryIntent.putParcelableArrayListExtra("images",mGroups.get(groupPosition).getImages());
                        galleryIntent.putExtra("id", hikeId);
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not
                        // an Activity context.
                        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(galleryIntent);
                    }
                });
                loupe.setVisibility(View.VISIBLE);
            }
            if (groupPosition < mGroups.size()) {
                // A point with no pictures gets an empty name, so no picture loads.
                String imgName = mGroups.get(groupPosition).getImages().isEmpty() ? "" : mGroups.get(groupPosition).getImages().get(FIRST_ELEMENT_IN_ARRAY).getPreviewImagePath();
                // The shown number equals the group position, so the first point reads "1. Title".
                groupView_title.setText(groupPosition + ". " + mGroups.get(groupPosition).getTitle());
                if (SaveInSharedPref.isHikeDownloaded(hikeId))
                    ImageLoader.getInstance().displayImage("file:///" + FileTools.getFolder() + "/" + hikeId + "/" + new File(imgName).getName(), localImage);
                else
                    ImageLoader.getInstance().displayImage(Constants.GENERAL + imgName, localImage, options);
                // Points outside the review version are locked until the hike is downloaded
                if(!isHikeDowloaded) {
                    // While the hike is not downloaded, a point without the review flag is locked.
                    // The row is disabled, clicks do nothing, and the touch listener consumes
                    // every event so the group cannot expand.
                    if (!mGroups.get(groupPosition).getReviewVersionFlag()) {
                        view.setEnabled(false);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The list rebinds rows on a later layout pass, so this flag refreshed after super still
        // reaches getGroupView.
        isHikeDowloaded = SaveInSharedPref.isHikeDownloaded(hikeId);
    }

    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Unlike group rows, child rows reuse convertView, so every listener and visibility state
        // below is set again on each bind.
        View view = convertView;
        // The header reports zero children, so this branch covers every child actually requested.
        if (groupPosition != FIRST_ELEMENT_IN_ARRAY) {
            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.child_view, null);
            }

            seekBar = (SeekBar)view.findViewById(R.id.sb_play_progress);
            seekBar.setOnSeekBarChangeListener(this);

            // Shows the bar only under the point now playing in this hike. For example, group 3
            // matches when playIndex is 2.
            if (groupPosition - 1 == Constants.playIndex && hikeId.equals(Constants.playingHikeId)){
                showSeek();
            }
            else {
                hideSeek();
            }

            final TextView descr = (TextView) view.findViewById(R.id.tv_descr);
            final Button play = (Button) view.findViewById(R.id.btn_play);
            final Button to_map = (Button) view.findViewById(R.id.btn_to_map);

            descr.setText(Html.fromHtml(mGroups.get(groupPosition).getDescription()));
            descr.setMovementMethod(LinkMovementMethod.getInstance());

            // Searches the whole list view for the header title. It can be null when the header
            // row is not currently attached.
            final TextView parentTitle = (TextView) parent.findViewById(R.id.tv_point_zero_title);

            // The listener gets the zero-based point index, the first image preview path or ""
            // when there are none, and the cached download state.
            play.setOnClickListener(SimplePlayListener.getInstance(hikeId, mGroups.get(groupPosition).getAudio(), mGroups.get(groupPosition).getTitle(), mGroups.get(groupPosition).getImages().isEmpty() ? "" : mGroups.get(groupPosition).getImages().get(FIRST_ELEMENT_IN_ARRAY).getPreviewImagePath(), true, groupPosition - 1, isHikeDowloaded, play, parentTitle));

            // Sets the pause icon only for the playing, unpaused point of this hike. When another
            // hike is playing, the button keeps whatever background the layout or reused view had.
            if (Constants.playingHikeId.equals(hikeId)) {
                if (Constants.playIndex == groupPosition - 1){
                    if (!Constants.playerPaused)
                        play.setBackgroundResource(R.drawable.pause);
                    else
                        play.setBackgroundResource(R.drawable.play);
                }
                else
                    play.setBackgroundResource(R.drawable.play);
            }
            to_map.setBackground(mContext.getResources().getDrawable(R.drawable.btn_bg_to_map));
            to_map.setEnabled(true);
                to_map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the hike id, the zero-based point index, toPlay and MAP_START 0 to
                        // the map, then closes the point list through the static activity
                        // reference.
                        Intent point_intent = new Intent("ru.dalmevia.hike.hikeId");

                        point_intent.putExtra("hikeId", hikeId);
                        point_intent.putExtra("point_position", groupPosition - 1);
                        point_intent.putExtra("play", toPlay);
                        point_intent.putExtra("MAP_START", 0);
                        Constants.APP_CONTEXT.sendBroadcast(point_intent);
                        NewPointExpListActivity.POINT_ACTIVITY.finish();
                    }
                });
        }
        return view;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
   }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from updatePosition arrive with fromUser false, so only
        // real drags are sent back to playback.
        if (fromUser) {
            int seekPos = seekBar.getProgress();
            seekBarIntent.putExtra("seekpos", seekPos);
            mContext.sendBroadcast(seekBarIntent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void updatePosition(int currentPos, int maxPos) {
        // Null until a child view has been bound.
        if (seekBar != null) {
            seekBar.setProgress(currentPos);
            seekBar.setMax(maxPos);
        }
    }

    @Override
    public void hideSeek() {
        if (seekBar != null)
            seekBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeek() {
        if (seekBar != null) {
            // Pulls the current duration and position straight from AudioService, so the bar is
            // correct at once rather than after the next dispatcher update.
            seekBar.setMax(AudioService.getMaxPosition());
            seekBar.setProgress(AudioService.getCurrentPosition());
            seekBar.setVisibility(View.VISIBLE);
        }
    }

}
