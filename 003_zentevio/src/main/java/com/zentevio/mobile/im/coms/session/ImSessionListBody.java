/*
 * Holds the ordered list of wrapped chat messages for one topic and drives the ListView that shows
 * it. The list is changed in place for older-page loads, sent and pushed messages, failed sends
 * and reconnects. Construction first loads missing sender details on a pool thread. It then wires
 * an adapter that reads the list, the topic and the user map through providers, so later changes
 * show up without a new adapter. Pulling down prepends older messages, trying the local database
 * first and then a server history page. Static helpers fetch pages and attach replied-to messages
 * before calling back.
 */
package com.zentevio.mobile.im.coms.session;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.im.activity.local.ImSessionActivity;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.TopicMsgEx;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.TopicMsgExProvider;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.UserInfoMapProvider;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter.UserPartTopicProvider;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.localdb.ImDbHelper;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.ret.HistoryPage;
import com.zentevio.mobile.library.component.PullDownRefreshView;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.zentevio.mobileapp.framework.BaseRunnalble;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class ImSessionListBody
{
	/**
	 * Oldest message first: older pages are prepended and new ones appended. The adapter reads
	 * this same instance through its provider, so it is only changed in place (clear, add, set,
	 * remove) and never reassigned.
	 */
	private List<TopicMsgEx> topicMsgExs = new ArrayList<TopicMsgEx>();

	/**
	 * This field and the fields below stay null until the constructor's callback runs, so methods
	 * that touch listView need that callback to have finished first.
	 */
	private UserPartTopic mUserPartTopic = null;

	private Map<Long, Contact> userInfoMap = null;

	private ImSessionActivity imSessionActivity = null;

	private PullDownRefreshView imSessionRefreshView = null;

	private ListView listView = null;

	private int mHistoryLoadedNum = 1;
	private int mHistoryAllPage = 0;
	/**
	 * Set when a pull-down load starts and cleared on each way that load ends, so further pulls do
	 * nothing while a load is pending.
	 */
	private boolean mLoadingPage = false;

	private String getLogTag()
	{
		return "zentevio:" + this.getClass().getSimpleName();
	}

	/**
	 * The only call that needs API 11 is setActivated, and it sits behind an SDK_INT check.
	 */
	@SuppressLint("NewApi")
	public ImSessionListBody(final List<TopicMsg> topicMsgs, final UserPartTopic userPartTopic,
			final Map<Long, Contact> userInfoMap, final boolean isNew, final View imSessionRefreshView,
			final ImSessionActivity imSessionActivity, final AsyncTaskPostExe<Void> ready)
	{
		// The list, fields and adapter are set up only after the missing sender details are
		// loaded, so the first draw already has the creators it needs.
		this.doExtraUserInfoMap(imSessionActivity, topicMsgs, userInfoMap, new AsyncTaskPostExe<Void>()
		{
			@Override
			protected void onPostExecute(Void t)
			{
				if (topicMsgs != null)
				{
					for (TopicMsg m : topicMsgs)
					{
						topicMsgExs.add(new TopicMsgEx(m, null, false));
					}
				}
				mUserPartTopic = userPartTopic;
				ImSessionListBody.this.userInfoMap = userInfoMap;
				ImSessionListBody.this.imSessionActivity = imSessionActivity;
				ImSessionListBody.this.imSessionRefreshView = (PullDownRefreshView) imSessionRefreshView;
				listView = (ListView) imSessionRefreshView.findViewById(R.id.imSessionList);
				if (Build.VERSION.SDK_INT >= 11)
				{
					listView.setActivated(false);
				}
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				listView.setSelector(android.R.color.transparent);
				renewDateShow(null);
				// The adapter reads the topic, the list and the user map through these providers.
				// This lets notifyUserPartTopicChange and notifyUserInfoMapChange take effect on
				// the next redraw without a new adapter.
				ImTopicMsgAdapter imTopicMsgAdapter = new ImTopicMsgAdapter(new UserPartTopicProvider()
				{
					@Override
					public UserPartTopic getUserPartTopic()
					{
						return mUserPartTopic;
					}
				}, new TopicMsgExProvider()
				{
					@Override
					public List<TopicMsgEx> getTopicMsgExs()
					{
						return topicMsgExs;
					}
				}, imSessionActivity, new UserInfoMapProvider()
				{
					@Override
					public Map<Long, Contact> getUserInfoMap()
					{
						return ImSessionListBody.this.userInfoMap;
					}
				});
				listView.setAdapter(imTopicMsgAdapter);
				// A new session has no history to load, so pulling down only ends the refresh
				// indicator at once.
				if (isNew)
				{
					ImSessionListBody.this.imSessionRefreshView.setOnRefreshListener(
							new PullDownRefreshView.PullToRefreshListener()
					{
						@Override
						public void onRefresh()
						{
							imSessionActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ImSessionListBody.this.imSessionRefreshView.finishRefreshingQuick();
								}
							});
						}
					}, 0);
				}
				else
				{
					ImSessionListBody.this.imSessionRefreshView.setOnRefreshListener(
							new PullDownRefreshView.PullToRefreshListener()
					{
						@Override
						public void onRefresh()
						{
							// A pull that arrives while a load is running does nothing; the
							// running load ends the indicator.
							if (!mLoadingPage)
							{
								mLoadingPage = true;
								imSessionActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// A first message with topicMsgId 1 or lower means nothing
										// older exists, so the load stops. An empty list also
										// stops it.
										if (topicMsgExs.size() > 0
												&& topicMsgExs.get(0).getTopicMsg().getTopicMsgId() != null
												&& topicMsgExs.get(0).getTopicMsg().getTopicMsgId() <= 1L)
										{
											mLoadingPage = false;
											ImSessionListBody.this.imSessionRefreshView.finishRefreshingQuick();
										}
										else if (topicMsgExs.size() <= 0)
										{
											mLoadingPage = false;
											ImSessionListBody.this.imSessionRefreshView.finishRefreshingQuick();
										}
										else
										{
											// The local query uses the first item's id as its
											// cursor. The cursor stays null when that item has no
											// topic id.
											Long lastId = null;
											if (topicMsgExs.size() > 0 && topicMsgExs.get(0).getTopicMsg().getTopicId() != null)
											{
												lastId = topicMsgExs.get(0).getTopicMsg().getId();
											}
											getTopicMsgsByLastestLocal(mUserPartTopic.getTopicId(), lastId, 10L, imSessionActivity,
													new AsyncTaskPostExe<List<TopicMsg>>()
											{
												@Override
												protected void onPostExecute(List<TopicMsg> nextMsgs)
												{
													// The local hit is prepended, and
													// doCommonAfterRefresh ends the indicator once that
													// is done. mLoadingPage is cleared at once, even
													// though the prepend finishes later.
													if (nextMsgs != null && nextMsgs.size() > 0)
													{
														Log.i("localdb", "local refresh!!");
														doCommonAfterRefresh(nextMsgs);
														mLoadingPage = false;
														mHistoryLoadedNum++;
													}
													else
													{
														// Nothing older was stored locally, so the next
														// older page is asked from the server instead.
														Long earliestMsgId = topicMsgExs.get(0).getTopicMsg().getTopicMsgId();
														if (earliestMsgId == null)
														{
															mLoadingPage = false;
															ImSessionListBody.this.imSessionRefreshView.finishRefreshingQuick();
															return;
														}
														// server page (10 per page) holding the message before the earliest loaded one
														long nextPage = (earliestMsgId - 1) / 10;
														// This rounds up to a whole page. For earliestMsgId
														// 25, (25-1)/10 = 2 with remainder 4, so page 3 is
														// requested. For 21 the remainder is 0, so it stays
														// at page 2.
														if ((earliestMsgId - 1) % 10 > 0)
														{
															++nextPage;
														}
														getTopicMsgsByHistoryAction(mUserPartTopic.getTopicId(), (int) nextPage, 10L,
																imSessionActivity, new AsyncTaskPostExe<HistoryPage>()
														{

															@Override
															protected void onPostExecute(HistoryPage t)
															{
																if (t != null && t.getTopicMsgs() != null && t.getTopicMsgs().size() > 0)
																{
																	// The total page count is the count divided by 10,
																	// rounded up; a count of 25 gives 3.
																	mHistoryAllPage = (int) Math.ceil(t.getCount() / 10f);
																	// drop leading messages that the fetched page already contains
																	if ((topicMsgExs.get(0).getTopicMsg().getTopicMsgId() - 1) % 10 > 0)
																	{
																		// This loop removes items from the front until the
																		// first id is of the form 10k+1. For example,
																		// starting at 25 it removes 25 through 30 and stops
																		// at 31. It also stops if the list runs empty.
																		while (topicMsgExs.size() > 0
																				&& (topicMsgExs.get(0).getTopicMsg().getTopicMsgId() - 1) % 10 > 0)
																		{
																			topicMsgExs.remove(0);
																		}
																	}
																	doCommonAfterRefresh(t.getTopicMsgs());
																	mLoadingPage = false;
																	mHistoryLoadedNum++;
																}
																else
																{
																	// A null page (the server error paths deliver null)
																	// or an empty page ends the load.
																	mLoadingPage = false;
																	ImSessionListBody.this.imSessionRefreshView.finishRefreshingQuick();
																}
															}
														});
													}
												}
											});
										}
									}
								});
							}
						}
					}, 0);
				}
				// After one second the list jumps to the end, using the list size as the position.
				listView.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (topicMsgExs.size() > 0)
						{
							listView.setSelection(topicMsgExs.size());
						}
					}
				}, 1000);
				// ready runs only after the adapter and the refresh listener are in place.
				if (ready != null)
				{
					ready.runExecute(null);
				}
			}
		});
	}

	/**
	 * Builds a new list of the bare messages, in display order.
	 */
	private List<TopicMsg> getTopicMsgs()
	{
		List<TopicMsg> ret = new ArrayList<TopicMsg>();
		if (topicMsgExs != null)
		{
			for (TopicMsgEx t : topicMsgExs)
			{
				ret.add(t.getTopicMsg());
			}
		}
		return ret;
	}

	/**
	 * Rules: the first item always shows its date. An item with a null time is left as it was. An
	 * item with a time whose predecessor has none shows its date. Otherwise the date is hidden
	 * only when both are on the same day with the same hour and minute. Items before formWhere are
	 * not touched.
	 */
	private void renewDateShow(Integer formWhere)
	{
		if (formWhere == null)
		{
			formWhere = 0;
		}
		if (topicMsgExs != null)
		{
			for (int i = formWhere; i < topicMsgExs.size(); ++i)
			{
				if (i == 0)
				{
					topicMsgExs.get(i).setExDateShow(true);
				}
				else
				{
					if (topicMsgExs.get(i).getTopicMsg().getCreateTime() == null
							|| topicMsgExs.get(i - 1).getTopicMsg().getCreateTime() == null)
					{
						if (topicMsgExs.get(i).getTopicMsg().getCreateTime() != null)
						{
							topicMsgExs.get(i).setExDateShow(true);
						}
						else
						{
							continue;
						}
						continue;
					}
					Date datei = topicMsgExs.get(i).getTopicMsg().getCreateTime();
					Date datei_1 = topicMsgExs.get(i - 1).getTopicMsg().getCreateTime();
					// Both times are read through Calendar in the default time zone. So 10:05:01
					// and 10:05:59 on the same day hide the second date, while 10:05 and 10:06
					// show it.
					Calendar ci = Calendar.getInstance();
					ci.setTime(datei);
					Calendar ci_1 = Calendar.getInstance();
					ci_1.setTime(datei_1);
					if (DateUtils.isSameDay(datei, datei_1) && ci.get(Calendar.HOUR_OF_DAY) == ci_1.get(Calendar.HOUR_OF_DAY)
							&& ci.get(Calendar.MINUTE) == ci_1.get(Calendar.MINUTE))
					{
						topicMsgExs.get(i).setExDateShow(false);
					}
					else
					{
						topicMsgExs.get(i).setExDateShow(true);
					}
				}
			}
		}
	}

	/**
	 * Returns the first index whose message id equals toCheck's id. It returns null when toCheck
	 * has no id or nothing matches.
	 */
	private Integer getPositionById(TopicMsg toCheck)
	{
		Integer ret = null;
		if (topicMsgExs != null)
		{
			for (int i = 0; i < topicMsgExs.size(); ++i)
			{
				if (toCheck.getId() != null && toCheck.getId().equals(topicMsgExs.get(i).getTopicMsg().getId()))
				{
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * A null token never matches, so the result is null.
	 */
	private Integer getPositionByToken(String token)
	{
		Integer ret = null;
		if (topicMsgExs != null)
		{
			for (int i = 0; i < topicMsgExs.size(); ++i)
			{
				if (token != null && StringUtils.equals(topicMsgExs.get(i).getTopicMsg().getToken(), token))
				{
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * StringUtils.equals treats two nulls as equal, so a null uploadUuid matches the first item
	 * whose upload uuid is also null.
	 */
	private Integer getPositionByUploadUuid(String uploadUuid)
	{
		Integer ret = null;
		if (topicMsgExs != null)
		{
			for (int i = 0; i < topicMsgExs.size(); ++i)
			{
				if (StringUtils.equals(topicMsgExs.get(i).getUploadUuid(), uploadUuid))
				{
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	private void doExtraUserInfoMap(final ImSessionActivity imSessionActivity, final List<TopicMsg> topicMsgs,
			final Map<Long, Contact> curInfoMap, final AsyncTaskPostExe<Void> asyncTaskPostExe)
	{
		// Collects the creators of the given messages that curInfoMap lacks; the set merges
		// repeated creators. curInfoMap must be non-null whenever topicMsgs has items.
		final Set<Long> exuids = new HashSet<Long>();
		if (topicMsgs != null)
		{
			for (TopicMsg m : topicMsgs)
			{
				Set<Long> keyset = curInfoMap.keySet();
				if (!keyset.contains(m.getCreateUserId()))
				{
					exuids.add(m.getCreateUserId());
				}
			}
		}
		// synSetUserInfoMap runs off the calling thread. If it throws, the exception is
		// logged and the callback still runs.
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble()
		{
			@Override
			public void doRun()
			{
				try
				{
					imSessionActivity.synSetUserInfoMap(exuids);
					asyncTaskPostExe.runExecute(null);
				}
				catch (Exception e)
				{
					Log.i(ImSessionListBody.this.getLogTag(), "", e);
					asyncTaskPostExe.runExecute(null);
				}
			}
		});
	}

	/**
	 * Prepends nextMsgs before the current items, keeping their order. Dates are then recomputed
	 * from index 0, because the old first item now has a predecessor.
	 */
	private void doCommonAfterRefresh(final List<TopicMsg> nextMsgs)
	{
		this.doExtraUserInfoMap(imSessionActivity, nextMsgs, userInfoMap, new AsyncTaskPostExe<Void>()
		{
			@Override
			protected void onPostExecute(Void t)
			{
				List<TopicMsgEx> nextMsgExs = new ArrayList<TopicMsgEx>();
				if (nextMsgs != null)
				{
					for (TopicMsg tmp : nextMsgs)
					{
						nextMsgExs.add(new TopicMsgEx(tmp, null, false));
					}
				}
				List<TopicMsgEx> tmplist = new ArrayList<TopicMsgEx>();
				// The current items are copied out so the list can be refilled in place with
				// new-then-old order.
				tmplist.addAll(topicMsgExs);
				topicMsgExs.clear();
				topicMsgExs.addAll(nextMsgExs);
				topicMsgExs.addAll(tmplist);
				renewDateShow(null);
				((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				imSessionRefreshView.finishRefreshingQuick();
			}
		});
	}

	/**
	 * Replaces the whole list with the server's first page and redraws it.
	 */
	public void notifyFirstPage(List<TopicMsg> serverMsgs)
	{
		Log.i("localdb", "notifyFirstPage");
		topicMsgExs.clear();
		if (serverMsgs != null)
		{
			for (TopicMsg m : serverMsgs)
			{
				topicMsgExs.add(new TopicMsgEx(m, null, false));
			}
		}
		this.renewDateShow(null);
		this.notifyDataSetChanged();
	}

	public void setHistoryAllCount(int allCount)
	{
		// The page count is rounded up, so 25 gives 3 and 0 gives 0.
		mHistoryAllPage = (int) Math.ceil(allCount / 10f);
	}

	public void notifyUserPartTopicChange(UserPartTopic userPartTopic)
	{
		this.mUserPartTopic = userPartTopic;
	}

	public void notifyUserInfoMapChange(Map<Long, Contact> userInfoMap)
	{
		this.userInfoMap = userInfoMap;
	}

	/**
	 * Appends a message sent from this device, tagged with its upload uuid. Only the new last
	 * item's date flag is recomputed, since earlier items keep their predecessors.
	 */
	public void addSended(TopicMsg sended, String uploadUuid)
	{
		this.topicMsgExs.add(new TopicMsgEx(sended, uploadUuid, false));
		this.renewDateShow(this.topicMsgExs.size() - 1);
		notifyDataSetChanged();
		this.scrollToBottom();
	}

	public void remove(String token)
	{
		Integer pos = this.getPositionByToken(token);
		if (pos != null)
		{
			// The (int) cast calls remove(int index), not remove(Object), which would look for an
			// Integer in the list.
			this.topicMsgExs.remove((int) pos);
			this.notifyDataSetChanged();
		}
	}

	public void scrollToBottom()
	{
		// The scroll is posted so it runs after the list has laid out the new items.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (topicMsgExs.size() > 0)
				{
					listView.smoothScrollToPosition(topicMsgExs.size() - 1);
				}
			}
		});
	}

	public void notifyDataSetChanged()
	{
		// If the ListView has header or footer views, its adapter is a HeaderViewListAdapter. The
		// BaseAdapter has to be taken out of it before it can be notified.
		if (listView.getAdapter() instanceof BaseAdapter)
		{
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		else
		{
			((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	private void addOrUpdateMsgCommon4Push(TopicMsg topicMsg, String uploadUuid)
	{
		// A pushed message is matched first by token, which pairs it with a locally added copy,
		// and then by id. If it has neither match it is appended.
		Integer p = getPositionByToken(topicMsg.getToken());
		if (p != null)
		{
			// The new wrapper also gets the message it replaces, as the fourth argument.
			this.topicMsgExs.set((int) p, new TopicMsgEx(topicMsg, uploadUuid, false, topicMsgExs.get((int) p).getTopicMsg()));
			this.renewDateShow(p);
			notifyDataSetChanged();
			this.listView.smoothScrollToPosition(this.topicMsgExs.size() - 1);
		}
		else
		{
			Integer p2 = getPositionById(topicMsg);
			if (p2 == null)
			{
				this.topicMsgExs.add(new TopicMsgEx(topicMsg, uploadUuid, false));
				this.renewDateShow(this.topicMsgExs.size() - 1);
				notifyDataSetChanged();
				this.listView.smoothScrollToPosition(this.topicMsgExs.size() - 1);
			}
			else
			{
				this.topicMsgExs.set((int) p2, new TopicMsgEx(topicMsg, uploadUuid, false, topicMsgExs.get((int) p2).getTopicMsg()));
				// On this branch p is null, so renewDateShow recomputes dates from index 0.
				this.renewDateShow(p);
				notifyDataSetChanged();
				this.listView.smoothScrollToPosition(this.topicMsgExs.size() - 1);
			}
		}
		// Only messages with a server id are saved to the local database. Their attached reply is
		// saved too, through the reply DAO.
		if (topicMsg.getId() != null)
		{
			List<TopicMsg> newmsgs = new ArrayList<TopicMsg>();
			newmsgs.add(topicMsg);

			ImDbHelper.getHelper().getTopicMsgDao().batchSaveAsyn(newmsgs);

			if (topicMsg.getReplyTopicMsg() != null && topicMsg.getReplyTopicMsg().getId() != null)
			{
				List<TopicMsg> replymsgs = new ArrayList<TopicMsg>();
				replymsgs.add(topicMsg.getReplyTopicMsg());
				ImDbHelper.getHelper().getTopicMsgReplyDao().batchSaveAsyn(replymsgs);
			}
		}
	}

	private void addOrUpdateMsg4Push(final TopicMsg topicMsg, final String uploadUuid)
	{
		// When the reply is not attached, it is looked for first among the loaded messages and
		// then requested from the server. Adding or updating waits for that answer.
		if (topicMsg.getReplyMsgId() != null && topicMsg.getReplyMsgId() > 0 && topicMsg.getReplyTopicMsg() == null)
		{
			TopicMsg r = findInTopicMsgs(topicMsg.getReplyMsgId(), this.getTopicMsgs());
			topicMsg.setReplyTopicMsg(r);
			if (r == null)
			{
				List<Long> ids = new ArrayList<Long>();
				ids.add(topicMsg.getReplyMsgId());
				ImModel.getInstance().getTopicMsgsByTopicMsgIds(this.mUserPartTopic.getTopicId(), ids,
						new HcAsyncTaskPostExe<List<TopicMsg>>()
				{
					@Override
					protected void ok(List<TopicMsg> data)
					{
						if (data != null && data.size() > 0)
						{
							// If the server returns nothing, the message is still added, just
							// without its reply.
							topicMsg.setReplyTopicMsg(data.get(0));
						}
						addOrUpdateMsgCommon4Push(topicMsg, uploadUuid);
					}
				});
			}
			else
			{
				this.addOrUpdateMsgCommon4Push(topicMsg, uploadUuid);
			}
		}
		else
		{
			this.addOrUpdateMsgCommon4Push(topicMsg, uploadUuid);
		}
	}

	public void addOrUpdateMsg4Push(final TopicMsg topicMsg)
	{
		this.addOrUpdateMsg4Push(topicMsg, null);
	}

	/**
	 * Swaps in a new wrapper for the same message and upload uuid, marked unsuccessful, then
	 * redraws.
	 */
	public void reWrapMsgAndNotify4FailSended(String token)
	{
		Integer pos = this.getPositionByToken(token);
		if (pos != null)
		{
			TopicMsgEx topicMsgEx = topicMsgExs.get((int) pos);
			TopicMsg topicMsg = topicMsgEx.getTopicMsg();
			TopicMsgEx newex = new TopicMsgEx(topicMsg, topicMsgEx.getUploadUuid(), false);
			newex.setSuc(false);
			topicMsgExs.set((int) pos, newex);
			this.renewDateShow(pos);
			notifyDataSetChanged();
		}
	}

	/**
	 * The new wrapper keeps only the message, the uuid and the success flag of the old one.
	 */
	public void reWrapMsgAndNotifyByUuid(String uploadUuid)
	{
		Integer p = getPositionByUploadUuid(uploadUuid);
		if (p != null)
		{
			TopicMsgEx oldEx = topicMsgExs.get((int) p);
			TopicMsgEx newEx = new TopicMsgEx(oldEx.getTopicMsg(), uploadUuid, false);
			newEx.setSuc(oldEx.isSuc());
			topicMsgExs.set((int) p, newEx);
			this.renewDateShow(p);
			notifyDataSetChanged();
			this.listView.smoothScrollToPosition(topicMsgExs.size() - 1);
		}
	}

	public int getCount()
	{
		return ((BaseAdapter) listView.getAdapter()).getCount();
	}

	/**
	 * Replaces the whole list with the newest server page. Unlike notifyFirstPage, it fetches the
	 * page itself.
	 */
	public void notifyReconnect()
	{
		ImSessionListBody.getTopicMsgsByLastest(this.mUserPartTopic.getTopicId(), null, 20L, imSessionActivity,
				new AsyncTaskPostExe<List<TopicMsg>>()
		{
			@Override
			protected void onPostExecute(List<TopicMsg> msgs)
			{
				List<TopicMsgEx> msgExs = new ArrayList<TopicMsgEx>();
				if (msgs != null)
				{
					for (TopicMsg tmp : msgs)
					{
						msgExs.add(new TopicMsgEx(tmp, null, false));
					}
				}
				topicMsgExs.clear();
				topicMsgExs.addAll(msgExs);
				renewDateShow(null);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * topicMsgs must be non-null. All creators are sent to asynSetUserInfoMap, and the list is
	 * delivered only after that finishes.
	 */
	private static void getTopicMsgsByLastestCommonCb(final List<TopicMsg> topicMsgs,
			final ImSessionActivity imSessionActivity, final AsyncTaskPostExe<List<TopicMsg>> asyncTaskPostExe)
	{
		final List<TopicMsg> topicMsgsfinal = topicMsgs;
		Set<Long> userIds = new HashSet<Long>();
		for (TopicMsg t : topicMsgs)
		{
			userIds.add(t.getCreateUserId());
		}
		imSessionActivity.asynSetUserInfoMap(userIds, new AsyncTaskPostExe<Void>()
		{
			@Override
			protected void onPostExecute(Void t)
			{
				asyncTaskPostExe.runExecute(topicMsgsfinal);
			}
		});
	}

	/**
	 * historyPage and its message list must be non-null. Callers route null pages elsewhere, so
	 * this only runs on success.
	 */
	private static void getTopicMsgsByHistoryActionCommonCb(HistoryPage historyPage,
			final ImSessionActivity imSessionActivity, final AsyncTaskPostExe<HistoryPage> asyncTaskPostExe)
	{
		final HistoryPage historyPagefinal = historyPage;
		Set<Long> userIds = new HashSet<Long>();
		for (TopicMsg t : historyPagefinal.getTopicMsgs())
		{
			userIds.add(t.getCreateUserId());
		}
		imSessionActivity.asynSetUserInfoMap(userIds, new AsyncTaskPostExe<Void>()
		{
			@Override
			protected void onPostExecute(Void t)
			{
				asyncTaskPostExe.runExecute(historyPagefinal);
			}
		});
	}

	/**
	 * Runs on the pool thread: it reads the local page, attaches replies from the local reply
	 * table, logs the time taken and delivers the result. The callback gets whatever the DAO
	 * returned.
	 */
	public static void getTopicMsgsByLastestLocal(final Long topicId, final Long lastMsgId, final Long pageSize,
			ImSessionActivity imSessionActivity, final AsyncTaskPostExe<List<TopicMsg>> asyncTaskPostExe)
	{
		HcFactory.getGlobalHc().THREADPOOL_EXECUTOR.execute(new BaseRunnalble()
		{
			@Override
			public void doRun()
			{
				long start = System.currentTimeMillis();
				List<TopicMsg> topicMsgs = ImDbHelper.getHelper().getTopicMsgDao().getTopicMsgsByLastest(topicId, lastMsgId, pageSize);
				fillReplyMsgsLocal(topicMsgs, topicId);
				long end = System.currentTimeMillis();
				Log.i("dbneedtime", "dbneedtime:" + (end - start));
				asyncTaskPostExe.runExecute(topicMsgs);
			}
		});
	}

	public static void getTopicMsgsByLastest(final Long topicId, final Long lastMsgId, final Long pageSize,
			final ImSessionActivity imSessionActivity, final AsyncTaskPostExe<List<TopicMsg>> asyncTaskPostExe)
	{
		// The model request always uses a page size of 10; the pageSize argument is not passed on.
		ImModel.getInstance().getTopicMsgsByLastest(topicId, lastMsgId, 10L,
				new HcAsyncTaskPostExe<Map<String, List<TopicMsg>>>()
		{
			@Override
			protected void ok(Map<String, List<TopicMsg>> data)
			{
				// A missing "topicMsgs" entry becomes an empty list, so the later steps still run
				// and deliver an empty list.
				List<TopicMsg> topicMsgs = data.get("topicMsgs");
				if (topicMsgs == null)
				{
					topicMsgs = new ArrayList<TopicMsg>();
				}
				
				// The page is saved to the local database before replies are attached. Reply
				// objects go separately to the reply DAO inside fillReplyMsgs.
				ImDbHelper.getHelper().getTopicMsgDao().batchSaveAsyn(topicMsgs);
				final List<TopicMsg> topicMsgsTmp = topicMsgs;
				
				fillReplyMsgs(topicMsgs, topicId, new AsyncTaskPostExe<Void>()
				{
					@Override
					protected void onPostExecute(Void t)
					{
						getTopicMsgsByLastestCommonCb(topicMsgsTmp, imSessionActivity, asyncTaskPostExe);
					}
				});
			}
		});
	}

	public static void getTopicMsgsByHistoryAction(final Long topicId, final Integer pageNum, final Long pageSize,
			final ImSessionActivity imSessionActivity, final AsyncTaskPostExe<HistoryPage> asyncTaskPostExe)
	{
		// The page size here is fixed at 10 as well. The steps after that match
		// getTopicMsgsByLastest: save locally, attach replies, load creators, deliver.
		ImModel.getInstance().getTopicMsgsByHistoryAction(topicId, pageNum, 10L, new HcAsyncTaskPostExe<HistoryPage>()
		{
			@Override
			protected void ok(HistoryPage data)
			{
				List<TopicMsg> topicMsgs = data.getTopicMsgs();
				if (topicMsgs == null)
				{
					topicMsgs = new ArrayList<TopicMsg>();
				}
				
				ImDbHelper.getHelper().getTopicMsgDao().batchSaveAsyn(topicMsgs);
				final HistoryPage historyPageTmp = data;
				
				fillReplyMsgs(topicMsgs, topicId, new AsyncTaskPostExe<Void>()
				{
					@Override
					protected void onPostExecute(Void t)
					{
						getTopicMsgsByHistoryActionCommonCb(historyPageTmp, imSessionActivity, asyncTaskPostExe);
					}
				});
			}

			@Override
			protected void statusCodeErr(ZentevioRestapiRes<HistoryPage> ret)
			{
				// Both error paths deliver null, which the pull-down handler treats as no more
				// history.
				asyncTaskPostExe.runExecute(null);
			}

			@Override
			protected void ohterErr(int httpCode, Exception e)
			{
				asyncTaskPostExe.runExecute(null);
			}
		});
	}
	
	/**
	 * Works in two passes. Replies found in the same batch are attached directly. All other reply
	 * ids are looked up in the local reply table with a single query. Replies found in neither
	 * place are logged and left unset.
	 */
	public static void fillReplyMsgsLocal(List<TopicMsg> topicMsgs, Long topicId)
	{
		List<Long> nextfind = new ArrayList<Long>();
		List<TopicMsg> nextfindMsgs = new ArrayList<TopicMsg>();
		for (TopicMsg tmp : topicMsgs)
		{
			if (tmp.getReplyMsgId() != null && tmp.getReplyMsgId() > 0)
			{
				TopicMsg reply = findInTopicMsgs(tmp.getReplyMsgId(), topicMsgs);
				if (reply != null)
				{
					tmp.setReplyTopicMsg(reply);
				}
				else
				{
					nextfind.add(tmp.getReplyMsgId());
					nextfindMsgs.add(tmp);
				}
			}
		}
		if (nextfind.size() > 0)
		{
			List<TopicMsg> data = ImDbHelper.getHelper().getTopicMsgReplyDao().getTopicMsgsByTopicMsgIds(topicId, nextfind);
			for (TopicMsg n : nextfindMsgs)
			{
				TopicMsg reply = findInTopicMsgs(n.getReplyMsgId(), data);
				if (reply == null)
				{
					Log.e("ImSessionListBody", "getTopicMsgsByTopicMsgIds can't find");
				}
				else
				{
					n.setReplyTopicMsg(reply);
				}
			}
		}
	}
	

	/**
	 * The same two passes as fillReplyMsgsLocal, but the missing replies come from the server and
	 * are saved to the reply table. The callback runs after the server answers, or at once when
	 * nothing is missing.
	 */
	public static void fillReplyMsgs(List<TopicMsg> topicMsgs, Long topicId, final AsyncTaskPostExe<Void> asyncTaskPostExe)
	{
		List<Long> nextfind = new ArrayList<Long>();
		final List<TopicMsg> nextfindMsgs = new ArrayList<TopicMsg>();
		for (TopicMsg tmp : topicMsgs)
		{
			if (tmp.getReplyMsgId() != null && tmp.getReplyMsgId() > 0)
			{
				TopicMsg reply = findInTopicMsgs(tmp.getReplyMsgId(), topicMsgs);
				if (reply != null)
				{
					tmp.setReplyTopicMsg(reply);
				}
				else
				{
					nextfind.add(tmp.getReplyMsgId());
					nextfindMsgs.add(tmp);
				}
			}
		}
		if (nextfind.size() > 0)
		{
			ImModel.getInstance().getTopicMsgsByTopicMsgIds(topicId, nextfind, new HcAsyncTaskPostExe<List<TopicMsg>>()
			{
				@Override
				protected void ok(final List<TopicMsg> data)
				{
					ImDbHelper.getHelper().getTopicMsgReplyDao().batchSaveAsyn(data);
					for (TopicMsg n : nextfindMsgs)
					{
						TopicMsg reply = findInTopicMsgs(n.getReplyMsgId(), data);
						if (reply == null)
						{
							Log.e("ImSessionListBody", "getTopicMsgsByTopicMsgIds can't find");
						}
						else
						{
							n.setReplyTopicMsg(reply);
						}
					}
					asyncTaskPostExe.runExecute(null);
				}
			});
		}
		else
		{
			asyncTaskPostExe.runExecute(null);
		}
	}
	
	/**
	 * Linear search that returns the first message with an equal id. It returns null for a null id
	 * or when nothing matches.
	 */
	private static TopicMsg findInTopicMsgs(Long id, List<TopicMsg> topicMsgs)
	{
		for(TopicMsg msg : topicMsgs)
		{
			if(id != null && id.equals(msg.getId()))
			{
				return msg;
			}
		}
		return null;
	}

}
