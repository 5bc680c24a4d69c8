/*
 * Click handler that deletes one attachment row: it removes the captured row view from the
 * fragment's item container, then removes the captured Attachment from the fragment's attachment
 * list, so screen and list stay matched.
 */
package com.zentevio.mobile.bpm.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.zentevio.mobile.bpm.domain.Attachment;

class BpmTmplFragment$12$1 implements View.OnClickListener {
    final BpmTmplFragment$12 outer;
private final LinearLayout itemView;
private final Attachment attachment;

BpmTmplFragment$12$1(BpmTmplFragment$12 param, LinearLayout linearLayout,
                     Attachment attachment) {
        outer  = param;
        itemView = linearLayout;
        this.attachment = attachment;
}

@Override
public void onClick(View v) {
    BpmTmplFragment.getAttachmentItemContainer( outer.fragment ).removeView(itemView);
    BpmTmplFragment.getAttachmentList( outer.fragment ).remove(attachment);
}
}
