/*
 * Base class for CRM fragments. It supplies the log tag and the activity inflater, and opens
 * record attachments. openFile first copies the attachment into app storage and reads the new fid.
 * It then launches an image or file viewer with the file's name, size and URL. That message body
 * also holds a save2GcdCb callback: when called, it opens a folder selector, saves the attachment
 * into the chosen folder through RecordModel, and reports ok and cancel back through the caller's
 * cb.
 */
package com.zentevio.mobile.crm;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.zentevio.mobile.crm.record.RecordModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.GActivity;
import com.zentevio.mobileapp.framework.GFragment;
import com.zentevio.mobileapp.framework.IGcontext;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends GFragment {
	@Override
	public String getLogTag() {
		return "CRM_GFRAGMENT:" + this.getClass().getSimpleName();
	}

	/**
	 * CRM layouts hold &lt;fragment&gt; tags that the code looks up in the activity's
	 * FragmentManager, so they are inflated with the activity's inflater, which adds them there.
	 */
	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		return getActivity().getLayoutInflater();
	}

	protected BaseActivity getBaseActivity() {
		// The host must be a BaseActivity subclass, or this cast throws ClassCastException.
		return (BaseActivity) getGActivityCached();
	}

	public void openFile(final String name, final Long size, final Long id, final boolean isImg) {
		// 复制附件到副本空间
		CrmModel.getInstance().copy2AppRecordAttachment(id, new OnFetchListener() {
			@Override
			public void statusCodeErr(ZentevioRestapiRes arg0) {	}

			@Override
			public void ohterErr(int arg0, Exception arg1) {
				Log.i(getLogTag(), String.valueOf(arg1.getMessage()));
			}

			@Override
			public void onFetch(int arg0, Object arg1) {
				// Gson turns numbers inside a Map<String,Object> into Double, so an fid of
				// 123456789 comes back as "1.23456789E8". BigDecimal parses that form, and
				// longValue turns it back into 123456789.
				String fid = ((Map<String, Object>) arg1).get("fid").toString();
				BigDecimal bigfid = new BigDecimal(fid);
				openFile(name, size, bigfid.longValue(), id, isImg);
			}
		});
	}

	private void openFile(final String name, final Long size, final Long fid, final Long id, final boolean isImg) {
		final JSONObject messageBody = new JSONObject();
		final JSONObject file = new JSONObject();
		try {
			file.put("name", name);
			file.put("size", size);
			String url = CrmConstants.genUrlForGcdFile(fid, true);
			file.put("url", url);
			messageBody.put("file", file);

			// 将附件保存到个人网盘
			getBaseActivity().gapiSetFuncToJson(messageBody, "save2GcdCb", new IGcontext.JsonFunc() {
				
				public void exe(final JSONObject param) {
					Log.e(getLogTag(), "save attachment to gcd begin | messageBody: " + messageBody);
					final GActivity parentActivity = (GActivity) getActivity();

					
					new JSONObject();
					JSONObject toGcdJO;
					toGcdJO = new JSONObject();

					try {
						toGcdJO.putOpt("selectorType", "folder");
						toGcdJO.putOpt("mode", "select");
						toGcdJO.putOpt("autoFlush", true);
						toGcdJO.putOpt("showNewFolder", 1);
						toGcdJO.putOpt("hideSharedFiles", true);
						// 回调选中要保存的目录
						parentActivity.gapiSetFuncToJson(toGcdJO, "select", new IGcontext.JsonFunc() {

							public void exe(final JSONObject result) {
								// A null result is dropped, and the viewer's cb is not called.
								if (result != null) {
									boolean cancel = result.optBoolean("cancel", false);
									//调用http接口save file 到个人网盘
									if (cancel) {
										// A cancelled selection reports ok=true and cancel=true.
										openFileReturn(param, true, cancel);
									} else {
										// A non-cancelled result must contain a folder object. A
										// missing id reads as 0 and falls into the invalid-folder
										// branch.
										Long dirId = result.optJSONObject("folder").optLong("id");
										if (dirId > 0) {
											RecordModel.getInstance().save2GcdRecordAttachment(id, dirId, new OnFetchListener() {

												@Override
												public void statusCodeErr(ZentevioRestapiRes arg0) {
													Toast.makeText(getBaseActivity(), getString(R.string.save_failed), Toast.LENGTH_LONG).show();
													openFileReturn(param, false, cancel);
												}

												@Override
												public void ohterErr(int arg0, Exception arg1) {
													Toast.makeText(getBaseActivity(), getString(R.string.save_failed), Toast.LENGTH_LONG).show();
													openFileReturn(param, false, cancel);
												}

												@Override
												public void onFetch(int arg0, Object arg1) {
													Toast.makeText(getBaseActivity(), getString(R.string.save_success), Toast.LENGTH_LONG).show();
													openFileReturn(param, true, cancel);
												}
											});
										} else {
											Toast.makeText(getBaseActivity(), "目录错误", Toast.LENGTH_LONG).show();
											openFileReturn(param, false, cancel);
										}
									}

								}
							}
						});
						//打开选择目录窗口
						IGcontext.ProcParam toGcdSelector = new IGcontext.ProcParam("com.zentevio.mobile.gcd2.activity.GcdSelectorActivity", "", toGcdJO, null, null);
						gapiSendMsgToProc(toGcdSelector);

					} catch (JSONException e2) {
						Log.e(getLogTag(), "contruct toGcdJO error: " + e2.getMessage());
					}
				}
			});
		} catch (Exception e) {
			// When building the body fails, the error is only logged, and the viewer below still
			// opens with whatever the body holds so far.
			Log.i(getLogTag(), e.getMessage());
		}

		// isImg picks between the picture viewer and the generic file viewer. Both get the same
		// message body.
		if (isImg) {
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.PicDownloadLocalActivity", "", messageBody, null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		} else {
			IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.commons.activity.local.FileDownloadActivity", "", messageBody, null, null);
			getBaseActivity().gapiSendMsgToProc(p);
		}
	}
	
	/**
	 * Sends {ok, cancel} to the function stored under "cb" in the viewer's request.
	 */
	private void openFileReturn(JSONObject param, boolean ok, boolean cancel){
		try {
			JSONObject cbparam = new JSONObject();
			cbparam.put("ok", ok);
			cbparam.put("cancel", cancel);
			getBaseActivity().gapiExeJsonFunc(param, "cb", cbparam);
		} catch (JSONException e1) {
			Log.e(getLogTag(), e1.toString());
		}
	}
}
