/*
 * Gathers a form's data from the direct children of a layout, checking each Component child with
 * isValid. The first invalid child makes build return false, and items from earlier children stay
 * in the output lists. Extra components add their contents and deletion ids, while others tagged
 * with a CustomField write into the entity through gather.
 */
package com.zentevio.mobile.crm.component;

import android.view.View;
import android.view.ViewGroup;

import com.zentevio.mobile.crm.domain.ClientExtraInfo;
import com.zentevio.mobile.crm.domain.CusInfo;
import com.zentevio.mobile.crm.domain.CustomField;
import com.zentevio.mobile.crm.domain.CustomFieldInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComponentUtil {

	public static final List<String> myCustomFields = new ArrayList<String>();
	static {
		myCustomFields.add("deal_status_wrap");
	}

    public static boolean build(ViewGroup list,Object entity,List<ClientExtraInfo> extInfoList,List<Long> deleteExIds,Map<Long,? extends CustomFieldInfo> customFieldInfoMap,List<CusInfo> cusInfoList) {
		for(int i = 0; i < list.getChildCount(); i++) {
			final View view = list.getChildAt(i);
			if(view instanceof Component) {
				Component component = (Component)view;
				if(component.isExtra()) {
					if(component.isValid()) {
						deleteExIds.addAll(component.deleteExIds());
						extInfoList.addAll(component.contents());
					} else {
						return false;
					}
				} else {
					// Non-extra components whose tag is not a CustomField are skipped.
					Object tag = component.getTag();
					if (tag instanceof CustomField) {
						CustomField field = (CustomField) tag;
						// fieldInfo is null when the map holds no entry for the field id, and it
						// is passed to gather as it is.
						CustomFieldInfo fieldInfo = customFieldInfoMap.get(field.getId());

						if(component.isValid()) {
							component.gather(entity, fieldInfo);
						} else {
							return false;
						}

						// only custom (non-system) fields are collected
						if(field.getNameId() == null && fieldInfo != null) {
                            CusInfo cInfo = CusInfo.valueOf(fieldInfo, field);
                            cusInfoList.add(cInfo);
						}
					}
				}
			}
		}

		return true;
	}
}
