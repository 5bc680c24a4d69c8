/*
 * Shows a list of strings and returns the choice to the screen that opened it, along one of two
 * paths set by the "criteria" extra. Without that extra, entries, preselection, uuid, title and
 * mode come from the intent, and select returns the choice with the uuid. With it, the list starts
 * empty, SearchModel fetches saved conditions, and onFetch keeps those of the requested type;
 * select then forwards a single matching condition to a criteria screen. MenuFrag reads the list
 * through IMenu and shares selectedMenus with this class.
 */
package com.zentevio.mobile.crm.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseActivity;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.criteria.CriteriaActivity;
import com.zentevio.mobile.crm.criteria.CriteriaDealActivity;
import com.zentevio.mobile.crm.criteria.CriteriaOppActivity;
import com.zentevio.mobile.crm.domain.SearchCondition;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MenuActivity extends BaseActivity implements IMenu<String>, View.OnClickListener, OnFetchListener{
   private boolean criteria;
   /**
    * Holds the whole fetched list, and select looks a chosen name up here. It stays empty until
    * onFetch replaces it.
    */
   private List<SearchCondition> conditions = new ArrayList<SearchCondition>();
	private List<String> menus;
	private List<String> selected;
	private ModeType mode = ModeType.NORMAL;
	private String title = "";
	/**
	 * Random default, replaced by the caller's uuid when the intent has one, and returned with the
	 * result.
	 */
	private String uuid = UUID.randomUUID().toString();
	
	private TextView headerTitle;
	private ImageView headerTitleArrow;
	private ImageButton headerLeftBtn;
	private Button headerRightBtn;
	
	private MenuFrag menuFrag;
	
	private ViewGroup noresult;
	private int search_type;
	

	@Override
	protected void doOnCreate(Bundle savedInstanceState, String action, JSONObject data) {
		criteria = getIntent().getBooleanExtra("criteria", false);
		if (criteria) {
			search_type = getIntent().getIntExtra("search_type", 0);
			title = getIntent().getStringExtra("title");
			// The "mode" extra must hold a ModeType constant name, as MenuUtil.open writes it;
			// otherwise valueOf throws.
			mode = ModeType.valueOf(getIntent().getStringExtra("mode"));
			// Starts empty; onFetch fills this same list in place, and MenuFrag reads it through
			// list().
			menus = new ArrayList<String>();
		} else {
			selected = (List<String>)getIntent().getSerializableExtra("selected");
			menus = (List<String>)getIntent().getStringArrayListExtra("menus");
			uuid = getIntent().getStringExtra("uuid") == null ? uuid : getIntent().getStringExtra("uuid");
			title = getIntent().getStringExtra("title");
			mode = ModeType.valueOf(getIntent().getStringExtra("mode"));
		}
		setContentView(R.layout.l_crmm_menu);
		
		headerTitle = (TextView)findViewById(R.id.headerTitle);
		headerTitleArrow = (ImageView)findViewById(R.id.headerTitleArrow);
		headerLeftBtn = (ImageButton)findViewById(R.id.headerLeftBtn);
		headerRightBtn = (Button)findViewById(R.id.headerRightBtn);
		headerTitle.setOnClickListener(this);
		headerTitleArrow.setOnClickListener(this);
		headerLeftBtn.setOnClickListener(this);
		headerRightBtn.setOnClickListener(this);
		
		noresult = (ViewGroup)findViewById(R.id.noresult);
		
		// The right button submits a multi-selection, so NORMAL mode hides it while every other
		// mode shows it; INVISIBLE keeps its space in the header.
		if (ModeType.NORMAL == mode) {
			headerRightBtn.setVisibility(View.INVISIBLE);
		} else {
			headerRightBtn.setVisibility(View.VISIBLE);
		}
	
		menuFrag = (MenuFrag)getSupportFragmentManager().findFragmentById(R.id.menuFrag);
		
		// Rows on this path are built in onFetch once the conditions arrive; search_type values
		// without a branch fetch nothing.
		if (criteria) {
			if(search_type == 0 || search_type == 2){
				headerTitle.setText(title);
				SearchModel.getInstance().listSearchCondition(0, this);
			}else if(search_type == 1){
				headerTitle.setText(title);
				SearchModel.getInstance().listSearchCondition(1, this);
			}else if(search_type == 4){
				headerTitle.setText(title);  
				SearchModel.getInstance().listSearchCondition(4, this);
			}
			
		} else {
			// Entries are already known, so rows are built now and the empty view stays hidden
			// even for an empty list.
			menuFrag.construct();
			headerTitle.setText(title);
			noresult.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void select(List<String> menu) {
		// Sets RESULT_OK with the chosen names. If exactly one name was chosen and it equals a
		// fetched condition's name, it adds that condition and passes the intent, with the
		// criteria activity class for this search_type, to gapiSendMsgToProcFall, returning
		// without closing. Example: tapping "A" in NORMAL mode gives ["A"]; a condition named "A"
		// is sent on, otherwise the screen just closes.
		if (criteria) {
			if(search_type == 0 || search_type == 2){
				Intent data = new Intent();
				data.putExtra("selected", (Serializable)menu);
				setResult(Activity.RESULT_OK, data);
				for(SearchCondition condition : conditions){
					if(menu != null && menu.size() == 1){
						String menuStr = menu.get(0);
						if(condition.getName().equals(menuStr)){
							data.putExtra("condition", condition);
							IGcontext.ProcParam p = new IGcontext.ProcParam(CriteriaActivity.class.getName(), data, null, null);
							p.requestCode = MenuType.MENU.ordinal();
							gapiSendMsgToProcFall(p);
							return ;
						}
					}
				}
			}else if(search_type == 1){
				Intent data = new Intent();
				data.putExtra("selected", (Serializable)menu);
				setResult(Activity.RESULT_OK, data);
				for(SearchCondition condition : conditions){
					if(menu != null && menu.size() == 1){
						String menuStr = menu.get(0);
						if(condition.getName().equals(menuStr)){
							data.putExtra("condition", condition);
							IGcontext.ProcParam p = new IGcontext.ProcParam(CriteriaDealActivity.class.getName(), data, null, null);
							p.requestCode = MenuType.MENU.ordinal();
							gapiSendMsgToProcFall(p);
							return ;
						}
					}
				}
			}else if(search_type == 4){
				Intent data = new Intent();
				data.putExtra("selected", (Serializable)menu);
				setResult(Activity.RESULT_OK, data);
				for(SearchCondition condition : conditions){
					if(menu != null && menu.size() == 1){
						String menuStr = menu.get(0);
						if(condition.getName().equals(menuStr)){
							data.putExtra("condition", condition);
							IGcontext.ProcParam p = new IGcontext.ProcParam(CriteriaOppActivity.class.getName(), data, null, null);
							p.requestCode = MenuType.MENU.ordinal();
							gapiSendMsgToProcFall(p);
							return ;
						}
					}
				}
			}
			// Reached when no single chosen name matched a condition, or when search_type had no
			// branch; in that second case no result was set.
			gapiProcClose();
		} else {
			// Returns the chosen names together with the uuid received from MenuUtil.open.
			Intent data = new Intent();
			data.putExtra("selected", (Serializable)menu);
			data.putExtra("uuid", uuid);
			setResult(Activity.RESULT_OK, data);
			gapiProcClose();
		}
	}

	@Override
	public List<String> list() {
		return menus;
	}

	@Override
	public List<String> getselected() {
		return selected;
	}
	
	@Override
	public String title() {
		return title;
	}

	@Override
	public ModeType getModeType() {
		return mode;
	}

	@Override
	public String uuid() {
		return uuid;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.headerTitle || view.getId() == R.id.headerTitleArrow) {
			setResult(Activity.RESULT_CANCELED);
			gapiProcClose();
		} else if (view.getId() == R.id.headerLeftBtn) {
			setResult(Activity.RESULT_CANCELED);
			gapiProcClose();
		} else if (view.getId() == R.id.headerRightBtn && ModeType.SELECT == mode) {
			select(new ArrayList<String>(menuFrag.selectedMenus));
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		// Refills menus in place with the names whose type equals search_type and keeps the full
		// list in conditions. Example: with search_type 1, fetched types 1, 4, 1 give two rows.
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LIST_SEARCH_CONDITION) {
			ListCondition listCondition = ((ListCondition)obj);
			conditions = listCondition.list;
			menus.clear();
			for(SearchCondition condition : listCondition.list){
				if(condition.getSearchType().equals((byte)search_type)){
					menus.add(condition.getName());
				}
			}
			// Every fetched row starts checked, so submitting at once in SELECT mode returns all
			// of them.
			menuFrag.selectedMenus.addAll(menus);
			menuFrag.construct();
			// The empty-view check uses the filtered entries, not the whole fetched list.
			if(menus.size() > 0){
				noresult.setVisibility(View.INVISIBLE);
			}else{
				noresult.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		
	}
	
}
