/*
 * Deprecated DateTime variant whose gather writes any Opportunity's deal date without checking
 * nameId.
 */
package com.zentevio.mobile.crm.component;

import android.content.Context;
import android.util.AttributeSet;

import com.zentevio.mobile.crm.domain.CustomFieldInfo;
import com.zentevio.mobile.crm.domain.Opportunity;

import java.util.Date;

@Deprecated
public class DealDate  extends DateTime{
    
    public DealDate(Context context) {
        super(context);
    }
    
    public DealDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void construct(CustomFieldInfo customFieldInfo) {

        this.construct(customFieldInfo.getStartTime());
        
    }

    /**
     * A non-Opportunity target goes straight to customFieldInfo, which must then be non-null.
     */
    @Override
    public void gather(Object obj,CustomFieldInfo customFieldInfo){
        Date val = gatherDate();  
        
        if(obj instanceof Opportunity){
                Opportunity opp =(Opportunity) obj;
                opp.setDealDate(val);
        }else{
            customFieldInfo.setStartTime(val);
        }
    }
    
        

}
