/*
 * Provides the download, move and delete buttons shown at the bottom of the company net disk
 * during selection, and forwards their clicks to the parent fragment, which must implement
 * onEditOptSelectedListener. While the view is built, it requests the user's auth on the folder
 * passed as fid and disables the buttons that auth does not allow. It then enables download for
 * the current selection unless the selection holds a normal directory. The delete button calls
 * recycleFiles on the parent, not deleteFiles.
 */
package com.zentevio.mobile.gcd2.components.companyNetDisk;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.List;
import java.util.Set;

public class GcdCompanyNetDiskEditOptFrag extends BaseFragment {
	public final static String TAG = "GcdCompanyNetDiskEditOptFrag";
	
	public final static String ARG_FID = "fid";
	
	/**
	 * Folder id from the ARG_FID argument; the auth request is sent only when it is set.
	 */
	private Long fid = null;

	private onEditOptSelectedListener parentContainer = null;

	private LinearLayout parentLayout = null;
	// 下载文件按钮
	private Button downloadBtn = null;
	// 移动文件按钮
	private Button moveBtn = null;
	// 删除文件按钮
	private Button deleteBtn = null;
	
	/**
	 * The user's cabinet auth on the folder; it stays null until the request in initComponents
	 * succeeds.
	 */
	private Integer auth = null;
	
	public interface onEditOptSelectedListener {
		public void downloadFiles();

		public void moveFiles();

		public void deleteFiles();

		public void recycleFiles();

		public List<Long> getSelectedFileIdList();
		
		public Set<File> getSelectedFiles();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView in the fragment lifecycle, so parentContainer is ready when
		// initComponents reads the selection from it. A parent that does not implement the
		// interface is logged and the ClassCastException is rethrown.
		if (parentContainer == null && getParentFragment() != null) {
			try {
				parentContainer = (onEditOptSelectedListener) getParentFragment();
			} catch (ClassCastException e) {
				Log.e(getLogTag(), getParentFragment().toString() + " must implement onEditOptSelectedListener");
				throw new ClassCastException(getParentFragment().toString() + " must implement onEditOptSelectedListener");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = initComponents(inflater);
		configEvent();
		return v;
	}

	/**
	 * Only the download button is touched here; move and delete keep whatever state the auth
	 * callback gave them. Example: a selection with one file and one normal directory disables
	 * download, while a selection of files only enables it.
	 */
	public void doSelectedRefresh(List<Long> selectedFileIdList, Set<File> selectedFiles) {
		// with auth READ_DOWNLOAD_DENIED every button stays disabled
		if(this.auth != null && this.auth.intValue() == GcdConstants.CabinetAuthType.READ_DOWNLOAD_DENIED){
			return;
		}
		downloadBtn.setEnabled(true);
		for(File file : selectedFiles){
			if(file.getType().byteValue() == File.NORMAL_DIRECTORY){
				downloadBtn.setEnabled(false);
				break;
			}
		}
	}

	private View initComponents(LayoutInflater inflater) {
		parentLayout = (LinearLayout) inflater.inflate(R.layout.l_gcd2_company_net_disk_edit_option, null);

		downloadBtn = (Button) parentLayout.findViewById(R.id.gcd2CompanyNetDiskBtnDownload);
		moveBtn = (Button) parentLayout.findViewById(R.id.gcd2CompanyNetDiskBtnMove);
		deleteBtn = (Button) parentLayout.findViewById(R.id.gcd2CompanyNetDiskBtnDelete);
		
		Bundle params = getArguments();
		if (params != null) {
			fid = params.getLong( ARG_FID);
		}
		
		if(fid != null){
			FileCabinetModel.getInstance().getCabinetFileAuthAction(fid, new HcAsyncTaskPostExe<FileCabinetAuthRT>() {

				@Override
				protected void ok(FileCabinetAuthRT data) {
					// auth is kept so later doSelectedRefresh calls honor READ_DOWNLOAD_DENIED. The first
					// refresh below may run before this arrives, so this callback disables buttons
					// itself.
					auth = data.auth;
					if(auth != null){
						// READ keeps download but disables move and delete.
						if(auth.intValue() == GcdConstants.CabinetAuthType.READ){
							moveBtn.setEnabled(false);
							deleteBtn.setEnabled(false);
						}
						else if(auth.intValue() == GcdConstants.CabinetAuthType.READ_DOWNLOAD_DENIED){
							downloadBtn.setEnabled(false);
							moveBtn.setEnabled(false);
							deleteBtn.setEnabled(false);
						}
					}
				}

				@Override
				protected void statusCodeErr(ZentevioRestapiRes<FileCabinetAuthRT> ret) {
					super.statusCodeErr(ret);
				}

				@Override
				protected void ohterErr(int httpCode, Exception e) {
				}
			});
		}
		
		// Runs right after the auth request is sent, usually before its reply arrives, so download
		// is first set from the selection alone.
		doSelectedRefresh(parentContainer.getSelectedFileIdList(), parentContainer.getSelectedFiles());

		return parentLayout;
	}

	private void configEvent() {
		// Each button only forwards to the parent, which decides which selected files the action
		// applies to.
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentContainer.downloadFiles();
			}
		});

		moveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentContainer.moveFiles();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parentContainer.recycleFiles();
			}
		});

	}
}
