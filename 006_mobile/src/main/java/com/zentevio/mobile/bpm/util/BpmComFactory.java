/*
 * Creates form controls for a workflow form from Component descriptions, choosing the control
 * class by the component's type string. A single shared instance is kept, and each call to
 * getInstance stores the context and the form fragment in static fields, so every later createCom
 * uses whatever the last caller supplied. clearContext drops both once that fragment is hidden;
 * after that, createCom returns null until getInstance is called again. Some controls also read
 * the fragment's current work, such as its id, its edit mode or its step index.
 */
package com.zentevio.mobile.bpm.util;

import android.content.Context;
import android.text.TextUtils;

import com.zentevio.mobile.bpm.custom.BpmCom;
import com.zentevio.mobile.bpm.custom.BpmComAutoNumbered;
import com.zentevio.mobile.bpm.custom.BpmComCheckBox;
import com.zentevio.mobile.bpm.custom.BpmComColleage;
import com.zentevio.mobile.bpm.custom.BpmComComboBox;
import com.zentevio.mobile.bpm.custom.BpmComDate;
import com.zentevio.mobile.bpm.custom.BpmComDateTime;
import com.zentevio.mobile.bpm.custom.BpmComDepartment;
import com.zentevio.mobile.bpm.custom.BpmComFormula;
import com.zentevio.mobile.bpm.custom.BpmComImage;
import com.zentevio.mobile.bpm.custom.BpmComOperationTime;
import com.zentevio.mobile.bpm.custom.BpmComOperatorInfo;
import com.zentevio.mobile.bpm.custom.BpmComRadioButton;
import com.zentevio.mobile.bpm.custom.BpmComSeal;
import com.zentevio.mobile.bpm.custom.BpmComTextArea;
import com.zentevio.mobile.bpm.custom.BpmComTextField;
import com.zentevio.mobile.bpm.domain.Component;
import com.zentevio.mobile.bpm.fragment.BpmTmplFragment;

public class BpmComFactory {
	// 上下文
	private static Context context = null;
	// 办理页
	private static BpmTmplFragment tmplFrag = null;
	// BpmComFactory对象
	private static BpmComFactory instance = null;
	
	private BpmComFactory() {}
	
	/**
	 * 设置 和 返回 相应的表单控件工厂对象
	 * @param _context
	 * @param _tmplFrag
	 * @return
	 */
	public static BpmComFactory getInstance(Context _context, BpmTmplFragment _tmplFrag) {
		// Both arguments are required; if either is null, nothing is stored and null is returned,
		// leaving the earlier static values untouched.
		if(_context != null && _tmplFrag != null) {
			context = _context;
			tmplFrag = _tmplFrag;
			// The instance is created lazily once and then reused; only the static context and
			// fragment change between calls.
			if(instance == null) {
				instance = new BpmComFactory();
			}
			return instance;
		}
		return null;
	}
	
	/**
	 * 由于该类为单例模式，当activie与inactive模式转换时，实例其实是一个（因为tmplFrag实例相同），所以在tmplFrag的隐藏操作中，必须执行该清空方法免留垃圾。
	 */
	public void clearContext() {
		// tmplFrag处于隐藏状态时 调用该方法会将context和tmplFrag设为null
		if(tmplFrag != null && tmplFrag.isHidden()) {
			// Context and fragment are cleared together, and createCom checks context first, so
			// the builders below that read tmplFrag are never reached while it is null.
			context = null;
			tmplFrag = null;
		}
	}
	
	/**
	 * 创建表单控件
	 * @param component
	 * @return
	 */
	public BpmCom createCom(Component component) {
		// 必须要有 组件、组件类型、上下文
		if(component == null || TextUtils.isEmpty(component.getType()) || context == null) return null;
		// 需要返回的组件
		BpmCom com = null;
		// 组件类型
		String type = component.getType();
		// Types are matched case-sensitively by exact string; for example, both NOWDATE and
		// NOWDATETIME give an operation-time control, USER, PSTN and DEPT all give an
		// operator-info control, and an unlisted type such as lowercase textfield falls through
		// every branch.
		if("TEXTFIELD".equals(type)) {
			com = genComTextField(component);
		} else if("TEXTAREA".equals(type)) {
			com = genComTextarea(component);
		} else if("COLLEAGUE".equals(type)) {
			com = genComColleage(component);
		} else if("DEPARTMENT".equals(type)) {
			com = genComDepartment(component);
		} else if("DATE".equals(type)) {
			com = genComDate(component);
		} else if("DATETIME".equals(type)) {
			com = genComDatetime(component);
		} else if("NOWDATE".equals(type) || "NOWDATETIME".equals(type)) {
			com = genComOperationTime(component);
		} else if("PIC".equals(type)) {
			com = genComImage(component);
		} else if("COMBO".equals(type)) {
			com = genComCombo(component);
		} else if("RADIO".equals(type)) {
			com = genComRadio(component);
		} else if("CHECKBOX".equals(type)) {
			com = genComCheckBox(component);
		} else if("FORMULA".equals(type)) {
			com = genComFormula(component);
		} else if("USER".equals(type) || "PSTN".equals(type) || "DEPT".equals(type)) {
			com = genComOperatorInfo(component);
		} else if("AUTO".equals(type)) {
			com = genComAutoNumbered(component);
		} else if("SEAL".equals(type)) {
			com = genComSeal(component);
		}
		// Null here means the type matched no branch.
		return com;
	}
	
	/**
	 * 生成文本控件
	 * @param component
	 * @return com
	 */
	private BpmCom genComTextField(Component component) {
		return new BpmComTextField(context, component);
	}
	
	/**
	 * 生成多行文本控件
	 * @param component
	 * @return
	 */
	private BpmCom genComTextarea(Component component) {
		return new BpmComTextArea(context, component);
	}
	
	/**
	 * 生成同事控件
	 * @param component
	 * @return
	 */
	private BpmCom genComColleage(Component component) {
		return new BpmComColleage(context, component);
	}
	
	/**
	 * 生成部门控件
	 * @param component
	 * @return
	 */
	private BpmCom genComDepartment(Component component) {
		return new BpmComDepartment(context, component);
	}
	
	/**
	 * 生成日期控件
	 * @param component
	 * @return
	 */
	private BpmCom genComDate(Component component) {
		return new BpmComDate(context, component);
	}
	
	/**
	 * 生成日期时间控件
	 * @param component
	 * @return
	 */
	private BpmCom genComDatetime(Component component) {
		return new BpmComDateTime(context, component);
	}
	
	/**
	 * 操作时间控件生成
	 * @param component
	 * @return
	 */
	private BpmCom genComOperationTime(Component component) {
		return new BpmComOperationTime(context, component);
	}
	
	/**
	 * 生成图片控件
	 * @param component
	 * @return
	 */
	private BpmCom genComImage(Component component) {
		// The image control gets only the work id, taken from the fragment's current work at
		// creation time.
		return new BpmComImage(context, component, tmplFrag.getWork().getWid());
	}
	
	private BpmCom genComSeal(Component component) {
		// The seal control receives the whole work object rather than just its id.
		return new BpmComSeal(context, component, tmplFrag.getWork());
	}
	
	/**
	 * 生成下拉列表控件
	 * @param component
	 * @return
	 */
	private BpmCom genComCombo(Component component) {
		return new BpmComComboBox(context, component);
	}
	
	/**
	 * 生成单选按钮控件
	 * @param component
	 * @return
	 */
	private BpmCom genComRadio(Component component) {
		return new BpmComRadioButton(context, component);
	}
	
	/**
	 * 生成多选框控件
	 * @param component
	 * @return
	 */
	private BpmCom genComCheckBox(Component component) {
		return new BpmComCheckBox(context, component);
	}
	
	/**
	 * 生成公式控件
	 * @param component
	 * @return
	 */
	private BpmCom genComFormula(Component component) {
		return new BpmComFormula(context, component);
	}
	
	/**
	 * 生成操作人信息控件
	 * @param component
	 * @return
	 */
	private BpmCom genComOperatorInfo(Component component) {
		// Beyond construction, the operator-info control needs the fragment's edit mode and the
		// work's step index, both read at the moment the control is made.
		BpmCom com = new BpmComOperatorInfo(context, component);
		((BpmComOperatorInfo)com).setEditMode(tmplFrag.isInEditMode());// 是否处于编辑模式
		((BpmComOperatorInfo)com).setCurrentStep(tmplFrag.getWork().getFidx());// 节点索引
		return com;
	}
	
	/**
	 * 生成自动扁号控件
	 * @param component
	 * @return
	 */
	private BpmCom genComAutoNumbered(Component component) {
		return new BpmComAutoNumbered(context, component);
	}
}
