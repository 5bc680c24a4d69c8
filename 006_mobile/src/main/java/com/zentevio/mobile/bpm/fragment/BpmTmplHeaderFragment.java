/*
 * Builds the header of a workflow template screen: an editable title and one row per template
 * step, showing either a new draft's steps or an existing work item's progress. onActivityCreated
 * pulls the mode, template and work item from the parent BpmTmplFragment, then genAndFillStep
 * inflates a tagged row per flow and fills it with names, dates, status badges and countersign
 * state. On the current step, agree/disagree buttons forward clicks to the parent through
 * OnTmplHeaderFragListener.doSign. The parent then reports back through notifySignSuccess, which
 * swaps in the updated work item and rewrites that step's countersigner line in place.
 */
package com.zentevio.mobile.bpm.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Flow;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkAction;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted as a child of a BpmTmplFragment that also implements OnTmplHeaderFragListener;
 * onCreateView enforces the interface and initMemberVariable relies on the cast.
 */
public class BpmTmplHeaderFragment extends BaseBpmFragment implements View.OnClickListener {
    private BaseActivity parentActivity = null;
    private BpmTmplFragment parentFragment = null;
    private OnTmplHeaderFragListener onTmplHeaderFragListener = null;

    /**
     * Kept from dealWithSignStateChangeBtn so notifySignSuccess can later change the current
     * step's buttons after a sign round-trip.
     */
    private Button countersignBtn1 = null;
    private Button countersignBtn2 = null;

    private Resources res = null;
    private LayoutInflater inflater = null;
    private EditText edit = null;
    private LinearLayout stepContainer = null;

    private Map<Long, UserInfo> contactsMap = null;

    /**
     * Flow idx of the work item's current step, 1-based and matching the row tags set in
     * genAndFillStep; stays 0 outside read mode, so no row counts as current.
     */
    private int currentFlowOrder = 0;
    /**
     * Starts at 0 and is only replaced in read mode; compared with selfUid to decide whether the
     * first step reads as sent by me.
     */
    private Long ownerIdOfWork = 0L;
    private Long selfUid = 0L;
    private String selfName = "";
    private List<WorkAction> workActions = new ArrayList<WorkAction>();
    private List<String> signMans = null; // 未签名的同事
    private List<String> signedMans = null; // 已经同意
    private List<String> unsignedMans = null; // 已经不同意

    /**
     * Copied from the parent fragment in initMemberVariable; the methods below only act for
     * MODE_PUBLISH or MODE_READ and leave the UI untouched for any other value.
     */
    private int mode = -1;
    private Tmpl tmpl = null;
    private Work work = null;

    /**
     * Selects the status suffix appended per name in genCountersignerStateStr.
     */
    private static final int COUNTERSIGN_TYPE_OF_SIGN = 2;
    private static final int COUNTERSIGN_TYPE_OF_SIGNED = 0;
    private static final int COUNTERSIGN_TYPE_OF_UNSIGNED = 1;

    /**
     * Selects which id list and delimiter genSendeeNameStr uses.
     */
    private static final int SENDEE_TYPE_OF_HOST = 0;
    private static final int SENDEE_TYPE_OF_COUNTERSIGN = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent check runs here, before any view exists, so a wrongly hosted fragment fails
        // at creation instead of later on a click.
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        if(!(getParentFragment() instanceof OnTmplHeaderFragListener)) {
            throw new RuntimeException("parent fragment does not implement OnTmplHeaderFragListener !");
        } else {
            this.onTmplHeaderFragListener = (OnTmplHeaderFragListener)getParentFragment();
        }
        // Only inflates and finds views; filling them waits for onActivityCreated, when the
        // parent's mode, template and work item can be read.
        return initComponents();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: genCom needs mode, tmpl and work loaded first, and setEditTextFocus must
        // run after genCom so the cursor lands after the prefilled title.
        initMemberVariable();
        genCom();
        setEditTextFocus();
    }

    public void onClick(View v) {
        // Only the two countersign buttons route here; each forwards an action type string to the
        // parent, which performs the sign and is expected to answer through notifySignSuccess.
        switch (v.getId()) {
            // 会签
            case R.id.bpmCountersignAreaBtn1:
                {
                    // 会签同意 或者 转同意
                    this.onTmplHeaderFragListener.doSign("NEXT_SIGN");
                    break;
                }
            // 会签
            case R.id.bpmCountersignAreaBtn2:
                {
                    // 会签不同意 只有首次的时候做
                    this.onTmplHeaderFragListener.doSign("NEXT_UNSIGN");
                    break;
                }
        }
    }

    public String getTmplName() {
        // Returns an empty string if called before onCreateView has found the title field.
        return edit != null ? edit.getText().toString() : "";
    }

    /**
     * Handles the result of a sign action. After agreeing, the whole button row (the parent of
     * button 1) is hidden. After disagreeing, button 1 is relabelled change to agree and the
     * disagree button stays visible but disabled, so the user can only switch to agreeing.
     */
    public void notifySignSuccess(String actionType, Work work) {
        if("NEXT_SIGN".equals(actionType)) {
            if(this.countersignBtn1 != null) {
                ((ViewGroup)this.countersignBtn1.getParent()).setVisibility(View.GONE);
            }
        } else if("NEXT_UNSIGN".equals(actionType)) {
            if(this.countersignBtn1 != null) {
                ((ViewGroup)this.countersignBtn1.getParent()).setVisibility(View.VISIBLE);
                this.countersignBtn1.setVisibility(View.VISIBLE);
                this.countersignBtn1.setText(getString(R.string.tmplHeaderFrag_changeToAgree));
                this.countersignBtn1.setOnClickListener(this);
            }
            if(this.countersignBtn2 != null) {
                this.countersignBtn2.setVisibility(View.VISIBLE);
                this.countersignBtn2.setEnabled(false);
            }
        }
        // The fresh lists must be installed before refreshing, because the refresh edits and
        // renders these lists.
        this.resetMemberVariableState(work);
        this.refreshCurrentCountersignerState(actionType);
    }

    private void initMemberVariable() {
        // Both casts throw if the fragment is hosted elsewhere; onCreateView already guaranteed
        // the parent implements the listener but not its concrete class.
        this.parentActivity = (BaseActivity)getActivity();
        this.parentFragment = (BpmTmplFragment)getParentFragment();
        this.contactsMap = BpmModel.getInstance().getUsers();
        this.res = this.parentActivity.getResources();
        this.selfUid = BpmModel.getInstance().getUid();
        this.selfName = BpmModel.getInstance().getUserName();
        this.mode = parentFragment.getMode();
        this.tmpl = parentFragment.getTmpl();

        // Only read mode has a work item; in publish mode work stays null and the progress fields
        // keep their defaults.
        if(BpmTmplFragment.MODE_READ == this.mode) {
            this.work = this.parentFragment.getWork();
            this.currentFlowOrder = this.work.getFidx();
            this.ownerIdOfWork = this.work.getSuid();
            this.workActions = this.work.getActions();
            this.signMans = this.work.getSignmans();
            this.signedMans = this.work.getSignedmans();
            this.unsignedMans = this.work.getUnsignedmans();
        }
    }

    /**
     * Replaces every list taken from the work item, so earlier local edits by
     * refreshCurrentCountersignerState are discarded.
     */
    private void resetMemberVariableState(Work work) {
        this.work = work;
        this.workActions = this.work.getActions();
        this.signMans = this.work.getSignmans();
        this.signedMans = this.work.getSignedmans();
        this.unsignedMans = this.work.getUnsignedmans();
    }

    private void refreshCurrentCountersignerState(String actionType) {
        // Looks up the current step's row by its Integer tag. If the row is missing, neither the
        // lists nor the text change.
        View currentFlowItemView = this.stepContainer.findViewWithTag(this.currentFlowOrder);
        if(currentFlowItemView != null) {
            TextView text = (TextView)currentFlowItemView.findViewById(R.id.bpmTmplStepStateContainer2text2);
            // Moves the user's own name between the agreed and disagreed lists locally, so the
            // text reflects the new vote.
            if("NEXT_SIGN".equals(actionType)) {
                // 同意
                this.unsignedMans.remove(this.selfName);
                this.signedMans.add(this.selfName);
            } else if("NEXT_UNSIGN".equals(actionType)) {
                // 不同意
                this.signedMans.remove(this.selfName);
                this.unsignedMans.add(this.selfName);
            }
            // Assumes the flow at list position currentFlowOrder - 1 is the one whose idx is
            // currentFlowOrder, the same numbering genAndFillStep uses for tags; e.g. current step
            // 3 reads flows.get(2).
            text.setText(this.genAllCountersignerStateStr(this.tmpl.getFlows().get(this.currentFlowOrder - 1)));
        }
    }

    private View initComponents() {
        // Inflated with no parent; onCreateView returns it and the framework attaches it.
        View v = inflater.inflate(R.layout.l_bpm_tmpl_header, null);
        this.edit = (EditText)v.findViewById(R.id.bpmHeaderEdit);
        this.stepContainer = (LinearLayout)v.findViewById(R.id.bpmHeaderStepContainer);
        return v;
    }

    private void setEditTextFocus() {
        // Only a new draft gets focus and the soft keyboard; in read mode the title is disabled by
        // genCom.
        if(this.mode == BpmTmplFragment.MODE_PUBLISH) {
            this.edit.requestFocus();
            // Puts the cursor at the end of the prefilled title, so typing continues after the
            // user's name.
            this.edit.setSelection(this.edit.getText() != null ? this.edit.getText().length() : 0);
            BpmUtil.showInputMethod(this.parentActivity, this.edit);
        }
    }

    private void genCom() {
        // Read mode needs both work and tmpl; if either is null nothing is filled, not even the
        // title.
        if(this.mode == BpmTmplFragment.MODE_PUBLISH && this.tmpl != null) {
            // 如果是新的，则取其模板名称
            this.edit.setText(this.tmpl.getName() + " - " + this.selfName);
            // 生成步骤说明
            genAndFillStep();
        } else if(BpmTmplFragment.MODE_READ == this.mode && this.work != null && this.tmpl != null) {
            // 取该工作的名称
            this.edit.setText(this.work.getName());
            // 该工作的名称不可修改
            this.edit.setEnabled(false);
            // Resource id 0 clears the background, so the locked title shows as plain text.
            this.edit.setBackgroundResource(0);
            // 生成流转状况
            genAndFillStep();
        }
    }

    private void genAndFillStep() {
        // Only reached with a null template when genCom is bypassed; it shows a toast and builds
        // no rows.
        if(tmpl == null) {
            Toast.makeText(parentActivity, getString(R.string.tmplHeaderFrag_readTmplFailed), Toast.LENGTH_SHORT).show();
            return;
        }
        List<Flow> flows = tmpl.getFlows();
        if(flows != null && flows.size() > 0) {
            int s = flows.size();
            // Example with three flows: rows tagged 1, 2, 3 are added with a divider after the
            // first two, giving row, divider, row, divider, row.
            for(int i = 0;i < s;i++) {
                Flow flow = flows.get(i);
                View itemView = inflater.inflate(R.layout.l_bpm_tmpl_step_item, this.stepContainer, false);
                ViewHolder holder = new ViewHolder(itemView);
                // 1-based tag so refreshCurrentCountersignerState can find the row by
                // currentFlowOrder.
                itemView.setTag(i + 1);
                this.stepContainer.addView(itemView);
                if(i != s - 1) {
                    View divider = inflater.inflate(R.layout.l_bpm_com_divider_normal, this.stepContainer, false);
                    this.stepContainer.addView(divider);
                }
                // Colors are set before values are filled; initItemValue only sets text,
                // visibility and badges.
                initTextColor(holder);
                initItemValue(i, holder, flow);
            }
        }
    }

    private void initTextColor(ViewHolder holder) {
        // Publish mode emphasises the step name and description; read mode greys them and
        // emphasises the host and countersigner lines instead.
        if (mode == BpmTmplFragment.MODE_PUBLISH) {
            holder.stepName.setTextColor(this.res.getColor(R.color.c333));
            holder.stepDesc.setTextColor(this.res.getColor(R.color.c333));
            holder.hostTitle.setTextColor(this.res.getColor(R.color.grey));
        } else if (BpmTmplFragment.MODE_READ == mode) {
            holder.stepName.setTextColor(this.res.getColor(R.color.grey));
            holder.stepDesc.setTextColor(this.res.getColor(R.color.grey));
            holder.hostTitle.setTextColor(this.res.getColor(R.color.c333));
            holder.hostDesc.setTextColor(this.res.getColor(R.color.c333));
            holder.countersignerTitle.setTextColor(this.res.getColor(R.color.c333));
            holder.countersignerDesc.setTextColor(this.res.getColor(R.color.c333));
        }
    }

    private void initItemValue(int index, ViewHolder holder, Flow flow) {
        // The badge number shows the list position plus 1, while read-mode logic matches on
        // flow.getIdx(); the two are assumed to agree.
        holder.order.setText(String.valueOf(index + 1));
        holder.stepName.setText(flow.getName());
        // 如果是新建视图
        if(mode == BpmTmplFragment.MODE_PUBLISH) {
            // 如果是第一步
            if(index == 0) {
                // In a new draft only the first step gets the marker and today's date, as the step
                // being submitted now.
                holder.stepTag.setVisibility(View.VISIBLE);
                holder.sendTime.setText(DateUtil.getStringFromDate(new Date(), "MM/dd"));
                ((View)holder.sendTime.getParent()).setVisibility(View.VISIBLE);
            }
            // 给出提示
            holder.hostDescArea.setVisibility(View.VISIBLE);
            // For a draft the host title area shows the flow's description as a hint rather than
            // handler names.
            holder.hostTitle.setText(flow.getDescription());
        } else if(BpmTmplFragment.MODE_READ == mode) {
            // 该节点的顺序
            int flowOrder = flow.getIdx();
            // 如果当前视图正处于当前工作的状态节点并且没有结束该工作（审批通过或者撤销），则显示标记
            if(flowOrder == currentFlowOrder) {
                // A work item that has finished (TERMINAL) or been cancelled shows no current-step
                // marker even though currentFlowOrder still points at a step.
                if(!"TERMINAL".equals(work.getAction())
                        && !"CANCEL".equals(work.getAction())) {
                    holder.stepTag.setVisibility(View.VISIBLE);
                }
            }
            // 生成处理时间
            genHandledTime(flow, holder.sendTime);
            // 如果是第一步
            if(index == 0) {
                // 生成草稿信息或者发起人信息
                if(ownerIdOfWork.equals(selfUid)
                        || (this.work != null && "DRAFT".equals(this.work.getAction()))) {
                    // The first step is the submitter's step: shown as sent by me for my own work
                    // or any draft, otherwise as sent by the owner. If the owner is not in the
                    // contacts map, the layout's default text stays.
                    holder.hostDescArea.setVisibility(View.VISIBLE);
                    holder.hostTitle.setText(getString(R.string.tmplHeaderFrag_ISent));
                } else {
                    holder.hostDescArea.setVisibility(View.VISIBLE);
                    UserInfo ownerOfWork = BpmModel.getInstance().getUsers().get(ownerIdOfWork);
                    if(ownerOfWork != null) {
                        holder.hostTitle.setText(String.format(getString(R.string.tmplHeaderFrag_sbSent), ownerOfWork.getName()));
                    }
                }
            } else {
                // 生成处理人状况
                holder.hostDescArea.setVisibility(View.VISIBLE);
                // Steps after the first show handler state; for the current step genSendeeStateStr
                // also sets the badge color.
                holder.hostTitle.setText(getString(R.string.tmplHeaderFrag_hostTitle));
                holder.hostDesc.setText(genSendeeStateStr(flow, holder.order));
                // 如果该节点是会签，则生成会签状况
                if(flow.getOption().isCountersign()) {
                    holder.countersignDescArea.setVisibility(View.VISIBLE);
                    holder.countersignerTitle.setText(getString(R.string.tmplHeaderFrag_countersignTitle));
                    holder.countersignerDesc.setText(genAllCountersignerStateStr(flow));
                    genHandledTime(flow, holder.countersignTime);
                }
                // 如果该节点是当前节点则生成签名按钮等
                if(flow.getIdx() == currentFlowOrder) {
                    // Sign buttons can only appear on the current step when it is not the first
                    // one, because the index 0 branch never reaches here.
                    dealWithSignStateChangeBtn(holder.countersignAreaBtn1, holder.countersignAreaBtn2);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void dealWithEndorseBtn(Button endorseBtn) {
        ((ViewGroup)endorseBtn.getParent()).setVisibility(View.VISIBLE);
        endorseBtn.setVisibility(View.VISIBLE);
        endorseBtn.setText(getString(R.string.tmplHeaderFrag_endorse));
        endorseBtn.setOnClickListener(this);
    }

    private void dealWithSignStateChangeBtn(Button countersignBtn1, Button countersignBtn2) {
        // The parent decides which buttons apply; the first-sign mode wins if both flags are true,
        // and with neither flag the buttons stay as the layout left them.
        boolean signMode = parentFragment.isInSignMode();
        boolean changeToAgreeSignMode = parentFragment.isInChangeToAgreeSignMode();
        this.countersignBtn1 = countersignBtn1;
        this.countersignBtn2 = countersignBtn2;
        if(signMode) {
            ((ViewGroup)countersignBtn1.getParent()).setVisibility(View.VISIBLE);
            countersignBtn1.setVisibility(View.VISIBLE);
            countersignBtn1.setText(getString(R.string.tmplHeaderFrag_agree));
            countersignBtn1.setOnClickListener(this);
            countersignBtn2.setVisibility(View.VISIBLE);
            countersignBtn2.setText(getString(R.string.tmplHeaderFrag_disagreed));
            countersignBtn2.setOnClickListener(this);
        } else if(changeToAgreeSignMode) {
            ((ViewGroup)countersignBtn1.getParent()).setVisibility(View.VISIBLE);
            countersignBtn1.setVisibility(View.VISIBLE);
            countersignBtn1.setText(getString(R.string.tmplHeaderFrag_changeToAgree));
            countersignBtn1.setOnClickListener(this);
        }
    }

    /**
     * Builds the handler text for one step and colors its order badge as a side effect. Without a
     * work item it returns an empty string.
     */
    private String genSendeeStateStr(Flow flow, TextView orderView) {
        String result = "";
        if(this.work != null) {
            // Default text is the flow's configured hosts; the current-step branch replaces it
            // when the work item lists actual handlers.
            result = genSendeeNameStr(flow, SENDEE_TYPE_OF_HOST);
            boolean inCurrentStep = flow.getIdx() == this.currentFlowOrder;
            // 该节点处于未处理节点
            if(inCurrentStep) {
                // 设置状态指示器
                orderView.setBackgroundResource(R.drawable.bpm_ico_badge_blue);

                List<Long> sendeeIds = this.work.getSendids();
                if(sendeeIds != null && sendeeIds.size() > 0) {
                    // 生成当前处理人信息
                    if(sendeeIds.contains(this.selfUid)) {
                        // If the user is among the current handlers they are shown as I, otherwise
                        // the first listed handler's name is used (empty if unknown). The suffix
                        // then says whether others are handling it too, e.g. three sendee ids give
                        // name plus the with-others suffix.
                        result = getString(R.string.tmplHeaderFrag_I);
                    } else {
                        UserInfo user = this.contactsMap.get(sendeeIds.get(0));
                        if(user != null) {
                            result = user.getName();
                        } else {
                            result = "";
                        }
                    }
                    if(sendeeIds.size() > 1) {
                        result += getString(R.string.tmplHeaderFrag_handlingWithOthers);
                    } else {
                        result += getString(R.string.tmplHeaderFrag_handling);
                    }
                }
            // 当前节点在历史步骤中
            } else {
                // For a past step, each non-ACTIVE action that left this step overwrites the text
                // and badge, so the last matching action in the list wins. If none match, the
                // configured host names remain and the badge keeps its layout default.
                List<WorkAction> workActions = this.workActions;
                for(WorkAction workAction : workActions) {
                    String actionType = workAction.getAction();
                    if("ACTIVE".equals(actionType)) continue;
                    int flowOrderOfWorkAction = workAction.getFidx();
                    if(flow.getIdx() == flowOrderOfWorkAction) {
                        UserInfo operator = this.contactsMap.get(workAction.getAuid());
                        // 生成该步骤的处理信息
                        result = (operator == null ? workAction.getAuid() : operator.getName())
                                + " " + WorkAction.getDescription(actionType)
                                + (workAction.getReason().length() > 0 ? " 原因："+ workAction.getReason() : "");
                        // 设定状态指示
                        // 通过
                        if ("TERMINAL".equals(actionType)) {
                            // Green marks an approved finish, red a return to an earlier step,
                            // blue any other handling.
                            orderView.setBackgroundResource(R.drawable.bpm_ico_badge_green);
                        }
                        // 打回
                        else if ("BCKFRONTIER".equals(actionType)) {
                            orderView.setBackgroundResource(R.drawable.bpm_ico_badge_red);
                        }
                        // 其他状态
                        else {
                            orderView.setBackgroundResource(R.drawable.bpm_ico_badge_blue);
                        }
                    }
                }
            }
        }
        return result;
    }

    private void genHandledTime(Flow flow, TextView timeView) {
        String result = "";
        // The current step shows when it was entered; past steps show the span from entry to exit.
        boolean inCurrentStep = flow.getIdx() == this.currentFlowOrder;
        // 该节点处于未处理节点
        if(inCurrentStep) {
            List<WorkAction> workActions = this.workActions;
            for(WorkAction action : workActions) {
                // Takes the first action that moved the work into this step. Example: entered on
                // date D at step 2 shows "D - ", the open dash marking an unfinished span; step 1
                // omits the dash. With no match, the text and its container are left unchanged.
                if(flow.getIdx() == action.getNfidx()) {
                    timeView.setText(DateUtil.getStringFromDate(DateUtil.getDateFromString(action.getCdate()), "MM/dd")
                                    + (this.currentFlowOrder > 1 ? " - " : ""));
                    ((View)timeView.getParent()).setVisibility(View.VISIBLE);
                    return;
                }
            }
        // 当前节点在历史步骤中
        } else {
            String endTime = "";
            String startTime = "";
            boolean history = false;
            // Scans all non-ACTIVE actions; the last action that entered this step sets the start
            // and the last that left it sets the end, and history records that the step was ever
            // entered.
            for(WorkAction workAction : this.workActions) {
                String actionType = workAction.getAction();
                if("ACTIVE".equals(actionType)) continue;
                if(flow.getIdx() == workAction.getNfidx()) {
                    startTime = workAction.getCdate();
                    history = true;
                }
                if(flow.getIdx() == workAction.getFidx()) {
                    endTime = workAction.getCdate();
                }
            }
            // Missing or unparsable dates become empty strings instead of failing the whole row.
            try {
                startTime = DateUtil.getStringFromDate(DateUtil.getDateFromString(startTime), "MM/dd");
            } catch (Exception e) {
                startTime = "";
            }
            try {
                endTime = DateUtil.getStringFromDate(DateUtil.getDateFromString(endTime), "MM/dd");
            } catch (Exception e) {
                endTime = "";
            }
            // 如果是第一步的流程，则用结束时间
            if(1 == flow.getIdx()) {
                result = endTime;
            } else if(1 < flow.getIdx() && history) {
                result = startTime + " - " + endTime;
            }
            timeView.setText(result);
            ((View)timeView.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the countersign line for a step. The current step uses the live lists from the work
     * item, past steps use the lists recorded on their actions, and the flow's configured
     * countersigners remain only when neither applies.
     */
    private String genAllCountersignerStateStr(Flow flow) {
        String result = "";
        int flowOrder = flow.getIdx();
        // 处理会签名称
        result = genSendeeNameStr(flow, SENDEE_TYPE_OF_COUNTERSIGN);
        // 当前状态节点
        if (flowOrder == this.currentFlowOrder) {
            // 已经判过
            List<String> judgedCountersignerNames = new ArrayList<String>();
            // 已经同意的人
            result = genCountersignerStateStr(judgedCountersignerNames, this.signedMans, COUNTERSIGN_TYPE_OF_SIGNED);
            // 已经不同意的人
            result += genCountersignerStateStr(judgedCountersignerNames, this.unsignedMans, COUNTERSIGN_TYPE_OF_UNSIGNED);
            // 正在会签的人
            result += genCountersignerStateStr(judgedCountersignerNames, this.signMans, COUNTERSIGN_TYPE_OF_SIGN);
        } else {
            List<WorkAction> workActions = this.workActions;
            // For a past step, each non-ACTIVE action that entered it rebuilds the text from
            // scratch, so the last such action wins.
            for(WorkAction workAction : workActions) {
                String actionType = workAction.getAction();
                if("ACTIVE".equals(actionType)) continue;
                if(flowOrder == workAction.getNfidx()) {
                    List<String> signMans = workAction.getSignmans();
                    List<String> signedMans = workAction.getSignedmans();
                    List<String> unsignedMans = workAction.getUnsignedmans();
                    int nextFlowOrder = workAction.getNfidx();
                    if(flowOrder == nextFlowOrder) {
                        result = "";
                        // 列出所有正在会签的人员并判断状态
                        for(String signMan : signMans) {
                            boolean found = false;
                            if(result.length() > 0) result += ", ";
                            // 判断是否已经同意
                            for(String signedMan : signedMans) {
                                if(signedMan.equals(signMan)) {
                                    result += signedMan + getString(R.string.tmplHeaderFrag_state_agreed);
                                    found = true;
                                    break;
                                }
                            }
                            // 如果没有发现，则判断是否已经不同意
                            if(!found) {
                                for(String unsignedMan : unsignedMans) {
                                    if(unsignedMan.equals(signMan)) {
                                        result += unsignedMan + getString(R.string.tmplHeaderFrag_state_disagreed);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // 如果没有发现，则是正准备会签
                            if(!found) {
                                result += signMan;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Appends each name not yet recorded in the shared judged list and records it, writing the
     * user's own name as I. The ", " separator only goes between names added in the same call, so
     * output from consecutive calls is joined by the trailing space alone.
     */
    private String genCountersignerStateStr(List<String> judgedCountersignerIds, List<String> mans, int signType) {
        String result = "";
        for(String name : mans) {
            if(!judgedCountersignerIds.contains(name)) {
                judgedCountersignerIds.add(name);
                if(result.length() > 0) result += ", ";
                if(name.equals(this.selfName)) {
                    result += getString(R.string.tmplHeaderFrag_I);
                } else {
                    result += name;
                }
                // 设定状态
                switch (signType) {
                    case COUNTERSIGN_TYPE_OF_SIGN:
                        result += getString(R.string.tmplHeaderFrag_state_countersigning) + " ";
                        break;
                    case COUNTERSIGN_TYPE_OF_SIGNED:
                        result += getString(R.string.tmplHeaderFrag_state_agreed) + " ";
                        break;
                    case COUNTERSIGN_TYPE_OF_UNSIGNED:
                        result += getString(R.string.tmplHeaderFrag_state_disagreed) + " ";
                        break;
                }
            }
        }
        return result;
    }

    private String genSendeeNameStr(Flow flow, int sendeeType) {
        List<Long> sendeeIds = null;
        String delimiter = "";
        if(SENDEE_TYPE_OF_HOST == sendeeType) {
            sendeeIds = flow.getSendids();
            delimiter = "/";
        } else if(SENDEE_TYPE_OF_COUNTERSIGN == sendeeType) {
            sendeeIds = flow.getSignids();
            delimiter = ",";
        }
        String result = "";
        if(sendeeIds != null && sendeeIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(Long sendeeId : sendeeIds) {
                if(sendeeId.equals(this.selfUid)) {
                    sb.append(sb.length() > 0 ? (delimiter + getString(R.string.tmplHeaderFrag_I)) : getString(R.string.tmplHeaderFrag_I));
                } else {
                    UserInfo user = BpmModel.getInstance().getUsers().get(sendeeId);
                    if(user != null) {
                        sb.append(sb.length() > 0 ? (delimiter + user.getName()) : user.getName());
                    }
                }
            }
            result = sb.toString();
        } else {
            result = getString(R.string.tmplHeaderFrag_determining);
        }
        return result;
    }

    /**
     * Looks up every sub-view of one step row once; a null row leaves all fields null, and callers
     * pass freshly inflated rows.
     */
    private class ViewHolder {

        TextView order = null;
        TextView stepName = null;
        TextView stepDesc = null;
        ImageView stepTag = null;

        TextView hostTitle = null;
        TextView hostDesc = null;
        TextView countersignerTitle = null;
        TextView countersignerDesc = null;
        TextView sendTime = null;
        TextView countersignTime = null;

        Button endorseAreaBtn = null;
        Button countersignAreaBtn1 = null;
        Button countersignAreaBtn2 = null;
        LinearLayout hostDescArea = null;
        LinearLayout countersignDescArea = null;
        LinearLayout countersignBtnArea = null;

        ViewHolder(View v) {
            if(v != null){
                this.order = (TextView)v.findViewById(R.id.bpmTmplStepOrder);
                this.stepName = (TextView)v.findViewById(R.id.bpmTmplStepName);
                this.stepDesc = (TextView)v.findViewById(R.id.bpmTmplStepDesc);
                this.stepTag = (ImageView)v.findViewById(R.id.bpmTmplStepTag);

                this.hostTitle = (TextView)v.findViewById(R.id.bpmTmplStepStateContainer1text1);
                this.hostDesc = (TextView)v.findViewById(R.id.bpmTmplStepStateContainer1text2);
                this.countersignerTitle = (TextView)v.findViewById(R.id.bpmTmplStepStateContainer2text1);
                this.countersignerDesc = (TextView)v.findViewById(R.id.bpmTmplStepStateContainer2text2);
                this.sendTime = (TextView)v.findViewById(R.id.bpmTmplSendTime);
                this.countersignTime = (TextView)v.findViewById(R.id.bpmTmplCountersignTime);

                this.endorseAreaBtn = (Button)v.findViewById(R.id.bpmEndorseAreaBtn);
                this.countersignAreaBtn1 = (Button)v.findViewById(R.id.bpmCountersignAreaBtn1);
                this.countersignAreaBtn2 = (Button)v.findViewById(R.id.bpmCountersignAreaBtn2);
                this.hostDescArea = (LinearLayout)v.findViewById(R.id.bpmTmplStepStateContainer1);
                this.countersignDescArea = (LinearLayout)v.findViewById(R.id.bpmTmplStepStateContainer2);
                this.countersignBtnArea = (LinearLayout)v.findViewById(R.id.bpmTmplStepCountersignBtnArea);
            }
        }

    }

    /**
     * Implemented by the parent fragment; onClick passes "NEXT_SIGN" for agree or change to agree
     * and "NEXT_UNSIGN" for disagree.
     */
    public static interface OnTmplHeaderFragListener {

        public void doSign(String actionType);

    }

}
