/*
 * Shows the net-disk section menu and switches the host screen to the chosen section. doOnCreate
 * reads kind from the message, loads the menu and title string arrays, and builds the header and
 * list. The header title is picked by kind, and the last menu item is dropped for user types other
 * than COMPANY and STAFF. Tapping a row, the title or the arrow calls fallToActivity. That method
 * broadcasts ACTION_REPLACE_FRAG naming the section's fragment and then closes the menu, except
 * that the company net disk first checks the company config. Row 2 also shows a count of unhandled
 * received shares, loaded asynchronously.
 */
package com.zentevio.mobile.gcd2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.gcd.util.GcdHcAsyncTaskPostExe;
import com.zentevio.mobile.gcd2.components.file.GcdFileMainFrag;
import com.zentevio.mobile.gcd2.components.myShare.GcdMyShareMainFrag;
import com.zentevio.mobile.gcd2.components.recycle.GcdRecycleMainFrag;
import com.zentevio.mobile.gcd2.components.share.GcdShareMainFrag;
import com.zentevio.mobile.gcd2.domain.FileShareReceive;
import com.zentevio.mobile.gcd2.model.CustomizationModel;
import com.zentevio.mobile.gcd2.model.FileShareModel;
import com.zentevio.mobile.gcd2.model.rt.ConfigRT;
import com.zentevio.mobile.gcd2.util.GcdConstants;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GcdMenuActivity extends BaseLocalActivity implements View.OnClickListener {
	/**
	 * Broadcast action whose "fragName" extra holds the tag of the fragment the receiver should
	 * show.
	 */
	public static final String ACTION_REPLACE_FRAG = "ACTION_REPLACE_FRAG";
	/**
	 * kind values PERSONAL, MY_SHARE, SHARE, RECYCLE and COMPANY_NET_DISK map to title indices 0–4 and menu positions 0–4.
	 */
	public static final String ARG_KIND = "kind";
	
	/**菜单项*/
	private static String[] menuItem = null;
	/**
	 * These arrays are static, so doOnCreate reloads both from resources each time. Without that
	 * reload, the trim in initMenuListView would remove one more item on every new instance.
	 */
	private static String[] titleItem = null;
	/**
	 * Stays 0 when messageBody is null or has no kind key, because optInt returns 0 for a missing
	 * key.
	 */
	private int kind = 0;
	private Button retBtn = null;
	private View retView = null;
	private TextView headTitle = null;
	private ImageView titleArrow = null;
	private ListView menuListView = null;
	private View menuSliderUp = null;

	private ListAdapter<String> listAdapter = null;


	@Override
	protected void doOnCreate(Bundle savedInstanceState, String eventId, JSONObject messageBody) {
		Log.i(getLogTag(), "doOnCreate() | messageBody: " + messageBody);
		
		if(messageBody != null){
			kind = messageBody.optInt(ARG_KIND);
		}
		
		menuItem = getResources().getStringArray(R.array.gcd2MenuItems);
		titleItem = getResources().getStringArray(R.array.gcd2TitleItems);
		
		initComponents();
		
	}

	/** 实现了点击事件 */
	@Override
	public void onClick(View v) {
		// The title and the arrow reopen the current kind; the slider closes the menu without
		// switching.
		switch (v.getId()) {
		case R.id.gcd2MenuSliderUp: 
			gapiProcClose();
			break;
		case R.id.compomentHeaderTitle:
			fallToActivity(kind);
			break;
		case R.id.ui_title_arrow:
			fallToActivity(kind);
			break;
		}

	}

	/** 后退键直接关闭当前页面 */
	@Override
	public void onBackPressed() {
		gapiProcClose();
	}

	/**异步设置共享数量**/
	public void refreshShareCount(final TextView v, final int pos){
		// Only menu position 2 shows a count, namely the number of received shares whose
		// shareStatus is SHARE_STATUS_UNHANDLED.
		if(2 == pos){
			// thisRunnable lets the callback check that the view's tag is still this runnable. If
			// the row was rebound to another position in the meantime, its tag is null or a newer
			// runnable, and the stale count is dropped.
			Runnable runnable = new Runnable(){
				private Runnable thisRunnable = this;
				@Override
				public void run(){
					FileShareModel.getInstance().getInvitesToMe(new GcdHcAsyncTaskPostExe<Map<String, Object>>(){
						@Override
						public void success(Map<String, Object> data) {
							// The map value is serialized back to JSON and parsed as
							// List<FileShareReceive>. For example, three receives of which two are
							// unhandled give a count of 2.
							String tempJson = MobileJsonUtil.getGson().toJson(data.get("fileShareReceives"));
							List<FileShareReceive> tempList = MobileJsonUtil.getGson().fromJson(tempJson, new TypeToken<List<FileShareReceive>>(){}.getType());
							int count = 0;
							for(FileShareReceive f:tempList){
								if(f.getShareStatus()==FileShareReceive.SHARE_STATUS_UNHANDLED){
									count++;
								}
							}
							// A count of 0 leaves the badge GONE, as getView set it.
							if(count > 0 && v.getTag() == thisRunnable){
								v.setVisibility(View.VISIBLE);
								v.setText(count + "");
							}
						}
						@Override
						protected void statusCodeErr(ZentevioRestapiRes<Map<String, Object>> ret) {
							Log.e("GcdMenuActivity->loadData()->getInvitesToMe()", ret.toString());
						}
					});
				}
			};
			// The tag is set before run() so that the callback's comparison sees this runnable.
			v.setTag(runnable);
			runnable.run();
		}else{
			// Clearing the tag cancels the effect of any pending request for a view reused at
			// another position.
			v.setTag(null);
		}
	}
	
	private void initComponents() {
		setContentView(R.layout.l_gcd2_menu);
		getWindow().setBackgroundDrawable(null);
		retBtn = (Button) findViewById(R.id.compomentHeaderLeftBtnText);
		retView = findViewById(R.id.compomentHeaderLeftBtn);
		headTitle = (TextView) findViewById(R.id.compomentHeaderTitle);
		titleArrow = (ImageView) findViewById(R.id.ui_title_arrow);
		menuListView = (ListView) findViewById(R.id.gcd2MenuListView);
		menuSliderUp = findViewById(R.id.gcd2MenuSliderUp);
		// Each header view is null-checked, so a layout that lacks one still builds.
		if (retBtn != null){
			retBtn.setVisibility(View.GONE);
		}
		if (retView != null){
			retView.setVisibility(View.GONE);
		}
		if (headTitle != null){
			headTitle.setOnClickListener(this);
			// A kind outside these five constants leaves the title text unchanged.
			switch (kind) {
			case GcdConstants.FileKind.PERSONAL:
				headTitle.setText(titleItem[0]);
				break;
			case GcdConstants.FileKind.MY_SHARE:
				headTitle.setText(titleItem[1]);
				break;
			case GcdConstants.FileKind.SHARE:
				headTitle.setText(titleItem[2]);
				break;
			case GcdConstants.FileKind.RECYCLE:
				headTitle.setText(titleItem[3]);
				break;
			case GcdConstants.FileKind.COMPANY_NET_DISK:
				headTitle.setText(titleItem[4]);
				break;
			}
		}
		if (menuSliderUp != null){
			menuSliderUp.setVisibility(View.VISIBLE);
			menuSliderUp.setOnClickListener(this);
		}
		if (titleArrow != null){
			titleArrow.setVisibility(View.VISIBLE);
			titleArrow.setOnClickListener(this);	
		}
		initMenuListView();
	}
	private void initMenuListView(){
		Byte utpe = gapiGetLoginCtx().getUserInfo().getUserType();
		// 仅用户类型为2或4时保留最后一项菜单
		if(utpe!=null&&utpe!=GcdConstants.UserType.COMPANY&&utpe!=GcdConstants.UserType.STAFF){
			// A null user type keeps the full menu. Any type other than COMPANY or STAFF drops only the last
			// item.
			menuItem = Arrays.copyOf(menuItem, menuItem.length-1);
		}
		// The adapter receives the possibly trimmed array.
		listAdapter = new ListAdapter<String>(menuItem);
		menuListView.setAdapter(listAdapter);
	}

	private final class ViewHolder {
		TextView menu;
		TextView shareCount;
		public ViewHolder(View v) {
			menu = (TextView) v.findViewById(R.id.gcd2MenuItemTextView);
			shareCount = (TextView) v.findViewById(R.id.gcd2MenuItemShareCount); 
		}
	}

	/**
	 * Backs each row with one menu string; the no-argument constructor leaves an empty array.
	 */
	private final class ListAdapter<T> extends BaseAdapter {

		private String[] menuItem = new String[0];
		private LayoutInflater inflater;
		public ListAdapter() {
			inflater = LayoutInflater.from(GcdMenuActivity.this);
		}

		@SuppressWarnings("unchecked")
		public ListAdapter(T[] menuItem) {
			this();
			this.menuItem = (String[]) menuItem;
		}

		@Override
		public int getCount() {
			return menuItem.length;
		}

		@Override
		public Object getItem(int position) {
			return menuItem[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.l_gcd2_menu_list_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.menu.setText(menuItem[position]);
			// The badge is hidden before each refresh so that a recycled row never shows a
			// previous position's count.
			holder.shareCount.setVisibility(View.GONE); 
			refreshShareCount(holder.shareCount, position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The kind is found by comparing the tapped label with the adapter's own array
					// at positions 0–4 in order. A label that matches none of them keeps kind 0.
					String menu = (String) getItem(position);
					int kind = 0;
					if(menuItem[0].equals(menu)) {
						kind = GcdConstants.FileKind.PERSONAL;
					}else if(menuItem[1].equals(menu)){
						kind = GcdConstants.FileKind.MY_SHARE;
					}else if(menuItem[2].equals(menu)){
						kind = GcdConstants.FileKind.SHARE;
					}else if(menuItem[3].equals(menu)){
						kind = GcdConstants.FileKind.RECYCLE;
					}else if(menuItem[4].equals(menu)){
						kind = GcdConstants.FileKind.COMPANY_NET_DISK;
					}
					fallToActivity(kind);
				}
			});

			return convertView;
		}
	}
	
	/**
	 * 跳转到相应的页面
	 * 
	 * @param kind
	 */
	private void fallToActivity(int kind) {
		// pName stays null for the company net disk, which broadcasts its own name; unknown kinds
		// fall to GcdFileMainFrag.
		String pName = null;
		switch (kind) {
		case GcdConstants.FileKind.PERSONAL:
			pName = GcdFileMainFrag.TAG;
			break;
		case GcdConstants.FileKind.MY_SHARE:
			pName = GcdMyShareMainFrag.TAG;
			break;
		case GcdConstants.FileKind.SHARE:
			pName = GcdShareMainFrag.TAG;
			break;
		case GcdConstants.FileKind.RECYCLE:
			pName = GcdRecycleMainFrag.TAG;
			break;
		case GcdConstants.FileKind.COMPANY_NET_DISK:
			// Only an etpdisk value of exactly 1 switches to the company disk and closes the menu.
			// Other values show a long warning toast, while null data and request errors do
			// nothing and the menu stays open.
			CustomizationModel.getInstance().loadConfig(gapiGetLoginCtx().getUserInfo().getCompanyId(), new HcAsyncTaskPostExe<ConfigRT>() {
				@Override
				protected void ok(ConfigRT data) {
					if (data != null) {
						if(data.configs != null && data.configs.getEtpdisk() != null && data.configs.getEtpdisk() == 1){
							Intent intent = new Intent(ACTION_REPLACE_FRAG);
							intent.putExtra("fragName", "GcdCompanyNetDiskMainFrag");
							gapiSendBroadcastInner(intent);
							gapiProcClose();
						}else{
							Toast.makeText(GcdMenuActivity.this, getString(R.string.gcd2_companyNetDisk_open_warning), Toast.LENGTH_LONG).show();
						}
					}
				}
				@Override
				protected void statusCodeErr(ZentevioRestapiRes<ConfigRT> ret) {
				}
				@Override
				protected void ohterErr(int httpCode, Exception e) {
				}
			});
			break;
		default:
			pName = GcdFileMainFrag.TAG;
			break;
		}
					
		// All other sections broadcast and close right away. COMPANY_NET_DISK does so only from its config
		// callback.
		if(kind != GcdConstants.FileKind.COMPANY_NET_DISK){
			Intent intent = new Intent(ACTION_REPLACE_FRAG);
			intent.putExtra("fragName", pName);
			gapiSendBroadcastInner(intent);
			gapiProcClose();
		}
		
	}
	
}
