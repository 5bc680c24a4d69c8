/*
 * Changes how a file-list row lays out its title when the list shows a folder's contents. The base
 * row-building steps are reused, and only the title step is changed.
 */
package com.zentevio.mobile.gcd2.components.file;

import android.view.View;
import android.widget.RelativeLayout;

import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.domain.File;

import java.util.Map;

public class FileItemViewBuildBehaviorInFile extends FileItemViewBuildBehavior {

	public FileItemViewBuildBehaviorInFile(View itemView, File file, int pos, int kind, GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {
		super(itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
	}

	@Override
	protected void buildTitle() {
		super.buildTitle();
		// Calling addRule with 0 removes the vertical-centering rule, so a plain file's title is
		// not centered, while a normal directory's title is centered. Any other type keeps the
		// layout the base step set. setLayoutParams hands the changed params back to the view so
		// the new rule is applied.
		if (File.FILE == file.getType().byteValue()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			holder.title.setLayoutParams(params);
		} else if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.title.setLayoutParams(params);
		}
	}
}
