/*
 * Shows a chooser dialog of apps that can receive a link, plain text, rich text or a file, and
 * forwards the user's choice. doOuterLinkShare picks a MIME type from whichever messageBody field
 * is set, asks ShareUtil for matching apps, and reorders them with filterApps. It then inflates
 * one table row per app; a tap either opens the in-app mail composer or hands the content to
 * ShareUtil.share. The context must be a BaseLocalActivity, because it is cast for the
 * loading-alert, thumbnail and message calls. The lazily created singleton holds no fields.
 */
package com.zentevio.mobile.gcd2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.msgcenter.coms.MsgCenterNotifier;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.platform.ShareUtil;
import com.zentevio.mobile.wb2.writemail.WriteMailActivity;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OuterLinkShareUtil {
	private OuterLinkShareUtil() {
	}

	private static OuterLinkShareUtil instance = null;

	/**
	 * Created on first call and reused after that.
	 */
	public static OuterLinkShareUtil getInstance() {
		if (instance == null) {
			instance = new OuterLinkShareUtil();
		}
		return instance;
	}

	private String getLogTag() {
		return "OuterLinkShareUtil";
	}

	/**
	 * Looks up a row's preview and name views once, when the row is bound.
	 */
	private class ViewHolder {
		ImageView imagePreview = null;
		TextView name = null;

		ViewHolder(View v) {
			imagePreview = (ImageView) v.findViewById(R.id.gcd2OuterLinkShareChooserItemPreview);
			name = (TextView) v.findViewById(R.id.gcd2OuterLinkShareChooserItemName);
		}
	}

	public void doOuterLinkShare(final Context context, JSONObject messageBody) {
		if (context == null || messageBody == null) {
			return;
		}
		// 链接的url
		final String url = messageBody.optString("url");
		// 纯文本
		final String text = messageBody.optString("text");
		// 富文本
		final String richText = messageBody.optString("richText");
		// 富文本的subject
		final String subject = messageBody.optString("subject");
		// 弹窗标题
		final String popUpTitle = messageBody.optString("popUpTitle");
		// 文件的全路径
		final String fileFullPath = messageBody.optString("fileFullPath");
		// 初始目标应用列表
		List<ShareUtil.ShareApp> targetShareApps = new ArrayList<ShareUtil.ShareApp>();
		// Rich text wins over plain text, and plain text over a file path. When all three are
		// empty the list stays empty until filterApps adds the in-app entry, so the dialog still
		// shows that one row.
		if (!StringUtils.isEmpty(richText)) {
			// 富文本的MimeType固定为"text/html"
			targetShareApps = ShareUtil.getTargetShareApps(context, "text/html");
		} else if (!StringUtils.isEmpty(text)) {
			// 纯文本的MimeType固定为"text/plain"
			targetShareApps = ShareUtil.getTargetShareApps(context, "text/plain");
		} else if (!StringUtils.isEmpty(fileFullPath)) {
			String mimeType = FileUtil.getMIMEType(fileFullPath, "*/*");
			targetShareApps = ShareUtil.getTargetShareApps(context, mimeType);
		}
		filterApps(targetShareApps);
		((BaseLocalActivity) context).gapiHideLoadingAlert("outerLinkShareUtil");

		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.create();
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.l_gcd2_outer_link_share_chooser, null);

		Window dialogWindow = dialog.getWindow();

		TextView textView = (TextView) layout.findViewById(R.id.gcd2OuterLinkShareChooserTitle);
		textView.setText(popUpTitle);

		TableLayout itemParentView = (TableLayout) layout.findViewById(R.id.gcd2OuterLinkShareChooserList);
		for (final ShareUtil.ShareApp app : targetShareApps) {
			TableRow itemView = (TableRow) LayoutInflater.from(context).inflate(
					R.layout.l_gcd2_outer_link_share_chooser_item, null);
			itemParentView.addView(itemView);
			ViewHolder viewHolder = new ViewHolder(itemView);
			// Apps without an icon path show the app's small notification icon instead.
			if (app.getIconFullPath() != null) {
				((BaseLocalActivity) context).gapiSetThumbnail(app.getIconFullPath(), viewHolder.imagePreview);
			} else {
				viewHolder.imagePreview.setImageDrawable(context.getResources().getDrawable(
						MsgCenterNotifier.getSmallIcon(context)));
			}
			viewHolder.name.setText(app.getLabel());
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Matches the entry that filterApps always inserts. It opens WriteMailActivity
					// with only the plain text, as mailSendVo.plainText; url and richText are not
					// passed.
					if ("com.zentevio.mobile".equals(app.getPackageName())) {
						try {
							JSONObject mailInit = new JSONObject();
							mailInit.put("plainText", text != null ? text : "");
							JSONObject messageBody = new JSONObject();
							messageBody.put("mailSendVo", mailInit);
							IGcontext.ProcParam p = new IGcontext.ProcParam(WriteMailActivity.class.getName(), null,
									messageBody, null, null);
							((BaseLocalActivity) context).gapiSendMsgToProcPop(p);
						} catch (JSONException e) {
							Log.e(getLogTag(), "doOuterLinkShare() | onClick() exception: " + e.getMessage());
						}
					} else {
						ShareUtil.share(context, app.getPackageName(), url, subject, richText, text);
					}
				}
			});
		}
		// setContentView runs after show() so the custom layout replaces the content that
		// AlertDialog installs when it is shown; the width then comes from the uiConfirmWidth
		// dimension.
		dialog.show();
		dialogWindow.setContentView(layout);
		int myWidth = (int) context.getResources().getDimension(R.dimen.uiConfirmWidth);
		dialogWindow.setLayout(myWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sorts by label with String.compareTo, which is case-sensitive. Then it moves com.sina.weibo,
	 * com.tencent.mm, an always-added com.zentevio.mobile entry and com.android.mms to the front in
	 * that order. Packages that are absent are skipped. The list is changed in place.
	 */
	private void filterApps(List<ShareUtil.ShareApp> apps) {
		String weibo = "com.sina.weibo", weixin = "com.tencent.mm", duanxin = "com.android.mms", yixin = "com.zentevio.mobile";
		// Slots: 0 weibo, 1 weixin, 2 in-app entry, 3 mms. If a package appears twice, every copy
		// is removed from the list but only the last one in sorted order is kept in its slot.
		ShareUtil.ShareApp[] tempAppList = new ShareUtil.ShareApp[4];
		
		Collections.sort(apps, new Comparator<ShareUtil.ShareApp>() {
			public int compare(ShareUtil.ShareApp lhs, ShareUtil.ShareApp rhs) {
				return lhs.getLabel().compareTo(rhs.getLabel());
			}
		});
		ShareUtil.ShareApp app;
		
		for (Iterator<ShareUtil.ShareApp> iterator = apps.iterator(); iterator.hasNext();) {
			app = iterator.next();
			String packageName = app.getPackageName();
			if (weibo.equals(packageName)) {
				tempAppList[0] = app;
				iterator.remove();
				continue;
			}

			if (weixin.equals(packageName)) {
				tempAppList[1] = app;
				iterator.remove();
				continue;
			}

			if (duanxin.equals(packageName)) {
				tempAppList[3] = app;
				iterator.remove();
				continue;
			}
		}

		ShareUtil.ShareApp yiXinApp = new ShareUtil.ShareApp("一信", yixin, null);
		tempAppList[2] = yiXinApp;

		if (tempAppList.length > 0) {
			// Inserting at index 0 from slot 3 down to slot 0 leaves the slots in order at the
			// front; with weibo and mms present the list becomes [weibo, in-app, mms, the rest
			// sorted].
			for (int i = 3; i >= 0; i--) {
				app = tempAppList[i];
				if (app != null) {
					apps.add(0, app);
				}
			}
		}

	}
}
