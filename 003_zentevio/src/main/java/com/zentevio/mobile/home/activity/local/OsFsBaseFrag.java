package com.zentevio.mobile.home.activity.local;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;

/**
 * Base for the secure-login fragments: commonInitHeader makes the header's left button close the
 * host activity and sets the secure-login title, and it must run after the view exists.
 * OsFsFragNotify is the callback a host implements to learn that verification passed.
 */
public abstract class OsFsBaseFrag extends BaseFragment {
	
	protected void commonInitHeader() {
		ViewGroup vg = (ViewGroup)this.getView();
		vg.findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OsFsBaseFrag.this.getLocalActivity().gapiProcClose();
			}
		});

		TextView compomentHeaderTitle = (TextView)vg.findViewById(R.id.compomentHeaderTitle);
		compomentHeaderTitle.setText(R.string.os_securityLogin);
	}
	
	public static interface OsFsFragNotify {
		void valicateSuc();
	}
}
