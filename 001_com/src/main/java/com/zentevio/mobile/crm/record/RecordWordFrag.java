/*
 * Edits the text part of a record, with @-mentions of colleagues and an optional location.
 * onCreateView loads the host's current record into the rich editor and address label, and
 * registers a global "ET_AT_CLICK:" listener that opens a colleague picker whose result MyJsonFunc
 * inserts as mention links. Tapping the edit icon starts the Baidu location client, and its
 * listener fills in the address and coordinates and then stops it. getRecord copies the editor
 * HTML, mentioned uids, address and coordinates into a caller's record, and check reports whether
 * any text was entered. onDestroyView stops the location client and unregisters its listener.
 */
package com.zentevio.mobile.crm.record;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.domain.UserInfo;
import com.zentevio.mobile.library.component.URLImageParser;
import com.zentevio.mobile.library.component.gedittext.GEditText;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecordWordFrag extends BaseFragment implements OnFetchListener, IRecord, IParam, View.OnClickListener{

	protected ViewGroup layout;
	protected LinearLayout list;
	private GEditText value;
	private IRecord mIRecord;
	private IRecordProperties mIRcordPro;
	protected LayoutInflater inflater;
	/**
	 * Lets the anonymous listeners hand this fragment to CrmConstants.selectColleague.
	 */
	protected RecordWordFrag _this;

	/**
	 * Seeded from the record in onCreateView (0.0 when it has none), replaced by each location
	 * fix, and written back in getRecord.
	 */
	private double longitude;
	private double latitude;
	LocationClient mLocClient;
	private TextView text_loc;
	private ImageView edit_loc;
	/**
	 * Registered with mLocClient in onCreateView and unregistered in onDestroyView.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this._this = this;
		this.inflater = inflater;
		layout = (ViewGroup)inflater.inflate(R.layout.l_crmm_record_element_word, null);
		list = (LinearLayout)layout.findViewById(R.id.list);
		// The host activity must implement both IRecord and IRecordProperties, or these casts
		// throw ClassCastException.
		mIRecord = (IRecord) getBaseActivity();
		mIRcordPro = (IRecordProperties) mIRecord;
		// Hook for subclasses, called before the editor and location views are looked up, so an
		// override cannot use value or text_loc yet.
		init();

		value = (GEditText) layout.findViewById(R.id.value);
		value.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit calls back into the host so it can re-check whether the record may be
				// submitted.
				mIRecord.readytogo();
			}
		});
		// getRecord(null) on the host returns the record being edited; null or empty content
		// starts the editor blank.
		if (mIRecord.getRecord(null).getContent() != null
				&& !StringUtils.isEmpty(mIRecord.getRecord(null).getContent().toString())) {
			// The parser is created with a callback that redraws the editor when a drawable
			// finishes loading, so images in the loaded HTML appear once fetched.
			String authedHtml = CrmConstants.parseSrc(mIRecord.getRecord(null).getContent().toString());
			new URLImageParser(getBaseActivity(), new AsyncTaskPostExe<BitmapDrawable>(){@Override protected void onPostExecute(BitmapDrawable t) {
				value.invalidate();
			}});
			value.gapiInitContent(authedHtml);
		} else {
			value.gapiInitContent("");
		}
		/* 处理@ */
		getBaseActivity().gapiAddGlobalEvtListener("ET_AT_CLICK:", new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Only contacts whose user id is in the host's can-@ list are offered in the
				// picker.
				List<UserInfo> users = new ArrayList<UserInfo>();
				for (UserInfo user : CrmModel.getInstance().getAvalibleContacts().values()) {
					if (mIRcordPro.getCanAtUser().contains(user.getUserId()))
					users.add(user);
				}
				CrmConstants.selectColleague(users, true, _this, myJsonFunc);
			}
		});

		// A missing longitude or latitude becomes 0.0, and getRecord writes that value back when
		// text is present.
		longitude= mIRecord.getRecord(null).getLongitude()==null?0.0d:mIRecord.getRecord(null).getLongitude().doubleValue();
		latitude = mIRecord.getRecord(null).getLatitude()==null?0.0d:mIRecord.getRecord(null).getLatitude().doubleValue();


		// The client is only created and given the listener here; it starts when edit_loc is
		// tapped.
		mLocClient = new LocationClient(_this.getActivity());
		mLocClient.registerLocationListener(myListener);
		
		text_loc = (TextView) layout.findViewById(R.id.text_loc);
		text_loc.setText(mIRecord.getRecord(null).getRecordAddress());
		text_loc.setOnClickListener(this);
		edit_loc = (ImageView)layout.findViewById(R.id.edit_loc);
		edit_loc.setOnClickListener(this);
		return layout;
	}

	protected void init() {

	}

	@Override
	public void onDestroyView() {
		// onDestroyView can run without onCreateView having created the client, hence the null
		// check.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType.valueOf(posttypeOrdinal);

	}

	protected void construct() {
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {

	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	/**
	 * Initialised when the fragment is constructed, so it exists before the @ listener can pass it
	 * to the picker.
	 */
	private MyJsonFunc myJsonFunc = new MyJsonFunc();
	class MyJsonFunc implements IGcontext.JsonFunc {
		@Override
		public void exe(JSONObject o) {
			// userIds and userNames are read as parallel arrays, so the name at index i belongs to
			// the uid at index i; a missing name gives optString's empty string.
			JSONArray ja = o.optJSONArray("userIds");
			JSONArray jn = o.optJSONArray("userNames");
			for (int i = 0; i < ja.length(); i ++) {
				long uid = ja.optLong(i);
				// Escaped because the name lands both in the uname attribute and in the link text.
				String name = StringEscapeUtils.escapeHtml(jn.optString(i));
				// For uid 42 and name A&B this inserts an anchor with uid="42", uname="A&amp;B"
				// and text @A&amp;B; contenteditable="false" keeps the mention as one unit in the
				// editor.
				String sat = String.format("<a href=\"javascript:;\" contenteditable=\"false\" uid=\"%1$s\" uname=\"%2$s\" data_ue_src=\"javascript:;\">@%2$s</a>",
						Long.valueOf(uid), name);
				value.gapiInsertAt(sat);
			}
		}
	}
	
	public boolean canBind() {
		return false;
	}

	public boolean readytogo() {
		return false;
	}
	
	@Override
	public Record getRecord(Record record) {
		// The record must be non-null. With text present, content, mentions, address and
		// coordinates are all overwritten. With an empty editor only content is cleared, and the
		// record's other fields keep their values.
		if (StringUtils.isNotEmpty(value.getText().toString())) {
			record.setContent(value.gapiGetContentHtml());
			record.setAtArrs(value.gapiGetContentUids());
			record.setRecordAddress(text_loc.getText().toString());
			record.setLongitude(longitude);
			record.setLatitude(latitude);
		}else {
			record.setContent("");
		}
		return record;
	}

	@Override
	public boolean check() {
		String content = value.getText().toString();
		// True exactly when the editor holds at least one character.
		if (StringUtils.isEmpty(content)) {
			return false;
		} else {
			return true;
		}
	}
	class MyLocationListenner implements BDLocationListener {


		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is ignored and the client stays running until a real fix arrives.
			if (location != null){
				String address = location.getAddrStr();
				text_loc.setText(address);
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// Stopping after the first fix makes each tap on edit_loc a single lookup.
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}


	@Override
	public void onClick(View view) {
		// The address label opens a bottom action sheet whose only actions are clearing the
		// address and cancelling.
		if (view.getId() == R.id.text_loc) {
			final Dialog dialog = new Dialog(getBaseActivity());
			Window dialog_win = dialog.getWindow();
			dialog_win.setBackgroundDrawableResource(android.R.color.transparent);  
			dialog_win.setGravity(Gravity.BOTTOM);
			dialog_win.setWindowAnimations(R.style.actionsheetAnimation);
			RelativeLayout actionsheet = (RelativeLayout)inflater.inflate(R.layout.l_crmm_loc_action, null);
			dialog.setContentView(actionsheet);
			dialog_win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			View del = actionsheet.findViewById(R.id.del);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the displayed address is cleared; longitude and latitude keep their
					// last values and are still written by getRecord.
					text_loc.setText("");
					dialog.cancel();
				}
			});
			View cancel = actionsheet.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
			dialog.show();
		}

		else if (view.getId() == R.id.edit_loc) {
			// Each tap rebuilds the options and restarts the client; the listener then stops it
			// after the first non-null location.
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("gcj02");
			option.setScanSpan(1000000);
			option.setAddrType("all");
			mLocClient.setAK("YOUR_BAIDU_AK");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

}
