/*
 * Builds a side menu of report entries from the menu data passed in the "options" argument: rows
 * for the user's own temples, a drafts button, and rows for authorised temples. Clicking an entry
 * asks HomeActivity to show matching content, then clears every highlight and highlights the
 * clicked entry. Row widths are read after layout and folded into menuSize, which a final posted
 * runnable pads, clamps and passes to HomeActivity. On the first build the first own row is
 * auto-clicked, else the first authorised row, else HomeActivity shows its no-temple state.
 */
package com.zentevio.mobile.report.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.report.R;
import com.zentevio.mobile.report.RepBaseFrag;
import com.zentevio.mobile.report.domain.Temple;
import com.zentevio.mobile.report.model.RepModel;

import java.io.Serializable;

public class LeftFrag extends RepBaseFrag {
	
	/**
	 * Kept from repOnCreateView so refresh can inflate menu rows, so refresh depends on
	 * repOnCreateView having run first.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Widest row text width in pixels seen so far, raised by the posted width checks; the final
	 * posted runnable then adds padding, clamps it and reports it to HomeActivity.
	 */
	private int menuSize = 0;
	private ViewHolder vh = new ViewHolder();
		
	static class ViewHolder {
		public ViewGroup myAuth;
		public TextView myDraftBtn;
		public ViewGroup myRpts;
		public ViewGroup menuVg;
	}
	
	/**
	 * Argument payload read under the key "options"; when getLeftMenuRet or either temple list is
	 * null, refresh builds no rows for it.
	 */
	static class Options implements Serializable {
		private static final long serialVersionUID = 2899078035461857516L;
		public RepModel.GetLeftMenuRet getLeftMenuRet;
		public RepModel.LoadDraftReportRet loadDraftReportRet;
	}
	
	@Override
	public View repOnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.l_rep_home_menu_frag, container, false);
		this.inflater = inflater;
		return ret;
	}

	@Override
	public void repOnActivityCreated(Bundle savedInstanceState) {
		// Views are looked up before refresh because refresh and its listeners reach them through
		// vh.
		Options options = (Options) this.getArguments().get("options");
		vh.myAuth = (ViewGroup) getViewCache().findViewById(R.id.rptHomeMyAuth);
		vh.myDraftBtn = (TextView) getViewCache().findViewById(R.id.rptHomeMyDraftBtn);
		vh.myRpts = (ViewGroup) getViewCache().findViewById(R.id.rptHomeMyRpts);
		vh.menuVg =  (ViewGroup) getViewCache().findViewById(R.id.repMenuVg);
		refresh(options.getLeftMenuRet, options.loadDraftReportRet);
		
	}

	private void refresh(RepModel.GetLeftMenuRet getLeftMenuRet, RepModel.LoadDraftReportRet loadDraftReportRet) {
		// Clears the own-reports container before rows are added to it.
		vh.myRpts.removeAllViews();
		if (getLeftMenuRet != null) {
			if (getLeftMenuRet.myTempleList != null) {
				for (final Temple temple : getLeftMenuRet.myTempleList) {
					// Passing attachToRoot as false lets the row take layout params from vh.myRpts
					// while the addView on the next line attaches it.
					ViewGroup itemVg = (ViewGroup) inflater.inflate(R.layout.l_rep_home_menu_item, vh.myRpts,false);
					vh.myRpts.addView(itemVg);
					final TextView tv = (TextView) itemVg.findViewById(R.id.repMenuItemTv);
					tv.setText(temple.getName());
					// The Temple is stored on the text view and the click listener on the row, so
					// code holding only a row can recover both; the auto-select step below reads
					// the listener tag.
					tv.setTag(R.id.repAdapterTagItem,temple);
					// Width is read in a posted runnable because it is zero until the row is laid
					// out; each row raises menuSize to its own width if larger.
					tv.post(new Runnable() {
						@Override
						public void run() {
							if (tv.getWidth() > menuSize) {
								menuSize = tv.getWidth();
							}
						}
					});
					// Asks HomeActivity to show this temple's list, then resets all highlights and
					// highlights this row's text with the item icon; v is the row, hence the
					// lookup of its text view.
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((HomeActivity)getGActivityCached()).ctGo2MyList(temple);
							clearSelected();
							setSelected((TextView) v.findViewById(R.id.repMenuItemTv), false);
						}
					};
					itemVg.setOnClickListener(listener);
					itemVg.setTag(R.id.repAdapterTagListener,listener);
				}				
			}
		}	
		// The draft button is itself the TextView, so it is highlighted directly and gets the
		// draft icon instead of the item icon.
		vh.myDraftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)getGActivityCached()).ctGo2MyDrafts();
				clearSelected();
				setSelected((TextView) v, true);
			}
		});
		
		if (getLeftMenuRet != null) {
			if (getLeftMenuRet.authTempleList != null) {
				// Authorised temples get the same kind of rows in vh.myAuth, but their click calls
				// ctGo2MyAuth.
				for (final Temple temple : getLeftMenuRet.authTempleList) {
					ViewGroup itemVg = (ViewGroup) inflater.inflate(R.layout.l_rep_home_menu_item, vh.myAuth,false);
					vh.myAuth.addView(itemVg);
					final TextView tv = (TextView) itemVg.findViewById(R.id.repMenuItemTv);
					tv.setText(temple.getName());
					tv.setTag(R.id.repAdapterTagItem,temple);
					tv.post(new Runnable() {
						@Override
						public void run() {
							Log.i("menuSize:",temple.getName()+"-"+tv.getWidth());
							if (tv.getWidth() > menuSize) {
								menuSize = tv.getWidth();
							}
						}
					});
					View.OnClickListener l = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((HomeActivity)getGActivityCached()).ctGo2MyAuth(temple);
							clearSelected();
							setSelected((TextView) v.findViewById(R.id.repMenuItemTv), false);
						}
					};
					itemVg.setOnClickListener(l);
					itemVg.setTag(R.id.repAdapterTagListener,l);
				}
					
			}
		}
		
		// After layout, stretches the menu container to its parent's height and pads the widest
		// row width. For example, a widest row of 180 px with padding and fix dimensions of 16 and
		// 4 becomes 200. That is raised to repMenuMinSize if smaller and cut to the screen width
		// if larger before notifyMenuSize.
		this.getViewCache().post(new Runnable() {
			@Override
			public void run() {
				View p = (View) vh.menuVg.getParent();
				vh.menuVg.setMinimumHeight(p.getHeight());
				menuSize += getResources().getDimensionPixelSize(R.dimen.repMenuLeftPadding)
						+ getResources().getDimensionPixelSize(R.dimen.repMenuExtraFix);
				if (menuSize < getResources().getDimensionPixelSize(R.dimen.repMenuMinSize))
					menuSize = getResources().getDimensionPixelSize(R.dimen.repMenuMinSize);
				
				if (menuSize > getResources().getDisplayMetrics().widthPixels){
					menuSize = getResources().getDisplayMetrics().widthPixels;
				}
				
				((HomeActivity) LeftFrag.this.getGActivityCached()).notifyMenuSize(menuSize);
			}
		});
			
		
		boolean inited = false;
		
		// Picks the initial entry by firing its stored listener, which both navigates and
		// highlights: the first own row if any, else the first authorised row.
		if (!inited && getLeftMenuRet != null && getLeftMenuRet.myTempleList != null && getLeftMenuRet.myTempleList.size() > 0) {
			View itemVg = vh.myRpts.getChildAt(0);
			View.OnClickListener l = (View.OnClickListener) itemVg.getTag(R.id.repAdapterTagListener);
			l.onClick(itemVg);
			inited = true;
		}
		
		if (!inited && getLeftMenuRet != null && getLeftMenuRet.authTempleList != null && getLeftMenuRet.authTempleList.size() > 0) {
			View itemVg = vh.myAuth.getChildAt(0);
			View.OnClickListener l = (View.OnClickListener) itemVg.getTag(R.id.repAdapterTagListener);
			l.onClick(itemVg);
			inited = true;
		}
		
		if (!inited) {
			((HomeActivity)getGActivityCached()).ctGo2NullTemple();
		}
	}
	
	/**
	 * Resets the text colour and left icon of every own, draft and authorised entry to the normal
	 * look, so only the entry passed next to setSelected stays highlighted.
	 */
	private void clearSelected() {
		TextView tv = null;
		for (int i = 0; i < vh.myRpts.getChildCount(); i++) {
			View v = vh.myRpts.getChildAt(i);
			tv = (TextView) v.findViewById(R.id.repMenuItemTv);
			tv.setTextColor(getResources().getColor(R.color.repMenuItemNormalColor));
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rep_sider_item_normal),null,null,null);
		}
		
		vh.myDraftBtn.setTextColor(getResources().getColor(R.color.repMenuItemNormalColor));
		vh.myDraftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rep_sider_draft_normal),null,null,null);
		
		for (int i = 0; i < vh.myAuth.getChildCount(); i++) {
			View v = vh.myAuth.getChildAt(i);
			tv = (TextView) v.findViewById(R.id.repMenuItemTv);
			tv.setTextColor(getResources().getColor(R.color.repMenuItemNormalColor));
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rep_sider_item_normal),null,null,null);
		}
		
	}
	
	/**
	 * isDraft picks the pressed draft icon for the draft button and the pressed item icon for
	 * temple rows; the selected colour is the same for both.
	 */
	private void setSelected(TextView selected,boolean isDraft) {
		selected.setTextColor(getResources().getColor(R.color.repMenuItemSelectedColor));
		if(isDraft)
			selected.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rep_sider_draft_pressed),null,null,null);
		else
			selected.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.rep_sider_item_pressed),null,null,null);
	}
}
