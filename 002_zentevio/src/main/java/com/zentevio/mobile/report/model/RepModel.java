/*
 * Client for the report module. Each request method puts its arguments into a parameter map and
 * appends a path to the report host prefix. It then passes both to the global HTTP client's
 * asynchronous post, along with a TypeToken that names the nested result holder for the response
 * data. Lists, arrays and nested forms are turned into JSON strings first, so the server receives
 * each of them as one text parameter. Staff loading goes through the app context's message channel
 * instead of HTTP. The SSO check blocks its caller for up to five seconds. One shared instance is
 * handed out by getInstance and dropped by destroyModel.
 */
package com.zentevio.mobile.report.model;

import android.util.Log;

import com.zentevio.mobile.report.RepUtil;
import com.zentevio.mobile.report.domain.Attachment;
import com.zentevio.mobile.report.domain.CompValue;
import com.zentevio.mobile.report.domain.Component;
import com.zentevio.mobile.report.domain.IndexReport;
import com.zentevio.mobile.report.domain.Message;
import com.zentevio.mobile.report.domain.Report;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.domain.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.HcSyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseGappModel;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模型类 负责服务端接口的调用
 */
public class RepModel extends BaseGappModel {

	/**
	 * Lazily created shared instance; destroyModel resets it to null so the next getInstance
	 * builds a fresh model.
	 */
	private static RepModel instance=null;
	/**
	 * Set to true only by the second SSO callback and never reset on this instance, which lets
	 * doSsoSynQuitely skip the network round trip once it has succeeded; a new instance starts
	 * again at false.
	 */
	private boolean doSso = false;
	
	/**
	 * Read once when the instance is built, so every request uses the host that httpCommonHost
	 * returned at that moment until destroyModel replaces the instance; with host H, saveReport
	 * posts to H/report/report/saveReport.json.
	 */
	public final String url_prifix = BaseApplication.httpCommonHost()+"/report";
	
	/**
	 * 
	 * @param tid 模板ID
	 * @param hcAsyncTaskPostExe 回调类
	 */
	public void loadTemple(Long tid , HcAsyncTaskPostExe<Map<String,JsonObject>> hcAsyncTaskPostExe){
		String url = url_prifix+"/temple/loadTemple.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tid", tid);
		
		// The anonymous TypeToken subclass keeps the full generic type, so the response data is
		// parsed into a map of JsonObject values rather than untyped maps.
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String,JsonObject>>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Response data of getLeftMenu, filled field by field from two template lists in the server's
	 * reply.
	 */
	public static class GetLeftMenuRet implements Serializable{
		private static final long serialVersionUID = 3919119071179836110L;
		public List<Temple> myTempleList; 
		public List<Temple> authTempleList; 
	}
	
	/**
	 * 获取用户有权限查看的有效表格模板
	 * @param hcAsyncTaskPostExe 回调类
	 */
	public void getLeftMenu(final HcAsyncTaskPostExe<GetLeftMenuRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/temple/getLeftMenu.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		// The parameter map is empty, so nothing the caller passes selects which templates come
		// back.
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<GetLeftMenuRet>>() {}, hcAsyncTaskPostExe);
	}

	/**
	 * Response data of loadDraftReport: one page of draft reports, a total count and template
	 * names keyed by string.
	 */
	public static class LoadDraftReportRet implements Serializable{
		private static final long serialVersionUID = -6361828220490154137L;
		public Map<String,String> templeNames;
		public List<Report> reports;
		public Long count;
	}
	
	/**
	 * 加载草稿箱里草稿数据
	 * @param start 起始行
	 * @param pageSize  页大小
	 * @param hcAsyncTaskPostExe 回调函数
	 */
	public void loadDraftReport(long start, int pageSize, HcAsyncTaskPostExe<LoadDraftReportRet> hcAsyncTaskPostExe) {
		String url = url_prifix+"/report/loadDraftReport.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Paging is by start row and page size; start 20 with pageSize 10 asks for rows 20 to 29.
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<LoadDraftReportRet>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Response data of loadMyReport; unlike most of its neighbours it is not Serializable.
	 */
	public static class LoadMyReportRet{
		public List<Report> reports;
		public Long count;
		
	}

	/**
	 * 查看某张表上传的的报表数据
	 * @param start 起始行
	 * @param pageSize 页大小
	 * @param templeId 表ID
	 * @param hcAsyncTaskPostExe 回调函数
	 */
	public void loadMyReport(Long start, int pageSize, Long templeId, HcAsyncTaskPostExe<LoadMyReportRet> hcAsyncTaskPostExe) {
		String url = url_prifix+"/report/loadMyReport.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		parameters.put("templeId", templeId);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<LoadMyReportRet>>() {}, hcAsyncTaskPostExe);
	}
	
	public static class TheConsultReportRet{
		public Temple temple;
		public List<IndexReport> reports;
		public List<Long> allTempleUsers;
		public List<Long> unSubUids;
		public Map<Long,String> userNames;
		public Long unSubNum;
		public List<Long> showUnSubUids;
		public List<IndexReport> allSubReports;
		public String[] theLastPeriod;
		public Map<Long,UserInfo> allUserInfos;
	}
	
	/**
	 * 
	 * @param tid 表ID
	 * @param intrinsicPeriod 时间段
	 * @param start 起始行
	 * @param pageSize 页大小
	 */
	public void loadTheConsultReport(Long tid, Date[] intrinsicPeriod, Long start, Integer pageSize, HcAsyncTaskPostExe<TheConsultReportRet> hcAsyncTaskPostExe) {
		String url = url_prifix+"/report/loadTheConsultReport.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("start", start);
		parameters.put("pageSize", pageSize);
		parameters.put("tid", tid);
		
		// The period is optional here: a null array leaves the parameter out, while a given one is
		// converted by RepUtil.intrinsic2period and sent as its JSON text.
		if(intrinsicPeriod!=null){
			parameters.put("period", MobileJsonUtil.getGson().toJson(RepUtil.intrinsic2period(intrinsicPeriod)));
		}
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<TheConsultReportRet>>() {}, hcAsyncTaskPostExe);
		
	}

	/**
	 * The period arrives already as strings, so it is serialized directly without the
	 * intrinsic2period conversion that saveReport applies.
	 */
	public void sendRemindMessage(Long tid, Long toUid, String[] period, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe) {
		String url = url_prifix+"/report/sendRemindMessage.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tid", tid);
		parameters.put("toUid", toUid);
		parameters.put("period", MobileJsonUtil.getGson().toJson(period));
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);
	}
	
	
	public void deleteReport(final Long rid, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe) {
		String url = url_prifix+"/report/deleteReport.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("rid", rid);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Response data of loadReportDetail, combining the template, the report, its messages,
	 * attachments, versions, component values and components with status text.
	 */
	public static class LoadReportDetailRet implements Serializable{
		private static final long serialVersionUID = -1823731782630981615L;
		
		public Temple temple;
		public Report report;
		public List<Message> messages;
		public List<Attachment> attachments;
		public List<Report> allVersions;
		public List<CompValue> compValueList;
		public List<Component> componentList;
		public String msg;
		public String status;
		public String senderName;
	}
	
	/**
	 * 
	 * @param rid 报表ID
	 * @param tid 表ID
	 * @param period 时间段
	 * @param owner 拥有者
	 * @param pageSize 页大小
	 */
	public void loadReportDetail(Long rid, Long tid, String[] period, Long owner,Integer pageSize,	HcAsyncTaskPostExe<LoadReportDetailRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/report/loadReportDetail.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		// A report id takes precedence: when rid is given only it and pageSize are sent, otherwise
		// the report is identified by template, period and owner together.
		if(rid!=null){
			parameters.put("rid", rid);
		}
		else{
			parameters.put("tid", tid);
			parameters.put("period", MobileJsonUtil.getGson().toJson(period));
			parameters.put("owner", owner);
		}
		parameters.put("pageSize", pageSize);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<LoadReportDetailRet>>() {}, hcAsyncTaskPostExe);
		
	}
	
	/**
	 * 
	 * @param attachmentId 打开的文件ID
	 * @param fileIds 选中的云附件ID数组
	 */
	public void copy2AppAttachment(Long attachmentId, List<Long> fileIds, HcAsyncTaskPostExe<Copy2AppAttachmentRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/attach/copy2AppAttachment.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		// The opened file id and the selected cloud file ids are each optional and left out when
		// null, so the server receives only what the caller supplied.
		if(attachmentId != null){
			parameters.put("fid", attachmentId);
		}
		if(fileIds!=null){
			parameters.put("fids", MobileJsonUtil.getGson().toJson(fileIds));
		}
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Copy2AppAttachmentRet>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * 
	 * @param attachmentId 文件ID
	 * @param name 文件名
	 * @param pid 父ID
	 */
	public void copy2CloudDiskAttachment(final Long attachmentId, final String name, Long pid, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe){
		String url = url_prifix+"/attach/copy2CloudDiskAttachment.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fid", attachmentId);
		parameters.put("name", name);
		parameters.put("pid", pid);
		
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * 加载员工信息
	 */
	public void loadStaffs(final AsyncTaskPostExe<Map<Long,UserInfo>> asyncTaskPostExe){
		// Body of the message to the host app; the callback reference is stored in it under the
		// key cb before sending.
		JSONObject staffMessageBody = new JSONObject();
		
		final IGcontext gcontext = BaseApplication.getApp().getApplicationAsGcontext();
		
		// Runs when the host app answers. It parses each entry of the staffs array into a UserInfo
		// keyed by user id, so a repeated id keeps the later entry, and then passes the finished
		// map to the caller's callback. Nothing here sets a timeout.
		gcontext.gapiSetFuncToJson(staffMessageBody,"cb", new IGcontext.JsonFunc() {
			@Override
			public void exe(JSONObject json) {
				JSONArray staffs = json.optJSONArray("staffs");
				Map<Long,UserInfo> ret = new HashMap<Long,UserInfo>();
				int count = staffs.length();
				for (int i = 0; i < count; i++) {
					JSONObject staff = staffs.optJSONObject(i);
					UserInfo user = MobileJsonUtil.getGson().fromJson(staff.toString(), UserInfo.class);
					ret.put(user.getUserId(), user);
				}
				asyncTaskPostExe.runExecute(ret);
			}
		});
		
		// The message is sent only after the callback has been stored in the body, so the reply
		// can be routed back to it.
		gcontext.gapiSendMsgToApp(new IGcontext.AppParam(IGcontext.AppParam.NAME_OS,"os.loadStaffs", staffMessageBody));
	}
	
	public void sendMessage(Long rid,String msg, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe){
		String url = url_prifix+"/report/sendMessage.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("rid", rid);
		parameters.put("msg", msg);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);
		
	}
	
	
	/**
	 * One entry of the template drop-down: the template, its components and its last period as
	 * strings.
	 */
	public static class TempleDropListItem implements Serializable{
		private static final long serialVersionUID = 3462833536597045643L;
		public Temple             temple          ;
		public List<Component>   component        ;
		public String[]          lastPeriod      ;
	}
	
	/**
	 * 加载上报表格时选择表下拉框
	 */
	public void getTempleDropList(final HcAsyncTaskPostExe<Map<String,List<TempleDropListItem>>> hcAsyncTaskPostExe){
		String url = url_prifix+"/temple/getTempleDropList.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<Map<String,List<TempleDropListItem>>>>() {}, hcAsyncTaskPostExe);
		
	}
	
	
	/**
	 * 删除附件
	 * @param aid 附件ID
	 * @param rid 报表ID
	 */
	public void deleteAttachment(Long aid, Long rid, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe){
		String url = url_prifix+"/attach/deleteAttachment.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("aid", aid);
		parameters.put("rid", rid);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);

	}
	
	/**
	 * Response data of both upload calls, wrapping the attachment record the server returns.
	 */
	public static class UploadSucRet {
		public Attachment attachment;
	}
	
	/**
	 * 上传成功
	 * @param fid 文件在手机里面的ID
	 * @param fileid 文件在服务器上的ID
	 * @param name 文件名
	 * @param size 文件大小
	 */
	public void uploadSuccessAttachment(Long fid ,Long fileid,Long reportId,Long random,String name,Long size, String ext ,HcAsyncTaskPostExe<UploadSucRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/attach/uploadSuccessAttachment.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("fid", fid);
		parameters.put("fileid", fileid);
		// A null reportId is omitted here, whereas uploadAttachment sends 0 in that case.
		if(reportId !=null){
			parameters.put("reportId",reportId);
		}
		parameters.put("random",random);
		parameters.put("name",name);
		parameters.put("size", size);
		parameters.put("ext", ext);
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<UploadSucRet>>() {}, hcAsyncTaskPostExe);	
	}

	
	/**
	 * 上传附件
	 * @param fid 文件ID
	 * @param reportId 报表ID
	 * @param fileName 文件名
	 * @param random 随机数
	 * @param hcAsyncTaskPostExe 回调函数
	 */
	public void uploadAttachment(Long fid,Long reportId,String fileName,Long random,HcAsyncTaskPostExe<UploadSucRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/attach/uploadAttachment.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("fid", fid);
		// A missing report id is sent as 0 rather than left out.
		if(reportId==null){
			parameters.put("reportId",0);
		}
		else{
			parameters.put("reportId",reportId);
		}
		parameters.put("random", random);
		if(fileName !=null){
			parameters.put("fileName",fileName);
		}
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<UploadSucRet>>() {}, hcAsyncTaskPostExe);
	}
	
	
	/**
	 * One component value from the report form, serialized field by field inside saveReport's
	 * comValueData.
	 */
	public static class ComValForm{
		public Long id;
		public Long compId;
		public String value;
	}
	
	/**
	 * Returns true when no form carries text: a null or empty-string value counts as empty, and an
	 * empty list yields true. With values [null, ""] the result is true, while [null, "5"] returns
	 * false at the second item.
	 */
	public boolean isComValFormEmpty(List<ComValForm> comValForms) {
		for(ComValForm tmp : comValForms){
			if(tmp.value!=null && !tmp.value.equals("")){
				return false;
			}
		}
		return true;
	}
	
	
	public static class SaveReportRet {
		public List<CompValue> compValueList; 
		public Report          report;
	}

	/**
	 * Saves a report or a draft in one request. The isDraft flag, the template id and the
	 * converted period are always sent, and the optional ids are sent only when present.
	 */
	public void saveReport(Long tid, Long rid, boolean isDraft , Date[] intrinsicPeriod, List<Long> fids, List<ComValForm> comValForms, 
			HcAsyncTaskPostExe<SaveReportRet> hcAsyncTaskPostExe){
		String url = url_prifix+"/report/saveReport.json";
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("tid", tid);
		if(rid!=null){
			parameters.put("rid", rid);
		}
		parameters.put("isDraft", isDraft);
		// The period is always sent here, converted by RepUtil.intrinsic2period before Gson turns
		// it into text.
		parameters.put("period", MobileJsonUtil.getGson().toJson(RepUtil.intrinsic2period(intrinsicPeriod)));
		if(fids!=null){
			parameters.put("fids", MobileJsonUtil.getGson().toJson(fids));
		}
		
		// The forms are wrapped under the key comValue and serialized as a whole, so the server
		// gets one string shaped like {"comValue":[{"id":1,"compId":7,"value":"5"}]}.
		Map<String,Object> comValueData = new HashMap<String,Object>();
		comValueData.put("comValue", comValForms);
		parameters.put("comValueData", MobileJsonUtil.getGson().toJson(comValueData));
		
		
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<SaveReportRet>>(){}
		                                                   , hcAsyncTaskPostExe);	
	}


	/**
	 * 同步无反馈的SSO，最多等待5秒
	 */
	public boolean doSsoSynQuitely() {
		// Fast path: after one successful SSO on this instance, later calls return true without
		// any request.
		if(doSso){
			return doSso;
		}
		// A single-count latch lets the calling thread wait for the background task below.
		final CountDownLatch latch = new CountDownLatch(1);
		// The work runs on the client's thread pool, so the caller only blocks at the latch await.
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				//first, apply invokekey
				final String client_id = "YOUR_CLIENT_ID";
				String url = BaseApplication.httpCommonHost() + "/auth/ajaxUserLoginAppCheck";
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("client_id", client_id);
				parameters.put("state", "login");
				TypeToken<ZentevioRestapiRes<JsonObject>> typeToken = new TypeToken<ZentevioRestapiRes<JsonObject>>() {
				};
				// First step: the login check must answer with method_invoke_key before the SSO
				// request can be built.
				HcFactory.getGlobalHc().post(url, parameters, typeToken, new HcSyncTaskPostExe<JsonObject>() {

					@Override
					public void ok(final JsonObject data) {
						//second ,sso
						String invokeKey = data.get("method_invoke_key").getAsString();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("method_invoke_key", invokeKey);
						params.put("state","login");
						params.put("mobile", "mobile");
						String url = BaseApplication.httpCommonHost()
								+ "/report/sso";
						HcFactory.getGlobalHc().post(url, params,
								new TypeToken<ZentevioRestapiRes<JsonObject>>() {
								}, new HcSyncTaskPostExe<JsonObject>() {

									@Override
									protected void ok(final JsonObject data) {
										// Only this success callback sets the flag; any failure in
										// either step leaves it false.
										doSso = true ;
									}
								});
					}

				});
				
				// Counted down once the outer post call returns, whether or not it succeeded; if
				// both posts finish before returning, the flag is already set when the caller
				// wakes.
				latch.countDown();
			}
		});
		
		try {
			// Waits at most five seconds. On timeout the flag is returned as it stands, and a
			// later success still sets it for the next call.
			latch.await(5 , TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// An interruption is only logged; the method then returns the current flag.
			Log.e(getLogTag(),"",e);
		}
		return doSso;
	}

	/**
	 * Response data of copy2AppAttachment: a success flag, attachments keyed by string, and a file
	 * id, name and path.
	 */
	public static class Copy2AppAttachmentRet{
		public Boolean success;
		public Map<String, Attachment> attachments;
		public Long fid;
		public String name;
		public String path;
		
	}
	
	private RepModel(){
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized RepModel getInstance(){
		if(instance == null ){
			instance = new RepModel();
		}
		return instance ;
	}
	
	
	@Override
	public void destroyModel() {
		instance = null;
		super.destroyModel();
	}
}
