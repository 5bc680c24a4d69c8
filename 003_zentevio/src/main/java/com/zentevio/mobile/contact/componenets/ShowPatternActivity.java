/*
 * Shows a list of patterns in the contact list layout, opened as a slide-up panel. Creation swaps
 * in a fresh list fragment and hides both footers. It shows the title arrow and the slide-up
 * parts, and hides the left return button. The title follows which contact fragment the caller
 * names in the message body. Tapping the title, its arrow or the slide-up area closes the
 * activity.
 */
package com.zentevio.mobile.contact.componenets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.ContactListFrag;

import org.json.JSONObject;

public class ShowPatternActivity extends BaseLocalActivity implements View.OnClickListener {
	private Fragment pattern;
	private TextView headerTitle;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_contact_list);
		pattern = new ShowPatternListFrag();
		FragmentManager frgMgr = getSupportFragmentManager();
		FragmentTransaction ft = frgMgr.beginTransaction();
		// Uses replace with the list fragment's tag, so whatever sat in ui_content before is
		// dropped and the new fragment can be found by that tag.
		ft.replace(R.id.ui_content, pattern, ShowPatternListFrag.TAG);
		ft.commit();

		findViewById(R.id.contactFooter).setVisibility(View.GONE);
		findViewById(R.id.MainFooter).setVisibility(View.GONE);

		ImageView header = (ImageView) findViewById(R.id.ui_title_arrow);
		header.setImageResource(R.drawable.ui_ico_arrow_south_title);
		header.setVisibility(View.VISIBLE);
		header.setOnClickListener(this);

		headerTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		headerTitle.setOnClickListener(this);

		// The slide-up layout also acts as a close target: its click goes to onClick, which is the
		// same as tapping the title.
		View slideupLayout = findViewById(R.id.slideupLayout);
		slideupLayout.setVisibility(View.VISIBLE);
		slideupLayout.setOnClickListener(this);
		findViewById(R.id.slideupFrame).setVisibility(View.VISIBLE);
		findViewById(R.id.slideupBlock).setVisibility(View.INVISIBLE);
		((android.widget.ImageView) findViewById(R.id.slideup)).setVisibility(View.VISIBLE);
		View retBtn = findViewById(R.id.compomentHeaderLeftBtn);
		retBtn.setVisibility(View.INVISIBLE);

		if (retBtn != null) {
			retBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View checkV) {
					Log.i(ShowPatternActivity.this.getLogTag(), "close btn");
					// The closing animations are passed as resource names in strings: fade in for
					// what is revealed, exit down-to-up for this screen.
					ShowPatternActivity.this.gapiProcCloseSetAnim("android.R$anim.fade_in",
							"com.zentevio.mobile.R$anim.exit_down_to_up");
				}
			});
		}
		// optString gives an empty string when the key is absent, so neither branch matches and
		// the title keeps its layout default.
		String currentFragTag = messageBody.optString("currentFragTag");
		if (currentFragTag.equals(ContactListFrag.TAG)) {
			headerTitle.setText(R.string.contact_allCards);
		} else if (currentFragTag.equals(ContactTreeFrag.TAG)) {
			headerTitle.setText(R.string.contact_staffsFriend);
		}
	}

	/**
	 * The title, arrow and slide-up layout all close the activity with no animation argument;
	 * clicks from other views do nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.compomentHeaderTitle || v.getId() == R.id.ui_title_arrow
				|| v.getId() == R.id.slideupLayout) {
			gapiProcClose();

		}
	}
}
