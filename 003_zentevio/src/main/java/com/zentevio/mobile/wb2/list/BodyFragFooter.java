package com.zentevio.mobile.wb2.list;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbFolderList;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.group.GrpEditorActivity;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbDataModel.TagAlterRet;
import com.zentevio.mobile.wb2.model.WbDataModel.TagCheckInfo;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BodyFragFooter {

	private ViewGroup root;
	private ViewGroup btnsPane;

	WbDataListBodyFrag wbDataListBodyFrag;
	WbDataListFrag wbDataListFrag;

	BaseLocalActivity baseLocalActivity;

	final String getLogTag() {
		return "zentevio:" + getClass().getSimpleName();
	}

	private Resources getResources() {
		return baseLocalActivity.getResources();
	}

	public BodyFragFooter(ViewGroup footerPane, WbDataListBodyFrag wbDataListBodyFrag) {
		this.root = footerPane;
		this.wbDataListBodyFrag = wbDataListBodyFrag;
		baseLocalActivity = wbDataListBodyFrag.getLocalActivity();
		wbDataListFrag = (WbDataListFrag) wbDataListBodyFrag.getRootFrag();

		this.btnsPane = (ViewGroup) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_data_list_btns, root, false);
		root.addView(btnsPane);

		hide();
	}

	final GenSelRet genSel() {
		List<String> wbDataIds = new ArrayList<String>();
		List<WbRecord> wbRecords = new ArrayList<WbRecord>();

		wbRecords = wbDataListBodyFrag.getWbDataListAdapter().getSelectedRecords();
		for (WbRecord r : wbRecords) {
			wbDataIds.add(r.getWbDataId());
		}

		GenSelRet ret;
		if (wbDataIds.size() > 0) {
			ret = new GenSelRet();
			ret.wbDataIds = wbDataIds;
			ret.wbRecords = wbRecords;
		} else {
			Toast.makeText(baseLocalActivity, R.string.wb_pleaseSelectMail, Toast.LENGTH_SHORT).show();
			ret = null;
		}

		return ret;
	}

	static class GenSelRet {
		public List<String> wbDataIds;
		public List<WbRecord> wbRecords;
	}

	// 通用标记函数
	private void commonTagAlterDel(final View btn, String tag, final String oktip) {
		if (baseLocalActivity.gapiLockAndChkBtn(btn)) {
			// 标记操作
			final GenSelRet selobj = this.genSel();
			if (selobj != null) {
				List<String> tagIdChecks = new ArrayList<String>();
				tagIdChecks.add(tag);
				List<TagCheckInfo> tagCheckInfos = WbDataModel.getInstance().genTagCheckInfos(tagIdChecks, "");

				wbDataListBodyFrag.getWbDataListAdapter().delItem(selobj.wbDataIds);

				WbDataModel.getInstance().tagAlter(selobj.wbDataIds, tagCheckInfos,
						new WbMailHcAsyncTaskPostExe<TagAlterRet>() {
							@Override
							protected void ok2(TagAlterRet data) {

								// 刷新下键字的显示
								WbDataModel.getInstance().folderListGet(
										new HcAsyncTaskPostExe<WbFolderList>() {

											@Override
											protected void ok(WbFolderList data) {

												wbDataListFrag.refreshHeader(wbDataListFrag.getCurTagSelect(), data,
														wbDataListFrag.getCurWbUser());
											}
										});

								if (data.getStatus() == 0) {
									Toast.makeText(baseLocalActivity, oktip, Toast.LENGTH_SHORT).show();
								}
								baseLocalActivity.gapiRemoveLockBtn(btn);

								wbDataListFrag.performEditClick(true, null);
							}
						});
			} else {
				baseLocalActivity.gapiRemoveLockBtn(btn);
			}

		}

	}

	// 删除
	private OnClickListener delListener = new OnClickListener() {

		@Override
		public void onClick(View dlBtn) {
			commonTagAlterDel(dlBtn, WbConstants.WBDATA_FOLDER_TRASH,
					baseLocalActivity.getResources().getString(R.string.wb_recordDeleted));
		}
	};

	private OnClickListener groupEditListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final GenSelRet selobj = genSel();
			if (selobj != null) {
				JSONObject messageBody = new JSONObject();
				TypeToken<List<WbRecord>> typetoken = new TypeToken<List<WbRecord>>() {
				};
				try {
					messageBody.put("wbRecords",
							new JSONArray(MobileJsonUtil.getGson().toJson(selobj.wbRecords, typetoken.getType())));
					baseLocalActivity.gapiSendMsgToProcPop(new IGcontext.ProcParam(GrpEditorActivity.class.getName(), null,
							messageBody, null, null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
			}

		}
	};

	// 恢复
	private OnClickListener revertListener = new OnClickListener() {

		@Override
		public void onClick(View btn) {
			commonTagAlterDel(btn, WbConstants.WBDATA_FOLDER_DEFAUT,
					baseLocalActivity.getResources().getString(R.string.wb_revertSuc));
		}
	};
	// 标记为垃圾邮件
	private OnClickListener setSpamListener = new OnClickListener() {

		@Override
		public void onClick(View btn) {
			commonTagAlterDel(btn, WbConstants.WBDATA_FOLDER_SPAM,
					baseLocalActivity.getResources().getString(R.string.wb_drapedToSpam));
		}
	};

	private OnClickListener clearListener = new OnClickListener() {

		@Override
		public void onClick(View btn) {
			if (wbDataListBodyFrag.getWbDataListAdapter().getCount() == 0) {
				return;
			}
			final ConfirmDlg dlg = ConfirmDlg.create(baseLocalActivity);
			final String tagSel = wbDataListFrag.getCurTagSelect();
			String question = "";
			if (StringUtils.equals(tagSel, WbConstants.WBDATA_FOLDER_SPAM)) {
				question = baseLocalActivity.getResources().getString(R.string.wb_sureToClearSpamBox);
			} else if (StringUtils.equals(tagSel, WbConstants.WBDATA_FOLDER_TRASH)) {
				question = baseLocalActivity.getResources().getString(R.string.wb_sureToClearDeletedBox);
			}

			dlg.setContent(question)
					.setCancelText(baseLocalActivity.getResources().getString(R.string.common_btns_cancel))
					.setOkText(baseLocalActivity.getResources().getString(R.string.common_btns_confirm))
					.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					}).setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dlg.dismiss();
							String tag = wbDataListFrag.getCurTagSelect();
							if (!StringUtils.equals(tag, WbConstants.WBDATA_FOLDER_SPAM)
									&& !StringUtils.equals(tag, WbConstants.WBDATA_FOLDER_TRASH)) {
								Log.e(getLogTag(), "tag not trash or spam!!");
								tag = null;
							}
							WbDataModel.getInstance().pdelByTag(tag, new AcceptDeleteTask(BodyFragFooter.this));
						}
					}).show();
		}
	};
	private OnClickListener markReadListener = new OnClickListener() {

		@Override
		public void onClick(final View btn) {
			if (baseLocalActivity.gapiLockAndChkBtn(btn)) {
				// 标记操作
				final GenSelRet selobj = genSel();
				if (selobj != null) {
					List<String> tagIdChecks = new ArrayList<String>();
					tagIdChecks.add(WbConstants.TAG_READED);
					List<TagCheckInfo> tagCheckInfos = WbDataModel.getInstance().genTagCheckInfos(tagIdChecks,
							"");

					WbDataModel.getInstance().tagAlter(selobj.wbDataIds, tagCheckInfos,
							new WbMailHcAsyncTaskPostExe<TagAlterRet>() {
								@Override
								protected void ok2(TagAlterRet data) {

									// 刷新下键字的显示
									WbDataModel.getInstance().folderListGet(
											new HcAsyncTaskPostExe<WbFolderList>() {

												@Override
												protected void ok(WbFolderList data) {

													wbDataListFrag.refreshHeader(wbDataListFrag.getCurTagSelect(), data,
															wbDataListFrag.getCurWbUser());
												}
											});
									for (WbRecord r : selobj.wbRecords) {
										r.setReaded(Boolean.TRUE);

										if (r.getTags() != null) {
											r.getTags().remove(WbConstants.TAG_UNREADED);
											r.getTags().add(WbConstants.TAG_READED);
										}
									}

									wbDataListBodyFrag.getWbDataListAdapter().notifyDataSetChanged();

									for (String wbDataId : selobj.wbDataIds) {
										WbDataModel.getInstance().wbRecordGet(wbDataId, new ClearRecordGetTask(BodyFragFooter.this));
									}

									baseLocalActivity.gapiRemoveLockBtn(btn);

									wbDataListFrag.performEditClick(true, null);
								}
							});
				} else {
					baseLocalActivity.gapiRemoveLockBtn(btn);
				}

			}

		}
	};

	private OnClickListener muchMoreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final OperateDlg dlg = OperateDlg.create(baseLocalActivity);

			dlg.addBtn(baseLocalActivity.getResources().getString(R.string.wb_btns_spam2),
					// 标记为垃圾邮件
					new OnClickListener() {
						@Override
						public void onClick(View btn) {
							dlg.dismiss();
							commonTagAlterDel(btn, WbConstants.WBDATA_FOLDER_SPAM,
									baseLocalActivity.getResources().getString(R.string.wb_drapedToSpam));
						}
					});

			dlg.addBtn(baseLocalActivity.getResources().getString(R.string.wb_btns_cancelStar),
					// 取消星标
					new RemoveStarListener(BodyFragFooter.this, dlg));

			dlg.addBtn(baseLocalActivity.getResources().getString(R.string.wb_btns_addStar),
					// 添加星标
							new AddStarListener(BodyFragFooter.this, dlg)
					);

			// 标记为未读
			dlg.addBtn(baseLocalActivity.getResources().getString(R.string.wb_btns_markAsUnread),
					new MarkUnreadListener(BodyFragFooter.this, dlg));

			dlg.show();

		}
	};

	// 刷新编辑按钮
	private void refreshEditButtons(String tagSelect) {

		btnsPane.removeAllViews();
		Button pdel = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn_red, btnsPane, false);
		Button groupEdit = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		Button revert = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		Button clear = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn_red, btnsPane, false);
		Button muchMore = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		Button markRead = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn, btnsPane, false);
		Button setSpam = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn_red, btnsPane, false);
		Button del = (Button) baseLocalActivity.getLayoutInflater().inflate(R.layout.l_wb_footer_btn_red, btnsPane, false);

		pdel.setText(getResources().getString(R.string.wb_btns_deleteForEver));
		groupEdit.setText(getResources().getString(R.string.wb_btns_modifyGrp));
		revert.setText(getResources().getString(R.string.wb_btns_revert));
		clear.setText(getResources().getString(R.string.wb_btns_clear));
		muchMore.setText(getResources().getString(R.string.wb_btns_more));
		markRead.setText(getResources().getString(R.string.wb_btns_markReaded));
		setSpam.setText(getResources().getString(R.string.wb_btns_spam2));
		del.setText(getResources().getString(R.string.wb_btns_delete));

		pdel.setOnClickListener(pdelListener);
		groupEdit.setOnClickListener(groupEditListener);
		revert.setOnClickListener(revertListener);
		clear.setOnClickListener(clearListener);
		muchMore.setOnClickListener(muchMoreListener);
		markRead.setOnClickListener(markReadListener);
		setSpam.setOnClickListener(setSpamListener);
		del.setOnClickListener(delListener);

		if (StringUtils.equals(tagSelect, WbConstants.TAG_DRAFTS)) {
			pdel.setText(getResources().getString(R.string.wb_btns_deleteDratForEver));
			btnsPane.addView(pdel);
		} else if (StringUtils.equals(tagSelect, WbConstants.WBDATA_FOLDER_SPAM)) {
			pdel.setText(getResources().getString(R.string.wb_btns_deleteForEver));
			btnsPane.addView(pdel);
			btnsPane.addView(groupEdit);
			btnsPane.addView(revert);
			btnsPane.addView(clear);
		} else if (StringUtils.equals(tagSelect, WbConstants.WBDATA_FOLDER_TRASH)) {
			pdel.setText(getResources().getString(R.string.wb_btns_deleteForEver));
			btnsPane.addView(pdel);
			btnsPane.addView(setSpam);
			btnsPane.addView(revert);
			btnsPane.addView(clear);
		} else {
			btnsPane.addView(del);
			btnsPane.addView(markRead);
			btnsPane.addView(groupEdit);
			btnsPane.addView(muchMore);
		}
	}

	private OnClickListener pdelListener = new OnClickListener() {

		@Override
		public void onClick(View pdelBtn) {
			final GenSelRet selobj = genSel();
			if (selobj != null) {
				final ConfirmDlg dlg = ConfirmDlg.create(baseLocalActivity);
				dlg.setContent(baseLocalActivity.getResources().getString(R.string.wb_sureToDeleteForEver))
						.setCancelText(baseLocalActivity.getResources().getString(R.string.common_btns_cancel))
						.setOkText(baseLocalActivity.getResources().getString(R.string.common_btns_confirm))
						.setCancelListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						}).setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();

								WbDataModel.getInstance().pdel(selobj.wbDataIds,
										new HcAsyncTaskPostExe<JsonObject>() {

											@Override
											protected void ok(JsonObject data) {
												wbDataListBodyFrag.getWbDataListAdapter().delItem(selobj.wbDataIds);
												// 刷新下键字的显示
												WbDataModel.getInstance().folderListGet(
														new HcAsyncTaskPostExe<WbFolderList>() {

															@Override
															protected void ok(WbFolderList data) {

																wbDataListFrag.refreshHeader(
																		wbDataListFrag.getCurTagSelect(),
																		data, wbDataListFrag.getCurWbUser());
															}
														});
												wbDataListFrag.performEditClick(true, null);

											}

											@Override
											protected void statusCodeErr(
													ZentevioRestapiRes<JsonObject> ret) {
												if (ret.getStatus() == 99) {
													Toast.makeText(
															baseLocalActivity,
															R.string.wb_listOaNotCompleteDeleteFailTip,
															Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											protected void ohterErr(int httpCode,
													Exception e) {
												super.ohterErr(httpCode, e);
												wbDataListFrag.performEditClick(true, null);
											}

										});

							}
						}).show();
			}
		}
	};

	public void show() {
		refreshEditButtons(wbDataListFrag.getCurTagSelect());
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.INVISIBLE);
	}
}
