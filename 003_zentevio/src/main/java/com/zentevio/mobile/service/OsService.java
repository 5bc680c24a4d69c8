/*
 * Dispatches named events in onNotify to handlers that read or change app state and answer through
 * gapiExeJsonFunc(messageBody, "cb", result). Login-app check, departments, staff and company
 * fetch remote data asynchronously and answer only from their success callbacks; their error
 * callbacks log or do nothing, so the caller gets no reply then. Cookie, session key and user info
 * lookups answer at once from local state. The attendance events save a setting and either notify
 * OsMainActivity or start or stop location posting. Unmatched event ids are ignored, and onDestroy
 * tears down PostLocationSingleton.
 */
package com.zentevio.mobile.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.Staff;
import com.zentevio.mobile.contact.domain.UserInfo;
import com.zentevio.mobile.contact.domain.gson.DeletedStaffs;
import com.zentevio.mobile.contact.domain.gson.Departments;
import com.zentevio.mobile.contact.domain.gson.UserInfos;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.home.activity.local.OsMainActivity;
import com.zentevio.mobile.home.model.OsModel;
import com.zentevio.mobile.location.PostLocationSingleton;
import com.zentevio.mobile.msgcenter.activity.local.MsgCenterMainFrag;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.PlatformUtil;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.BaseAppService;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.util.ConvertUtil;
import com.zentevio.util.HttpClient;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OsService extends BaseAppService {

	/**
	 * Unchecked warnings come from the Map casts in the loadCompany handler.
	 */
	@SuppressWarnings("unchecked")
    @Override
    protected void onNotify(final String eventId, final JSONObject messageBody) {
		if ("userLoginAppCheck".equals(eventId)) {
		    // 第三方应用授权
            String client_id = messageBody.optString("client_id");
            String state = messageBody.optString("state");
            // optString already gives "" for a missing key; a blank state is also made "" so the
            // request always sends an empty rather than whitespace value.
            if (StringUtils.isBlank(state)) {
                state = "";
            }

            String url = BaseApplication.httpCommonHost() + "/auth/ajaxUserLoginAppCheck";
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("client_id", client_id);
            parameters.put("state", state);

            // Anonymous TypeToken subclass keeps the generic type, so the response decodes as
            // ZentevioRestapiRes with a JsonObject payload.
            TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {};
            HttpClient hc = HcFactory.getGlobalHc();
            // Only ok is overridden, so a reply is sent only when the request succeeds.
            hc.postAsyn(url, parameters, typeToken,  new HcAsyncTaskPostExe<JsonObject>() {

                @Override
                public void ok(
                        JsonObject data) {
                    try {
                        JSONObject ret = new JSONObject();
                        // A missing "method_invoke_key" or "state" field throws inside the try,
                        // which is logged, and no reply is sent.
                        ret.put("method_invoke_key", data.get("method_invoke_key").getAsString());
                        ret.put("state", StringUtils.trimToEmpty(data.get("state").getAsString()));
                        gapiExeJsonFunc(messageBody, "cb", ret);
                    } catch (Exception e) {
                        Log.e(getLogTag(), "", e);
                    }
                }
            });
		} else if ("os.repeatLogin".equals(eventId)){
		//用户重复登录时
			try {
				LoginManager.getInstance().goToLogin4OsService(this);
			} catch (JSONException e) {
				Log.e(getLogTag(), "", e);
			}
		} else if ("os.fireSoundVibrate".equals(eventId)) {
			PlatformUtil.fireSoundVibrate(OsService.this);
		} else if ("os.loadDepartmentList".equals(eventId)) {
			// Both error callbacks are empty, so a failed fetch leaves the caller without a reply.
			ContactModel.getInstance().loadDepartmentList(new OnFetchListener() {

				@Override
				public void onFetch(int posttype, Object obj) {
					try {
						Departments departments= (Departments) obj;
						List<Department> deps = departments.getDepartments();

						JSONObject ret = new JSONObject();
						JSONArray jdepartments = new JSONArray();
						// A null department list still gets a reply, with an empty array.
						if (deps != null) {
							for (int i=0; i<deps.size(); i++) {
								Department dep = deps.get(i);
								jdepartments.put(i, dep.toJSONObject());
							}
						}
						ret.put("departments", jdepartments);
						gapiExeJsonFunc(messageBody, "cb", ret);
					} catch (Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
				}

				@Override
				public void ohterErr(int httpCode, Exception e) {
				}
			}, LoginManager.getInstance().getLoginCtx());
		} else if ("os.loadStaffs".equals(eventId)) {
			// Two-stage fetch: the deleted staff are loaded only after the staff list arrives, and
			// one reply carries both.
			ContactModel.getInstance().loadStaffList(new OnFetchListener() {

				@Override
				public void ohterErr(int httpCode, Exception e) {
					Log.e(getLogTag(), "loadStaffList fail unknow err");
				}

				@Override
				public void onFetch(int posttype, final Object staffList) {
				    ContactModel.getInstance().loadDeletedStaffs(new OnFetchListener() {

				        @Override
                        public void onFetch(int posttypeOrdinal, Object deletedStaffsObj) {

				            DeletedStaffs deletedStaffs = (DeletedStaffs)deletedStaffsObj;

		                    try {
		                        List<Staff> staffs = new ArrayList<Staff>();
		                        // Copied into a new list so the loop below reads a local list.
		                        staffs.addAll(((UserInfos) staffList).getUserInfos());
		                        JSONObject ret = new JSONObject();

		                        JSONArray jstaffs = new JSONArray();
		                        for (int i=0; i<staffs.size(); i++) {
		                            JSONObject jsonObject;
		                            Staff s = staffs.get(i);
		                            jsonObject = s.toJSONObject();
		                            // Entries from the staff list are marked userStatus 1; deleted
		                            // entries below get 0.
		                            jsonObject.put("userStatus", 1);
		                            jstaffs.put(i, jsonObject);
		                        }

		                        // A null deleted-staff result still replies with the staff list
		                        // alone; if that fetch fails, its error callbacks only log, and no
		                        // reply is sent.
		                        if (deletedStaffs != null && deletedStaffs.getUserInfos() != null) {
                                    for (Contact d : deletedStaffs.getUserInfos()) {
                                        JSONObject jsonObject = d.toJSONObject();
                                        jsonObject.put("userStatus", 0);
                                        // put without an index appends, so with 3 staff and 2
                                        // deleted entries the deleted ones land at indexes 3 and
                                        // 4.
                                        jstaffs.put(jsonObject);
                                    }
                                }

		                        ret.put("staffs", jstaffs);
		                        Log.i(getLogTag(), "give-- loadStaffList");
		                        gapiExeJsonFunc(messageBody, "cb", ret);
		                    } catch (Exception e) {
		                        Log.e(getLogTag(), "", e);
		                    }
                        }

                        @Override
                        public void statusCodeErr(ZentevioRestapiRes ret) {
                            Log.e(getLogTag(), ret.getMsg());
                        }

                        @Override
                        public void ohterErr(int httpCode, Exception e) {
                            Log.e(getLogTag(), "loadDeletedStaffsFail");
                        }

				    }, LoginManager.getInstance().getLoginCtx());
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
					Log.e(getLogTag(), ret.getMsg());
				}
			}, LoginManager.getInstance().getLoginCtx());
		} else if ("os.loadCompany".equals(eventId)) {
			ContactModel.getInstance().loadCompany(new OnFetchListener() {
				@Override
				public void onFetch(int posttype, Object obj) {
					try {
						JSONObject ret = new JSONObject();

						Map<String, Object> companys = (Map<String, Object>) obj;
						// Without a "company" key the reply is an empty object.
						if (companys.get("company") != null) {
						    Map<String, Object> company = (Map<String, Object>) companys.get("company");
						    UserInfo user = new UserInfo();
						    // convert2Bean fills user from the map first; userId and userStatus
						    // are then overwritten explicitly.
						    ConvertUtil.convert2Bean(company, user, true);
						    // userId 可能是小数形式，先转成 long
						    BigDecimal id = new BigDecimal(company.get("userId").toString());
						    long userId = id.longValue();
						    user.setUserId(userId);
						    user.setUserStatus((byte) 1);

					        // The company is sent as a Gson JSON string, not a nested JSON object.
					        ret.put("company", MobileJsonUtil.getGson().toJson(user));
						}

						Log.i(getLogTag(), "give-- loadCompany");
						gapiExeJsonFunc(messageBody, "cb", ret);
					} catch (Exception e) {
						Log.e(getLogTag(), "", e);
					}
				}

				@Override
				public void statusCodeErr(ZentevioRestapiRes ret) {
				}

				@Override
				public void ohterErr(int httpCode, Exception e) {
				}
			}, LoginManager.getInstance().getLoginCtx());
		} else if ("os.authGet".equals(eventId)) {
			try {
				JSONObject ret = new JSONObject();
				HttpClient hc = HcFactory.getGlobalHc();
				// Cookies are matched on the domain with a leading dot; if either is absent,
				// getValue throws and no reply is sent.
				Cookie sessionCookie = hc.findCookie(hc.getCookies(), "GSESSIONID", "." + BaseApplication.getDomain());
				Cookie loginTicketCookie = hc.findCookie(hc.getCookies(), "loginTicket", "." + BaseApplication.getDomain());
				ret.put("GSESSIONID", sessionCookie.getValue());
				ret.put("loginTicket", loginTicketCookie.getValue());
				gapiExeJsonFunc(messageBody, "cb", ret);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
		} else if ("os.keyGet".equals(eventId)) {
			// ret is built outside the try so the catch can still reply, with an empty object if
			// the key lookup failed.
			JSONObject ret = new JSONObject();
			try {
				ret.put("key", SessionKeyMaganer.getInstance().getKey());
				gapiExeJsonFunc(messageBody, "cb", ret);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);

				gapiExeJsonFunc(messageBody, "cb", ret);
			}
		} else if ("os.loginUserInfoGet".equals(eventId)) {
			JSONObject ret = new JSONObject();
			try {
				// Any null along this chain is caught, and the catch replies with an empty object,
				// so the caller always gets a callback.
				ret.put("loginUserInfo", LoginManager.getInstance().getLoginCtx().getUserInfo().toJSONObject());
				gapiExeJsonFunc(messageBody, "cb", ret);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);

				gapiExeJsonFunc(messageBody, "cb", ret);
			}
		} else if ("os.attendance.signInNotify.on".equals(eventId)) {
		    // 考勤设置 - 签到提醒 - 开
		    OsModel.getInstance().setKqSignInNotify(true);
		    Intent intent = new Intent();
            // Tells OsMainActivity to refilter messages after the notify setting changes.
            intent.putExtra("eventId", MsgCenterMainFrag.EVENTID_REFILTER_MSGS);
            gapiSendMsgQuitely(OsMainActivity.class.getName(), intent);
            System.out.println("os.attendance.signInNotify.on");
        } else if ("os.attendance.signInNotify.off".equals(eventId)) {
            // 考勤设置-签到提醒-关
            OsModel.getInstance().setKqSignInNotify(false);
            Intent intent = new Intent();
            intent.putExtra("eventId", MsgCenterMainFrag.EVENTID_REFILTER_MSGS);
            gapiSendMsgQuitely(OsMainActivity.class.getName(), intent);
            System.out.println("os.attendance.signInNotify.off");
        } else if ("os.attendance.postLocation.on".equals(eventId)) {
            // 考勤设置-后台上传定位-开
            System.out.println("os.attendance.postLocation.on");
            // commit writes synchronously, so the stored "on" is in place before the job starts.
            SharedPreferences attendanceSp = getSharedPreferences("attendance", MODE_PRIVATE);
            SharedPreferences.Editor edit = attendanceSp.edit();
            edit.putString("attendance.postlocation", "on");
            edit.commit();
            PostLocationSingleton.startByService();
        } else if ("os.attendance.postLocation.off".equals(eventId)) {
            // 考勤设置-后台上传定位-关
            System.out.println("os.attendance.postLocation.off");
            // MODE_PRIVATE is 0, so this opens the same "attendance" preferences the "on" handler
            // uses.
            SharedPreferences attendanceSp = getSharedPreferences("attendance", 0);
            SharedPreferences.Editor edit = attendanceSp.edit();
            edit.putString("attendance.postlocation", "off");
            edit.commit();
            // The "off" value is committed before location posting stops.
            PostLocationSingleton.stopByService();
        }
	}

    @Override
    public void onDestroy() {
        // The location singleton is destroyed before the base class runs its own teardown.
        PostLocationSingleton.destroy();
        super.onDestroy();
    }
}
