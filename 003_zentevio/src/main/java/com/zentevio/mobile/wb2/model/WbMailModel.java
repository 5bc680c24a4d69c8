/*
 * Client-side model for webmail requests. Each request method builds a parameter map and posts it
 * asynchronously through the global HTTP client to a path under the common host; the caller's
 * callback then receives the response, typed in most cases by one of the nested Ret classes. Small
 * lookups wrap a key map through genHcParams, while draft saving, sending and attachment upload
 * serialize a whole MailDetailVo with Gson into a single jsonParams field. genShowName resolves a
 * display name for an address through a cascade of per-instance cache, self check, contact, user
 * info, caller-supplied person and finally the local part of the address. Attachment uploads share
 * a busy flag and a queue so they are posted one after another, and a single lazily created
 * instance is handed out by getInstance and dropped by destroyModel.
 */
package com.zentevio.mobile.wb2.model;

import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.model.UserInfoModel;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.wb2.domain.AttachmentVo;
import com.zentevio.mobile.wb2.domain.MailDetailVo;
import com.zentevio.mobile.wb2.domain.SessionVo;
import com.zentevio.mobile.wb2.domain.SmtpAccountVo;
import com.zentevio.mobile.wb2.domain.WbMailRecipient;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WbMailModel extends BaseWbModel  {
	/**
	 * Set by getInstance and cleared by destroyModel; after a clear, the next getInstance builds a
	 * model with an empty name cache and an empty upload queue.
	 */
	private static WbMailModel instance = null;
	/**
	 * Keyed by the trimmed, lowercased address; entries are never removed, so a name stays fixed
	 * for the life of this instance.
	 */
	private Map<String, GenShowNameRet> genShowNameRetCache = new HashMap<String, GenShowNameRet>();
	/**
	 * True from the moment an upload is posted until its callback reaches doCommon; while true,
	 * new uploads go to addAttachmentQ instead of the network.
	 */
	private boolean addAttachmentDoing = false;
	/**
	 * Pending uploads in arrival order; doCommon takes the head after each upload finishes.
	 */
	private List<AddAttachmentParam> addAttachmentQ = new ArrayList<AddAttachmentParam>();
	
	private WbMailModel() {
		super();
	}
	
	/**
	 * Storing before calling back means a genShowName issued from inside the callback already hits
	 * the cache; a second lookup for the same uncached address overwrites the earlier entry.
	 */
	private void dealGenShowNameRet(final String addr, final GenShowNameRet genShowNameRet, final GenShowNameCb genShowNameCb) {
		genShowNameRetCache.put(addr, genShowNameRet);
		genShowNameCb.genShowNameCb(genShowNameRet);
	}
	
	public void genShowName(final String person, String addrInput, final GenShowNameCb genShowNameCb, WbUser curWbUser) {
		final String addr = StringUtils.trimToEmpty(addrInput).toLowerCase();
		// On a cache hit the callback runs synchronously before this method returns; on the other
		// paths it may run later from an async completion.
		if (genShowNameRetCache.get(addr) != null) {
			genShowNameCb.genShowNameCb(genShowNameRetCache.get(addr));
		} else {
			// The lowercased address is compared as is with the current user's Zentevio email, and a
			// match gets the fixed self label without any lookup.
			if (StringUtils.equals(addr, curWbUser.getZentevioEmail())) {
				GenShowNameRet genShowNameRet = new GenShowNameRet("我");
				dealGenShowNameRet(addr, genShowNameRet, genShowNameCb);
			} else {
				// The contact lookup is keyed by the normalized address, and its result is handled
				// in onPostExecute.
				ContactModel.getInstance().getContactCache(null, null, addr, new AsyncTaskPostExe<Contact>() {
					@Override
					protected void onPostExecute(final Contact contact) {
						// A contact with a non-blank name wins outright, and the user info lookup
						// is skipped.
						if (contact != null && StringUtils.isNotBlank(contact.getName())) {
							dealGenShowNameRet(addr, new GenShowNameRet(contact.getName()), genShowNameCb);
						} else {
							// A contact that exists but has a blank name can still yield a name
							// through its userId, which takes a second async lookup before the
							// fallbacks.
							if (contact != null && contact.getUserId() != null) {
								UserInfoModel.getInstance().getUserInfoByUserIdCache(contact.getUserId(), new AsyncTaskPostExe<UserInfo>() {
									@Override
									protected void onPostExecute(UserInfo userInfo) {
										// A userInfo is taken only if its name is not blank;
										// otherwise the person or address fallback applies.
										if (userInfo != null && StringUtils.isNotBlank(userInfo.getName())) {
											dealGenShowNameRet(addr, new GenShowNameRet(userInfo.getName()), genShowNameCb);
										} else {
											// Fallback order is the same as in the no-userId
											// branch below: the caller's person if not blank, else
											// the part before "@".
											if (StringUtils.isNotBlank(person)) {
												dealGenShowNameRet(addr, new GenShowNameRet(person), genShowNameCb);
											} else {
												dealGenShowNameRet(addr, new GenShowNameRet(getNameFromMail(addr)), genShowNameCb);
											}
										}
									}
								});
							} else {
								// Reached when no contact was found, or when the contact had
								// neither a name nor a userId.
								if (StringUtils.isNotBlank(person)) {
									dealGenShowNameRet(addr, new GenShowNameRet(person), genShowNameCb);
								} else {
									dealGenShowNameRet(addr, new GenShowNameRet(getNameFromMail(addr)), genShowNameCb);
								}
							}
						}
					}
				});
			}
		}
	}
	
	private String getNameFromMail(String email) {
		String result;
		if (StringUtils.isBlank(email)) {
			result = "";
		} else {
			String[] tmp = email.split("@");
			if (tmp == null || tmp.length <= 0) {
				result = "";
			} else {
				result = StringUtils.trimToEmpty(tmp[0]);
			}
		}
		return result;
	}
	
	/**
	 * Pairs the draft to upload with the caller's callback, which gets the result only after this
	 * upload's turn in the queue.
	 */
	public static class AddAttachmentParam {
		public MailDetailVo mailSendVo;
		public WbMailHcAsyncTaskPostExe<AddAttachmentRet> wbMailHcAsyncTaskPostExe;
	}
	
	public static class GenShowNameRet {
		public String showName;
		public GenShowNameRet(String showName) {
			this.showName = showName;
		}
	}
	
	/**
	 * addAttachment's internal callback sees this response through its base type and passes the
	 * same object on to the caller's callback.
	 */
	public static class AddAttachmentRet extends ZentevioRestapiRes<JsonObject> {
		private List<AttachmentVo> attachmentVos;
		private List<AttachmentVo> allAttachmentVos;
		public List<AttachmentVo> getAttachmentVos() {
			return attachmentVos;
		}
		public void setAttachmentVos(List<AttachmentVo> attachmentVos) {
			this.attachmentVos = attachmentVos;
		}
		public List<AttachmentVo> getAllAttachmentVos() {
			return allAttachmentVos;
		}
		public void setAllAttachmentVos(List<AttachmentVo> allAttachmentVos) {
			this.allAttachmentVos = allAttachmentVos;
		}
	}
	
	public static class DelAttachmentRet extends ZentevioRestapiRes<JsonObject> {
	}
	
	/**
	 * Returned by detailsGetBySe and holds the session together with its mail details.
	 */
	public static class DetailsGetBySeRet extends ZentevioRestapiRes<JsonObject> {
		private SessionVo mailSession;
		private List<MailDetailVo> mailDetailVos;
		public SessionVo getMailSession() {
			return mailSession;
		}
		public void setMailSession(SessionVo mailSession) {
			this.mailSession = mailSession;
		}
		public List<MailDetailVo> getMailDetailVos() {
			return mailDetailVos;
		}
		public void setMailDetailVos(List<MailDetailVo> mailDetailVos) {
			this.mailDetailVos = mailDetailVos;
		}
	}
	
	public static class AttachmentOpenRet extends ZentevioRestapiRes<JsonObject> {
		private Long fid;
		public Long getFid() {
			return fid;
		}
		public void setFid(Long fid) {
			this.fid = fid;
		}
	}
	
	public static class Attachment2GcdRet extends ZentevioRestapiRes<JsonObject> {
	}
	
	/**
	 * Returned by grpGet and holds only the mail session.
	 */
	public static class GrpGetRet extends ZentevioRestapiRes<JsonObject> {
		private SessionVo mailSession;
		public SessionVo getMailSession() {
			return mailSession;
		}

		public void setMailSession(SessionVo mailSession) {
			this.mailSession = mailSession;
		}
	}
	
	/**
	 * Returned by mailsGet with the details for the requested msgIds.
	 */
	public static class MailsGetRet extends ZentevioRestapiRes<JsonObject> {
		private List<MailDetailVo> mailDetailVos;
		public List<MailDetailVo> getMailDetailVos() {
			return mailDetailVos;
		}

		public void setMailDetailVos(List<MailDetailVo> mailDetailVos) {
			this.mailDetailVos = mailDetailVos;
		}
	}
	
	public static class MailDelRet extends ZentevioRestapiRes<JsonObject> {
	}
	
	public static class MailMoveToDelRet extends ZentevioRestapiRes<JsonObject> {
	}
	
	/**
	 * Returned by persistDraft with the draft's ids and an update time.
	 */
	public static class PersistDraftRet extends ZentevioRestapiRes<JsonObject> {
		private String wbDataId;
		private String draftId;
		private Long updateTimeMs; 
		public String getWbDataId() {
			return wbDataId;
		}
		public void setWbDataId(String wbDataId) {
			this.wbDataId = wbDataId;
		}
		public String getDraftId() {
			return draftId;
		}

		public void setDraftId(String draftId) {
			this.draftId = draftId;
		}

		public Long getUpdateTimeMs() {
			return updateTimeMs;
		}

		public void setUpdateTimeMs(Long updateTimeMs) {
			this.updateTimeMs = updateTimeMs;
		}
		
	}
	
	public static class SmtpAccountGetRet extends ZentevioRestapiRes<JsonObject> {
		private List<SmtpAccountVo> smtpAccounts;

		public List<SmtpAccountVo> getSmtpAccounts() {
			return smtpAccounts;
		}

		public void setSmtpAccounts(List<SmtpAccountVo> smtpAccounts) {
			this.smtpAccounts = smtpAccounts;
		}
		
	}
	
	/**
	 * Fields are public and also exposed through accessors, so both routes read the same values.
	 */
	public static class SendMailRet extends ZentevioRestapiRes<JsonObject> {
		public WbRecord wbRecord;
		public String mailId;
		public SessionVo mailSession;
		public MailDetailVo mailDetailVo;
		public List<WbMailRecipient> notMembers;
		public MailDetailVo getMailDetailVo() {
			return mailDetailVo;
		}
		public void setMailDetailVo(MailDetailVo mailDetailVo) {
			this.mailDetailVo = mailDetailVo;
		}
		
		public WbRecord getWbRecord() {
			return wbRecord;
		}
		public void setWbRecord(WbRecord wbRecord) {
			this.wbRecord = wbRecord;
		}
		public String getMailId() {
			return mailId;
		}
		public void setMailId(String mailId) {
			this.mailId = mailId;
		}
		public SessionVo getMailSession() {
			return mailSession;
		}
		public void setMailSession(SessionVo mailSession) {
			this.mailSession = mailSession;
		}
		public List<WbMailRecipient> getNotMembers() {
			return notMembers;
		}
		public void setNotMembers(List<WbMailRecipient> notMembers) {
			this.notMembers = notMembers;
		}
	}
	
	/**
	 * Sends mailSeId and wbDataId wrapped by genHcParams and yields a GrpGetRet.
	 */
	public void grpGet(String mailSeId, String wbDataId, WbMailHcAsyncTaskPostExe<GrpGetRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxgrpGet";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("wbDataId", wbDataId);
		json.put("mailSeId", mailSeId);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<GrpGetRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * The msgIds list is put into the map as a list object; how genHcParams encodes it decides the
	 * wire form.
	 */
	public void mailsGet(List<String> msgIds, String mailSeId, String wbDataId, WbMailHcAsyncTaskPostExe<MailsGetRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxMailsGet";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("wbDataId", wbDataId);
		json.put("mailSeId", mailSeId);
		json.put("msgIds", msgIds);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<MailsGetRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * Passes an empty map through genHcParams, the same wrapping the other lookups use.
	 */
	public void smtpAccountGet(WbMailHcAsyncTaskPostExe<SmtpAccountGetRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxSmtpAccountGet";
		Map<String, Object> json = new HashMap<String, Object>();
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<SmtpAccountGetRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * Unlike the map-based calls, this bypasses genHcParams and posts the whole draft as Gson JSON
	 * under jsonParams.
	 */
	public void persistDraft(MailDetailVo mailSendVo, WbMailHcAsyncTaskPostExe<PersistDraftRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxPersistDraft";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(mailSendVo));
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<PersistDraftRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * Same request shape as persistDraft, with a different endpoint and response type.
	 */
	public void sendMail(MailDetailVo mailSendVo, WbMailHcAsyncTaskPostExe<SendMailRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxSendMail";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(mailSendVo));
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<SendMailRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	// Uploads run one at a time; requests arriving meanwhile wait in addAttachmentQ.
	public void addAttachment(final AddAttachmentParam param) {
		// When busy, the request is only queued, and its callback fires after all earlier uploads
		// have completed.
		if (addAttachmentDoing) {
			addAttachmentQ.add(param);
		} else {
			// Set before posting, so any addAttachment made while this request is in flight is
			// queued.
			addAttachmentDoing = true;

			String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxAttachmentAdd";
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("jsonParams", MobileJsonUtil.getGson().toJson(param.mailSendVo));
			HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<AddAttachmentRet>() {
			}, new WbMailHcAsyncTaskPostExe<ZentevioRestapiRes<JsonObject>>() {
				@Override
				protected void ok2(ZentevioRestapiRes<JsonObject> res) {
					doCommon(res);
				}

				@Override
				protected void ohterErr2(int httpCode, Exception e) {
					// Uses getRunExecuteInput as the result, so the caller's callback still runs
					// and the queue still advances on this error path.
					ZentevioRestapiRes<JsonObject> res = getRunExecuteInput();
					doCommon(res);
				}

				@Override
				protected void statusCodeErr2(ZentevioRestapiRes<JsonObject> res) {
					doCommon(res);
				}

				// The flag is cleared before the caller's callback runs. An addAttachment made
				// from inside that callback is therefore posted at once, and the queued head then
				// finds the flag set and goes back to the tail.
				private void doCommon(ZentevioRestapiRes<JsonObject> res) {
					addAttachmentDoing = false;
					param.wbMailHcAsyncTaskPostExe.runExecute(res);
					// Example: with queue [B, C] when A finishes, A's callback runs, B is removed
					// and posted, and C waits for B.
					if (addAttachmentQ.size() > 0) {
						Iterator<AddAttachmentParam> iterator = addAttachmentQ.iterator();
						AddAttachmentParam nextParam = iterator.next();
						iterator.remove();
						addAttachment(nextParam);
					}
				}
			});
		}
	}
	
	/**
	 * Not routed through the upload queue, so it can run while an upload is in flight.
	 */
	public void delAttachment (String draftId, String wbDataId, String mailAttachmentId, WbMailHcAsyncTaskPostExe<DelAttachmentRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxAttachmentDel";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("draftId", draftId);
		json.put("wbDataId", wbDataId);
		json.put("mailAttachmentId", mailAttachmentId);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<DelAttachmentRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * The from value is passed through unchanged in the map.
	 */
	public void detailsGetBySe(String mailSeId, String wbDataId, String from, WbMailHcAsyncTaskPostExe<DetailsGetBySeRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxDetailsGetBySe";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("mailSeId", mailSeId);
		json.put("wbDataId", wbDataId);
		json.put("from", from);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<DetailsGetBySeRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * The response carries the attachment's fid.
	 */
	public void attachmentOpen(String mailAttachmentId, String msgId, String wbDataId, WbMailHcAsyncTaskPostExe<AttachmentOpenRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxAttachmentOpen";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("mailAttachmentId", mailAttachmentId);
		json.put("msgId", msgId);
		json.put("wbDataId", wbDataId);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<AttachmentOpenRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * All seven values go into one map as given, and null Long values are put in as nulls.
	 */
	public void attachment2Gcd(String mailAttachmentId, Long dirId, String msgId, String fileName, Long fid, String lockKey, String appName, WbMailHcAsyncTaskPostExe<Attachment2GcdRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxAttachment2Gcd";
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("mailAttachmentId", mailAttachmentId);
		json.put("dirId", dirId);
		json.put("msgId", msgId);
		json.put("fileName", fileName);
		json.put("fid", fid);
		json.put("lockKey", lockKey);
		json.put("appName", appName);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<Attachment2GcdRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * Same keys as mailDel; the two calls differ only in endpoint path and response type.
	 */
	public void mailMoveToDel(String msgId, String wbDataId, WbMailHcAsyncTaskPostExe<MailMoveToDelRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxMailMoveToDel";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("msgId", msgId);
		json.put("wbDataId", wbDataId);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<MailMoveToDelRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	public void mailDel(String msgId, String wbDataId, WbMailHcAsyncTaskPostExe<MailDelRet> wbMailHcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxMailDel";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("msgId", msgId);
		json.put("wbDataId", wbDataId);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<MailDelRet>() {}, wbMailHcAsyncTaskPostExe);
	}
	
	/**
	 * Unlike the other calls, this one takes a plain HcAsyncTaskPostExe and parses into a generic
	 * ZentevioRestapiRes<JsonElement> instead of a nested Ret; seen is boxed into the map.
	 */
	public void mailMarkRead(String seId, boolean seen, String wbDataId, HcAsyncTaskPostExe<JsonElement> hcAsyncTaskPostExe) {
		String url = BaseApplication.httpCommonHost() + "/wb/mail/ajaxMailMarkRead";
		Map<String, Object> json = new HashMap<String, Object>();
		
		json.put("seId", seId);
		json.put("wbDataId", wbDataId);
		json.put("seen", seen);
		
		Map<String, Object> parameters = genHcParams(json);
		HcFactory.getGlobalHc().postAsyn(url, parameters, new TypeToken<ZentevioRestapiRes<JsonElement>>() {}, hcAsyncTaskPostExe);
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized WbMailModel getInstance() {
		if (instance == null) {
			instance = new WbMailModel();
		}
		return instance;
	}
	
	@Override
	public void destroyModel() {
		instance = null;
	}
	
	/**
	 * genShowName invokes this callback once per call, either synchronously or after the async
	 * lookups complete.
	 */
	public static interface GenShowNameCb {
		void genShowNameCb(GenShowNameRet genShowNameRet);
	}
}
