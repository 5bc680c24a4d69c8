/*
 * Public-field holder parsed as the response body of CaseBoxModel's by-id request, with a case
 * box, a relation list and two counts.
 */
package com.zentevio.mobile.crm.casebox;

import com.zentevio.mobile.crm.domain.CaseBox;
import com.zentevio.mobile.crm.domain.UserCaseRelation;

import java.util.List;

public class LoadCaseBox {
    public CaseBox caseBox;
    public List<UserCaseRelation> ucrList;
    public int dealCount;
    public int opportunityCount;
}
