/*
 * Turns a long press on one message into a floating two-button menu drawn over the hosting
 * activity. onLongPress finds or adds a full-screen overlay, labels the second button by the
 * topic's priv flag, and places the menu near the touch point once the pane has been laid out.
 * Copy puts the text of a talk message on the clipboard, and the second button hands the message
 * back through MsgGestureCb. Releasing a touch on the overlay hides it again.
 */
package com.zentevio.mobile.im.coms.session;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.im.domain.TopicMsg;
import com.zentevio.mobile.im.domain.UserPartTopic;
import com.zentevio.mobile.im.util.ImUtil;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;

public class ImTopicMsgGestureImpl implements GestureDetector.OnGestureListener {
	
	private BaseLocalActivity activity;
	private UserPartTopic userPartTopic;
	
	private TopicMsg replyMsg = null;
	
	static class ViewHolder {
		FrameLayout replyOperRoot;
		ViewGroup operPane;
		Button copy;
		Button ref;
	}
	private ViewHolder vh = new ViewHolder();
	
	private String getLogTag() {
		return "zentevio:" + this.getClass().getSimpleName();
	}
	
	/**
	 * The callback is cast to BaseLocalActivity, so it must be an activity that also implements
	 * MsgGestureCb.
	 */
	public ImTopicMsgGestureImpl(MsgGestureCb activity, UserPartTopic userPartTopic, TopicMsg replyMsg) {
		this.activity = (BaseLocalActivity)activity;
		this.userPartTopic = userPartTopic;
		this.replyMsg = replyMsg;
	}
	/**
	 * 复制 和 引用
	 */
	public static interface MsgGestureCb {
		void msgGesturereRlyMsg(TopicMsg replyMsg);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true reports the down event as handled, so a caller that returns this result
		// keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	private void hide() {
		// The pane is only made invisible, so it keeps its measured size, while the root is taken
		// out of layout.
		vh.operPane.setVisibility(View.INVISIBLE);
		vh.replyOperRoot.setVisibility(View.GONE);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
		if (userPartTopic.getId() == null) { // 无效窗口（如未来得及完成创建，就发现了操作）直接忽略掉
			return;
		}
		

		// The overlay is made once per activity and found by id on later long presses, so the
		// listeners below are replaced each time.
		vh.replyOperRoot = (FrameLayout) activity.findViewById(R.id.imSessionReplyOperRoot);
		if (vh.replyOperRoot == null) {
			vh.replyOperRoot = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.l_im_session_reply_oper_root, null, false);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			activity.addContentView(vh.replyOperRoot, lp);
		}

		vh.replyOperRoot.setVisibility(View.VISIBLE);
		vh.operPane = ((ViewGroup)vh.replyOperRoot.findViewById(R.id.imSessionReplyOperPane));
		vh.copy = (Button)vh.replyOperRoot.findViewById(R.id.imSessionReplyOperCopy);
		vh.ref = (Button)vh.replyOperRoot.findViewById(R.id.imSessionReplyOperRef);
		
		// A priv value of 1 selects the im_btns_ref label and any other value selects im_btns_fw.
		// The click action is the same either way.
		if (userPartTopic.getPriv().byteValue() == 1) {
			vh.ref.setText(R.string.im_btns_ref);
		} else {
			vh.ref.setText(R.string.im_btns_fw);
		}
		
		// 1. 调整菜单位置
        vh.replyOperRoot.post(new BaseRunnalble() {
            @Override
            public void doRun() {
            	// Centers the pane on the touch horizontally and lifts it two and a half pane
            	// heights above it. For a touch at (300, 500) with a 200 x 80 pane, x = 300 - 100
            	// = 200 and y = 500 - 200 = 300.
            	int x = (int)e.getRawX() - (vh.operPane.getWidth() / 2);
            	int y = (int)(e.getRawY() - (vh.operPane.getHeight() * 2.5));
            	
            	// Negative offsets are set to zero, so a touch near the top or left puts the menu
            	// at that edge.
            	if (x < 0) x = 0;
            	if (y < 0) y = 0;
            	
            	FrameLayout.LayoutParams operPaneLp = (FrameLayout.LayoutParams)vh.operPane.getLayoutParams();
            	operPaneLp.leftMargin = x;
            	operPaneLp.topMargin = y;
            	
        		vh.operPane.setLayoutParams(operPaneLp);
        		vh.operPane.setVisibility(View.VISIBLE);
            }
        });
		
		// 2. 菜单处理事件
		vh.copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only talk messages can be copied, and audio or picture messages among them are
				// refused with the same toast.
				if (replyMsg.getMsgType().byteValue() == TopicMsg.MSG_TYPE_TALK) {
					if (ImUtil.isAudio(replyMsg)) { // 语音单独处理
						Toast.makeText(activity, R.string.im_tipMsgCantBeCopied, Toast.LENGTH_SHORT).show();
					} else {
						if (ImUtil.isPicMsg(replyMsg.getContent())) { // 图片单独处理
							Toast.makeText(activity, R.string.im_tipMsgCantBeCopied, Toast.LENGTH_SHORT).show();
						} else {
							ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
							String content = ImUtil.filterRef(replyMsg.getContent());
							content = MailUtil.toText(content);
							clipboard.setText(content);
							Toast.makeText(activity, R.string.im_tipMsgCopied, Toast.LENGTH_SHORT).show();	
						}
						
					}
				} else {
					Toast.makeText(activity, R.string.im_tipMsgCantBeCopied, Toast.LENGTH_SHORT).show();
				}
				hide();
			}
		});
		
		vh.ref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MsgGestureCb)activity).msgGesturereRlyMsg(replyMsg);
				hide();
			}
		});
		
        vh.replyOperRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move on the overlay are consumed with no effect, up hides the menu, and
                // other actions such as cancel are not handled.
                switch(MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        
                    break;
                    case MotionEvent.ACTION_UP:
                        hide();
                    break;
                    default:
                    return false;
                }
                return true;
            }
        });
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

}
