package com.zentevio.mobile.wb2.session;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.group.GrpEditorActivity;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.model.WbMailModel;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wb session 底部按钮
 */
public class SessionBodyFooter {
	private WbOnClickListener delListener = null;
	private WbOnClickListener groupEditListener = null;
	private WbOnClickListener muchMoreListener;
	private WbOnClickListener markReadListener;
	
	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}
	
	private ViewGroup root;

	private WbMailSessionBodyFrag wbMailSessionBodyFrag;

	private WbMailSessionActivity activity;

	private ViewGroup btnsPane;
	
	public SessionBodyFooter(ViewGroup footerPane
			,WbMailSessionBodyFrag wbMailSessionBodyFrag
			,WbMailSessionActivity wbMailSessionActivity) {

		this.root=footerPane;
		this.wbMailSessionBodyFrag=wbMailSessionBodyFrag;
		this.activity=wbMailSessionActivity;

		this.btnsPane= (ViewGroup)this.activity.getLayoutInflater().inflate(R.layout.l_wb_data_list_btns, root, false);
		root.addView(btnsPane);

		initListener();
		hide();
	}

	private Resources getResources() {
		return activity.getResources();
	}
	
	private List<MailDetailVo> genSelMails() {
		// The adapter is missing when loading the mails failed.
		List<MailDetailVo> ret = wbMailSessionBodyFrag.getSessionAdapter() == null ? new ArrayList<MailDetailVo>()
				: wbMailSessionBodyFrag.getSessionAdapter().getSelected();
		if (ret.size() <= 0) {
			Toast.makeText(activity, R.string.wb_pleaseSelectMail, Toast.LENGTH_SHORT).show();
			ret = null;
		}
		
		return ret;
	}
	

	private void fireDelWbRecordEvt() {
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("wbRecord", activity.getWbRecord().toJSONObject());
		} catch (JSONException e) {
			Log.e(getLogTag(), "", e);
		}	
		activity.gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WbMailSession.BC_DEL_ONE_WB
				, messageBody);
	}
	
	private void fireRefreshWbRecordEvt() {
		JSONObject messageBody = new JSONObject();
		try {
			messageBody.put("wbRecord", activity.getWbRecord().toJSONObject());
		} catch (JSONException e) {
			Log.e(getLogTag(), "", e);
		}	
		activity.gapiFireGlobalEvt(GlobalEvtConstants.Workbench.WbMailSession.BC_REFRESH_ONE_WB
				, messageBody);		
	}
	
	private void doDelOneByOne(final List<MailDetailVo> selMails) {
		if (selMails.size() > 0) {
			final MailDetailVo mail = selMails.get(0);
			selMails.remove(0);
			WbMailModel.getInstance().mailMoveToDel(mail.getMsgId()
					, mail.getWbDataId()
					, new WbMailHcAsyncTaskPostExe<WbMailModel.MailMoveToDelRet>() {

						@Override
						protected void ok2(WbMailModel.MailMoveToDelRet mailMoveToDelRet) {
							doDelOneByOne(selMails);
						}
						
						@Override
						protected void ohterErr2(int httpCode, Exception e) {
							Toast.makeText(activity
									,R.string.wb_oa_mailDeleteFail
									,Toast.LENGTH_SHORT).show();
							fireRefreshWbRecordEvt();
						}
						
						@Override
						protected void statusCodeErr2(WbMailModel.MailMoveToDelRet ret) {
							Toast.makeText(activity
									,R.string.wb_oa_mailDeleteFail
									,Toast.LENGTH_SHORT).show();
							fireRefreshWbRecordEvt();

						}
					});
		}
		else {
			Toast.makeText(activity
					,R.string.wb_recordDeleted
					,Toast.LENGTH_SHORT).show();
			if (wbMailSessionBodyFrag.getSessionAdapter().getCount() == 0) {
				fireDelWbRecordEvt();
				activity.gapiProcClose();
			}
			else {
				fireRefreshWbRecordEvt();
			}
		}		
	}
	
	private void doPdelOneByOne(final List<MailDetailVo> selMails) {
		if (selMails.size() > 0) {
			final MailDetailVo mail = selMails.get(0);
			selMails.remove(0);
			WbMailModel.getInstance().mailDel(mail.getMsgId()
					, mail.getWbDataId()
					, new WbMailHcAsyncTaskPostExe<WbMailModel.MailDelRet>() {

						@Override
						protected void ok2(WbMailModel.MailDelRet mailDelRet) {
							doPdelOneByOne(selMails);
						}
						
						@Override
						protected void ohterErr2(int httpCode, Exception e) {
							Toast.makeText(activity
									,R.string.wb_mailDeleteForEverFail
									,Toast.LENGTH_SHORT).show();
							fireRefreshWbRecordEvt();
						}
						
						@Override
						protected void statusCodeErr2(WbMailModel.MailDelRet ret) {
							Toast.makeText(activity
									,R.string.wb_mailDeleteForEverFail
									,Toast.LENGTH_SHORT).show();
							fireRefreshWbRecordEvt();

						}
					});
		}
		else {
			Toast.makeText(activity
					,R.string.wb_recordDeleted
					,Toast.LENGTH_SHORT).show();
			if (wbMailSessionBodyFrag.getSessionAdapter().getCount() == 0) {
				fireDelWbRecordEvt();
				activity.gapiProcClose();
			}
			else {
				fireRefreshWbRecordEvt();
			}
		}		
	}
	
	private void initListener() {
		
		delListener = new WbOnClickListener(activity.gapiGetConcurrentInitHelper()) {
			
			@Override
			public void doClick(final View dlBtn) {

				if (activity.gapiLockAndChkBtn(dlBtn)) {
					final List<MailDetailVo> selMails = genSelMails();
					final WbRecord curWb = activity.getWbRecord();
					if (selMails != null && selMails.size() > 0) {	
						activity.performEditClick(true, null);
						if (curWb.getTags().contains(WbConstants.WBDATA_FOLDER_DEFAUT)) {
							List<String> delMsgIds = new ArrayList<String>();
							for (MailDetailVo tmp : selMails) {
								delMsgIds.add(tmp.getMsgId());
							}					
							wbMailSessionBodyFrag.getSessionAdapter().delItem(delMsgIds);
							doDelOneByOne(selMails);							
						}
						else {
							final ConfirmDlg dlg = ConfirmDlg.create(activity);
							dlg.setContent(getResources().getString(R.string.wb_sureToDeleteForEver))
							.setCancelText(getResources().getString(R.string.common_btns_cancel))
							.setOkText(getResources().getString(R.string.common_btns_confirm))
							.setCancelListener(new WbOnClickListener(activity.gapiGetConcurrentInitHelper()) {
								
								@Override
								public void doClick(View v) {
									dlg.dismiss();
									activity.gapiRemoveLockBtn(dlBtn);
								}
							}).setOkListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlg.dismiss();	
									List<String> delMsgIds = new ArrayList<String>();
									for (MailDetailVo tmp : selMails) {
										delMsgIds.add(tmp.getMsgId());
									}
									wbMailSessionBodyFrag.getSessionAdapter().delItem(delMsgIds);									
									doPdelOneByOne(selMails);
								}
							}).show();
						}
					}
					else {
						activity.gapiRemoveLockBtn(dlBtn);
					}
				}
			}
		};
		
		// 分组	
		groupEditListener = new WbOnClickListener(activity.gapiGetConcurrentInitHelper()) {			
			@Override
			public void doClick(View v) {
				JSONObject messageBody = new JSONObject();
				try{							
					JSONArray wbRecordsJ = new JSONArray();
					wbRecordsJ.put(activity.getWbRecord().toJSONObject());
					messageBody.put("wbRecords", wbRecordsJ);
					activity.gapiSendMsgToProcPop(new IGcontext.ProcParam(GrpEditorActivity.class.getName(), null, messageBody, null, null));					
				}catch(Exception e){
					Log.e(getLogTag(),"",e);
				}
			}
		};
		
		// 标记已读
		markReadListener = new WbOnClickListener(activity.gapiGetConcurrentInitHelper()) {			
			@Override
			public void doClick(final View btn) {
					final WbRecord curWb = activity.getWbRecord();
					if (curWb.getTags().contains(WbConstants.TAG_UNREADED)) {
						activity.doReadMails(true);
					}
					else {
						Toast.makeText(activity, R.string.wb_sessionAlradyMarkReaded, Toast.LENGTH_SHORT).show();
					}
			}
		};
		
		this.muchMoreListener = new WbOnClickListener(activity.gapiGetConcurrentInitHelper()){

			@Override
			public void doClick(View v) {
				final OperateDlg dlg=OperateDlg.create(activity);
				final WbRecord curWb = activity.getWbRecord();
				
				if (!curWb.getTags().contains(WbConstants.WBDATA_FOLDER_SPAM)) {
					dlg.addBtn(getResources().getString(R.string.wb_btns_spam2), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.dismiss();	
							activity.performEditClick(true, null);
							List<String> tagIdChecks = new ArrayList<String>();
							tagIdChecks.add(WbConstants.WBDATA_FOLDER_SPAM);
							List<WbDataModel.TagCheckInfo> tagCheckInfos = WbDataModel.getInstance()
									.genTagCheckInfos(tagIdChecks,"");
							
							
							List<String> wbDataIds = new ArrayList<String>();
							wbDataIds.add(activity.getWbRecord().getWbDataId());
							
							WbDataModel.getInstance().tagAlter(wbDataIds
									, tagCheckInfos
									,new WbMailHcAsyncTaskPostExe<WbDataModel.TagAlterRet>(){

										@Override
										protected void ok2(WbDataModel.TagAlterRet data) {
											Toast.makeText(activity
													,R.string.wb_drapedToSpam
													,Toast.LENGTH_SHORT).show();
											fireDelWbRecordEvt();
											activity.gapiProcClose();
										}
										
									});											
						}
					});
				}
			
				
				dlg.addBtn(getResources().getString(R.string.wb_btns_markAsUnread), new View.OnClickListener() {
					
					@Override
					public void onClick(View btn) {
						dlg.dismiss();
						activity.doReadMails(false);										
					}
				});

				
				
				dlg.show();
				
			}
			
		};
	
	}
	

	
	// 刷新"编辑"按钮
	private void refreshEditButtons(){
		// 清空所有按钮
		btnsPane.removeAllViews();
		Button del = (Button)activity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn_red, btnsPane, false);
		Button markRead = (Button)activity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);

		Button groupEdit = (Button)activity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		Button muchMore = (Button)activity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		del.setText(this.getResources().getString(R.string.wb_btns_delete));
		markRead.setText(this.getResources().getString(R.string.wb_btns_markReaded));
		groupEdit.setText(this.getResources().getString(R.string.wb_btns_modifyGrp));
		muchMore.setText(this.getResources().getString(R.string.wb_btns_more));
		
		del.setOnClickListener(delListener);
		groupEdit.setOnClickListener(groupEditListener);
		muchMore.setOnClickListener(muchMoreListener);
		markRead.setOnClickListener(markReadListener);
		
		btnsPane.addView(del);
		btnsPane.addView(markRead);
		btnsPane.addView(groupEdit);
		btnsPane.addView(muchMore);
	}
	
	public void show() {
		refreshEditButtons();
		root.setVisibility(View.VISIBLE);		
	}
	
	public void hide() {
		root.setVisibility(View.GONE);
	}
	
	
}
