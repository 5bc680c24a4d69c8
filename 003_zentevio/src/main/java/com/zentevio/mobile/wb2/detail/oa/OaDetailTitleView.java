/*
 * Fills the title area of a record's detail screen. It shows the title, star flag, sender name and
 * avatar, and the send or creation time, plus a collapsible panel listing the recipients.
 * onActivityCreated reads Options from the arguments and calls init. init casts the host to
 * WbDetailActivity, looks up the views into the ViewHolder, fills them, builds the recipient rows
 * via initUserDetailPan, wires clicks in initEvent and then notifies the root fragment's
 * ConcurrentInitHelper. The detail button toggles the panel, swaps the sender text between
 * genSender and genSenderDetail, and has the content WbWebView reset its top padding. showStar and
 * hideStar let other code change the star flag after init.
 */
package com.zentevio.mobile.wb2.detail.oa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.contact.activity.local.CardInfoActivity;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobile.wb2.BaseWbFragment;
import com.zentevio.mobile.wb2.WbOnClickListener;
import com.zentevio.mobile.wb2.detail.WbDetailActivity;
import com.zentevio.mobile.wb2.detail.mail.WbWebView;
import com.zentevio.mobile.wb2.domain.WbConstants;
import com.zentevio.mobile.wb2.domain.WbRecord;
import com.zentevio.mobile.wb2.domain.WbUser;
import com.zentevio.mobile.wb2.domain.oa.OaInfo;
import com.zentevio.mobile.wb2.domain.oa.OaUserStatus;
import com.zentevio.mobile.wb2.util.MailUtil;
import com.zentevio.mobileapp.framework.BaseRunnalble;
import com.zentevio.mobileapp.framework.ConcurrentInitHelper;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

//协同标题栏
public class OaDetailTitleView extends BaseWbFragment {
	private OaInfo oaInfo;
	private OaUserStatus oaUserStatus;
	/**
	 * Cast without a check in init, so this fragment only works inside a WbDetailActivity.
	 */
	private WbDetailActivity activity;
	private ViewGroup fragView;
	private ConcurrentInitHelper concurrentInitHelper; // 初始化的过程中，要改变特定的一些view标记，以提示其他组件，自己完成了初始化
	private WbRecord wbRecord;
	// ui相关变量--------------------------------
	private ViewHolder vh = new ViewHolder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container so the title layout is its only content.
		container.removeAllViews();
		fragView = (ViewGroup) inflater.inflate(R.layout.l_wb_detail_oa_title, container, false);
		return fragView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 界面初始化配置参数
		Options options = (Options) getArguments().getSerializable("options");
		init(options);
	}

	// 整个界面初始化，完全根据options
	private void init(final Options options) {
		// 环境变量初始化
		activity = (WbDetailActivity) getLocalActivity();
		// Shared with the other detail components, and handed to each click listener below.
		concurrentInitHelper = activity.getCurRootFrag().getConcurrentInitHelper();
		wbRecord = options.wbRecord;
		oaInfo = options.oaInfo;
		oaUserStatus = options.oaUserStatus;
		// --------------------------------
		vh.oaTitle = activity.gapiFindTextView(R.id.wbDetailOaTitle, fragView);
		vh.starFlag = activity.gapiFindImageView(R.id.wbDetailOaStartFlag, fragView);
		vh.fromUser = activity.gapiFindTextView(R.id.wbDetailOaFromUser, fragView);
		vh.userDetailPan = activity.gapiFindViewGroup(R.id.wbDetailOaUserDetailPan, fragView);
		vh.detailBtn = activity.gapiFindTextView(R.id.wbDetailOaDetailBtn, fragView);
		vh.userAvatar = activity.gapiFindImageView(R.id.wbDetailOaUserAvatar, fragView);
		vh.oaTitle.setText(wbRecord.getMaintitle());
		
		if (wbRecord.isStarred()) {
			vh.oaTitle.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the flag's space, so showing or hiding the star does
		// not shift the layout.
		if (wbRecord.isStarred()) {
			vh.starFlag.setVisibility(View.VISIBLE);
		} else {
			vh.starFlag.setVisibility(View.INVISIBLE);
		}
		// Records with attachments get an attachment icon at the right end of the sender line;
		// tapping that line then scrolls the content to its bottom.
		if (wbRecord.isHasAttachment()) {
			vh.fromUser.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.ui_ico_attachment), null);
		}

		ThumbnailUtil.getInstance().loadImageByUrl(oaInfo.getFromUser().getAvatarBig(), vh.userAvatar, true);
		vh.fromUser.setText(genSender());
		initUserDetailPan();
		try {
            String s ;
		    // A true autoSend status shows the creation time, and otherwise the send time is
		    // shown; both are formatted by MailUtil.getDraftLastSaveTime.
		    if(oaUserStatus.getAutoSend()) {
                Date date = oaInfo.getCreateTime();
		        s = MailUtil.getDraftLastSaveTime(date);
		    } else {
    			s = MailUtil.getDraftLastSaveTime(oaInfo.getSendTime());
		    }
			activity.gapiFindTextView(R.id.wbDetailOaTime, fragView).setText(s);
		} catch (Exception e) {
			// If formatting throws, the fallback shows the send time's plain Date.toString text.
			activity.gapiFindTextView(R.id.wbDetailOaTime, fragView).setText(oaInfo.getSendTime().toString());
		}
		
		// Listeners are attached only after every view is filled, and the init notice goes out
		// last.
		initEvent();
		// 触发初始化通知
		activity.getCurRootFrag().getConcurrentInitHelper().notifySomeCompomentInited(getClass().getName());
	}

	private void initEvent() {
		// Clicking the title only writes a log line.
		vh.oaTitle.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			public void doClick(View v) {
				Log.i(OaDetailTitleView.this.getLogTag(), "oaTitle click");
			}
		});
		vh.detailBtn.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {

			@Override
			public void doClick(View v) {
				// Only GONE counts as collapsed; any other visibility, including INVISIBLE, is
				// treated as expanded and collapses the panel.
				if (View.GONE == vh.userDetailPan.getVisibility()) {
					vh.userDetailPan.setVisibility(View.VISIBLE);
					vh.detailBtn.setText(R.string.wb_collapse);
					vh.fromUser.setText(genSenderDetail());
					// Expanded lets the full title wrap over several lines; collapsed returns it
					// to a single line.
					vh.oaTitle.setSingleLine(false);
				} else {
					vh.userDetailPan.setVisibility(View.GONE);
					vh.detailBtn.setText(R.string.wb_detail);
					vh.fromUser.setText(genSender());
					vh.oaTitle.setSingleLine(true);
				}
				// 标题栏高度变化后，重设正文顶部留白
				((WbWebView) activity.findViewById(R.id.wbDetailOaContent)).post(new BaseRunnalble() {
					@Override
					public void doRun() {
						((WbWebView) activity.findViewById(R.id.wbDetailOaContent)).resetHtmlPaddingTop();
					}
				});
			}
		});
		vh.fromUser.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
			public void doClick(View v) {
				// 滚动到附件之处
				if (wbRecord.isHasAttachment()) {
					((WbWebView) activity.findViewById(R.id.wbDetailOaContent)).scrollBottom();
				}
			}
		});
        vh.userAvatar.setOnClickListener(new WbOnClickListener(concurrentInitHelper) {
            public void doClick(View v) {
                JSONObject messageBody = new JSONObject();
                try {
                    // The card screen is opened by message. The sender's uid goes under "userId",
                    // the message targets CardInfoActivity by class name, and JSON or send errors
                    // are only logged.
                    messageBody.put("userId", oaInfo.getFromUser().getUid()); 
                    activity.gapiSendMsgToProc(new IGcontext.ProcParam(CardInfoActivity.class.getName(), null, messageBody, null , null));
                } catch (Exception e) {
                    Log.e(OaDetailTitleView.this.getLogTag(), "", e);
                }
            }
        });
		
	}

	/**
	 * Collapsed sender text: the name alone, untrimmed.
	 */
	private String genSender() {
		return oaInfo.getFromUser().getName();
	}

	/**
	 * Expanded sender text: the trimmed name, then the email in full-width parentheses, or the
	 * user account when the email is blank. For example, name A with a blank email and account a01
	 * gives A（a01）.
	 */
	private String genSenderDetail() {
		String fromstr = "";
		fromstr += StringUtils.trimToEmpty(oaInfo.getFromUser().getName());
		if (StringUtils.isNotBlank(oaInfo.getFromUser().getEmail())) {
			fromstr += "（" + StringUtils.trimToEmpty(oaInfo.getFromUser().getEmail()) + "）";
		} else {
			fromstr += "（" + StringUtils.trimToEmpty(oaInfo.getFromUser().getUserAccount()) + "）";
		}
		return fromstr;
	}

	/**
	 * Rebuilds the recipient table in three groups (to, cc, bcc), skipping any group that is null
	 * or empty. Only a group's first row shows a heading. For to-users the heading depends on the
	 * record type; a type outside the four checked keeps the layout's default heading text, which
	 * is still made visible.
	 */
	private void initUserDetailPan() {
		// ------------toUsers
		ViewGroup table = activity.gapiFindViewGroup(R.id.wbDetailOaUsersTable, fragView);
		table.removeAllViews();
		List<WbUser> toUsers = oaInfo.getToUsers();
		if (toUsers != null && toUsers.size() > 0) {
			for (int i = 0; i < toUsers.size(); i++) {
				ViewGroup one = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_mail_rec_row, table, false);
				if (i == 0) {
					TextView title = activity.gapiFindTextView(R.id.wbDetailMailRecRowTitle, one);
					String oaType = wbRecord.getType();
					if (StringUtils.equals(oaType, WbConstants.WB_TYPE_TASK)) {
						title.setText(R.string.wb_oa_assignTo);
					} else if (StringUtils.equals(oaType, WbConstants.WB_TYPE_ACTIVITY)) {
						title.setText(R.string.wb_oa_invite);
					} else if (StringUtils.equals(oaType, WbConstants.WB_TYPE_VOTE)) {
						title.setText(R.string.wb_oa_invite);
					} else if (StringUtils.equals(oaType, WbConstants.WB_TYPE_APPROVAL)) {
						title.setText(R.string.wb_oa_approver);
					}
					title.setVisibility(View.VISIBLE);
				}
				// Each row reads display name（email or account）, with getDetailName supplying the
				// part in parentheses.
				String user = toUsers.get(i).getZentevioName() + "（" + getDetailName(toUsers.get(i)) + "）";
				TextView userView = activity.gapiFindTextView(R.id.wbDetailMailRecRowAddr, one);
				userView.setText(user);
				table.addView(one);
			}
		}
		// ------------ccUsers
		List<WbUser> ccUsers = oaInfo.getCcUsers();
		if (ccUsers != null && ccUsers.size() > 0) {
			for (int i = 0; i < ccUsers.size(); i++) {
				ViewGroup one = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_mail_rec_row, table, false);
				if (i == 0) {
					TextView title = activity.gapiFindTextView(R.id.wbDetailMailRecRowTitle, one);
					title.setText(R.string.wb_mailCc);
					title.setVisibility(View.VISIBLE);
				}
				String user = ccUsers.get(i).getZentevioName() + "（" + getDetailName(ccUsers.get(i)) + "）";
				TextView addrView = activity.gapiFindTextView(R.id.wbDetailMailRecRowAddr, one);
				addrView.setText(user);
				table.addView(one);
			}
		}
		// ------------bccUsers
		List<WbUser> bccUsers = oaInfo.getBccUsers();
		if (bccUsers != null && bccUsers.size() > 0) {
			for (int i = 0; i < bccUsers.size(); i++) {
				ViewGroup one = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.l_wb_detail_mail_rec_row, table, false);
				if (i == 0) {
					TextView title = activity.gapiFindTextView(R.id.wbDetailMailRecRowTitle, one);
					title.setText(R.string.wb_mailBcc);
					title.setVisibility(View.VISIBLE);
				}
				String user = bccUsers.get(i).getZentevioName() + "（" + getDetailName(bccUsers.get(i)) + "）";
				TextView addrView = activity.gapiFindTextView(R.id.wbDetailMailRecRowAddr, one);
				addrView.setText(user);
				table.addView(one);
			}
		}

		// usersIsBcc
		if (oaUserStatus.getBcc()) {
			// Set on every call, so rebuilding the panel also resets the bcc hint.
			activity.gapiFindTextView(R.id.wbDetailOaBccHint, fragView).setVisibility(View.VISIBLE);
		} else {
			activity.gapiFindTextView(R.id.wbDetailOaBccHint, fragView).setVisibility(View.GONE);
		}
	}

	/**
	 * Email first, falling back to the account when the email is blank; the account itself is not
	 * checked.
	 */
	private String getDetailName(WbUser wbUser) {
		String ret = wbUser.getZentevioEmail();
		if (StringUtils.isBlank(ret)) {
			ret = wbUser.getUserAccount();
		}
		return ret;
	}

	/**
	 * Meant for after init, when the star state changes elsewhere on the screen.
	 */
	public void showStar() {
		vh.starFlag.setVisibility(View.VISIBLE);
	}

	public void hideStar() {
		vh.starFlag.setVisibility(View.INVISIBLE);
	}

	class ViewHolder {
		TextView oaTitle; // 协同标题
		ViewGroup userDetailPan;
		ImageView userAvatar; // 协同发送者头像
		ImageView starFlag; // 星标图标
		TextView fromUser; //显示发件人姓名
		TextView detailBtn;

	}

	/**
	 * Package-private, so only code in this package can build it; it travels in the arguments
	 * under "options".
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 1L;
		WbRecord wbRecord;
		OaInfo oaInfo;
		OaUserStatus oaUserStatus;
	}

}
