/*
 * Click handler that discards an attachment row whose tag holds an upload id: it removes the row,
 * cancels that upload, and drops any attachment whose upid matches; it also lowers the fragment's
 * upload counter if the upload was still running.
 */
package com.zentevio.mobile.bpm.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.zentevio.mobile.bpm.domain.Attachment;
import com.zentevio.mobile.library.fileupload.FileUploader;

class BpmTmplFragment$14$1 implements View.OnClickListener {
    final BpmTmplFragment$14 outer;
private final LinearLayout itemView;
private final boolean[] isUploading;

BpmTmplFragment$14$1(BpmTmplFragment$14 param, LinearLayout linearLayout,
                     boolean[] isUploading) {
        outer = param;
        itemView = linearLayout;
        this.isUploading = isUploading;
}

@Override
public void onClick(View v) {
    BpmTmplFragment.getAttachmentItemContainer( outer.fragment ).removeView(itemView);
    FileUploader.getInstance().cancel( (String)itemView.getTag() );

    Attachment attachment = new Attachment();
    attachment.setUpid( (String)itemView.getTag() );
    if( BpmTmplFragment.getAttachmentList( outer.fragment ).contains(attachment) ) {
        BpmTmplFragment.getAttachmentList( outer.fragment ).remove(attachment);
    }

    // isUploading is a one-element array, so this reads the flag's value at click time; the
    // counter drops only while that upload is marked as active.
    if( isUploading[0] )
        BpmTmplFragment.getUploadCounter( outer.fragment ).decrementAndGet();
}
}
