/*
 * Keeps a set of form components and fans calls out to them: recalculation or input restore,
 * cancelling pending runnables, and collecting values into WorkVal records. Components register
 * through addObserver. Because storage is a HashSet, a component added twice is held once and the
 * visiting order is not fixed.
 */
package com.zentevio.mobile.bpm.util;

import android.view.View;

import com.zentevio.mobile.bpm.custom.BpmCom;
import com.zentevio.mobile.bpm.custom.BpmComEditText;
import com.zentevio.mobile.bpm.domain.WorkVal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 观察者辅助类:计算比较组件<br/>
 * <p/>
 * 主要功能:管理所有的计算比较组件,通知所有的计算比较组件进行计算<br/>
 */
public class BrotherSubjectorHelper {

    /**
     * This HashSet's unspecified iteration order is also the order of the list that
     * notifyColletValue returns.
     */
    private Set<BpmCom> observerList = new HashSet<BpmCom>();

    /**
     * 把相应的计算比较组件加入到组件管理中
     *
     * @param observer 计算比较组件
     */
    public void addObserver(BpmCom observer) {
        if (observer != null)
            observerList.add(observer);
    }

    /**
     * 通知所有的组件进行计算
     *
     * @param isCalculating 为true时进行计算,为false时还原输入
     */
    public void notifyAboutCalculation(boolean isCalculating) {
        if (observerList != null) {
            for (BpmCom t : observerList) {
                // Members that are not BpmComEditText are skipped here, but they still take part
                // in value collection.
                if (t instanceof BpmComEditText) {
                    BpmComEditText tmp = (BpmComEditText) t;
                    tmp.refresh(isCalculating);
                }
            }
        }
    }

    public void notifyRemoveRunnable() {
        if (observerList != null) {
            for (BpmCom t : observerList) {
                if (t instanceof BpmComEditText) {
                    BpmComEditText tmp = (BpmComEditText) t;
                    tmp.removeRunnable();
                }
            }
        }
    }

    /**
     * 从所有的计算比较组件收集返回值
     *
     * @return WorkVal列表
     */
    public List<WorkVal> notifyColletValue() {
        List<WorkVal> list = null;
        if (observerList != null) {
            list = new ArrayList<WorkVal>(observerList.size());
            for (BpmCom t : observerList) {
                WorkVal val = new WorkVal();
                // Assumes every member is also a View whose tag holds a Long component index;
                // otherwise these casts throw ClassCastException.
                val.setCidx((Long) ((View) t).getTag());
                val.setType(t.getComponent().getType());
                try {
                    String value = t.collectValue();
                    val.setValue(value);
                } catch (BpmComFormulaCollectionException e) {
                    // A failed collection is recorded as "0", so the list still has one entry per
                    // component.
                    val.setValue("0");
                }
                list.add(val);
            }
        }
        return list;
    }
}
