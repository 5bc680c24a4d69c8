/*
 * List-based project screen: it inflates a ListView and asks ProjectModel to load projects with
 * itself as the callback. When the LOAD_PROJECT result arrives, it builds a TreeNodeContainer from
 * the projects and shows its roots through a TreeAdapter. Tapping a project row sends that project
 * as JSON to ProjectDetailActivity, and tapping a row's expand icon toggles that node in the
 * adapter. Fetch errors only hide the loading alert.
 */
package com.zentevio.mobile.epms.project;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.SyncSymbal;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.projectdetail.ProjectDetailActivity;
import com.zentevio.mobile.epms.tree.TreeAdapter;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.List;

import org.json.JSONObject;

/***
 * 请勿使用此类，你需要使用 @ref ProjectListFragN
 */
@Deprecated
public class ProjectListFrag extends BaseFragment implements OnFetchListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView = null;
	private TreeAdapter treeAdapter = null;
	private List<Project> projectLst = null;
	/**
	 * Records which post types have completed; onFetch builds the tree once LOAD_PROJECT is marked
	 * here.
	 */
	private SyncSymbal sync;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_epmss_project_tree, null);
		listView = (ListView) rl.findViewById(R.id.code_list);
		listView.setOnItemClickListener(this);
		sync = new SyncSymbal();
		// sync and listView are set up before the load starts, because the fetch callback records
		// into sync and sets the list's adapter.
		ProjectModel.getInstance().loadProjects(this);
		return rl;
	}

	/**
	 * 点击项目行，打开项目详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = listView.getAdapter().getItem(position);
		// Only project nodes open the detail screen; other node types just reach the log line
		// below.
		if (obj instanceof ProjectNode) {
			// A failure while building or sending the message is only logged, and the click
			// otherwise does nothing.
			try {
				JSONObject messageBody = new JSONObject();
				Project project = ((ProjectNode) obj).getCore();
				String projectJson = MobileJsonUtil.getGson().toJson(project);
				messageBody.put("projectJson", projectJson);

				IGcontext.ProcParam p = new IGcontext.ProcParam(ProjectDetailActivity.class.getName(), "", messageBody, null, null);
				BaseActivity cla = getBaseActivity();
				cla.gapiSendMsgToProcFall(p);
			} catch (Exception e) {
				Log.i(getLogTag(), String.valueOf(e.getMessage()));
			}
		}
		Log.i(getLogTag(), "item click");

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivExEc) {
			// getPositionForView maps the tapped icon back to its row, so the adapter knows which
			// node to toggle.
			int position = listView.getPositionForView(v);
			TreeAdapter adapter = (TreeAdapter) listView.getAdapter();
			adapter.ExpandOrCollapse(position);
		}
	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOAD_PROJECT) {
			sync.add(PostType.LOAD_PROJECT);
			projectLst = (List<Project>) obj;
			Log.i(getLogTag(), "LOAD_PROJECT");
			Log.i(getLogTag(), projectLst.toString());
		}
		// Kept outside the post-type test, so the rebuild depends only on sync's state for
		// LOAD_PROJECT, not on which post type this callback carries.
		if (sync.check(PostType.LOAD_PROJECT)) {
			TreeNodeContainer ctn = new TreeNodeContainer();
			for (Project project : projectLst) {
				ctn.add(project);
			}
			treeAdapter = new TreeAdapter(this, ctn.listRoots());
			listView.setAdapter(treeAdapter);
		}
	}

	@Override
	public void ohterErr(int httpCode, Exception e) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

	@Override
	public void statusCodeErr(ZentevioRestapiRes ret) {
		getBaseActivity().gapiHideLoadingAlert(getLogTag());
	}

}
