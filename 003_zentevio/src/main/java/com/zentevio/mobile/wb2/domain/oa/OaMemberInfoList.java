/*
 * A member list with two counters, total and handled, which the class keeps apart from the list.
 * addMemberInfo does not change numTotal or numHandled, so both must be set explicitly.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.util.ArrayList;
import java.util.List;

/**
 * Oa成员的列表
 */
public class OaMemberInfoList  {

    private List<OaMemberInfo> oaMemberInfoList;
    // 总的个数
    private int numTotal;
    // 已经处理的个数
    private int numHandled;

    /**
     * Creates the list up front so addMemberInfo can append at once; a null passed to
     * setOaMemberInfoList makes later adds throw.
     */
    public OaMemberInfoList() {
        oaMemberInfoList = new ArrayList<OaMemberInfo>();
    }
    
    public void addMemberInfo(OaMemberInfo info){
        oaMemberInfoList.add(info);
    }

    public int getNumHandled() {
        return numHandled;
    }

    public void setNumHandled(int numHandled) {
        this.numHandled = numHandled;
    }

    public int getNumTotal() {
        return numTotal;
    }

    public void setNumTotal(int numTotal) {
        this.numTotal = numTotal;
    }

    public List<OaMemberInfo> getOaMemberInfoList() {
        return oaMemberInfoList;
    }

    public void setOaMemberInfoList(List<OaMemberInfo> oaMemberInfoList) {
        this.oaMemberInfoList = oaMemberInfoList;
    }
}
