/*
 * Lays out one row of the recycle-bin file list by reusing the shared file item builder and
 * changing two steps. Files get their title's vertical-centering rule cleared, normal folders get
 * it set, and the east-side image is always hidden.
 */
package com.zentevio.mobile.gcd2.components.recycle;

import android.view.View;
import android.widget.RelativeLayout;

import com.zentevio.mobile.gcd2.components.FileItemViewBuildBehavior;
import com.zentevio.mobile.gcd2.components.file.GcdFileListFrag;
import com.zentevio.mobile.gcd2.domain.File;

import java.util.Map;

/**
 * File item view builder for the recycle bin list<br>
 *     1.hide eastImageView
 * */
public class FileItemViewBuildBehaviorInRecycle extends FileItemViewBuildBehavior{

    public FileItemViewBuildBehaviorInRecycle(View itemView, File file, int pos, int kind,
                                              GcdFileListFrag gcdFileListFrag, Map<String, Long> fileMessageCount) {
        super(itemView, file, pos, kind, gcdFileListFrag, fileMessageCount);
    }

    @Override
    protected void buildTitle() {
        // The base builder fills in the title first, so only the RelativeLayout rules are adjusted
        // here. Items of any other type keep whatever rules the base left.
        super.buildTitle();

        // type 1: file, type 2: folder
        if (File.FILE == file.getType().byteValue()) {
            // Passing 0 as the anchor clears CENTER_VERTICAL. Because both branches set the rule
            // outright, the result does not depend on what these params held before.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            holder.title.setLayoutParams(layoutParams);
        } else if (File.NORMAL_DIRECTORY == file.getType().byteValue()) {
            // RelativeLayout.TRUE turns on CENTER_VERTICAL, so a folder title sits in the middle
            // of the row.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.title.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void buildIconEast() {
        // The base method is not called, so nothing is drawn in that slot for recycle-bin items.
        holder.imageEast.setVisibility(View.GONE);
    }
}
