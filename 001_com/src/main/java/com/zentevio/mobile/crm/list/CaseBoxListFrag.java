/*
 * Shows case boxes in one of three modes: NORMAL lets the user browse and search, SELECT ticks
 * several boxes and RADIO picks one. The host activity supplies the mode and, if it implements
 * them, the IOption and IMenu callbacks. CaseBoxModel answers through onFetch, which adds the
 * results to seglist and then to srhlist. The adapter draws srhlist, and each search keystroke
 * refills srhlist from seglist through findCaseBox. Selections live in selectedCaseBoxes, and
 * every change sends a fresh list of them to IMenu.
 */
package com.zentevio.mobile.crm.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentevio.mobile.crm.BaseFragment;
import com.zentevio.mobile.crm.BusinessLevelException;
import com.zentevio.mobile.crm.CrmConstants;
import com.zentevio.mobile.crm.IModeType;
import com.zentevio.mobile.crm.ModeType;
import com.zentevio.mobile.crm.PostType;
import com.zentevio.mobile.crm.R;
import com.zentevio.mobile.crm.casebox.CaseBoxActivity;
import com.zentevio.mobile.crm.casebox.CaseBoxModel;
import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.menu.IMenu;
import com.zentevio.mobile.crm.menu.MenuActivity;
import com.zentevio.mobile.crm.menu.MenuType;
import com.zentevio.mobile.library.component.alphalist.AlphaUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CaseBoxListFrag extends BaseFragment implements
		android.view.View.OnClickListener, OnFetchListener {
	/**
	 * Public, but onCreateView overwrites it with the mode the activity reports for this
	 * fragment's id.
	 */
	public ModeType mode = ModeType.NORMAL;
	private ViewGroup layout, headerLeftBtn;
	private PullToRefreshListView mPullRefreshListView;
	private TextView title;
	private ListCaseBox listCaseBox;
	private ListView listView;
	/**
	 * Holds every fetched case box under the empty alpha key and is the source for searches.
	 */
	private SegList<CaseBox> seglist;
	private CaseBoxListAdapter adapter;
	/**
	 * A HashSet, so contains, add and remove rely on CaseBox equals and hashCode.
	 */
	public Set<CaseBox> selectedCaseBoxes;
	private LayoutInflater inflater;
	private String uuid = "";
	protected IGcontext.GlobalEvtListener glistener;
	/**
	 * Makes sure a repeated ET_OPTION_CASEBOX event starts only one listCaseBox request.
	 */
	private boolean inited = false;
	private ViewGroup search_box;
	private EditText search_edit;
	private ImageView clear;
	/**
	 * Holds the rows the adapter actually shows, which is the fetched list or the current search
	 * result.
	 */
	private SegList<CaseBox> srhlist;
	private int count = -1;
	private CaseBoxListFrag fragment;
	private IModeType imodetype;
	private IOption ioption;
	private IMenu<CaseBox> imenu;
	private ImageButton headerRightBtn;
	private ImageView headerTitleArrow;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		super.onCreateView(inflater, container, saveInstanceState);
		fragment = this;
		this.inflater = inflater;
		// The host activity must implement IModeType, because this cast throws otherwise.
		imodetype = (IModeType) getBaseActivity();
		mode = imodetype.getModeType(getId());
		if (getBaseActivity() instanceof IOption) {
			ioption = (IOption) getBaseActivity();
		}
		if (getBaseActivity() instanceof IMenu) {
			imenu = (IMenu) getBaseActivity();
		}
		// Only NORMAL, SELECT and RADIO get a layout, and the lookups below depend on it.
		if (mode == ModeType.NORMAL) {
			layout = (ViewGroup) inflater.inflate(
					R.layout.l_crmm_casebox_list, null);
		} else if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
			layout = (ViewGroup) inflater.inflate(
					R.layout.l_crmm_record_element_casebox, null);
		}
		listView = (ListView) layout.findViewById(R.id.listView);
		seglist = new SegList<CaseBox>();
		srhlist = new SegList<CaseBox>();
		adapter = new CaseBoxListAdapter();
		selectedCaseBoxes = new HashSet<CaseBox>();
		// The search box exists only in NORMAL mode, so in the other modes srhlist changes only
		// through onFetch.
		if (mode == ModeType.NORMAL) {
			search_box = (ViewGroup) layout.findViewById(R.id.search_box);
			search_edit = (EditText) layout.findViewById(R.id.search_edit);
			clear = (ImageView) layout.findViewById(R.id.clear);
			search_box.setVisibility(View.VISIBLE);
			search_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Empty text matches every item in findCaseBox, because contains("") is true,
					// so clearing the box shows the whole list again.
					String txt = search_edit.getText().toString();
					if (StringUtils.isNotEmpty(txt)) {
						clear.setVisibility(View.VISIBLE);
					} else {
						clear.setVisibility(View.INVISIBLE);
					}
					List<CaseBox> clist = findCaseBox(txt);
					srhlist.clear();
					srhlist.add(AlphaUtil.EMPTY_ALPHA, clist);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			clear.setOnClickListener(this);
		}
		listView.setAdapter(adapter);
		if (mode == ModeType.NORMAL) {
			// In NORMAL mode the list is not fetched until the activity raises ET_OPTION_CASEBOX.
			glistener = new IGcontext.GlobalEvtListener() {
				@Override
				public void exe(String eventId, JSONObject messageBody) {
					if (CrmConstants.ET_OPTION_CASEBOX.equals(eventId)) {
						if (!inited) {
							inited = true;
							CaseBoxModel.getInstance().listCaseBox(
									CaseBoxListFrag.this);
						}
					} else if ("ET_SEL_CASEBOX".equals(eventId)) {
						if (mode == ModeType.SELECT || mode == ModeType.RADIO) {
							CaseBoxModel.getInstance().listAllCaseBox(
									CaseBoxListFrag.this.fragment);
						}
					}
				}
			};
			getBaseActivity().gapiAddGlobalEvtListener(
					CrmConstants.ET_OPTION_CASEBOX, glistener);
			getBaseActivity().gapiAddGlobalEvtListener("ET_SEL_CASEBOX",
					glistener);
		} else {
			// SELECT and RADIO fetch at once, and the result arrives in onFetch.
			CaseBoxModel.getInstance().listAllCaseBox(fragment);
		}
		headerLeftBtn = (ViewGroup) layout.findViewById(R.id.headerLeftBtn);
		// Not every layout has a left header button, so it is wired only if found.
		if (headerLeftBtn != null) {
			headerLeftBtn.setOnClickListener(this);
		}

		return layout;
	}

	public void onClick(View arg0) {
		// Opens MenuActivity with request code CONTACT.ordinal(), which onActivityResult checks
		// for.
		if (arg0.getId() == R.id.headerTitle
				|| arg0.getId() == R.id.headerTitleArrow) {
			Intent data = new Intent();
			data.putExtra("title", getString(R.string.case_box));
			data.putExtra("mode", String.valueOf(ModeType.NORMAL));
			IGcontext.ProcParam p = new IGcontext.ProcParam(MenuActivity.class.getName(),
					data, null, null);
			p.requestCode = MenuType.CONTACT.ordinal();
			getBaseActivity().gapiSendMsgToProc(p);
		} else if (arg0.getId() == R.id.headerRightBtn
				|| arg0.getId() == R.id.headerRightWrap) {
			// Works only when the host implements IOption, since ioption is assigned only in that
			// case.
			ioption.option(OptionType.OPTION);
		} else if (arg0.getId() == R.id.headerLeftBtn) {
			getBaseActivity().gapiProcClose();
		} else if (arg0.getId() == R.id.clear) {
			// Setting empty text fires the TextWatcher, which restores the full list.
			search_edit.setText("");
		}
	}

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (reqCode == MenuType.CONTACT.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				if (data.getIntExtra("menu", 0) == MenuType.ALL_CONTACT
						.ordinal()) {
				} else if (data.getIntExtra("menu", 0) == MenuType.LAST_CONTACT
						.ordinal()) {
				}
			}

		} else if (reqCode == MenuType.CONTACT_ADD.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
			}
		}
	}

	public class CaseBoxListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CaseBoxListAdapter() {
		}

		/**
		 * Count, items and ids all come from srhlist, so the rows follow the current search rather
		 * than seglist.
		 */
		public int getCount() {
			return srhlist.getCount();
		}

		public Object getItem(int position) {

			return srhlist.get(position);
		}

		public long getItemId(int position) {
			return srhlist.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Created lazily from the activity on the first bind.
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseActivity());
			}
			final CaseBox casebox = srhlist.get(position);
			if (casebox.getId().equals(0L)) {
			}

			final ViewHolder holder;
			// The mode is fixed for the fragment's lifetime, so a recycled row always has the
			// layout and ViewHolder of the current mode.
			if (convertView == null) {
				if (mode == ModeType.NORMAL) {
					convertView = inflater.inflate(
							R.layout.l_crmm_casebox_list_item, null);
				} else if (mode == ModeType.SELECT) {
					convertView = inflater.inflate(
							R.layout.l_crmm_casebox_list_item_select, null);
				} else if (mode == ModeType.RADIO) {
					convertView = inflater.inflate(
							R.layout.l_crmm_casebox_list_item_radio, null);
				}
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(srhlist.get(position).getName());
			// The tag area is hidden on every row.
			holder.tagWrap.setVisibility(View.GONE);
			// Recycled rows keep their old check state, so it is reset from selectedCaseBoxes on
			// every bind.
			if (mode == ModeType.SELECT) {
				if (selectedCaseBoxes.contains(casebox)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			} else if (mode == ModeType.RADIO) {
				if (selectedCaseBoxes.contains(casebox)) {
					holder.radio.setChecked(true);
				} else {
					holder.radio.setChecked(false);
				}
			}

			// The listener is replaced on each bind so it acts on this row's casebox and holder.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mode == ModeType.NORMAL) {
						Intent intent = new Intent();
						try {
							// If the lookup fails, the error is logged and CaseBoxActivity still
							// opens, only without the extra.
							CaseBox casebox = srhlist.get(position);
							intent.putExtra("casebox", casebox);
						} catch (Exception e) {
							Log.e(getLogTag(), e.getMessage());
						}
						IGcontext.ProcParam p = new IGcontext.ProcParam(
								CaseBoxActivity.class.getName(), intent, null,
								null);
						getBaseActivity().gapiSendMsgToProc(p);
					} else if (mode == ModeType.SELECT) {
						// Flips the checkbox, then mirrors its new state into the set and sends
						// IMenu a copy of the whole selection.
						boolean checked = holder.checkbox.isChecked();
						holder.checkbox.setChecked(!checked);
						if (holder.checkbox.isChecked()) {
							selectedCaseBoxes.add(casebox);
						} else {
							selectedCaseBoxes.remove(casebox);
						}
						if (imenu != null) {
							imenu.select(new ArrayList<CaseBox>(
									selectedCaseBoxes));
						}
					} else if (mode == ModeType.RADIO) {
						// Clearing before adding keeps at most one entry, and the refresh unchecks
						// the radios of the other visible rows.
						holder.radio.setChecked(true);
						selectedCaseBoxes.clear();
						selectedCaseBoxes.add(casebox);
						adapter.notifyDataSetChanged();
						if (imenu != null) {
							imenu.select(new ArrayList<CaseBox>(
									selectedCaseBoxes));
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * The checkbox or radio stays null when the inflated row layout lacks it; each is used only in
	 * its own mode.
	 */
	private final class ViewHolder {
		ViewGroup tagWrap;
		TextView tag;
		TextView name;
		CheckBox checkbox;
		RadioButton radio;

		public ViewHolder(View v) {
			tagWrap = (ViewGroup) v.findViewById(R.id.tagWrap);
			tag = (TextView) v.findViewById(R.id.tag);
			name = (TextView) v.findViewById(R.id.name);
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			radio = (RadioButton) v.findViewById(R.id.radio);
		}
	}

	/**
	 * Only LIST_ALLCASEBOX results are handled, and any other post type is ignored. The result is
	 * kept in listCaseBox for selectAll, added to seglist, and then seglist's empty-key list is
	 * added to srhlist for display.
	 */
	public void onFetch(int posttype, Object data) {
		PostType posty = PostType.valueOf(posttype);
		if (posty == PostType.LIST_ALLCASEBOX) {
			listCaseBox = (ListCaseBox) data;
			seglist.add(AlphaUtil.EMPTY_ALPHA, listCaseBox.list);
			List<CaseBox> clist = seglist.get(AlphaUtil.EMPTY_ALPHA);

			srhlist.add(AlphaUtil.EMPTY_ALPHA, clist);
			adapter.notifyDataSetChanged();
		}
	}

	public void statusCodeErr(ZentevioRestapiRes ret) {

	}

	public void ohterErr(int code, Exception ex) {
		if (ex instanceof BusinessLevelException) {
			BusinessLevelException be = (BusinessLevelException) ex;
			if (be.getPosttype() == PostType.LIST_CLIENT) {
				if (be.getMessage().equals(uuid)) {
				}
			}
		}
	}

	/**
	 * A case box matches if its name contains the query, ignoring case. Otherwise it matches if
	 * the query appears in the joined first letters or in the joined segments of its dot-separated
	 * pinyin. For example, pinyin "zhang.san" builds simple "zs" and total "zhangsan", so "ZS" and
	 * "angsa" both match.
	 */
	public List<CaseBox> findCaseBox(String identifier) {
		List<CaseBox> flist = new ArrayList<CaseBox>();
		List<CaseBox> clist = seglist.get(AlphaUtil.EMPTY_ALPHA);
		for (CaseBox c : clist) {
			if (c.getName() != null
					&& c.getName().toLowerCase(Locale.ENGLISH)
							.contains(identifier.toLowerCase(Locale.ENGLISH))) {
				flist.add(c);
			} else { // match pinyin initials or full pinyin
				String simple = "";
				String total = "";
				if (StringUtils.isNotEmpty(c.getPinyin())) {
					// The split is on a literal dot, and empty segments such as the middle of
					// "a..b" are skipped.
					String[] pinyins = c.getPinyin().split("\\.");
					for (String pinyin : pinyins) {
						if (!Util.isEmpty(pinyin)) {
							simple += pinyin.substring(0, 1).toLowerCase(
									Locale.ENGLISH);
							total += pinyin
									.toLowerCase(Locale.ENGLISH);
						}
					}
				}
				if (simple.contains(identifier.toLowerCase(Locale.ENGLISH))) {
					flist.add(c);
				} else if (total.contains(identifier
						.toLowerCase(Locale.ENGLISH))) {
					flist.add(c);
				}
			}
		}
		return flist;
	}

	/**
	 * Selects every fetched item, not only the filtered rows, so onFetch must have set listCaseBox
	 * first.
	 */
	public void selectAll() {
		selectedCaseBoxes.clear();
		selectedCaseBoxes.addAll(listCaseBox.list);
		adapter.notifyDataSetChanged();
		if (imenu != null) {
			imenu.select(new ArrayList<CaseBox>(selectedCaseBoxes));
		}
	}
}
