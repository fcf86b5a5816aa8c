/*
 * Supplies one PageFragment per point of a hike to a ViewPager. Each page receives its point and
 * position, the hike's title, preview, city id and id, and the play and downloaded flags given at
 * construction. The page count is taken from the size of the points list and can be changed later
 * through setPageCount.
 */
package ru.dalmevia.hike.view.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.dalmevia.hike.model.Hike;
import ru.dalmevia.hike.model.Point;
import ru.dalmevia.hike.view.PageFragment;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    final String LOG_TAG = "hikeLogs";

    private int pageCount;
    private int pointIndex;
    ArrayList<Point> pointsList;
    private Hike hike;
    boolean toPlay, isHikeDownloaded;
    private int realPosition;
    static int fuckCounter;


    private static MyFragmentPagerAdapter instance;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager,
                                  Hike h,
                                  int i,
                                  boolean toplay,
                                  boolean isDownloaded)
    {
        super(fragmentManager);

        // A null points list leaves pageCount at 0, so the pager has no pages.
        if (h.getPoints() != null) {
            pageCount = h.getPoints().size();
        }
        pointsList = h.getPoints();
        pointIndex = i;
        toPlay = toplay;

        hike = h;
        isHikeDownloaded = isDownloaded;
    }

    // Page state is not kept
    @Override
    public Parcelable saveState (){
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Records the last position whose fragment was created; since the pager also builds
        // neighbouring pages, this can differ from the page on screen.
        realPosition = position;

        return PageFragment.newInstance(position, pointsList.get(position), toPlay, isHikeDownloaded, hike.getTitle(), hike.getImagePreview(), hike.getCityId(), hike.getId());
    }

    @Override
    public int getCount() {
        return pageCount;
    }


    public int getRealPosition() {
        return realPosition;
    }


    public int getPageCount() {
        return pageCount;
    }

    /**
     * The position indexes pointsList directly, so a count above the list size makes getItem fail
     * for the extra positions.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }


    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        super.destroyItem(collection, position, view);
    }
}
