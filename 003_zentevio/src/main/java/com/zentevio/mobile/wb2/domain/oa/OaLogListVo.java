/*
 * One list of log entries plus a separately stored total. Nothing ties total to the list size, so
 * it can count more entries than the list holds.
 */
package com.zentevio.mobile.wb2.domain.oa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * OA LOG列表信息vo
 */
public class OaLogListVo  implements Serializable {

    private static final long serialVersionUID = -4746113179524699927L;
    
    private long total;
    /**
     * Starts as an empty list so addLogInfo works without setLogList; setting it to null makes the
     * next addLogInfo throw NullPointerException.
     */
    private List<OaLogInfo> logList = new ArrayList<OaLogInfo>();

    public void addLogInfo(OaLogInfo oaLogInfo) {
        logList.add(oaLogInfo);
    }

    public long getTotal(){
        return total;
    }
    public void setTotal(long total){
        this.total = total;
    }

    public List<OaLogInfo> getLogList() {
        return logList;
    }

    public void setLogList(List<OaLogInfo> logList) {
        this.logList = logList;
    }

}
