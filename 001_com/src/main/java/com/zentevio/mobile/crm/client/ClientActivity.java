/*
 * Detail screen for one Client, received in the Intent under the key client. It has five tabs
 * (records, contacts, opportunities, deals, data), each backed by a fragment from the layout. A
 * tab click hides every fragment and resets every tab's look before it shows and highlights the
 * chosen tab. Global refresh events that carry this client's id make the matching fragments
 * reload. Through its interfaces the activity gives the fragments the client, a shared record
 * pager, per-fragment mode and display flags, and onClickRightBtn opens the record editor for a
 * new record of this client.
 */
package com.zentevio.mobile.crm.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zentevio.mobile.crm.BackRouter;
import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.contact.IClient;
import com.zentevio.mobile.crm.domain.Client;
import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldValue;
import com.zentevio.mobile.crm.domain.Record;
import com.zentevio.mobile.crm.fragments.DetailHeaderFrag;
import com.zentevio.mobile.crm.interfaces.IDetail;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.crm.record.RecordListFrag;
import com.zentevio.mobile.crm.record.RecordModActivity;
import com.zentevio.mobile.crm.record.RecordPagerUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClientActivity extends BaseActivity implements View.OnClickListener, OnFetchListener, IClient, IDetail, IRecordProvider,IModeType {
    RecordListFrag recordListFrag;
    ClientFrag clientFrag;
    ClientContactFrag personFrag;
    ClientOppFrag oppFrag;
    ClientDealFrag dealFrag;
    RadioButton memberBtn, taskBtn, milestoneBtn;
    RadioButton mRecordRadio, mContactRadio, mOppRadio, mDealRadio, mDataRadio;
    ImageView mRecordRadioArrow, mContactRadioArrow, mOppRadioArrow, mDealRadioArrow, mDataRadioArrow;
    IGcontext.GlobalEvtListener refreshlEvtListener;
    Client client;
    /**
     * Created on the first request by getRecordPager and reused after that.
     */
    private IRecordPager allRecordPager;
    private BackRouter mBackRouter;
    boolean isGranted =false;

    @Override
    protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
    	mBackRouter = new BackRouter(this);
        // The cast is unchecked, so the caller must put a Client under the key client.
        Serializable sclient = getIntent().getSerializableExtra("client");
        client = (Client) sclient;
        // Set before the findViewById and findFragmentById calls below, which read from this
        // layout.
        setContentView(R.layout.l_crmm_client);
        mRecordRadio = (RadioButton) findViewById(R.id.recordRadio);
        mContactRadio = (RadioButton) findViewById(R.id.contactRadio);
        mOppRadio = (RadioButton) findViewById(R.id.oppRadio);
        mDealRadio = (RadioButton) findViewById(R.id.dealRadio);
        mDataRadio = (RadioButton) findViewById(R.id.dataRadio);
        mRecordRadio.setOnClickListener(this);
        mContactRadio.setOnClickListener(this);
        mOppRadio.setOnClickListener(this);
        mDealRadio.setOnClickListener(this);
        mDataRadio.setOnClickListener(this);
        mRecordRadioArrow = (ImageView) findViewById(R.id.recordRadioArrow);
        mContactRadioArrow = (ImageView) findViewById(R.id.contactRadioArrow);
        mOppRadioArrow = (ImageView) findViewById(R.id.oppRadioArrow);
        mDealRadioArrow = (ImageView) findViewById(R.id.dealRadioArrow);
        mDataRadioArrow = (ImageView) findViewById(R.id.dataRadioArrow);
        
        // The header fragment is created here and placed into detailHeaderHolder, while the tab
        // fragments come from the layout itself.
        DetailHeaderFrag headerFrag = new DetailHeaderFrag();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        recordListFrag = (RecordListFrag) getSupportFragmentManager().findFragmentById(R.id.recordListFrag);
        clientFrag = (ClientFrag) getSupportFragmentManager().findFragmentById(R.id.clientFrag);
        personFrag = (ClientContactFrag) getSupportFragmentManager().findFragmentById(R.id.personFrag);
        oppFrag = (ClientOppFrag) getSupportFragmentManager().findFragmentById(R.id.oppFrag);
        dealFrag = (ClientDealFrag) getSupportFragmentManager().findFragmentById(R.id.dealFrag);
        ft.replace(R.id.detailHeaderHolder, headerFrag);
        // In the starting state only the record list and the header are visible.
        ft.show(recordListFrag);
        ft.hide(clientFrag);
        ft.hide(personFrag);
        ft.hide(oppFrag);
        ft.hide(dealFrag);
        ft.show(headerFrag);
        ft.commitAllowingStateLoss();
        // One listener is registered for both event ids below and branches on eventId.
        refreshlEvtListener = new IGcontext.GlobalEvtListener() {

            @Override
            public void exe(String eventId, JSONObject messageBody) {
                if (eventId.equals("ET_CLIENT_REFRESH:")) {
                    // optLong yields 0 when clientId is missing, so such a message refreshes
                    // nothing unless this client's id is 0.
                    if (messageBody.optLong("clientId") == client.getId()) {
                        // This event reloads the data, contact, opportunity and deal fragments.
                        // The record list reloads only on ET_RECORDLIST_REFRESH.
                        clientFrag.refresh();
                        personFrag.refresh();
                        oppFrag.refresh();
                        dealFrag.refresh();
                    }
                }
                if (eventId.equals("ET_RECORDLIST_REFRESH:")) {
                    if (messageBody.optLong("clientId") == client.getId()) {
                        recordListFrag.refresh();
                    }
                }
            }
        };
        gapiAddGlobalEvtListener("ET_CLIENT_REFRESH:", refreshlEvtListener);
        gapiAddGlobalEvtListener("ET_RECORDLIST_REFRESH:", refreshlEvtListener);
    }

    @Override
    public void onClick(View view) {
        // Every branch follows the same order. clearRadioState runs first because it hides every
        // fragment, including the target; then one fragment is shown and its tab highlighted; then
        // the transaction is committed.
        if (view.getId() == R.id.recordRadio) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            clearRadioState(ft);
            ft.show(recordListFrag);
            mRecordRadio.setChecked(true);
            mRecordRadio.setTextColor(getResources().getColor(R.color.blue));
            mRecordRadioArrow.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        }
        if (view.getId() == R.id.contactRadio) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            clearRadioState(ft);
            ft.show(personFrag);
            mContactRadio.setChecked(true);
            mContactRadio.setTextColor(getResources().getColor(R.color.blue));
            mContactRadioArrow.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        }
        if (view.getId() == R.id.oppRadio) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            clearRadioState(ft);
            ft.show(oppFrag);
            mOppRadio.setChecked(true);
            mOppRadio.setTextColor(getResources().getColor(R.color.blue));
            mOppRadioArrow.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        }
        if (view.getId() == R.id.dealRadio) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            clearRadioState(ft);
            ft.show(dealFrag);
            mDealRadio.setChecked(true);
            mDealRadio.setTextColor(getResources().getColor(R.color.blue));
            mDealRadioArrow.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        }
        if (view.getId() == R.id.dataRadio) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            clearRadioState(ft);
            ft.show(clientFrag);
            mDataRadio.setChecked(true);
            mDataRadio.setTextColor(getResources().getColor(R.color.blue));
            mDataRadioArrow.setVisibility(View.VISIBLE);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Adds hide steps for all five tab fragments to the caller's transaction, which the caller
     * must commit. It also resets every tab to unchecked, color c333 and an invisible arrow.
     */
    private void clearRadioState(FragmentTransaction ft) {
        ft.hide(recordListFrag);
        ft.hide(personFrag);
        ft.hide(clientFrag);
        ft.hide(oppFrag);
        ft.hide(dealFrag);
        mRecordRadio.setChecked(false);
        mContactRadio.setChecked(false);
        mOppRadio.setChecked(false);
        mDealRadio.setChecked(false);
        mDataRadio.setChecked(false);
        mRecordRadio.setTextColor(getResources().getColor(R.color.c333));
        mContactRadio.setTextColor(getResources().getColor(R.color.c333));
        mOppRadio.setTextColor(getResources().getColor(R.color.c333));
        mDealRadio.setTextColor(getResources().getColor(R.color.c333));
        mDataRadio.setTextColor(getResources().getColor(R.color.c333));
        mRecordRadioArrow.setVisibility(View.INVISIBLE);
        mContactRadioArrow.setVisibility(View.INVISIBLE);
        mOppRadioArrow.setVisibility(View.INVISIBLE);
        mDealRadioArrow.setVisibility(View.INVISIBLE);
        mDataRadioArrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFetch(int posttypeOrdinal, Object obj) {
        PostType.valueOf(posttypeOrdinal);
    }

    @Override
    public void statusCodeErr(ZentevioRestapiRes ret) {
    }

    @Override
    public void ohterErr(int httpCode, Exception e) {
    }

    @Override
    public Client getClient() {
        return client;
    }

    @Override
    public List<CustomField> getCustomFieldList() {
        return Collections.emptyList();
    }

    @Override
    public List<ClientExtraInfo> getExInfoList() {
        return Collections.emptyList();
    }

    @Override
    public List<CustomFieldValue> getValueList() {
        return Collections.emptyList();
    }

    @Override
    public IRecordPager getRecordPager(int id) {
        // Any id other than recordListFrag gets null.
        IRecordPager recordPager = null;
        if (id == R.id.recordListFrag) {
            if (allRecordPager == null) {
                allRecordPager = new AllRecordPager();
            }
            recordPager = allRecordPager;
        }
        return recordPager;
    }

    @Override
    public boolean isDelay(int id) {
        // Returns false for every id.
        return false;
    }

    @Override
    public boolean showClient(int id) {
        // Of the display flags only showFrom is true, and it is true for every id.
        return false;
    }

    @Override
    public boolean showOpp(int id) {
        return false;
    }

    @Override
    public boolean showDeal(int id) {
        return false;
    }

    @Override
    public boolean showExpire(int id) {
        return false;
    }

    @Override
    public boolean showFrom(int id) {
        return true;
    }

    /**
     * Pager for all records of this client. Its type id is the client's id as a string, and it
     * starts at offset 0 in steps of 20.
     */
    class AllRecordPager implements IRecordPager {

        @Override
        public String getTypeId() {
            return String.valueOf(client.getId());
        }

        @Override
        public int getStep() {
            return 20;
        }

        @Override
        public int getOffset() {
            return 0;
        }

        @Override
        public String getType() {
            return "client_id";
        }

        @Override
        public String getUrl() {
            return "mobile/listClientRecordFromTypeForMobileAction.json";
        }

        @Override
        public Map<String, Object> getParamMap() {
            // Takes the common parameter map built from this pager and adds type=all.
            Map<String, Object> map = RecordPagerUtil.getParamMap(this);
            map.put("type", "all");
            return map;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for a COMPONENT request reaches clientFrag; every other result is
        // ignored here.
        if(resultCode == RESULT_OK && requestCode == MenuType.COMPONENT.ordinal()){
            clientFrag.callback(data);
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Back navigation is handed entirely to BackRouter, and super.onBackPressed is not called.
    	mBackRouter.go();
    }

	@Override
	public ModeType getModeType(int id) {
		// The data tab's fragment is read-only, and every other fragment id gets NORMAL.
		return (id == R.id.clientFrag ? ModeType.READONLY : ModeType.NORMAL);
	}

	@Override
	public String getOpenType() {
		return "crmClient";
	}

	@Override
	public Long getOpenId() {
		// The open id and the title both come from the Client read in doOnCreate.
		return client.getId();
	}

	@Override
	public String getTitleName() {
		return client.getName();
	}

    @Override
    public void onClickRightBtn() {
        // Prepares a new Record tied to this client with client type 0. It then opens
        // RecordModActivity with request code CONTACT through the Fall variant of the
        // process-message call.
        Intent data = new Intent();
        Record record = new Record();
        record.setClientId(client.getId());
        record.setClientType(0);
        data.putExtra("record", record);
        IGcontext.ProcParam p = new IGcontext.ProcParam(RecordModActivity.class.getName(), data, null, null);
        p.requestCode = MenuType.CONTACT.ordinal();
        gapiSendMsgToProcFall(p);
    }
}
