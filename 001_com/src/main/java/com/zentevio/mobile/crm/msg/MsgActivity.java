/*
 * Hosts eight message-list fragments, looked up by id after the layout is set, and shows one at a
 * time, chosen by a localized tab name. Creation shows a non-blocking loading view and calls
 * getContact(this); the OS_CONTACT result, or either error callback, hides it and opens the tab
 * named by the intent's type extra. A LIST_MESSAGE result locates its first message in CrmModel
 * and switches to the matching tab. Switching fires the global event that the shown fragment
 * listens on to load its data, and openMsg asks the framework to open MsgActivity with the same
 * extras. The IRecordProvider and IMsgType answers are keyed by fragment id.
 */
package com.zentevio.mobile.crm.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.domain.Message;
import com.zentevio.mobile.crm.record.IRecordPager;
import com.zentevio.mobile.crm.record.IRecordProvider;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 消息接收Activity
 */

public class MsgActivity extends BaseActivity implements View.OnClickListener,IRecordProvider,IMsgType,OnFetchListener{
	private MsgContactListFrag msgContactListFrag;
	private MsgClientListFrag msgClientListFrag;
	private MsgRecordListFrag msgAtRecordListFrag;
	private MsgCommentListFrag msgCommentListFrag;
	private MsgRecordModeFrag msgRecordModeFrag;
	private MsgOppListFrag msgOppListFrag;
	private MsgDealListFrag msgDealListFrag;
	private MsgCaseBoxListFrag msgCaseBoxListFrag;
	
	private ViewGroup headerLeftBtn;
	private ViewGroup loadingLayout;
	/**
	 * Overwritten from the msgtype extra, defaulting to 0, once loading ends; MAX_VALUE holds only
	 * before that.
	 */
	private int msgtype = Integer.MAX_VALUE;
	private TextView title;
	/**
	 * Tab name from the type extra; transfer() compares it with the tab string resources, so
	 * callers must pass those exact strings.
	 */
	private String type;

	/**
	 * onCreate.
	 * 
	 * @param savedInstanceState
	 * @param eventId
	 * @param messageBody
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		setContentView(R.layout.l_crmm_msg);
		// Inflated without a parent and handed to the base activity's non-blocking loading
		// display, which stays until onFetch or an error callback hides it.
		loadingLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.l_crmm_loading, null);
		
		// GET FRAG
		msgContactListFrag = (MsgContactListFrag)this.getSupportFragmentManager().findFragmentById(R.id.msgContactListFrag);
		msgClientListFrag = (MsgClientListFrag)this.getSupportFragmentManager().findFragmentById(R.id.msgClientListFrag);
		msgAtRecordListFrag = (MsgRecordListFrag)this.getSupportFragmentManager().findFragmentById(R.id.msgAtRecordListFrag);
		msgCommentListFrag = (MsgCommentListFrag)this.getSupportFragmentManager().findFragmentById(R.id.msgCommentListFrag);
		msgRecordModeFrag = (MsgRecordModeFrag)this.getSupportFragmentManager().findFragmentById(R.id.msgRecordModeFrag);
		msgOppListFrag = (MsgOppListFrag) this.getSupportFragmentManager().findFragmentById(R.id.msgOppListFrag);
		msgDealListFrag = (MsgDealListFrag) this.getSupportFragmentManager().findFragmentById(R.id.msgDealListFrag);
		msgCaseBoxListFrag = (MsgCaseBoxListFrag) this.getSupportFragmentManager().findFragmentById(R.id.msgCaseBoxListFrag);
		
		headerLeftBtn = (ViewGroup)findViewById(R.id.headerLeftBtn);
		headerLeftBtn.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title);
		gapiShowNonblockLoading(loadingLayout);
		getContact(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.headerLeftBtn)
		{
			this.gapiProcClose();
		}
	}
	
	/**
	 * 切换fragment，同时触发不同的消息事件
	 * @param type
	 * @param msgtype
	 */
	public void transfer(String type,int msgtype){
		// Hides all eight fragments and shows at most one in a single transaction; a type matching
		// no tab string leaves everything hidden and the title unchanged.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.hide(msgContactListFrag);
		ft.hide(msgClientListFrag);
		ft.hide(msgRecordModeFrag);
		ft.hide(msgAtRecordListFrag);
		ft.hide(msgCommentListFrag);
		ft.hide(msgOppListFrag);
		ft.hide(msgDealListFrag);
		ft.hide(msgCaseBoxListFrag);
		if(type.equals(getString(R.string.contact))){
			ft.show(msgContactListFrag);
			gapiFireGlobalEvt("ET_MSG_CONTACT", new JSONObject());
			title.setText(getString(R.string.contact));
		}else if(type.equals(getString(R.string.client))){
			ft.show(msgClientListFrag);
			gapiFireGlobalEvt("ET_MSG_CLIENT", new JSONObject());
			title.setText(getString(R.string.CLIENT));
		}else if(type.equals(getString(R.string.task))){
			ft.show(msgRecordModeFrag);
			// The task tab fires both record events, the same two names getMsgEvent returns for
			// msgToRecordListFrag and msgExpireRecordListFrag.
			gapiFireGlobalEvt("ET_MSG_RECORD_TO", new JSONObject());
			gapiFireGlobalEvt("ET_MSG_RECORD_EXPIRE", new JSONObject());
			title.setText(getString(R.string.TASK));
		}else if(type.equals(getString(R.string.atyou))){
			ft.show(msgAtRecordListFrag);
			gapiFireGlobalEvt("ET_MSG_RECORD_AT", new JSONObject());
			title.setText("@我的");
		}else if(type.equals(getString(R.string.comment))){
			ft.show(msgCommentListFrag);
			gapiFireGlobalEvt("ET_MSG_COMMENT", new JSONObject());
			title.setText(getString(R.string.DISCUSS));
		}else if(type.equals(getString(R.string.opp))){
			ft.show(msgOppListFrag);
			gapiFireGlobalEvt("ET_MSG_OPP", new JSONObject());
			title.setText(getString(R.string.OPPORTUNITY));
		}else if(type.equals(getString(R.string.deal))){
			ft.show(msgDealListFrag);
			gapiFireGlobalEvt("ET_MSG_DEAL", new JSONObject());
			title.setText(getString(R.string.deal));
		}else if(type.equals(getString(R.string.case_box))){
			ft.show(msgCaseBoxListFrag);
			gapiFireGlobalEvt("ET_MSG_CASEBOX", new JSONObject());
			title.setText(getString(R.string.case_box));
		}
		// Commits even after the activity state is saved, as can happen when a fetch callback
		// arrives late; the tab change is then lost on restore instead of throwing
		// IllegalStateException.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public IRecordPager getRecordPager(int listId) {
		return null;
	}

	@Override
	public boolean isDelay(int listId) {
		return true;
	}

	@Override
	public boolean showClient(int listId) {
		return true;
	}

	@Override
	public boolean showOpp(int listId) {
		return true;
	}

	@Override
	public boolean showDeal(int listId) {
		return true;
	}

	@Override
	public boolean showExpire(int listId) {
		return listId == R.id.msgExpireRecordListFrag; 
	}

	@Override
	public boolean showFrom(int listId) {
		return false;
	}

	@Override
	public String getMsgType(int listId) {
		// Returns the message type codes a record list filters on, comma separated when there are
		// several: msgExpireRecordListFrag gives "1,0", msgToRecordListFrag "5",
		// msgAtRecordListFrag "7", and any other id an empty string.
		return  listId == R.id.msgToRecordListFrag   ? String.valueOf(5) : 
			    listId == R.id.msgExpireRecordListFrag ? String.valueOf(1)+","+String.valueOf(0) : 
			    listId == R.id.msgAtRecordListFrag ? 	String.valueOf(7) :
					"";
	}

	@Override
	public String getMsgEvent(int listId) {
		// Returns, for the same three ids as getMsgType, the event names transfer() fires for the
		// task and @ tabs; any other id gets an empty string.
		return  listId == R.id.msgToRecordListFrag   ? "ET_MSG_RECORD_TO" : 
			    listId == R.id.msgExpireRecordListFrag ? "ET_MSG_RECORD_EXPIRE" : 
			    listId == R.id.msgAtRecordListFrag ? 	"ET_MSG_RECORD_AT" :
					"";
	}

	/**
	 * 公用函数：启动一条SGL Proc消息
	 */
	public void openMsg(String type,int msgtype)
	{
	 	// Builds a request for MsgActivity carrying type and msgtype, which the opened instance
	 	// reads back in onFetch or showIntentType; a failure while putting extras is only logged.
	 	Intent data = new Intent();
    	try
    	{
    		data.putExtra("type", type);
    		data.putExtra("msgtype", msgtype);
    	}
    	catch (Exception e)
    	{
    	    Log.e(getLogTag(), e.getMessage());
    	}

		IGcontext.ProcParam p = new IGcontext.ProcParam(MsgActivity.class.getName(), data, null, null);
		this.gapiSendMsgToProc(p);
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Converts the ordinal back into a PostType to choose the branch.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if(posttype == PostType.OS_CONTACT){
			gapiHideNonblockLoading();
			// The unread count is refreshed on this path only; the error path through
			// showIntentType skips it.
			MsgModel.getInstance().countUnreadMessage();
			type = getIntent().getStringExtra("type");
			msgtype = getIntent().getIntExtra("msgtype", 0);
			if(!StringUtils.isEmpty(type)){
				this.transfer(type,msgtype);
			}
		}else if(posttype == PostType.LIST_MESSAGE)
		{
			ListMessage listMessage = (ListMessage)obj;
			
			// Only the first message steers the screen; a null or empty list changes nothing.
			if(listMessage.getList() != null && listMessage.getList().size() > 0){
				Message message = listMessage.getList().get(0);
				// 任务类消息（0、1、5、7）按记录定位，其余按消息定位
				if(message.getType() != 1 && message.getType() != 5 
						&& message.getType() != 0 && message.getType() != 7){
					CrmModel.getInstance().locate(message.getId());
					CrmModel.getInstance().locateType(message.getType());
				}else{
					// Example: a type 7 message with record id 42 locates 42, not its own message
					// id, and then opens the @ tab below.
					CrmModel.getInstance().locate(message.getRecordId());
					CrmModel.getInstance().locateType(message.getType());
				}
				// Maps the type to a tab: 3 and 4 both open the comment tab and 0, 1 and 5 all
				// open the task tab; a type outside 0 to 10 is still located but switches no tab.
				if(message.getType() == 7)
				{
					transfer(getString(R.string.atyou),7);
				}else if(message.getType() == 3
						|| message.getType() == 4){
					transfer(getString(R.string.comment),3);
				}else if(message.getType() == 1){
					transfer(getString(R.string.task),1);
				}else if(message.getType() == 0){
					transfer(getString(R.string.task),0);
				}else if(message.getType() == 5){
					transfer(getString(R.string.task),5);
				}else if(message.getType() == 10){
					transfer(getString(R.string.contact),10);
				}else if(message.getType() == 2){
					transfer(getString(R.string.client),2);
				}else if(message.getType() == 8){
					transfer(getString(R.string.opp),8);
				}else if(message.getType() == 9){
					transfer(getString(R.string.deal),9);
				}else if(message.getType() == 6){
					transfer(getString(R.string.case_box),6);
				}
			}
		}
	}

	/**
	 * Shared by both error callbacks so the tab requested in the intent still opens when the
	 * request fails.
	 */
	private void showIntentType() {
		gapiHideNonblockLoading();
		type = getIntent().getStringExtra("type");
		msgtype = getIntent().getIntExtra("msgtype", 0);
		if(!StringUtils.isEmpty(type)){
			this.transfer(type,msgtype);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		showIntentType();
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		showIntentType();
		
	}


	
}
