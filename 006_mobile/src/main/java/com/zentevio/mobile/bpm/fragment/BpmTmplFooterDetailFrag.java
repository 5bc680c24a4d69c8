/*
 * Shows a dialog where the user picks the next workflow step of a template, the people it is sent
 * to (hosts) and any countersigners, then passes these choices to the target fragment's
 * doSendToNext. The arguments bundle carries the template and work as JSON, plus a mode and a set
 * of button flags; initComponents parses them during onCreateView, and onActivityCreated then sets
 * the current step and calls refresh. For a non-ordinal template, refresh first asks
 * WorkModel.loadTransfer for a computed next step and keeps the controls disabled until it
 * answers; an ordinal template is filled at once. fillFlowCheckContainer settles nextFlowOrderNum,
 * and fillSendToArea and fillCountersignArea then read the flow at that 1-based index. The four id
 * and name lists are shared state that both the fill methods and the click handlers write, and
 * that the send buttons hand over.
 */
package com.zentevio.mobile.bpm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Flow;
import com.zentevio.mobile.bpm.domain.FlowOption;
import com.zentevio.mobile.bpm.domain.Tmpl;
import com.zentevio.mobile.bpm.domain.UserInfo;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.model.BpmModel;
import com.zentevio.mobile.bpm.model.WorkModel;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.MobileJsonUtil;
import com.zentevio.mobile.util.image.ThumbnailUtil;
import com.zentevio.mobileapp.framework.IGcontext;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Before the dialog is shown, the caller must set a target fragment that implements
 * OnTmplFooterDetailFragListener; otherwise onCreateView throws.
 */
public class BpmTmplFooterDetailFrag extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "BpmTmplFooterDetailFrag";

	public static final String ARG_TMPL = "tmpl";

	public static final String ARG_WORK = "work";

	public static final String ARG_MODE = "mode";

	/**
	 * The value holds BpmTmplFooterBtnFrag flags; initComponents tests single bits with &, while
	 * refresh compares the whole value with ==.
	 */
	public static final String ARG_BTN_TYPE = "btnType";

	public static final String ARG_WORK_TYPE = "workType";

	/**
	 * In publish mode the work starts at step 1; in read mode the current step comes from the
	 * work's fidx.
	 */
	public static final int MODE_PUBLISH = 0;

	public static final int MODE_READ = 1;

	private BaseActivity parentActivity = null;

	private OnTmplFooterDetailFragListener onTmplFooterDetailFragListener = null;

	private Resources res = null;

	private LayoutInflater inflater = null;

	private GridLayout sendToArea = null;

	private GridLayout countersignArea = null;

	private View addSender = null;

	private View addCountersigner = null;

	private LinearLayout flowCheckContainer = null;

	private Button confirmBtn = null;

	private Button sendToNextBtn = null;

	private Button cancelBtn = null;

	private TextView statusText = null;
	
	/**
	 * The id and name lists are kept in parallel, so entry i of the name list is the name of entry
	 * i of the id list. Names are removed by value, which drops the first equal string.
	 */
	private List<Long> sendeeIdList = new ArrayList<Long>();

	private List<String> sendeeNameList = new ArrayList<String>();

	private List<Long> countersignerIdList = new ArrayList<Long>();

	private List<String> countersignerNameList = new ArrayList<String>();

	/**
	 * When true, the next step is always the current step plus one, and no transfer calculation is
	 * requested from the server.
	 */
	private boolean ordinal = false;

	private List<Flow> flows = null;

	/**
	 * Indexed from 0, so the name of step n is at index n - 1.
	 */
	private String[] flowNames = null;

	/**
	 * 1-based number of the step the work is sent to; 0 when no step qualifies.
	 */
	private int nextFlowOrderNum = 2;

	/**
	 * 1-based, and set in onActivityCreated before any fill method reads it.
	 */
	private int currentFlowOrderNum = 0;

	private int totalFlowStepCount = 0;

	/**
	 * Id of the checked item in a grid that offers several predefined sendees. It is used to
	 * uncheck that item when another one is checked.
	 */
	private Long previousSelectedSendeeId = null;

	private static final int PERSON_TYPE_HOST = 0;

	private static final int PERSON_TYPE_COUNTERSIGN = 1;

	private Map<Long, UserInfo> contactsMap = null;

	/**
	 * Set once the server returns a positive nfidx; fillFlowCheckContainer then uses that step and
	 * locks the step chooser.
	 */
	boolean calculatedTaken = false;

	/**
	 * 1-based step numbers offered in the chooser dialog. When the current flow's option lists
	 * targets, this field refers to that same list.
	 */
	List<Integer> targets = new ArrayList<Integer>();

	private int mode = MODE_PUBLISH;

	private Tmpl tmpl = null;

	private Work work = null;

	private int buttonType = 0;

	/**
	 * onActivityCreated dereferences tmpl, so the bundle must carry ARG_TMPL; MODE_READ also reads
	 * the work, so it needs ARG_WORK.
	 */
	public static BpmTmplFooterDetailFrag newInstance(Bundle bundle) {
		BpmTmplFooterDetailFrag footerDetailFrag = new BpmTmplFooterDetailFrag();
		footerDetailFrag.setArguments(bundle);

		return footerDetailFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The transparent window background lets the layout's own background show, and touching
		// outside the dialog does not dismiss it.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);

		this.inflater = inflater;
		// The listener is taken from the target fragment, not from the hosting activity.
		if (!(getTargetFragment() instanceof OnTmplFooterDetailFragListener)) {
			throw new RuntimeException("calling fragment does not implement OnTmplFooterDetailFragListener !");
		}

		onTmplFooterDetailFragListener = (OnTmplFooterDetailFragListener) getTargetFragment();

		res = getResources();

		// initComponents parses the arguments here, so mode, tmpl and work are set before
		// onActivityCreated reads them.
		return initComponents();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		parentActivity = (BaseActivity) this.getActivity();
		contactsMap = BpmModel.getInstance().getUsers();
		flows = tmpl.getFlows();

		if (mode == MODE_PUBLISH) {
			currentFlowOrderNum = 1;
		} else if (MODE_READ == mode) {
			// An fidx of 0 or below is treated as step 1.
			currentFlowOrderNum = work.getFidx() <= 0 ? 1 : work.getFidx();
		}

		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The width is set again on every resume so the dialog spans the screen, and its height
		// wraps the content.
		Window window = getDialog().getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Confirm sends with actor type "START" and send-to-next with "NEXT". Both pass the live
		// field lists, not copies.
		case R.id.bpmConfirmBtn:
			// checkIfSenderNoSelected returns true, and shows a toast, when no sendee is chosen,
			// which blocks the send.
			if (!checkIfSenderNoSelected()) {
				// bit 0x20 of the button type selects the "true" variant of the send call
				if ((buttonType & BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT_SAVE_TO_DRAFT) != 0) {
					onTmplFooterDetailFragListener.doSendToNext("START", this.sendeeIdList, this.sendeeNameList,
							this.countersignerIdList, this.countersignerNameList, nextFlowOrderNum, true);
				} else {
					onTmplFooterDetailFragListener.doSendToNext("START", this.sendeeIdList, this.sendeeNameList,
							this.countersignerIdList, this.countersignerNameList, nextFlowOrderNum, false);
				}
			}
			break;
		case R.id.bpmSendToNextBtn:
			if (!checkIfSenderNoSelected()) {
				if ((buttonType & BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT_SAVE_TO_DRAFT) != 0) {
					onTmplFooterDetailFragListener.doSendToNext("NEXT", this.sendeeIdList, this.sendeeNameList,
							this.countersignerIdList, this.countersignerNameList, nextFlowOrderNum, true);
				} else {
					onTmplFooterDetailFragListener.doSendToNext("NEXT", this.sendeeIdList, this.sendeeNameList,
							this.countersignerIdList, this.countersignerNameList, nextFlowOrderNum, false);
				}
			}
			break;
		case R.id.bpmCancelBtn:
			dismiss();
			break;
		case R.id.bpmFlowCheckContainer:
			// The chooser opens only while the container is clickable; assignNextFlow with true
			// turns that off for ordinal templates and server-computed steps.
			if (flowCheckContainer.isClickable()) {
				String[] names = new String[targets.size()];
				for (int i = 0, s = targets.size(); i < s; i++) {
					// For example, targets [3, 5] give two entries: the formatted step number 3
					// followed by flowNames[2], and 5 followed by flowNames[4].
					names[i] = String.format(getString(R.string.tmplFooterDetailFrag_nextStep), targets.get(i)) + " "
							+ flowNames[targets.get(i) - 1];
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity).setItems(names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the step already shown does nothing. Any other step resets every
						// selection, because the predefined people belong to the step that was
						// shown before.
						if (nextFlowOrderNum != targets.get(which)) {
							flowCheckContainer.removeAllViews();
							LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_step_item2, flowCheckContainer, false);
							FlowStepItemViewHolder holder = new FlowStepItemViewHolder(itemView);
							holder.order.setText(getString(R.string.tmplFooterDetailFrag_nextStep));
							holder.name.setText(flowNames[targets.get(which) - 1]);
							flowCheckContainer.addView(itemView);
							nextFlowOrderNum = targets.get(which);
							sendeeIdList.clear();
							sendeeNameList.clear();
							countersignerIdList.clear();
							countersignerNameList.clear();
							previousSelectedSendeeId = null;
							// The fill methods add the new step's predefined people back into the
							// cleared lists.
							fillSendToArea();
							fillCountersignArea();
						}
					}
				});
				builder.create().show();
			}
			break;
		case R.id.bpmAddSender:
			selectPersonToArea(PERSON_TYPE_HOST);
			break;
		case R.id.bpmAddCountersigner:
			selectPersonToArea(PERSON_TYPE_COUNTERSIGN);
			break;
		}
	}

	private View initComponents() {
		// Inflated with no parent, because the dialog supplies the window.
		View v = inflater.inflate(R.layout.l_bpm_tmpl_footer_detail, null);
		flowCheckContainer = (LinearLayout) v.findViewById(R.id.bpmFlowCheckContainer);
		sendToArea = (GridLayout) v.findViewById(R.id.bpmSendToArea);
		// The add buttons are looked up inside their grids. removeAllViews detaches them later,
		// and they are re-added when a step has no predefined people.
		addSender = sendToArea.findViewById(R.id.bpmAddSender);
		countersignArea = (GridLayout) v.findViewById(R.id.bpmCountersignArea);
		addCountersigner = countersignArea.findViewById(R.id.bpmAddCountersigner);
		confirmBtn = (Button) v.findViewById(R.id.bpmConfirmBtn);
		sendToNextBtn = (Button) v.findViewById(R.id.bpmSendToNextBtn);
		cancelBtn = (Button) v.findViewById(R.id.bpmCancelBtn); 

		if (getArguments() != null) {
			Bundle args = getArguments();
			// getInt returns 0 for a missing key, which means MODE_PUBLISH and no button flags.
			this.mode = args.getInt(ARG_MODE);
			this.buttonType = args.getInt(ARG_BTN_TYPE);

			String str = args.getString(ARG_TMPL);
			if (str != null) {
				this.tmpl = MobileJsonUtil.getGson().fromJson(str, new TypeToken<Tmpl>(){}.getType());
				this.ordinal = this.tmpl.getOrdinal();
				totalFlowStepCount = this.tmpl.getFlows().size();
			}

			str = args.getString(ARG_WORK);
			if (str != null) {
				this.work = MobileJsonUtil.getGson().fromJson(str, new TypeToken<Work>(){}.getType());
			}
		}

		if (flowCheckContainer != null) {
			flowCheckContainer.setOnClickListener(this);
		}

		addSender.setOnClickListener(this);
		addCountersigner.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// bit 0x01 shows the confirm button, bit 0x10 the send-to-next button
		if ((buttonType & BpmTmplFooterBtnFrag.BTN_CONFIRM) != 0) {
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(this);
		} else if ((buttonType & BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT) != 0) {
			sendToNextBtn.setVisibility(View.VISIBLE);
			sendToNextBtn.setOnClickListener(this);
		}

		return v;
	}

	/**
	 * A non-ordinal template shows a placeholder row while the server computes the next step.
	 * Controls are re-enabled only on a non-null result; an ordinal template skips the request.
	 */
	private void refresh() {
		if (!ordinal) {
			// These == checks match only when buttonType is exactly that single flag.
			if (BpmTmplFooterBtnFrag.BTN_CONFIRM == buttonType) {
				confirmBtn.setEnabled(false);
			} else if (BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT == buttonType) {
				sendToNextBtn.setEnabled(false);
			}
			if (addSender != null) {
				addSender.setEnabled(false);
			}
			if (addCountersigner != null) {
				addCountersigner.setEnabled(false);
			}
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_step_item2, flowCheckContainer,
					false);
			FlowStepItemViewHolder holder = new FlowStepItemViewHolder(itemView);
			// statusText keeps the placeholder's text view so the async callbacks can write an
			// error into it.
			statusText = holder.conCal;
			holder.conCal.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.GONE);
			holder.order.setVisibility(View.GONE);
			flowCheckContainer.addView(itemView);
			WorkModel.getInstance().loadTransfer(work, new HcAsyncTaskPostExe<Map<String, Integer>>() {

				@Override
				protected void ok(Map<String, Integer> data) {
					DebugUtil.logDebug(TAG, "refresh: transfer ok, data is " + data);
					
					// The request is async, so the result is dropped when the fragment is no
					// longer resumed, for example after the dialog is dismissed.
					if (!isResumed()) {
						DebugUtil.logInfo(TAG, "refresh: omit the successful calculated result of transferring");
						return;
					}
					
					// A null result shows the error and leaves the buttons and add controls
					// disabled.
					if (data == null) {
						statusText.setText(getString(R.string.tmplFooterDetailFrag_transferError));
					} else {
						flowCheckContainer.removeAllViews();
						if (BpmTmplFooterBtnFrag.BTN_CONFIRM == buttonType) {
							confirmBtn.setEnabled(true);
						} else if (BpmTmplFooterBtnFrag.BTN_SEND_TO_NEXT == buttonType) {
							sendToNextBtn.setEnabled(true);
						}
						if (addSender != null) {
							addSender.setEnabled(true);
						}
						if (addCountersigner != null) {
							addCountersigner.setEnabled(true);
						}
						// Unboxing fails if the map has no "nfidx" entry. A value of, for example,
						// 4 sets nextFlowOrderNum to 4 and locks the chooser; 0 or below keeps the
						// default and lets the template's options decide.
						int nextFlowOrder = data.get("nfidx");
						DebugUtil.logDebug(TAG, "refresh: calculated nfidx: " + nextFlowOrder);
						if (nextFlowOrder > 0) {
							Toast.makeText(parentActivity, getString(R.string.tmplFooterDetailFrag_transferAcceptted), Toast.LENGTH_SHORT).show();
							nextFlowOrderNum = nextFlowOrder;
							calculatedTaken = true;
						}
						fillFlowCheckContainer();
						fillSendToArea();
						fillCountersignArea();
					}
				}

				@Override
				protected void statusCodeErr(ZentevioRestapiRes<Map<String, Integer>> ret) {
					DebugUtil.logError(TAG, "refresh: transfer with status code error: " + ret);
					
					if (!isResumed()) {
						DebugUtil.logInfo(TAG, "refresh: omit the wrong calculated result of transferring");
						return;
					}
					
					statusText.setText(getString(R.string.tmplFooterDetailFrag_transferError));
					// The base class handles the rest of the status-code error after the message
					// is shown.
					super.statusCodeErr(ret);
				}

				@Override
				protected void ohterErr(int statusCode, Exception ex) {
					DebugUtil.logError(TAG, "refresh: transfer with other error, httpCode: " + statusCode + " ex: " + ex);
					if (isResumed()) {
						statusText.setText(getString(R.string.tmplFooterDetailFrag_transferError));
					}
				}

			});

		} else {
			flowCheckContainer.removeAllViews();
			fillFlowCheckContainer();
			fillSendToArea();
			fillCountersignArea();
		}
	}

	private void fillFlowCheckContainer() {
		if (tmpl == null) {
			return;
		}

		// At the last step of an ordinal template there is no next step, so the chooser is hidden;
		// the send and countersign areas test the same condition.
		if (currentFlowOrderNum == totalFlowStepCount && ordinal) {
			flowCheckContainer.setVisibility(View.GONE);
		} else {
			List<Flow> flows = tmpl.getFlows();
			if (flows != null && flows.size() > 0) {
				int flowSize = flows.size();
				flowNames = new String[flowSize];
				for (int i = 0; i < flowSize; i++) {
					flowNames[i] = flows.get(i).getName();
				}

				if (ordinal) {
					// For example, current step 2 gives next step 3, which is shown without a
					// chooser.
					nextFlowOrderNum = currentFlowOrderNum + 1;
					assignNextFlow(nextFlowOrderNum, true);
				} else {
					if (calculatedTaken) {
						assignNextFlow(nextFlowOrderNum, true);
					} else {
						// currentFlowOrderNum is 1-based, so step 1 reads flows.get(0).
						Flow currentFlow = flows.get(currentFlowOrderNum - 1);
						FlowOption currentFlowOption = currentFlow.getOption();
						if (currentFlowOption != null && currentFlowOption.getTargets() != null
								&& currentFlowOption.getTargets().size() > 0) {
							targets = currentFlowOption.getTargets();
							// The first configured target is the default, and the chooser stays
							// clickable so the user can pick another one.
							nextFlowOrderNum = targets.get(0);
							assignNextFlow(nextFlowOrderNum, false);
						} else {
							// without configured targets, every step from the second on except the current one is a candidate
							for (int i = 2; i <= totalFlowStepCount; i++) {
								if (i != currentFlowOrderNum) {
									targets.add(i);
								}
							}
							// With no candidate (a single step, or two with the work at step 2) there
							// is no next step, as at the last step of an ordinal template.
							if (targets.isEmpty()) {
								nextFlowOrderNum = 0;
								flowCheckContainer.setVisibility(View.GONE);
								return;
							}
							boolean nextFound = false;
							for (Integer target : targets) {
								// The current step plus one is preferred. With current step 4 and
								// targets [2, 3] no match is found, so the first target, 2, is
								// used.
								if (target == currentFlowOrderNum + 1) {
									nextFlowOrderNum = target;
									nextFound = true;
									break;
								}
							}
							if (!nextFound) {
								nextFlowOrderNum = targets.get(0);
							}
							assignNextFlow(nextFlowOrderNum, false);
						}
					}
				}	
			}
		}

	}
	
	/**
	 * target is 1-based and is read from flowNames, so flowNames must be built before this is
	 * called.
	 */
	private void assignNextFlow(int target, boolean nonClickable) {
		LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_step_item2, flowCheckContainer,
				false);
		FlowStepItemViewHolder holder = new FlowStepItemViewHolder(itemView);
		holder.order.setText(res.getString(R.string.nextStep));
		holder.name.setText(flowNames[target - 1]);
		flowCheckContainer.addView(itemView);
		if (nonClickable) {
			flowCheckContainer.setClickable(false);
		}
	}

	private void fillSendToArea() {
		if (tmpl == null || flows == null) {
			return;
		}
		// nextFlowOrderNum of 0 means there is no step to send to, so the whole sendee section is
		// hidden.
		if ((currentFlowOrderNum == totalFlowStepCount && ordinal) || nextFlowOrderNum == 0) {
			((View) sendToArea.getParent()).setVisibility(View.GONE);
		} else {
			sendToArea.removeAllViews();

			try {
				// When the check throws, its message is shown and the grid stays empty, without
				// even the add button.
				checkIfSendeeError();
			} catch (Exception ex) {
				Toast.makeText(parentActivity, ex.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}

			// This local list shadows the field. It holds the next step's predefined sendee ids;
			// addPersonItemToArea adds to the field.
			List<Long> sendeeIdList = flows.get(nextFlowOrderNum - 1).getSendids();

			if (sendeeIdList != null && sendeeIdList.size() > 0) {
				addPersonItemToArea(sendeeIdList, PERSON_TYPE_HOST);
			} else {
				sendToArea.addView(addSender);
			}
		}
	}

	/**
	 * Throws when the next step's send type is "SUPERIOR" but no sendee ids are configured for it.
	 */
	private void checkIfSendeeError() {
		if (flows.get(nextFlowOrderNum - 1).getOption() != null
				&& "SUPERIOR".equals(flows.get(nextFlowOrderNum - 1).getOption().getSendType())
				&& (flows.get(nextFlowOrderNum - 1).getSendids() == null
						|| flows.get(nextFlowOrderNum - 1).getSendids().size() <= 0)) {
			throw new RuntimeException(getString(R.string.tmplFooterDetailFrag_noSuperiorChoosen));
		}
	}

	private void fillCountersignArea() {
		// Unlike fillSendToArea this has no null check, so flows must be set. At the last step of an
		// ordinal template, or with no step to send to (0), there is no next step to read; otherwise
		// nextFlowOrderNum must be valid.
		Flow nextFlow = (currentFlowOrderNum == totalFlowStepCount && ordinal) || nextFlowOrderNum == 0 ? null
				: flows.get(nextFlowOrderNum - 1);

		boolean countersign = false;
		if (nextFlow != null && nextFlow.getOption() != null) {
			countersign = nextFlow.getOption().isCountersign();
		}

		// With no countersign option on the next step, the countersigner section is hidden.
		if ((currentFlowOrderNum == totalFlowStepCount && ordinal) || !countersign) {
			((View) countersignArea.getParent()).setVisibility(View.GONE);
		} else {
			((View) countersignArea.getParent()).setVisibility(View.VISIBLE);

			countersignArea.removeAllViews();

			List<Long> countersignerIds = nextFlow.getSignids();
			if (countersignerIds != null && countersignerIds.size() > 0) {
				addPersonItemToArea(countersignerIds, PERSON_TYPE_COUNTERSIGN);
			} else {
				countersignArea.addView(addCountersigner);
			}
		}
	}

	/**
	 * Ids missing from contactsMap are skipped without notice. Single items are selected
	 * automatically, while several host items become a pick-one checkbox group.
	 */
	private void addPersonItemToArea(List<Long> userIdList, int personType) {
		GridLayout personContainer = null;
		List<Long> personIdList = null;
		List<String> personNameList = null;

		if (personType == PERSON_TYPE_HOST) {
			personContainer = sendToArea;
			personIdList = sendeeIdList;
			personNameList = sendeeNameList;
		} else if (PERSON_TYPE_COUNTERSIGN == personType) {
			personContainer = countersignArea;
			personIdList = countersignerIdList;
			personNameList = countersignerNameList;
		}

		for (final Long userId : userIdList) {
			if (contactsMap.containsKey(userId)) {
				final UserInfo userInfo = contactsMap.get(userId);

				final RelativeLayout itemView =(RelativeLayout) inflater.inflate(R.layout.l_bpm_tmpl_footer_select_person, sendToArea, false);
				final PersonItemViewHolder personViewHolder = new PersonItemViewHolder(itemView);
				ThumbnailUtil.getInstance().loadImageByUrl(
						userInfo.getAvatarSmall(), personViewHolder.avatar);
				personViewHolder.name.setText(userInfo.getName());
				// With several predefined sendees none is selected at first; the user must check
				// exactly one before checkIfSenderNoSelected lets a send through.
				if (personType == PERSON_TYPE_HOST && userIdList.size() > 1) {
					// several predefined sendees: let the user pick exactly one, tracked by the drawable id in the tag
					personViewHolder.stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_checkbox_normal));
					itemView.setTag(R.drawable.bpm_checkbox_normal);
					// The view id is the user id cut to an int, so findViewById can find the
					// previously checked item later.
					itemView.setId(userId.intValue());

					itemView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The tag holds the drawable resource id that stands for the checked
							// or unchecked state.
							int tag = 0;
							if (v.getTag() == null) {
								tag = 0;
							} else {
								tag = (Integer) v.getTag();
							}
							switch (tag) {
							case R.drawable.bpm_checkbox_normal:
								if (previousSelectedSendeeId != null) {
									View previousSelectedItemView = sendToArea.findViewById(previousSelectedSendeeId.intValue());
									PersonItemViewHolder previousHolder = new PersonItemViewHolder(previousSelectedItemView);
									previousHolder.stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_checkbox_normal));
									previousSelectedItemView.setTag(R.drawable.bpm_checkbox_normal);
									sendeeIdList.remove(previousSelectedSendeeId);
									// The name to remove is looked up from contactsMap by the
									// previous id.
									sendeeNameList.remove(contactsMap.get(previousSelectedSendeeId).getName());
								}
								personViewHolder.stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_checkbox_checked));
								itemView.setTag(R.drawable.bpm_checkbox_checked);
								sendeeIdList.add(userId);
								sendeeNameList.add(userInfo.getName());
								previousSelectedSendeeId = userId;
								break;
							case R.drawable.bpm_checkbox_checked:
								personViewHolder.stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_checkbox_normal));
								itemView.setTag(R.drawable.bpm_checkbox_normal);
								sendeeIdList.remove(userId);
								sendeeNameList.remove(userInfo.getName());
								previousSelectedSendeeId = null;
								break;
							}
						}
					});
				} else {
					// A single predefined sendee, and every predefined countersigner, is selected
					// at once with no click handler.
					personIdList.add(userId);
					personNameList.add(userInfo.getName());
				}
				
				personContainer.addView(itemView);
			}
		}
	}

	/**
	 * Builds a request for the contact picker: "singleselect" for hosts, "select" for
	 * countersigners, and a scope of ids. It registers the result callback under "select" and then
	 * opens the picker activity.
	 */
	private void selectPersonToArea(final int personType) {
		List<UserInfo> contactUserInfoList = new ArrayList<UserInfo>(contactsMap.values());

		JSONObject messageBody = new JSONObject();
		try {
			if (personType == PERSON_TYPE_HOST) {
				messageBody.put("mode", "singleselect");
			} else if (PERSON_TYPE_COUNTERSIGN == personType) {
				messageBody.put("mode", "select");
			}
			messageBody.put("type", "ScopeFilter");
			JSONArray ja = new JSONArray();
			for (UserInfo contactUser : contactUserInfoList) {
				// Only contacts whose status byte equals 1 are placed in the picker's scope.
				if (contactUser.getUserStatus().byteValue() == 1) {
					ja.put(contactUser.getUserId());
				}
			}
			messageBody.put("scope", ja);
		} catch (JSONException e) {
			DebugUtil.logError(TAG, "selectPersonToArea: JSONException: " + e.getMessage());
		}

		// The callback is registered before the picker is launched, so the returned "userIds"
		// reach it.
		parentActivity.gapiSetFuncToJson(messageBody, "select", new IGcontext.JsonFunc() {

			@Override
			public void exe(JSONObject result) {
				JSONArray userIdsJA = result.optJSONArray("userIds");
				if (userIdsJA != null) {
					List<Long> userIdList = new ArrayList<Long>();
					List<String> userNameList = new ArrayList<String>();
					GridLayout userContainer = null;

					if (personType == PERSON_TYPE_HOST) {
						userIdList = sendeeIdList;
						userNameList = sendeeNameList;
						userContainer = sendToArea;
					} else if (PERSON_TYPE_COUNTERSIGN == personType) {
						userIdList = countersignerIdList;
						userNameList = countersignerNameList;
						userContainer = countersignArea;
					}
					final GridLayout tempUserContainer = userContainer;
					final List<Long> tempUserIdList = userIdList;
					final List<String> tempUserNameList = userNameList;

					int s = userIdsJA.length();
					for (int i = 0; i < s; i++) {
						final Long sId = userIdsJA.optLong(i);
						// Ids that are already selected, or unknown to contactsMap, are ignored.
						if (!userIdList.contains(sId) && contactsMap.containsKey(sId)) {
							final UserInfo userInfo = contactsMap.get(sId);
							DebugUtil.logDebug(TAG, "selectPersonToArea: the selected person is " + userInfo.toString());

							final RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.l_bpm_tmpl_footer_select_person, sendToArea, false);
							PersonItemViewHolder personViewHolder = new PersonItemViewHolder(itemView);
							ThumbnailUtil.getInstance().loadImageByUrl(
									userInfo.getAvatarSmall(), personViewHolder.avatar);
							personViewHolder.name.setText(userInfo.getName());
							personViewHolder.stamp.setImageDrawable(res.getDrawable(R.drawable.bpm_ico_del_red));
							// Picked items show a delete stamp, and clicking one removes it from
							// the grid and from both lists.
							itemView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									tempUserContainer.removeView(itemView);
									tempUserIdList.remove(sId);
									tempUserNameList.remove(userInfo.getName());
								}
							});

							// the last child of the container is the "add" button, so new items go before it
							if (personType == PERSON_TYPE_HOST) {
								// Keeps only the last child, the add button, and puts the new
								// sendee in front of it. For example, 3 children (2 items and the
								// add button) run removeViews(0, 2). Any earlier host selection,
								// predefined ones included, is replaced.
								userContainer.removeViews(0, userContainer.getChildCount() - 1);
								userContainer.addView(itemView, 0);
								userIdList.clear();
								userIdList.add(sId);
								userNameList.clear();
								userNameList.add(userInfo.getName());
							} else if (PERSON_TYPE_COUNTERSIGN == personType){
								// A countersigner is inserted just before the last child, so the
								// add button stays at the end.
								userContainer.addView(itemView, userContainer.getChildCount() - 1);
								userIdList.add(sId);
								userNameList.add(userInfo.getName());
							}
						}
					}
				}
			}
		});

		// The picker is addressed by its class name and opened as a pop-up process through the
		// parent activity.
		String pName = "com.zentevio.mobile.contact.activity.local.ContactListActivity";
		IGcontext.ProcParam p = new IGcontext.ProcParam(pName, null, messageBody, null, null);
		parentActivity.gapiSendMsgToProcPop(p);
	}
	
	/**
	 * Returns true when the send must be blocked.
	 */
	private boolean checkIfSenderNoSelected() {
		boolean result = false;
		if (sendeeIdList.size() <= 0) {
			Toast.makeText(parentActivity, getString(R.string.tmplFooterDetailFrag_sendeeCannotBeEmpty),
					Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Implemented by the target fragment. The lists it receives are this dialog's own fields, and
	 * withOptions follows a bit of the button flags.
	 */
	public interface OnTmplFooterDetailFragListener {

		void doSendToNext(String actorType, List<Long> sendeeIdList, List<String> sendeeNameList,
				List<Long> countersignerIdList, List<String> countersignerNameList, int nextFlowIndex,
				boolean withOptions);
	}

	/**
	 * Holds the three text views of one flow-step row; conCal is the placeholder used while the
	 * server computes the step.
	 */
	private static final class FlowStepItemViewHolder {

		TextView conCal = null;

		TextView order = null;

		TextView name = null;

		public FlowStepItemViewHolder(View view) {
			// Fails fast on a null view instead of failing later in findViewById.
			if (view == null) {
				throw new RuntimeException("view is null");
			}

			conCal = (TextView) view.findViewById(R.id.bpmFlowConCal);
			order = (TextView) view.findViewById(R.id.bpmFlowOrder);
			name = (TextView) view.findViewById(R.id.bpmFlowName);
		}

	}

	/**
	 * Holds the avatar, the stamp (checkbox or delete icon) and the name of one person item in a
	 * grid.
	 */
	private static final class PersonItemViewHolder {

		ImageView avatar = null;

		ImageView stamp = null;

		TextView name = null;

		public PersonItemViewHolder(View view) {
			if (view == null) {
				throw new RuntimeException("view is null");
			}

			avatar = (ImageView) view.findViewById(R.id.bpmPersonAvatar);
			stamp = (ImageView) view.findViewById(R.id.bpmPersonStamp);
			name = (TextView) view.findViewById(R.id.bpmPersonName);
		}
	}

}
