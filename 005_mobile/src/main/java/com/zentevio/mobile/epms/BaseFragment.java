/*
 * Base fragment that opens attachments, orders projects and renders HTML detail views. Opening an
 * attachment takes two steps: the server first copies it and returns a fid, then a JSON message
 * with the file's name, size and a URL built from that fid is sent to a picture or file download
 * activity. The same message carries a registered save2GcdCb function. When it is called, it opens
 * a folder selector, copies the attachment into the chosen folder and reports ok/cancel through
 * the caller's "cb" function.
 */
package com.zentevio.mobile.epms;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.library.component.detailview.DetailView;
import com.zentevio.mobile.library.component.detailview.WebViewCb;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.GFragment;
import com.zentevio.mobileapp.framework.IGcontext;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends GFragment {

	@Override
	public String getLogTag() {
		// Appending the runtime class name gives each subclass its own log tag.
		return "EPMS_GFRAGMENT" + ":" + this.getClass().getSimpleName();
	}

	protected BaseActivity getBaseActivity() {
		// Assumes the hosting activity is a BaseActivity; any other activity fails this cast.
		return (BaseActivity)this.getGActivityCached();
	}
	
	/**
	 * 打开或下载附件
	 * @param pCreatorUid 附件创建者Uid
	 * @param name 附件名称
	 * @param size 附件大小
	 * @param id 附件id
	 * @param isImg 是否图片
	 */
	public void openFile(final Long pCreatorUid, final String name,
			final Long size, final Long id, final boolean isImg) {
		// The server-side copy comes first because only the fid it returns is used for the
		// download URL; the original id is kept for the later save-to-folder copy.
		EpmsModel.getInstance().copy2AppAttachment(id, pCreatorUid,
				new OnFetchListener() {
					@Override
					public void onFetch(int posttype, Object obj) {
						// Parsing through BigDecimal accepts numeric strings in any form, e.g.
						// "12345", "12345.0" or "1.2345E4" all become 12345.
						String fid = ((Map) obj).get("fid").toString();
						BigDecimal big = new BigDecimal(fid);
						openFile(pCreatorUid, name, size, big.longValue(),
								id, isImg);
					}

					@Override
					public void ohterErr(int httpCode, Exception e) {
						// Transport errors are only logged, so the user gets no feedback.
						Log.i(getLogTag(), String.valueOf(e.getMessage()));
					}

					@Override
					public void statusCodeErr(ZentevioRestapiRes ret) {
						// A toast appears only for a non-null, non-zero status; status 0 or a
						// missing status is silent.
						if (ret.getStatus() != null
								&& ret.getStatus().intValue() != 0) {
							String tip;
							if (ret.getMsg() != null
									&& ret.getMsg().contains(
											"attachment is null")) {
								tip = "附件不存在";
							} else {
								tip = "业务异常：" + ret.getDescription() + ret;
								if (ret.getMsg() != null) {
									tip += ret.getMsg();
								}
							}
							Toast t = Toast.makeText(BaseApplication.getApp(),
									tip, Toast.LENGTH_SHORT);
							t.show();
						}

					}
				});

	}

	/**
	 * messageBody is shared: it holds the file info for the download activity and the save2GcdCb
	 * function that activity may call back.
	 */
	private void openFile(final Long pCreatorUid, String name, Long size,
			Long fid, final Long id, boolean isImg) {
		JSONObject messageBody = new JSONObject();
		JSONObject file = new JSONObject();
		try {
			file.put("name", name);
			file.put("size", size);
			// The URL points at the copied file (fid), not at the original attachment id.
			String url = EpmsConstants.genUrlForGcdFile(fid, true);
			file.put("url", url);
			messageBody.put("file", file);
			// param is the argument the download activity passes to save2GcdCb; it must hold a
			// "cb" function, which openFileReturn calls with the outcome.
			IGcontext.JsonFunc save2Gcd = new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject param) {
					Log.e(getLogTag(), "save attachment to gcd begin | messageBody: " + String.valueOf(messageBody));

					// 参数准备
					final GActivity parentActivity = (GActivity) getActivity();
					JSONObject toGcdJO = new JSONObject();
					try {
						toGcdJO.putOpt("selectorType", "folder");
						toGcdJO.putOpt("mode", "select");
						toGcdJO.putOpt("autoFlush", true);
						toGcdJO.putOpt("showNewFolder", 1);
						toGcdJO.putOpt("hideSharedFiles", true);

						// 回调准备
						IGcontext.JsonFunc select = new IGcontext.JsonFunc() {
							@Override
							public void exe(JSONObject result) {
								if (result != null) {
									// On cancel no copy is made; the outcome reported is ok=false,
									// cancel=true.
									boolean cancel = result.optBoolean("cancel", false);
									if(cancel) {
										openFileReturn(param, false, cancel);
									} else {
										// optLong yields 0 when "id" is absent, so a missing or
										// non-positive folder id goes to the "目录错误" branch.
										Long dirId = result.optJSONObject("folder").optLong("id");
										if (dirId > 0) {
											// The copy uses the original attachment id. Every
											// outcome (success, transport error, status error)
											// toasts and then calls openFileReturn, so the caller
											// always receives its callback.
											TaskModel.getInstance().copy2CloudDiskAttachment(pCreatorUid, EpmsConstants.appName, dirId, id, name, new OnFetchListener() {
												@Override
												public void onFetch(int posttype, Object obj) {
													Toast.makeText(getBaseActivity(),getString(R.string.save_success),Toast.LENGTH_LONG).show();
													openFileReturn(param, true, cancel);
												}
			
												@Override
												public void ohterErr(int httpCode, Exception e) {
													Toast.makeText(getBaseActivity(),getString(R.string.save_failed),Toast.LENGTH_LONG).show();
													openFileReturn(param, false, cancel);
												}
			
												@Override
												public void statusCodeErr(ZentevioRestapiRes ret) {
													Toast.makeText(getBaseActivity(),getString(R.string.save_failed),Toast.LENGTH_LONG).show();
													openFileReturn(param, false, cancel);
												}
											});
										} else {
											Toast.makeText(getBaseActivity(),"目录错误",Toast.LENGTH_LONG).show();
											openFileReturn(param, false, cancel);
										}

									}
								}
							}
			
						};
						// select must be registered in toGcdJO before the selector is launched,
						// because the selector calls it with its result.
						parentActivity.gapiSetFuncToJson(toGcdJO, "select", select);
						
						IGcontext.ProcParam toGcdSelector = new IGcontext.ProcParam("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", "", toGcdJO, null, null);
						gapiSendMsgToProc(toGcdSelector);
						
					} catch (JSONException e) {
						Log.e(getLogTag(), "contruct toGcdJO error: " + e.getMessage());
					}
					
					
				}

			};

			// Registration has to happen before messageBody is sent below. If building the JSON
			// throws, the error is only logged and the activity is still launched with whatever
			// messageBody holds.
			getBaseActivity().gapiSetFuncToJson(messageBody, "save2GcdCb",
					save2Gcd);

		} catch (Exception e) {
			Log.i(getLogTag(), String.valueOf(e.getMessage()));
		}
		// isImg only chooses between the picture viewer and the generic file download activity;
		// both receive the same messageBody.
		if (isImg) {
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
					"", messageBody, null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		} else {
			IGcontext.ProcParam p = new IGcontext.ProcParam(
					"com.zentevio.mobile.commons.activity.local.FileDownloadActivity",
					"", messageBody, null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		}

	}

	/**
	 * 回调save function
	 */
	private void openFileReturn(JSONObject param, boolean ok, boolean cancel) {
		JSONObject cbparam;
		try {
			cbparam = new JSONObject();
			// ok is true only after a successful copy. ok=false with cancel=false therefore means
			// a failure.
			cbparam.put("ok", ok);
			cbparam.put("cancel", cancel);
			getBaseActivity().gapiExeJsonFunc(param, "cb", cbparam);
		} catch (JSONException je) {
			Log.e(getLogTag(), je.toString());
		}
	}

	/**
	 * <li>判断相同父子项目, 子项目放父项目下面</li>
	 * <li>不同子项目，比较父项目的排序</li>
	 * <li>相同order,相同的返回0, 否则大order返回1, 小order返回-1</li>
	 * 
	 * @param lp
	 *            左比较项目
	 * @param rp
	 *            右比较项目
	 * @return int
	 */
	public int compare(Project lp, Project rp) {
		// Equal ids give 0 before any parent or order checks.
		if (lp.getId().equals(rp.getId())) {
			return 0;
		}
		// If isParent holds for (lp, rp), lp sorts first; the reverse check puts rp first, keeping
		// related projects together.
		if (EpmsConstants.isParent(lp.getId(), rp.getId())) {
			return -1;
		}
		if (EpmsConstants.isParent(rp.getId(), lp.getId())) {
			return 1;
		}

		// Unrelated projects compare by their root projects. A null root id means the project is
		// itself the root. Otherwise the root must be loadable from ProjectModel.
		Long lpRootId = EpmsConstants.getRootPid(lp.getId());
		Long rpRootId = EpmsConstants.getRootPid(rp.getId());
		Project lpRootProject, rpRootProject;
		if (lpRootId == null) {
			lpRootProject = lp;
		} else {
			lpRootProject = ProjectModel.getInstance().getProject(lpRootId);
		}
		if (rpRootId == null) {
			rpRootProject = rp;
		} else {
			rpRootProject = ProjectModel.getInstance().getProject(rpRootId);
		}

		// Root show orders are compared as short values. Equal orders tie, so projects under the
		// same root return 0. For example, root orders 3 and 5 give -1.
		if (lpRootProject.getpShowOrder() == rpRootProject.getpShowOrder()
				|| lpRootProject.getpShowOrder().shortValue() == rpRootProject
						.getpShowOrder().shortValue())
			return 0;
		if (lpRootProject.getpShowOrder().shortValue() > rpRootProject
				.getpShowOrder().shortValue()) {
			return 1;
		} else {
			return -1;
		}

	}

	public void showWebView(String content, final WebView webview) {
		DetailView.Options detailViewO = new DetailView.Options();
		detailViewO.activity = getBaseActivity();
		detailViewO.bodyMarginBottom = 0;
		detailViewO.bodyMarginTop = 0;
		// Blank or null content becomes an empty page.
		if (StringUtils.isNotBlank(content)) {
			detailViewO.initHtml = content;
		} else {
			detailViewO.initHtml = "";
		}
		detailViewO.webView = webview;
		detailViewO.zoom = true;

		detailViewO.webViewCb = new WebViewCb() {

			@Override
			public void imgClick(DetailView detailView,
					Map<String, String> attrs) {
				try {
					JSONObject imgMessage = new JSONObject();
					JSONObject file = new JSONObject();
					// Inline images have no known name or size, so the name is empty and the size
					// is 0; only the src is used as the URL.
					file.put("name", "");
					file.put("size", 0);
					file.put("url", attrs.get("src"));
					imgMessage.put("file", file);
					getBaseActivity().gapiSendMsgToProcFade(
							new IGcontext.ProcParam(
									"com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity",
									null, imgMessage, null, null));
				} catch (Exception ex) {
					Log.e(getLogTag(), "", ex);
				}
			}

			@Override
			public void doRefresh() {

			}

			@Override
			public void ready(DetailView detailView) {
				// The WebView becomes visible only once DetailView reports ready; then the page's
				// concurrent init is marked complete and the "loading" alert is hidden.
				webview.setVisibility(View.VISIBLE);
				getBaseActivity().gapiGetConcurrentInitHelper().setAllReady(
						true);
				getBaseActivity().gapiHideLoadingAlert("loading");
			}
		};

		// Constructing DetailView applies the options; the instance itself is not kept.
		new DetailView(detailViewO);
	}

}
