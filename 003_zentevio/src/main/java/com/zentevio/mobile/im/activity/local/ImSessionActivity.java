/*
 * Runs one chat topic screen: it resolves the topic from the start message body, loads its
 * participants and their cached contacts, then builds the header, the message list and the input
 * footer. Each entry path follows the same chain: participants are reloaded, the header is drawn
 * in its loading state, the list is built from a synthetic or a local first page, and only then
 * are the footer created and the topic entered. Entering the topic, whether it succeeds or fails,
 * registers a broadcast receiver and a presence handler, and their pushed events rebuild the
 * header and the list on the UI thread. Uploads report back through an upload manager, which sends
 * image or attachment messages or marks the matching list item failed by its token. A floating
 * hint window is added to the window manager on resume and removed on pause.
 */
package com.zentevio.mobile.im.activity.local;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.im.ImConstants;
import com.zentevio.mobile.im.coms.audio.IMediaPlayerSupport;
import com.zentevio.mobile.im.coms.audio.MediaPlayerSupport;
import com.zentevio.mobile.im.coms.session.ImSessionFooter;
import com.zentevio.mobile.im.coms.session.ImSessionListBody;
import com.zentevio.mobile.im.coms.session.ImTopicMsgGestureImpl;
import com.zentevio.mobile.im.domain.GtalkUser;
import com.zentevio.mobile.im.domain.ImPushMsg;
import com.zentevio.mobile.im.domain.PlayingAudioInfo;
import com.zentevio.mobile.im.domain.TopicAttachment;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.PresenceUtil;
import com.zentevio.mobile.im.model.ret.HistoryPage;
import com.zentevio.mobile.im.util.ImUpload;
import com.zentevio.mobile.im.util.ImUploadManager4Context;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activity for one topic session; it also acts as the audio player for voice messages and as
 * the gesture callback that starts replies from the message list.
 */
public class ImSessionActivity extends BaseLocalActivity implements
		IMediaPlayerSupport, ImTopicMsgGestureImpl.MsgGestureCb {

	/**
	 * Floating hint types passed to showFloatingErr; the same strings are stored as a view tag so
	 * the hint is only rebound when its type changes.
	 */
	public static final String FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND = "FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND";
	public static final String FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND = "FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND";
	public static final String FLOATING_ERR_TYPE_AUDIO_FENBEI = "FLOATING_ERR_TYPE_AUDIO_FENBEI";
	/**
	 * Upper limit for one voice recording: 60 * 1000 = 60000 ms, i.e. 60 seconds.
	 */
	public static final int maxTimeRecordMs = 60 * 1000;
	/**
	 * Page size for both the local first page and the first server history page in
	 * loadAndInitList.
	 */
	public static final long pageSize = 10;
	/**
	 * Set at the start of doOnCreate; later timing logs subtract it to report total setup time.
	 */
	private long totalstart = 0l;
	private BroadcastReceiver imBCastReceiver;
	private List<GtalkUser> participators;
	/**
	 * Filled from background tasks in synSetUserInfoMap and handed to ImSessionListBody at
	 * construction, so it is a concurrent map keyed by user id.
	 */
	private Map<Long, Contact> userInfoMap = new ConcurrentHashMap<Long, Contact>();
	/**
	 * The current topic; set by whichever entry path doOnCreate takes and replaced by
	 * loadUserPartTopic on reconnect; most handlers read its topic id.
	 */
	private UserPartTopic userPartTopic;
	private ImSessionListBody imSessionListBody = null;
	private ImSessionFooter imSessionFooter = null;
	/**
	 * Set to true only when the screen is opened with a bare participant list, which creates a new
	 * topic; loadAndInitList then shows a local invite message instead of loading history.
	 */
	private boolean beforeFirstMsg = false;// 是否是第一条消息
	/**
	 * Holds header views, filled by refreshHeader, and floating hint views, filled by
	 * initFloatingView.
	 */
	private ViewHolder vh = new ViewHolder();
	/**
	 * Created in doOnCreate before any entry path runs, because upload callbacks and resendMsg
	 * depend on it.
	 */
	private ImUploadManager4Context imUploadManager = null;
	/**
	 * Plays voice messages; released in onStop and whenever releasePlayer is called.
	 */
	private MediaPlayerSupport mediaPlayerSupport = new MediaPlayerSupport();

	/**
	 * Inflates the floating hint and adds it as its own application window; onResume calls this
	 * and onPause removes the view, so each resume adds a fresh view.
	 */
	private void initFloatingView() {
		vh.floatingView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.l_im_session_float, null);
		vh.floatingImg = gapiFindImageView(R.id.imSessioinFloatingImg,
				vh.floatingView);
		vh.floatingTv = gapiFindTextView(R.id.imSessioinFloatingTv,
				vh.floatingView);
		vh.floatingFenbei = gapiFindTextView(R.id.imSessioinFloatingFenbei,
				vh.floatingView);

		// Wrap-content, translucent window that is neither focusable nor touchable, so it never
		// takes input from the screen beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The view starts visible once added; showFloatingErr and hideFloatingErr only toggle
		// visibility and tags after this.
		windowManager.addView(vh.floatingView, lp);

	}

	/**
	 * Shows the floating hint; for FLOATING_ERR_TYPE_AUDIO_FENBEI a changed
	 * non-null decibel value is shown, otherwise the decibel view is hidden.
	 */
	public void showFloatingErr(String type, Integer fenbei) {

		// The stored type tag skips rebinding when the same hint is requested again; for example
		// two FINGER_UP_CANCEL_SEND calls in a row set the icon and text only once.
		if (FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND.equals(type)
				&& !FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND
						.equals(vh.floatingView
								.getTag(R.id.imSessionKeyFlaotErrType))) {
			vh.floatingImg
					.setImageDrawable(getResources().getDrawable(
							R.drawable.im_ico_micro_white));
			vh.floatingTv.setText(R.string.im_btns_slipUpToCancelSend);
			vh.floatingView.setTag(R.id.imSessionKeyFlaotErrType,
					FLOATING_ERR_TYPE_AUDIO_FINGER_UP_CANCEL_SEND);
		} else if (FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND.equals(type)
				&& !FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND.equals(vh.floatingView
						.getTag(R.id.imSessionKeyFlaotErrType))) {
			// Switches to the release-to-cancel icon and text and records that type, so a later
			// FINGER_UP call rebinds again.
			vh.floatingImg.setImageDrawable(getResources().getDrawable(
					R.drawable.im_ico_alarm_big));
			vh.floatingTv.setText(R.string.im_btns_releaseToCancelSend);
			vh.floatingView.setTag(R.id.imSessionKeyFlaotErrType,
					FLOATING_ERR_TYPE_AUDIO_CANCEL_SEND);
		} else if (FLOATING_ERR_TYPE_AUDIO_FENBEI.equals(type)) {
			// Compares the new value with the last shown one held in a tag: 42 then 43 shows 43;
			// 42 then 42 takes the else branch and hides the decibel view; a null value also hides
			// it.
			if (fenbei != null
					&& !fenbei
							.equals(vh.floatingView
									.getTag(R.id.imSessionKeyFlaotFenbei))) {
				vh.floatingFenbei.setText("" + fenbei);
				vh.floatingFenbei.setVisibility(View.VISIBLE);
				vh.floatingView.setTag(R.id.imSessionKeyFlaotFenbei, fenbei);
			} else if (vh.floatingFenbei.getVisibility() != View.GONE) {
				vh.floatingFenbei.setVisibility(View.GONE);
			}
		}
		// Every call ends with the hint visible, whatever the type, including an unknown type.
		if (vh.floatingView.getVisibility() != View.VISIBLE) {
			vh.floatingView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Clears both tags as well as hiding, so the next gesture rebinds icon, text and decibel from
	 * scratch.
	 */
	public void hideFloatingErr() {
		vh.floatingView.setVisibility(View.GONE);
		vh.floatingView.setTag(R.id.imSessionKeyFlaotErrType, null);
		vh.floatingView.setTag(R.id.imSessionKeyFlaotFenbei, null);
	}

	/**
	 * IMediaPlayerSupport methods delegate to the shared MediaPlayerSupport, so one player serves
	 * the whole screen.
	 */
	@Override
	public final void startPlaying(File file,
			AsyncTaskPostExe<PlayingAudioInfo> finishCb,
			AsyncTaskPostExe<PlayingAudioInfo> processCb, Object token) {
		mediaPlayerSupport.startPlaying(file, finishCb, processCb, token);
	}

	@Override
	public void releasePlayer() {
		mediaPlayerSupport.releasePlayer();
	}

	@Override
	public final boolean isPlayingByToken(Object token) {
		return mediaPlayerSupport.isPlayingByToken(token);
	}

	/**
	 * Linear search over the last loaded participant list; returns null if the list is not loaded
	 * yet or the uid is absent.
	 */
	private GtalkUser findGtalkUser(Long uid) {
		if (participators != null) {
			for (GtalkUser user : participators) {
				if (user.getUid().equals(uid)) {
					return user;
				}
			}
		}

		return null;
	}


	/*
	 * Loads the cached contacts of the given users into userInfoMap.
	 */
	public void synSetUserInfoMap(Set<Long> userIds) throws Exception {
		// A null set is a no-op; the set is copied into a list because the contact cache lookup
		// takes a list of ids.
		if (userIds != null) {
			List<Long> userIdsL = new ArrayList<Long>();
			for (Long id : userIds) {
				userIdsL.add(id);
			}
			
			long start = System.currentTimeMillis();
			// Blocking cache read, so callers run this off the UI thread (reloadPaticipatorInfo
			// and asynSetUserInfoMap both use AsyncTask).
			List<Contact> contacts = ContactModel.getInstance()
					.getContactsCache(null, userIdsL, null);
			long end = System.currentTimeMillis();
			Log.i(getLogTag(),
					"session init performance particpator synSetUserInfoMap step one need time:"
							+ (end-start));
			// Null results and null entries are skipped; existing map entries for other users are
			// kept and same ids are overwritten.
			if (contacts != null) {
				for (Contact contact : contacts) {
					if (contact != null) {
						userInfoMap.put(contact.getUserId(), contact);
					}
				}
			}
			
			long end2 = System.currentTimeMillis();
			Log.i(getLogTag(),
					"session init performance particpator synSetUserInfoMap step two need time:"
							+ (end2-start));
		}
	}


	/**
	 * Fetches the user-topic record for one topic id; the first element under "userPartTopics"
	 * replaces the field, an empty or missing list leaves it unchanged, and the callback runs from
	 * ok either way.
	 */
	private void loadUserPartTopic(Long topicId,final AsyncTaskPostExe<Void> cb) {
		List<Long> topicIds = new ArrayList<Long>();
		topicIds.add(topicId);
		
		ImModel.getInstance().getUserPartTopicsByTopicIds(topicIds,
				new HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>>() {
					@Override
					public void ok(Map<String, List<UserPartTopic>> data) {
						List<UserPartTopic> userPartTopics = data
								.get("userPartTopics");
						if (userPartTopics != null
								&& userPartTopics.size() > 0) {
							userPartTopic = userPartTopics.get(0);
						}
						
						if (cb!=null) {
							cb.runExecute(null);
						}
					}
				});
	}

	/**
	 * Reloads participants for the current topic, then their contacts, then runs the callback on
	 * the main thread; if userPartTopic is null or no participant ids come back, the callback
	 * never runs.
	 */
	private void reloadPaticipatorInfo(
			final AsyncTaskPostExe<Void> asyncTaskPostExe) {
		final long start = System.currentTimeMillis();
		// Built fresh on each call, as an AsyncTask instance can only be executed once.
		final AsyncTask<Set<Long>, Void, Void> task = new AsyncTask<Set<Long>, Void, Void>() {
			@Override
			protected Void doInBackground(Set<Long>... params) {
				try {
					long end1 = System.currentTimeMillis();
					Log.i(getLogTag(),
							"session init performance particpator doInBackground start need time:"
									+ (end1 - start));
					// Fills userInfoMap on the worker thread before the callback, so the header
					// and list see names when it runs.
					synSetUserInfoMap(params[0]);
					
					long end2 = System.currentTimeMillis();
					Log.i(getLogTag(),
							"session init performance particpator doInBackground need time:"
									+ (end2 - start));
					
					// The caller's callback is posted to the main thread here rather than in
					// onPostExecute; an exception in the contact load skips it.
					BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
						@Override
						protected void exe() {
							long end3 = System.currentTimeMillis();
							Log.i(getLogTag(),
									"session init performance particpator new onPostExecute need time:"
											+ (end3 - start));
							if (asyncTaskPostExe != null) {
								asyncTaskPostExe.runExecute(null);
							}
						}
					});

				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				return null;
			}

			// Only logs timing; the real continuation is the runInMain block above.
			@Override
			protected void onPostExecute(Void result) {
				long end3 = System.currentTimeMillis();
				Log.i(getLogTag(),
						"session init performance particpator ori onPostExecute need time:"
								+ (end3 - start));

			}

		};

		// Collects participant ids after the server reply; the set drops duplicate uids.
		final Set<Long> userIds = new HashSet<Long>();
		if (userPartTopic != null) {
			ImModel.getInstance().getGtalkUsersByTopicId(
					userPartTopic.getTopicId(),
					new HcAsyncTaskPostExe<Map<String, List<GtalkUser>>>() {
						@SuppressLint("NewApi")
						@Override
						public void ok(Map<String, List<GtalkUser>> data) {

							// Replaces the participant list before contacts are loaded, so header
							// code running later uses the new list.
							participators = data.get("gtalkUsers");

							long end1 = System.currentTimeMillis();
							Log.i(getLogTag(),
									"session init performance reloadPaticipatorInfo step one time:"
											+ (end1 - start));
							try {
								if (participators != null) {
									for (GtalkUser p : participators) {
										userIds.add(p.getUid());
									}
								}

								if (!userIds.isEmpty()) {
									// From API 11 the task runs on the shared pool executor, so it
									// does not wait behind other tasks on the default serial
									// executor.
									if (Build.VERSION.SDK_INT >= 11) {
										task.executeOnExecutor(
												HcFactory.getGlobalHc().THREADPOOL_EXECUTOR,
												userIds);
									} else {
										task.execute(userIds);
									}
								}
							} catch (Exception e) {
								Log.e(getLogTag(), "", e);
							}
						}
					});
		}

	}

	/*
	 * Asynchronously loads the cached contacts of the given users into
	 * userInfoMap.
	 */
	public void asynSetUserInfoMap(final Set<Long> userIds,
			final AsyncTaskPostExe<Void> asyncTaskPostExe) {
		// Same contact load as reloadPaticipatorInfo but without fetching participants; the
		// callback runs in onPostExecute even when the load threw, since the exception is only
		// logged.
		AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

			// automatically done on worker thread (separate from UI thread)
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					synSetUserInfoMap(userIds);
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				if (asyncTaskPostExe != null) {
					asyncTaskPostExe.runExecute(null);
				}
			}
		};
		// Uses the default executor, unlike reloadPaticipatorInfo's pool.
		t.execute();
	}

	/**
	 * Scrolls the list to the bottom whenever the root layout has shrunk noticeably relative to
	 * the window.
	 */
	private void initImeListener() {
		final View activityRootView = findViewById(R.id.imSessionRootLayout);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Window root height minus the title bar height gives the height the
						// layout would have unshrunk.
						int rootheight = activityRootView.getRootView()
								.getHeight() - gapiGetTitlebarHeight();
						int height = activityRootView.getHeight();
						int heightDiff = rootheight - height;

						Log.i(getLogTag(), "hei" + rootheight + "|" + height);
						// Example: root 1920 px, title bar 100 px, so rootheight 1820; layout 1000
						// px gives heightDiff 820 > 200 and the list scrolls; a diff of 150 does
						// nothing.
						if (heightDiff > 200) {
							if (imSessionListBody != null) {
								imSessionListBody.scrollToBottom();
							}
						}
					}
				});
	}

	/**
	 * Chooses one of four entry paths by priority: targetUserId, then topicId, then a
	 * userPartTopic JSON, then a participants array; optLong yields 0 for a missing key, so absent
	 * ids fall through.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {

		// Start of the setup timing used by later performance logs.
		totalstart = System.currentTimeMillis();
		this.setContentView(R.layout.l_im_session);
		// The upload manager must exist before any path that builds the footer, because its
		// callbacks reach back into the list via token and uuid.
		imUploadManager = new ImUploadManager4Context(this,
				new ImUploadManager4Context.ImUploadNotify() {
					@Override
					public void imUploadNotify(String operation,
							final ImUpload imUpload) {
						// A storage id of -1 marks the message with this upload's token as failed
						// in the list.
						if (imUpload.getImgStorageId() == -1) {// 假设代表发送失败
							setSendedFail((String) imUpload.getToken());
						} else if (imUpload.getImgStorageId() > 0) {// 假设代表图片之类
							// A positive storage id means an image was stored: an HTML img tag
							// pointing at the download action with that id is built, the reply
							// reference is appended, and the tag is sent as message content.
							String sendReal = "<img class='img' src='"
									+ BaseApplication.httpDownloadHost()
									+ "/gtalk/image/downloadImageAction.json?storageId="
									+ imUpload.getImgStorageId() + "' alt='GIMAGESHARE' newurl='"
									+ BaseApplication.httpDownloadHost()
									+ "/gtalk/image/downloadImageAction.json?storageId="
									+ imUpload.getImgStorageId()
									+ "' oristorageid='"
									+ imUpload.getImgStorageId() + "'>"
									+ imUpload.getReplyRef();

							// Sent with the upload's token so the server echo and any failure map
							// back to the same list item; status or other errors mark it failed.
							ImModel.getInstance().sendTopicMsg(
									userPartTopic.getTopicId(),
									imUpload.getReplyMsgId(),
									sendReal,
									(String) imUpload.getToken(),
									new HcAsyncTaskPostExe<Map<String, TopicMsg>>() {
										@Override
										public void ok(
												Map<String, TopicMsg> data) {
											Log.i(getLogTag(), "img msg sended:"
															+ imUpload.getToken());
										}

										@Override
										protected void statusCodeErr(
												ZentevioRestapiRes<Map<String, TopicMsg>> ret) {
											super.statusCodeErr(ret);
											setSendedFail((String) imUpload
													.getToken());
										}

										@Override
										protected void ohterErr(int httpCode,
												Exception e) {
											super.ohterErr(httpCode, e);
											setSendedFail((String) imUpload
													.getToken());
										}
									});
						} else if (StringUtils.equals(operation,
								"OPERATION_ADD_ERROR_ITEM")
								|| StringUtils.equals(operation,
										"OPERATION_WAIT_FOR_WIFI")
								|| StringUtils.equals(operation,
										"OPERATION_WAIT_FOR_NETWORK")) {
							// Error or waiting-for-network operations mark the message failed and
							// drop the upload, so resending starts a new one.
							setSendedFail((String) imUpload.getToken());
							imUploadManager.removeUpload(imUpload.getUuid());
						} else if (StringUtils.equals(operation,
								"OPERATION_ADD_SUCCEEDED_ITEM")) {
							// Only a succeeded item with status 2 shares its file id to the topic;
							// share errors mark the message failed.
							if (imUpload.getUploadItem().getStatus() == 2) {
								List<Long> fids = new ArrayList<Long>();
								fids.add(imUpload.getUploadItem().getFid());
								ImModel.getInstance()
										.shareTopicAttachments(
												userPartTopic.getTopicId(),
												fids,
												(String) imUpload.getToken(),
												new HcAsyncTaskPostExe<Map<String, List<TopicAttachment>>>() {
													@Override
													protected void statusCodeErr(
															ZentevioRestapiRes<Map<String, List<TopicAttachment>>> ret) {
														super.statusCodeErr(ret);
														setSendedFail((String) imUpload
																.getToken());
													}

													@Override
													protected void ohterErr(
															int httpCode,
															Exception e) {
														super.ohterErr(
																httpCode, e);
														setSendedFail((String) imUpload
																.getToken());
													}
												});
							}
						}
						// Runs for every notification, so the list item for this upload uuid is
						// rewrapped after any state change.
						if (imSessionListBody != null) {
							imSessionListBody
									.reWrapMsgAndNotifyByUuid(imUpload.getUuid());
						}
					}
				});

		// All four inputs are read up front; only the first matching one is used.
		JSONObject userPartTopicJ = messageBody.optJSONObject("userPartTopic");
		Long iTopicId = messageBody.optLong("topicId");
		Long targetUserId = messageBody.optLong("targetUserId");
		JSONArray participatorsJ = messageBody.optJSONArray("participators");

		initImeListener();
		
		long end = System.currentTimeMillis();
		Log.i(getLogTag(),
				"session init performance dooncre step one:"
						+ (end - totalstart));
		try {
			// Path 1: open or create a private topic with a given user; a null result shows a
			// toast and closes the screen.
			if (targetUserId > 0) {
				ImModel.getInstance().getUserPartTopicByTargetUserId(
						targetUserId,
						new HcAsyncTaskPostExe<Map<String, UserPartTopic>>() {

							@Override
							public void ok(Map<String, UserPartTopic> data) {
								// On success the usual chain follows: reload participants, header
								// in loading state, then the list.
								userPartTopic = data.get("userPartTopic");
								if (userPartTopic == null) {
									Toast t = Toast
											.makeText(
													ImSessionActivity.this,
													R.string.im_tipFailToOpenTopic,
													Toast.LENGTH_SHORT);
									t.show();
									gapiProcClose();
								} else {
									try {
										// refreshHeader with showLoading true hides the online
										// label until the first history page arrives.
										reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
											@Override
											protected void onPostExecute(
													Void t) {
												try {

													refreshHeader(
															userPartTopic,
															participators, true);
													loadAndInitList(
															userPartTopic,
															beforeFirstMsg);
												} catch (Exception e) {
													Log.e(getLogTag(), "", e);
												}

											}
										});
									} catch (Exception e) {
										Log.e(getLogTag(), "", e);
									}
								}
							}

							@Override
							public void statusCodeErr(
									ZentevioRestapiRes<Map<String, UserPartTopic>> ret) {
								// Maps each known status code to its own toast; NO_CONSULT_EXIST,
								// unknown codes and a null status all show the generic open-topic
								// failure, and every case closes the screen.
								if (ret.getStatus() != null) {
									switch (ret.getStatus()) {
									case ImConstants.CODE_USER_NOT_FOUND:
										Toast t = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipUserNotExist,
														Toast.LENGTH_SHORT);
										t.show();
										break;
									case ImConstants.CODE_NO_LINK_RELATION:
										Toast t2 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipUserNotFriend,
														Toast.LENGTH_SHORT);
										t2.show();
										break;
									case ImConstants.CODE_LINK_PRIVATE_CHAT_NOT_ALLOW_SELF:
										Toast t3 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipLINK_PRIVATE_CHAT_NOT_ALLOW_SELF,
														Toast.LENGTH_SHORT);
										t3.show();
										break;

									case ImConstants.CODE_LINK_PRIVATE_CHAT_NOT_ALLOW_OTHER:
										Toast t4 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipLINK_PRIVATE_CHAT_NOT_ALLOW_OTHER,
														Toast.LENGTH_SHORT);
										t4.show();
										break;
									case ImConstants.CODE_LINK_PRIVATE_CHAT_NOT_ALLOW_ORG_SELF:
										Toast t5 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipLINK_PRIVATE_CHAT_NOT_ALLOW_ORG_SELF,
														Toast.LENGTH_SHORT);
										t5.show();
										break;
									case ImConstants.CODE_LINK_PRIVATE_CHAT_NOT_ALLOW_ORG_OTHER:
										Toast t6 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipLINK_PRIVATE_CHAT_NOT_ALLOW_ORG_OTHER,
														Toast.LENGTH_SHORT);
										t6.show();
										break;
									case ImConstants.CODE_MEMBER_PRIVATE_CHAT_NOT_ALLOW_SELF:
										Toast t7 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipMEMBER_PRIVATE_CHAT_NOT_ALLOW_SELF,
														Toast.LENGTH_SHORT);
										t7.show();
										break;
									case ImConstants.CODE_MEMBER_PRIVATE_CHAT_NOT_ALLOW_OTHER:
										Toast t8 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipMEMBER_PRIVATE_CHAT_NOT_ALLOW_OTHER,
														Toast.LENGTH_SHORT);
										t8.show();
										break;

									case ImConstants.CODE_ME_IN_OTHERS_BLACK_LIST:
										Toast t9 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipME_IN_OTHERS_BLACK_LIST,
														Toast.LENGTH_SHORT);
										t9.show();
										break;
									case ImConstants.CODE_OTHER_IN_MY_BLACK_LIST:
										Toast t10 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipOTHER_IN_MY_BLACK_LIST,
														Toast.LENGTH_SHORT);
										t10.show();
										break;
									case ImConstants.CODE_NO_CONSULT_EXIST:
										Toast t11 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipFailToOpenTopic,
														Toast.LENGTH_SHORT);
										t11.show();
										break;

									default:
										Toast t12 = Toast
												.makeText(
														ImSessionActivity.this,
														R.string.im_tipFailToOpenTopic,
														Toast.LENGTH_SHORT);
										t12.show();
										break;
									}

								} else {
									Toast t = Toast
											.makeText(
													ImSessionActivity.this,
													R.string.im_tipFailToOpenTopic,
													Toast.LENGTH_SHORT);
									t.show();
								}
								// Closing happens after the toast for every status, so the screen
								// never stays open without a topic.
								gapiProcClose();
							}

						});
			}
			else if (iTopicId > 0) {
				// Path 2: load the user-topic record by id first, because reloadPaticipatorInfo
				// needs userPartTopic set.
				loadUserPartTopic(iTopicId, new AsyncTaskPostExe<Void>() {
					protected void onPostExecute(Void t) {
						try {
							reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
								@Override
								protected void onPostExecute(Void t) {
									try {

										refreshHeader(userPartTopic,
												participators, true);
										loadAndInitList(userPartTopic,
												beforeFirstMsg);
									} catch (Exception e) {
										Log.e(getLogTag(), "", e);
									}

								}
							});
						} catch (Exception e) {
							Log.e(getLogTag(), "", e);
						}

					};
				});

			} else if (userPartTopicJ != null) {
				// Path 3: the topic arrives as JSON, so no server lookup is needed before
				// reloading participants.
				userPartTopic = MobileJsonUtil.getGson().fromJson(
						userPartTopicJ.toString(), UserPartTopic.class);
				
				long end2 = System.currentTimeMillis();
				Log.i(getLogTag(),
						"session init performance dooncre step one:"
								+ (end2 - totalstart));

				reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
					@Override
					protected void onPostExecute(Void t) {
						try {

							refreshHeader(userPartTopic, participators, true);
							loadAndInitList(userPartTopic, beforeFirstMsg);
						} catch (Exception e) {
							Log.e(getLogTag(), "", e);
						}

					}
				});

			} else if (participatorsJ != null) {
				// Path 4: a new topic is created from participants, so the list starts with a
				// local invite message.
				beforeFirstMsg = true;
				TypeToken<List<GtalkUser>> typeToken = new TypeToken<List<GtalkUser>>() {};
				List<GtalkUser> participatorsInput = MobileJsonUtil.getGson()
						.fromJson(participatorsJ.toString(), typeToken.getType());
				Set<Long> userIds = new HashSet<Long>();
				for (GtalkUser user : participatorsInput) {
					userIds.add(user.getUid());
				}
				// Saves a topic with an empty title and the participant ids; the returned record
				// becomes userPartTopic before participants are reloaded.
				ImModel.getInstance().saveTopic(
						"",
						userIds,
						null,
						new HcAsyncTaskPostExe<Map<String, UserPartTopic>>() {
							@Override
							public void ok(Map<String, UserPartTopic> data) {
								try {
									userPartTopic = data.get("userPartTopic");

									reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
										@Override
										protected void onPostExecute(Void t) {
											refreshHeader(userPartTopic,
													participators, true);
											loadAndInitList(userPartTopic,
													beforeFirstMsg);
										}
									});
								} catch (Exception e) {
									Log.e(getLogTag(), "", e);
								}
							}
						});

			}

		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	/**
	 * Called once the enter request completes; wires live updates only after the list and footer
	 * exist, since the handlers touch both.
	 */
	private void doAfterEnterTopic() {
		// register bcast receiver
		imBCastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String eventId = intent
						.getStringExtra("eventId");
				// Chat messages are parsed here and handled on the UI thread, as dealCloudImMsg
				// updates views.
				if ("chatMessage"
						.equals(eventId)) {
					String messageBody = intent
							.getStringExtra("messageBody");
					final CloudImMsg cloudImMsg = MobileJsonUtil.getGson()
							.fromJson(messageBody, CloudImMsg.class);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dealCloudImMsg(cloudImMsg);
						}
					});
				} else if ("reconnect"
						.equals(eventId)) {
					// On reconnect the topic record is refetched, then participants and the header
					// are refreshed and list and footer are told about the new topic.
					Log.i(getLogTag(),
							"im session rec LONG_CONN_BCAST_INTENT_EVENTID_RECONNECT");
					List<Long> topicIds = new ArrayList<Long>();
					topicIds.add(userPartTopic.getTopicId());

					// The list and footer updates run right after the topic reload, without
					// waiting for the participant reload.
					loadUserPartTopic(userPartTopic.getTopicId(), new AsyncTaskPostExe<Void>() {
						@Override
						protected void onPostExecute(Void t) {

							reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
								@Override
								protected void onPostExecute(Void t) {
									refreshHeader(userPartTopic, participators);
								}
							});
							imSessionListBody
							.notifyUserPartTopicChange(userPartTopic);
							imSessionFooter
							.notifyUserPartTopicChange(userPartTopic);

							imSessionListBody.notifyReconnect();

						};
					});

				}

			}
		};
		// Listens on one broadcast action; senders must hold the given permission for delivery.
		IntentFilter longConnMsgFilter = new IntentFilter();
		longConnMsgFilter
				.addAction("com.zentevio.mobile.longConnBCast");
		registerReceiver(imBCastReceiver, longConnMsgFilter,
				"com.zentevio.mobile.permission.gleasyapp", null);

		// presence notify
		gapiRegImPresenceHandler(new BaseLocalActivity.ImPresenceHandler() {
			// Any presence change redraws the list; the header title and status are also refreshed
			// when the topic is private (priv 1) and the presence belongs to its target user.
			@Override
			public void handle(CloudImPresence cloudImPresence) {
				if (imSessionListBody != null) {
					imSessionListBody.notifyDataSetChanged();
				}
				if (userPartTopic != null
						&& userPartTopic.getPriv().byteValue() == 1
						&& userPartTopic.getTargetUserId().equals(
								cloudImPresence.getUserId())) {
					refreshPrivUserName(userPartTopic.getTargetUserId(), vh);
				}
			}
		});

	}

	/**
	 * Enters the topic on the server; ok and both error callbacks all call doAfterEnterTopic, so
	 * the receiver is registered whatever the outcome.
	 */
	private void enterTopic() {
		ImModel.getInstance().enterTopic(userPartTopic.getTopicId(),
				new HcAsyncTaskPostExe<Object>() {
					@Override
					public void ok(Object data) {
						doAfterEnterTopic();
					}

					@Override
					protected void statusCodeErr(
							ZentevioRestapiRes<Object> ret) {
						doAfterEnterTopic();
					}

					@Override
					protected void ohterErr(int httpCode, Exception e) {
						doAfterEnterTopic();
					}
					
				});

	}

	/**
	 * Adds the floating hint window on each resume; it is paired with the removal in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initFloatingView();
	}

	/**
	 * Removes the hint window before the activity pauses so it is not left attached to the window
	 * manager.
	 */
	@Override
	protected void onPause() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.removeView(vh.floatingView);
		super.onPause();
	}

	/**
	 * Cleans up uploads, unregisters the receiver and leaves the topic; exceptions are logged so
	 * super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			imUploadManager.doOnDestry();
			if (imBCastReceiver != null) {
				unregisterReceiver(imBCastReceiver);
				imBCastReceiver = null;
			}
			if (userPartTopic != null) {
				ImModel.getInstance().leaveTopic(userPartTopic.getTopicId(),
						null);
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		super.onDestroy();
	}

	/**
	 * Shows the participant's name at 16 dip and an online or offline label from mobile presence;
	 * does nothing until refreshHeader has bound both views.
	 */
	private void refreshPrivUserName(Long userId, ViewHolder vh) {
		if (vh.hTitle != null && vh.hOnline != null) {
			String userName = findGtalkUser(userId).getName();

			if (PresenceUtil.isOnlineInMobile(userId)) {
				vh.hOnline.setText(getResources().getString(
						R.string.im_labelOnline));
			} else {
				vh.hOnline.setText(getResources().getString(
						R.string.im_labelOffline));
			}

			vh.hTitle.setText(userName);
			vh.hTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		}

	}

	/**
	 * Refresh without the loading state, used once the first history page or a push update is in.
	 */
	private void refreshHeader(UserPartTopic userPartTopic,
			List<GtalkUser> participators) {
		refreshHeader(userPartTopic, participators, false);
	}

	/**
	 * Binds header views, then picks the title: a private topic (priv 1) with a title shows the
	 * other user's name, a group with a title shows title and member count, and no title shows
	 * only the count.
	 */
	private void refreshHeader(UserPartTopic userPartTopic,
			List<GtalkUser> participators, boolean showLoading) {
		long start = System.currentTimeMillis();

		// Hides the title arrow on each refresh.
		findViewById(R.id.ui_title_arrow).setVisibility(View.GONE);
		vh.hTitle = gapiFindTextView(R.id.compomentHeaderTitle, null);
		vh.hOnline = gapiFindTextView(R.id.imSessionOnlineStatus, null);
		vh.hLoading = gapiFindTextView(R.id.imSessionLoadingSubTitleLoading,
				null);

		// Loading state hides the online label; otherwise it is shown only for private topics.
		if (showLoading) {
			vh.hLoading.setVisibility(View.VISIBLE);
			vh.hOnline.setVisibility(View.GONE);
		} else {
			vh.hLoading.setVisibility(View.GONE);
			// 设置在线状态
			if (userPartTopic.getPriv().byteValue() == 1) {
				vh.hOnline.setVisibility(View.VISIBLE);
			} else {
				vh.hOnline.setVisibility(View.GONE);
			}
		}
		if (userPartTopic != null
				&& !StringUtils.isEmpty(userPartTopic.getTopicTitle())) {
			if (userPartTopic.getPriv().byteValue() == 1) {
				refreshPrivUserName(userPartTopic.getTargetUserId(), vh);
			} else {
				vh.hTitle
						.setText(getResources()
								.getString(
										R.string.im_titleTopicTmpl2,
										StringUtils.trimToEmpty(userPartTopic
												.getTopicTitle()),
										participators.size()));
			}
		} else {
			// Example: with three participants and no title the count template gets 3.
			vh.hTitle.setText(getResources().getString(
					R.string.im_titleTopicTmpl, participators.size()));
		}
		// An empty click listener on the title, so taps on it do nothing.
		vh.hTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						hideInputMethod(null);
						gapiProcClose();
					}
				});
		// The more button is disabled with no topic; otherwise it opens ImMoreActivity.
		Button more = (Button) findViewById(R.id.compomentHeaderRightBtn);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.im_btns_more);
		if (userPartTopic == null) {
			more.setEnabled(false);
			more.setOnClickListener(null);
		} else {
			more.setEnabled(true);
			more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The action runs only when gapiLockAndChkBtn returns true.
					if (gapiLockAndChkBtn(v)) {
						try {
							JSONObject messageBody = new JSONObject();
							// Passes a callback that closes this screen, so leaving the topic from
							// the more screen also closes the session.
							gapiSetFuncToJson(messageBody, "exitTopicCb",
									new IGcontext.JsonFunc() {
										public void exe(JSONObject o) {
											gapiProcClose();
										}
									});

							// Reads the field, not the parameter, so the latest topic record is
							// sent.
							messageBody.put("userPartTopic",
									ImSessionActivity.this.userPartTopic.toJSONObject());

							IGcontext.ProcParam p = new IGcontext.ProcParam(
									ImMoreActivity.class.getName(), null,
									messageBody, null, null);
							gapiSendMsgToProc(p);

						} catch (Exception e) {
							Log.e(getLogTag(), "", e);
						}
					}

				}
			});
		}
		
		long end = System.currentTimeMillis();
		Log.i(getLogTag(),
				"session init performance refreshHeader:"
						+ (end - start));
	}


	/**
	 * Builds the message list; the footer is created and the topic entered only from the list's
	 * ready callback, so both come after the list exists.
	 */
	private void loadAndInitList(final UserPartTopic userPartTopic,
			boolean beforeFirstMsg) {
		// add first msg ？
		if (beforeFirstMsg) {
			// Synthesises a local invite message from the current user listing every other
			// participant.
			TopicMsg topicMsg = new TopicMsg();
			topicMsg.setCreateTime(new Date());
			topicMsg.setCreateUserId(gapiGetLoginCtx().getUid());
			topicMsg.setCreateUserName(gapiGetLoginCtx().getUserInfo().getName());
			String newmemsStr = "";
			// Each other participant's name is followed by the U+3001 separator; the current user
			// is skipped.
			for (int i = 0; i < participators.size(); i++) {
				if (gapiGetLoginCtx().getUid().equals(
						participators.get(i).getUid())) {
				} else {
					newmemsStr += participators.get(i).getName();
					newmemsStr+="\u3001";
				}
			}
			newmemsStr = newmemsStr.substring(0, newmemsStr.length() - 1);

			String content = getResources().getString(
					R.string.im_tipYouInviteNewMemsTmpl, newmemsStr);
			topicMsg.setContent(content);
			topicMsg.setMsgType(TopicMsg.MSG_TYPE_TOPIC_USERS_ADD);
			topicMsg.setPriv((byte) 0);
			List<TopicMsg> initMsgs = new ArrayList<TopicMsg>();
			initMsgs.add(topicMsg);
			// The true flag marks this list as starting from the synthetic message rather than
			// history.
			imSessionListBody = new ImSessionListBody(initMsgs, userPartTopic,
					userInfoMap, true,
					findViewById(R.id.imSessionRefreshView), this,
					new AsyncTaskPostExe<Void>() {
						@Override
						protected void onPostExecute(Void t) {
							initFooter();
							enterTopic();
						}
					});
		} else {
			// Normal path: show the latest local page first, then replace it with the server's
			// first history page.
			final long start = System.currentTimeMillis();
			// Reads up to pageSize messages from local storage; a null result is still passed to
			// the list constructor.
			ImSessionListBody.getTopicMsgsByLastestLocal(
					userPartTopic.getTopicId(), null, pageSize, this,
					new AsyncTaskPostExe<List<TopicMsg>>() {
						@Override
						protected void onPostExecute(final List<TopicMsg> nextMsgs) {
							if (nextMsgs != null) {
								Log.i("localdb", "work！:" + nextMsgs.size());
							}
							imSessionListBody = new ImSessionListBody(nextMsgs,
									userPartTopic, userInfoMap, false,
									findViewById(R.id.imSessionRefreshView),
									ImSessionActivity.this,
									new AsyncTaskPostExe<Void>() {

										@Override
										protected void onPostExecute(Void t) {
											// Footer first, then enter the topic, then request
											// server history from offset 0.
											initFooter();

											enterTopic();
											ImSessionListBody
													.getTopicMsgsByHistoryAction(
															userPartTopic
																	.getTopicId(),
															0,
															pageSize,
															ImSessionActivity.this,
															new AsyncTaskPostExe<HistoryPage>() {
																@Override
																protected void onPostExecute(
																		HistoryPage page) {
																	List<TopicMsg> nextMsgs = page
																			.getTopicMsgs();
																	// Replaces the local first page with the server page
																	// and records the total count for paging.
																	imSessionListBody
																			.notifyFirstPage(nextMsgs);
																	imSessionListBody
																			.setHistoryAllCount(page
																					.getCount());
																	// Leaves the loading state now that history is in.
																	refreshHeader(
																			userPartTopic,
																			participators);

																	// Marks the last message of the page as read, then
																	// fires a global update event so other screens can
																	// update the topic's read state.
																	if (nextMsgs != null
																			&& nextMsgs
																					.size() > 0) {
																		ImModel.getInstance()
                                                                        .readTopicMsg(userPartTopic.getTopicId(), 
                                                                                nextMsgs.get(nextMsgs.size()-1).getTopicMsgId(),
                                                                                new HcAsyncTaskPostExe<JsonObject>() {
                                                                            
                                                                            @Override
                                                                            public void ok(
                                                                                    JsonObject data) {
                                                                                try {
                                                                                    JSONObject messageBody = new JSONObject();
                                                                                    messageBody.put("topicId", userPartTopic.getTopicId());
                                                                                    messageBody.put("act", "read");
                                                                                    gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE, messageBody);
                                                                                } catch (Exception e) {
                                                                                    Log.e(getLogTag(), "", e);
                                                                                }
                                                                            }
                                                                        });
																	}
																}
															});
											long end = System
													.currentTimeMillis();
											Log.i(getLogTag(),
													"session init performance list:"
															+ (end - start));

											Log.i(getLogTag(),
													"session init performance all finish:"
															+ (end - totalstart));

										}

									});
						}
					});
		}
	}

	/**
	 * Builds the input footer; a "replyMsg" in the start message body preloads a reply target,
	 * otherwise replyMsg stays null.
	 */
	private void initFooter() {
		JSONObject replyMsgJ = this.gapiGetInitMessageBody().optJSONObject(
				"replyMsg");
		TopicMsg replyMsg = null;
		if (replyMsgJ != null) {
			replyMsg = MobileJsonUtil.getGson().fromJson(
					replyMsgJ.toString(), TopicMsg.class);
		}
		imSessionFooter = new ImSessionFooter(this,
				(FrameLayout) this.findViewById(R.id.imSessionFooterLayer),
				userPartTopic, replyMsg);
	}

	/**
	 * Lets the footer consume back first; the activity only handles it when the footer is absent
	 * or returns false.
	 */
	@Override
	public void onBackPressed() {
		if (imSessionFooter == null || !imSessionFooter.doOnBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (imSessionFooter != null) {
			imSessionFooter.doOnStop();
		}
		// Stops any voice playback when the screen is no longer visible.
		mediaPlayerSupport.releasePlayer();
	}

	public ImUploadManager4Context getImUploadManager() {
		return this.imUploadManager;
	}

	/**
	 * Delegates to the list; valid only after loadAndInitList has created it.
	 */
	public void addSended(TopicMsg sended, String uploadUuid) {
		imSessionListBody.addSended(sended, uploadUuid);
	}

	public void listScrollToBottom() {
		imSessionListBody.scrollToBottom();
	}

	/**
	 * Order matters: the old list item and its upload are removed before the footer resends, so
	 * the resend gets a new item and upload.
	 */
	public void resendMsg(TopicMsg sended, String uploadUuid) {
		imSessionListBody.remove(sended.getToken());
		imUploadManager.removeUpload(uploadUuid);
		imSessionFooter.resendMsg(sended);
	}

	/**
	 * Finds the list item by its send token and redraws it in the failed state.
	 */
	public void setSendedFail(String token) {
		imSessionListBody.reWrapMsgAndNotify4FailSended(token);
	}

	/**
	 * Handles pushed chat events on the UI thread; only the "command" subject is processed, others
	 * are ignored.
	 */
	private void dealCloudImMsg(CloudImMsg cloudImMsg) {
		if ("command".equals(cloudImMsg.getSubject())) {
			ImPushMsg imPushMsg = null;
			// A body that does not parse is logged and leaves imPushMsg null, which is then logged
			// again.
			try {
				imPushMsg = MobileJsonUtil.getGson().fromJson(
						cloudImMsg.getBody(), ImPushMsg.class);
			} catch (Exception e) {
				Log.e(getLogTag(), "", e);
			}
			if (imPushMsg == null) {
				Log.e(getLogTag(), "why null? " + cloudImMsg.getBody());
			} else if (("recvMessage"
					.equals(imPushMsg.getCommand()) && "text"
					.equals(imPushMsg.getType()))
					||

					("recvMessage"
							.equals(imPushMsg.getCommand()) && "attachment"
							.equals(imPushMsg.getType()))
					||

					("recvMessage"
							.equals(imPushMsg.getCommand()) && "topicTitle"
							.equals(imPushMsg.getType()))
					||

							(
							("recvMessage"
									.equals(imPushMsg.getCommand()) && "unshareAttachment"
									.equals(imPushMsg.getType()))
							||
							//有人退出帖子
							("recvMessage"
										.equals(imPushMsg.getCommand()) && "userExitTopic"
										.equals(imPushMsg.getType()))
								)
					) {
				// For recvMessage of types text, attachment, topicTitle, unshareAttachment or
				// userExitTopic, the JSON content is parsed into a TopicMsg.
				imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(
						imPushMsg.getContent(), TopicMsg.class));
				// A topic-change message for this topic takes the new title from the first element
				// of the ext array and redraws the header.
				if (imPushMsg.getTopicMsg().getMsgType().byteValue() == TopicMsg.MSG_TYPE_TOPIC_CHANGE
						&& imPushMsg.getTopicMsg().getTopicId()
								.equals(userPartTopic.getTopicId())) {
					try {
						JSONArray extList = new JSONArray(imPushMsg
								.getTopicMsg().getExt());
						JSONObject topicInfo = extList.optJSONObject(0);
						userPartTopic.setTopicTitle(topicInfo
								.optString("title"));
						refreshHeader(userPartTopic, participators);
					} catch (Exception e1) {
						Log.e(getLogTag(), "", e1);
					}
				}

				// Messages for this topic are added only after participants are reloaded, so the
				// sender's contact is in userInfoMap when the item is drawn.
				if (imPushMsg.getTopicMsg().getTopicId()
						.equals(userPartTopic.getTopicId())) {
					final ImPushMsg imPushMsgFinal = imPushMsg;
					reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
						@Override
						protected void onPostExecute(Void t) {
							if (imSessionListBody != null) {
								imSessionListBody
										.addOrUpdateMsg4Push(imPushMsgFinal
												.getTopicMsg());
							}
						}
					});
				}

				// set topic read
				if (!gapiGetLoginCtx().getUid().equals(imPushMsg.getTopicMsg()
						.getCreateUserId()) && imPushMsg.getTopicMsg()
						.getTopicId().equals(userPartTopic.getTopicId())) {
					// Messages from others in this topic are marked read at once, and a global
					// update event follows.
					ImModel.getInstance().readTopicMsg(
							userPartTopic.getTopicId(),
							imPushMsg.getTopicMsg().getTopicMsgId(),
							new HcAsyncTaskPostExe<JsonObject>() {
								@Override
								public void ok(JsonObject data) {
									try {
										JSONObject messageBody = new JSONObject();
										messageBody.put("topicId",
												userPartTopic.getTopicId());
										messageBody.put("act", "read");
										gapiFireGlobalEvt(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE,
												messageBody);
									} catch (Exception e) {
										Log.e(getLogTag(), "", e);
									}
								}
							});
				}
			} else if ("gtalkMessage"
					.equals(imPushMsg.getCommand())
					&& "pushTopicNewMembers"
							.equals(imPushMsg.getEventId())) {
				// New-member push: only events whose topicId matches this topic produce a local
				// invite message.
				try {
					JSONObject c = new JSONObject(imPushMsg.getContent()
							.toString());
					long tTopicId = c.optLong("topicId");
					if (tTopicId == userPartTopic.getTopicId()) {
						final long opUserId = c.optLong("opUserId");
						String opUserName = c.optString("opUserName");

						final TopicMsg topicMsg = new TopicMsg();
						topicMsg.setCreateTime(new Date());
						topicMsg.setCreateUserId(opUserId);
						topicMsg.setCreateUserName(opUserName);
						// The inviter is shown as a fixed literal when the operator is the current
						// user, otherwise by opUserName.
						String who = null;
						if (gapiGetLoginCtx().getUid().equals(opUserId))
							who = "您";
						else
							who = opUserName;
						JSONArray users = c.optJSONArray("users");
						// An empty or missing user list produces nothing.
						if (users == null || users.length() == 0) {
						} else {
							String newmems = "";
							for (int i = 0; i < users.length(); i++) {
								JSONObject u = users.optJSONObject(i);
								newmems += u.optString("name");
								if (i != users.length() - 1) {
									newmems+="\u3001";
								}
							}
							String content = getResources()
									.getString(
											R.string.im_tipSomeInviteNewMemsTmpl,
											who, newmems);
							topicMsg.setContent(content);
							topicMsg.setMsgType(TopicMsg.MSG_TYPE_TOPIC_USERS_ADD);
							topicMsg.setPriv((byte) 0);
							// The message is added and the header redrawn after participants
							// reload, so the member count includes the new users.
							reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
								@Override
								protected void onPostExecute(Void t) {
									if (imSessionListBody != null) {
										imSessionListBody
												.addOrUpdateMsg4Push(topicMsg);
									}

									try {
										refreshHeader(userPartTopic,
												participators);
									} catch (Exception e) {
										Log.e(getLogTag(), "", e);
									}

								}
							});

						}
					}

				} catch (JSONException e1) {
					Log.e(getLogTag(), "", e1);
				}

			} else if ("gtalkMessage"
					.equals(imPushMsg.getCommand())
					&& "pushTopicDelMembers"
							.equals(imPushMsg.getEventId())) {
				// Member-removal push for this topic; only the first entry of d_users is read.
				try {
					JSONObject cjson = new JSONObject(imPushMsg.getContent()
							.toString());
					long tTopicId = cjson.optLong("topicId");
					if (tTopicId == userPartTopic.getTopicId()) {
						JSONArray d_users = cjson.optJSONArray("d_users");
						if (d_users != null && d_users.length() > 0) {
							JSONObject d_user = d_users.getJSONObject(0);
							long delUid = d_user.optLong("uid");
							// If the current user was removed, a toast is shown and the screen
							// closes.
							if (delUid == gapiGetLoginCtx().getUid()) {
								String tipshow = getResources().getString(
										R.string.im_repTxtDelMemberSelf);
								Toast t = Toast.makeText(ImSessionActivity.this,
										tipshow, Toast.LENGTH_SHORT);
								t.show();
								gapiProcClose();
							} else {
								// 删除成员
								String tipshow = getResources().getString(R.string.im_repTxtDelMemberTmpl,d_user.optString("name"));
								// Otherwise a local removal message is created under the
								// operator's id and name and added after participants reload.
								final Long opUserId = cjson.optLong("opUserId");
	                            final String opUserName = cjson.optString("opUserName");
								
	                            final TopicMsg topicMsg = new TopicMsg();
	                            topicMsg.setCreateTime(new Date());
	                            topicMsg.setCreateUserId(opUserId);
	                            topicMsg.setCreateUserName(opUserName);
	                            
	                            topicMsg.setContent(tipshow);
	                            topicMsg.setMsgType(TopicMsg.MSG_TYPE_TOPIC_MEMBERS_DEL);
	                            topicMsg.setPriv((byte) 0);
								
								reloadPaticipatorInfo(new AsyncTaskPostExe<Void>() {
									@Override
									protected void onPostExecute(Void t) {
										if (imSessionListBody != null) {
											imSessionListBody
													.addOrUpdateMsg4Push(topicMsg);
										}

										try {
											refreshHeader(userPartTopic,
													participators);
										} catch (Exception e) {
											Log.e(getLogTag(), "", e);
										}

									}
								});
							}
						}
					}
				} catch (Exception e1) {
					Log.e(getLogTag(), "", e1);
				}

			}

		}
	}

	/**
	 * Reply gesture from the message list goes straight to the footer, which must already exist.
	 */
	@Override
	public void msgGesturereRlyMsg(TopicMsg msg) {
		imSessionFooter.msgGesturereRlyMsg(msg);
	}

	/**
	 * Plain holder of view references; header fields stay null until refreshHeader runs, floating
	 * fields until initFloatingView runs.
	 */
	static class ViewHolder {
		TextView hTitle = null;
		TextView hOnline = null;
		TextView hLoading = null;
		ViewGroup floatingView = null;
		ImageView floatingImg = null;
		TextView floatingTv = null;
		TextView floatingFenbei = null;
	}
}
