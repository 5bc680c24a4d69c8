/*
 * Renders one task row with its name, a round progress bar with status, an attachment marker, an
 * expand arrow, and a hand icon when the current user is among the task's assignees.
 * createViewGroup also makes the whole row clickable to open task details through the hosting
 * BaseActivity. Tapping the arrow starts a rotation, and the expanded flag is toggled and children
 * shown or hidden only in onAnimationEnd. refresh updates the row's fields and reconciles the
 * child views by core equality.
 */
package com.zentevio.mobile.epms.scrolltree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.epms.BaseActivity;
import com.zentevio.mobile.epms.EpmsModel;
import com.zentevio.mobile.epms.R;
import com.zentevio.mobile.epms.domain.Project;
import com.zentevio.mobile.epms.domain.Task;
import com.zentevio.mobile.epms.project.ProjectModel;
import com.zentevio.mobile.epms.running.TaskNode;
import com.zentevio.mobile.epms.task.TaskDetailActivity;
import com.zentevio.mobile.epms.task.TaskProgressAdapter;
import com.zentevio.mobile.epms.tree.TreeNode;
import com.zentevio.mobile.library.base.widget.roundprogressbar.RoundProgressBar;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobileapp.framework.IGcontext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TaskNodeView extends TreeNodeView implements View.OnClickListener,
        Animation.AnimationListener {
    private ImageButton arrow;
    private ImageView styleAttach;
    private RoundProgressBar progress;
    private TextView name;
    private Animation rotate;
    private Animation reverse;
    /**
     * Set to true when the current user's id appears in the task's comma-separated assigner list.
     */
    private boolean assignedImg = false;
    private TaskProgressAdapter mProgressAdapter;

    public TaskNodeView(Context context, TreeNode treeNode,
            TreeNodeViewProvider provider, ViewGroup root) {
        super(context, treeNode, provider, root);
        Task task = ((TaskNode) treeNode).getCore();
        // Each row owns its adapter, so the delay status set below affects only this row.
        mProgressAdapter = new TaskProgressAdapter(context, 200);
        // The first getViewGroup call inflates the layout and builds the child task views before
        // this row's widgets are looked up.
        progress = (RoundProgressBar) getViewGroup().findViewById(
                R.id.progress);
        progress.setProgressAdapter(mProgressAdapter);
        progress.setProgress(task.gettProgress());
        progress.getProgressAdapter().setStatus(task.gettStatus());
        // Marks a finished task (STATUS_COMPLETE) as delayed when it finished after its deadline.
        // For example, a deadline of the 10th and a finish time of the 12th shows the delay status.
        if (task.gettStatus().intValue() == Task.STATUS_COMPLETE
                && task.gettFinishTime() != null
                && task.gettDeadline().before(task.gettFinishTime())) {
            mProgressAdapter.setDelayStatus();
        }
        // 名字
        name = (TextView) getViewGroup().findViewById(R.id.name);
        name.setText(task.gettName());
        // 附件标识
        styleAttach = (ImageView) getViewGroup().findViewById(R.id.styleAttach);
        // INVISIBLE keeps the marker's space in the layout, while GONE would remove it.
        if (((TaskNode) treeNode).getCore().isHasAttach()) {
            styleAttach.setVisibility(View.VISIBLE);
        } else {
            styleAttach.setVisibility(View.INVISIBLE);
        }

        // Both animations report to this view; whichever finishes calls onAnimationEnd, which does
        // the actual expand or collapse. setFillAfter keeps the arrow at its end angle.
        rotate = AnimationUtils.loadAnimation(context,
                R.anim.rotate_counterclockwise);
        rotate.setFillAfter(true); // 设置动画后保持当前的状态
        rotate.setAnimationListener(this); // 设置动画监听接口
        reverse = AnimationUtils.loadAnimation(context,
                R.anim.rotate_counterclockwise_reverse);
        reverse.setFillAfter(true); // 设置动画后保持当前的状态
        reverse.setAnimationListener(this); // 设置动画监听接口

        arrow = (ImageButton) getViewGroup().findViewById(R.id.arrow);
        // The arrow is wired and shown only when the inflated layout contains it.
        if (arrow != null) {
            arrow.setOnClickListener(this);
            if (treeNode.getChildren().size() > 0) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.INVISIBLE);
            }
        }
        // Example: an assigner list "12, 7," with current uid 7 splits into "12", " 7" and an
        // empty entry; the empty entry is skipped, and " 7" trims to "7" and matches.
        String[] assignedIdArray = ((TaskNode) treeNode).getCore()
                .gettAssignerId().split(",");
        for (String assignedId : assignedIdArray) {
            if (!StringUtils.isEmpty(assignedId)
                    && assignedId.trim().equals(
                            String.valueOf(EpmsModel.getInstance().getUid()))) {
                assignedImg = true;
                break;
            }
        }
        if (assignedImg) {
            // The hand icon goes to the right of the name at the drawable's own size; without a
            // match all compound drawables are cleared.
            Drawable right = context.getResources().getDrawable(
                    R.drawable.ico_hand);
            right.setBounds(right.getBounds());
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, right,
                    null);
        } else {
            name.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void expandOrCollapse() {
        // The flag is flipped before the children are shown or hidden, so later refreshes and new
        // child views see the new state.
        if (node.isExpanded()) {
            node.setExpanded(false);
            collapse();
        } else {
            node.setExpanded(true);
            expand();
        }
    }

    @Override
    public void expand() {
        for (TreeNodeView nodeView : children) {
            nodeView.getViewGroup().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void collapse() {
        // Index 0 of the group stays visible and every later child of the group is hidden, whereas
        // expand only touches the groups held in children.
        for (int i = 1; i < group.getChildCount(); i++) {
            group.getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getViewGroupId() {
        // Tasks whose parent node is a task use the subtask layout, and all other tasks use the
        // task layout.
        return node.getParent() instanceof TaskNode ? R.layout.l_epms_project_tree_subtask
                : R.layout.l_epms_project_tree_task;
    }

    @Override
    protected ViewGroup createViewGroup() {
        // Clearing children first keeps exactly one view per child node if the group is built
        // again.
        children.clear();
        // Inflated without attaching and then added once to root; child views are created
        // afterwards with this group as their root.
        group = (ViewGroup) inflater.inflate(getViewGroupId(), root, false);
        root.addView(group);
        for (TreeNode child : node.getChildren()) {
            TreeNodeView nodeView = provider.createView(child, group);
            children.add(nodeView);
            ViewGroup sgroup = nodeView.getViewGroup();
            if (node.isExpanded()) {
                sgroup.setVisibility(View.VISIBLE);
            } else {
                sgroup.setVisibility(View.GONE);
            }
        }
        // The click listener covers the whole row, while arrow taps go to this class's own
        // onClick.
        group.setOnClickListener(listener);
        return group;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean isTaskNode = node instanceof TaskNode;
            try {
                if (isTaskNode) {
                    TaskNode taskNode = (TaskNode) node;
                    // The message carries the task and its project, looked up by the task's
                    // project id, as Gson JSON strings, plus modify set to false.
                    JSONObject messageBody = new JSONObject();
                    boolean isSubTask = taskNode.getCore().gettParentId() == null;
                    if (isSubTask) {
                        Task task = taskNode.getCore();
                        String taskJson = MobileJsonUtil.getGson().toJson(task);
                        messageBody.put("taskJson", taskJson);
                        Project project = ProjectModel.getInstance().getProject(
                                taskNode.getCore().getpId());
                        String projectJson = MobileJsonUtil.getGson().toJson(
                                project);
                        messageBody.put("projectJson", projectJson);
                    } else {
                        Task task = taskNode.getCore();
                        String taskJson = MobileJsonUtil.getGson().toJson(task);
                        messageBody.put("taskJson", taskJson);
                        Project project = ProjectModel.getInstance().getProject(
                                taskNode.getCore().getpId());
                        String projectJson = MobileJsonUtil.getGson().toJson(
                                project);
                        messageBody.put("projectJson", projectJson);
                    }
                    messageBody.put("modify", false);
                    // Addressed to TaskDetailActivity by class name.
                    IGcontext.ProcParam procParam = new IGcontext.ProcParam(
                            TaskDetailActivity.class.getName(), "",
                            messageBody, null, null);
                    // If the context is not a BaseActivity the cast throws, and the catch below
                    // logs it.
                    BaseActivity cla = (BaseActivity) context;
                    cla.gapiSendMsgToProcFall(procParam);
                }
            } catch (Exception e) {
                // Any failure from JSON, lookup or cast is logged at info level and the tap has no
                // other effect.
                Log.i(TaskNodeView.class.getSimpleName(), String.valueOf(e.getMessage()));
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only arrow taps animate: a collapsed node rotates forward and an expanded one rotates
        // back, and the toggle waits for onAnimationEnd.
        if (view.getId() == R.id.arrow) {
            if (!node.isExpanded()) {
                view.startAnimation(rotate);
            } else {
                view.startAnimation(reverse);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Both branches refresh the name, progress and status; only the attachment marker's
        // visibility differs.
        if (((TaskNode) node).getCore().isHasAttach()) {
            name.setText(((TaskNode) node).getCore().gettName());
            progress.setProgress(((TaskNode) node).getCore().gettProgress());
            progress.getProgressAdapter().setStatus(
                    ((TaskNode) node).getCore().gettStatus());
            styleAttach.setVisibility(View.VISIBLE);
        } else {
            name.setText(((TaskNode) node).getCore().gettName());
            progress.setProgress(((TaskNode) node).getCore().gettProgress());
            progress.getProgressAdapter().setStatus(
                    ((TaskNode) node).getCore().gettStatus());
            styleAttach.setVisibility(View.INVISIBLE);
        }
        if (node.getChildren().size() > 0) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.INVISIBLE);
        }
        // Maps each current child view id to a keep flag that starts at false; views still false
        // after the matching loop are removed.
        Map<Integer, Boolean> childrenView = new HashMap<Integer, Boolean>();
        for (TreeNodeView child : children) {
            childrenView.put(child.getId(), false);
        }
        for (TreeNode child : node.getChildren()) {
            boolean exists = false;
            for (TreeNodeView olderChildView : children) {
                // Matching uses equality of the core objects, so a child whose core equals an
                // existing view's core keeps that view.
                if (olderChildView.getTreeNode().getCore()
                        .equals(child.getCore())) {
                    exists = true;
                    // 标记view存在，保留
                    childrenView.put(olderChildView.getId(), true);
                    break;
                }
            }
            if (!exists) {
                // A new child view joins this row's group, visible only if this node is currently
                // expanded.
                TreeNodeView nodeView = provider.createView(child, group);
                children.add(nodeView);
                childrenView.put(nodeView.getId(), true);
                ViewGroup sgroup = nodeView.getViewGroup();
                if (node.isExpanded()) {
                    sgroup.setVisibility(View.VISIBLE);
                } else {
                    sgroup.setVisibility(View.GONE);
                }
            }
        }
        // 把不再存在的view从list中移除
        Iterator<TreeNodeView> iview = children.iterator();
        while (iview.hasNext()) {
            TreeNodeView olderChildView = iview.next();
            // Every view in children has an entry here, so each lookup finds a flag.
            if (!childrenView.get(olderChildView.getId())) {
                group.removeView(olderChildView.group);
                iview.remove();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after either arrow animation ends, so the children appear or disappear once the
        // rotation has played.
        expandOrCollapse();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
