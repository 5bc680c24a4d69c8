/*
 * Click handler that removes one attachment row from the fragment's container view and the
 * captured Attachment from its list, reading both fragment fields directly rather than through the
 * static accessors the other handlers use.
 */
package com.zentevio.mobile.bpm.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.zentevio.mobile.bpm.domain.Attachment;

class BpmTmplFragment$9 implements View.OnClickListener {
    final BpmTmplFragment fragment;
final Attachment attachment;
final LinearLayout itemView;

BpmTmplFragment$9(BpmTmplFragment bpmTmplFragment, LinearLayout itemView, Attachment attachment) {
        fragment = bpmTmplFragment;
        this.itemView = itemView;
        this.attachment = attachment;
}

@Override
public void onClick(View v) {
    fragment.attachmentItemContainer.removeView(itemView);
    fragment.attachmentList.remove(attachment);
}
}
