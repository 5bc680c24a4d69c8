/*
 * Activity that shows one list mixing IM discussion-topic entries (ImMessage) and app notification
 * entries (Message). doOnCreate first shows the list the model saved on the last exit, then builds
 * a fresh list on a three-thread pool through loadList. Once that first load is delivered, it
 * registers global event listeners, an app IM handler and a broadcast receiver. These then merge
 * single items into the adapter through synAddOrChangMsg or reload the whole list. onDestroy
 * unregisters the receiver, stops the pool and saves the adapter's items back through
 * MsgCenterModel. A header pane above the list is shifted upward as the list scrolls, driven by
 * getScrollY.
 */
package com.zentevio.mobile.msgcenter.activity.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.GlobalEvtConstants;
import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.activity.BaseLocalTopActivity;
import com.zentevio.mobile.cloudim.model.CloudImMsg;
import com.zentevio.mobile.cloudim.model.CloudImPresence;
import com.zentevio.mobile.compoment.TopPageFooterNav;
import com.zentevio.mobile.im.domain.ImPushMsg;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.msgcenter.adapter.MsgCenterListAdapter;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.msgcenter.domain.ICenterMsg;
import com.zentevio.mobile.msgcenter.domain.ImMessage;
import com.zentevio.mobile.msgcenter.domain.Message;
import com.zentevio.mobile.msgcenter.model.MsgCenterModel;
import com.zentevio.mobile.msgcenter.util.MsgUtil;
import com.zentevio.mobile.platform.UserInfo;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.VersionManager;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.BaseApplication;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.mobileapp.framework.PrivateOrderUtil;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

@Deprecated
public class MsgCenterMain extends BaseLocalTopActivity {
	/**
	 * Event ids that onSelfMsg answers. They are public static but not final, so other code can
	 * reassign them.
	 */
	public static String EVENTID_GET_UNREAD_NUM="EVENTID_GET_UNREAD_NUM";
	public static String EVENTID_APP_REMOVE="Constants.command.os.message.appremove";
	public static String TAG_LOADING = "loading";

	/**
	 * Keeps the top pane and the current header placeholder view so that refreshList can remove
	 * the old placeholder before adding a new one.
	 */
	ViewHolder vh = new ViewHolder();//ViewHolder obj
	TopPageFooterNav topPageBottomNav=null;
	MsgCenterListAdapter mMsgListAdapter = null;
    private ListView listView=null;
	/**
	 * Guards the version check in doOnCreate. It is an instance field, so each new instance of
	 * this activity checks again.
	 */
	private boolean checkUpdated = false;
	private MsgCenterNotifier msgCenterNotifier = null;
    private int topPaneHeight;
	/**
	 * Whether the top pane counts as shown; the scroll-state listener flips it before starting a
	 * slide animation.
	 */
	private boolean showTop =true;
	/**
	 * loadList runs its work on this pool. onDestroy shuts it down, and callbacks test isShutdown
	 * so they stop follow-up work after that.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Count of consecutive failed loads. Worker threads increment it under the activity's lock,
	 * and a successful delivery resets it on the UI thread.
	 */
	private volatile int loadListErrCount = 0;

	public TopPageFooterNav getTopPageBottomNav(){
		return topPageBottomNav;
	}
    /**
     * Estimates the scroll offset from the first visible row, assuming all rows share its height.
     * Example: first position 0 with child top -30 gives 30. First position 2, child top -20,
     * child height 100 and list height 800 give 20 + 200 + 800 = 1020.
     */
    private int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = listView.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		setContentView(R.layout.l_msg_center_main);
		msgCenterNotifier = new MsgCenterNotifier(this);
		mMsgListAdapter = new MsgCenterListAdapter(this,msgCenterNotifier);
		listView = (ListView)findViewById(R.id.msgCenterListView);
        // Largest upward shift the top pane gets from the scroll listener set in refreshList.
        topPaneHeight = getResources().getDimensionPixelSize(R.dimen.msgCenterPageTop);
		this.initFooter();//init footer
        this.refreshHeader();
		// Fills the list at once from the saved copy, so the screen is not empty while the
		// background load runs.
		refreshList(MsgCenterModel.getInstance().getLastMsgsFromSp());

		loadList(new AsyncTaskPostExe<List<ICenterMsg>>() {
			@Override
			protected void onPostExecute(List<ICenterMsg> centerMsgs) {
				// Event listeners and the receiver are registered only after the first load has
				// filled the adapter, and not once onDestroy has shut the executor down.
				if(executorService.isShutdown()){
					return;
				}
				regMsgListener();
				refreshList(centerMsgs);
				gapiRegImPresenceHandler(new ImPresenceHandler() {
					@Override
					public void handle(CloudImPresence cloudImPresence) {
						if (mMsgListAdapter != null) {
							mMsgListAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		Log.w(getLogTag(), "checkUpdated:"+checkUpdated);
		// The update check is skipped for private-order installs. The Math.random() query values
		// make each request URL differ from earlier ones.
		if(!checkUpdated && !PrivateOrderUtil.isPrivateOrder(this)) {
	         //自动检查更新
	         VersionManager.getInstance().checkAndDownload(BaseApplication.httpAssetHost()+ "/platform/softwares/zentevioAndroid/version.json", 
	        		 BaseApplication.httpDownloadHost()+ "/asset/platform/softwares/zentevioAndroid/zentevio.apk?v="+ Math.random(), 
	        		 BaseApplication.httpAssetHost()+ "/platform/softwares/zentevioAndroid/whatisnew.html?v="+ Math.random(),
	        		 this, false, "com.zentevio.mobile");
	         checkUpdated = true;
		}
		
	}

	/**
	 * Linear scan of the adapter that returns the first ImMessage whose topic id equals the given
	 * one, or null. It calls getUserPartTopic() on every ImMessage without a null check.
	 */
	private ImMessage getImMessageMsgByTopicId(Long topicId) {
		ImMessage ret = null;
		for(int i = 0;i < mMsgListAdapter.getCount();i++){
			ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
			if(m instanceof ImMessage){
				ImMessage imMessage = (ImMessage) m;
				if(imMessage.getUserPartTopic().getTopicId().equals(topicId)){
					ret = imMessage;
					break;
				}
			}
		}
		return ret;
	}

	private void regMsgListener() {
		// Full reload: the whole adapter content is replaced by a newly built list.
		this.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_REFRESH_ALL, new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				loadList(new AsyncTaskPostExe<List<ICenterMsg>>() {
					@Override
					protected void onPostExecute(List<ICenterMsg> centerMsgs) {
						refreshList(centerMsgs);
					}
				});
			}
		});


		this.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE, new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				// Only the "read" action is handled. optLong yields 0 when topicId is absent, and
				// then usually no entry matches. The unread count is cleared only in memory.
				if(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_UPDATE.equals(eventId)){
					String act = messageBody.optString("act");
					Long topicId = messageBody.optLong("topicId");
					if("read".equalsIgnoreCase(act)){
						ImMessage imMessage = getImMessageMsgByTopicId(topicId);
						if(imMessage != null){
							UserPartTopic userPartTopic = imMessage.getUserPartTopic();
							if(userPartTopic != null){
								userPartTopic.setUnReadCount(0);
							}
						}
						mMsgListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		this.gapiAddGlobalEvtListener(GlobalEvtConstants.MsgCenterMain.TOPIC_MSG_LIST_SCROLL_TOP, new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if(listView != null){
					listView.smoothScrollToPosition(0);
				}
			}
		});


		// Handles "osCore" app messages. An arrival is parsed into a Message, merged and signalled
		// by sound or vibration. An app removal marks the Message whose uuid matches as read ("1")
		// but leaves it in the list.
		gapiRegAppImMsgHandler("osCore", new AppImMsgHandler() {
			@Override
			public void notify(String eventId, JSONObject messageBody) {
				if("os.message.arrive".equals(eventId)){
					Message newMsg = MobileJsonUtil.getGson().fromJson(messageBody.toString(), Message.class);
					synAddOrChangMsg(newMsg);
					MsgUtil.fireSoundVirbrate(MsgCenterMain.this,null,false);
				}else if("os.message.appremove".equals(eventId)){
					for(int i = 0;i < mMsgListAdapter.getCount();i++){
						ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
						if( m instanceof Message){
							Message mm = (Message) m;
							if(mm.getUuid() != null && mm.getUuid().equals(messageBody.optString("uuid"))){
									mm.setRead("1");
							}
							mMsgListAdapter.notifyDataSetChanged();
						}
					}

				}

			}
		});
		// The broadcast carries eventId and messageBody extras. The receiver is registered with a
		// null scheduler, so Android calls onReceive on the main thread and runOnUiThread runs its
		// block straight away.
		imBCastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String eventId = intent.getStringExtra("eventId");
				if("chatMessage".equals(eventId)  ){
					String messageBody = intent.getStringExtra("messageBody");
                    final CloudImMsg cloudImMsg = MobileJsonUtil.getGson().fromJson(messageBody, CloudImMsg.class);
					MsgCenterMain.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only "command" chat messages are handled. A body that fails to parse
							// or parses to null is logged and dropped.
							if("command".equals(cloudImMsg.getSubject())){
								final ImPushMsg imPushMsg;
								try{
									imPushMsg = MobileJsonUtil.getGson().fromJson(cloudImMsg.getBody(), ImPushMsg.class);
								}catch (Exception e){
									Log.e(getLogTag(),"",e);
									return;
								}
								if(imPushMsg == null){
									Log.i(getLogTag(),"imPushMsgnull!:"+cloudImMsg.getBody());
									return;
								}
								// A successful quit removes the first list entry for that topic,
								// if one is present.
								if("quitTopicSucceed".equals(imPushMsg.getCommand())){
									imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(), TopicMsg.class));
									for(int i = 0;i < mMsgListAdapter.getCount();i++){
										ICenterMsg m = (ICenterMsg) mMsgListAdapter.getItem(i);
										if(m instanceof ImMessage){
											ImMessage imMessage = (ImMessage) m;
											if(imMessage.getUserPartTopic().getTopicId().equals(imPushMsg.getTopicMsg().getTopicId())){
												mMsgListAdapter.remove(m);
												mMsgListAdapter.notifyDataSetChanged();
												break;
											}
										}
									}
								}else if("gtalkMessage".equals(imPushMsg.getCommand()) && "topicCreate".equals(imPushMsg.getEventId())){
									JsonObject contentJson = MobileJsonUtil.getGson().fromJson(imPushMsg.getContent().toString(), JsonObject.class);
									UserPartTopic userpartTopic=MobileJsonUtil.getGson().fromJson(contentJson.get("userPartTopic"), UserPartTopic.class);
									//创建我自己的动态 ①创建讨论组  ②我加入讨论组
									if(userpartTopic.getPriv()!=1){
										synAddOrChangMsg(new ImMessage(userpartTopic));
										boolean isSelfMsg = gapiGetLoginCtx().getUid().equals(userpartTopic.getTopicCreateUserId());
										MsgUtil.fireSoundVirbrate(MsgCenterMain.this,null,isSelfMsg);
									}
								}else if(
										("recvMessage".equals(imPushMsg.getCommand()) && "text".equals(imPushMsg.getType()))
										||("recvMessage".equals(imPushMsg.getCommand()) && "attachment".equals(imPushMsg.getType()))
										||("recvMessage".equals(imPushMsg.getCommand()) && "topicTitle".equals(imPushMsg.getType()))
										||("recvMessage".equals(imPushMsg.getCommand()) && "unshareAttachment".equals(imPushMsg.getType()))
										||("recvMessage".equals(imPushMsg.getCommand()) && "userExitTopic".equals(imPushMsg.getType()))
								)
								{
									imPushMsg.setTopicMsg(MobileJsonUtil.getGson().fromJson(imPushMsg.getContent(), TopicMsg.class));
									final List<Long> topicIds = new ArrayList<Long>();
									topicIds.add(imPushMsg.getTopicMsg().getTopicId());
									ImModel.getInstance().getUserPartTopicsByTopicIds(topicIds, new HcAsyncTaskPostExe<Map<String, List<UserPartTopic>>>(){
										@Override
										public void ok(Map<String, List<UserPartTopic>> data) {
											List<UserPartTopic> userPartTopics = data.get("userPartTopics");
											if(userPartTopics != null && userPartTopics.size() > 0){
												UserPartTopic userPartTopic = userPartTopics.get(0);
												synAddOrChangMsg(new ImMessage(userPartTopic));
												boolean isSelfMsg = gapiGetLoginCtx().getUid().equals(imPushMsg.getTopicMsg().getCreateUserId());
												MsgUtil.fireSoundVirbrate(MsgCenterMain.this,imPushMsg.getTopicMsg().getToken(),isSelfMsg);
											}else{
												Log.e(getLogTag(), "msgCenter try update imtopic null:"+ String.valueOf(topicIds));
											}
										}
									});
								}
							}
						}
					});

				}else if("reconnect".equals(eventId)){
					// After the long connection reconnects, the full list is reloaded in case
					// pushes were missed meanwhile.
					loadList(new AsyncTaskPostExe<List<ICenterMsg>>() {
						@Override
						protected void onPostExecute(List<ICenterMsg> centerMsgs) {
							refreshList(centerMsgs);
						}
					});
				}
			}
		};

        IntentFilter longConnMsgFilter = new IntentFilter();
        longConnMsgFilter.addAction("com.zentevio.mobile.longConnBCast");
        // With a broadcast permission given, only senders that hold that permission reach this
        // receiver.
        registerReceiver(imBCastReceiver,longConnMsgFilter,"com.zentevio.mobile.permission.gleasyapp",null);
    }



	/**
	 * Items match on both type and id. A match is removed and the new item added in its place
	 * instead of being edited in place. New Message items are added only if isShowInCenter allows;
	 * new non-Message items and replacements are always added. The adapter gives the item the pin
	 * its type and id have and puts it in the list's order.
	 */
	private void synAddOrChangMsg(ICenterMsg msg) {
		// idx stays -1 when no item matches on both type and id.
		int idx = -1;
		for(int i = 0;i < mMsgListAdapter.getCount();i++){
			ICenterMsg item = (ICenterMsg) mMsgListAdapter.getItem(i);
			if(msg.getCenterMsgType().equals(item.getCenterMsgType()) && msg.getCenterMsgId().equals(item.getCenterMsgId())){
				idx = i;
				break;
			}
		}
		if(idx > -1){
			mMsgListAdapter.remove(mMsgListAdapter.getItem(idx));
			mMsgListAdapter.add(msg);
		}else{
			if(msg instanceof Message){
				if(MsgUtil.isShowInCenter((Message)msg,((Message) msg).getApp(),msg.getCenterMsgCreateDate()))
					mMsgListAdapter.add(msg);
			}else{
				mMsgListAdapter.add(msg);
			}

		}
		mMsgListAdapter.notifyDataSetChanged();
		listView.post(new Runnable() {
            @Override
            public void run() {
                if(mMsgListAdapter.getCount() > 0){
                }
            }
        });

	}

	/**
	 * Set only in regMsgListener, so it stays null until the first load completes; onDestroy
	 * checks for that.
	 */
	private BroadcastReceiver imBCastReceiver;

	/**
	 * Adds the footer fragment to its container under the tag "msgCenterFooter". commit()
	 * schedules the transaction instead of running it at once.
	 */
	private void initFooter(){
		topPageBottomNav = new TopPageFooterNav();
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.msgCenterFooter,topPageBottomNav,"msgCenterFooter");
		ft.commit();
	}

	/**
	 * Topics that have no last-message time are left out of loaded lists. synAddOrChangMsg does
	 * not apply this check to pushed topics.
	 */
	private boolean canImMsgAdd(UserPartTopic topic){
		return topic.getLastMsgTime() != null;
	}

	/**
	 * Fills the header pane from the logged-in user's info: background, large avatar, name and
	 * position. It also wires the new-topic button and the avatar click.
	 */
	private void refreshHeader(){
		vh.topPane = (ViewGroup) findViewById(R.id.msgCenterTopPane);
        /**
		 * 个人动态
		 */

		UserInfo user = gapiGetLoginCtx().getUserInfo();
		ImageView msgCenterUserBg = gapiFindImageView(R.id.msgCenterUserBg,null);
		ThumbnailUtil.getInstance().loadImageByUrl(user.getBgSmall(),msgCenterUserBg,false);
		ImageView msgCenterAvatarBig =   (ImageView)findViewById(R.id.msgCenterAvatarBig);
		ThumbnailUtil.getInstance().loadImageByUrl(user.getAvatarBig(),msgCenterAvatarBig,true);
		TextView msgCenterUserName = (TextView)findViewById(R.id.msgCenterName);
		msgCenterUserName.setText(user.getName());
		
		msgCenterUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		TextView msgCenterPosition = (TextView)findViewById(R.id.msgCenterPosition);
		msgCenterPosition.setText(user.getPosition());

		/**
		 * 新讨论组
		 */
		ImageButton msgCenterNewImTopic =  (ImageButton)findViewById(R.id.msgCenterNewImTopic);
		msgCenterNewImTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Handling stops whenever gapiLockAndChkBtn returns false for this button.
                if(!gapiLockAndChkBtn(v)){
                    return;
                }
				ImUtil.selectAndNewTopic(null,MsgCenterMain.this,null);
			}
		});

		msgCenterAvatarBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImUtil.goToPersonPage(MsgCenterMain.this, v, null);
			}
		});

	}

	private void loadList(final AsyncTaskPostExe<List<ICenterMsg>> asyncTaskPostExe){
		// Stops after 3 consecutive failures and then hands the callback a copy of the current list.
		// Each failure re-queues the load on the pool, and a successful delivery resets the count on
		// the UI thread.
		if(loadListErrCount >= 3){
			Log.i(getLogTag(),"msgCenter loadlist failed!");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(asyncTaskPostExe != null)
						asyncTaskPostExe.runExecute(new ArrayList<ICenterMsg>(mMsgListAdapter.getCenterMsgs()));
				}
			});
			return;
		}
		Log.i(getLogTag(),"msgCenter loadlist err count:"+ loadListErrCount);
		// Looked up on the calling thread and later used only inside the UI-thread block that
		// delivers the result.
		final View msgCenterBody = findViewById(R.id.msgCenterBody);
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				final List<ICenterMsg> ret = new ArrayList<ICenterMsg>();
				try{
					final List<UserPartTopic> userPartTopics = ImModel.getInstance().getUserPartTopicsByActivity(100L);
					if(userPartTopics != null){
						for (UserPartTopic userPartTopic : userPartTopics) {
							ImMessage imMessage = new ImMessage(userPartTopic);
							if(canImMsgAdd(userPartTopic))
								ret.add(imMessage);
						}
					}
					// Message items are kept only when MsgUtil.isShowInCenter accepts them;
					// ImMessage items are filtered by canImMsgAdd instead.
					List<Message> messages = MsgCenterModel.getInstance().loadAll((Long)null);
					if(messages != null){
						for (Message tmp : messages) {
							if(MsgUtil.isShowInCenter(tmp,tmp.getApp(),tmp.getCenterMsgCreateDate()))
								ret.add(tmp);
						}
					}
					// Sorts newest first. Any exception, such as a null date, makes the pair
					// compare as equal, and Collections.sort is stable, so such items keep their
					// relative order.
					Collections.sort(ret, new Comparator<ICenterMsg>() {
						@Override
						public int compare(ICenterMsg lhs, ICenterMsg rhs) {
							int i = 0;
							try{
								if(lhs.getCenterMsgCreateDate().after(rhs.getCenterMsgCreateDate())){
									i = -1;
								}else if (lhs.getCenterMsgCreateDate().before(rhs.getCenterMsgCreateDate())){
									i = 1;
								}
							}catch(Exception r){

							}
							return i;
						}
					});
				}catch (Exception e){
					Log.e(getLogTag(), "", e);
					synchronized (MsgCenterMain.this) {
						loadListErrCount++;
					}
					if(!executorService.isShutdown())
						loadList(asyncTaskPostExe);
					return;
				}

				final List<ICenterMsg> retFinal = ret;
				MsgCenterMain.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The divider background is set only when at least one item was loaded.
						if( retFinal != null && retFinal.size() > 0){
							msgCenterBody.setBackgroundResource(R.drawable.msg_item_line);
						}
						if(asyncTaskPostExe != null)
							asyncTaskPostExe.runExecute(retFinal);
						synchronized (MsgCenterMain.this) {
							loadListErrCount = 0;
						}
					}
				});

			}
		});

	}

	/**
	 * A null list is treated as empty. Each call removes the previous header placeholder and adds
	 * a newly inflated one. Inflating with the list as parent but attach set to false gives it
	 * list layout params without adding it twice. The adapter is then set again, and its items are
	 * cleared and refilled.
	 */
	private void refreshList(List<ICenterMsg> centerMsgs){
        if(centerMsgs == null){
            centerMsgs = new ArrayList<ICenterMsg>();
        }
        if(vh.hearderPlaceHolder != null){
            listView.removeHeaderView(vh.hearderPlaceHolder);
        }
        vh.hearderPlaceHolder = getLayoutInflater().inflate(R.layout.l_msg_center_main_header_placeholder,listView,false);
        listView.addHeaderView(vh.hearderPlaceHolder);
		listView.setAdapter(mMsgListAdapter);
        mMsgListAdapter.clear();
		mMsgListAdapter.addAll(centerMsgs);
		mMsgListAdapter.notifyDataSetChanged();
        if(centerMsgs.size() > 0) {
            listView.smoothScrollToPosition(0);
        }
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == 0 && (view.getFirstVisiblePosition() == 0 || view.getAdapter().getCount() == 0) && !showTop){
					showTop=true;

					ValueAnimator hide = ValueAnimator.ofInt(vh.topPane.getHeight()*-1,0);
					hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Integer margin = (Integer) animation.getAnimatedValue();
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.topPane.getLayoutParams();
							lp.topMargin = margin;
							vh.topPane.setLayoutParams(lp);
						}
					});
					hide.start();
				}
				if(scrollState == 0 && view.getFirstVisiblePosition() > 0 && showTop){
					showTop =false;
					ValueAnimator hide = ValueAnimator.ofInt(0,vh.topPane.getHeight()*-1);
					hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Integer margin = (Integer) animation.getAnimatedValue();
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.topPane.getLayoutParams();
							lp.topMargin = margin;
							vh.topPane.setLayoutParams(lp);
						}
					});
					hide.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with topPaneHeight 200, scrollY 50 moves the pane up 50, while scrollY
                // 1020 is clamped to 200.
                int scrollY= getScrollY();

                ViewHelper.setTranslationY(vh.topPane,Math.max(-scrollY,-topPaneHeight));
            }
        });
	}
	
	/**
	 * Answers intents sent to this activity. An unread-count request is answered through the
	 * intent's "cb" callback using the adapter's items, or null before the adapter exists.
	 */
	@Override
	protected void onSelfMsg(Intent intent) {
		String eventId=intent.getStringExtra("eventId");
		if(EVENTID_GET_UNREAD_NUM.equals(eventId)){
			Intent intentRet=new Intent();
			if(mMsgListAdapter != null)
				intentRet.putExtra("unreadNum",MsgUtil.getUnreadNum(mMsgListAdapter.getCenterMsgs()));
			else
				intentRet.putExtra("unreadNum",MsgUtil.getUnreadNum(null));
			gapiExeIntentFunc(intent, "cb", intentRet);
		}else if(EVENTID_APP_REMOVE.equals(eventId)){
			// app+"" turns a null extra into the text "null", so that value is what gets compared
			// and sent.
			String app=intent.getStringExtra("app");

			if(mMsgListAdapter.getCenterMsgs()!=null){
				List<String> uuids=new ArrayList<String>();
				for (ICenterMsg m : mMsgListAdapter.getCenterMsgs()) {
					// Messages from the removed app are marked read in memory, and their uuids are
					// sent to MsgCenterModel.messageRemove.
					if(m instanceof Message){
						Message message=(Message) m;
						if(StringUtils.equals(message.getApp(), app+"")){
							uuids.add(message.getUuid());
							message.setRead("1");
						}
					}
					mMsgListAdapter.notifyDataSetChanged();
					MsgCenterModel.getInstance().messageRemove(app+"", uuids,new HcAsyncTaskPostExe<JsonObject>(){});
				}
			}
			
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(getLogTag(), "fire long conn reconnect");
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any loading alert shown under TAG_LOADING when the activity is no longer visible.
		gapiHideLoadingAlert(TAG_LOADING);
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop broadcast delivery, then interrupt running loads, then save the
		// current items for the next doOnCreate, then release the notifier before the superclass
		// teardown.
		if(imBCastReceiver != null){
			unregisterReceiver(imBCastReceiver);
		}
		try{
			executorService.shutdownNow();
		}catch (Exception e){
			Log.e(getLogTag(),"",e);
		}
		if(mMsgListAdapter != null){
			MsgCenterModel.getInstance().saveLastMsgs2Sp(mMsgListAdapter.getCenterMsgs());
		}
		if(msgCenterNotifier != null)
            msgCenterNotifier.doOnDestroy();
		super.onDestroy();
    }
	
	/**
	 * Holds views that refreshList and the scroll listeners reuse: the header pane that slides and
	 * the placeholder header row.
	 */
	static class ViewHolder{
		ViewGroup topPane=null;
        View hearderPlaceHolder;
	}
}
