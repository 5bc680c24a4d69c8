/*
 * Shows a formula's result, which the server calculates, as disabled text, and keeps "calculating"
 * and "error" flags in view tags. setObservation parses the formula for the names of the
 * components it uses and finds their views in the form content. It registers this component as a
 * formula observer on each edit text or formula view it finds, and links every used view to every
 * other one as brothers. A formula component that another formula uses builds a runnable on the
 * shared static Handler. The runnable sends the whole form to the server and passes the returned
 * FORMULA values out to its observers. refresh takes either the calculating flag, one error
 * message, or a (component id, value) pair, and updates the text and tags. collectValue refuses to
 * give a value while a result is pending or has failed.
 */
package com.zentevio.mobile.bpm.custom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentevio.mobile.bpm.R;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.WorkVal;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.fragment.BpmTmplFragment;
import com.zentevio.mobile.bpm.model.FormulaModel;
import com.zentevio.mobile.bpm.util.BpmComFormulaCollectionException;
import com.zentevio.mobile.bpm.util.BpmUtil;
import com.zentevio.mobile.bpm.util.BrotherSubjectorHelper;
import com.zentevio.mobile.bpm.util.DebugUtil;
import com.zentevio.mobile.bpm.util.FormulaSubjectorHelper;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 四则运算 公式计算
 * 
 * bpm表单公式组件

 */
public class BpmComFormula extends BpmComPlainText {
	public static final String TAG = "BpmComFormula";

	/**
	 * Shared by all instances and created the first time addFormulaObserver runs; refresh posts to
	 * it only when isMonitoredByFormula is true, so it is non-null by then.
	 */
	private static Handler formulaHandler = null;
	private String formula = ""; // 公式字符串

	private FormulaSubjectorHelper formulaSubjectorHelper = new FormulaSubjectorHelper();

	private BrotherSubjectorHelper brotherSubjectorHelper = new BrotherSubjectorHelper();

	/**
	 * Set to true once and never cleared; it decides both the "0" fallback in collectValue and the
	 * delayed recalculation in refresh.
	 */
	private boolean isMonitoredByFormula = false; // 该公式组件是否被其它公式部件监听 默认为否

	private Runnable runnable = null;

	public BpmComFormula(Context context) {
		super(context);
	}

	public BpmComFormula(Context context, Component comConf) {
		super(context, comConf);

		formula = comConf.getFormula();

		setName(comConf.getName());

		TextView con = getContentView();
		con.setEnabled(false);
		con.setBackgroundResource(0);

		// The component idx is both the lookup key for content.findViewWithTag and the id that
		// refresh matches results against; both flags start false so collecting before any
		// calculation does not throw.
		setTag(comConf.getIdx());
		setTag(R.bool.isFormulaError, Boolean.valueOf(false));
		setTag(R.bool.isFormulaCalculating, Boolean.valueOf(false));
	}

	/**
	 * 搜集值 
	 * 
	 * 由于公式计算为异步的 在于搜集时需检查该公式结果是否已计算出
	 * 如果正在计算中或计算中出错 则搜集时抛出异常
	 * 如果该公式组件被其它公式组件监听 则"公式A->公式B->公式C" 当公式C值为空时搜集时应传"0"
	 */
	@Override
	public String collectValue() throws BpmComFormulaCollectionException {
		// Code 1 means the last calculation failed and code 2 means it is still running;
		// refresh(true) clears the error flag, so both flags are not normally true together.
		if (getTag(R.bool.isFormulaError) != null && (Boolean) getTag(R.bool.isFormulaError)) {
			throw new BpmComFormulaCollectionException(1);
		}

		if (getTag(R.bool.isFormulaCalculating) != null && (Boolean) getTag(R.bool.isFormulaCalculating)) {
			throw new BpmComFormulaCollectionException(2);
		}
		// Example: an empty result gives "0" when another formula uses this one, so that chain can
		// still calculate, and gives "" otherwise.
		String compulsory = isMonitoredByFormula ? "0" : "";
		return TextUtils.isEmpty(super.collectValue()) ? compulsory : super.collectValue();
	}

	public void setObservation(List<Component> formComList, ViewGroup content, BpmTmplFragment tmplFrag) {
		// 找到所有与该公式有关的组件
		List<String> comNameList = new ArrayList<String>();
		BpmUtil.parseFormula(formula, comNameList);
		if (comNameList.size() == 0) {
			return;
		}

		List<Component> comAboutFormulaList = new ArrayList<Component>();
		for (String comName : comNameList) {
			// Names that match no component are skipped silently.
			Component comFound = BpmUtil.findComWithName(comName, formComList);
			if (comFound != null) {
				comAboutFormulaList.add(comFound);
			}
		}

		for (Component comConf : comAboutFormulaList) {
			Long cid = comConf.getIdx();

			View viewObserved = content.findViewWithTag(cid);

			if (viewObserved instanceof BpmComEditText) {
				((BpmComEditText) viewObserved).addFormulaObserver(this, tmplFrag);
			}

			if (viewObserved instanceof BpmComFormula) {
				((BpmComFormula) viewObserved).addFormulaObserver(this, tmplFrag);
			}

			// Every pair of used views is linked in both directions; with used views A, B and C, A
			// gets brothers B and C, and B gets A and C. Only edit text and formula views take
			// part on either side.
			for (Component comConfInFormula : comAboutFormulaList) {
				if (!cid.equals(comConfInFormula.getIdx())) {
					View brother = content.findViewWithTag(comConfInFormula.getIdx());

					if (viewObserved instanceof BpmComEditText) {
						if (brother instanceof BpmComEditText) {
							((BpmComEditText) viewObserved).addBrotherObserver((BpmComEditText) brother);
						} else if (brother instanceof BpmComFormula) {
							((BpmComEditText) viewObserved).addBrotherObserver((BpmComFormula) brother);
						}
					} else if (viewObserved instanceof BpmComFormula) {
						if (brother instanceof BpmComEditText) {
							((BpmComFormula) viewObserved).addBrotherObserver((BpmComEditText) brother);
						} else if (brother instanceof BpmComFormula) {
							((BpmComFormula) viewObserved).addBrotherObserver((BpmComFormula) brother);
						}
					}
				}
			}
		}
	}

	public void refresh(boolean isCalculating, Object... value) {
		if (isCalculating) {
			setValue("公式计算中...");

			setTag(R.bool.isFormulaError, Boolean.valueOf(false));
			setTag(R.bool.isFormulaCalculating, Boolean.valueOf(true));

			brotherSubjectorHelper.notifyAboutCalculation(true);

		} else {
			// 通知计算结果
			// 一般计算结果的输入为: 1个参数时为 错误提示消息 2个参数时为 公式计算结果
			if (value.length < 2) {
				// A single argument is an error message: it is shown as the value and the error
				// flag is set.
				setValue((String) value[0]);

				setTag(R.bool.isFormulaError, Boolean.valueOf(true));
				setTag(R.bool.isFormulaCalculating, Boolean.valueOf(false));
			} else if (value.length == 2) {
				Long cid = (Long) value[0];
				// Each result pair carries a component id, and only the pair matching this view's
				// tag is applied. So when every FORMULA value is broadcast, each formula picks up
				// its own, e.g. (12L, "30") updates only the component tagged 12.
				if (cid.equals(getTag())) {
					setValue((String) value[1]);

					setTag(R.bool.isFormulaError, Boolean.valueOf(false));
					setTag(R.bool.isFormulaCalculating, Boolean.valueOf(false));

					brotherSubjectorHelper.notifyAboutCalculation(false);

					if (isMonitoredByFormula) {
						// Two seconds after its own result arrives, this formula recalculates the
						// formulas that use it, so chains like A->B->C settle step by step.
						formulaHandler.postDelayed(runnable, 2000);
					}
				}
			}
		}
	}

	/**
	 * Called on a used formula component (the subject), passing the dependent formula to notify.
	 */
	public void addFormulaObserver(BpmComFormula formulaObserver, BpmTmplFragment tmplFrag) {
		formulaSubjectorHelper.addObserver(formulaObserver);

		// The runnable is built only once, so it keeps the tmplFrag from the first call; later
		// calls only add observers.
		if (!isMonitoredByFormula) {
			if (formulaHandler == null) {
				formulaHandler = new Handler();
			}

			if (runnable == null) {
				runnable = new Runnable() {
					@Override
					public void run() {
						formulaSubjectorHelper.notifyAboutCalculation(true);

						brotherSubjectorHelper.notifyAboutCalculation(true);

						FormulaModel.getInstance().calculateFormula(genWork(tmplFrag), new HcAsyncTaskPostExe<WorkRT>() {
							@Override
							protected void ok(WorkRT data) {
								DebugUtil.logDebug(TAG, "calculate formula ok: " + data);

								// Results that arrive while the fragment is not resumed are
								// dropped, and observers keep their "calculating" state.
								if (!tmplFrag.isResumed()) {
									DebugUtil.logInfo(TAG, "omit the successful calculated result");
									return;
								}

								if (data == null || data.getWork() == null) {
									formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
									brotherSubjectorHelper.notifyAboutCalculation(false);
									return;
								}

								List<WorkVal> workValList = data.getWork().getWorkvals();
								if (workValList != null) {
									for (WorkVal workVal : workValList) {
										// Only values of type FORMULA are forwarded, each with its
										// component idx so that refresh can match it.
										if ("FORMULA".equals(workVal.getType())) {
											formulaSubjectorHelper.notifyAboutCalculation(false, workVal.getCidx(), workVal.getValue());
										}
									}
								} else {
									formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
								}

								brotherSubjectorHelper.notifyAboutCalculation(false);
							}

							@Override
							protected void statusCodeErr(ZentevioRestapiRes<WorkRT> ret) {
								DebugUtil.logError(TAG, "calculate formula with status error : " + ret);
								if (!tmplFrag.isResumed()) {
									DebugUtil.logInfo(TAG, "omit the wrong calculated result");
									return;
								}

								formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
								brotherSubjectorHelper.notifyAboutCalculation(false);
							}

							@Override
							protected void ohterErr(int httpCode, Exception e) {
								DebugUtil.logError(TAG, "calculate formula with other error | httpCode: " + httpCode + " | e: " + e);
								if (!tmplFrag.isResumed()) {
									DebugUtil.logInfo(TAG, "omit the wrong calculated result");
									return;
								}

								formulaSubjectorHelper.notifyAboutCalculation(false, "#公式计算出错");
								brotherSubjectorHelper.notifyAboutCalculation(false);
							}
						});
					}
				};
			}

			isMonitoredByFormula = true;
		}
	}

	/**
	 * 生成用于公式计算、提交到服务器端的 Work对象
	 * 
	 * @return Work
	 */
	private Work genWork(BpmTmplFragment tmplFrag) {
		// The request carries every collected form value under the FORMULA action, so the server
		// can evaluate all formulas at once.
		Work work = new Work();
		work.setTmplid(tmplFrag.getTmpl().getTmplid());
		work.setAction("FORMULA");
		work.setActionType("FORMULA");
		work.setWorkvals(tmplFrag.collectComValue());
		return work;
	}

	public void addBrotherObserver(BpmCom bro) {
		// Brothers are told when a calculation starts and when it ends, together with this
		// formula's observers.
		brotherSubjectorHelper.addObserver(bro);
	}
}
