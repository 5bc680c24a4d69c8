/*
 * Contract for supplying a CaseBox when given a CaseBox as input.
 */
package com.zentevio.mobile.crm.casebox;

import com.zentevio.mobile.crm.domain.CaseBox;

public interface ICaseBox {
    CaseBox getCaseBox(CaseBox casebox);
}
