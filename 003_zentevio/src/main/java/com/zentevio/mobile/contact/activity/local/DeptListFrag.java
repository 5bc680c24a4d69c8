/*
 * Shows the department hierarchy as an expandable tree and writes the selection into a set
 * supplied by the host activity. onCreateView inflates the list, starts the department fetch
 * through ContactModel and prepares the rotate animations. onFetch adds each department to a
 * DeptTreeNodeContainer and, once the list has arrived, installs a TreeAdapter over the
 * container's roots. A click on an expand icon records its row and plays a rotation, and
 * onAnimationEnd then expands or collapses that row.
 */
package com.zentevio.mobile.contact.activity.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentevio.mobile.R;
import com.zentevio.mobile.activity.BaseFragment;
import com.zentevio.mobile.contact.domain.Department;
import com.zentevio.mobile.contact.domain.gson.Departments;
import com.zentevio.mobile.contact.model.ContactModel;
import com.zentevio.mobile.contact.tree.DeptTreeNodeContainer;
import com.zentevio.mobile.contact.tree.TreeAdapter;
import com.zentevio.mobile.contact.tree.TreeNodeContainer;
import com.zentevio.mobile.contact.tree.TreeSelector;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.OnFetchListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeptListFrag extends BaseFragment implements OnFetchListener,
		AdapterView.OnItemClickListener, View.OnClickListener, Animation.AnimationListener,
		TreeSelector {
	public static final String TAG = DeptListFrag.class.getSimpleName();

	private List<Department> departments;
	private ListView listview = null;
	private TreeAdapter adapter;
	private TreeNodeContainer tnctn;
	/**
	 * rotate plays for enabled rows and reverse for the others; both report back to this fragment
	 * through AnimationListener.
	 */
	private Animation rotate, reverse;

	/**
	 * Row of the last tapped expand icon, kept until its animation ends.
	 */
	private int position;
	/**
	 * Key 5 marks that the department list has loaded; the adapter is built only once this entry
	 * is true.
	 */
	private Map<Integer, Boolean> dataready;

	/**
	 * The host must set this before select is called; select clears and refills the set rather
	 * than replacing it, so the host's reference sees the changes.
	 */
	public Set<Long> selectedDepts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tnctn = new DeptTreeNodeContainer();
		dataready = new HashMap<Integer, Boolean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = initWidget();
		// Loading starts right after initWidget has set listview, which onFetch needs when it
		// installs the adapter.
		loadData();
		rotate = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_counterclockwise);
		rotate.setFillAfter(false);
		rotate.setAnimationListener(this);
		reverse = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_counterclockwise_reverse);
		reverse.setFillAfter(false);
		reverse.setAnimationListener(this);
		return v;
	}

	protected View initWidget() {
		RelativeLayout ll = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.l_contact_box_tree, null);

		listview = (ListView) ll.findViewById(R.id.code_list);
		listview.setOnItemClickListener(this);
		return ll;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ivExEc) {
			// getPositionForView finds the list row that contains the tapped icon.
			position = listview.getPositionForView(view);
			TreeAdapter adapter = (TreeAdapter) listview.getAdapter();
			if (adapter.isEnabled(position)) {
				// 收缩的动画
				view.startAnimation(rotate);
			} else {
				// 展开的动画
				view.startAnimation(reverse);
			}
		}
	}

	/**
	 * Expanding or collapsing waits for the end of the animation, so rows change only after the
	 * icon has finished rotating.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		((TreeAdapter) listview.getAdapter()).ExpandOrCollapse(position);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private void loadData() {
		ContactModel.getInstance().loadDepartmentList(this,
				getLocalActivity().gapiGetLoginCtx());
	}

	@Override
	public void select(List<Long> selected) {
		selectedDepts.clear();
		selectedDepts.addAll(selected);
	}

	@Override
	public String getType() {
		return "select";
	}

	@Override
	public void onFetch(int posttype, Object obj) {
		// 5: department list request
		if (posttype == ContactModel.DEPARTMENT_LIST) {
			// tnctn keeps its nodes across fetches, and each department in the result is added to
			// it.
			dataready.put(5, true);
			departments = ((Departments) obj).getDepartments();
			for (Department dept : departments) {
				tnctn.add(dept);
			}
		}
		// Once departments have loaded, a fetch result of any type rebuilds the adapter over the
		// container's current roots.
		if (dataready.get(5) != null
				&& dataready.get(5)) {
			adapter = new TreeAdapter(this,
					getLocalActivity().gapiGetLoginCtx(), tnctn.listRoots(),
					this);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		// On either kind of failure only the loading alert under TAG is hidden, and the list stays
		// without an adapter.
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getLocalActivity().gapiHideLoadingAlert(TAG);
	}

}
