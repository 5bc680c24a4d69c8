/*
 * Shows one topic's chat history one page at a time, with pager buttons and an optional clear-all
 * action. doOnCreate parses userPartTopic from the launch JSON and starts loadAndRefresh. That
 * method fetches a HistoryPage, fills reply messages, sorts them by create time and resolves
 * sender contacts on a background thread, then calls refreshHeader, showList and showFooter on the
 * UI thread. The fields pageNo and count keep the last loaded page and total, and the pager
 * listeners read them when clicked. Audio playback is delegated to a MediaPlayerSupport that is
 * released in onStop, and the reply gesture hands the message to ImSessionActivity.
 */
package com.zentevio.mobile.im.activity.local;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.domain.Contact;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.im.coms.audio.IMediaPlayerSupport;
import com.zentevio.mobile.im.coms.audio.MediaPlayerSupport;
import com.zentevio.mobile.im.coms.session.ImSessionListBody;
import com.zentevio.mobile.im.coms.session.ImTopicMsgAdapter;
import com.zentevio.mobile.im.coms.session.ImTopicMsgGestureImpl;
import com.zentevio.mobile.im.domain.PlayingAudioInfo;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.model.ImModel;
import com.zentevio.mobile.im.model.ret.HistoryPage;
import com.zentevio.mobile.util.AsyncTaskPostExe;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ImChatLogActivity extends BaseLocalActivity 
    implements IMediaPlayerSupport, ImTopicMsgGestureImpl.MsgGestureCb {    
    
    private JSONObject messageBody = null;
    private UserPartTopic userPartTopic = null;
    /**
     * Fixed at 10. The same value is the request size, the divisor in getTotalPage and the
     * short-page test in showFooter.
     */
    private int pageSize = 10;
    /**
     * Stays null until the first response arrives. After that it holds the page number the server
     * reported, raised to 1 if the server sent 0.
     */
    private Integer pageNo = null;
    /**
     * Total message count from the last response, used to compute the page total.
     */
    private int count = 0;
    private ListView listView = null;
    private MediaPlayerSupport mediaPlayerSupport = new MediaPlayerSupport();
    
    @Override
    protected void doOnCreate(Bundle savedInstanceState,
            String eventId, JSONObject messageBody) {
        setContentView(R.layout.l_im_chat_log);
        this.messageBody = messageBody;
        
        JSONObject userPartTopicJ =
                messageBody.optJSONObject("userPartTopic");
        // Round-trips through a string so that Gson can map the org.json object onto
        // UserPartTopic. Every later load uses its topic id.
        userPartTopic = MobileJsonUtil.getGson().fromJson(userPartTopicJ.toString(),
            UserPartTopic.class);
        listView = (ListView)findViewById(R.id.imChatLogList);
        // Passes no page number. Whatever pageNum the response reports becomes the current page.
        loadAndRefresh(null);
    }
    
    /**
     * Ceiling division with a floor of 1. For example, count 25 gives 2 with remainder 5, so 3
     * pages, and count 0 gives 1 page rather than 0.
     */
    private int getTotalPage(int count) {
        int pageTotal = count/pageSize;
        if (count % pageSize > 0) {
        	pageTotal++;
        }
        if (pageTotal == 0) {
        	pageTotal = 1;
        }
        return pageTotal;
    }
    
    /**
     * Hides the arrow and the right button, and wires the left button to close the activity. The
     * title is formatted with the page and the page total, for example page 2 of 3.
     */
    private void refreshHeader(int pageNo, int count) {
        findViewById(R.id.ui_title_arrow).setVisibility(View.GONE);
        findViewById(R.id.compomentHeaderRightBtn).setVisibility(View.GONE);
        findViewById(R.id.compomentHeaderLeftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gapiProcClose();
            }
        });
        TextView title = gapiFindTextView(R.id.compomentHeaderTitle, null);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.im_labelChatLogCountPage, pageNo, getTotalPage(count)));
    }
    
    /**
     * Builds a fresh adapter on every call instead of updating the old one. Each message is
     * wrapped in a TopicMsgEx, and the providers hand the adapter this topic, the wrapped list and
     * the contact map.
     */
    private void showList(final UserPartTopic userPartTopic, List<TopicMsg> topicMsgs,
            final Map<Long, Contact> userInfoMap) {
        listView = (ListView)findViewById(R.id.imChatLogList);
        ListAdapter adapter = listView.getAdapter();
        curTopicMsgExs = new ArrayList<ImTopicMsgAdapter.TopicMsgEx>();
        if (topicMsgs != null) {        	
    	    for (TopicMsg tmp : topicMsgs) {
    	    	curTopicMsgExs.add(new ImTopicMsgAdapter.TopicMsgEx(
    	    	    tmp, null, true));
    	    }
        }
        adapter = new ImTopicMsgAdapter(new ImTopicMsgAdapter.UserPartTopicProvider() {
            @Override
            public UserPartTopic getUserPartTopic() {
                return userPartTopic;
            }
        }, new ImTopicMsgAdapter.TopicMsgExProvider() {
            @Override
            public List<ImTopicMsgAdapter.TopicMsgEx> getTopicMsgExs() {
                // Returns whatever list the field holds when asked, not a copy taken at
                // construction.
                return curTopicMsgExs;
            }
        }, this,
        new ImTopicMsgAdapter.UserInfoMapProvider() {
            @Override
            public Map<Long, Contact> getUserInfoMap() {
                return userInfoMap;
            }
        });
        listView.setAdapter(adapter);
    }
    
    private void loadAndRefresh(Integer pageNoInput) {
        ImModel.getInstance().getTopicMsgsByHistory(userPartTopic.getTopicId(),
            pageNoInput, pageSize, new HcAsyncTaskPostExe<HistoryPage>() {
            @Override
            public void ok(HistoryPage data) {
            	count = data.getCount();
            	pageNo = data.getPageNum();
            	// Raising 0 to 1 keeps the header from showing page 0 and makes the Prev button's
            	// page - 1 land on 0 only from page 1, where Prev is disabled.
            	if (pageNo == 0) {
            		pageNo = 1;
            	}
                List<TopicMsg> msgs = data.getTopicMsgs();
                // An empty list keeps the sort and showFooter's size check working when the
                // response has no messages.
                if (msgs == null) {
                    msgs = new ArrayList<TopicMsg>();
                }
                final List<TopicMsg> finalMsgs = msgs;
                // Everything after this point runs only in the completion callback, so sorting and
                // contact lookup see the filled messages.
                ImSessionListBody.fillReplyMsgs(finalMsgs, userPartTopic.getTopicId(),
                        new AsyncTaskPostExe<Void>() {
                    @Override
                    protected void onPostExecute(Void result) {
                        // The set removes duplicate creators, so each contact is looked up once
                        // per page.
                        final Set<Long> userIds = new HashSet<Long>();
                        for (TopicMsg m: finalMsgs) {
                        	userIds.add(m.getCreateUserId());
                        }
                        // Oldest first; messages without a create time go last
                        Collections.sort(finalMsgs, new Comparator<TopicMsg>() {
                            @Override
                            public int compare(TopicMsg lhs, TopicMsg rhs) {
                                if (lhs.getCreateTime() == null) {
                                    return 1;
                                } else if (rhs.getCreateTime() == null) {
                                    return -1;
                                } else if (lhs.getCreateTime().after(rhs.getCreateTime())) {
                                    return 1;
                                } else if (lhs.getCreateTime().before(rhs.getCreateTime())) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // Contact lookups run in doInBackground, off the UI thread. onPostExecute
                        // then returns to the UI thread to touch the views.
                        AsyncTask<Void, Void, Map<Long, Contact>> task = new AsyncTask<Void, Void, Map<Long, Contact>>() {
                            @Override
                            protected Map<Long, Contact> doInBackground(Void... params) {
                                Map<Long, Contact> userInfoMap = new HashMap<Long, Contact>();
                                for (Long id: userIds) {
                                	Contact u = null;
                                    // A lookup that throws is logged and skipped. That id is then
                                    // absent from the map, so the adapter receives no Contact for
                                    // it.
                                    try {
                                        u = ContactModel.getInstance()
                                                .getContactCache(null, id, null);
                                    } catch (Exception e) {
                                        Log.e(getLogTag(), "", e);
                                    }
                                    if (u != null) {
                                        userInfoMap.put(id, u);
                                    }
                                }
                                return userInfoMap;
                            }
                            @Override
                            protected void onPostExecute(Map<Long, Contact> userInfoMap) {
                                // Reads the fields at this moment, which hold the values set from
                                // this response.
                                refreshHeader(pageNo, count);
                                showList(userPartTopic, finalMsgs, userInfoMap);
                                showFooter(finalMsgs, pageNo, count);
                            }
                        };
                        task.execute();
                    }
                });
            }
        });
    }
    
    /**
     * Shows the clear button only when getPriv() returns 1. It enables First and Prev except on
     * page 1, and enables Next and Last unless this is the final page. For example, with count 25
     * and page 3 holding 5 messages, Next and Last are disabled.
     */
    private void showFooter(List<TopicMsg> topicMsgs, int pageNo, final int count) {
    	if (userPartTopic.getPriv() == 1) {
            ImageButton imPagerClear = gapiFindImageButton(R.id.imPagerClear, null);
            imPagerClear.setVisibility(View.VISIBLE);
            imPagerClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gapiLockAndChkBtn(v)) {
                        genLogDelDlg();
                    }
                }
            });
    	} else {
             gapiFindImageButton(R.id.imPagerClear, null).setVisibility(View.GONE);
    	}
        
        ImageButton imPagerFirst = gapiFindImageButton(R.id.imPagerFirst, null);
        ImageButton imPagerPrev = gapiFindImageButton(R.id.imPagerPrev, null);
        ImageButton imPagerNext = gapiFindImageButton(R.id.imPagerNext, null);
        ImageButton imPagerLast = gapiFindImageButton(R.id.imPagerLast, null);
        
        if (pageNo == 1) {
        	imPagerFirst.setEnabled(false);
            imPagerPrev.setEnabled(false);
        } else {
        	imPagerFirst.setEnabled(true);
            imPagerPrev.setEnabled(true);
        }
        // A short page disables forward navigation even if count suggests more pages.
        if ((topicMsgs.size() < pageSize) || (pageNo == getTotalPage(count))) {
            imPagerNext.setEnabled(false);
            imPagerLast.setEnabled(false);
        } else {
            imPagerNext.setEnabled(true);
            imPagerLast.setEnabled(true);
        }
        
        imPagerFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clicks are ignored unless the button is enabled.
            	if (v.isEnabled()) {
                    loadAndRefresh(1);
            	}
            }
        });
        imPagerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (v.isEnabled()) {
                    // Reads the field rather than the parameter, so the step is taken from the
                    // most recently loaded page.
                    loadAndRefresh(ImChatLogActivity.this.pageNo-1);
            	}
            }
        });
        imPagerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (v.isEnabled()) {
                    loadAndRefresh(ImChatLogActivity.this.pageNo+1);
            	}
            }
        });
        imPagerLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (v.isEnabled()) {
                    // Uses the count captured when this footer was built.
                    loadAndRefresh(getTotalPage(count));
            	}
            }
        });
    }
    
    /**
     * Shows a custom confirm dialog. Cancel only dismisses it. OK requests deletion of every
     * message in the topic, then dismisses the dialog and closes the activity.
     */
    private void genLogDelDlg() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
    	final AlertDialog dialog = builder.create();
        RelativeLayout confirm = (RelativeLayout)getLayoutInflater().inflate(
    			   R.layout.l_im_ui_confirm, null);
        dialog.setView(confirm, 0, 0, 0, 0);
    	dialog.show();
		
		gapiFindTextView(R.id.imUiConfirmTitle, confirm).setText(
				R.string.im_tipSureToClearAllLogs);
		
		gapiFindTextView(R.id.imUiConfirmCancel, confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
		gapiFindTextView(R.id.imUiConfirmOk, confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ImModel.getInstance().deleteTopicMsgsByTopicId(
            			userPartTopic.getTopicId(),
            			new HcAsyncTaskPostExe<JsonObject>() {
            		// The result is ignored, so nothing reports whether the deletion succeeded.
            		@Override
            		public void ok(JsonObject result) {}
            	});
            	dialog.dismiss();
                // Closes right after issuing the request, without waiting for it to finish.
                gapiProcClose();
            }
        });
    }

    /**
     * This method and the two after it forward to the shared MediaPlayerSupport, which the adapter
     * drives for audio messages.
     */
    @Override
    public void startPlaying(File file, AsyncTaskPostExe<PlayingAudioInfo> finishCb, AsyncTaskPostExe<PlayingAudioInfo> processCb, Object token) {
        mediaPlayerSupport.startPlaying(file, finishCb, processCb, token);
    }
    
    @Override
    public void releasePlayer() {
        mediaPlayerSupport.releasePlayer();
    }
    
    @Override
    public boolean isPlayingByToken(Object token) {
        return mediaPlayerSupport.isPlayingByToken(token);
    }
    
    /**
     * Releasing here stops playback once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mediaPlayerSupport.releasePlayer();
    }
    
    /**
     * The list the adapter's provider returns. showList replaces it on each page load.
     */
    private List<ImTopicMsgAdapter.TopicMsgEx> curTopicMsgExs;

	/**
	 * Packs the topic and the chosen message into JSON under userPartTopic and replyMsg, then
	 * sends it to ImSessionActivity through gapiSendMsgToProc. Any exception while building or
	 * sending is logged and the reply is dropped.
	 */
	@Override
	public void msgGesturereRlyMsg(TopicMsg msg) {
		try {
		    JSONObject b = new JSONObject();
	   	    b.put("userPartTopic", userPartTopic.toJSONObject());
		    b.put("replyMsg", msg.toJSONObject());
		    
		    IGcontext.ProcParam param = new IGcontext.ProcParam(ImSessionActivity.class.getName(),
	            null, b, null, null);
		    gapiSendMsgToProc(param);
		}catch(Exception e) {
		    Log.e(getLogTag(), "", e);
		}
	}
}
