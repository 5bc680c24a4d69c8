/*
 * Turns an incoming JSON message body into a news log entry and a set of attachment ids, then
 * hosts a NewsDetailFrag that reads both back through the INews getters. The entry and ids are
 * assigned before the fragment transaction is committed, so the fragment finds them filled when it
 * builds its view. The header right button sends a comment deletion to TaskModel with this
 * activity as listener. The reply comes back through onFetch, which broadcasts the deleted id and
 * closes the screen, or through the two error callbacks, which only show a failure toast.
 */
package com.zentevio.mobile.epms.msg;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.INews;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.NewsLog;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.task.TaskModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.google.gson.reflect.TypeToken;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements INews,View.OnClickListener,OnFetchListener {
	private NewsLog mNewslog;
	private Set<Long> mAttIds;
	private ImageButton mHeaderLeftBtn;
	private ImageButton mHeaderRightBtn;
	private NewsDetailFrag mNewsFrag;
	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId,
			JSONObject messageBody) {
		String newslogJson=messageBody.optString("newslogJson");
		String attIdsJson=messageBody.optString("attIdsJson");
		// A missing key yields -1, so the delete button is shown only when the sender explicitly
		// passes 1.
		int canDelete = messageBody.optInt("canDelete", -1);
		
		this.mNewslog=MobileJsonUtil.getGson().fromJson(newslogJson, NewsLog.class);
		TypeToken<Set<Long>> token=new TypeToken<Set<Long>>(){};
		// The anonymous TypeToken subclass keeps the generic Set<Long> type, so Gson builds Long
		// elements rather than its default numeric type.
		this.mAttIds=MobileJsonUtil.getGson().fromJson(attIdsJson, token.getType());
		
		setContentView(R.layout.l_epms_msgdetail);
		mNewsFrag=new NewsDetailFrag();
		FragmentTransaction ft=this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentLayout, mNewsFrag,mNewsFrag.getLogTag());
		ft.commit();
		
		mHeaderRightBtn = gapiFindImageButton(R.id.headerRightBtn, null);
		mHeaderRightBtn.setOnClickListener(this);
		// Only comment entries with the "留言了" title and canDelete == 1 get the delete button;
		// INVISIBLE keeps its space in the header layout.
		if (mNewslog.getLogTittle().equals("留言了") && canDelete == 1) {
			mHeaderRightBtn.setVisibility(View.VISIBLE);
		} else {
			mHeaderRightBtn.setVisibility(View.INVISIBLE);
		}
		
		mHeaderLeftBtn = gapiFindImageButton(R.id.headerLeftBtn, null);
		
		mHeaderLeftBtn.setOnClickListener(this);

	}

	@Override
	public NewsLog getNews() {
		return this.mNewslog;
	}

	@Override
	public Set<Long> getAttIds() {
		return this.mAttIds;
	}
	
	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id.
		if (v.getId() == R.id.headerRightBtn) {// 删除
			TaskModel
					.getInstance()
					.deleteCommentNewsLog(mNewslog.getId(),mNewslog.gettId(),mNewslog.getpCreatorUid(),this);
		}
		if (v.getId() == R.id.headerLeftBtn) {
			gapiProcClose();
		}
	
	}
	
	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);

		// Only the DELETE_LOG reply is handled; any other post type arriving here is ignored.
		if (PostType.DELETE_LOG == posttype) {
			Toast.makeText(this,
					getString(R.string.message_delete_success),
					Toast.LENGTH_LONG).show();
			JSONObject _messageBody = new JSONObject();
			try {
				// The screen closes only after the event is sent, so a JSONException while
				// building the body leaves the activity open with just a log entry.
				_messageBody.put("id", mNewslog.getId());
				gapiFireGlobalEvt("EPMS_ET_DELETE_LOG", _messageBody);
				gapiProcClose();
			} catch (JSONException e) {
				Log.e(getLogTag(), e.getMessage());
			}
		}
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void ohterErr(int httpStatusCode, Exception ex) {
		Log.e(getLogTag(), "delete log failed: " + httpStatusCode, ex);
		Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The current user may delete when they wrote the entry, created its task, or created its
	 * project; for example user 7 on an entry by user 3 whose task creator is 7 gets true, and a
	 * task missing from TaskModel falls through to the project creator check.
	 */
	public boolean canDelete(NewsLog newslog){
		long userId=EpmsModel.getInstance().getUid();
		/*留言发布者本人、任务创建者、项目创建者才能删除*/
		if(userId!=newslog.getuId()){
			Task task=TaskModel.getInstance().getTask(newslog.gettId());
			if(task==null || task.gettCreatorUid()!=userId){
				if(newslog.getpCreatorUid()!=userId){
					return false;
				}
			}
		}
		return true;
	}
	
}
