/*
 * Shows a navigable list of Category and Tmpl entries. Depending on the kind argument, it lists
 * the top-level categories, a category's child categories followed by its Tmpl items, or only one
 * category's Tmpl items. initComponents reads the kind and category id in onCreateView;
 * onActivityCreated then picks the adapter and data, reading the shared BpmModel caches or
 * starting a CateListLoader whose result is cached. Tapping a category pushes a new instance of
 * this fragment onto the back stack, and tapping a Tmpl sends a publish request naming
 * BpmPublishWorkActivity.
 */
package com.zentevio.mobile.bpm.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmPublishWorkActivity;
import com.zentevio.mobile.bpm.domain.Category;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.loader.CateListLoader;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmCateBodyFragment extends BaseBpmFragment implements
		LoaderManager.LoaderCallbacks<List<Category>>,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final String TAG = "BpmCateBodyFragment";
    /**
     * These argument keys and the kind values they carry are written by openCate and read back by
     * initComponents, so any changed value must match on both sides.
     */
    public static final String ARG_CATE_ID = "cateId";
	public static final String ARG_KIND = "kind";
	public static final String KIND_CATE = "cate";
	public static final String KIND_TMPL = "tmpl";
	public static final String KING_CHILD_CATE = "childCate";
	private BaseActivity parentActivity = null;
	private LayoutInflater inflater = null;
	private RelativeLayout parentLayout = null;
	private ListView listView = null;
	private View noResultView = null;
	private CateListLoader loader = null;
	private ListAdapter<Category> cateAdapter = null;
	private ListAdapter<Tmpl> tmplAdapter = null;
	private ListAdapter<HybridInterface> hybridAdapter = null;
	private Bundle param = null;
	/**
	 * Defaults to the top-level category list when no kind argument is given.
	 */
	private String kind = "cate";
	/**
	 * Stays null when the arguments hold no id or hold 0, since Bundle.getLong returns 0 for a
	 * missing key.
	 */
	private Long cateId = null;

	public interface HybridInterface {

	}

	/**
	 * One row adapter serves both Category and Tmpl items: it stores plain Objects, and getView
	 * picks each row's content by the item's runtime type.
	 */
	public static class ListAdapter<HybridInterface> extends ArrayAdapter<Object> {
		private LayoutInflater inflater = null;

		public ListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void setData(List<HybridInterface> data) {
			// Always clears first, so a call with null leaves the list empty; onLoaderReset relies
			// on this.
			clear();
			if (data != null) {
				// ArrayAdapter.addAll exists only from Honeycomb on, so older platforms add the
				// items one at a time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					addAll(data);
				} else {
					for (HybridInterface e : data) {
						add(e);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = inflater.inflate(R.layout.l_bpm_cate_list_item, null, false);
			} else {
				v = convertView;
			}
			Object item = getItem(position);
			if (item instanceof Category) {
				((TextView) v.findViewById(R.id.bpmListItemTitle))
						.setText(((Category) item).getName());
				// The arrow is made visible here and gone for Tmpl rows because a recycled row
				// keeps whatever visibility its previous item gave it.
				v.findViewById(R.id.bpmListItemArrowEast).setVisibility(View.VISIBLE);
			} else if (item instanceof Tmpl) {
				((TextView) v.findViewById(R.id.bpmListItemTitle))
						.setText(((Tmpl) item).getName());
				v.findViewById(R.id.bpmListItemArrowEast).setVisibility(View.GONE);
			}
			return v;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		// initComponents must run here, before onActivityCreated, because it sets the kind and
		// cateId from the arguments that onActivityCreated branches on.
		return initComponents();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cast to BaseActivity because the loading alert and publish callback calls below are made
		// through it.
		parentActivity = (BaseActivity) getActivity();
		if (KIND_CATE.equals(kind)) {
			cateAdapter = new ListAdapter<Category>(parentActivity);
			listView.setAdapter(cateAdapter);
			// A non-empty cached list is shown at once. An empty or missing cache instead starts
			// loader 0, whose result arrives in onLoadFinished, and opens a loading alert keyed by
			// TAG that onLoadFinished hides.
			if (BpmModel.getInstance().getCateListIndexCache() != null
					&& BpmModel.getInstance().getCateListIndexCache().size() != 0) {
				DebugUtil.logInfo(TAG, "onActivityCreated: be to use cached data");
				cateAdapter.setData(BpmModel.getInstance().getCateListIndexCache());
			} else {
				DebugUtil.logInfo(TAG, "onActivityCreated: be to init loader");
				getLoaderManager().initLoader(0, null, this);
				parentActivity.gapiShowLoadingAlert(TAG);
			}
		} else if (KING_CHILD_CATE.equals(kind)) {
			hybridAdapter = new ListAdapter<HybridInterface>(parentActivity);
			listView.setAdapter(hybridAdapter);
			if (BpmModel.getInstance().getCateListIndexCache() != null
					&& BpmModel.getInstance().getCateListIndexCache().size() != 0) {
				DebugUtil.logInfo(TAG, "onActivityCreated: be to use cached data");
				// Probe Category carrying only the id, so indexOf finds the cached entry through
				// Category's equals.
				Category obj = new Category();
				obj.setCatid(cateId);
				int index = BpmModel.getInstance().getCateListRtCache().indexOf(obj);
				Category parentCategory = BpmModel.getInstance().getCateListRtCache().get(index);
				// child categories first, then the templates of this category
				List<HybridInterface> data = new ArrayList<HybridInterface>();
				data.addAll(parentCategory.getChildrenCategories());
				data.addAll(genTmplData(cateId));
				
				hybridAdapter.setData(data);
			} else {
				DebugUtil.logInfo(TAG, "onActivityCreated: be to init loader");
				// In this kind cateAdapter is null, so the loaded list reaches only the model
				// cache and this adapter is not filled from it.
				getLoaderManager().initLoader(0, null, this);
				parentActivity.gapiShowLoadingAlert(TAG);
			}
		} else if (KIND_TMPL.equals(kind)) {
			DebugUtil.logInfo(TAG, "onActivityCreated: be to load tmpl data");
			tmplAdapter = new ListAdapter<Tmpl>(parentActivity);
			listView.setAdapter(tmplAdapter);
			// genTmplData returns null when there is no id or no cache, and an empty list when the
			// category is missing or has no Tmpl items; both cases show the no-result view.
			List<Tmpl> tmplList = genTmplData(cateId);
			if (tmplList != null && tmplList.size() > 0) {
				tmplAdapter.setData(tmplList);
				listView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
		loader = new CateListLoader(getActivity());
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<List<Category>> loader) {
		// Only the top-level kind creates cateAdapter; for the other kinds it is null and nothing
		// is cleared.
		if (cateAdapter != null) {
			cateAdapter.setData(null);
		}
	}

	@Override
	public void onLoadFinished(Loader<List<Category>> loader,
			List<Category> data) {
		parentActivity.gapiHideLoadingAlert(TAG);
		if (cateAdapter != null) {
			cateAdapter.setData(data);
		}
		// Stores the result as the index cache, so later top-level lists use it without loading
		// again.
		BpmModel.getInstance().setCateListIndexCache(data);
		// Visibility is switched only while the fragment is resumed; otherwise the list and the
		// no-result view keep their current state.
		if (isResumed()) {
			if (data.size() <= 0) {
				listView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DebugUtil.logDebug(TAG, "onItemClick: p: " + position);
		Object item = parent.getItemAtPosition(position);
		// A Category opens a deeper list, using the child-category kind when it reports children
		// and the Tmpl kind otherwise; a Tmpl starts publishing with its id.
		if (item instanceof Category) {
			Category category = (Category) item;
			openCate(category.getCatid(), category.isChildrenCategoriesExisted());
		} else if (item instanceof Tmpl) {
			publishWork(((Tmpl)parent.getItemAtPosition(position)).getTmplid());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		DebugUtil.logDebug(TAG, "onItemLongClick: p: " + position);
		Object item = parent.getItemAtPosition(position);
		if (item instanceof Category) {
			Category category = (Category) item;
			openCate(category.getCatid(), category.isChildrenCategoriesExisted());
		} else if (item instanceof Tmpl) {
			publishWork(((Tmpl)parent.getItemAtPosition(position)).getTmplid());
		}
		return true;
	}

	private View initComponents() {
		parentLayout = (RelativeLayout) inflater.inflate(R.layout.l_bpm_cate_list_content, null);
		listView = (ListView) parentLayout.findViewById(R.id.bpmCateListFragListView);
		noResultView = parentLayout.findViewById(R.id.bpmCateListFragNoResult);
		if (listView != null) {
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}
		if (getArguments() != null) {
			param = getArguments();
			if (param.getString(ARG_KIND) != null) {
				kind = param.getString(ARG_KIND);
			}
			// For example, arguments without cateId give 0 from getLong, so cateId stays null and
			// genTmplData later returns null.
			if (0L != param.getLong(ARG_CATE_ID)) {
				cateId = param.getLong(ARG_CATE_ID);
			}
		}
		return parentLayout;
	}
	
	private void openCate(Long cateId, boolean childrenCategoryExisted) {
		if (cateId == null) {
			throw new IllegalStateException("cateId is null !");
		}
		Bundle param = new Bundle();
		param.putLong(ARG_CATE_ID, cateId);
		// Categories with children open as a mixed list of child categories and Tmpl items; leaf
		// categories open as a Tmpl-only list.
		if (childrenCategoryExisted) {
			param.putString(ARG_KIND, KING_CHILD_CATE);
		} else {
			param.putString(ARG_KIND, KIND_TMPL);
		}
		Fragment newFrag = new BpmCateBodyFragment();
		newFrag.setArguments(param);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter_right_left, R.anim.exit_right_left, R.anim.enter_left_right, R.anim.exit_left_to_right);
		// The new list is added over this one in the same container, and this one is hidden rather
		// than removed, so addToBackStack lets Back restore it with its state.
		ft.add(R.id.bpmCateListFrag, newFrag, TAG);
		ft.hide(this);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private List<Tmpl> genTmplData(Long cateId) {
		List<Tmpl> list = null;
		if (cateId != null 
				&& BpmModel.getInstance().getCateListRtCache() != null) {
			list = new ArrayList<Tmpl>();
			Category c = new Category();
			c.setCatid(cateId);
			int i = BpmModel.getInstance().getCateListRtCache().indexOf(c);
			if (i != -1) {
				Category cachedCategory = BpmModel.getInstance().getCateListRtCache().get(i);
				List<Tmpl> tmpls = cachedCategory.getTmpls();
				// Returns the cached category's own list rather than a copy, so callers share it
				// with the cache.
				if (tmpls != null && tmpls.size() > 0) {
					list = tmpls;
				}
			}
		}
		return list;
	}
	
	private void publishWork(Long tmplId) {
		if (tmplId == null) {
			throw new IllegalStateException("tmplId is null !");
		}
		// The request carries the Tmpl id and, under the key cb, a callback that calls
		// gapiProcClose on the parent activity when exe runs.
		JSONObject j = new JSONObject();
		try {
			j.put("tmplId", tmplId);
			parentActivity.gapiSetFuncToJson(j, "cb", new IGcontext.JsonFunc() {
				@Override
				public void exe(JSONObject json) {
					parentActivity.gapiProcClose();
				}
			});
		} catch (JSONException e) {
			DebugUtil.logError(TAG, "publishWork: JSONException: " + e.getMessage());
		}
		IGcontext.ProcParam p = new IGcontext.ProcParam(BpmPublishWorkActivity.class.getName(),
				null, j, "", "");
		gapiSendMsgToProc(p);
	}
}
