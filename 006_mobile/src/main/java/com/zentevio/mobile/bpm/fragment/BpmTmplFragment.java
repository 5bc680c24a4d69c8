/*
 * Shows a workflow form, either blank from a template so it can be published, or filled from an
 * existing work item so it can be read and handled. It then sends the work item back to the server
 * with a chosen action. onCreateView reads the arguments. onActivityCreated starts loading either
 * the template or the work item through the model singletons, and a successful result runs
 * genForm. genForm adds the header, leaved-message and footer child fragments and builds one
 * component view per template component. The child fragments call back through the three listener
 * interfaces: showFooterDetailFrag, doSendToNext, doSign and doHandleWork. doSendToNext, doSign
 * and doHandleWork end in sendWork, which runs buildParam to rewrite the shared work object from
 * the form state and then calls doSaveWork or doSignWork. The upload counter, the attachment list
 * and the value list are shared by the form, the attachment uploads and the send path, and a send
 * waits on or confirms against unfinished uploads.
 */
package com.zentevio.mobile.bpm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmAllWorksActivity;
import com.zentevio.mobile.bpm.custom.BpmCom;
import com.zentevio.mobile.bpm.custom.BpmComComboBox;
import com.zentevio.mobile.bpm.custom.BpmComDepartment;
import com.zentevio.mobile.bpm.custom.BpmComFormula;
import com.zentevio.mobile.bpm.domain.Attachment;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.Department;
import com.zentevio.mobile.bpm.domain.FlowOption;
import com.zentevio.mobile.bpm.domain.Message;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkAction;
import com.zentevio.mobile.bpm.domain.WorkVal;
import com.zentevio.mobile.bpm.domain.rt.AttachmentRT;
import com.zentevio.mobile.bpm.domain.rt.BpmFileRT;
import com.zentevio.mobile.bpm.domain.rt.TmplRT;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.model.AttachmentModel;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.TmplModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.BpmComFactory;
import com.zentevio.mobile.bpm.util.BpmComFormulaCollectionException;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.OnCallbackListener;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.library.component.ConfirmDlg;
import com.zentevio.mobile.library.component.UploadDlg;
import com.zentevio.mobile.library.fileupload.ErrorCb;
import com.zentevio.mobile.library.fileupload.FileUploader;
import com.zentevio.mobile.library.fileupload.InitCb;
import com.zentevio.mobile.library.fileupload.ProcessCb;
import com.zentevio.mobile.library.fileupload.StartCb;
import com.zentevio.mobile.library.fileupload.SuccessCb;
import com.zentevio.mobile.library.fileupload.UploadParam;
import com.zentevio.mobile.platform.FileUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.zentevio.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header, footer-detail and footer-button listener interfaces so those child
 * fragments can read the form state and start the send, sign, draft and other work actions on it.
 */
public class BpmTmplFragment extends BaseBpmFragment
        implements
            BpmTmplHeaderFragment.OnTmplHeaderFragListener,
            BpmTmplFooterDetailFrag.OnTmplFooterDetailFragListener,
            BpmTmplFooterBtnFrag.OnTmplFooterBtnListener {

    // log tag
    public static final String TAG = "BpmTmplFragment";

    /**
     * Bundle key for the display mode; it holds MODE_PUBLISH or MODE_READ and is read in
     * initComponents.
     */
    public static final String ARG_MODE = "mode";
    /**
     * Bundle key for the template id; loadTmpl uses it when the mode is MODE_PUBLISH.
     */
    public static final String ARG_TMPL_ID = "tmplId";
    /**
     * Bundle key for the work id; loadWorkDetail uses it when the mode is MODE_READ.
     */
    public static final String ARG_WORK_ID = "workId";

    /**
     * Publish mode shows an empty form built from a template, and every component in it can be
     * edited.
     */
    public static final int MODE_PUBLISH = 0;
    /**
     * Read mode shows an existing work item; its value is 1, so it differs from MODE_PUBLISH.
     */
    public static final int MODE_READ = MODE_PUBLISH + 1;

    /**
     * toastLoadErrorByCode joins this prefix to a status code to find a string resource by name;
     * for example, status 404 looks up "status_error_str_404".
     */
    private static final String STATUS_ERROR_STR_PREFIX = "status_error_str_";

    /**
     * Passed to showAlertViewOfOngoing to pick the "sending" text; it is used for every action
     * except DRAFT.
     */
    private static final int SEND_TO_NEXT_ONGOING = 0x0;
    /**
     * Passed to showAlertViewOfOngoing to pick the "saving" text; it is used only for the DRAFT
     * action.
     */
    private static final int SAVE_TO_DRAFT_ONGOING = 0x1;

    /**
     * Set in onActivityCreated. Every toast, dialog and loading alert goes through it, so it must
     * not be used before that callback.
     */
    BaseActivity parentActivity = null;
    private LayoutInflater inflater = null;

    /**
     * Holds the component views, each tagged with its component idx, which lets findViewWithTag
     * look up a component's view by idx.
     */
    private LinearLayout container = null;
    /**
     * Inflated and put at index 0 of container only when checkIfWarnNeeden finds a compulsory
     * component while the form is editable.
     */
    private TextView warningView = null;
    private LinearLayout attachmentArea = null;
    /**
     * Holds one row per attachment. Rows for local uploads are tagged with their upload id, so the
     * success and error callbacks can find them again.
     */
    LinearLayout attachmentItemContainer = null;
    private TextView addAttachment = null;
    private LinearLayout footerBtnArea = null;

    /**
     * Replaced by the loaded template in loadTmpl or loadWorkDetail; until then it is an empty
     * instance.
     */
    private Tmpl tmpl = new Tmpl();
    /**
     * Replaced by the loaded work item in read mode. buildParam rewrites its fields in place
     * before every send, and doSaveWork swaps in the saved copy after a save that leaves the
     * screen open.
     */
    Work work = new Work();
    /**
     * Copy of the work's action list taken at load time. buildParam sets the work's actions to
     * null, so BCKPREVIOUS reads its sender history from this copy.
     */
    private List<WorkAction> workActionsCache = new ArrayList<WorkAction>();
    // 表单所有组件的值
    private List<WorkVal> workValList = new ArrayList<WorkVal>();
    // 模板中的所有组件
    private List<Component> componentList = new ArrayList<Component>();
    // 当前流程步骤所有必填组件实例
    private List<BpmCom> requiredComViewList = new ArrayList<BpmCom>();
    // 当前流程步骤所有组件实例
    private List<BpmCom> comViewList = new ArrayList<BpmCom>();
    // 组件显示顺序
    private List<Integer> showOrderList = new ArrayList<Integer>();

    // 标志是否本账号产生，即自己发起/发送出来的工单
    private boolean sentBySelf = false;
    // 当前流位置
    private int currentFlowOrder = 0;

    // 发送/保存过程，显示的动态提示层
    AlertDialog ongoingDialog = null;

    /**
     * Counts attachment copies and uploads that have started but not finished. It is incremented
     * before each start and decremented in every success, error or delete path. While it is above
     * zero, a send either shows a toast or asks for confirmation first.
     */
    private AtomicInteger amountOfUploadingAttachment = new AtomicInteger(0);

    /**
     * This flag and the mode flags below are worked out once from the loaded work by the checkIf…
     * methods. In publish mode only editMode and sentBySelf are set.
     */
    private boolean cancelMode = false;
    private boolean editMode = false;
    private boolean msgMode = false;
    private boolean signMode = false;
    private boolean canChangeToAgreedSignMode = false;

    /**
     * Filled by doSendToNext from the footer detail fragment, and copied into the work by
     * buildParam for every action that is not a sign action.
     */
    private List<Long> sendeeIdList = new ArrayList<Long>();
    private List<String> sendeeNameList = new ArrayList<String>();

    // 从footer detail frag回填的属性
    private List<Long> countersignerIdList = new ArrayList<Long>();
    /**
     * Filled together with countersignerIdList by doSendToNext. Index i of each list refers to the
     * same person.
     */
    private List<String> countersignerNameList = new ArrayList<String>();
    /**
     * Next flow step chosen in the footer detail fragment; buildParam uses it as nfidx for START
     * and NEXT.
     */
    private int nextFlowOrderNum = 0;

    /**
     * Attachments that go out with the work. It is filled by the upload and copy callbacks and by
     * fillAttachmentContainer, and cleared when the container is refilled.
     */
    List<Attachment> attachmentList = new ArrayList<Attachment>();

    // 自己的用户id
    private Long selfUserId = 0L;

    // 记录点击的是哪一个选择部门com（由于有多个）
    private Long clickedDepartmentComId = null;

    /**
     * Obtained in onActivityCreated and released in onDetach. genComOfForm builds no views while
     * it is null.
     */
    private BpmComFactory comFactory = null;

    /**
     * Formula views gathered while the form is built. checkIfFormulaCalculating checks them for a
     * running calculation.
     */
    private List<BpmComFormula> formulaViewList = new ArrayList<BpmComFormula>();
    /**
     * Combo boxes that depend on a parent combo. Once all views exist, each one is registered with
     * its parent, which is found by father option idx.
     */
    private List<BpmComComboBox> associatingComboBoxViewList = new ArrayList<BpmComComboBox>();

    /**
     * Starts as publish and is replaced by the argument. doSaveWork switches it to read after a
     * save that keeps the screen open.
     */
    private int mode = MODE_PUBLISH;
    private Long tmplId = null;
    // Set when a load result arrives while not resumed, so it is loaded again in onResume.
    private boolean reloadOnResume = false;
    /**
     * A zero value means there is no work item. loadWorkDetail then shows a load error, and
     * attachments get wid 0.
     */
    Long workId = 0L;

    /**
     * Only inflates the layout and reads the arguments. Loading starts later, in
     * onActivityCreated, once the host activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugUtil.logInfo(TAG, "onCreate");
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        return initComponents();
    }

    /**
     * Caches the host activity, the component factory and the user id before loading, because the
     * load callbacks and genForm use all three. In either mode a cancelable loading alert is
     * shown, and cancelling it closes the current process.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugUtil.logInfo(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        parentActivity = (BaseActivity) getActivity();
        // Hides the loading alert registered under "login" before this fragment shows its own
        // alert under TAG.
        parentActivity.gapiHideLoadingAlert("login");
        comFactory = BpmComFactory.getInstance(parentActivity, BpmTmplFragment.this);
        selfUserId = BpmModel.getInstance().getUid();
        if (MODE_READ == mode) {
            parentActivity.gapiShowLoadingAlert(TAG, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    parentActivity.gapiProcClose();
                }
            });
            loadWorkDetail(workId);
        } else if (mode == MODE_PUBLISH) {
            parentActivity.gapiShowLoadingAlert(TAG, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    parentActivity.gapiProcClose();
                }
            });
            loadTmpl(tmplId);
        }
    }

    /**
     * A load result that arrived while the fragment was not resumed set reloadOnResume. The flag
     * is cleared first and the same load is started again, so the form is built only while the
     * screen is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            if (MODE_READ == mode) {
                loadWorkDetail(workId);
            } else {
                loadTmpl(tmplId);
            }
        }
    }

    /**
     * Clears the factory's context before detaching, so that views it creates later do not use the
     * detached activity.
     */
    @Override
    public void onDetach() {
        DebugUtil.logInfo(TAG, "onDettach");
        if (comFactory != null) {
            comFactory.clearContext();
        }
        super.onDetach();
    }

    /**
     * Handles the department picker started by departmentChooseListener with request code 911. The
     * picked ids come back as a Serializable Set in the "selected" extra. They are turned into
     * department names and written into the department component that was touched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 911 :
                    if (data != null) {
                        Set<Long> selectedDepartmentIdSet = null;
                        // Anything other than a Set in the extra is ignored, so a missing or
                        // wrongly typed result leaves the component unchanged.
                        if (data.getSerializableExtra("selected") != null
                                && data.getSerializableExtra("selected") instanceof Set) {
                            selectedDepartmentIdSet = (Set<Long>) data.getSerializableExtra("selected");
                        }
                        if (selectedDepartmentIdSet != null) {
                            Map<Long, Department> contactDepartmentMap = BpmModel.getInstance().getDepartments();
                            if (contactDepartmentMap != null) {
                                List<Department> contactDepartmentList = new ArrayList<Department>(
                                        contactDepartmentMap.values());
                                Set<String> selectedDepartmentNameSet = new LinkedHashSet<String>();
                                // Gets the touched component by the idx that the touch listener
                                // recorded, then clears the record so a later result cannot reach
                                // the wrong component.
                                View departmentView = container.findViewWithTag(clickedDepartmentComId);
                                clickedDepartmentComId = null;
                                for (Long departmentId : selectedDepartmentIdSet) {
                                    // Builds a probe Department that carries only the id. A match
                                    // therefore depends on Department.equals comparing ids.
                                    Department objForSearch = new Department();
                                    objForSearch.setId(departmentId);
                                    if (contactDepartmentList.contains(objForSearch)) {
                                        Department department = contactDepartmentList.get(contactDepartmentList
                                                .indexOf(objForSearch));
                                        if (!selectedDepartmentNameSet.contains(department.getName()))
                                            selectedDepartmentNameSet.add(department.getName());
                                    }
                                    // Set.toString gives "[Sales, HR]", and cutting the first and
                                    // last character leaves "Sales, HR". This runs inside the
                                    // loop, so the text is rewritten on each id, and after the
                                    // last id it holds every name found.
                                    String tmpValue = selectedDepartmentNameSet.toString();
                                    ((BpmComDepartment) departmentView).getEditText().setText(
                                            tmpValue.substring(1, tmpValue.length() - 1));

                                    // The ids are stored the same way, for example {3, 8} becomes
                                    // "3, 8", under the bpmDepartmentIdList tag of the component
                                    // view.
                                    tmpValue = selectedDepartmentIdSet.toString();
                                    departmentView.setTag(R.id.bpmDepartmentIdList,
                                            tmpValue.substring(1, tmpValue.length() - 1));
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the footer detail dialog only when no formula is calculating, the countersign rules of
     * checkIfCanGoOn allow going on, no required value is missing for NEXT and no attachment is
     * still uploading. Each failed check shows its own toast.
     */
    @Override
    public void showFooterDetailFrag(int buttonType) {
        if (checkIfFormulaCalculating()) {
            Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_formulaCalculating), Toast.LENGTH_SHORT)
                    .show();
        } else if (checkIfCanGoOn() && !checkIfRequiredLack("NEXT")) {
            if (isAnyAttachmentUploading()) {
                Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_attachmentUploading),
                        Toast.LENGTH_SHORT).show();
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Removes an earlier detail dialog with the same tag, so at most one is attached.
                Fragment prevFrag = getFragmentManager().findFragmentByTag("BpmTmplFooterDetailFrag");
                if (prevFrag != null) {
                    ft.remove(prevFrag);
                }
                ft.addToBackStack(null);
                Bundle param = new Bundle();
                param.putInt("mode", mode);
                param.putString("tmpl", tmpl.toJSONObject().toString());
                param.putInt("btnType", buttonType);
                // Runs buildParam with CONDITION before serializing the work. This puts the
                // current form values into the work and resets its countersign lists to the chosen
                // countersigners, so the detail dialog sees the current state.
                buildParam("CONDITION", false, "");
                param.putString("work", work.toJSONObject().toString());
                BpmTmplFooterDetailFrag newFragment = BpmTmplFooterDetailFrag.newInstance(param);
                newFragment.show(ft, "BpmTmplFooterDetailFrag");
                // Makes this fragment the dialog's target, which lets the dialog call doSendToNext
                // when the user confirms.
                newFragment.setTargetFragment(BpmTmplFragment.this, 0);
            }
        }
    }

    /**
     * Sign actions skip the sendee lists in buildParam and go through doSignWork; they never
     * finish the screen on their own.
     */
    @Override
    public void doSign(String actionType) {
        sendWork(actionType, true, false, false);
    }

    /**
     * Stores the choices from the detail dialog first, because buildParam reads them from the
     * fields and not from these arguments.
     */
    @Override
    public void doSendToNext(String actionType, List<Long> sendeeIdList, List<String> sendeeNameList,
            List<Long> countersignerIdList, List<String> countersignerNameList, int nextFlowStep, boolean saveToDraft) {
        this.sendeeIdList = sendeeIdList;
        this.sendeeNameList = sendeeNameList;
        this.countersignerIdList = countersignerIdList;
        this.countersignerNameList = countersignerNameList;
        nextFlowOrderNum = nextFlowStep;

        sendWork(actionType, false, false, saveToDraft);
    }

    /**
     * Runs the remaining actions (draft, terminate, cancel, send back and the sign variants). The
     * optional revokeResult carries a reason, and only its first element is used. finishSelf
     * closes the screen after a successful save.
     */
    @Override
    public void doHandleWork(final String actionType, final boolean finishSelf, final String... revokeResult) {
        if (checkIfFormulaCalculating()) {
            Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_formulaCalculating), Toast.LENGTH_SHORT)
                    .show();
        } else if ("TERMINAL".equals(actionType) && !checkIfCanGoOn()) {
        } else {
            // While uploads are unfinished, the action runs only after the user confirms.
            // Attachments that have not finished are not in attachmentList, so they are not sent.
            if (isAnyAttachmentUploading()) {
                final ConfirmDlg confirmDlg = ConfirmDlg.create(parentActivity);
                confirmDlg.setTitle(this.getString(R.string.tmplFrag_execOpWithAttachmentUploading))
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDlg.dismiss();
                                // NEXT_SIGN and NEXT_UNSIGN go through the sign request; every
                                // other action goes through the save request.
                                if ("NEXT_SIGN".equals(actionType) || "NEXT_UNSIGN".equals(actionType)) {
                                    sendWork(actionType, true, finishSelf, false, revokeResult);
                                } else {
                                    sendWork(actionType, false, finishSelf, false, revokeResult);
                                }
                            }
                        }).setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDlg.dismiss();
                            }
                        }).show();
            } else {
                if ("NEXT_SIGN".equals(actionType) || "NEXT_UNSIGN".equals(actionType)) {
                    sendWork(actionType, true, finishSelf, false, revokeResult);
                } else {
                    sendWork(actionType, false, finishSelf, false, revokeResult);
                }
            }
        }
    }

    /**
     * True while at least one attachment copy or upload has started and neither finished nor been
     * removed.
     */
    public boolean isAnyAttachmentUploading() {
        boolean result = false;
        if (amountOfUploadingAttachment.get() > 0) {
            result = true;
        }
        return result;
    }

    public boolean isInCancelMode() {
        return cancelMode;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    public boolean isSentBySelf() {
        return sentBySelf;
    }

    public boolean isInSignMode() {
        return signMode;
    }

    public boolean isInChangeToAgreeSignMode() {
        return canChangeToAgreedSignMode;
    }

    /**
     * Blank means no component view reports a value. An empty comViewList, such as a template
     * without components, counts as blank.
     */
    public boolean isFormBlank() {
        boolean isBlank = true;
        for (BpmCom comView : comViewList) {
            if (!comView.isEmpty()) {
                isBlank = false;
                break;
            }
        }
        return isBlank;
    }

    /**
     * Copies each component view's current value into its WorkVal, matched by component idx.
     * Components that have no view keep the init value stored in genComOfForm. The returned list
     * is a read-only view over workValList, so later changes to the fields show through it.
     */
    public List<WorkVal> collectComValue() {
        for (BpmCom comView : comViewList) {
            String comValue = "0";
            try {
                comValue = comView.collectValue();
            } catch (BpmComFormulaCollectionException ex) {
                // 公式组件值收集出错时使用默认值 0
                comValue = "0";
            }
            // If no WorkVal has this idx, modifyElementOfList does nothing and the value is
            // dropped.
            modifyElementOfList(workValList, comView.getComponent().getIdx(), comValue);
        }
        return Collections.unmodifiableList(workValList);
    }

    /**
     * Saves as draft and closes the screen after success. The required-field check does not block
     * DRAFT.
     */
    public void doSaveToDraft() {
        this.doHandleWork("DRAFT", true);
    }

    public int getMode() {
        return this.mode;
    }

    public Tmpl getTmpl() {
        return tmpl;
    }

    public Work getWork() {
        return work;
    }

    /** initialize UI components */
    private View initComponents() {
        View v = inflater.inflate(R.layout.l_bpm_tmpl, null);
        container = (LinearLayout) v.findViewById(R.id.bpmTmplContainer);
        attachmentArea = (LinearLayout) v.findViewById(R.id.bpmAttachmentArea);
        attachmentItemContainer = (LinearLayout) v.findViewById(R.id.bpmAttachmentItemContainer);
        addAttachment = (TextView) v.findViewById(R.id.bpmAddAttach);
        footerBtnArea = (LinearLayout) v.findViewById(R.id.bpmTmplFooterBtnFrag);

        if (getArguments() != null) {
            Bundle args = getArguments();
            tmplId = args.getLong(ARG_TMPL_ID);
            workId = args.getLong(ARG_WORK_ID);
            mode = args.getInt(ARG_MODE);
        }

        return v;
    }

    /**
     * Loads a work item together with its template and display order. On success the mode flags
     * are worked out in a set order and the form is built. A zero id shows the error at once
     * without a request.
     */
    private void loadWorkDetail(Long workId) {
        DebugUtil.logDebug(TAG, "loadWorkDetail: workId: " + workId);
        if (workId == 0L) {
            parentActivity.gapiHideLoadingAlert(TAG);
            toastLoadError();
        } else {
            WorkModel.getInstance().loadWork(workId, new HcAsyncTaskPostExe<WorkRT>() {
                @Override
                protected void ok(WorkRT data) {
                    DebugUtil.logDebug(TAG, "loadWorkDetail: result: " + data);
                    // Results arriving after the fragment stopped being resumed are dropped and
                    // loaded again on resume, so no views are built while the screen is not in front.
                    if (!isResumed()) {
                        DebugUtil.logInfo(TAG, "loadWorkDetail: omit the successful result of work");
                        reloadOnResume = true;
                    } else {
                        // A response without a work or a template cannot build a form, so it is
                        // handled like a load error.
                        if (data == null || data.getWork() == null || data.getTmpl() == null) {
                            parentActivity.gapiHideLoadingAlert(TAG);
                            toastLoadError();
                        } else {
                            // The order matters. currentFlowOrder must be set before the checkIf…
                            // calls, because checkIfInEditMode and checkIfInMsgMode read it, and
                            // all the flags must be set before genForm, which uses them to choose
                            // editable views and footer buttons.
                            work = data.getWork();
                            tmpl = data.getTmpl();
                            showOrderList = data.getShoworder();
                            workActionsCache = work.getActions();
                            tmplId = tmpl.getTmplid();
                            componentList = tmpl.getComponents();
                            currentFlowOrder = work.getFidx();
                            cancelMode = checkIfInCancelMode();
                            editMode = checkIfInEditMode();
                            msgMode = checkIfInMsgMode();
                            signMode = checkIfInSignMode();
                            canChangeToAgreedSignMode = checkIfInChangeToAgreeSignMode();
                            sentBySelf = checkIfSentBySelf();
                            genForm();
                            parentActivity.gapiHideLoadingAlert(TAG);
                        }
                    }
                }

                // Server errors received while not resumed are also deferred, so the request is
                // repeated on resume and not shown now.
                @Override
                protected void statusCodeErr(ZentevioRestapiRes<WorkRT> ret) {
                    DebugUtil.logError(TAG, "loadWorkDetail: loading work with status code error: " + ret);
                    if (!isResumed()) {
                        DebugUtil.logInfo(TAG, "loadWorkDetail: omit the wrong result of tmpl");
                        reloadOnResume = true;
                    } else {
                        parentActivity.gapiHideLoadingAlert(TAG);
                        toastLoadErrorByCode(ret.getStatus());
                    }
                }

                // On a transport or parsing failure the httpCode and exception are only logged;
                // the user sees the generic load error.
                @Override
                protected void ohterErr(int httpCode, Exception e) {
                    DebugUtil.logError(TAG,
                            "loadWorkDetail: loading work with other error, httpCode: " + httpCode + "exception: "
                                    + (e != null ? e.getMessage() : ""));
                    if (isResumed()) {
                        parentActivity.gapiHideLoadingAlert(TAG);
                        toastLoadError();
                    } else {
                        reloadOnResume = true;
                    }
                }
            });
        }
    }

    /**
     * Loads a blank template for publishing. Only editMode and sentBySelf are worked out here, and
     * both come out true in publish mode; the cancel, message and sign flags stay false.
     */
    private void loadTmpl(Long tmplId) {
        DebugUtil.logDebug(TAG, "loadTmpl: tmplId: " + tmplId);
        if (tmplId == null) {
            parentActivity.gapiHideLoadingAlert(TAG);
            toastLoadError();
        } else {
            TmplModel.getInstance().loadTmpl(tmplId, new HcAsyncTaskPostExe<TmplRT>() {
                @Override
                protected void ok(TmplRT data) {
                    DebugUtil.logDebug(TAG, "loadTmpl: result: " + data);
                    if (!isResumed()) {
                        DebugUtil.logInfo(TAG, "loadTmpl: omit the successful result of tmpl");
                        reloadOnResume = true;
                    } else {
                        // A missing template in the response counts as a load failure, and the
                        // loading alert is hidden so the screen is not left blocked.
                        if (data == null || data.getTmpl() == null) {
                            parentActivity.gapiHideLoadingAlert(TAG);
                            toastLoadError();
                        } else {
                            tmpl = data.getTmpl();
                            componentList = tmpl.getComponents();
                            showOrderList = data.getShoworder();
                            editMode = checkIfInEditMode();
                            sentBySelf = checkIfSentBySelf();
                            genForm();
                            parentActivity.gapiHideLoadingAlert(TAG);
                        }
                    }
                }

                @Override
                protected void statusCodeErr(ZentevioRestapiRes<TmplRT> ret) {
                    DebugUtil.logError(TAG, "loadTmpl: loading tmpl with status code error, result: " + ret);
                    if (!isResumed()) {
                        DebugUtil.logInfo(TAG, "loadTmpl: omit the wrong result of tmpl");
                        reloadOnResume = true;
                    } else {
                        parentActivity.gapiHideLoadingAlert(TAG);
                        toastLoadErrorByCode(ret.getStatus());
                    }
                }

                @Override
                protected void ohterErr(int httpCode, Exception e) {
                    DebugUtil.logError(TAG,
                            "loadTmpl: loading tmpl with other error, httpCode: " + httpCode + "ex: "
                                    + (e != null ? e.getMessage() : ""));
                    if (isResumed()) {
                        parentActivity.gapiHideLoadingAlert(TAG);
                        toastLoadError();
                    } else {
                        reloadOnResume = true;
                    }
                }
            });
        }
    }

    /**
     * Picks the template or the work wording from the mode, so read mode reports a work load
     * failure.
     */
    private void toastLoadError() {
        String result = getString(R.string.load_tmpl_error);
        if (MODE_READ == mode) {
            result = getString(R.string.load_work_error);
        }
        Toast.makeText(parentActivity, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource named after the status code, or the generic error when there is no
     * such resource. A null, zero or negative code shows no toast at all.
     */
    private void toastLoadErrorByCode(Integer statusCode) {
        if (statusCode != null && statusCode > 0) {
            Resources res = parentActivity.getResources();
            int id = res.getIdentifier(STATUS_ERROR_STR_PREFIX + statusCode, "string", parentActivity.getPackageName());
            if (id == 0) {
                toastLoadError();
                return;
            }
            String result = res.getString(id);
            Toast.makeText(parentActivity, result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True in two cases. First: the current user started the work, is the acting user, the step
     * idx is 3 and the action is neither CANCEL nor TERMINAL_EXCEPTION. Second: the current user
     * started the work, it was sent back to step 1 with BCKFRONTIER, and the starter is among its
     * sendees.
     */
    private boolean checkIfInCancelMode() {
        return (work.getSuid().equals(BpmModel.getInstance().getUid())
                && !work.getAction().equals("CANCEL") && !work.getAction().equals("TERMINAL_EXCEPTION")
                && work.getIdx() == 3 && work.getAuid().equals(BpmModel.getInstance().getUid())) || (
                work.getSuid().equals(BpmModel.getInstance().getUid()) &&
                work.getAction().equals("BCKFRONTIER") && work.getFidx() == 1
                && work.getSendids().contains(work.getSuid()));
    }

    /**
     * Publish mode is always editable. In read mode, past step 0 and not ended by
     * TERMINAL_EXCEPTION, the user can edit only if listed as a sendee. At step 0 the user can
     * edit only as the author of the first recorded action while the work is neither TERMINAL nor
     * TERMINAL_EXCEPTION. For example, a draft at fidx 0 whose first action is the user's own is
     * editable.
     */
    private boolean checkIfInEditMode() {
        boolean editable = false;
        if (mode == MODE_PUBLISH) {
            editable = true;
        } else if (MODE_READ == mode) {
            // 如果是已经发起的工单
            if (currentFlowOrder > 0 && !"TERMINAL_EXCEPTION".equals(work.getAction())) {
                // 判断是否当前登录账号在发送列表（即需要执行操作的账号是否是当前账号）
                editable = work.getSendids().contains(selfUserId);
            }
            else {
                // This branch is also reached for TERMINAL_EXCEPTION past step 0. The
                // currentFlowOrder == 0 test then fails, so the form stays read-only.
                if (currentFlowOrder == 0 && work.getActions().size() > 0) {
                    // 判断是否是发起工单人员（即是否是当前账号发起了工单）
                    if (work.getActions().get(0).getAuid().equals(selfUserId)
                            && !"TERMINAL_EXCEPTION".equals(work.getAction())
                            && !"TERMINAL".equals(work.getAction())) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }

    /**
     * In read mode the author of the first recorded action counts as the sender. The action list
     * must not be empty, or get(0) throws IndexOutOfBoundsException.
     */
    private boolean checkIfSentBySelf() {
        boolean senderIsMine = false;
        if (mode == MODE_PUBLISH) {
            senderIsMine = true;
        } else if (MODE_READ == mode) {
            senderIsMine = work.getActions().get(0).getAuid().equals(selfUserId);
        }
        return senderIsMine;
    }

    /**
     * The user may leave messages when they started the work or, past step 0, when they are a
     * sendee or a countersigner of an active action. An active action is NEXT, NEXT_SIGN,
     * NEXT_UNSIGN or START. TERMINAL_EXCEPTION always turns this off.
     */
    private boolean checkIfInMsgMode() {
        boolean result = false;
        if (MODE_READ == mode) {
            if ("TERMINAL_EXCEPTION".equals(work.getAction())) {
                result = false;
            } else if (work.getSuid().equals(selfUserId)) {
                result = true;
            } else {
                if (currentFlowOrder > 0) {
                    if (work.getSendids() != null && work.getSendids().contains(selfUserId)) {
                        result = true;
                    }
                    if (work.getSignids() != null
                            && work.getSignids().contains(selfUserId)
                            && ("NEXT".equals(work.getAction())
                                    || "NEXT_SIGN".equals(work.getAction())
                                    || "NEXT_UNSIGN".equals(work.getAction()) || "START".equals(work.getAction()))) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The user is in sign mode when listed as a countersigner of an active action and not yet in
     * the unsigned or signed lists. Later checks override earlier ones, so having voted already
     * always wins.
     */
    private boolean checkIfInSignMode() {
        boolean result = false;
        if (MODE_READ == mode) {
            if (work.getSignids() != null
                    && work.getSignids().contains(selfUserId)
                    && ("NEXT".equals(work.getAction())
                            || "NEXT_SIGN".equals(work.getAction())
                            || "NEXT_UNSIGN".equals(work.getAction()) || "START".equals(work.getAction()))) {
                result = true;
            }
            if (work.getUnsignedids() != null && work.getUnsignedids().contains(selfUserId)) {
                result = false;
            }
            if (work.getSignedids() != null && work.getSignedids().contains(selfUserId)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True only when the user is in the unsigned list and not in the signed list. Being in the
     * signed list always overrides.
     */
    private boolean checkIfInChangeToAgreeSignMode() {
        boolean result = false;
        if (MODE_READ == mode) {
            if (work.getSignids() != null
                    && work.getSignids().contains(selfUserId)
                    && ("NEXT".equals(work.getAction())
                            || "NEXT_SIGN".equals(work.getAction())
                            || "NEXT_UNSIGN".equals(work.getAction()) || "START".equals(work.getAction()))) {
                result = false;

            }
            if (work.getUnsignedids() != null && work.getUnsignedids().contains(selfUserId)) {
                result = true;
            }
            if (work.getSignedids() != null && work.getSignedids().contains(selfUserId)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks the countersign rule of the current flow step before the work moves on. Flows are
     * numbered from 1 in fidx, so step n reads flows[n - 1] and step 0 reads flows[0]. Publish
     * mode and step 0 always pass.
     */
    private boolean checkIfCanGoOn() {
        boolean result = true;
        if (mode != MODE_PUBLISH && work.getFidx() >= 1) {
            if (MODE_READ == mode) {
                FlowOption currentFlowOption = tmpl.getFlows().get(currentFlowOrder == 0 ? 0 : currentFlowOrder - 1)
                        .getOption();
                String countersignType = currentFlowOption.getCountersignType();
                // ANY needs no countersign votes; this branch and any unknown type leave the
                // result true.
                if ("ANY".equals(countersignType)) {
                } else {
                    List<String> signManNames = work.getSignmans();
                    List<String> signedManNames = work.getSignedmans();
                    if (signManNames.size() == 0) {
                        // 没有会签人时可以继续发送
                    } else if ("ONE".equals(countersignType)) {
                        // ONE needs at least one signed name. When no one has signed, a long toast
                        // explains why and the work cannot go on.
                        if (signedManNames.size() == 0) {
                            Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_atLeaseOneCountersignAgree),
                                    Toast.LENGTH_LONG).show();
                            result = false;
                        }
                    } else if ("ALL".equals(countersignType)) {
                        // ALL collects every countersigner whose name is not in the signed list,
                        // once each. For example, signers [A, B, C] with signed [B] give [A, C].
                        List<String> unsignedManNames = new ArrayList<String>();
                        for (String signManName : signManNames) {
                            boolean found = false;
                            for (String signedManName : signedManNames) {
                                if (signedManName.equals(signManName)) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found && !unsignedManNames.contains(signManName)) {
                                unsignedManNames.add(signManName);
                            }
                        }
                        if (unsignedManNames.size() > 0) {
                            result = false;
                            StringBuilder sb = new StringBuilder();
                            for (String name : unsignedManNames) {
                                // Each name is prefixed with "、" and substring(1) drops the first
                                // one, so [A, C] becomes "A、C" in the message.
                                sb.append("、").append(name);
                            }
                            Toast.makeText(parentActivity,
                                    String.format(this.getString(R.string.tmplFrag_needSbCountersignAgree),
                                            sb.substring(1)), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A formula view counts as busy while its isFormulaCalculating tag is Boolean true. A missing
     * tag counts as idle.
     */
    private boolean checkIfFormulaCalculating() {
        boolean result = false;
        if (formulaViewList != null && formulaViewList.size() > 0) {
            for (BpmComFormula formulaView : formulaViewList) {
                if (formulaView != null) {
                    if (formulaView.getTag(R.bool.isFormulaCalculating) != null
                            && (Boolean) formulaView.getTag(R.bool.isFormulaCalculating)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true, after a toast naming the first empty component, when an action that needs
     * values hits an empty required component. START, NEXT, TERMINAL and CONDITION need values.
     * Other actions such as DRAFT, CANCEL or the send-back actions are never blocked here.
     */
    private boolean checkIfRequiredLack(String actionType) {
        boolean result = true;
        if (requiredComViewList != null && requiredComViewList.size() > 0) {
            if ("START".equals(actionType) || "NEXT".equals(actionType)
                    || "TERMINAL".equals(actionType)
                    || "CONDITION".equals(actionType)) {
                boolean lack = false;
                String nameOfLack = null;
                for (BpmCom comView : requiredComViewList) {
                    if (comView.isEmpty()) {
                        lack = true;
                        nameOfLack = comView.getComponent().getName();
                        break;
                    }
                }
                if (lack) {
                    Toast.makeText(parentActivity, String.format(this.getString(R.string.tmplFrag_isRequired), nameOfLack), Toast.LENGTH_SHORT).show();
                    return result;
                }
            }
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the screen in a fixed order: header, messages, components, attachments, footer. The
     * attachment and footer steps read the editMode and sentBySelf flags set before this call.
     */
    private void genForm() {
        if ((mode == MODE_PUBLISH && tmpl == null)
                || (MODE_READ == mode
                && tmpl == null
                && work == null)) {
            return;
        }
        dealWithHeaderArea();
        dealWithLeaveMessageArea();
        dealWithComArea();
        dealWithAttachmentArea();
        dealWithFooterArea();
    }

    /**
     * Adds the header fragment with an asynchronous commit. buildParam later finds it by container
     * id to read the template name, so it must exist before any send.
     */
    private void dealWithHeaderArea() {
        BpmTmplHeaderFragment tmplHeaderFrag = new BpmTmplHeaderFragment();
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.add(R.id.bpmTmplHeaderFrag, tmplHeaderFrag);
        ft.commit();
    }

    /**
     * Publish mode always gets buttons. Read mode gets them when the work is not
     * TERMINAL_EXCEPTION and the user started it and its action is START, NEXT, BCKPREVIOUS or
     * CANCEL; or it was sent back to the starter; or the user is a sendee or countersigner; or it
     * is a draft. Otherwise the area is hidden.
     */
    private void dealWithFooterArea() {
        BpmTmplFooterBtnFrag tmplFooterBtnFrag = null;
        if (mode == MODE_PUBLISH) {
            tmplFooterBtnFrag = new BpmTmplFooterBtnFrag();
        } else if (MODE_READ == mode) {
            String workAction = work.getAction();
            if (((sentBySelf && ("START".equals(workAction) || "NEXT".equals(workAction)
                    || "BCKPREVIOUS".equals(workAction) || "CANCEL".equals(workAction))) || "BCKFRONTIER".equals(workAction) ||
                    work.getSendids().contains(selfUserId) || "DRAFT".equals(workAction)
                    || work.getSignids().contains(selfUserId))
                    && !"TERMINAL_EXCEPTION".equals(workAction)) {
                tmplFooterBtnFrag = new BpmTmplFooterBtnFrag();
            }
        }
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        if (tmplFooterBtnFrag != null) {
            ft.add(R.id.bpmTmplFooterBtnFrag, tmplFooterBtnFrag);
        } else {
            footerBtnArea.setVisibility(View.GONE);
        }
        // The transaction is committed even when nothing was added, which commits an empty
        // transaction.
        ft.commit();
    }

    /**
     * Read mode only. Messages are handed to the message fragment as a JSON string built with
     * Gson, together with the message-mode flag, the work id and the current step; with no
     * messages an empty string is passed.
     */
    private void dealWithLeaveMessageArea() {
        if (MODE_READ == mode) {
            String msgListStr = "";
            if (work != null && work.getMessages() != null) {
                msgListStr = MobileJsonUtil.getGson().toJson(work.getMessages(), new TypeToken<List<Message>>() {
                }.getType());
            }
            Bundle param = new Bundle();
            param.putBoolean("inMsgMode", msgMode);
            param.putString("msgList", msgListStr);
            param.putLong("wid", work.getWid());
            param.putInt("fidx", currentFlowOrder);
            BpmTmplLeavedMessageFrag leavedMessageFrag = new BpmTmplLeavedMessageFrag();
            leavedMessageFrag.setArguments(param);
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.add(R.id.bpmTmplLeavedMessageFrag, leavedMessageFrag, "BpmTmplLeavedMessageFrag");
            ft.commit();
        }
    }

    /**
     * 按照comIdOrderList重新排序componentList
     * 
     * @param componentList
     * @param comIdOrderList
     */
    private void reorderCom(List<Component> componentList, List<Integer> comIdOrderList) {
        if (componentList == null || componentList.size() == 0 || comIdOrderList == null
                || comIdOrderList.size() == 0) {
            return;
        }
        List<Component> tempList = new ArrayList<Component>();
        for (int i = 0, s = comIdOrderList.size(); i < s; i++) {
            int cid = comIdOrderList.get(i);
            Component com = new Component();
            com.setIdx((long) cid);
            int index = componentList.indexOf(com);
            if (index != -1) {
                tempList.add(componentList.get(index));
            }
        }
        componentList.clear();
        componentList.addAll(tempList);
    }

    /**
     * Views must exist before values are filled in, because fillComOfForm finds them by tag.
     */
    private void dealWithComArea() {
        genComOfForm();
        fillComOfForm();
    }

    /**
     * 依次创建表单组件：
     * <ul>
     * <li>1、按显示顺序创建组件并加入容器，收集公式组件和联动下拉框</li>
     * <li>2、容器增加警告文本框（如果有必填组件的话）</li>
     * <li>3、设置公式组件以监听其他组件的变化</li>
     * <li>4、设置联动下拉框以监听其父下拉框</li>
     * </ul>
     */
    private void genComOfForm() {
        if (componentList == null || componentList.size() == 0 || comFactory == null) {
            return;
        }
        reorderCom(componentList, showOrderList);
        for (Iterator<Component> iterator = componentList.iterator(); iterator.hasNext();) {
            Component com = iterator.next();
            Long cid = com.getIdx();
            String name = com.getName();
            String type = com.getType();
            String initValue = com.getInit();
            String valueForAdd = initValue;
            addToWorkValList(cid, name, type, valueForAdd);
            // These six types get their value automatically, so they get no view when
            // Component.checkIfEditableCurrently says they cannot be edited at this step.
            if ("NOWDATE".equals(type) || "NOWDATETIME".equals(type) ||
                    "USER".equals(type) || "PSTN".equals(type) ||
                    "DEPT".equals(type) || "AUTO".equals(type)) {
                if (!Component.checkIfEditableCurrently(com, work, editMode))
                    continue;
            }
            BpmCom bpmCom = comFactory.createCom(com);
            if (bpmCom != null) {
                comViewList.add(bpmCom);
                // The view is added under its component idx tag, which the lookup just below and
                // later lookups by idx depend on.
                container.addView((View) bpmCom);
                if ("FORMULA".equals(type)) {
                    formulaViewList.add((BpmComFormula) bpmCom);
                }
                if ("DEPARTMENT".equals(type)) {
                    ((BpmComDepartment) bpmCom).getEditText().setOnTouchListener(departmentChooseListener);
                }
                if ("COMBO".equals(type)) {
                    if (((BpmComComboBox) bpmCom).isAssociating()) {
                        associatingComboBoxViewList.add((BpmComComboBox) bpmCom);
                    }
                }
            }
            // Sets the view's state from three facts: a work id of 0 (a new work), whether the
            // component can be edited at this step, and whether it is compulsory.
            View comView = container.findViewWithTag(com.getIdx());
            if (comView != null)
                ((BpmCom) comView).changeSelf(work.getWid() == 0L, Component.checkIfEditableCurrently(com, work,
                        editMode), com.getCompulsory());
        }
        // The warning is added only after the loop, at index 0, so it sits above every component.
        checkIfWarnNeeden();
        for (Iterator<BpmComFormula> iterator = formulaViewList.iterator(); iterator.hasNext();) {
            BpmComFormula formula = iterator.next();
            // Formula observers are registered only after every view exists, so a formula can find
            // the components it watches in container.
            formula.setObservation(componentList, container, this);
        }
        for (Iterator<BpmComComboBox> iterator = associatingComboBoxViewList.iterator(); iterator.hasNext();) {
            BpmComComboBox associating = iterator.next();
            // The parent combo is found by the child's father option idx and must be present in
            // container, or setObservation is called on null.
            BpmComComboBox parent = (BpmComComboBox) container.findViewWithTag(associating.getComponent()
                    .getFatherOptIdx());
            parent.setObservation(associating);
        }
    }

    /**
     * Puts one warning view at the top when the form can be edited and any component is
     * compulsory, whatever its flow settings. It returns whether it did so.
     */
    private boolean checkIfWarnNeeden() {
        boolean isWarnNeeden = false;
        if (!editMode)
            return isWarnNeeden;
        Iterator<Component> iterator;
        for (iterator = componentList.iterator(); iterator.hasNext();) {
            Component com = iterator.next();
            if (com.getCompulsory()) {
                isWarnNeeden = true;
                warningView = (TextView) inflater.inflate(R.layout.l_bpm_tmpl_warning, container, false);
                container.addView(warningView, 0);
                break;
            }
        }
        return isWarnNeeden;
    }

    /**
     * Value order for each view: the component's init value, then defval for AUTO components, then
     * in read mode the server value with the same cidx. Only components that can be edited at the
     * current step and are compulsory join requiredComViewList.
     */
    private void fillComOfForm() {
        if (componentList == null || componentList.size() == 0) {
            return;
        }
        List<WorkVal> workValListFromServer = null;
        if (MODE_READ == mode) {
            // In read mode work.getWorkvals() must not be null, because indexOf is called on it
            // for each component.
            workValListFromServer = work.getWorkvals();
        }
        Iterator<Component> iterator;
        for (iterator = componentList.iterator(); iterator.hasNext();) {
            Component com = iterator.next();
            View comView = container.findViewWithTag(com.getIdx());
            if (comView == null) {
                continue;
            }
            if (comView instanceof BpmCom) {
                String comValue = com.getInit();
                if ("AUTO".equals(com.getType())) {
                    comValue = com.getDefval();
                }
                if (MODE_READ == mode) {
                    WorkVal tmp = new WorkVal();
                    tmp.setCidx(com.getIdx());
                    int index = workValListFromServer.indexOf(tmp);
                    if (index != -1) {
                        WorkVal workValFromServer = workValListFromServer.get(index);
                        comValue = workValFromServer.getValue();
                    }
                }
                // 必填控件
                if (Component.isEditable(com.getFlowsets(), currentFlowOrder)) {
                    if (com.getCompulsory()) {
                        requiredComViewList.add((BpmCom) comView);
                    }
                }
                ((BpmCom) comView).setValue(comValue);
            }
        }
    }

    /**
     * The area shows for editing, or in read mode when there are attachments. The add link is
     * hidden whenever the form is read-only. isShown then fails for the link, so no click handler
     * is attached.
     */
    private void dealWithAttachmentArea() {
        if (!editMode) {
            if (MODE_READ == mode && work.getAttachments().size() > 0) {
                attachmentArea.setVisibility(View.VISIBLE);
            }
            addAttachment.setVisibility(View.GONE);
        } else {
            attachmentArea.setVisibility(View.VISIBLE);
        }
        if (editMode && addAttachment.isShown()) {
            addAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Clears focus from another text field before the upload dialog opens, so the
                  // field no longer holds focus while the dialog is up.
                  View currentFocusedView = parentActivity.getCurrentFocus();
                  if(currentFocusedView != null
                          && (currentFocusedView instanceof EditText)
                          && currentFocusedView != v) {
                      currentFocusedView.clearFocus();
                  }
                    UploadDlg uploadDlg = UploadDlg.create(parentActivity);
                    UploadDlg.UploadGcdCb uploadGcdCb = new UploadDlg.UploadGcdCb() {
                        @Override
                        public void select(List<UploadDlg.GcdFile> selectedFiles) {
                            addAttachmentItem(selectedFiles);
                        }
                    };
                    UploadDlg.UploadLocalCb uploadLocalCb = new UploadDlg.UploadLocalCb() {
                        @Override
                        public void select(List<UploadDlg.LocalFile> selectedFiles) {
                            addAttachmentItem(selectedFiles);
                        }
                    };
                    // Picture, document and camera picks all reuse the local-file callback, so all
                    // three take the upload path of addAttachmentOfLocalFile.
                    UploadDlg.UploadLocalCb uploadPicCb = uploadLocalCb;
                    UploadDlg.UploadLocalCb uploadDocCb = uploadLocalCb;
                    UploadDlg.UploadLocalCb uploadCameraCb = uploadLocalCb;

                    BpmUtil.overrideUploadDlgGcd(parentActivity, uploadDlg, uploadGcdCb, false, false);
                    uploadDlg.setUploadLocalCb(uploadLocalCb);
                    uploadDlg.setUploadDocCb(uploadDocCb);
                    uploadDlg.setUploadPicCb(uploadPicCb);
                    uploadDlg.setUploadCameraCb(uploadCameraCb);
                    uploadDlg.show();
                }
            });
        }
        if (MODE_READ == mode) {
            fillAttachmentContainer(work.getAttachments());
        }
    }

    /**
     * 将所选文件（云盘文件或本地文件）添加为附件
     * 
     * @param selectedFiles
     */
    private <T extends UploadDlg.CommonFile> void addAttachmentItem(List<T> selectedFiles) {
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return;
        }
        if (selectedFiles.get(0) instanceof UploadDlg.GcdFile) {
            // The cast through a raw List is unchecked. It is correct only because the type of the
            // first element was just checked.
            List<UploadDlg.GcdFile> files = (List<UploadDlg.GcdFile>) (List) selectedFiles;
            for (final UploadDlg.GcdFile file : files) {
                if (file.size > ResourceConfig.MAX_UPLOAD_FILE_SIZE) {
                    Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_attachmentExceedWarning), Toast.LENGTH_SHORT).show();
                    continue;
                }
                amountOfUploadingAttachment.addAndGet(1);
                addAttachmentOfGcdFile(file);
            }
        } else if (selectedFiles.get(0) instanceof UploadDlg.LocalFile) {
            List<UploadDlg.LocalFile> files = (List<UploadDlg.LocalFile>) (List) selectedFiles;
            for (final UploadDlg.LocalFile file : files) {
                if (file.size > ResourceConfig.MAX_UPLOAD_FILE_SIZE) {
                    Toast.makeText(parentActivity, this.getString(R.string.tmplFrag_attachmentExceedWarning), Toast.LENGTH_SHORT).show();
                    continue;
                }
                amountOfUploadingAttachment.addAndGet(1);
                addAttachmentOfLocalFile(file);
            }
        }
    }

    /**
     * 将从云端网盘选择的文件复制为工单附件
     * 
     * @param file
     */
    private void addAttachmentOfGcdFile(final UploadDlg.GcdFile file) {
        if (file != null) {
            final Attachment attachment = new Attachment();
            attachment.setFid(file.getId());
            attachment.setName(file.getName());
            // Math.random() * 1000000000 rounded gives a whole number from 0 to 1000000000. It
            // also becomes the attachment path.
            attachment.setRandom(Math.round(Math.random() * 1000000000));
            attachment.setPath(attachment.getRandom().toString());
            attachment.setSize(file.getSize());
            attachment.setExt(file.getExt());
            attachment.setWid(workId);
            // The upload id combines the file id with a random UUID, so picking the same file
            // twice still gives two different ids.
            attachment.setUpid("PIC-" + file.getId() + "-" + UUID.randomUUID());
            AttachmentModel.getInstance().copyFromGcdAttachment(attachment,
                    new HcAsyncTaskPostExe<AttachmentRT>() {
                        protected void ok(AttachmentRT data) {
                            DebugUtil.logDebug(TAG, "addAttachmentOfGcdFile: 上传图片成功!");
                            final LinearLayout itemView = (LinearLayout) inflater.inflate(
                                    R.layout.l_bpm_upload_item, null);
                            final AttachItemViewHolder holder = new AttachItemViewHolder(itemView);
                            if (FileUtil.getInstance().isImage(file.getExt())) {
                                ThumbnailUtil.getInstance().loadImageByUrl(
                                        ResourceConfig.URL_DOWNLOAD_PREVIEW_6464_FROM_GCD + file.getId(),
                                        holder.image);
                            } else {
                                FileUtil.getInstance().loadThumbnailByExt(file.getExt(), holder.image);
                            }
                            holder.name.setText(file.getName());
                            holder.size.setText(Util.readablizeBytes(file.getSize()));
                            holder.process.setText("100%");
                            holder.del.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    attachmentItemContainer.removeView(itemView);
                                    attachmentList.remove(attachment);
                                }
                            });
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BpmUtil.openFileFromGcd(parentActivity, file.getName(), file.getSize(),
                                            file.getId(), file.getExt(), false, null);
                                }
                            });
                            // Keeps the fid and wid returned by the server, so the attachment sent
                            // with the work refers to the copy and not to the original file.
                            attachment.setFid(data.getAttachment().getFid());
                            attachment.setWid(data.getAttachment().getWid());
                            attachmentItemContainer.addView(itemView);
                            attachmentList.add(attachment);
                            amountOfUploadingAttachment.decrementAndGet();
                        }

                        @Override
                        protected void statusCodeErr(ZentevioRestapiRes<AttachmentRT> ret) {
                            super.statusCodeErr(ret);
                            DebugUtil.logError(TAG, "addAttachmentOfGcdFile: status code error: " + ret);
                            amountOfUploadingAttachment.decrementAndGet();
                        }

                        @Override
                        protected void ohterErr(int httpCode, Exception e) {
                            super.ohterErr(httpCode, e);
                            DebugUtil.logError(TAG, "addAttachmentOfGcdFile: other error: httpCode: " + httpCode
                                    + " ex: " + e);
                            amountOfUploadingAttachment.decrementAndGet();
                        }
                    });
        }
    }

    /**
     * 上传本地文件作为工单附件
     * 
     * @param file
     */
    private void addAttachmentOfLocalFile(final UploadDlg.LocalFile file) {
        if (file == null) {
            return;
        }
        // The same File object is used for the upload and for opening the file from its row.
        final File f = new File(file.getFullPath());
        final UploadParam uploadParam = new UploadParam();
        uploadParam.file = f;

        // Builds the query string. The random value and the two Math.random() parameters only vary
        // the URL; fileSuffix passes the extension.
        uploadParam.breakUploadInitAction = ResourceConfig.URL_BREAKPOINT_UPLOAD_INIT_ACTION + "?random="
                + Math.round(Math.random() * 1000000000) // 返回一个0到1_000_000_000之间的整数
                + "&fileSuffix=" + file.getExt() + "&hash=null" + "&rand=" + Math.random();

        uploadParam.breakUploadAction = ResourceConfig.URL_BREAKPOINT_UPLOAD_ACTION + "?rand=" + Math.random();

        // A one-element array lets the callbacks share one changeable flag. Delete brings the
        // counter down only while it is still true, so an upload that finished or failed is not
        // counted twice.
        final boolean[] isUploading = {true};
        uploadParam.InitCb = new BpmTmplFragment$12(this);

        uploadParam.startCb = new StartCb() {
            @Override
            public void run(final StartCbParam startCbParam, final Map<String, Object> breakUploadData, Object token) {
                DebugUtil.logDebug(TAG, "addAttachmentOfLocalFile: under start callback: breakUploadData="
                        + breakUploadData + ", data=" + (startCbParam != null ? startCbParam.dt : null));
                // Without start data no row is made. The counter is brought down at once, so a
                // failed start does not block sending.
                if (startCbParam == null || breakUploadData == null) {
                    Toast.makeText(parentActivity, getString(R.string.tmplFrag_uploadInitFail), Toast.LENGTH_SHORT).show();
                    amountOfUploadingAttachment.decrementAndGet();
                } else {
                    final String upid = startCbParam.upid;
                    final LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_upload_item, null);
                    // Tagging the row with the upload id lets delete, success and error find this
                    // row and cancel the matching upload.
                    itemView.setTag(upid);
                    final AttachItemViewHolder holder = new AttachItemViewHolder(itemView);
                    if (FileUtil.getInstance().isImage(file.getExt())) {
                        // 从手机本地路径加载缩略图
                        ThumbnailUtil.getInstance().loadImageByUrl(file.getFullPath(), holder.image);
                    } else {
                        FileUtil.getInstance().loadThumbnailByExt(file.getExt(), holder.image);
                    }
                    holder.name.setText(file.getName());
                    holder.size.setText(Util.readablizeBytes(file.getSize()));
                    holder.process.setText("0%");
                    holder.del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attachmentItemContainer.removeView(itemView);
                            // Cancels the transfer and removes any recorded attachment with this
                            // upload id, matched through a probe attachment carrying only upid.
                            FileUploader.getInstance().cancel((String) itemView.getTag());
                            Attachment attachment = new Attachment();
                            attachment.setUpid((String) itemView.getTag());
                            if (attachmentList.contains(attachment)) {
                                attachmentList.remove(attachment);
                            }
                            if (isUploading[0]) {
                                amountOfUploadingAttachment.decrementAndGet();
                            }
                        }
                    });
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileUtil.getInstance().openLocalFile(f, parentActivity);
                        }
                    });
                    attachmentItemContainer.addView(itemView);

                    // Parses the start response into BpmFileRT. Its fid, random and file id go
                    // into the breakpoint data that FileUploader sends, and into the token that
                    // the success callback reads back.
                    Gson gson = MobileJsonUtil.getGson();
                    BpmFileRT fileRT = gson.fromJson(startCbParam.dt.toString(), new TypeToken<BpmFileRT>() {
                    }.getType());
                    breakUploadData.put("fid", fileRT.getFid());
                    breakUploadData.put("random", fileRT.getRandom());
                    breakUploadData.put("wid", workId);
                    breakUploadData.put("id", fileRT.getFile().getId());
                    breakUploadData.put("size", file.getSize());
                    breakUploadData.put("breakPoint", 0);
                    breakUploadData.put("filename", file.getName());
                    try {
                        ((JSONObject) token).put("random", fileRT.getRandom());
                        ((JSONObject) token).put("fid", fileRT.getFid());
                        ((JSONObject) token).put("wid", workId);
                    } catch (JSONException e) {
                        DebugUtil.logError(TAG, "addAttachmentOfLocalFile: JSONException: " + e.getMessage());
                    }
                    // The transfer begins only after breakUploadData and the token are filled in.
                    FileUploader.getInstance().doUpload(startCbParam.upid);
                }
            }
        };

        uploadParam.processCb = new BpmTmplFragment$14(this);

        uploadParam.successCb = new SuccessCb() {
            @Override
            public void run(SuccessCbParam successCbParam, Object token) {
                DebugUtil.logDebug(TAG, "addAttachmentOfLocalFile: under success callback");
                // Finds the row by upload id. If the row was deleted while the upload ran,
                // itemView is null here.
                LinearLayout itemView = (LinearLayout) attachmentItemContainer.findViewWithTag(successCbParam.upid);
                ((TextView) itemView.findViewById(R.id.bpmUploadProcess)).setText("100%");
                Attachment attachment = new Attachment();
                attachment.setUpid(successCbParam.upid);
                // optLong returns 0 for a key that was never written, so a token that the start
                // callback did not fill gives zero ids.
                attachment.setFid(((JSONObject) token).optLong("fid"));
                attachment.setRandom(((JSONObject) token).optLong("random"));
                attachment.setWid(((JSONObject) token).optLong("wid"));
                attachmentList.add(attachment);
                amountOfUploadingAttachment.decrementAndGet();
                isUploading[0] = false;
            }
        };

        uploadParam.errorCb = new ErrorCb() {
            @Override
            public void run(ErrorCbParam errorCbParam, Object token) {
                DebugUtil.logError(TAG, "addAttachmentOfLocalFile: under error callback: data=" + errorCbParam.response);
                // Removes the failed row and brings the counter down. No attachment is recorded,
                // so nothing is sent for this file.
                attachmentItemContainer.removeView(attachmentItemContainer.findViewWithTag(errorCbParam.upid));
                amountOfUploadingAttachment.decrementAndGet();
                isUploading[0] = false;
            }
        };
        FileUploader.getInstance().upload(uploadParam);
    }

    /**
     * 填充工单中的附件到表单中
     * 
     * @param attachments
     */
    private void fillAttachmentContainer(List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        attachmentItemContainer.removeAllViews();
        attachmentList.clear();
        for (final Attachment attachment : attachments) {
            attachment.setUpid("PIC-" + attachment.getFileid() + "-" + UUID.randomUUID());
            final LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_upload_item, null);
            AttachItemViewHolder holder = new AttachItemViewHolder(itemView);
            // 设置图片
            if (FileUtil.getInstance().isImage(attachment.getFilesuffix())) {
                ThumbnailUtil.getInstance().loadImageByUrl(
                        ResourceConfig.URL_DOWNLOAD_PREVIEW_FROM_BPM + attachment.getFid(),
                        holder.image);
            } else {
                FileUtil.getInstance().loadThumbnailByExt(attachment.getFilesuffix(), holder.image);
            }

            holder.name.setText(attachment.getName());
            holder.size.setText(Util.readablizeBytes(attachment.getFilesize()));
            holder.process.setVisibility(View.GONE);
            // Only at step 0 can an attachment be removed, and only after the user confirms. At
            // later steps the delete icon becomes an arrow and has no handler.
            if (currentFlowOrder == 0) { // 发起阶段可以删除附件
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ConfirmDlg confirmDlg = ConfirmDlg.create(parentActivity);
                        confirmDlg.setTitle(String.format(BpmTmplFragment.this.getString(R.string.confirmDialog_deleteAttachment), attachment.getName()))
                                .setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDlg.dismiss();
                                        attachmentItemContainer.removeView(itemView);
                                        attachmentList.remove(attachment);
                                    }
                                }).setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDlg.dismiss();
                                    }
                                }).show();
                    }
                });
            } else {
                holder.del.setImageDrawable(this.getResources().getDrawable(R.drawable.bpm_arrow_east));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BpmUtil.openFileFromBpm(parentActivity, attachment.getName(), attachment.getFilesize(),
                            attachment.getFileid(), attachment.getFid(), attachment.getFilesuffix());
                }
            });
            attachmentItemContainer.addView(itemView);
            attachmentList.add(attachment);
        }
    }

    /**
     * Holds the five child views of one attachment row, looked up once when the row is created. A
     * null view throws at once.
     */
    private static final class AttachItemViewHolder {
        ImageView image = null;
        TextView name = null;
        TextView size = null;
        TextView process = null;
        ImageView del = null;

        AttachItemViewHolder(View view) {
            if (view == null) {
                throw new RuntimeException("view is null");
            }
            image = (ImageView) view.findViewById(R.id.bpmUploadImg);
            name = (TextView) view.findViewById(R.id.bpmUploadName);
            size = (TextView) view.findViewById(R.id.bpmUploadSize);
            process = (TextView) view.findViewById(R.id.bpmUploadProcess);
            del = (ImageView) view.findViewById(R.id.bpmUploadDel);
        }
    }

    /**
     * Shared end of every action path. A missing required value stops it before any dialog opens.
     * The "in progress" dialog is shown before the request, and the result callbacks check it. The
     * first revokeResult, or "", becomes the work's reason.
     */
    private void sendWork(final String actionType, final boolean isSignAction, final boolean finishSelf,
            final boolean saveToDraft, final String... revokeResult) {
        // 必填项缺失时不发送
        if (checkIfRequiredLack(actionType)) {
            return;
        }
        if ("DRAFT".equals(actionType)) {
            ongoingDialog = showAlertViewOfOngoing(SAVE_TO_DRAFT_ONGOING);
        } else {
            ongoingDialog = showAlertViewOfOngoing(SEND_TO_NEXT_ONGOING);
        }
        buildParam(actionType, isSignAction, revokeResult.length > 0 ? revokeResult[0] : "");
        DebugUtil.logDebug(TAG, "sendWork: work=" + work.toJSONObject().toString());
        if (isSignAction) {
            doSignWork(actionType);
        } else {
            doSaveWork(actionType, finishSelf, saveToDraft);
        }
    }

    /**
     * Saves the work. If the progress dialog is no longer showing when the result arrives (it can
     * be cancelled with back), no result alert or navigation follows. Otherwise a result alert is
     * shown and its callback decides where to go.
     */
    private void doSaveWork(final String actionType, final boolean finishSelf, final boolean saveToDraft) {
        WorkModel.getInstance().saveWork(work, saveToDraft,
                new HcAsyncTaskPostExe<Work>() {
                    protected void ok(final Work data) {
                        DebugUtil.logDebug(TAG, "doSaveWork: saving work ok: data=" + data.toJSONObject().toString());
                        if (ongoingDialog != null && ongoingDialog.isShowing()) {
                            ongoingDialog.dismiss();
                        } else if (ongoingDialog == null || !ongoingDialog.isShowing()) {
                            return;
                        }
                        LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.l_bpm_com_main_alert, null);
                        LinearLayout parentLayout = (LinearLayout) alertView.findViewById(R.id.bpmSendSucceeded);
                        parentLayout.setVisibility(View.VISIBLE);
                        TextView text2 = (TextView) parentLayout.findViewById(R.id.bpmSendSucceededText2);
                        if ("START".equals(actionType) || "NEXT".equals(actionType)) {
                            // For START and NEXT the message names the first sendee, using the
                            // plural wording when there are several. The sendee list must not be
                            // empty.
                            if (work.getSendmans().size() > 1) {
                                text2.setText(String.format(getString(R.string.tmplFrag_turnedToSomeFewForHandling), work.getSendmans().get(0)));
                            } else {
                                text2.setText(String.format(getString(R.string.tmplFrag_turnedToSomeoneForHandling), work.getSendmans().get(0)));
                            }
                        } else {
                            text2.setVisibility(View.GONE);
                            if ("DRAFT".equals(actionType)) {
                                TextView text1 = (TextView) parentLayout.findViewById(R.id.bpmSendSucceededText1);
                                text1.setText(getString(R.string.tmplFrag_saveSucceeded));
                            }
                        }
                        parentActivity.showDelayedAlert(alertView, 1000, new OnCallbackListener() {
                            @Override
                            public void onCallback() {
                                // finishSelf closes the screen. Send-back and cancel close it.
                                // START, NEXT and TERMINAL first tell the work list to refresh and
                                // then close. Any other action keeps the screen and switches it to
                                // read mode on the saved work.
                                if (finishSelf) {
                                    parentActivity.gapiProcClose();
                                } else if ("BCKPREVIOUS".equals(actionType) || "BCKFRONTIER".equals(actionType) || "CANCEL".equals(actionType)) {
                                    parentActivity.gapiProcClose();
                                } else if ("START".equals(actionType) || "NEXT".equals(actionType)
                                        || "TERMINAL".equals(actionType)) {
                                    // 刷新工单列表页面
                                    IGcontext.ProcParam p = new IGcontext.ProcParam(
                                            BpmAllWorksActivity.class.getName(), null, null, null);
                                    gapiSendMsgToProc(p);
                                    parentActivity.gapiProcClose();
                                } else {
                                    // The form itself is not rebuilt. Only the attachment rows are
                                    // refreshed from the saved work, and the new work id is used
                                    // by later uploads.
                                    mode = MODE_READ;
                                    workId = data.getWid();
                                    work = data;
                                    fillAttachmentContainer(work.getAttachments());
                                }
                            }
                        });
                    }

                    @Override
                    protected void statusCodeErr(ZentevioRestapiRes<Work> ret) {
                        DebugUtil.logError(TAG, "doSaveWork: saving work with status code error: " + ret);
                        if (ongoingDialog != null && ongoingDialog.isShowing()) {
                            ongoingDialog.dismiss();
                        } else if (ongoingDialog == null || !ongoingDialog.isShowing()) {
                            return;
                        }
                        LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.l_bpm_com_main_alert, null);
                        RelativeLayout parentLayout = (RelativeLayout) alertView.findViewById(R.id.bpmSendFail);
                        parentLayout.setVisibility(View.VISIBLE);
                        TextView text = (TextView) parentLayout.findViewById(R.id.bpmSendFailText);
                        if ("DRAFT".equals(actionType)) {
                            text.setText(getString(R.string.tmplFrag_saveFailed));
                        } else {
                            text.setText(getString(R.string.tmplFrag_sentFailed));
                        }
                        parentActivity.showDelayedAlert(alertView, 1000, null);
                    }

                    // A transport failure only dismisses the progress dialog; unlike
                    // statusCodeErr, it shows no failure alert.
                    @Override
                    protected void ohterErr(int httpCode, Exception e) {
                        DebugUtil.logError(TAG, "doSaveWork: saving work with other error: httpCode=" + httpCode
                                + ", ex=" + (e != null ? e.getMessage() : ""));
                        if (ongoingDialog != null && ongoingDialog.isShowing()) {
                            ongoingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Sends the work built by buildParam through the sign request. The result is handled by a
     * callback object built with this fragment and the action type.
     */
    private void doSignWork(final String actionType) {
        WorkModel.getInstance().signWork(work, new BpmTmplFragment$18(this, actionType));
    }

    /**
     * Appends a new WorkVal each time it is called, keyed by component idx in cidx;
     * collectComValue later updates it in place.
     */
    private WorkVal addToWorkValList(Long cid, String name, String type, String value) {
        WorkVal workVal = new WorkVal();
        workVal.setCidx(cid);
        workVal.setType(type);
        workVal.setValue(value);
        workValList.add(workVal);
        return workVal;
    }

    /**
     * Finds the first element equal to a WorkVal probe with this cidx and sets its value. With no
     * match, or a non-WorkVal match, it does nothing.
     */
    private <T> void modifyElementOfList(List<T> list, Long cId, String value) {
        WorkVal w = new WorkVal();
        w.setCidx(cId);
        int index = list.indexOf(w);
        if (index != -1) {
            T item = list.get(index);
            if (item instanceof WorkVal)
                ((WorkVal) item).setValue(value);
        }
    }

    /**
     * 显示发送/保存进行中的提示框
     * 
     * @return 弹出提示框引用
     */
    private AlertDialog showAlertViewOfOngoing(int actionType) {
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(parentActivity,
                R.style.AlertDialogCustom)).create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        Window alertWindow = alertDialog.getWindow();
        // show() comes before setContentView, so the custom layout replaces the window content
        // after it has been created.
        alertDialog.show();
        LinearLayout alertView = (LinearLayout) inflater.inflate(R.layout.l_bpm_com_main_alert, null);
        LinearLayout parentLayout = (LinearLayout) alertView.findViewById(R.id.bpmSending);
        parentLayout.setVisibility(View.VISIBLE);
        TextView text = (TextView) parentLayout.findViewById(R.id.bpmSendingText);
        if (actionType == SEND_TO_NEXT_ONGOING) {
            text.setText(getString(R.string.tmplFrag_sending));
        } else if (SAVE_TO_DRAFT_ONGOING == actionType) {
            text.setText(getString(R.string.tmplFrag_saving));
        }
        alertWindow.setContentView(alertView);

        return alertDialog;
    }

    /**
     * Rewrites the shared work object from the form before it is sent or serialized. It sets the
     * header name, template id, action, reason and acting user. Non-sign actions also get sendees
     * and countersigners added. Then come the attachments, the component values and the
     * action-specific next step and person lists.
     */
    private void buildParam(String actionType, boolean isSignAction, String revokeResult) {
        // The header fragment must already be attached under bpmTmplHeaderFrag, because its
        // template name becomes the work name.
        BpmTmplHeaderFragment headerFrag = (BpmTmplHeaderFragment) this.getChildFragmentManager().
                findFragmentById(R.id.bpmTmplHeaderFrag);
        work.setName(headerFrag.getTmplName());
        work.setTmplid(this.tmplId);
        work.setAction(actionType);
        work.setReason(revokeResult);
        work.setActions(null);
        work.setAuid(selfUserId);
        if (!isSignAction) {
            work.setSendids(sendeeIdList);
            work.setSendmans(sendeeNameList);
            if (sendeeNameList.size() > 0) {
                StringBuilder sendeeMans = new StringBuilder("");
                for (String name : sendeeNameList) {
                    // Builds a JSON-style array string. For example, names A and B give ["A","B"];
                    // with no sendees the sendman field is left as it was.
                    sendeeMans.append(",").append("\"").append(name).append("\"");
                }
                if (sendeeMans.length() > 0) {
                    work.setSendman("[" + sendeeMans.substring(1) + "]");
                }
            }
            // Countersigners are appended to the work's existing lists, so each call adds the
            // current selection to what is already there.
            List<Long> signIdList = work.getSignids();
            signIdList.addAll(countersignerIdList);
            List<String> signNameList = work.getSignmans();
            signNameList.addAll(countersignerNameList);
        }
        // Every attachment takes the current workId. For a new work this is 0.
        for (Attachment attachment : attachmentList) {
            attachment.setWid(workId);
        }
        work.setAttachments(attachmentList);
        collectComValue();
        work.setWorkvals(workValList);

        // 设置下一步骤流程运行方向
        if ("TERMINAL".equals(actionType)) {
            work.setNfidx(0);

            work.getCopyids().clear();
            work.getCopymans().clear();
            work.getSendids().clear();
            work.getSendmans().clear();
            work.getSignids().clear();
            work.getSignmans().clear();
            work.getSignedids().clear();
            work.getSignedmans().clear();
            work.getUnsignedids().clear();
            work.getUnsignedmans().clear();
        } else if ("CANCEL".equals(actionType)) {
            work.setNfidx(0);
        } else if ("BCKPREVIOUS".equals(actionType)) {
            // 退回上一步
            work.setNfidx(currentFlowOrder - 1);
            // 取最近一步的处理人作为接收人
            List<WorkAction> workActions = work.getActions();
            // Work actions were set to null above, so the list cached at load time is used when
            // the getter gives null.
            if (workActions == null) {
                workActions = workActionsCache;
            }
            int maxFlowStep = -1;
            Long tempUid = null;
            // Picks the author of the action with the highest idx; with equal idx, the first one
            // wins because the test is strictly greater. For example, idx [1, 3, 2] picks the
            // author of the action with idx 3.
            for (WorkAction action : workActions) {
                if (maxFlowStep == -1) {
                    maxFlowStep = action.getIdx();
                    tempUid = action.getAuid();
                } else {
                    if (action.getIdx() > maxFlowStep) {
                        maxFlowStep = action.getIdx();
                        tempUid = action.getAuid();
                    }
                }
            }
            if (maxFlowStep != -1) {
                work.setSendids(Collections.singletonList(tempUid));
                // That author must be present in BpmModel's user map, since getName is called on
                // the result without a null check.
                work.setSendmans(Collections.singletonList(BpmModel.getInstance().getUsers().get(tempUid).getName()));

                work.getSignids().clear();
                work.getSignmans().clear();
                work.getSignedids().clear();
                work.getSignedmans().clear();
                work.getUnsignedids().clear();
                work.getUnsignedmans().clear();
            }
        } else if ("BCKFRONTIER".equals(actionType)) {
            // 退回发起人：下一步为第一步，只发给发起人
            work.setNfidx(1);

            work.setSendids(Collections.singletonList(work.getSuid()));
            work.setSendmans(Collections.singletonList(BpmModel.getInstance().getUsers().get(work.getSuid()).getName()));

            work.getSignids().clear();
            work.getSignmans().clear();
            work.getSignedids().clear();
            work.getSignedmans().clear();
            work.getUnsignedids().clear();
            work.getUnsignedmans().clear();
        } else if ("DRAFT".equals(actionType)) {
            // A draft is reset to step 0 for both the current and the next step.
            work.setFidx(0);
            work.setNfidx(0);
        } else if ("NEXT".equals(actionType)) {
            // 下一步骤由 BpmTmplFooterDetailFrag 回填
            work.setNfidx(nextFlowOrderNum);
        } else if ("START".equals(actionType)) {
            work.setNfidx(nextFlowOrderNum);
        } else if ("NEXT_SIGN".equals(actionType)) {
            // Sign actions keep nfidx at the current step, so the work stays where it is while
            // votes are collected.
            work.setNfidx(currentFlowOrder);
        } else if ("NEXT_UNSIGN".equals(actionType)) {
            work.setNfidx(currentFlowOrder);
        } else if ("CONDITION".equals(actionType)) {
            // CONDITION is used only to prepare the detail dialog. It clears the recorded votes
            // and replaces the countersigner lists with the fields, which then share list objects
            // with the work.
            work.getSignedids().clear();
            work.getSignedmans().clear();
            work.getUnsignedids().clear();
            work.getUnsignedmans().clear();

            work.getSignids().clear();
            work.setSignids(countersignerIdList);
            work.getSignmans().clear();
            work.setSignmans(countersignerNameList);
        }
    }

    /**
     * 选择部门组件的触摸监听：抬起时打开部门选择页面
     */
    private View.OnTouchListener departmentChooseListener = new View.OnTouchListener() {
        // Created once on first use and reused, always asking for select mode with an empty
        // preselection.
        private Intent intent = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
            if (v.getTag(R.bool.isComDisabled) != null) {
                return !consumed;
            }
            int action = event.getAction();
            // Masking with ACTION_MASK also matches pointer-index variants of DOWN and UP.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                return consumed;
            }
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                View currentFocusedView = parentActivity.getCurrentFocus();
                if(currentFocusedView != null
                        && (currentFocusedView instanceof EditText)
                        && currentFocusedView != v) {
                    currentFocusedView.clearFocus();
                }
                if (intent == null) {
                    intent = new Intent();
                    intent.putExtra("selected", (Serializable) Collections.emptyList());
                    intent.putExtra("mode", "select");
                }
                // 记录下点击的组件ID
                clickedDepartmentComId = (Long) v.getTag();
                IGcontext.ProcParam p = new IGcontext.ProcParam("com.zentevio.mobile.contact.activity.local.DeptListActivity", intent,
                        null, null);
                p.requestCode = 911;
                // Starts the department list activity through the process messaging. The request
                // code lets onActivityResult pick this result out.
                gapiSendMsgToProc(p);
                return !consumed;
            }
            return !consumed;
        }
    };
}
