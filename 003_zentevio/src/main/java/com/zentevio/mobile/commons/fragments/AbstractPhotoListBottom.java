/*
 * Base for footer fragments in the photo picker: subclasses read the current selection from the
 * sibling list fragment and react when it changes.
 */
package com.zentevio.mobile.commons.fragments;

import com.zentevio.mobile.activity.BaseFragment;

import java.io.File;
import java.util.List;

public abstract class AbstractPhotoListBottom extends BaseFragment{

	protected List<File> getSelectedFiles(){
		PhotoListFrag listFrag = (PhotoListFrag)this.getFragmentManager().findFragmentByTag(PhotoListFrag.TAG);
		return listFrag.getSelectedFiles();
	}
	
	protected abstract void selChangeCb();
}
