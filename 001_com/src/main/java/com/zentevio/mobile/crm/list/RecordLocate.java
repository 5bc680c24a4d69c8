/*
 * Background task that waits two seconds and then scans the ListView passed as its first argument.
 * It looks for the first item with a positive adapter id that CrmModel reports as located, and
 * posts a setSelection to that row onto the main thread. It then resets the model's locate state.
 */
package com.zentevio.mobile.crm.list;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;

import com.zentevio.mobile.crm.CrmModel;
import com.zentevio.mobileapp.framework.BaseApplication;

public class RecordLocate extends AsyncTask<Object, Object, Object>{
    
    @Override
    protected Object doInBackground(Object... objs) {
        try {
            // If the sleep is interrupted, the catch block skips the scan and the reset together.
            Thread.sleep(2000);
            if(objs!=null&&objs.length>0&&objs[0] instanceof ListView){
                Log.d("LOCATE", "listview !!!");
                final ListView list = (ListView)objs[0];
                for(int i =0;i<list.getCount();i++){
                    // Items whose adapter id is 0 or negative are passed over without asking the
                    // model.
                    if(list.getAdapter().getItemId(i)>0){
                        if(CrmModel.getInstance().isLocated(list.getAdapter().getItemId(i))){
                            // Copied into a final local so the anonymous IRunInMain can capture
                            // the loop index.
                            final int index = i;
                            // The selection is changed on the main thread, which owns the view.
                            BaseApplication.getApp().runInMain(new BaseApplication.IRunInMain() {
                                @Override
                                protected void exe() {
                                    list.setSelection(index);
                                }
                            });
                            Log.d("LOCATE", "selection !!!");
                            // Stops at the first located item, so only one selection is ever
                            // posted.
                            break;
                        }
                    }
                }
                
                // Runs whether or not a match was found, but only when a ListView was actually
                // passed in.
                CrmModel.getInstance().locate(0);
                CrmModel.getInstance().locateType(-999);
            }
        } catch (InterruptedException ie) {
            Log.i(this.getClass().getName(), ie.toString());
        }
        
        // The result is always null, and onPostExecute ignores it.
        return null;
    }
    
    protected void onProgressUpdate(Object obj) {
    }
    
    @Override
    protected void onPostExecute(Object result) {
    }
    
}
