/*
 * Contract for form field views that ComponentUtil.build validates and then reads either through
 * gather or through the extra-info lists.
 */
package com.zentevio.mobile.crm.component;

import android.view.View;

import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import java.util.List;

public interface Component extends View.OnClickListener {

	void setEditable(boolean editble);
	void gather(Object form,CustomFieldInfo info);
	boolean isValid();

	boolean isExtra();
	List<ClientExtraInfo> contents();
	List<Long> deleteExIds();

	Object getTag();

}
