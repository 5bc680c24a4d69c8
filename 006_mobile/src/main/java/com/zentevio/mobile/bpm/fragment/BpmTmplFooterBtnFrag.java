/*
 * Builds the footer of workflow action buttons for a parent BpmTmplFragment and turns clicks on
 * them into calls on that parent. onCreateView inflates the layout and requires the parent
 * fragment to implement OnTmplFooterBtnListener. onActivityCreated then copies mode, template and
 * work from the parent and runs displayBtn, which picks the visible buttons from the mode, the
 * work's flow position, its last action and the user's countersign state. The bit mask btnNeeded,
 * written by displayBtn and read by onClick, records which actions were folded into the "other
 * operations" menu and which confirm type the send buttons pass on. Push-back, revoke and urge
 * first go through local dialogs or a rate check.
 */
package com.zentevio.mobile.bpm.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.SharedPreferencesManager;
import com.zentevio.mobile.library.component.EditConfirmDlg;
import com.zentevio.mobile.library.component.OperateDlg;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * Display action button according to the mode of bpm template where the fragment attached to.
 * <p>
 * This fragment can be used only in {@link BpmTmplFragment}.
 * </p>
 */
public class BpmTmplFooterBtnFrag extends BaseBpmFragment implements View.OnClickListener{
    public static final String TAG = "BpmTmplFooterBtnFrag";
    /**
     * Kept from onCreateView so initComponents can inflate the layout with it.
     */
    private LayoutInflater inflater = null;

    /**
     * Holds the agree/disagree pair; only initCountersignArea and notifySignSuccess change its
     * visibility.
     */
    private LinearLayout countersignBtnContainer = null;
    // special btn for counter-sign
    private Button agreeBtn = null;
    private Button disagreeBtn = null;
    // special btn for edit mode
    private Button saveToDraftBtn = null;
    private Button sendToNextBtn = null;
    private Button sendToNextAndSaveToDraftBtn = null;
    // buttons for work mode
    private Button otherOperationsBtn = null;
    private Button terminateBtn = null;
    private Button cancelBtn = null;
    private Button backToSrcBtn = null;
    private Button urgeToPublishBtn = null;

    /**
     * Set in initMemberVariable, so it is null until onActivityCreated; dialogs, toasts and the
     * loading alert all use it.
     */
    private BaseActivity parentActivity = null;
    private BpmTmplFragment parentFragment = null;
    /**
     * Set in onCreateView from the parent fragment; every action the footer triggers ends up as a
     * call on it.
     */
    private OnTmplFooterBtnListener onTmplFooterBtnListener = null;

    /**
     * Bit mask of the constants below; each is a distinct power of two, so they combine with | and
     * are tested with &. Publish mode sets it to BTN_CONFIRM; read mode assigns BTN_CONFIRM or ORs
     * in further bits.
     */
    private int btnNeeded = 0;
    /**
     * These three values are public because they are what showFooterDetailFrag receives as the
     * detail type.
     */
    public static final int BTN_CONFIRM = 1;
    public static final int BTN_SEND_TO_NEXT = 16;
    public static final int BTN_SEND_TO_NEXT_SAVE_TO_DRAFT = 32;
    /**
     * Return to the previous level
     */
    private static final int BTN_BACK_TO_PREVIOUS = 256;
    /**
     * Return to the source
     */
    private static final int BTN_BACK_TO_SOURCE = 4096;
    /**
     * Like the two back constants, these private bits only mark actions that displayBtn moved into
     * the other-operations menu.
     */
    private static final int BTN_TERMINATE = 65536;
    private static final int BTN_CANCEL = 1048576;
    private static final int BTN_URGE_TO_PUBLISH = 16777216;

    // 0: normal mode, 1: work mode
    private int mode = 0;
    /**
     * Both are copied from the parent in initMemberVariable; notifySignSuccess may later replace
     * work.
     */
    private Work work = null;
    private Tmpl tmpl = null;


    /**
     * The listener check happens here, before any view exists; a fragment attached directly to an
     * activity has a null parent, fails the instanceof test and throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        if (!(getParentFragment() instanceof OnTmplFooterBtnListener)) {
            throw new RuntimeException("parent fragment does not implement OnTmplFooterBtnListener !");
        }
        onTmplFooterBtnListener = (OnTmplFooterBtnListener) getParentFragment();

        return initComponents();
    }
    /**
     * Runs after onCreateView, so the button fields are already bound when displayBtn reads and
     * changes them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initMemberVariable();
        displayBtn();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bpmCancelBtn:
                revokeWork();
                break;
            case R.id.bpmBackToSourceBtn:
                backWork(BpmTmplFooterBtnFrag.BTN_BACK_TO_SOURCE);
                break;
            case R.id.bpmOtherOperationsBtn:
                // Builds the menu from btnNeeded in a fixed order: cancel, terminate, back to
                // source, back to previous, urge. A bit is set only when displayBtn put that
                // action in the menu instead of showing its own button.
                final   OperateDlg operateDlg = OperateDlg.create(parentActivity);
                Resources res =  parentActivity.getResources();
                if((btnNeeded & BTN_CANCEL) != 0){
                    operateDlg.addBtn(getString(R.string.tmplFootBtnFrag_cancelWorkFlow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            revokeWork();
                        }
                    });
                }
                if((btnNeeded & BTN_TERMINATE) != 0){
                    operateDlg.addBtn(getString(R.string.tmplFootBtnFrag_terminate), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTmplFooterBtnListener.doHandleWork("TERMINAL",false);
                        }
                    });
                }
                if((btnNeeded & BTN_BACK_TO_SOURCE) != 0){
                    operateDlg.addBtn(res.getString(R.string.pushBackToSource), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backWork(BTN_BACK_TO_SOURCE);
                        }
                    });
                }
                if((btnNeeded & BTN_BACK_TO_PREVIOUS) != 0){
                    operateDlg.addBtn(res.getString(R.string.pushBackToPrevious), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            backWork(BTN_BACK_TO_PREVIOUS);
                        }
                    });
                }
                if((btnNeeded & BTN_URGE_TO_PUBLISH) != 0){
                    operateDlg.addBtn(res.getString(R.string.urgeToPublish),new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            urgeToPublish();
                        }
                    });
                }
                operateDlg.show();
                break;
            // The standalone terminate button, shown by displayBtn only when the send-to-next
            // button is not visible.
            case R.id.bpmTerminateBtn:
                onTmplFooterBtnListener.doHandleWork("TERMINAL",false);
                break;
            // Agree and disagree reach this switch only when initCountersignArea registered this
            // fragment as their listener.
            case R.id.bpmAgreeBtn:
                onTmplFooterBtnListener.doHandleWork("NEXT_SIGN",false);
                break;
            case R.id.bpmDisagreeBtn:
                onTmplFooterBtnListener.doHandleWork("NEXT_UNSIGN",false);
                break;
            case R.id.bpmSaveToDraftBtn:
                onTmplFooterBtnListener.doHandleWork("DRAFT",false);
                break;
            case R.id.bpmUrgeToPublishBtn:
               urgeToPublish();
                break;
            // BTN_CONFIRM wins over BTN_SEND_TO_NEXT; if neither bit is set, 0 is passed. Example:
            // edit mode at flow 0 sets btnNeeded to BTN_CONFIRM, so the detail type is 1.
            case R.id.bpmSendToNextBtn:
                int btnType = 0;
                if((btnNeeded & BTN_CONFIRM) != 0){
                    btnType = BTN_CONFIRM;
                }else if((btnNeeded & BTN_SEND_TO_NEXT) != 0){
                    btnType = BTN_SEND_TO_NEXT;
                }
                onTmplFooterBtnListener.showFooterDetailFrag(btnType);
                break;
            case R.id.bpmSendToNextAndSaveToDraftBtn:
                int btnType2 = 0;
                if((btnNeeded & BTN_CONFIRM) != 0){
                    btnType2 = BTN_CONFIRM;
                }else if((btnNeeded & BTN_SEND_TO_NEXT) != 0){
                    btnType2 = BTN_SEND_TO_NEXT;
                }
                // The template save to the draft when send working,so use '|'
                btnType2 = btnType2 | BTN_SEND_TO_NEXT_SAVE_TO_DRAFT;
                // Example: with BTN_CONFIRM set, 1 | 32 gives 33, so the detail view receives both
                // the confirm type and the save-to-draft flag.
                onTmplFooterBtnListener.showFooterDetailFrag(btnType2);
                break;
            default:break;
        }
    }

    /**
     * Rest the button state into correct state when after user clicks
     * the counter-sign button,perform the sign action asynchronously in the
     * background.
     * @param actionType details in the flow
     * @param work the new work
     */
    public void notifySignSuccess(String actionType, Work work){
        // An agree result leaves a disabled "agreed" button and hides disagree. A disagree result
        // relabels agree as "changed to agreed" and disables disagree. Any other action type
        // leaves the buttons as they are. The rest of the footer is not recomputed.
        if("NEXT_SIGN".equals(actionType)){
            countersignBtnContainer.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(getString(R.string.tmplFootBtnFrag_agreed));
            agreeBtn.setEnabled(false);
            disagreeBtn.setVisibility(View.GONE);
        }else if("NEXT_UNSIGN".equals(actionType)){
            countersignBtnContainer.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(getString(R.string.tmplFootBtnFrag_changedToAgreed));
            // use the disagreeBtn,not the agreeBtn
            disagreeBtn.setVisibility(View.VISIBLE);
            disagreeBtn.setEnabled(false);
        }

        // A null work keeps the previously stored one.
        if(work != null){
            resetMemberVariableState(work);
        }
    }

    /**
     * The casts throw ClassCastException if the host activity is not a BaseActivity or the parent
     * is not a BpmTmplFragment.
     */
    private void initMemberVariable(){
        parentActivity = (BaseActivity)getActivity();
        parentFragment = (BpmTmplFragment)getParentFragment();
        mode = parentFragment.getMode();
        tmpl = parentFragment.getTmpl();
        work = parentFragment.getWork();
    }

    /**
     * Only the work reference is replaced; mode and tmpl keep the values read at start-up.
     */
    private void resetMemberVariableState(Work work){
        this.work = work;
    }
    private View initComponents(){
        // Inflated with a null root, so the layout root's layout_* attributes are not applied
        // here.
        View v = inflater.inflate(R.layout.l_bpm_tmpl_footer_btn, null);
        // initialization
        countersignBtnContainer = (LinearLayout)v.findViewById(R.id.bpmCountersignBtnContainer);
        agreeBtn = (Button)v.findViewById(R.id.bpmAgreeBtn);
        disagreeBtn = (Button)v.findViewById(R.id.bpmDisagreeBtn);
        saveToDraftBtn = (Button)v.findViewById(R.id.bpmSaveToDraftBtn);
        sendToNextBtn = (Button)v.findViewById(R.id.bpmSendToNextBtn);
        sendToNextAndSaveToDraftBtn = (Button)v.findViewById(R.id.bpmSendToNextAndSaveToDraftBtn);
        otherOperationsBtn = (Button)v.findViewById(R.id.bpmOtherOperationsBtn);
        terminateBtn = (Button)v.findViewById(R.id.bpmTerminateBtn);
        cancelBtn = (Button)v.findViewById(R.id.bpmCancelBtn);
        backToSrcBtn = (Button)v.findViewById(R.id.bpmBackToSourceBtn);
        urgeToPublishBtn = (Button)v.findViewById(R.id.bpmUrgeToPublishBtn);
        // register OnClickListener
        saveToDraftBtn.setOnClickListener(this);
        sendToNextBtn.setOnClickListener(this);
        sendToNextAndSaveToDraftBtn.setOnClickListener(this);
        otherOperationsBtn.setOnClickListener(this);
        terminateBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        backToSrcBtn.setOnClickListener(this);
        urgeToPublishBtn.setOnClickListener(this);
        return v;
    }

    /**
     * In read mode the checks run in order, and several later ones test isShown on buttons an
     * earlier check may have revealed. An action gets its own button only if none of those earlier
     * buttons is showing; otherwise it joins the other-operations menu. Each button's parent group
     * is made visible with it because isShown also checks ancestors.
     */
    private void displayBtn(){
        DebugUtil.logDebug(TAG,"displayBtn: mode: " +mode);
        if(BpmTmplFragment.MODE_PUBLISH == mode){
            //do not show the counter-sign area
            ((ViewGroup)saveToDraftBtn.getParent()).setVisibility(View.VISIBLE);
            saveToDraftBtn.setVisibility(View.VISIBLE);
            ((ViewGroup)sendToNextBtn.getParent()).setVisibility(View.VISIBLE);
            sendToNextBtn.setVisibility(View.VISIBLE);
            ((ViewGroup)sendToNextAndSaveToDraftBtn.getParent()).setVisibility(View.VISIBLE);
            sendToNextAndSaveToDraftBtn.setVisibility(View.VISIBLE);
            btnNeeded = BTN_CONFIRM;
        }else if(BpmTmplFragment.MODE_READ == mode){
            initCountersignArea();
            // Flow orders are compared against the flow count below. Order 0 reads the first flow
            // and order n reads index n-1; for example, fidx 3 reads flows.get(2).
            int currentFlowOrder = work.getFidx();
            int nextFlowOrder = work.getNfidx();
            int totalFlowCount = tmpl.getFlows().size();
            // whether the current flow allows terminating
            boolean isTerminatedEnable = tmpl.getFlows().get(currentFlowOrder == 0 ? 0 : currentFlowOrder - 1).getTerminal();
            String action = work.getAction();      //last action type

            boolean editMode = parentFragment.isInEditMode();
            boolean cancelMode = parentFragment.isInCancelMode();

            //Decide whether to display the next button
            if(editMode && currentFlowOrder == 0){
                ((ViewGroup)sendToNextBtn.getParent()).setVisibility(View.VISIBLE);
                sendToNextBtn.setVisibility(View.VISIBLE);
                // Assigned rather than ORed; this is the starting state that the save-to-draft
                // check below relies on for the send-and-save button.
                btnNeeded = BTN_CONFIRM;
            }else if(editMode && (currentFlowOrder > 0 && currentFlowOrder < totalFlowCount)
                    && !"TERMINAL_EXCEPTION".equals(action) && !"TERMINAL".equals(action)) {
                //not the first and not last to display next btn,
                ((ViewGroup)sendToNextBtn.getParent()).setVisibility(View.VISIBLE);
                sendToNextBtn.setVisibility(View.VISIBLE);
                // Example: with 4 flows, fidx 1 to 3 shows send-to-next, while fidx 4 fails the
                // upper bound and shows no send button.
                btnNeeded |= BTN_SEND_TO_NEXT;
                //Decide whether show the terminal button
            }if(editMode && (currentFlowOrder > 1 &&
                    !"TERMINAL_EXCEPTION".equals(action) && !"TERMINAL".equals(action)
                    && nextFlowOrder != -1) && ((isTerminatedEnable && currentFlowOrder < totalFlowCount) || (currentFlowOrder == totalFlowCount))) {
                //display the terminal button
                if(sendToNextBtn.isShown()){
                    ((ViewGroup)otherOperationsBtn.getParent()).setVisibility(View.VISIBLE);
                    btnNeeded |= BTN_TERMINATE;
                    otherOperationsBtn.setVisibility(View.VISIBLE);
                }else{
                    ((ViewGroup)terminateBtn.getParent()).setVisibility(View.VISIBLE);
                    terminateBtn.setVisibility(View.VISIBLE);
                }
            }
            //Decide whether show the back to previous button
            if(editMode && (currentFlowOrder > 2 &&
                    !"TERMINAL_EXCEPTION".equals(action) && !"TERMINAL".equals(action)
                    && nextFlowOrder != -1)){
                ((ViewGroup)otherOperationsBtn.getParent()).setVisibility(View.VISIBLE);
                // Back-to-previous never gets a standalone button; it always goes into the menu,
                // from flow 3 onward.
                btnNeeded |= BTN_BACK_TO_PREVIOUS;
                otherOperationsBtn.setVisibility(View.VISIBLE);
            }
            // Decide whether show the cancel button
            if(cancelMode){
                // Cancel is decided before the back-to-source and urge checks, so only the next
                // and terminate buttons can push it into the menu.
                if(!sendToNextBtn.isShown() && !terminateBtn.isShown()) {
                    ((ViewGroup) cancelBtn.getParent()).setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                }else {
                    ((ViewGroup) otherOperationsBtn.getParent()).setVisibility(View.VISIBLE);
                    btnNeeded |= BTN_CANCEL;
                    otherOperationsBtn.setVisibility(View.VISIBLE);
                }
            }
            //Decide whether show the push back source button
            if((editMode && (currentFlowOrder > 1 &&
                    !"TERMINAL_EXCEPTION".equals(action) && !"TERMINAL".equals(action)
                    && nextFlowOrder != -1))){
                // Same flow conditions as terminate but without the terminal-flow rule. Example: 2
                // flows, fidx 2 shows terminate on its own, so back to source goes into the menu.
                if(!sendToNextBtn.isShown() && !terminateBtn.isShown() && !cancelBtn.isShown() && !otherOperationsBtn.isShown()){
                    ((ViewGroup)backToSrcBtn.getParent()).setVisibility(View.VISIBLE);
                    backToSrcBtn.setVisibility(View.VISIBLE);
                }else {
                    ((ViewGroup)otherOperationsBtn.getParent()).setVisibility(View.VISIBLE);
                    btnNeeded |= BTN_BACK_TO_SOURCE;
                    otherOperationsBtn.setVisibility(View.VISIBLE);
                }
            }
            // Decide whether show save to draft button
            if(editMode && (currentFlowOrder == 0 && ("".equals(action) || "DRAFT".equals(action)))){
                ((ViewGroup)saveToDraftBtn.getParent()).setVisibility(View.VISIBLE);
                // Only at flow 0 with an empty or DRAFT last action; btnNeeded is BTN_CONFIRM
                // here, so send-and-save passes 33.
                saveToDraftBtn.setVisibility(View.VISIBLE);
                ((ViewGroup)sendToNextAndSaveToDraftBtn.getParent()).setVisibility(View.VISIBLE);
                sendToNextAndSaveToDraftBtn.setVisibility(View.VISIBLE);
            }
            //Decide whether show the urge to publish button
            if ((BpmModel.getInstance().getUid().equals(work.getSuid())) && ((currentFlowOrder > 1 &&
                    !"TERMINAL_EXCEPTION".equals(action) && !"TERMINAL".equals(action)
                    && nextFlowOrder != -1))) {
                // Depends on the current user being the work's submitter (suid), not on edit mode;
                // it stands alone only if none of the four listed buttons is showing.
                if(!sendToNextBtn.isShown() && !terminateBtn.isShown() && !backToSrcBtn.isShown() && !otherOperationsBtn.isShown()){
                    ((ViewGroup)urgeToPublishBtn.getParent()).setVisibility(View.VISIBLE);
                    urgeToPublishBtn.setVisibility(View.VISIBLE);
                }else {
                    ((ViewGroup)otherOperationsBtn.getParent()).setVisibility(View.VISIBLE);
                    btnNeeded |= BTN_URGE_TO_PUBLISH;
                    otherOperationsBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Display the correct state of the agree/disagree button and add
     * the OnClickListener for them.
     */
    private void initCountersignArea(){
        // Sign mode shows both buttons active. Change-to-agree mode shows agree relabeled and
        // disagree disabled with no listener. Otherwise the state is read from the work's lists
        // and shown read-only, without listeners.
        boolean signMode = parentFragment.isInSignMode();
        boolean changeToAgreeSignMode = parentFragment.isInChangeToAgreeSignMode();
        String action = null;
        if(signMode){
            countersignBtnContainer.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(getString(R.string.tmplFootBtnFrag_agree));
            agreeBtn.setOnClickListener(this);
            disagreeBtn.setVisibility(View.VISIBLE);
            disagreeBtn.setOnClickListener(this);
        }else if(changeToAgreeSignMode){
            countersignBtnContainer.setVisibility(View.VISIBLE);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(getString(R.string.tmplFootBtnFrag_changedToAgreed));
            agreeBtn.setOnClickListener(this);
            disagreeBtn.setVisibility(View.VISIBLE);
            disagreeBtn.setEnabled(false);
        }else{
            if(work != null){
                List<Long> signIds = work.getSignids();
                List<Long> signedIds = work.getSignedids();
                List<Long> unsignedIds = work.getUnsignedids();
                Long selfUid = BpmModel.getInstance().getUid();
                // Only users in the work's sign list are considered; anyone else leaves the
                // countersign area as the layout defines it.
                if(signIds.contains(selfUid)){
                    if(unsignedIds.contains(selfUid)){
                        action = "NEXT_UNSIGN";
                    }
                    // Checked after the unsigned list, so a user in both lists ends up as
                    // NEXT_SIGN.
                    if(signedIds.contains(selfUid)){
                        action = "NEXT_SIGN";

                    }
                }
            }
            if("NEXT_SIGN".equals(action)){
                countersignBtnContainer.setVisibility(View.VISIBLE);
                agreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setText(getString(R.string.tmplFootBtnFrag_agreed));
                agreeBtn.setEnabled(false);
                disagreeBtn.setVisibility(View.GONE);
            }else if("NEXT_UNSIGN".equals(action)){
                countersignBtnContainer.setVisibility(View.VISIBLE);
                disagreeBtn.setVisibility(View.VISIBLE);
                disagreeBtn.setText(getString(R.string.tmplFootBtnFrag_disagreed));
                disagreeBtn.setEnabled(false);
                agreeBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty reason, null or "", shows a toast and keeps the dialog open. A non-empty one is
     * passed as the extra argument with BCKPREVIOUS or BCKFRONTIER. Any other backType just closes
     * the dialog.
     */
    private void backWork(final int backType){
        final EditConfirmDlg editConfirmDlg = EditConfirmDlg.create(parentActivity);
        editConfirmDlg.setTitle("")
                .setOkListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        String input = editConfirmDlg.getInputText();
                        if(TextUtils.isEmpty(input)){
                            Toast.makeText(parentActivity,getString(R.string.tmplFootBtnFrag_reasonCannotBeEmpty),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            editConfirmDlg.dismiss();
                            if(BTN_BACK_TO_PREVIOUS == backType){
                                onTmplFooterBtnListener.doHandleWork("BCKPREVIOUS",false,input);
                            }else if(BTN_BACK_TO_SOURCE == backType){
                                onTmplFooterBtnListener.doHandleWork("BCKFRONTIER",false,input);
                            }
                        }
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editConfirmDlg.dismiss();
                    }
                }).show();
    }

    private void revokeWork(){
        // Built with a themed context so the dialog uses R.style.AlertDialogCustom.
        AlertDialog.Builder dialogBuilder = new  AlertDialog.Builder(new ContextThemeWrapper(parentActivity, R.style.AlertDialogCustom));
        final AlertDialog dialog = dialogBuilder.create();
        LayoutInflater  inflater = LayoutInflater.from(parentActivity);
        //Set the custom layout dialog box
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.l_bpm_confirm, null);
        Window dialogWindow = dialog.getWindow();
        // Shown before the window content is replaced, because AlertDialog installs its own layout
        // when first shown and would overwrite content set earlier.
        dialog.show();
        dialogWindow.setContentView(rl);
        int myWidth =  (int) getResources().getDimension(R.dimen.uiConfirmWidth);
        // The width comes from a dimension resource and the height wraps the custom layout.
        dialogWindow.setLayout(myWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        View confirmBtn = rl.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then asks the parent to perform the CANCEL action.
                onTmplFooterBtnListener.doHandleWork("CANCEL",false);
            }
        });
        View cancelBtn = rl.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void urgeToPublish(){
        // The last successful urge date is stored per work, keyed by the work id; an empty result
        // means this device has not urged this work yet.
        String lastUrgeDateStr = SharedPreferencesManager.getString(work.getWid().toString(), "");
        if("".equals(lastUrgeDateStr)){
            startUrge();
        }else{
            Date lastUrgeDate = DateUtil.getDateFromString(lastUrgeDateStr, "yyyy-MM-dd");
            // Both dates are parsed with the same day-only pattern, so the time of day drops out.
            // If the stored date is today, today is not after it and the toast is shown; from the
            // next day on, the check passes.
            Date currentDate = DateUtil.getDateFromString(DateUtil.getCurrentDateTime("yyyy-MM-dd"),"yyyy-MM-dd");
            if(currentDate.after(lastUrgeDate)){
                startUrge();
            }else {
                Toast.makeText(parentActivity,getString(R.string.urgedOnlyOnePerDay), Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void startUrge(){
        // The same tag is passed to show and hide, so each of the three callbacks below closes
        // this loading alert.
        parentActivity.gapiShowLoadingAlert("BpmTmplFooterBtnFrag");
        WorkModel.getInstance().accessStatus(work.getWid(), BpmModel.getInstance().getUid(), null,null, new HcAsyncTaskPostExe<Object>() {
            @Override
            protected void ok(Object data) {
               parentActivity.gapiHideLoadingAlert("BpmTmplFooterBtnFrag");
                // Only success records the date, so after a failure the user can retry the same
                // day.
                notifyUrgeSucceedAndPersist();
            }

            @Override
            protected void statusCodeErr(ZentevioRestapiRes<Object> ret) {
                parentActivity.gapiHideLoadingAlert("BpmTmplFooterBtnFrag");
                Toast.makeText(parentActivity, getString(R.string.tmplFootBtnFrag_urgeFail), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void ohterErr(int httpCode, Exception e) {
                parentActivity.gapiHideLoadingAlert("BpmTmplFooterBtnFrag");
                Toast.makeText(parentActivity, getString(R.string.tmplFootBtnFrag_urgeFail), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void notifyUrgeSucceedAndPersist(){
        String currentDate = DateUtil.getCurrentDateTime("yyyy-MM-dd");
        // Writes the key and format that urgeToPublish reads back to limit urges to one per day.
        SharedPreferencesManager.putString(work.getWid().toString(), currentDate);
        Toast.makeText(parentActivity, getString(R.string.urgedAlready), Toast.LENGTH_SHORT).show();
    }

    /**
     * This fragment can be used only in {@link BpmTmplFragment},
     * and the parent fragment of this fragment must implement this interface.
     */
    public interface OnTmplFooterBtnListener{
        /**
         * This fragment sends TERMINAL, NEXT_SIGN, NEXT_UNSIGN, DRAFT, BCKPREVIOUS, BCKFRONTIER or
         * CANCEL, always with draftWork false; strings carries the push-back reason when present.
         */
        void doHandleWork(String actionType, boolean draftWork, String... strings);
        /**
         * Receives the btnNeeded-derived type from the send buttons: 1 or 16, optionally ORed with
         * 32, or 0 if neither bit was set.
         */
        void showFooterDetailFrag(int detailFragType);
    }
}
