/*
 * Asks the server to evaluate a work item's formulas: calculateFormula serializes the Work to
 * JSON, posts it asynchronously through the shared global HTTP client, and the callback receives
 * the result as a WorkRT.
 */
package com.zentevio.mobile.bpm.model;

import com.zentevio.mobile.bpm.domain.Work;
import com.zentevio.mobile.bpm.domain.rt.WorkRT;
import com.zentevio.mobile.bpm.util.ResourceConfig;
import com.zentevio.mobile.util.BaseModel;
import com.zentevio.mobile.util.ZentevioRestapiRes;
import com.zentevio.mobile.util.HcAsyncTaskPostExe;
import com.zentevio.mobile.util.HcFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 工作公式计算
 */
public class FormulaModel extends BaseModel
{
    public static final String URL_CALCULATE_FORMULA = ResourceConfig.URL_PREFIX_QIYE_BPM + "/work/load/formula.json?rand=";
    
    private static FormulaModel instance = null;
    private FormulaModel()
    {
    	
    }
    public static synchronized FormulaModel getInstance()
    {
    	if(instance == null)
    	{
    		instance = new FormulaModel();
    	}
    	
    	return instance;
    }

    @Override
    public void destroyModel()
    {
    	instance = null;
    }
    
    
    public void calculateFormula(Work work, HcAsyncTaskPostExe<WorkRT> hcAsynTaskPostExe)
    {
    	final String url = URL_CALCULATE_FORMULA + Math.random(); 
    	Map<String, Object> param = new HashMap<String, Object>();
        // With a null work the request is still posted, just with an empty parameter map.
        if(work != null)
        {
        	// Clears the work's actions before serializing so they are not sent; this changes the
        	// caller's Work object, which has no actions afterwards.
        	work.setActions(null);
        	param.put("work", work.toJSONObject().toString());
        }
    	HcFactory.getGlobalHc().postAsyn(url, param, new TypeToken<ZentevioRestapiRes<WorkRT>>(){}, hcAsynTaskPostExe);
    }
}
