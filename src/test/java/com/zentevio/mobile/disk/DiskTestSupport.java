package com.zentevio.mobile.disk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.components.GcdMainFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.home.activity.local.OsMainActivity;

import java.util.ArrayList;
import java.util.List;

/** Steps of the disk tests: the disk tab, the file list it shows and its rows. */
public abstract class DiskTestSupport extends AppTestSupport {

	/** Logs in as Alice and opens the disk tab, waiting for its file list. */
	static GcdFileListFrag openDisk(OsMainActivity main) {
		main.findViewById(R.id.osFooterGcd).performClick();
		waitUntil("disk file list", () -> fileList(main) != null && names(fileList(main)).size() > 0);
		return fileList(main);
	}

	static GcdFileListFrag fileList(OsMainActivity main) {
		GcdMainFrag gcd = main.getFrag(GcdMainFrag.class);
		return gcd == null || gcd.getView() == null ? null : find(gcd.getChildFragmentManager());
	}

	static GcdFileListFrag find(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof GcdFileListFrag && f.isVisible()) {
				return (GcdFileListFrag) f;
			}
			if (f != null && f.getHost() != null) {
				GcdFileListFrag in = find(f.getChildFragmentManager());
				if (in != null) {
					return in;
				}
			}
		}
		return null;
	}

	static List<String> names(GcdFileListFrag list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof File) {
				out.add(((File) o).getName());
			}
		}
		return out;
	}
}
