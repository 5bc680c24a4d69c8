/*
 * Defines the entries of a popup navigation menu and what each one does when tapped, held in one
 * lazily created shared instance. getNavigationItem hands out the nine entries in a fixed order,
 * and PopupNavigationItemViewBuilder turns each into a view, hiding entries whose app name is not
 * available. Every click handler first checks that the tapped view's context is a
 * BaseLocalActivity and does nothing otherwise, then fires the navigation_view_dissmiss global
 * event, and then opens a target screen through that activity's gapiSendMsgToProc calls. Screens
 * that return a choice get a "select" callback placed into the JSON body before they are opened,
 * and that callback continues the flow.
 */
package com.zentevio.mobile.msgcenter.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.commons.activity.local.AlbumBrowserLocalActivity;
import com.zentevio.mobile.contact.activity.local.ContactListActivity;
import com.zentevio.mobile.contact.domain.Card;
import com.zentevio.mobile.gcd2.activity.LocalSelectorActivity;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.model.WbDataModel;
import com.zentevio.mobile.wb2.model.WbMailHcAsyncTaskPostExe;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationReg {
	/**
	 * Private so that instances come only from getInstance.
	 */
	private NavigationReg() {

	}

	/**
	 * Builds a new list on each call, so a caller may trim or reorder it safely, but the entries
	 * inside are the same field objects shared by every caller; the list order is the order they
	 * are added here.
	 */
	public List<PopupNavigationItem> getNavigationItem() {
		List<PopupNavigationItem> navigationItems = new ArrayList<PopupNavigationItem>();
		navigationItems.add(NAVIGATION_SEND_MESSAGE);
		navigationItems.add(NAVIGATION_SEND_MAIL);
		navigationItems.add(NAVIGATION_SEND_APPROVAL);
		navigationItems.add(NAVIGATION_TRANSFER_FILE);
		navigationItems.add(NAVIGATION_ADD_SCHEDULE);
		navigationItems.add(NAVIGATION_NEW_CLIENT);
		navigationItems.add(NAVIGATION_ADD_REPORT);
		navigationItems.add(NAVIGATION_ATTENDENCE_SIGN);
		navigationItems.add(NAVIGATION_EPMS);
		
		return navigationItems;
	}

	/**
	 * A null app name means this entry is never hidden by the app check. Tapping it opens the
	 * contact picker for a single person, and picking someone then opens a one-to-one session with
	 * that person.
	 */
	public final PopupNavigationItem NAVIGATION_SEND_MESSAGE = new PopupNavigationItem(null,
			R.drawable.icon_navigation_send_message, "发微信", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						// 判断是否禁用过快点击
						if (activity.gapiLockAndChkBtn(v)) {
							try {
								JSONObject messageBody = new JSONObject();
								// 去宿主通讯录选择第一个人进入单聊
								messageBody.put("title", activity.getResources().getString(R.string.contact_staffsFriend));
								messageBody.put("mode", "singleselect");
								messageBody.put("type", "StaffFriendFilter");
								// The callback is stored in the request body under "select" before
								// the picker opens, so the picker can hand its result back through
								// it.
								activity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
									@Override
									public void exe(JSONObject o) {
										JSONArray cardListJ = o.optJSONArray("cardList");
										List<Card> cardList = new ArrayList<Card>();
										// If the result has no cardList, the list stays empty and
										// the size check below opens nothing.
										if (cardListJ != null) {
											TypeToken<List<Card>> typetoken = new TypeToken<List<Card>>() {
											};
											cardList = MobileJsonUtil.getGson().fromJson(cardListJ.toString(),
													typetoken.getType());
										}
										// Only the first card is used; for example, if two cards
										// come back, the session opens for the first card's user
										// id and the second is ignored.
										if (cardList.size() > 0) {
											JSONObject messageBody = new JSONObject();
											try {
												messageBody.put("targetUserId", cardList.get(0).getUserId());
												IGcontext.ProcParam p = new IGcontext.ProcParam(
														ImSessionActivity.class.getName(), "", messageBody, null, null);
												activity.gapiSendMsgToProcFall(p);
											} catch (JSONException e2) {
												Log.e("NavigationReg", e2.getMessage());
											}
										}
									}
								});
								// The picker opens only if building the body succeeded; any
								// exception above skips this launch and is logged.
								IGcontext.ProcParam p = new IGcontext.ProcParam(ContactListActivity.class.getName(), "", messageBody,
										null, null);
								activity.gapiSendMsgToProcPop(p);
							} catch (Exception e) {
								Log.e("NavigationReg", "", e);
							}
						}
					}
				}
			});

	public final PopupNavigationItem NAVIGATION_SEND_MAIL = new PopupNavigationItem(null,
			R.drawable.icon_navigation_send_mail, "写邮件", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						// Mail settings are read from the cache. The compose screen opens only
						// when the cached user has a non-blank zentevio email; otherwise a short
						// toast is shown and nothing opens.
						WbDataModel.getInstance().cfgsGetCache(new WbMailHcAsyncTaskPostExe<WbDataModel.CfgsGetRet>() {
							@Override
							protected void ok2(WbDataModel.CfgsGetRet data) {
								WbUser u = data.getWbUser();
								if (StringUtils.isBlank(u.getZentevioEmail())) {
									Toast.makeText(activity, R.string.wb_noMailServiceTip, Toast.LENGTH_SHORT).show();
								} else {
									activity.gapiSendMsgToProcPop(new IGcontext.ProcParam(WriteMailActivity.class.getName(), null, null,
											null, null));
								}
							}
						});
					}
				}
			});

	/**
	 * This entry and the five after the file entry all carry an app name, so each is shown only
	 * when that name is available, and each opens its screen by class name string through
	 * gapiSendMsgToProcNotAnim.
	 */
	public final PopupNavigationItem NAVIGATION_SEND_APPROVAL = new PopupNavigationItem("工作流",
			R.drawable.icon_navigation_send_approval, "发审批", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						// An empty body is passed; the approval screen gets no preset values.
						JSONObject messageBody = new JSONObject();
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.bpm.activity.BpmCateActivity", null,
								messageBody, null, null); // 发审批
						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});
	
	/**
	 * Shown regardless of available apps. Tapping it shows a bottom dialog with picture, document,
	 * all-files and cancel buttons; every upload choice ends in activity.doUploadFileConfirm with
	 * the picker's result.
	 */
	public final PopupNavigationItem NAVIGATION_TRANSFER_FILE = new PopupNavigationItem(null,
			R.drawable.icon_navigation_transfer_file, "传文件", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						// The window settings below are applied before show(), giving a
						// full-width, content-height sheet pinned to the bottom over a transparent
						// background.
						final Dialog dialog = new Dialog(activity);
						dialog.setContentView(R.layout.l_gcd2_upload_option);
						Window dialogWindow = dialog.getWindow();

						// 设置成透明背景
						dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
						dialogWindow.setGravity(Gravity.BOTTOM);
						dialogWindow.setWindowAnimations(R.style.actionsheetAnimation);
						// 将属性设置给窗体
						dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

						// 上传图片
						View tempBtn = dialog.findViewById(R.id.gcd2BtnUploadPic);
						tempBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The dialog is dismissed before the picker opens, so it is not
								// left behind the picker.
								dialog.dismiss();
								JSONObject messageBody = new JSONObject();

								try {
									messageBody.put("bottomCls", "com.zentevio.mobile.gcd.fragments.GcdPhotoListBottom");
									JSONObject folderJO = null;
									// org.json removes a key when it is put with a null value, so
									// the body ends up with no folderJO entry at all.
									messageBody.put("folderJO", folderJO);

									// 相册作为弹出框弹出， 然后回调这个函数
									activity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
										@Override
										public void exe(JSONObject o) {
											// Picture picks and file picks share this confirm
											// step, so changing its expected input affects all
											// three buttons.
											activity.doUploadFileConfirm(o);
										}
									});
								} catch (JSONException e) {
									// The picker is created and opened after this catch, so on
									// failure it still opens, possibly without the callback.
									Log.e("NavigationReg", "click btn gcd2BtnUploadPic : jsonObject put error");
								}

								IGcontext.ProcParam p = new IGcontext.ProcParam(AlbumBrowserLocalActivity.class.getName(), null,
										messageBody, null, null);
								activity.gapiSendMsgToProcPop(p);
							}
						});

						// 上传文档
						tempBtn = dialog.findViewById(R.id.gcd2BtnUploadDoc);
						tempBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								JSONObject messageBody = new JSONObject();

								try {
									// "doc" versus "all" in selType is the only difference between
									// this button and the all-files button; both go to
									// LocalSelectorActivity.
									messageBody.put("selType", "doc");
									JSONObject folderJO = null;
									messageBody.put("folderJO", folderJO);

									// 文件选择器作为弹出框弹出， 然后回调这个函数
									activity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
										@Override
										public void exe(JSONObject o) {
											activity.doUploadFileConfirm(o);
										}
									});

								} catch (JSONException e) {
									// As with the picture button, the selector still opens after
									// this error.
									Log.e("NavigationReg", "click btn gcd2BtnUploadDoc : jsonObject put error");
								}

								IGcontext.ProcParam p = new IGcontext.ProcParam(LocalSelectorActivity.class.getName(), null,
										messageBody, null, null);
								activity.gapiSendMsgToProcPop(p);
							}
						});

						// 上传所有
						tempBtn = dialog.findViewById(R.id.gcd2BtnUploadAll);
						tempBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								JSONObject messageBody = new JSONObject();

								try {
									// Same flow as the document button, but selType "all" asks the
									// selector for any file type.
									messageBody.put("selType", "all");
									JSONObject folderJO = null;
									messageBody.put("folderJO", folderJO);

									// 文件选择器作为弹出框弹出， 然后回调这个函数
									activity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {
										@Override
										public void exe(JSONObject o) {
											activity.doUploadFileConfirm(o);
										}
									});

								} catch (JSONException e) {
									// As with the other buttons, the selector still opens after
									// this error.
									Log.e("NavigationReg", "click btn gcd2BtnUploadAll : jsonObject put error");
								}

								IGcontext.ProcParam p = new IGcontext.ProcParam(LocalSelectorActivity.class.getName(), null,
										messageBody, null, null);
								activity.gapiSendMsgToProcPop(p);
							}
						});

						// 取消操作
						tempBtn = dialog.findViewById(R.id.gcd2BtnCancel);
						tempBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Cancel only dismisses the dialog; nothing is opened.
								dialog.dismiss();
							}
						});

						// 显示dialog
						dialog.show();
					}
				}
			});
	
	/**
	 * Opens the schedule editor with an empty body.
	 */
	public final PopupNavigationItem NAVIGATION_ADD_SCHEDULE = new PopupNavigationItem("日程管理",
			R.drawable.icon_navigation_add_schedule, "日程安排", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						JSONObject messageBody = new JSONObject();
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.calendar.activity.local.ScheduleModifyActivity", null,
								messageBody, null, null);
						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});
	
	/**
	 * Opens the new-client screen with an empty body.
	 */
	public final PopupNavigationItem NAVIGATION_NEW_CLIENT = new PopupNavigationItem("CRM",
			R.drawable.icon_navigation_new_client, "新建客户", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						JSONObject messageBody = new JSONObject();
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.crm.client.ClientAddActivity", null,
								messageBody, null, null);
						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});
	
	/**
	 * Unlike its siblings, this entry builds a ProcParam with an Intent instead of a JSON body.
	 */
	public final PopupNavigationItem NAVIGATION_ADD_REPORT = new PopupNavigationItem("工作汇报",
			R.drawable.icon_navigation_add_report, "工作汇报", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						JSONObject options = new JSONObject();
						Intent intent = new Intent();
						// An empty JSONObject turns into the text "{}", so the editor always
						// receives an optionsJson extra holding an empty object.
						intent.putExtra("optionsJson", options.toString());
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.report.edit.RepEditActivity", intent,
								null, null);

						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});

	/**
	 * Opens the attendance sign screen with an empty body.
	 */
	public final PopupNavigationItem NAVIGATION_ATTENDENCE_SIGN = new PopupNavigationItem("考勤系统",
			R.drawable.icon_navigation_attendence_sign, "考勤打卡", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						JSONObject messageBody = new JSONObject();
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.attendance.activity.local.AttendanceSignActivity", null,
								messageBody, null, null);
						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});
	
	/**
	 * Opens the project task screen with an empty body.
	 */
	public final PopupNavigationItem NAVIGATION_EPMS = new PopupNavigationItem("项目管理",
			R.drawable.icon_navigation_epms, "项目任务", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (context instanceof BaseLocalActivity) {
						final BaseLocalActivity activity = (BaseLocalActivity) context;
						activity.gapiFireGlobalEvt("navigation_view_dissmiss", null);

						JSONObject messageBody = new JSONObject();
						IGcontext.ProcParam pp = new IGcontext.ProcParam("com.zentevio.mobile.epms.running.EpmsActivity", null,
								messageBody, null, null);
						activity.gapiSendMsgToProcNotAnim(pp);
					}
				}
			});
	
	/**
	 * Created on first use; the nine entry fields above are built once per instance by their
	 * initializers.
	 */
	private static NavigationReg instance = null;

	/**
	 * Synchronized so that two threads calling at the same moment cannot create two instances and
	 * two sets of entries.
	 */
	public static synchronized NavigationReg getInstance() {
		if (instance == null) {
			instance = new NavigationReg();
		}
		return instance;
	}
}
