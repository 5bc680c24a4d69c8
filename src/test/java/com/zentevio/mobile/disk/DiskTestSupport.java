package com.zentevio.mobile.disk;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListAdapter;

import com.zentevio.mobile.AppTestSupport;
import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.components.GcdMainFrag;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.FileRT;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps of the disk tests: the disk tab, the file list it shows and its rows. */
public abstract class DiskTestSupport extends AppTestSupport {

	/** Logs in as Alice and opens the disk tab, waiting for its file list. */
	static GcdFileListFrag openDisk(OsMainActivity main) {
		main.findViewById(R.id.osFooterGcd).performClick();
		waitUntil("disk file list", () -> fileList(main) != null && names(fileList(main)).size() > 0);
		return fileList(main);
	}

	/** The data of each broadcast of the transfer service's action that tells of the operation, from now on. */
	static List<String> heard(String action, final String operation) {
		final List<String> data = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (operation.equals(intent.getStringExtra("operation"))) {
					data.add(intent.getStringExtra("data"));
				}
			}
		}, new IntentFilter(action));
		return data;
	}

	static GcdFileListFrag fileList(OsMainActivity main) {
		GcdMainFrag gcd = main.getFrag(GcdMainFrag.class);
		return gcd == null || gcd.getView() == null ? null : find(gcd.getChildFragmentManager());
	}

	static GcdFileListFrag find(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof GcdFileListFrag && f.isVisible() && !f.isHidden()) {
				return (GcdFileListFrag) f;
			}
			if (f != null && f.getHost() != null && !f.isHidden()) {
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

	/** Puts the device on Wi-Fi (true) or on mobile data (false). */
	static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** A local file of the given size whose bytes follow a pattern, so any misplaced block shows. */
	static java.io.File localFile(String name, int size) throws java.io.IOException {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31 + i / 1000);
		}
		java.nio.file.Files.write(f.toPath(), b);
		return f;
	}

	/** The bytes of the file in Alice's disk root whose name starts with the given text, once it is listed there. */
	public static byte[] inRoot(String name) throws Exception {
		final Long[] fid = new Long[1];
		waitUntil(name + " in the disk root", () -> {
			FileShareModel.getInstance().getSubFilesInNormalAndUploading(5001L, new HcAsyncTaskPostExe<FileRT>() {
				@Override
				protected void ok(FileRT data) {
					for (File f : data.getFiles()) {
						fid[0] = f.getName().startsWith(name) ? f.getId() : fid[0];
					}
				}
			});
			return fid[0] != null;
		});
		return download(fid[0]);
	}

	/** The disk file's bytes, fetched the way the app opens a disk file (one ranged pass over the download URL). */
	static byte[] download(long fid) throws Exception {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "dl-" + fid);
		com.zentevio.mobile.gcd2.util.BreakPointUploadAndDownloadUtil.breakPointDownloadAllOneTime(
				com.zentevio.mobile.gcd2.util.LocalOpenUtil.genUrlForGcdFile(fid, true), f.getPath(), 1);
		return java.nio.file.Files.readAllBytes(f.toPath());
	}
}
