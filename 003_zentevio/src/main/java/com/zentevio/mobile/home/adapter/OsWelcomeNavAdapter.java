/*
 * Supplies the pages of a swipe guide: each position builds a fragment that shows one drawable
 * from PAGES, and the page count is the length of that array.
 */
package com.zentevio.mobile.home.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentevio.mobile.R;

/**
 * The four pages of the first-run guide, one picture each.
 */
public class OsWelcomeNavAdapter extends FragmentPagerAdapter {
	private static final int[] PAGES = { R.drawable.os_welcome_nav_0, R.drawable.os_welcome_nav_1,
			R.drawable.os_welcome_nav_2, R.drawable.os_welcome_nav_3 };

	private final Activity activity;

	public OsWelcomeNavAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		NavPageFrag frag = new NavPageFrag();
		Bundle args = new Bundle();
		// The picture id goes in through the arguments, so a fragment the system rebuilds still
		// finds its picture.
		args.putInt("image", PAGES[position]);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public int getCount() {
		// The page count comes from PAGES, so a picture added to that array is a new page with no
		// other change.
		return PAGES.length;
	}

	/**
	 * Static with the default constructor, so the fragment manager can create it again by itself.
	 */
	public static class NavPageFrag extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(inflater.getContext());
			// FIT_XY stretches the picture to fill the page and does not keep its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(getArguments().getInt("image"));
			return image;
		}
	}
}
