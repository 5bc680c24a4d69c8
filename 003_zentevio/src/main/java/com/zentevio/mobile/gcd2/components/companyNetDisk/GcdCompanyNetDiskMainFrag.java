/*
 * Hosts the company net disk screen: it builds the header and search bar, places a GcdFileListFrag
 * in the file list container, and receives callbacks from that list and from the edit option
 * footer. Opening a directory stacks a new list fragment on the back stack and hides the previous
 * one. Entering edit mode adds GcdCompanyNetDiskEditOptFrag in the footer and hides the activity
 * footer, and leaving edit mode reverses both. Every selection query and file action goes to
 * getCurrentFileListFrag(). Upload and new folder first find the enclosing cabinet and check the
 * user's auth on it.
 */
package com.zentevio.mobile.gcd2.components.companyNetDisk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.gcd2.BaseGcdMainFragment;
import com.zentevio.mobile.gcd2.GcdCallback;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;
import com.zentevio.mobile.gcd2.model.FileCabinetModel;
import com.zentevio.mobile.gcd2.model.rt.FileCabinetAuthRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcdCompanyNetDiskMainFrag extends BaseGcdMainFragment implements GcdFileListFrag.OnFileSelectedListener, GcdCompanyNetDiskEditOptFrag.onEditOptSelectedListener {
	public final static String TAG = "GcdCompanyNetDiskMainFrag";

	/**
	 * The search field inside the search bar; its row is hidden and the field serves only as a
	 * click target.
	 */
	protected View searchEdit = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");

		super.onCreateView(inflater, container, savedInstanceState);

		// company net disk kind
		this.kind = GcdConstants.FileKind.COMPANY_NET_DISK;
		this.title = getString(R.string.gcd2TitleCompanyNetDisk);

		// initComponents inflates with this stored inflater and passes kind to the first list, so
		// both must be assigned before it runs.
		this.inflater = inflater;
		
		return initComponents();
	}
	
	private View initComponents() {
		FrameLayout parentLayout = (FrameLayout) inflater.inflate(R.layout.l_gcd2_company_net_disk, null);
		
		// Header and search bar views are base-class fields; findViewById gives null for a view
		// missing from the layout, so each one is checked below before use.
		this.retView = parentLayout.findViewById(R.id.gcd2ComponentHeaderRtn);
		this.headTitle = (TextView) parentLayout.findViewById(R.id.gcd2ComponentHeaderTitle);
		this.titleArrow = (ImageView) parentLayout.findViewById(R.id.gcd2ComponentHeaderArrow);
		this.cancelButton = (Button) parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnCancel);
		this.transferButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnTransfer);
		this.editButton = parentLayout.findViewById(R.id.gcd2ComponentHeaderBtnEdit);
		this.searchBar = parentLayout.findViewById(R.id.gcd2ComponentSearchBar);
		this.searchBarUpload = (ImageButton) parentLayout.findViewById(R.id.gcd2ComponentSearchBarUpload);
		this.searchBarCreateFolder = (ImageButton) parentLayout.findViewById(R.id.gcd2ComponentSearchBarFolder);
		
		this.searchEdit = parentLayout.findViewById(R.id.gcd2SearchEdit);

		// Return is hidden at the root level; openDirectory sets isShowBack and calls
		// toggleReturnBtn when a directory is opened.
		if (retView != null){
			retView.setOnClickListener(this);
			retView.setVisibility(View.GONE);
		}
		
		if (headTitle != null){
			headTitle.setText(title);
			headTitle.setOnClickListener(this);
		}
		
		if (titleArrow != null){
			titleArrow.setOnClickListener(this);
			titleArrow.setVisibility(View.VISIBLE);
		}
		
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
	
		// Transfer and edit start hidden; doFileListRefresh shows them once the list reports a
		// sub-cabinet outside edit mode.
		if (transferButton != null) {
			transferButton.setOnClickListener(this);
			transferButton.setVisibility(View.GONE);
		}
	
		if (editButton != null) {
			editButton.setOnClickListener(this);
			editButton.setVisibility(View.GONE);
		}
		
		if (searchBar != null){
			searchBar.setVisibility(View.GONE);
		}
		
		if (searchBarUpload != null){
			searchBarUpload.setOnClickListener(this);
		}
	
		if (searchBarCreateFolder != null){
			searchBarCreateFolder.setOnClickListener(this);
		}
		
		// The whole row holding the search field is hidden, and TYPE_NULL keeps the field from
		// opening a soft keyboard when it is clicked.
		if (searchEdit != null){
			((View)searchEdit.getParent()).setVisibility(View.GONE);
		}

		if (searchEdit != null) {
			searchEdit.setOnClickListener(this);
			((EditText) searchEdit).setInputType(InputType.TYPE_NULL);
		}
		
		// The first list gets only the kind and no pid, unlike the lists opened by openDirectory.
		Bundle bundle = new Bundle();
		bundle.putInt("kind", kind);
		
		GcdFileListFrag fileListFrag = new GcdFileListFrag();
		fileListFrag.setArguments(bundle);
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.gcd2FileListFrag, fileListFrag, GcdFileListFrag.TAG);
		ft.commit();
		
		return parentLayout;
	}
	
	@Override
	protected void enterEditMode() {
		editButton.setVisibility(View.GONE);
		transferButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		isEditMode = true;
		
		toggleReturnBtn();
		
		// The list is filtered for editing before the footer is added.
		GcdFileListFrag gcdFileListFrag = getCurrentFileListFrag();
		gcdFileListFrag.filterCabinetItem();
		
		((OsMainActivity) getLocalActivity()).hideMainFooter();
		Bundle param = new Bundle();
		// The footer gets the current folder's id so it can load the user's auth there. It is
		// added under its TAG so that exitEditMode can find it and remove it.
		param.putLong(GcdCompanyNetDiskEditOptFrag.ARG_FID, getCurrentFileListFrag().getCurrentFolder().getId());
		GcdCompanyNetDiskEditOptFrag companyNetDiskEditOptFrag = new GcdCompanyNetDiskEditOptFrag();
		companyNetDiskEditOptFrag.setArguments(param);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.gcd2Footer, companyNetDiskEditOptFrag, GcdCompanyNetDiskEditOptFrag.TAG);
		ft.commit();
	}

	@Override
	protected void exitEditMode() {
		editButton.setVisibility(View.VISIBLE);
		transferButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		isEditMode = false;
		
		toggleReturnBtn();
		
		GcdFileListFrag gcdFileListFrag = getCurrentFileListFrag();
		gcdFileListFrag.exitEditMode();
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the removal go through even after the fragment state has
		// been saved, where commit would throw.
		ft.remove(getChildFragmentManager().findFragmentByTag(GcdCompanyNetDiskEditOptFrag.TAG));
		ft.commitAllowingStateLoss();
		((OsMainActivity) getLocalActivity()).showMainFooter();
	}
	
	@Override
	protected void openDirectory(File folder) {
		// subKind is 1 for a normal directory and 0 for any other folder type, such as a cabinet.
		int subKind = 0;
		
		if(folder.getType().byteValue() == File.NORMAL_DIRECTORY){
			subKind = 1;
		}
		
		Bundle bundle = new Bundle();
		bundle.putLong("pid", folder.getId());
		bundle.putInt("kind", kind);
		bundle.putInt("subKind", subKind);
		
		Fragment newFragment = new GcdFileListFrag();
		newFragment.setArguments(bundle);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left, R.anim.enter_left_right, R.anim.exit_left_to_right);
		// The new list is added and the current one only hidden, so popping the back stack shows
		// the previous list again with its state.
		ft.add(R.id.gcd2FileListFrag, newFragment, GcdFileListFrag.TAG);

		ft.hide(getCurrentFileListFrag());

		ft.addToBackStack(null);
		ft.commit();

		isShowBack = true;
		toggleReturnBtn();
		refreshHeader(folder);
	}
	
	/**
	 * Updates the header from the folder the list now shows. The root shows the fixed title with
	 * edit, transfer and search hidden, and a sub-cabinet shows its name and the search bar, plus
	 * edit and transfer only outside edit mode. Other types, such as a normal directory, leave the
	 * header as it was, and a null folder changes nothing.
	 */
	@Override
	public void doFileListRefresh(File folder) {
		if(folder != null){
			if(folder.getType().byteValue() == File.CABINET_ROOT){
				headTitle.setText(getString(R.string.gcd2TitleCompanyNetDisk));
				editButton.setVisibility(View.GONE);
				transferButton.setVisibility(View.GONE);
				searchBar.setVisibility(View.GONE);
			}
			else if(folder.getType().byteValue() == File.CABINET_SUB){
				headTitle.setText(folder.getName());
				searchBar.setVisibility(View.VISIBLE);
				if(!isEditMode){
					editButton.setVisibility(View.VISIBLE);
					transferButton.setVisibility(View.VISIBLE);
				}
				else{
					editButton.setVisibility(View.GONE);
					transferButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * The footer's interface methods each pass straight to getCurrentFileListFrag(), so actions
	 * and selection queries always use the same list.
	 */
	@Override
	public void downloadFiles() {
		getCurrentFileListFrag().doDownloadFiles();
	}

	@Override
	public void moveFiles() {
		getCurrentFileListFrag().doMoveFile();
	}

	@Override
	public void deleteFiles() {
		getCurrentFileListFrag().doDeleteFiles();
	}

	@Override
	public void recycleFiles() {
		getCurrentFileListFrag().doRecycleFile();
	}

	@Override
	public List<Long> getSelectedFileIdList() {
		return getCurrentFileListFrag().getSelectedFileIdList();
	}

	@Override
	public Set<File> getSelectedFiles() {
		return getCurrentFileListFrag().getSelectedFiles();
	}
	
	@Override
	protected void doUpload() {
		// Upload runs only after two async steps: finding the parent cabinet, then fetching its
		// auth. A null result or a missing cabinet ends without any message; a request error shows the
		// usual error toast.
		getCurrentFileListFrag().getParentCabinet(getCurrentFileListFrag().getCurrentFolder(), new GcdCallback() {
			
			@Override
			public void onCallback(JSONObject data) {
				if(data != null){
					File parentCabient;
					try {
						// JSONObject.get throws JSONException for a missing key, which the catch
						// turns into a silent return; the stored value is cast back to File.
						if(data.get("parentCabient") == null){
							return;
						}
						parentCabient = (File) data.get("parentCabient");
					} catch (JSONException e) {
						return;
					}
					
					// Auth is fetched for the enclosing cabinet, not the current folder, so a
					// normal directory inside a cabinet uses the cabinet's rights.
					FileCabinetModel.getInstance().getCabinetAuthAction(parentCabient.getId(), new HcAsyncTaskPostExe<FileCabinetAuthRT>() {
	
						@Override
						protected void ok(FileCabinetAuthRT data) {
							Integer auth = data.auth;
							if(auth != null){
								// only these auth levels may upload
								switch(auth){
									case GcdConstants.CabinetAuthType.ADMIN:
									case GcdConstants.CabinetAuthType.MANAGER:
									case GcdConstants.CabinetAuthType.CREATOR:
									case GcdConstants.CabinetAuthType.LEADER:
									case GcdConstants.CabinetAuthType.WRITE:
									case GcdConstants.CabinetAuthType.WRITE_SEE_SELF:
										// The qualified super call is needed inside the anonymous
										// class to run the base upload rather than this override
										// again.
										GcdCompanyNetDiskMainFrag.super.doUpload();
										break;
									// Any other auth level, READ or READ_DOWNLOAD_DENIED for example, gets a toast; a
									// null auth does nothing.
									default:Toast.makeText(getActivity(), getString(R.string.gcd2_companyNetDisk_has_no_uploading_right), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Same two-step check as doUpload: find the enclosing cabinet, then fetch its auth. It ends in
	 * the base doNewFolder or in a toast saying the user has no right to create folders.
	 */
	@Override
	protected void doNewFolder() {
		getCurrentFileListFrag().getParentCabinet(getCurrentFileListFrag().getCurrentFolder(), new GcdCallback() {
			
			@Override
			public void onCallback(JSONObject data) {
				if(data != null){
					File parentCabient;
					try {
						if(data.get("parentCabient") == null){
							return;
						}
						parentCabient = (File) data.get("parentCabient");
					} catch (JSONException e) {
						return;
					}
					
					FileCabinetModel.getInstance().getCabinetAuthAction(parentCabient.getId(), new HcAsyncTaskPostExe<FileCabinetAuthRT>() {
	
						@Override
						protected void ok(FileCabinetAuthRT data) {
							Integer auth = data.auth;
							if(auth != null){
								// only these auth levels may create folders
								switch(auth){
									case GcdConstants.CabinetAuthType.ADMIN:
									case GcdConstants.CabinetAuthType.MANAGER:
									case GcdConstants.CabinetAuthType.CREATOR:
									case GcdConstants.CabinetAuthType.LEADER:
									case GcdConstants.CabinetAuthType.WRITE:
									case GcdConstants.CabinetAuthType.WRITE_SEE_SELF:
										GcdCompanyNetDiskMainFrag.super.doNewFolder();
										break;
									default:Toast.makeText(getActivity(), getString(R.string.gcd2_companyNetDisk_has_no_creating_right), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		});
	}
}
