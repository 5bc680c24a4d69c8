/*
 * Shows a list of StringIntegerBean entries in StageFrag and returns the user's choice to the
 * calling activity as a result Intent. The caller supplies the entries, a title, a mode and,
 * optionally, a uuid as extras, and StageFrag reads them back through the IMenu methods. In NORMAL
 * mode a tap on a row returns that one entry at once. In SELECT mode rows toggle, and the right
 * header button returns the chosen set. The title, its arrow and the left button all cancel.
 */
package com.zentevio.mobile.crm.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class StageActivity extends BaseActivity implements IMenu<StringIntegerBean>, View.OnClickListener {

	private StageFrag stageFrag;

	private TextView headerTitle;
	private ImageView headerTitleArrow;
	private ImageButton headerLeftBtn;
	private Button headerRightBtn;
	private ViewGroup noresult;

	private List<StringIntegerBean> menus;
	private List<StringIntegerBean> selected;
	private String uuid = UUID.randomUUID().toString();

	private String title = "";
	private ModeType mode = ModeType.NORMAL;

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		Serializable smenus = getIntent().getStringArrayListExtra("menus");
		menus = (List<StringIntegerBean>) smenus;
		// Keeps the random uuid from field initialisation when the caller passed none; select
		// echoes it back with the result.
		this.uuid = getIntent().getStringExtra("uuid") == null ? this.uuid : getIntent().getStringExtra("uuid");
		this.title = getIntent().getStringExtra("title");
		// The mode extra is required: ModeType.valueOf throws if it is absent or names no
		// constant.
		this.mode = ModeType.valueOf(getIntent().getStringExtra("mode"));
		setContentView(R.layout.l_crmm_stage);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitleArrow = (ImageView) findViewById(R.id.headerTitleArrow);
		headerLeftBtn = (ImageButton) findViewById(R.id.headerLeftBtn);
		headerRightBtn = (Button) findViewById(R.id.headerRightBtn);
		headerTitle.setOnClickListener(this);
		headerTitleArrow.setOnClickListener(this);
		headerLeftBtn.setOnClickListener(this);
		headerRightBtn.setOnClickListener(this);
		noresult = (ViewGroup) findViewById(R.id.noresult);
		if (ModeType.NORMAL == mode) {
			headerRightBtn.setVisibility(View.INVISIBLE);
		} else {
			headerRightBtn.setVisibility(View.VISIBLE);
		}
		// construct builds rows from the list and the IMenu reference that StageFrag sets in
		// onCreateView, so the fragment's view must already exist here.
		stageFrag = (StageFrag) getSupportFragmentManager().findFragmentById(R.id.stageFrag);
		stageFrag.construct();
		headerTitle.setText(title);
		noresult.setVisibility(View.INVISIBLE);
	}

	@Override
	public void select(List<StringIntegerBean> menu) {
		Intent data = new Intent();
		// The result carries the chosen entries under "selected" plus the uuid, with RESULT_OK.
		data.putExtra("selected", (Serializable) menu);
		data.putExtra("uuid", uuid);
		setResult(RESULT_OK, data);
		gapiProcClose();
	}

	@Override
	public List<StringIntegerBean> list() {
		return menus;
	}

	@Override
	public List<StringIntegerBean> getselected() {
		return selected;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public ModeType getModeType() {
		return mode;
	}

	@Override
	public String uuid() {
		return uuid;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.headerTitle || v.getId() == R.id.headerTitleArrow) {
			setResult(RESULT_CANCELED);
			gapiProcClose();
		} else if (v.getId() == R.id.headerLeftBtn) {
			setResult(RESULT_CANCELED);
			gapiProcClose();
		} else if (v.getId() == R.id.headerRightBtn && ModeType.SELECT == mode) {
			select(new ArrayList<StringIntegerBean>(stageFrag.selectedMenus));
		}
	}

}
