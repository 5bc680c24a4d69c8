/*
 * Deprecated placeholder fragment that implements the same record interfaces but does no work. It
 * inflates the casebox element layout and keeps its list container and the host IRecord. init,
 * construct and the error callbacks are empty, and getRecord hands back its argument unchanged.
 * Both readytogo and canBind always return false.
 */
package com.zentevio.mobile.crm.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

@Deprecated
public class RecordAtFrag extends BaseFragment implements OnFetchListener, IRecord {
	protected RecordAtFrag _this;
	protected LayoutInflater inflater;
	protected ViewGroup layout;
	protected LinearLayout list;
	private IRecord irecord;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		layout = (ViewGroup) inflater.inflate(R.layout.l_crmm_record_element_casebox, null);
		list = (LinearLayout)layout.findViewById(R.id.list);
		// The cast throws unless the host activity implements IRecord.
		irecord = (IRecord)getBaseActivity();
		init();
		return layout;
	}
	protected void init() {

	}
	protected void construct() {

	}
	public void onFetch(int posttypeOrdinal, Object obj) {
		// The looked-up post type is discarded; no result is handled.
		PostType.valueOf(posttypeOrdinal);
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
	
	}
	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
	
	}
	@Override
	public Record getRecord(Record record) {
		return record;
	}
	@Override
	public boolean readytogo() {
		return false;
	}
	@Override
	public boolean canBind() {
		return false;
	}
}
