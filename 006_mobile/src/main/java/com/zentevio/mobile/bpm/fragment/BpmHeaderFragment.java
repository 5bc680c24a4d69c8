/*
 * Draws the shared title bar for work screens and routes its button taps. Arguments read once in
 * initComponents decide which of the return, cancel, add, original-form and display-type buttons
 * are shown, and a button gets this fragment as its click listener only when it is shown. onClick,
 * the arrow animations and switchDisplayType use parentActivity, which is set only in
 * onActivityCreated, so they depend on the host being a BaseActivity and on that callback having
 * run. The display-type button toggles a stored preference between LIST and TMPL and announces the
 * new value by local broadcast.
 */
package com.zentevio.mobile.bpm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevio.mobile.bpm.BaseActivity;
import com.zentevio.mobile.bpm.BaseBpmFragment;
import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.activity.BpmCateActivity;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.bpm.util.SharedPreferencesManager;
import com.zentevio.mobileapp.framework.IGcontext;

public class BpmHeaderFragment extends BaseBpmFragment implements View.OnClickListener {
	public final static String TAG = BpmHeaderFragment.class.getSimpleName();

	public static final String ARG_TITLE = "title";
	/**
	 * Each flag is read with Bundle.getBoolean, so a missing key counts as false. Every button is
	 * therefore shown by default except the display-type button, which must be switched on
	 * explicitly.
	 */
	public static final String ARG_HIDE_ARROW = "hideArrow";
	public static final String ARG_HIDE_ADD_BTN = "hideAddBtn";
	public static final String ARG_HIDE_RTN_BTN = "hideRtnBtn";
	public static final String ARG_CANCEL_TITLE_CLICK = "cancelTitleClick";
	public static final String ARG_HIDE_CANCEL_BTN = "hideCancelBtn";
    public static final String ARG_HIDE_BROWSE_ORIGINAL_FORM_BTN = "hideBrowseOriginalFormBtn";
    public static final String ARG_SHOW_SWITCH_DISPLAY_TYPE_BTN = "showSwitchDisplayTypeBtn";
	
	private BaseActivity parentActivity = null;
	private LayoutInflater inflater = null;

	private View rtnView = null;
	private TextView titleView = null;
	private ImageView arrowView = null;
	private ImageButton switchDisplayTypeBtn = null;
	private ImageButton addBtn = null;
	private View cancelBtn = null;
	private Button originalFormBtn = null;

	private Bundle param = null;

	/**
	 * Shown when no ARG_TITLE is given or it is null; getTitle returns whichever value ends up
	 * here.
	 */
	private String title = "全部工作流";

    private boolean hideAddBtn = false;
    private boolean hideRtnBtn = false;
    private boolean cancelTitleClick = false;
    private boolean hideCancelBtn = false;
    private boolean hideBrowseOriginalFormBtn = false;
    private boolean showSwitchDisplayTypeBtn = false;

	/**
	 * A host activity that implements this receives taps on the original-form button; other hosts
	 * get no reaction to that tap.
	 */
	public interface onHeaderFragmentListener {
        void browseOriginalForm();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.inflater = inflater;

		return initComponents();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The cast requires the host to extend BaseActivity, and everything that touches
        // parentActivity works only after this point.
        parentActivity = (BaseActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
                case R.id.bpmComponentHeaderRtn: {
                    // Return and cancel both hand off to the activity's back handling, so the host
                    // decides what going back means.
                    parentActivity.onBackPressed();
                    break;
                }
                case R.id.bpmComponentHeaderAdd: {
                    fallToCateActivity();
                    break;
                }
                case R.id.bpmComponentHeaderCancelBtn: {
                    cancelPublish();
                    break;
                }
                case R.id.bpmComponentHeaderOriginalBtn: {
                    if (parentActivity instanceof onHeaderFragmentListener) {
                        ((onHeaderFragmentListener) parentActivity).browseOriginalForm();
                    }
                    break;
                }
                case R.id.bpmComponentHeaderSwitchDisplayType: {
                    switchDisplayType();
                    break;
                }
			}
		}
	}

	/**
	 * setFillAfter keeps the arrow at the animation's end angle; without it the view would jump
	 * back to its starting pose when the animation finishes.
	 */
	public void arrowUp() {
		if (arrowView != null) {
			Animation rotate = AnimationUtils.loadAnimation(parentActivity, R.anim.rotate_counterclockwise);
			rotate.setFillAfter(true);
			arrowView.startAnimation(rotate);
		}
	}

	/**
	 * Plays the reverse rotation, again holding the end pose, to undo arrowUp.
	 */
	public void arrowDown() {
		Animation reverse = AnimationUtils.loadAnimation(parentActivity, R.anim.rotate_counterclockwise_reverse);
		reverse.setFillAfter(true);
		arrowView.startAnimation(reverse);
	}

	public String getTitle() {
		return title;
	}

	private View initComponents() {
		View v = inflater.inflate(R.layout.l_bpm_component_header, null);
		
		rtnView = v.findViewById(R.id.bpmComponentHeaderRtn);
		titleView = (TextView) v.findViewById(R.id.bpmComponentHeaderTitle);
		arrowView = (ImageView) v.findViewById(R.id.bpmComponentHeaderArrow);
		switchDisplayTypeBtn = (ImageButton) v.findViewById(R.id.bpmComponentHeaderSwitchDisplayType);
		addBtn = (ImageButton) v.findViewById(R.id.bpmComponentHeaderAdd);
		cancelBtn = v.findViewById(R.id.bpmComponentHeaderCancelBtn);
        originalFormBtn = (Button) v.findViewById(R.id.bpmComponentHeaderOriginalBtn);
		
		// Only a present argument bundle overrides the defaults; without one the title stays at
		// its default and every flag stays false.
		if (getArguments() != null) {
			param = getArguments();
			String t = param.getString(ARG_TITLE);
			if (t != null) {
				title = t;
			}
            hideAddBtn = param.getBoolean(ARG_HIDE_ADD_BTN);
            hideRtnBtn = param.getBoolean(ARG_HIDE_RTN_BTN);
            cancelTitleClick = param.getBoolean(ARG_CANCEL_TITLE_CLICK);
            hideCancelBtn = param.getBoolean(ARG_HIDE_CANCEL_BTN);
            hideBrowseOriginalFormBtn = param.getBoolean(ARG_HIDE_BROWSE_ORIGINAL_FORM_BTN);
            showSwitchDisplayTypeBtn = param.getBoolean(ARG_SHOW_SWITCH_DISPLAY_TYPE_BTN);
		}
		
		if (hideRtnBtn) {
		    rtnView.setVisibility(View.GONE);
		} else {
		    rtnView.setVisibility(View.VISIBLE);
	        rtnView.setOnClickListener(this);
		}
		
		if (hideCancelBtn) {
		    cancelBtn.setVisibility(View.GONE);
		} else {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(this);
		}
		
		// The arrow always starts hidden; arrowUp and arrowDown only rotate it.
		arrowView.setVisibility(View.GONE);

        if (showSwitchDisplayTypeBtn) {
            switchDisplayTypeBtn.setVisibility(View.VISIBLE);
            switchDisplayTypeBtn.setOnClickListener(this);
            // The icon shows the mode a tap would switch to: grid while in LIST, list while in
            // TMPL. Any other value leaves the layout's own image.
            if ("LIST".equals(ResourceConfig.WORK_DISPLAY_TYPE)) {
                switchDisplayTypeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bpm_ico_grid));
            } else if ("TMPL".equals(ResourceConfig.WORK_DISPLAY_TYPE)) {
                switchDisplayTypeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bpm_ico_list));
            }
        } else {
            switchDisplayTypeBtn.setVisibility(View.GONE);
        }

		if (hideAddBtn) {
            addBtn.setVisibility(View.GONE);
		} else {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(this);
		}

        if (hideBrowseOriginalFormBtn) {
            originalFormBtn.setVisibility(View.GONE);
        } else {
            originalFormBtn.setVisibility(View.VISIBLE);
            originalFormBtn.setOnClickListener(this);
        }
        
		// Tapping the title is routed to onClick unless ARG_CANCEL_TITLE_CLICK is set.
		if (titleView != null) {
			titleView.setText(title);
			if (!cancelTitleClick) {
				titleView.setOnClickListener(this);
			}
		}

		return v;

	}

    /**
     * Toggles the DISPLAY_TYPE preference, which defaults to LIST when unset. For example, a
     * stored LIST becomes TMPL, the icon switches to the list image and the broadcast carries
     * TMPL. A stored value other than LIST or TMPL is neither changed nor rewritten, and is
     * broadcast as it is.
     */
    private void switchDisplayType() {
        String prevDisplayType = SharedPreferencesManager.getString("DISPLAY_TYPE", "LIST");
        String currentDisplayType = prevDisplayType;
        if ("LIST".equals(prevDisplayType)) {
            currentDisplayType = "TMPL";
            SharedPreferencesManager.putString("DISPLAY_TYPE", currentDisplayType);
            switchDisplayTypeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bpm_ico_list));
        } else if ("TMPL".equals(prevDisplayType)) {
            currentDisplayType = "LIST";
            SharedPreferencesManager.putString("DISPLAY_TYPE", currentDisplayType);
            switchDisplayTypeBtn.setImageDrawable(getResources().getDrawable(R.drawable.bpm_ico_grid));
        }
        
        // Receivers registered with LocalBroadcastManager for ACTION_SWITCH_DISPLAY_TYPE get the
        // new mode in STRING_EXTRA_OF_DISPLAY_TYPE; the broadcast stays inside this app's process.
        Intent intent = new Intent("ACTION_SWITCH_DISPLAY_TYPE");
        intent.putExtra("STRING_EXTRA_OF_DISPLAY_TYPE", currentDisplayType);
        LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(intent);
    }

    /**
     * Sends a ProcParam naming BpmCateActivity, with its other fields null, through the base
     * fragment's gapiSendMsgToProc.
     */
    private void fallToCateActivity() {
        IGcontext.ProcParam p = new IGcontext.ProcParam(BpmCateActivity.class.getName(), null, null, null);
        gapiSendMsgToProc(p);
	}
	
	/**
	 * Cancelling behaves exactly like the return button.
	 */
	private void cancelPublish() {
        parentActivity.onBackPressed();
	}
}
