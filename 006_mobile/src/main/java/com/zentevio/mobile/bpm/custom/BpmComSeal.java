/*
 * A seal-image form field. Tapping the image registers a global event listener under a name
 * derived from the component idx, then opens BpmSelectSealActivity with the work and the
 * component. When that event arrives, its applyId goes through setValue, which stores the id and
 * loads the seal image from ResourceConfig.URL_DOWNLOAD_SEAL plus the id. collectValue returns the
 * stored id. isEmpty treats a blank id or "0" as unset, and changeSelf turns tapping on or off.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmSelectSealActivity;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class BpmComSeal extends LinearLayout implements BpmCom {

	private Component component = null;
	private Work work = null;
	private TextView title = null;
	private ImageView image = null;
	/**
	 * Starts as "" and changes only when setValue receives a non-zero, digit-only string.
	 */
	private String sealApplyId = "";
	
	public static final String TAG = "BpmComSeal";

	public BpmComSeal(Context ctx) {
		super(ctx);
	}
	
	public BpmComSeal(final Context ctx, Component component, Work work) {
		super(ctx);
		this.component = component;
		this.work = work;
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
		ViewGroup parentLayout = (ViewGroup) inflater.inflate(R.layout.l_bpm_tmpl_com_seal, this, false);
		title = (TextView) parentLayout.findViewById(R.id.bpmTmplComSealTitle);
		image = (ImageView) parentLayout.findViewById(R.id.bpmTmplComSeal);
		
		// setName is a no-op here, so the title keeps its layout text.
		setName(component.getName());
		tagSelfDefault(component.getIdx());
		
		// ctx is cast to BaseActivity, so this view needs such a context. The listener is
		// registered before the picker is opened, and again on each tap.
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 设置消息内容 */
				BpmSelectSealActivity.Options options = new BpmSelectSealActivity.Options();
				options.work = BpmComSeal.this.work;
				options.component = BpmComSeal.this.component;
				Intent pi = new Intent();
				pi.putExtra("options", options);
				
				/* 设置回调事件的监听 */
				((BaseActivity)ctx).gapiAddGlobalEvtListener(genEventApplySealSucCb(BpmComSeal.this.component.getIdx()), new IGcontext.GlobalEvtListener() {
					@Override
					public void exe(String eventId, JSONObject messageBody) {
						// optString gives "" when applyId is missing, and setValue ignores that.
						String applyId = messageBody.optString("applyId");
						setValue(applyId);
					}
				});
				
				/* 打开选择印章的界面 */
				IGcontext.ProcParam pp = new IGcontext.ProcParam(BpmSelectSealActivity.class.getName(), pi, null, null);
				((BaseActivity)ctx).gapiSendMsgToProc(pp);
			}
		});
		
		addView(parentLayout);
	}

	/**
	 * For example, idx 7 gives "BpmComSeal:ApplySealSucCb:7", and a null idx gives "...:null".
	 * Each component instance therefore listens on its own event name.
	 */
	public static String genEventApplySealSucCb(Long comIdx) {
		return TAG + ":ApplySealSucCb:" + comIdx;
	}

	@Override
	public void tagSelfDefault(Object data) {
		setTag(data);
	}

	@Override
	public void tagSelf(View view, Object data) {
		view.setTag(data);
	}

	@Override
	public void tagSelf(View view, int key, Object data) {
		view.setTag(key, data);
	}

	@Override
	public void setName(String name) {
		// do nothing
	}

	@Override
	public void setValue(String data) {
		if (!TextUtils.isEmpty(data)) {
			// Non-digit values and "0" are ignored, so the previous id and image stay in place.
			if (TextUtils.isDigitsOnly(data)) { // 数字安全过滤
				if(!data.equals("0")) {
					sealApplyId = data;
					ThumbnailUtil.getInstance().loadImageByUrl(ResourceConfig.URL_DOWNLOAD_SEAL + data, image);
				}
			}
		}
	}

	@Override
	public String collectValue() {
		return sealApplyId;
	}

	@Override
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		// Editability controls only whether the image can be tapped; a compulsory, editable field
		// also gets a blue title.
		if (!isEditable) {
			image.setClickable(false);
		} else {
			image.setClickable(true);

			if (isCompulsory) {
				title.setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}

	@Override
	public boolean isEmpty(){
		// An id of "0" counts as empty, matching the value that setValue refuses to store.
		return StringUtils.isBlank(sealApplyId) || "0".equals(sealApplyId);
	}
	
	@Override
	public Component getComponent() {
		return component;
	}

}
