/*
 * Lists the children of the last node in the main fragment's path, or the root nodes when the path
 * is empty, under a scrollable tab bar built from the same path. ItemBuilder fills each row,
 * picking a leaf or non-leaf row behaviour by node type. The search field and the search button
 * open the contact search screen for a local or a server search.
 */
package com.zentevio.mobile.contact.componenets;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.activity.BaseLocalActivity;
import com.zentevio.mobile.contact.activity.local.ContactSearchActivity;
import com.zentevio.mobile.contact.tree.TreeNode;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;

public class ContactTreeFrag extends BaseFragment implements View.OnClickListener {

	public static final String TAG = ContactTreeFrag.class.getSimpleName();

	private ListView mListView;
	private LinearLayout tabContainer;
	private HorizontalScrollView tabScroller;

	private ContactListAdapter mListViewAdapter;
	private TabContainerAdapter tabAdapter;
	private LayoutInflater mInflater = null;

	/**
	 * Found by fragment tag when the view is created; its path and tnctn supply everything shown
	 * here.
	 */
	public ContactMainFrag parentContainer;
	/**
	 * The same list object as the main fragment's path, so edits made there are seen here.
	 */
	private LinkedList<TreeNode> path;
	/**
	 * Replaced rather than modified on each path change; the list adapter reads it on every call.
	 */
	private List<TreeNode> contactList = new ArrayList<TreeNode>();

	public ContactTreeFrag() {}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;

		View v = inflater.inflate(R.layout.l_contact_tree_frag, null, false);
		View searchEdit = v.findViewById(R.id.contact_search_fix_edit);
		searchEdit.setOnClickListener(this);
		View searchBtn = v.findViewById(R.id.contact_search_fix_btn);
		searchBtn.setOnClickListener(this);

		// The main fragment must be registered with its class's toString value as its tag for this
		// lookup to find it.
		parentContainer = (ContactMainFrag) getFragmentManager().findFragmentByTag(ContactMainFrag.class.toString());
		this.path = parentContainer.path;
		try {
			// An empty path makes getLast throw, and the catch then selects the root nodes.
			contactList = this.path.getLast().getChildren();
		} catch (NoSuchElementException e) {
			contactList = parentContainer.tnctn.listRootsNew();
		}

		// 导航栏
		tabScroller = (HorizontalScrollView) v.findViewById(R.id.horizontal_tab_list);
		tabContainer = (LinearLayout) v.findViewById(R.id.tab_item_container);
		tabAdapter = new TabContainerAdapter(getActivity(), tabScroller, tabContainer, path, parentContainer);
		tabAdapter.notifyDataSetChange();

		mListView = (ListView) v.findViewById(R.id.ListView);

		mListViewAdapter = new ContactListAdapter();
		mListView.setAdapter(mListViewAdapter);

		return v;
	}

	@Override
	public void onClick(View view) {
		 // The button starts a server search and the edit field a local one; both open
		 // ContactSearchActivity in normal mode, and any failure is logged.
		 if (view.getId() == R.id.contact_search_fix_btn) {
			try {
				// 下面是在线搜索
				JSONObject messageBody = new JSONObject();
				messageBody.put("searchType", "server");
				messageBody.put("mode", "normal");
				IGcontext.ProcParam p = new IGcontext.ProcParam(ContactSearchActivity.class.getName(), null, messageBody, null, null);
				((BaseLocalActivity) this.getActivity()).gapiSendMsgToProc(p);
			} catch (Exception e) {
				Log.e(this.getLogTag(), "", e);
			}
		} else if (view.getId() == R.id.contact_search_fix_edit) {
			try {
				// 下面是本地搜索
				JSONObject messageBody = new JSONObject();
				messageBody.put("searchType", "local");
				messageBody.put("mode", "normal");
				IGcontext.ProcParam p = new IGcontext.ProcParam(ContactSearchActivity.class.getName(), null, messageBody, null, null);
				((BaseLocalActivity) this.getActivity()).gapiSendMsgToProc(p);
			} catch (Exception e) {
				Log.e(this.getLogTag(), "", e);
			}
		}
	}

	/**
	 * Called by the main fragment after a reload. It refreshes the tabs, rereads the list from the
	 * shared path, and relies on the adapters created in onCreateView.
	 */
	public void notifyPathChange() {

		tabAdapter.notifyDataSetChange();
		if (path.size() == 0) {
			contactList = parentContainer.tnctn.listRootsNew();
		} else {
			contactList = path.getLast().getChildren();
		}
		mListViewAdapter.notifyDataSetChanged();

	}

	private static final class ItemBuilder {

		/**
		 * The behaviour object is not kept, so any row setup must happen while it is being
		 * constructed. Node types other than the five listed leave the row unchanged.
		 */
		public static void build(final View itemView, final TreeNode node, final ContactTreeFrag contactTreeFrag) {
			switch (node.getType()) {
			// 非叶子节点
			case TreeNode.BOX:
			case TreeNode.DEPT:
			case TreeNode.COMPANY:
				NotLeafNodeItemBuildBehavior notLeafBehavior = new NotLeafNodeItemBuildBehavior(itemView, node, contactTreeFrag);
				break;
			// 叶子节点
			case TreeNode.CARD:
			case TreeNode.STAFF:
				LeafNodeItemBuildBehavior leafBehavior = new LeafNodeItemBuildBehavior(itemView, node, contactTreeFrag);
				break;
			default:

			}
		}
	}

	public class ContactListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactItemViewHolder holder = null;
			// A row view is inflated only when none is offered for reuse. Its holder is kept in
			// the view's tag, so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.l_contact_tree_item, parent, false);
				holder = new ContactItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ContactItemViewHolder) convertView.getTag();
			}

			ItemBuilder.build(convertView, contactList.get(position), ContactTreeFrag.this);

			return convertView;
		}
	}

}
