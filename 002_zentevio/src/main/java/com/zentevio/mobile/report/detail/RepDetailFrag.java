/*
 * Shows one report's detail in a fragment: a header, its components as HTML, attachments, earlier
 * versions and messages, or an empty state with a create button. repOnActivityCreated binds the
 * view holder and then calls loadData. loadData takes an already held result, one passed in
 * Options, or a fresh RepModel request, and init then fills each section in turn. The inflater,
 * reportDetailRet and vh fields are shared by every section builder, so they must be set before
 * any builder runs. Taps open other screens by passing Options in an Intent or a JSON body;
 * results from the edit and message-send screens come back through onActivityResult.
 */
package com.zentevio.mobile.report.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseFrag;
import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Attachment;
import com.zentevio.mobile.report.domain.CompValue;
import com.zentevio.mobile.report.domain.Component;
import com.zentevio.mobile.report.domain.Message;
import com.zentevio.mobile.report.domain.Report;
import com.zentevio.mobile.report.domain.UserInfo;
import com.zentevio.mobile.report.edit.RepEditActivity;
import com.zentevio.mobile.report.model.RepModel;
import com.zentevio.mobile.report.msg.RepMsgDetailActivity;
import com.zentevio.mobile.report.msg.RepMsgSendActivity;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RepDetailFrag extends RepBaseFrag {
	/**
	 * Request codes that tell results apart in onActivityResult: an edit result rebuilds the whole
	 * fragment, while a send result redraws only the messages.
	 */
	private static final int requestCodeEdit = 2;
	private static final int requestCodeSendMsg = 1;
	
	/**
	 * Arguments stored under the key "options". tid and intrinsicPeriod feed both the detail
	 * request and the edit screen, and owner decides whether the empty state offers a create
	 * button. A non-null reportDetailRet lets loadData skip the network request.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 7144623794942869257L;
		public Long tid;
		public Date[] intrinsicPeriod;
		public Long owner;
		
		public RepModel.LoadReportDetailRet reportDetailRet;
	}

	/**
	 * Kept from repOnCreateView so the section builders can inflate their rows later; refreshSelf
	 * clears it.
	 */
	private LayoutInflater inflater;
	/**
	 * The result that was drawn last. When it is non-null, loadData redraws from it without a
	 * request; the message-send result replaces only its messages list.
	 */
	private RepModel.LoadReportDetailRet reportDetailRet;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	public void onDetach() {
		super.onDetach();
	}


	public void onDestroyView() {
		super.onDestroyView();		
	}


	/**
	 * Built in repOnActivityCreated before loadData runs; init, initEmpty and the section builders
	 * all write through it, and refreshSelf clears it.
	 */
	private    RepDetailFrag.ViewHolder vh;
	static class ViewHolder {

		ViewGroup dataVg;
		ViewGroup noDataVg;
		Button create;
		
		TextView userName;
		TextView createTime;
		
		ImageView historyDivider;
		ImageView msgsDivider;

		ViewGroup comsVg;
		ViewGroup attsVg;
		ViewGroup historyVg;
		ViewGroup msgsVg;
		
		View sendMsg;
	}
	

	/**
	 * Reads the flag from the host activity, so this fragment must be hosted by a
	 * RepDetailActivity. In history mode the version list, the messages and the send block are all
	 * hidden.
	 */
	private boolean isHistory() {
		return ((RepDetailActivity) getGActivityCached()).isRepDetailHistory();
	}
	
	/**
	 * attachToRoot is false because the returned view is handed back to the caller rather than
	 * added to the container here.
	 */
	public View repOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.l_rep_detail_pv_frag, container, false);
	}
	

	public void repOnActivityCreated(Bundle savedInstanceState) {
		// The same Serializable object is read again and changed by refreshSelf.
		final Options options = (Options) getArguments().getSerializable("options");
		
		vh = new ViewHolder();

		vh.dataVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailDataVg);
		vh.noDataVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailNoDataVg);
		vh.create = (Button) getViewCache().findViewById(R.id.repDetailNoDataCreate);
		
		vh.userName = (TextView) getViewCache().findViewById(R.id.repDetailUserName);
		vh.createTime = (TextView) getViewCache().findViewById(R.id.repDetailCreateTime);
		
		vh.historyDivider = (ImageView) getViewCache().findViewById(R.id.repDetailHistoryDivider);
		vh.msgsDivider = (ImageView) getViewCache().findViewById(R.id.repDetailMsgsDivider);

		vh.comsVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailComsVg);
		vh.attsVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailAttsVg);
		vh.historyVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailHistoryVg);
		vh.msgsVg = (ViewGroup) getViewCache().findViewById(R.id.repDetailMsgsVg);
		
		vh.sendMsg = getViewCache().findViewById(R.id.repDetailSendMsg);
		
		// Called only after every holder view is bound, because both init and initEmpty write to
		// vh.
		loadData(options);
	}


	/**
	 * 载入数据, 入口点
	 * */
	public void loadData(final Options options) {
		
		// Sources are tried in order: the result this instance already holds, then one carried in
		// Options, then a request.
		if (reportDetailRet != null) {
			init(reportDetailRet);
			return;
		}
		
		if (options.reportDetailRet != null) {
			init(options.reportDetailRet);
			return;
		}

		// On success, a null result or one without a report shows the empty state. Otherwise the
		// data is drawn and the host activity is told, with this fragment, that the data has
		// loaded.
		RepModel.getInstance().loadReportDetail(null,
			options.tid,
			RepUtil.intrinsic2period(options.intrinsicPeriod),
			options.owner,
			Integer.MAX_VALUE,
			new HcAsyncTaskPostExe<RepModel.LoadReportDetailRet>() {
				protected void ok(RepModel.LoadReportDetailRet data) {
					if (data == null || data.report == null) {
						initEmpty(options);
					} else {
						init(data);
						((RepDetailActivity) getGActivityCached()).notifyDetailDataLoaded(RepDetailFrag.this);
					}
				}
			});
	}

	
	private void initComs() {
		// Components are ordered by RepUtil.sortComs, and their rows are then appended in that
		// order.
		RepUtil.sortComs(reportDetailRet.componentList);
		
		if (reportDetailRet.componentList != null) {
			for (Component component : reportDetailRet.componentList) {
				// Each value is matched by component id; a component with no value gets empty
				// HTML, and values that are found are trimmed.
				CompValue cv = RepUtil.findValInComs(component.getId(), reportDetailRet.compValueList);
				
				ViewGroup comVg = (ViewGroup) inflater.inflate(R.layout.l_rep_detail_com, vh.comsVg, false);
				
				TextView comName = (TextView) comVg.findViewById(R.id.repDetailComName);
				WebView comVal = (WebView) comVg.findViewById(R.id.repDetailComVal);

				comName.setText(component.getName());
				vh.comsVg.addView(comVg);
				
				// Each component value is rendered as HTML in its own WebView through a
				// DetailView, with zoom off. Only image clicks are acted on; ready and doRefresh
				// do nothing.
				DetailView.Options options = new DetailView.Options();
				
				options.activity = this.getGActivityCached();
				
				if (cv != null)
					options.initHtml = StringUtils.trimToEmpty(cv.getValue());
				else
					options.initHtml = "";
				
				options.webView = comVal;
				options.webViewCb = new WebViewCb() {
					@Override
					public void ready(DetailView detailView) {
						
					}
					@Override
					public void imgClick(DetailView detailView, Map<String, String> attrs) {
						try {
            				// A tapped image is passed to the picture download activity as a file
            				// JSON with an empty name, size 0 and the image's src as url. Any
            				// exception is only logged.
            				JSONObject imgMessage = new JSONObject();
            				JSONObject file = new JSONObject();
            				file.put("name", "");
            				file.put("size", 0);
            				file.put("url", attrs.get("src"));
            				imgMessage.put("file", file);
            				gapiSendMsgToProc(new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", null, imgMessage, null, null));
        				} catch (Exception e) {
        					Log.e(getLogTag(), "", e);
        				}
						
					}
					@Override
					public void doRefresh() {
						
					}
				};
				options.zoom = false;
				
				// The DetailView is built for its effect on the WebView, and the instance is not
				// kept.
				new DetailView(options);
			}
		}
	}
	
	/**
	 * Each attachment row shows its name, a readable size and a thumbnail; a tap on the row starts
	 * the download path in goToDl.
	 */
	private void initFjs() {
		if (reportDetailRet.attachments != null) {
			for (final Attachment fj : reportDetailRet.attachments) {
				ViewGroup fjView = (ViewGroup) inflater.inflate(R.layout.l_rep_detail_atta, vh.attsVg, false);
				vh.attsVg.addView(fjView);
				
				ImageView fileImg = (ImageView) fjView.findViewById(R.id.repDetailFileImg);
				TextView fileName = (TextView) fjView.findViewById(R.id.repDetailFileName);
				TextView fileSize = (TextView) fjView.findViewById(R.id.repDetailFileSize);
				
				fileName.setText(fj.getName());
				fileSize.setText(FileUtil.getInstance().readablizeBytes(fj.getFilesize()));
				
				String ext = FileUtil.getInstance().getExt(fj.getName());
				
				// Image attachments load a server thumbnail whose URL is built from url_prifix,
				// the file id and the UTF-8 encoded name. If encoding throws, the url stays "".
				// Other files get an icon chosen by their extension.
				if (FileUtil.getInstance().isImage(ext)) {
					String url = "";
					try {
						url = RepModel.getInstance().url_prifix + "/servlet/DownloadImgFileThumbnailServlet?fid=" + fj.getFileid() + "&fileName=" + URLEncoder.encode(fj.getName(), "utf-8") + "&contentType=image/jpeg";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ThumbnailUtil.getInstance().loadImageByUrl(url, fileImg);
				} else {
					FileUtil.getInstance().loadThumbnailByExt(ext, fileImg);
				}
				
				fjView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Files that FileUtil.isGrid accepts are first copied with
						// copy2AppAttachment. The returned fid builds the download URL, and the
						// name's last extension becomes ".xls"; for example "plan.data" is
						// downloaded as "plan.xls". That fid is also passed on as fid4Grid.
						if (FileUtil.getInstance().isGrid(fj.getName())) {
							RepModel.getInstance().copy2AppAttachment(fj.getId(), null, new HcAsyncTaskPostExe<RepModel.Copy2AppAttachmentRet>() {
								@Override
								protected void ok(RepModel.Copy2AppAttachmentRet data) {
									Long fid = data.fid;
									String downloadUrl = BaseApplication.httpDownloadHost() + "/gsheet/downloadGridAsExcelAction.json?fid=" + fid;
									int lastIdx = fj.getName().lastIndexOf('.');
									String fileName = fj.getName().substring(0, lastIdx) + ".xls";
									goToDl(fj.getId(), downloadUrl, fileName, fj.getFilesize(), fid);
								}
							});
						} else {
							// Other attachments download by attachmentId and encoded name, with no
							// grid fid.
							String downloadUrl = "";
							try {
								downloadUrl = BaseApplication.httpDownloadHost() + "/report/servlet/DownloadAppFileServlet?attachmentId=" + fj.getId() + "&fileName=" + URLEncoder.encode(fj.getName(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							goToDl(fj.getId(), downloadUrl, fj.getName(), fj.getFilesize(), null);
						}
					}
				});
			}
		}
	}
	

	/**
	 * The version list is shown only outside history mode and only when at least one version
	 * exists; otherwise the list and its divider are hidden.
	 */
	private void initHistory() {
		
		if (!isHistory() && reportDetailRet.allVersions != null && reportDetailRet.allVersions.size() > 0) {
			vh.historyDivider.setVisibility(View.VISIBLE);
			vh.historyVg.setVisibility(View.VISIBLE);

			for (int i = 0; i < reportDetailRet.allVersions.size(); i++) {
				final Report r = reportDetailRet.allVersions.get(i);
				
				ViewGroup rvg = (ViewGroup) inflater.inflate(R.layout.l_rep_detail_history, vh.historyVg, false);
				// Only the final row gets the end-divider background, so the list closes with a
				// different edge than the rows between.
				if (i == reportDetailRet.allVersions.size() - 1) {
					// 如果是最后一条
					rvg.setBackgroundResource(R.drawable.ui_list_divider_end);
				}
				vh.historyVg.addView(rvg);
				
				TextView time = (TextView) rvg.findViewById(R.id.repDetailHistoryTime);
				
				time.setText(RepUtil.formatRepTimeShow(r.getCreateTime()));
				
				rvg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another detail screen in history mode for this version's id, and
						// that screen hides its own version list.
						RepDetailActivity.Options hisopts = new RepDetailActivity.Options();
						hisopts.history = true;
						hisopts.rid = r.getId();
						Intent intent = new Intent();
						intent.putExtra("options", (Serializable) hisopts);
						
						IGcontext.ProcParam param = new IGcontext.ProcParam(RepDetailActivity.class.getName(), intent, null, null);
						gapiSendMsgToProc(param);
					}
				});
			}
		} else {
			vh.historyDivider.setVisibility(View.GONE);
			vh.historyVg.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Runs from init and again after a message is sent. The rows are removed first, so a rerun
	 * does not duplicate them. The staff map loads asynchronously, and the rows are built only in
	 * onPostExecute.
	 */
	private void refreshMessages() {
		if (!isHistory() && reportDetailRet.messages != null && reportDetailRet.messages.size() > 0) {

			vh.msgsDivider.setVisibility(View.VISIBLE);
			vh.msgsVg.setVisibility(View.VISIBLE);
			
			vh.msgsVg.removeAllViews();
			
			RepModel.getInstance().loadStaffs(new AsyncTaskPostExe<Map<Long, UserInfo>>() {
				
				@Override
				protected void onPostExecute(Map<Long, UserInfo> userMap) {
					
					for (int i = 0; i < reportDetailRet.messages.size(); i++) {
						final Message message = reportDetailRet.messages.get(i);
						
						ViewGroup msgVg = (ViewGroup) inflater.inflate(R.layout.l_rep_detail_msg, vh.msgsVg, false);
						
						if (i == reportDetailRet.messages.size() - 1) {
							// 如果是最后一条
							msgVg.setBackgroundResource(R.drawable.ui_list_divider_end);
						}
						
						vh.msgsVg.addView(msgVg);
						
						ImageView head = (ImageView) msgVg.findViewById(R.id.repDetailMsgHead);
						TextView name = (TextView) msgVg.findViewById(R.id.repDetailMsgName);
						TextView time = (TextView) msgVg.findViewById(R.id.repDetailMsgTime);
						TextView text = (TextView) msgVg.findViewById(R.id.repDetailMsgText);
						
						// An avatar is loaded only when the message's uid appears in the staff
						// map; otherwise the head view keeps its layout image.
						UserInfo sender = userMap.get(message.getUid());
						if (sender != null) {
							ThumbnailUtil.getInstance().loadImageByUrl(sender.getAvatarBig(), head, true);
						}
						
						name.setText(message.getSenderName());
						time.setText(RepUtil.formatRepTimeShow(message.getCreateTime()));
						
						// The message HTML is wrapped in a body and parsed, and each img is
						// replaced by a span holding the localized picture placeholder. doc.text()
						// then gives a plain-text preview, so "a<img>b" reads as a, the
						// placeholder text, then b.
						Document doc = Jsoup.parse("<body>" + message.getMessage() + "</body>");
						Elements imgs = doc.getElementsByTag("img");
						
						for (Element img : imgs) {
							Element span = doc.createElement("span");
							span.text(getResources().getString(R.string.rep_ctFragPic));
							img.replaceWith(span);
						}
						
						text.setText(doc.text());
						
						msgVg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent();
								RepMsgDetailActivity.Options opts = new RepMsgDetailActivity.Options();
								opts.message = message;
								i.putExtra("options", opts);
								
								IGcontext.ProcParam param = new IGcontext.ProcParam(RepMsgDetailActivity.class.getName(), i, null, null);
								gapiSendMsgToProc(param);
							}
						});
						
						// Tapping the avatar sends the sender's userId to the contact card
						// activity, which is named by class-name string.
						head.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JSONObject messageBody = new JSONObject();
									messageBody.put("userId", message.getUid());
									IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.CardInfoActivity", "", messageBody, null, null);
									getGActivityCached().gapiSendMsgToProc(p);
								} catch (Exception e) {
									Log.e(getLogTag(), "", e);
								}
							}
						});
					}
				}
			});
		} else {
			vh.msgsDivider.setVisibility(View.GONE);
			vh.msgsVg.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Hides the data area and shows the no-data area. options.owner must be non-null because
	 * equals is called on it, and the create button appears only when it matches the logged-in
	 * user's id.
	 */
	private void initEmpty(final Options options) {
		vh.dataVg.setVisibility(View.GONE);
		vh.noDataVg.setVisibility(View.VISIBLE);
		
		if (options.owner.equals(BaseApplication.getApp().getLoginUserInfo().getUserId())) {
			// 是自己的日报
			vh.create.setVisibility(View.VISIBLE);
			vh.create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RepEditActivity.Options editOpts = new RepEditActivity.Options();
					// The edit screen receives the period as Gson JSON of intrinsic2period and tid
					// as its selected template, and it is opened with requestCodeEdit so that its
					// result rebuilds this fragment.
					editOpts.period = MobileJsonUtil.getGson().toJson(RepUtil.intrinsic2period(options.intrinsicPeriod));
					editOpts.selectedTempleId = options.tid;
					
					Intent intent = new Intent();
					intent.putExtra("options", editOpts);
					
					IGcontext.ProcParam param = new IGcontext.ProcParam(RepEditActivity.class.getName(), intent, null, null);
					param.requestCode = requestCodeEdit;
					gapiSendMsgToProcPop(param);
				}
			});
		} else {
			vh.create.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Stores the result before anything else, because every section builder reads reportDetailRet.
	 * It then draws the header, components, attachments, history, messages and send block. Except
	 * for the messages, the builders append rows without clearing first.
	 */
	private void init(RepModel.LoadReportDetailRet loadrtDetailRet) {
		this.reportDetailRet = loadrtDetailRet;
		
		vh.dataVg.setVisibility(View.VISIBLE);
		vh.noDataVg.setVisibility(View.GONE);
		
		vh.userName.setText(reportDetailRet.senderName);
		vh.createTime.setText(RepUtil.formatRepTimeShow(reportDetailRet.report.getCreateTime()));
		initComs();
		initFjs();
		initHistory();
		refreshMessages();
		initSendMsgBlock();
	}


	/**
	 * Outside history mode the listener goes on the first child of sendMsg, so that view must be a
	 * ViewGroup with at least one child. It opens the send screen for the current report's id with
	 * requestCodeSendMsg.
	 */
	private void initSendMsgBlock() {
		if (!isHistory()) {
			vh.sendMsg.setVisibility(View.VISIBLE);
			((ViewGroup) vh.sendMsg).getChildAt(0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					RepMsgSendActivity.Options options = new RepMsgSendActivity.Options();
					options.rid = reportDetailRet.report.getId();
					data.putExtra("options", options);
					IGcontext.ProcParam param = new IGcontext.ProcParam(RepMsgSendActivity.class.getName(), data, null, null);
					param.requestCode = requestCodeSendMsg;
					gapiSendMsgToProcPop(param);
				}
			});
		} else {
			vh.sendMsg.setVisibility(View.GONE);
		}
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 从日报详情页面下载文件
	private void goToDl(final Long attachmentId, String url, final String fileName, final long size, Long fid4Grid) {
		// Wraps goToDlInner with a save callback. When that callback is invoked with JSON o, the
		// attachment is copied through copy2CloudDiskAttachment, and the function "cb" on o is
		// then called with {"ok":true} on success or {"ok":false} on either error path. The size
		// is passed on as a decimal string.
		goToDlInner(getGActivityCached(), fileName, String.valueOf(size), url, fid4Grid, new IGcontext.JsonFunc() {
			public void exe(final JSONObject o) {
				Log.i(getLogTag(), "save2GcdCb invoke=========" + o.toString());
				
				RepModel.getInstance().copy2CloudDiskAttachment(attachmentId, fileName, null, new HcAsyncTaskPostExe<JsonElement>() {
					protected void ok(JsonElement data) {
						Log.i(getLogTag(), "in wbmaildetail save2GcdCb suc");
						JSONObject msg = new JSONObject();
						try {
							msg.put("ok", true);
						} catch (JSONException e) {
						}
						getGActivityCached().gapiExeJsonFunc(o, "cb", msg);
					}
					protected void ohterErr(int httpCode, Exception e) {
						Log.i(getLogTag(), "in wbmaildetail save2GcdCb fail");
						JSONObject msg = new JSONObject();
						try {
							msg.put("ok", false);
						} catch (JSONException e1) {
						}
						getGActivityCached().gapiExeJsonFunc(o, "cb", msg);
					}
					protected void statusCodeErr(ZentevioRestapiRes<JsonElement> ret) {
						Log.i(getLogTag(), "in wbmaildetail save2GcdCb fail");
						JSONObject msg = new JSONObject();
						try {
							msg.put("ok", false);
						} catch (JSONException e) {
						}
						getGActivityCached().gapiExeJsonFunc(o, "cb", msg);
					}
				});
			}
		});
	}
	
	/**
	 * Builds a file JSON of name, size and url, adding gcdFid only for grid files, and attaches
	 * the callback under "save2GcdCb". The extension then picks the picture or the file download
	 * activity. Any exception is logged and no screen opens.
	 */
	private void goToDlInner(GActivity gActivity, String fileName, String fileSize, String url, Long gcdFid, IGcontext.JsonFunc save2GcdCb) {
		 try{
			String ext = FileUtil.getInstance().getExt(fileName);
			JSONObject messageBody = new JSONObject();
			JSONObject fileJ = new JSONObject();
			fileJ.put("name", fileName);
			fileJ.put("size", fileSize);
			fileJ.put("url", url);
			if (gcdFid != null) {
				fileJ.put("gcdFid", gcdFid);
			}
			messageBody.put("file", fileJ);
			
			gActivity.gapiSetFuncToJson(messageBody, "save2GcdCb", save2GcdCb); 
			
			if(FileUtil.getInstance().isImage(ext)){
				gActivity.gapiSendMsgToProc(new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", null, messageBody, null, null));
			}else{
				gActivity.gapiSendMsgToProc(new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.FileDownloadActivity", null, messageBody, null, null));
			 }
		}catch(Exception e){
			Log.e(getLogTag(), "", e);
		}
	}
	 ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two request codes are handled. A send result copies the returned messages into
		// the held result and redraws only that section, and does nothing if the data or its
		// activityRet is null. An edit result rebuilds everything.
		switch (requestCode) {
			case requestCodeSendMsg: {
				if (data != null) {
					RepMsgSendActivity.ActivityRet activityRet = (RepMsgSendActivity.ActivityRet) data.getSerializableExtra("activityRet");
					if (activityRet != null) {
						RepModel.LoadReportDetailRet ret = activityRet.loadReportDetailRet;
						reportDetailRet.messages = ret.messages;
						refreshMessages();
					}
				}
				break;
			}
			case requestCodeEdit: {
				refreshSelf();
				break;
			}
			default: break;
		}
	}

	
	/**
	 * Clears the held result, the holder and the inflater, and also clears the copy in Options, so
	 * the next loadData must request fresh data. Detaching and then reattaching in two
	 * transactions makes the fragment's view be torn down and built again.
	 */
	public void refreshSelf() {
		vh = null;
		reportDetailRet = null;
		inflater = null;

		Options options = (Options) this.getArguments().getSerializable("options");
		options.reportDetailRet = null;
		
		FragmentTransaction tx = getGActivityCached().getSupportFragmentManager().beginTransaction();
		tx.detach(this);
		tx.commit();

		FragmentTransaction tx2 = getGActivityCached().getSupportFragmentManager().beginTransaction();
		tx2.attach(this);
		tx2.commit();
	}

	
	/**
	 * Returns null until data has been drawn, and again after refreshSelf; the host can read it
	 * once notifyDetailDataLoaded has been called.
	 */
	public RepModel.LoadReportDetailRet getReportDetailRet() {
		return reportDetailRet;
	}
}
