/*
 * Keeps a Smack XMPP connection open for the logged-in user from a background service, and turns
 * incoming presence and chat packets into local broadcasts, notifications and messages to
 * registered apps. A start command queues doConnect on a single-thread executor. doConnect fetches
 * the server domain and a ticket over HTTP, builds the connection, adds listeners, connects and
 * logs in. A failed attempt hands off to a second single-thread executor, which sleeps and then
 * queues doConnect again. A closed connection or a connectivity broadcast calls fireReconnect,
 * which hands the work to LoginManager instead of reconnecting here. The volatile destroyed flag,
 * set first in onDestroy, is checked by the retry, reconnect and post-connect steps so that no new
 * work proceeds after teardown.
 */
package com.zentevio.mobile.backgroud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zentevio.mobile.ZentevioConstants;
import com.zentevio.mobile.Reg;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.home.domain.BaseGapp;
import com.zentevio.mobile.im.domain.ImPushMsg;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.PresenceModel;
import com.zentevio.mobile.library.network.NetWorkUtil;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.platform.IntentUtil;
import com.zentevio.mobile.platform.LoginManager;
import com.zentevio.mobile.platform.PlatformUtil;
import com.zentevio.mobile.platform.SessionKeyMaganer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.BaseService;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.UserChangeCbRoster;
import com.zentevio.util.XXTEA;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import gnu.javax.crypto.jce.GnuSasl;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

public class LongConnectionService extends BaseService {

	/**
	 * The same value is passed along unchanged on every retry, so the gap between failed attempts
	 * stays at a fixed 10 seconds (10 * 1000 = 10000 ms of sleep).
	 */
	private static int RETRY_SECS = 10;
	/**
	 * Volatile because it is written on the main thread (onDestroy, doWhenRepeatLogin) and read on
	 * executor and Smack listener threads.
	 */
	private volatile boolean destroyed = false;
	/**
	 * A single thread runs every doConnect and fireReconnect task one at a time, so two connection
	 * attempts never overlap; doConnect's isConnected early return relies on this.
	 */
	private ExecutorService reconnectRequsetBg = Executors
			.newSingleThreadExecutor();
	/**
	 * Kept separate so that a retry sleeping here does not block the connect queue; when the sleep
	 * ends it queues doConnect back onto reconnectRequsetBg.
	 */
	private ExecutorService sleeppingBg = Executors.newSingleThreadExecutor();
	private volatile Connection connection = null;
	/**
	 * Generated once per service instance and used as the login resource suffix, so every
	 * reconnect within one instance logs in with the same "phone-xxxxxx" resource.
	 */
	private String ramdomSessionId = getRamdomStr();
	private MsgCenterNotifier msgCenterNotifier = null;

	// 启动参数
	public static String CMD_PARAM_NAME = "operate";
	public static String OPERATE_START = "start";
	public static String OPERATE_RECONNECT = "reconnect";
	public static String OPERATE_DESTROY = "destroy";

	// 创建完成并初始化
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(getLogTag(), "LongConnectionService ins created:" + this);
		// Security.addProvider returns -1 and adds nothing if a provider with the same name is
		// already installed, so a repeated onCreate does not stack providers.
		Security.addProvider(new GnuSasl());

		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// Every connectivity change goes to fireReconnect, whether the network went up or down.
		registerReceiver(networkReceiver, filter, null, null);

		msgCenterNotifier = new MsgCenterNotifier(this);
		UserChangeCbRoster.getInstance().addCb(userChangeCb);
	}

	@Override
	public void onDestroy() {
		// Set before the executors and the connection are shut down, so background tasks already
		// running see it and stop before starting new work.
		this.destroyed = true;
		// shutdownNow interrupts a retry sleeping in sleeppingBg; that task's catch block then
		// calls stopSelf.
		if (reconnectRequsetBg != null)
			reconnectRequsetBg.shutdownNow();
		if (sleeppingBg != null)
			sleeppingBg.shutdownNow();
		unregisterReceiver(networkReceiver);
		if (connection != null) {
			Log.i(getLogTag(), "connection.disconnect !! ");
			// Both executors are already shut down here, so if this disconnect fires the close
			// listener, fireReconnect's guard fails and nothing is queued.
			connection.disconnect();
			connection = null;
		}
		UserChangeCbRoster.getInstance().removeCb(userChangeCb);
		if (msgCenterNotifier != null)
			msgCenterNotifier.doOnDestroy();

		super.onDestroy();
		Log.i(getLogTag(), "destroyed");
	};

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(getLogTag(), "binded");
		// Returns no binder, so the service is driven only through start commands and onSelfMsg.
		return null;
	};

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.i(getLogTag(), "rebind");
	}

	@Override
	public boolean gapiIsClosedOnAppClose() {
		return false;
	}

	private String getRamdomStr() {
		// Six characters drawn from a 36-character alphabet of lowercase letters and digits.
		return RandomStringUtils.random(6,
				"abcdefghijklmnopqrstuvwxyz1234567890");
	}

	@Override
	public int gapiOnStartCommand(Intent intent, int flags, int startId) {
        String operate = intent.getStringExtra(CMD_PARAM_NAME);
		Log.i(getLogTag(), "startcommand " + operate);
		// Only "start" opens a connection. "destroy" is expected to arrive through onSelfMsg, so
		// reaching that branch here only logs an error, and "reconnect" is not handled here at
		// all.
		if (OPERATE_START.equals(operate)) {
			doConnect(RETRY_SECS);
		} else if (OPERATE_DESTROY.equals(operate)) {
			Log.e(getLogTag(), "should not go here");
		}
		//返回值表示如果程序在运行被系统kill的话：此 Service 不再启动
		return Service.START_NOT_STICKY;
	}

	@Override
	protected void onSelfMsg(Intent intent) {
        String operate = intent.getStringExtra(CMD_PARAM_NAME);
		// Only the destroy operation is acted on here; any other value is ignored.
		if (OPERATE_DESTROY.equals(operate)) {
			Log.w(getLogTag(), "OPERATE_DESTROY stopSelf");
			stopSelf();
		}
	}

	/**
	 * Each failed attempt schedules one delayed retry on the single sleeping thread, so several
	 * pending retries run one after another rather than at the same time.
	 */
	private void sleepAndRectry(final int retrySecs) {
		sleeppingBg.execute(new BaseRunnalble() {
			@Override
			public void doRun() {
				try {
					Thread.sleep(retrySecs*1000);
					if (!destroyed)
						doConnect(retrySecs);
				} catch (InterruptedException e1) {
					Log.e(getLogTag(), "", e1);
                    stopSelf();
				}
			}
		});
	}

	private void fireReconnect() {
		// The shutdown checks drop requests that arrive after onDestroy, such as close callbacks
		// from the final disconnect or late broadcasts, instead of letting execute throw
		// RejectedExecutionException.
		if (reconnectRequsetBg != null && !reconnectRequsetBg.isTerminated()
				&& !reconnectRequsetBg.isShutdown()) {
			reconnectRequsetBg.execute(new BaseRunnalble() {
				@Override
				public void doRun() {
					// The reconnection itself is delegated to LoginManager, tagged as coming from
					// the service; this method does not call doConnect.
					if (!destroyed)
						LoginManager.getInstance().heartbeatAndLogin(
								LongConnectionService.this,
								LoginManager.FromWhere.Service);
				}
			});
		}
	}

	private void doConnect(final int retrySecs) {
		reconnectRequsetBg.execute(new BaseRunnalble() {

			@Override
			public void doRun() {
				// With no network, the attempt is skipped and rescheduled after retrySecs seconds,
				// and no HTTP request is made.
				if (!NetWorkUtil.checkNewWork(LongConnectionService.this)) {
					Log.i(getLogTag(), "网络异常，正在重连");
					sleepAndRectry(retrySecs);
					return;
				}
				Log.i(getLogTag(), "before doConnect");
				// Duplicate start commands or reconnect triggers end here once a live connection
				// exists, so a second connection is never built on top of it.
				if (connection != null && connection.isConnected())
					return;
				Log.i(getLogTag(), "begin doConnect");

				boolean isreconnect = false;
				// A connected connection has already returned above, so this is true exactly when
				// an earlier connection object exists but has dropped. The first attempt in an
				// instance gives false; the value decides the "reconnect" broadcast at the end.
				if (connection == null || connection.isConnected())
					isreconnect = false;
				else
					isreconnect = true;
				try {
					String brokerUrl = ZentevioConstants.URL_CLOUD_IM
							+ "/login/request.json?ver=phone";
					// The auth parameters are appended, then everything from the last '&' is cut
					// off. For example, "...?ver=phone&a=1&b=2" becomes "...?ver=phone&a=1". If
					// the URL had no '&', lastIndexOf gives -1 and substring throws; the catch
					// below turns that into a retry.
					brokerUrl = HcFactory.getGlobalHc().addAuthParam2Url(
							brokerUrl);
					brokerUrl = brokerUrl.substring(0,
							brokerUrl.lastIndexOf('&'));
					Log.i("longconn check", "brokerUrl:" + brokerUrl);
					TypeToken<ZentevioRestapiRes<LongConnectionCfg>> typeToken = new TypeToken<ZentevioRestapiRes<LongConnectionCfg>>() {
					};

					Map<String, Object> map = new HashMap<String, Object>();
					// The POST carries an empty parameter map. The wrapped LongConnectionCfg
					// supplies the server domain and the login ticket; a missing data or server
					// object throws and leads to a retry.
					ZentevioRestapiRes<LongConnectionCfg> cfgwrapper = HcFactory
							.getGlobalHc().post(brokerUrl, map, typeToken);
					LongConnectionCfg cfg = cfgwrapper.getData();

					String domain = cfg.getServer().getDomain();
					// The port is fixed in code rather than taken from the fetched configuration.
					int port = Integer.parseInt("5222");

					ConnectionConfiguration connectionConfig = new ConnectionConfiguration(
							domain, port);
					connectionConfig.setSASLAuthenticationEnabled(false);
					// Smack's own automatic reconnection is off, so recovery depends entirely on
					// the close callbacks calling fireReconnect.
					connectionConfig.setReconnectionAllowed(false);
					connectionConfig.setSendPresence(true);
					connectionConfig
							.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
					// Captured as final so the post-connect destroyed check disconnects exactly
					// this object, even if the volatile field has changed meanwhile.
					final Connection created = new XMPPConnection(connectionConfig);
					connection = created;

					connection.addPacketListener(new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							try {
								// The filter accepts every packet, but only Presence is handled.
								// The status text is parsed as JSON into CloudImPresence.Status,
								// saved in PresenceModel and broadcast under the app permission; a
								// parse failure is logged together with the packet XML.
								if (packet instanceof Presence) {
									Log.i(getLogTag(), "rec Presence");
									Presence presence = (Presence) packet;
									CloudImPresence cloudImPresence = new CloudImPresence();
									cloudImPresence.setFrom(presence.getFrom());
									cloudImPresence.setTo(presence.getTo());
									cloudImPresence.setPriority(presence
											.getPriority());
									cloudImPresence.setType(presence.getType());
									Log.i(getLogTag(),
											"recpresenceFrom:"
													+ presence.getFrom());
									TypeToken<CloudImPresence.Status> typeToken = new TypeToken<CloudImPresence.Status>() {
									};
									CloudImPresence.Status stausbean = MobileJsonUtil.getGson()
											.fromJson(presence.getStatus(),
													typeToken.getType());
									cloudImPresence.setStatus(stausbean);
									PresenceModel.getInstance().savePresence(
											cloudImPresence);
									sendBroadcast(
											IntentUtil
													.genLongConnBCastIntent(
															"presence",
															cloudImPresence),
											"com.zentevio.mobile.permission.gleasyapp");

								}
							} catch (Exception e) {
								Log.w(getLogTag(), "Presence:" + packet.toXML(),
										e);
							}

						}
					}, new PacketFilter() {
						@Override
						public boolean accept(Packet packet) {
							return true;
						}
					});

					ChatManager chatmanager = connection.getChatManager();

					chatmanager
							.addChatListener(new ChatManagerListener() {
								@Override
								public void chatCreated(Chat chat,
										boolean createdLocally) {
									Log.i(getLogTag(),
											"chat.toString:" + chat.toString());
									Log.i(getLogTag(), "chat.getParticipant:"
											+ chat.getParticipant());
									// The message listener is added only to a chat that has none,
									// so a chat reported a second time does not deliver each
									// message twice.
									if (chat.getListeners().size() == 0)
										chat.addMessageListener(new MessageListener() {
											@Override
											public void processMessage(
													Chat chat,
													final Message message) {
												try {
													Log.i(getLogTag(),
															"rec message: "
																	+ message.toXML());
													String body = message
															.getBody();
													// The body arrives as hex-encoded XXTEA ciphertext
													// and is decrypted with the current session key;
													// only the plain text goes into the JSON built
													// below.
													body = XXTEA
															.decryptFromHex(
																	body,
																	SessionKeyMaganer
																			.getInstance()
																			.getKey());
													Log.i(getLogTag(),
															"rec body plain text: "
																	+ body);
													// This JSON is what dealProcessNotify and
													// imMsgNeedNotify parse back into CloudImMsg, and it
													// is also what is broadcast as a string; "type"
													// holds the Message.Type ordinal.
													JSONObject cloudimmsg = new JSONObject();
													cloudimmsg.put("from",
															message.getFrom());
													cloudimmsg.put("to",
															message.getTo());
													cloudimmsg.put("type",
															message.getType()
																	.ordinal());

													cloudimmsg.put("body", body);
													cloudimmsg.put("subject",message.getSubject());
													if ("im-message".equals(message.getSubject())&& body!= null) {
														 JSONObject bodyJson = new JSONObject(body);
														String app = bodyJson.optString("app");
														String eventId = bodyJson.optString("event");
														if ("osCore".equals(app) && "os.repeatLogin".equals(eventId)) {
														}
													}

												 	// Routes the event to its registered app first;
												 	// notification and broadcast follow only if nothing
												 	// earlier threw, since any exception skips the rest.
												 	dealProcessNotify(cloudimmsg);
													boolean zentevioTopRunning = PlatformUtil.isZentevioTopRunning(LongConnectionService.this);
													// A notification is shown only while the app is not
													// top-running. For "command" messages,
													// imMsgNeedNotify decides; for "im-message", only
													// the osCore event "os.message.arrive" qualifies.
													if ("command".equals(message.getSubject()) 
															&& !zentevioTopRunning
															&& imMsgNeedNotify(cloudimmsg)) {
														msgCenterNotifier.sendNotify();
													}else if("im-message".equals(message.getSubject())){
														JSONObject bodyJson = new JSONObject(body);
														String app = bodyJson.optString("app");
														String eventId = bodyJson.optString("event");
														if ("osCore".equals(app)&&"os.message.arrive".equals(eventId)) {
															if(!zentevioTopRunning)
																msgCenterNotifier.sendNotify();
														}															
													}
													// Every message that reaches this point is broadcast
													// as "chatMessage", whether or not a notification
													// was shown.
													sendBroadcast(
															IntentUtil
																	.genLongConnBCastIntent(
																			"chatMessage",
																			cloudimmsg
																					.toString()),
															"com.zentevio.mobile.permission.gleasyapp");
												} catch (Exception e) {
													Log.e(getLogTag(), "", e);
												}
											}
										});
								}
							});
					// 密码为 ticket 加上 @phone 后缀
					String username = LoginManager.getInstance()
							.getLoginCtx().getUid() + "";
					String password = StringUtils.trim(cfg.getTicket()) + "@phone";
					Log.i(getLogTag(), "username:" + username);

					// The connection listener is added only after connect returns. If the service
					// was destroyed during the blocking connect, the new connection is closed and
					// no login is attempted.
					connection.connect();
					if (destroyed) {
						created.disconnect();
						return;
					}
					connection
							.addConnectionListener(new ConnectionListener() {

								@Override
								public void reconnectionSuccessful() {
									Log.i(getLogTag(), "reconnectionSuccessful");
								}

								@Override
								public void reconnectionFailed(Exception e) {
									Log.i(getLogTag(), "reconnectionFailed");
								}

								@Override
								public void reconnectingIn(int seconds) {
									Log.i(getLogTag(), "reconnectingIn");
								}

								@Override
								public void connectionClosedOnError(Exception e) {
									Log.i(getLogTag(), "connectionClosedOnError");
									fireReconnect();
								}

								@Override
								public void connectionClosed() {
									Log.i(getLogTag(), "connectionClosed");
									fireReconnect();
								}
							});

					connection.login(username, password, "phone-"
							+ ramdomSessionId);
					Log.i(getLogTag(), "long connectiong connected");

					// For user type "4" or "2", the session also enters the company topic; the
					// success callback does nothing.
					if ("4".equals(LoginManager.getInstance().getLoginCtx().getUserType())
							|| "2".equals(LoginManager.getInstance().getLoginCtx().getUserType())) {
						ImModel.getInstance().enterCompanyTopic(
								new HcAsyncTaskPostExe<JsonObject>() {
									@Override
									protected void ok(JsonObject data) {

									}
								});
					}
					if (isreconnect)
						gapiSendBroadcastInner(IntentUtil
								.genLongConnBCastIntent("reconnect", null));
				} catch (Exception e) {
					Log.e(getLogTag(), "", e);
					// A connection that connected but never authenticated is dropped, so the next
					// attempt starts from a clean state. The retry is scheduled only while the
					// service is alive.
					Connection failed = connection;
					if (failed != null && failed.isConnected()
							&& !failed.isAuthenticated())
						failed.disconnect();
					if (!LongConnectionService.this.destroyed) {
						Log.i(getLogTag(), "网络异常，正在重连");
						sleepAndRectry(retrySecs);
					}
				}
			}

		});
	}
	

	/**
	 * Returns true for gtalkMessage/topicCreate, or for recvMessage with type text, attachment,
	 * topicTitle, unshareAttachment or userExitTopic. The recvMessage cases are cleared when
	 * content.createUserId equals the logged-in uid, so recvMessage/text sent by oneself gives
	 * false. Any parse error also gives false.
	 */
	private boolean imMsgNeedNotify(JSONObject cloudimmsg) {
		boolean ret = false;
		try {
			CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(cloudimmsg.toString(), CloudImMsg.class);
			ImPushMsg imPushMsg = MobileJsonUtil.getGson().fromJson(cloudImMsg.getBody(), ImPushMsg.class);

			// 被拉进讨论组
			if ("gtalkMessage".equals(imPushMsg.getCommand()) && "topicCreate".equals(imPushMsg.getEventId())) {
				ret = true;
			}
			// 讨论组内的消息
			if ("recvMessage".equals(imPushMsg.getCommand()) && "text".equals(imPushMsg.getType())
					|| "recvMessage".equals(imPushMsg.getCommand()) && "attachment".equals(imPushMsg.getType())
					|| "recvMessage".equals(imPushMsg.getCommand()) && "topicTitle".equals(imPushMsg.getType())
					|| "recvMessage".equals(imPushMsg.getCommand()) && "unshareAttachment".equals(imPushMsg.getType())
					|| "recvMessage".equals(imPushMsg.getCommand()) && "userExitTopic".equals(imPushMsg.getType())) {
				ret = true;
				if (imPushMsg.getContent() != null) {
					JsonElement createUserIdTmp = imPushMsg.getContent().get("createUserId");
					// 是自己发的消息则不通知
					if (createUserIdTmp != null && createUserIdTmp.isJsonPrimitive()
							&& createUserIdTmp.getAsLong() == LoginManager.getInstance().getLoginCtx().getUid()) {
						ret = false;
					}
				}
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
		return ret;
	}

	/**
	 * Handles only the "im-message" subject. It maps the body's "app" to a registered gapp, and
	 * for an unregistered osCore event falls back to one specific app named inside messageBody. A
	 * missing messageBody in that path throws and is only logged.
	 */
	private void dealProcessNotify(JSONObject cloudimmsg) {
		CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(cloudimmsg.toString(), CloudImMsg.class);
		if (cloudImMsg == null || !"im-message".equalsIgnoreCase(cloudImMsg.getSubject())) {
			return;
		}
				
		try {
			JSONObject body = new JSONObject(cloudImMsg.getBody());
			String app = body.optString("app");
			String eventId = body.optString("event");
			JSONObject messageBody = body.optJSONObject("messageBody");

			BaseGapp gapptemp = Reg.getInstance().getGAppByApp(app);
			if (gapptemp == null && "osCore".equals(app)) {
				String app2 = messageBody.optString("app");
				if ("日程管理".equals(app2)) {
					gapptemp = Reg.getInstance().getGAppByApp(app2);
				}
			}
			final BaseGapp gapp = gapptemp;
			// Apps without a service name get nothing.
			if (gapp == null || StringUtils.isBlank(gapp.getSvcName()))
				return;

			Log.i(getLogTag(), "gapiSendMsgToApp:" + gapp.getName() + "|" + eventId + "|" + messageBody);
			Intent chkIntent = new Intent();
			// 服务运行中才发送消息，否则啥也不做(防止打开服务)
			chkIntent.putExtra("BASE_SERVICE_RESERVE_PARAM_NAME_EVENTID", "doIfExists");
			Bundle chkMsgBundle = new Bundle();
			// The callback, carried in the "doIfExists" check message, forwards the event to the
			// app's service; per the existing comment, the receiver acts on it only if that
			// service is already running.
			gapiSetFuncToBundle(chkMsgBundle, "cb", new IGcontext.IntentFunc() {
				@Override
				public void exe(Intent intent) {
					ComponentName appName = new ComponentName(gapp.getGprocCtx().pkgName, gapp.getSvcName());
					gapiSendMsgToApp(new IGcontext.AppParam(appName, eventId, messageBody));
				}
			});

			chkIntent.putExtra("BASE_SERVICE_RESERVE_PARAM_NAME_MESSAGEBODY", chkMsgBundle);
			gapiSendMsgQuitely(gapp.getSvcName(), chkIntent);
						
			// When the app's symbolic name differs from its process package name, the event is
			// also sent directly to that component, without the running check.
			if (!StringUtils.equals(gapp.getGprocCtx().pkgName, gapp.getSymbolicName())) {
				ComponentName appName = new ComponentName(gapp.getSymbolicName(), gapp.getSvcName());
				gapiSendMsgToApp(new IGcontext.AppParam(appName, eventId, messageBody));
			}
		} catch (Exception e) {
			Log.e(getLogTag(), "", e);
		}
	}

	// 打开Toast
	private void runToastInMain(final Context context, final String msg) {
		// Toast must be created on the main looper thread, so the call is posted there through the
		// application.
		BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
			@Override
			protected void exe() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 先结束service再发送心跳暂停intent，并通知os重复登录
	private void doWhenRepeatLogin() {
		Log.i(getLogTag(), "deal repeat login by doWhenRepeatLogin");
		// Setting destroyed before stopSelf stops retry and connect work even before onDestroy
		// runs, and makes later calls do nothing.
		if (!destroyed) {
			destroyed = true;
			stopSelf();
			startService(IntentUtil.genHeartBeatPauseIntent(this));
			gapiSendMsgToApp(new IGcontext.AppParam(
					IGcontext.AppParam.NAME_OS, "os.repeatLogin",
					new JSONObject()));
		}
	}


	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(getLogTag(), "networkReceiver onReceive");
			fireReconnect();
		}
	};

	/**
	 * Registered in onCreate and removed in onDestroy; a user switch stops the service, so the
	 * connection logged in under the old uid ends.
	 */
	private UserChangeCbRoster.UserChangeCb userChangeCb = new UserChangeCbRoster.UserChangeCb() {
		@Override
		public void execute() {
			Log.w(getLogTag(), "userChangeCb stopSelf");
			stopSelf();
		}
	};

}
