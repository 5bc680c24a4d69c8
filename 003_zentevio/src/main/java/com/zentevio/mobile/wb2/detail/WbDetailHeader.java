package com.zentevio.mobile.wb2.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentevio.mobile.R;

import org.apache.commons.lang.StringUtils;

/**
 * The top bar of a record page: a back button named after the page the user came from.
 */
public class WbDetailHeader {

	public static class Options {
		public WbDetailActivity activity;
		public ViewGroup appendTo;
		public String enterPageName;
	}

	public WbDetailHeader(final Options options) {
		Button back = new Button(options.activity);
		back.setId(R.id.wbDetailHeaderBack);
		back.setText(StringUtils.isNotBlank(options.enterPageName) ? options.enterPageName
				: options.activity.getString(R.string.wb_back));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				options.activity.gapiProcClose();
			}
		});
		options.appendTo.addView(back);
	}
}
