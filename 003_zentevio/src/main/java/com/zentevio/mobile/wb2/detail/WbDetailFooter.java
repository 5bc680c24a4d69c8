/*
 * Adds a button to the given container for each non-null callback, in the order reply, end, copy,
 * more, and runs that callback on click.
 */
package com.zentevio.mobile.wb2.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevio.mobile.R;
import com.zentevio.mobile.util.AsyncTaskPostExe;

/**
 * The bottom bar of a record page: one button per callback given (reply, more; for OA records
 * end and copy).
 */
public class WbDetailFooter {

	/**
	 * activity creates the buttons and appendTo receives them; a null callback leaves its button
	 * out.
	 */
	public static class Options {
		public WbDetailActivity activity;
		public ViewGroup appendTo;
		public AsyncTaskPostExe<Void> replyBtnCb;
		public AsyncTaskPostExe<Void> moreBtnCb;
		public AsyncTaskPostExe<Void> endBtnCb;
		public AsyncTaskPostExe<Void> copyBtnCb;
	}

	public WbDetailFooter(Options options) {
		add(options, R.id.wbDetailFooterReply, R.string.wb_btns_reply, options.replyBtnCb);
		add(options, R.id.wbDetailFooterEnd, R.string.wb_oa_end, options.endBtnCb);
		add(options, R.id.wbDetailFooterCopy, R.string.wb_oa_copy, options.copyBtnCb);
		add(options, R.id.wbDetailFooterMore, R.string.wb_btns_more, options.moreBtnCb);
	}

	/**
	 * Fixed ids let the page find each button, so appendTo needs clearing before a second footer
	 * is built there, or the ids repeat. A click passes null because the callbacks take Void.
	 */
	private void add(Options options, int id, int text, final AsyncTaskPostExe<Void> cb) {
		if (cb == null) {
			return;
		}
		Button btn = new Button(options.activity);
		btn.setId(id);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.runExecute(null);
			}
		});
		options.appendTo.addView(btn);
	}
}
