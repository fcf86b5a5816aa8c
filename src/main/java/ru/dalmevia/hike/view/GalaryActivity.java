/*
 * Full-screen swipeable gallery. It reads an image list and a hike id from the launching intent,
 * and a state-saving pager adapter builds one page fragment per element when that page is needed.
 * The intent must carry the "images" extra, because the adapter's getCount reads the list size
 * with no null check.
 */
package ru.dalmevia.hike.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.GalaryElement;

public class GalaryActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private ArrayList<GalaryElement> elements;
	private String hikeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actyvity_galary);
		mViewPager = (ViewPager) findViewById(R.id.vp_galary);

		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		decorView.setSystemUiVisibility(uiOptions);
		// A missing "images" extra leaves elements null, so the launcher must always supply it.
		elements = getIntent().getParcelableArrayListExtra("images");
		hikeId = getIntent().getStringExtra("id");

		FragmentManager fm = getSupportFragmentManager();

		mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public int getCount() {
				return elements.size();
			}

			@Override
			public Fragment getItem(int pos) {
				GalaryElement element = elements.get(pos);
				// Each page gets the same hike id, so every page can tell where its picture is
				// stored.
				return GalaryElementFragment
						.newInstance(element, hikeId);
			}
		});

		// The pager has 30 px of padding on each side and clipping to padding is off. This lets
		// the neighbouring pages show at both edges, separated by a 10 px gap.
		mViewPager.setClipToPadding(false);
		mViewPager.setPadding(30, 0, 30, 0);
		mViewPager.setPageMargin(10);

		// Listener to know about position and scroll changes
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
}
