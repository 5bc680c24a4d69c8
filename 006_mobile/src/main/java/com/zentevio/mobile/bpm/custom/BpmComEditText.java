/*
 * Shows a titled single-line or multi-line text input that can drive server-side formula
 * calculation. Once a formula observer is added, a TextWatcher waits until typing has stopped for
 * two seconds. It then sends every component value of the fragment's form to FormulaModel and
 * sends the results back to the formula observers. Brother observers are told when a calculation
 * starts and ends and when they should drop their pending runs. A reference count kept in a view
 * tag keeps the input disabled until all running calculations have finished. A single static
 * Handler holds the delayed runs of all instances.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkVal;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.fragment.BpmTmplFragment;
import com.zentevio.mobile.bpm.model.FormulaModel;
import com.zentevio.mobile.bpm.util.BrotherSubjectorHelper;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.FormulaSubjectorHelper;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.List;

public class BpmComEditText extends LinearLayout implements BpmCom {

	public static final String TAG = "BpmComEditText";
	
	public static final int SINGLE_LINE = 1;
	
	public static final int MULTI_LINE = 2;
	
	// FIXME FORMULA LISTENER HANDLER,引入外部变量之后可能引起内存泄漏
	private static Handler formulaHandler = null;
	
	private boolean isSingleLine = true;
	
	private TextView titleView = null;
	
	private EditText editText = null;
	
	private Component component = null;

	private FormulaSubjectorHelper formulaSubjectorHelper = new FormulaSubjectorHelper();
	
	private BrotherSubjectorHelper brotherSubjectorHelper = new BrotherSubjectorHelper();
	
	/**
	 * Set once the TextWatcher is installed. It stops a second watcher from being added and makes
	 * empty input collect as "0".
	 */
	private boolean isMonitoredByFormula = false;
	
	public BpmComEditText(Context context) {
		super(context);
	}
	
	public BpmComEditText(Context context, Component component, int singleOrMulti) {
		super(context);
		this.component = component;
		
		LayoutInflater inflater = LayoutInflater.from(context);
        
        // Any singleOrMulti value other than SINGLE_LINE or MULTI_LINE inflates nothing and leaves
        // titleView and editText null.
        if(SINGLE_LINE == singleOrMulti) {
        	LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_singline_input, this, false);
            // Children layout
            titleView = (TextView) parentLayout.findViewById(R.id.bpmSinglineInputText);
            editText = (EditText) parentLayout.findViewById(R.id.bpmSinglineInputEdit);
            
            this.addView(parentLayout);
        }
        else if(MULTI_LINE == singleOrMulti) {
        	isSingleLine = false;
        	
        	LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.l_bpm_tmpl_com_multiline_input, this, false);
            // Children layout
            titleView = (TextView) parentLayout.findViewById(R.id.bpmMultilineInputText);
            editText = (EditText) parentLayout.findViewById(R.id.bpmMultilineInputEdit);
            
            this.addView(parentLayout);
		}
	}
	
	public BpmComEditText(Context context, Component component) {
		this(context, component, SINGLE_LINE);
	}
	
	public void tagSelfDefault(Object tag) {
		this.setTag(tag);
	}
	
	public void tagSelf(View who, Object tag) {
		who.setTag(tag);
	}
	
	public void tagSelf(View who, int key, Object tag) {
		who.setTag(key, tag);
	}
	
	public void setName(String name) {
		titleView.setText(name == null ? "" : name);
	}
	
	public void setValue(String value) {
		if(!TextUtils.isEmpty(value)) {
			this.editText.setText(value);
		}
	}
	
	@Override
	public String collectValue() {
		// While a formula watches this field, empty text is sent as "0" so the calculation gets a
		// number; otherwise it is "".
		String defaultValue = isMonitoredByFormula ? "0" : "";
		return !TextUtils.isEmpty(editText.getText().toString()) ? editText.getText().toString() : defaultValue;
	}
	
	public void changeSelf(boolean isInPublish, boolean isEditable, boolean isCompulsory) {
		// A non-editable field is disabled and loses its background. An editable one only turns
		// its title blue when compulsory.
		if(!isEditable) {
			editText.setEnabled(false);
			editText.setBackgroundResource(0);
		}
		else {
			if(isCompulsory) {
				setToRequired(true);
			}
		}
	}
	
	public boolean isEmpty() {
		return TextUtils.isEmpty(editText.getText().toString());
	}
	
	public Component getComponent() {
		return component;
	}
	
	public boolean isSingleLine() {
		return isSingleLine;
	}
	
	public TextView getTitleView() {
		return titleView;
	}
	
	public EditText getEditText() {
		return editText;
	}
	
	public void setToRequired(boolean required) {
		if(titleView != null) {
			if(required) {
				titleView.setTextColor(this.getResources().getColor(R.color.blue));
			}
			else {
				titleView.setTextColor(this.getResources().getColor(R.color.grey));
			}
		}
	}
	
	public void setEdit(boolean isEditable) {
		if(isEditable) {
			this.editText.setEnabled(true);
		}
		else {
			this.editText.setEnabled(false);
		}
	}
	
	public void addFormulaObserver(BpmComFormula formulaObserver, BpmTmplFragment tmplFrag) {
		// Observers add up with each call, but the TextWatcher is installed only on the first
		// call.
		formulaSubjectorHelper.addObserver(formulaObserver);
		if(!isMonitoredByFormula) {
			if(formulaHandler == null) {
				formulaHandler = new Handler();
			}
			handleInputEvent(tmplFrag);
			isMonitoredByFormula = true;
		}
	}
	
	public void addBrotherObserver(BpmCom bpmComEditText) {
		brotherSubjectorHelper.addObserver(bpmComEditText);
	}
	
	public void refresh(boolean isCalculating) {
		// 计算不为空的个数，然后每个计算结束时判断
		if(isCalculating) {
			editText.setEnabled(false);
			// A missing or negative count starts from 0.
			int refCount = getTag(R.integer.bpmComEditTextRefCount) != null && 
					(Integer)getTag(R.integer.bpmComEditTextRefCount) >= 0 ? 
							(Integer)getTag(R.integer.bpmComEditTextRefCount) : 0;
			setTag(R.integer.bpmComEditTextRefCount, ++refCount);
		}
		else {
			// A finish signal with no count stored does nothing.
			if(getTag(R.integer.bpmComEditTextRefCount) != null) {
				int refCount = (Integer)getTag(R.integer.bpmComEditTextRefCount);
				setTag(R.integer.bpmComEditTextRefCount, --refCount);
				if(refCount <= 0) {
					editText.setEnabled(true);
				}
			}
		}
	}
	
	public void removeRunnable() {
		// Cancels the delayed run stored in the bpmFormulaRunnable tag, if it is still queued.
		formulaHandler.removeCallbacks((Runnable)this.getTag(R.id.bpmFormulaRunnable));
	}
	
	private void handleInputEvent(final BpmTmplFragment tmplFrag) {
		// 输入停止两秒之后再请求服务端计算公式
		editText.addTextChangedListener(new TextWatcher() {
			// One Runnable per watcher, reused for every post, so removeCallbacks can find the
			// earlier one by its tag.
			Runnable runnable = new Runnable() {
				public void run() {
					formulaSubjectorHelper.notifyAboutCalculation(true);
					brotherSubjectorHelper.notifyAboutCalculation(true);
					editText.setEnabled(false);
					// Sets this field's own count to 1, replacing any count already stored.
					setTag(R.integer.bpmComEditTextRefCount, 1);
					
					FormulaModel.getInstance().calculateFormula(genWork(tmplFrag), new HcAsyncTaskPostExe<WorkRT>() {
						protected void ok(WorkRT data) {
							DebugUtil.logDebug(TAG, "calculate formula ok: " + data);
							// When the fragment is no longer resumed, the result is dropped before
							// any observer or the count is touched.
							if(!tmplFrag.isResumed()) {
								DebugUtil.logInfo(TAG, "omit the successful calculated result");
								return;
							}
							{
								// Missing data or work takes the error branch below.
								List<WorkVal> workValList = data != null && data.getWork() != null ? data.getWork().getWorkvals() : null;
								if(workValList != null) {
									for(WorkVal workVal : workValList ) {
										// Only FORMULA-type workvals are sent on, each with its
										// component idx and value.
										if("FORMULA".equals(workVal.getType())) {
											formulaSubjectorHelper.notifyAboutCalculation(false, workVal.getCidx(), workVal.getValue());
										}
									}
								}
								else {
									formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
								}
								// 让相关的组件统计自己重新计算
								brotherSubjectorHelper.notifyAboutCalculation(false);
								// The count here is the one set to 1 when the run started, plus
								// any increments from refresh(true).
								int refCount = (Integer)getTag(R.integer.bpmComEditTextRefCount);
								setTag(R.integer.bpmComEditTextRefCount, --refCount);
								if(refCount <= 0) {
									editText.setEnabled(true);
								}
							}
						}
						protected void statusCodeErr(ZentevioRestapiRes<WorkRT> ret) {
							DebugUtil.logError(TAG, "calculate formula with status error : " + ret);
							calculationFailed();
						}
						// Both the status error path and the other error path end here and report
						// the error text to the formula observers.
						private void calculationFailed() {
							if(!tmplFrag.isResumed()) {
								DebugUtil.logInfo(TAG, "omit the wrong calculated result");
								return;
							}
							formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
							// 让相关的组件统计自己重新计算
							brotherSubjectorHelper.notifyAboutCalculation(false);
							int refCount = (Integer)getTag(R.integer.bpmComEditTextRefCount);
							setTag(R.integer.bpmComEditTextRefCount, --refCount);
							if(refCount <= 0) {
								editText.setEnabled(true);
							}
						}
						protected void ohterErr(int httpCode, Exception e) {
							DebugUtil.logDebug(TAG, "calculate formula with other error "
									+ "| httpCode: " + httpCode + " | e: " + e);
							calculationFailed();
						}
					});
				}
			};
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null) {
					// Brothers drop their own pending runs, so only the most recently edited field
					// schedules a calculation.
					brotherSubjectorHelper.notifyRemoveRunnable();
					// 移除比较早的事件
					if(getTag(R.id.bpmFormulaRunnable) != null) {
						formulaHandler.removeCallbacks((Runnable)getTag(R.id.bpmFormulaRunnable));
					}
					// 重新注册事件
					setTag(R.id.bpmFormulaRunnable, runnable);
					// Each change reposts the run, so typing three characters quickly gives a
					// single calculation two seconds after the last one.
					formulaHandler.postDelayed(runnable, 2000);
				}
			}
		});
	}
	
	private Work genWork(BpmTmplFragment tmplFrag) {
		// The request carries the template id, FORMULA as both action and action type, and every
		// component value the fragment collects.
		Work work = new Work();
		work.setTmplid(tmplFrag.getTmpl().getTmplid());
		work.setAction("FORMULA");
		work.setActionType("FORMULA");
		work.setWorkvals(tmplFrag.collectComValue());
		return work;
	}
}
