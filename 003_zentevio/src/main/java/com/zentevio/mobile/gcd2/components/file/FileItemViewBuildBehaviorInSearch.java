/*
 * Builds file-list rows for search results like the base class, except that the east-side image is
 * forced visible for normal directories after the base step runs.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.view.View;

import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.domain.File;

import java.util.Map;

public class FileItemViewBuildBehaviorInSearch extends FileItemViewBuildBehavior {

	public FileItemViewBuildBehaviorInSearch(View itemView, File file, int pos, int kind, GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {
		super(itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
	}

	@Override
	protected void buildIconEast() {
		super.buildIconEast();
		// The type can be null here, so it is checked before unboxing. Rows of other types keep
		// the visibility the base step chose.
		if (null != file.getType() && File.NORMAL_DIRECTORY == file.getType().byteValue()) {
			holder.imageEast.setVisibility(View.VISIBLE);
		}
	}

}
