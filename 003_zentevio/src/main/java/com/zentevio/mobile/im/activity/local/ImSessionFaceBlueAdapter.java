/*
 * Feeds a ViewPager with three pages of clickable cells. Each page picks one of three layouts by
 * its "idx" argument and sends every cell's click to one listener shared by all pages. The
 * listener is set both when a page is created and when the pager attaches an existing one, so
 * pages restored by the FragmentManager forward clicks too.
 */
package com.zentevio.mobile.im.activity.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zentevio.mobile.R;

public class ImSessionFaceBlueAdapter extends FragmentPagerAdapter {
	private OnClickListener faceClickListener;

	public ImSessionFaceBlueAdapter(FragmentManager fm,
			OnClickListener faceClickListener) {
		super(fm);
		this.faceClickListener = faceClickListener;
	}

	@Override
	public Fragment getItem(int position) {
		// The index goes in arguments so it survives the fragment being recreated. The listener is
		// a plain field and does not survive, so instantiateItem sets it again.
		FaceBluePage faceBluePage = new FaceBluePage();
		Bundle args = new Bundle();
		args.putInt("idx", position);
		faceBluePage.setArguments(args);
		faceBluePage.setFaceClickListener(faceClickListener);
		return faceBluePage;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter can return a fragment restored from the FragmentManager without
		// calling getItem. Setting the listener here covers those pages.
		FaceBluePage faceBluePage = (FaceBluePage) super.instantiateItem(container, position);
		faceBluePage.setFaceClickListener(faceClickListener);
		return faceBluePage;
	}

	@Override
	public int getCount() {
		// Three pages, matching the three layouts onCreateView can inflate for indexes 0 to 2.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "Section " + (position + 1);
	}

	public static class FaceBluePage extends Fragment {
		private OnClickListener faceClickListener;
		/**
		 * The indirection lets the listener be swapped after the cells are wired. While no
		 * listener is set, clicks are ignored.
		 */
		private final OnClickListener cellClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceClickListener != null) {
					faceClickListener.onClick(v);
				}
			}
		};

		public void setFaceClickListener(OnClickListener faceClickListener) {
			this.faceClickListener = faceClickListener;
		}

		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			int idx = getArguments().getInt("idx");

			ViewGroup rootView = null;

			if (idx == 0) {
				rootView = (ViewGroup) inflater.inflate(
						R.layout.l_im_session_face_blue_page0, container, false);
			} else if (idx == 1) {
				rootView = (ViewGroup) inflater.inflate(
						R.layout.l_im_session_face_blue_page1, container, false);
			} else if (idx == 2) {
				rootView = (ViewGroup) inflater.inflate(
						R.layout.l_im_session_face_blue_page2, container, false);
			}

			// Expects the page's first child to be a table of row ViewGroups. Every child of every
			// row gets the shared click handler.
			ViewGroup table = (ViewGroup) rootView.getChildAt(0);
			for (int i = 0; i < table.getChildCount(); i++) {
				for (int j = 0; j < ((ViewGroup) table.getChildAt(i))
						.getChildCount(); j++) {
					((ViewGroup) table.getChildAt(i)).getChildAt(j)
							.setOnClickListener(cellClickListener);
				}
			}
			return rootView;
		}
	}
}
