/*
 * Project tree screen for the left menu. Once the activity exists it registers for login success,
 * and the LOGIN result triggers a project listing. Each LIST_PROJECTS result sorts groups and
 * projects by order, adds them to a TreeNodeContainer and renders the roots into a ScrollTree. The
 * first such result also marks the left menu ready and fires ET_LEFT_MENU_READY. A global listener
 * reloads the list when a task in a loaded project crosses the 100 progress mark in either
 * direction.
 */
package com.zentevio.mobile.epms.project;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.zentevio.mobile.epms.BaseFragment;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.PostType;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.GroupInfo;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.interfaces.IOrder;
import com.zentevio.mobile.epms.scrolltree.ScrollTree;
import com.zentevio.mobile.epms.tree.TreeNodeContainer;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.OnFetchListener;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProjectListFragN extends BaseFragment implements OnFetchListener, View.OnClickListener {
	private ScrollView mScrollView = null;
	private boolean mInited = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout layout = (FrameLayout) inflater
				.inflate(R.layout.l_epms_scroll, null);
		mScrollView = (ScrollView) layout.findViewById(R.id.scroll);
		layout.setBackgroundColor(Color.rgb(249, 250, 250));

		// Reacts only to EPMS_ET_CHGPROC_TASK events; every other event id is ignored.
		IGcontext.GlobalEvtListener globalEvtListner = new IGcontext.GlobalEvtListener() {
			@Override
			public void exe(String eventId, JSONObject messageBody) {
				if ("EPMS_ET_CHGPROC_TASK".equals(eventId)) {
					String taskJson = messageBody.optString("taskJson", "");
					String projectJson = messageBody.optString("projectJson", "");

					int fromProgress = messageBody.optInt("fromProgress", 0);
					int toProgress = messageBody.optInt("toProgress", 0);

					boolean refresh = false;
					// Refresh happens only when progress crosses 100: 100 to 80 or 60 to 100
					// refresh, while 40 to 70 or 100 to 100 do not. A missing value defaults to 0.
					if (fromProgress >= 100 && toProgress < 100) {
						// from 100 to other, i need refresh project list
						refresh = true;
					} else if (fromProgress < 100 && toProgress >= 100) {
						// from other to 100, i need refresh project list
						refresh = true;
					}

					// A refresh also needs both the task and the project JSON to be present and
					// not blank.
					if (!StringUtils.isBlank(taskJson) && !StringUtils.isBlank(projectJson) && refresh) {
						// refresh project list
						try {
							// Blocks the thread running this listener for five seconds before the
							// reload request is made.
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Project project = MobileJsonUtil.getGson().fromJson(projectJson, Project.class);
						// Requests a reload once for each loaded project whose id matches the
						// event's project, so the listing is requested only if that project is
						// currently shown.
						for (Project p : ProjectModel.getInstance().getProjects()) {
							if (p.getId().equals(project.getId())) {
								ProjectModel.getInstance().listProjects(ProjectListFragN.this);
							}
						}
					}
				}
			}
		};
		getBaseActivity().gapiAddGlobalEvtListener("EPMS_ET_CHGPROC_TASK", globalEvtListner);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registration for login success happens here, after the activity exists, because
		// getBaseActivity is used on that path; the LOGIN result then starts listProjects.
		super.onActivityCreated(savedInstanceState);

		// 初始化
		EpmsModel.getInstance().listenOnLoginSuccess(ProjectListFragN.this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFetch(int posttypeOrdinal, Object obj) {
		PostType posttype = PostType.valueOf(posttypeOrdinal);
		if (posttype == PostType.LOGIN) {
			ProjectModel.getInstance().listProjects(ProjectListFragN.this);
		} else if (posttype == PostType.LIST_PROJECTS) {
			Log.i(getLogTag(), "LIST_PROJECT");
			// mInited makes the ready flag and ET_LEFT_MENU_READY fire only on the first list
			// result; later results just rebuild the tree.
			if (!mInited) {
				mInited = true;
				EpmsModel.getInstance().setLeftMenuReady(true);
				getBaseActivity().gapiFireGlobalEvt("ET_LEFT_MENU_READY", new JSONObject());
			}
			TreeNodeContainer ctn = new TreeNodeContainer();
			Comparator<IOrder> comparator = new Comparator<IOrder>() {
				public int compare(IOrder p1, IOrder p2) {
					// Sorts ascending by getOrder(): orders 3, 1, 2 become 1, 2, 3. Equal orders
					// compare as 0, so Collections.sort, being stable, keeps their existing
					// relative order.
					if (p1.getOrder() == p2.getOrder() || p1.getOrder().equals(p2.getOrder())) {
						return 0;
					} else {
						return p1.getOrder() > p2.getOrder() ? 1 : -1;
					}
				}
			};

			Collections.sort(ProjectModel.getInstance().getGroups(), comparator);
			// All groups are added to the container before any project.
			for (GroupInfo group : ProjectModel.getInstance().getGroups()) {
				ctn.add(group);
			}

			Collections.sort(ProjectModel.getInstance().getProjects(), comparator);
			for (Project project : ProjectModel.getInstance().getProjects()) {
				ctn.add(project);
			}
			// Roots are listed at level -1, the level GroupNode reports, and the view provider
			// receives the current user's id.
			new ScrollTree(getBaseActivity(), mScrollView, ctn.listRoots(-1), -1,
					new ProjectTreeNodeViewProvider(getBaseActivity(), EpmsModel.getInstance().getUid()));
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
